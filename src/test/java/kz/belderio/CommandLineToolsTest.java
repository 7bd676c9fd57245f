/*
 * Runs the command-line tools through their main methods against an emptied database and checks
 * what they leave behind. The tools covered are the administrator setup, two mass loaders, a tool
 * that writes feedback from a text file, the per-language SQLite export and the cafe-hours
 * converter. Tests build their own records through MongoService with IDs from getUniqueID. The
 * assertions expect the first record of a class in an emptied database to get ID 1.
 */
package kz.belderio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import kz.belderio.admin.AdminTestSupport;
import kz.belderio.constants.InterfaceConstants.LANGS;
import kz.belderio.db.MongoService;
import kz.belderio.db.model.MCafe;
import kz.belderio.db.model.MCafeType;
import kz.belderio.db.model.MCourseCategory;
import kz.belderio.db.model.MFeedback;
import kz.belderio.db.model.MNews;
import kz.belderio.db.model.MRole;
import kz.belderio.db.model.MSale;
import kz.belderio.db.model.MUser;
import kz.belderio.db.service.MongoUserService;
import kz.belderio.misc.RubCafeConverter;

import org.junit.Before;
import org.junit.Test;

public class CommandLineToolsTest {

	/**
	 * Runs before every test, so counts start from zero. clean also starts the servers on first
	 * use.
	 */
	@Before
	public void clean() {
		TestServers.clean();
	}

	/**
	 * Has no filter, so records flagged deleted are counted too.
	 */
	private static long count(Class<?> clas) {
		return MongoService.ds.find(clas).countAll();
	}

	/**
	 * Saves a cafe that has only a Russian name and returns it with its new ID.
	 */
	private static MCafe cafe(String sName) {
		MCafe mCafe = new MCafe();
		mCafe.ID = MongoService.getUniqueID(MCafe.class);
		mCafe.name.put(LANGS.RU, sName);
		MongoService.save(mCafe);
		return mCafe;
	}

	/**
	 * Running the setup twice must update the single administrator, ID 0, in place. The changed
	 * password goes back to the default, and role 0 ends with 200 screens readable and screen 199
	 * deletable.
	 */
	@Test
	public void initAdminCreatesThenUpdatesTheAdministrator() throws Exception {
		InitAdmin.main(new String[0]);
		MUser mUser = MongoService.get(MUser.class, 0);
		mUser.password = "changed";
		MongoService.save(mUser);

		InitAdmin.main(new String[0]);

		mUser = MongoService.get(MUser.class, 0);
		assertEquals("admin", mUser.login);
		// checkPassword accepts the default, yet the stored text does not contain it, so the
		// password is kept encoded.
		assertTrue(MongoUserService.checkPassword(mUser, "CHANGE_ME") && !mUser.password.contains("CHANGE_ME"));
		assertEquals(Integer.valueOf(0), mUser.role);
		assertTrue(mUser.canUseGUI);
		assertEquals(1, count(MUser.class));
		MRole mRole = MongoService.get(MRole.class, 0);
		assertEquals(200, mRole.screenRead.size());
		assertTrue(mRole.screenDelete.contains(199));
	}

	/**
	 * Checks fixed counts per collection; 50 of the 1000 cafes carry type 20 in their types list.
	 */
	@Test
	public void testMassLoadFillsTypesCafesSalesAndFeedbacks() throws Exception {
		TestMassLoad.main(new String[0]);
		assertEquals(20, count(MCafeType.class));
		assertEquals(1000, count(MCafe.class));
		assertEquals(2000, count(MSale.class));
		assertEquals(50000, count(MFeedback.class));
		assertEquals(50, MongoService.ds.find(MCafe.class).filter("types", 20).countAll());
	}

	/**
	 * With one record of each kind present, the load raises cafes and news to 301, that is, 300
	 * copies each. Cafe 301 takes the first cafe's name. Feedback 301 keeps the rate 4 and points
	 * its CID at cafe 301.
	 */
	@Test
	public void testMassLoadDedicatedCopiesTheFirstRecords() throws Exception {
		MCafe mCafe = cafe("кафе");
		MSale mSale = new MSale();
		mSale.ID = MongoService.getUniqueID(MSale.class);
		MongoService.save(mSale);
		MNews mNews = new MNews();
		mNews.ID = MongoService.getUniqueID(MNews.class);
		MongoService.save(mNews);
		MFeedback mFeedback = new MFeedback();
		mFeedback.ID = MongoService.getUniqueID(MFeedback.class);
		mFeedback.rate = 4;
		MongoService.save(mFeedback);

		TestMassLoad_Dedicated.main(new String[0]);

		assertEquals(301, count(MCafe.class));
		assertEquals(301, count(MNews.class));
		MFeedback mCopy = MongoService.get(MFeedback.class, 301);
		assertEquals(4, mCopy.rate);
		assertEquals(301, mCopy.CID);
		assertEquals("кафе", MongoService.get(MCafe.class, 301).name.get(LANGS.RU));
		assertEquals(mCafe.ID, 1);
	}

	/**
	 * Two cafes and a 12-line file give 30 feedbacks, 15 per cafe, each text joining ten lines in
	 * turn. Feedback 1 takes a to j. Feedback 2 takes k and l, then a to h.
	 */
	@Test
	public void fuckFeedbacksWritesFifteenFeedbacksPerCafeFromTenLinesEach() throws Exception {
		cafe("один");
		cafe("два");
		File file = File.createTempFile("feedbacks", ".txt");
		Files.write(file.toPath(), Arrays.asList("a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l"));

		FuckFeedbacks.main(new String[] { file.getPath() });

		assertEquals(30, count(MFeedback.class));
		assertEquals(15, MongoService.ds.find(MFeedback.class).filter("CID", 2).countAll());
		assertEquals("abcdefghij", MongoService.get(MFeedback.class, 1).text.get(LANGS.KZ));
		// the file is read again from its start when it ends
		assertEquals("klabcdefgh", MongoService.get(MFeedback.class, 2).text.get(LANGS.EN));
	}

	/**
	 * An empty file can yield no line, so the tool must throw IllegalStateException before saving
	 * anything. If the tool loops instead, the timeout makes the test fail rather than hang.
	 */
	@Test(timeout = 30000)
	public void fuckFeedbacksRefusesAnEmptyFile() throws Exception {
		cafe("один");
		File file = File.createTempFile("feedbacks", ".txt");
		try {
			FuckFeedbacks.main(new String[] { file.getPath() });
			fail();
		} catch (IllegalStateException e) {
			assertEquals(0, count(MFeedback.class));
		}
	}

	/**
	 * The export writes one file per language, named by today's date as yyyyMMdd, an underscore,
	 * the enum name and .sqlite. In the EN file the cafe row holds the English name and its order.
	 * Types go to cafe2types, one row per type, and course_category holds its single row.
	 */
	@Test
	public void exportWritesOneSqliteFilePerLanguage() throws Exception {
		MCafe mCafe = cafe("Кафе");
		mCafe.name.put(LANGS.EN, "Cafe");
		mCafe.types.add(7);
		mCafe.order = 3;
		MongoService.save(mCafe);
		MCourseCategory mCategory = new MCourseCategory();
		mCategory.ID = MongoService.getUniqueID(MCourseCategory.class);
		mCategory.name.put(LANGS.RU, "Супы");
		MongoService.save(mCategory);
		File folder = Files.createTempDirectory("export").toFile();

		Export.main(new String[] { folder.getPath() });

		String sDate = new SimpleDateFormat("yyyyMMdd").format(new Date());
		for (LANGS lang : LANGS.values())
			assertTrue(new File(folder, sDate + "_" + lang + ".sqlite").exists());
		try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + folder + "/" + sDate + "_EN.sqlite")) {
			// order is an SQL keyword, hence the double quotes around it.
			ResultSet rs = c.createStatement().executeQuery("select name, \"order\" from cafe where id = 1");
			assertTrue(rs.next());
			assertEquals("Cafe", rs.getString(1));
			assertEquals(3, rs.getInt(2));
			rs = c.createStatement().executeQuery("select types from cafe2types where cafe = 1");
			assertTrue(rs.next());
			assertEquals(7, rs.getInt(1));
			rs = c.createStatement().executeQuery("select count(*) from course_category");
			assertEquals(1, rs.getInt(1));
		}
	}

	/**
	 * The two feedbacks point at an existing user and at the next ID, which no user has. The
	 * export must still finish: the first row gets that user's login and the second a NULL
	 * author_login.
	 */
	@Test
	public void exportWritesNoAuthorForAFeedbackWhoseUserIsGone() throws Exception {
		MUser mUser = AdminTestSupport.user("ivan", false, true, null);
		for (int iUID : new int[] { mUser.ID, mUser.ID + 1 }) {
			MFeedback mFeedback = new MFeedback();
			mFeedback.ID = MongoService.getUniqueID(MFeedback.class);
			mFeedback.UID = iUID;
			MongoService.save(mFeedback);
		}
		File folder = Files.createTempDirectory("export").toFile();

		Export.main(new String[] { folder.getPath() });

		String sDate = new SimpleDateFormat("yyyyMMdd").format(new Date());
		try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + folder + "/" + sDate + "_RU.sqlite")) {
			ResultSet rs = c.createStatement().executeQuery("select author_login from feedback order by id");
			assertTrue(rs.next());
			assertEquals("ivan", rs.getString(1));
			assertTrue(rs.next());
			assertEquals(null, rs.getString(1));
		}
	}

	/**
	 * Times are minutes from midnight, so 8 * 60 is 08:00. Weekday hours must reach Monday to
	 * Friday and weekend hours Saturday and Sunday. Only the first and last day of each range are
	 * checked, and the cafe must stay undeleted.
	 */
	@Test
	public void rubCafeConverterCopiesHoursIntoEachDay() {
		MCafe mCafe = cafe("кафе");
		mCafe.timeOpen = 8 * 60;
		mCafe.timeClose = 22 * 60;
		mCafe.timeOpenWeekend = 12 * 60;
		mCafe.timeCloseWeekend = 20 * 60;
		MongoService.save(mCafe);

		RubCafeConverter.main(new String[0]);

		mCafe = MongoService.get(MCafe.class, mCafe.ID);
		assertEquals(8 * 60, mCafe.timeOpenMo);
		assertEquals(22 * 60, mCafe.timeCloseFr);
		assertEquals(12 * 60, mCafe.timeOpenSa);
		assertEquals(20 * 60, mCafe.timeCloseSu);
		assertFalse(mCafe.deleted);
	}
}
