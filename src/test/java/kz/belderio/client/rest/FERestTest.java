/*
 * Runs the client REST API over real HTTP and checks the responses, what lands in MongoDB and what
 * arrives at the test SMTP mailbox. startJetty boots the webapp once per class and keeps its base
 * URL in sBase. get and read send requests with an Accept header and return the body of a 200
 * answer, and tag pulls single elements from the XML by regular expression. Fixtures such as city,
 * cafe and course are saved straight through MongoService, while users are registered through the
 * API so their confirmation mails exist. @Before empties the database and mailboxes, which the
 * tests' fixed record IDs and exact mail counts rely on.
 */
package kz.belderio.client.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.internet.MimeMessage;

import kz.belderio.TestServers;
import kz.belderio.constants.InterfaceConstants.LANGS;
import kz.belderio.db.MongoService;
import kz.belderio.db.model.MCafe;
import kz.belderio.db.model.MCity;
import kz.belderio.db.model.MCourse;
import kz.belderio.db.model.MFeedback;
import kz.belderio.db.model.MMessageCafe;
import kz.belderio.db.model.MMessageSystem;
import kz.belderio.db.model.MOrder;
import kz.belderio.db.model.MOrderItem;
import kz.belderio.db.model.MStatisticDate;
import kz.belderio.db.model.MStatisticIP;
import kz.belderio.db.model.MUser;
import kz.belderio.security.Sessions;
import kz.belderio.statistics.ClientCounters;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The REST API over HTTP: the webapp's own web.xml in an embedded Jetty, static files from a temporary folder
 * that is also the image folder.
 */
public class FERestTest {

	/**
	 * This is the default Accept type, so answers come back as XML for tag to parse.
	 */
	private static final String XML = "application/xml";
	private static Server server;
	private static String sBase;
	private static java.io.File folderWebapp;

	@BeforeClass
	public static void startJetty() throws Exception {
		TestServers.start();
		// The temporary folder is both the static resource base and the parent of images. That is
		// why an uploaded image can be fetched under /images/.
		folderWebapp = Files.createTempDirectory("webapp").toFile();
		new java.io.File(folderWebapp, "images").mkdir();
		// This is set before the server starts, with a trailing slash, and points at the folder
		// the static files are served from.
		System.setProperty("image.folder", folderWebapp + "/images/");
		// Port 0 lets the system pick a free port, and the real one is read back from the first
		// connector once the server has started.
		server = new Server(0);
		WebAppContext webapp = new WebAppContext();
		// The webapp's own servlet set-up is used, located through the basedir system property.
		webapp.setDescriptor(System.getProperty("basedir") + "/src/main/webapp/WEB-INF/web.xml");
		webapp.setResourceBase(folderWebapp.getPath());
		webapp.setContextPath("/");
		server.setHandler(webapp);
		server.start();
		sBase = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	@AfterClass
	public static void stopJetty() throws Exception {
		server.stop();
	}

	@Before
	public void clean() throws Exception {
		TestServers.clean();
		// Mails of earlier tests are purged so that mailTo's exact counts cover this test only.
		TestServers.smtp.purgeEmailFromAllMailboxes();
	}

	private static String read(HttpURLConnection connection) throws Exception {
		// A non-200 answer fails here with its status instead of surfacing later as a parse
		// failure.
		assertEquals(200, connection.getResponseCode());
		try (InputStream is = connection.getInputStream()) {
			return new String(is.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static String get(String sPath, String sAccept) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(sBase + sPath).openConnection();
		connection.setRequestProperty("Accept", sAccept);
		return read(connection);
	}

	private static String get(String sPath) throws Exception {
		return get(sPath, XML);
	}

	private static String tag(String sXml, String sTag) {
		// The match is non-greedy and takes the first occurrence only, so with repeated elements
		// the first one's text is returned. It returns null when the element is missing, which
		// assertNull relies on for a removed city. The tag goes into the pattern unquoted.
		Matcher matcher = Pattern.compile("<" + sTag + ">(.*?)</" + sTag + ">").matcher(sXml);
		return matcher.find() ? matcher.group(1) : null;
	}

	/**
	 * Waits for all iCount mails (Mailer sends in threads of its own); subjects and texts of those to sTo
	 */
	private static String mailTo(int iCount, String sTo) throws Exception {
		// Waits up to five seconds for iCount mails in all, then requires exactly that many, so an
		// extra mail also fails. A recipient matching nothing, such as "", makes the call only
		// wait and count.
		assertTrue(TestServers.smtp.waitForIncomingEmail(5000, iCount));
		MimeMessage[] arrMails = TestServers.smtp.getReceivedMessages();
		assertEquals(iCount, arrMails.length);
		StringBuilder sb = new StringBuilder();
		for (MimeMessage mail : arrMails)
			if (mail.getAllRecipients()[0].toString().equals(sTo))
				sb.append(mail.getSubject()).append('\n').append(mail.getContent()).append('\n');
		return sb.toString();
	}

	private static MCity city(int GMT) {
		MCity mCity = new MCity();
		mCity.ID = MongoService.getUniqueID(MCity.class);
		for (LANGS lang : LANGS.values())
			mCity.name.put(lang, "Город " + mCity.ID + lang);
		mCity.GMT = GMT;
		mCity.published = true;
		MongoService.save(mCity);
		return mCity;
	}

	/** A published cafe whose owner wants mail notifications */
	private static MCafe cafe(Integer city) {
		MUser mOwner = new MUser();
		mOwner.ID = MongoService.getUniqueID(MUser.class);
		mOwner.login = "owner" + mOwner.ID + "@example.kz";
		mOwner.hasEmailNotifications = true;
		MongoService.save(mOwner);
		MCafe mCafe = new MCafe();
		mCafe.ID = MongoService.getUniqueID(MCafe.class);
		mCafe.name.put(LANGS.RU, "Кафе " + mCafe.ID);
		mCafe.city = city;
		mCafe.ownerID = mOwner.ID;
		mCafe.published = true;
		MongoService.save(mCafe);
		return mCafe;
	}

	private static MCourse course(MCafe mCafe, int iPrice) {
		MCourse mCourse = new MCourse();
		mCourse.ID = MongoService.getUniqueID(MCourse.class);
		mCourse.CID = mCafe.ID;
		mCourse.price = iPrice;
		MongoService.save(mCourse);
		return mCourse;
	}

	/** Registers a user through /user/new; the response */
	private static String register(String sLogin, int city) throws Exception {
		// After user/new the segments are login, password pw, RU, Ivan, 777, the city, true, 0,
		// Android and Nexus. The answer carries UID and SID.
		return get("/rest/user/new/" + sLogin + "/pw/RU/Ivan/777/" + city + "/true/0/Android/Nexus");
	}

	/** A registered user's session, once the confirmation mail is in (no mail of a test comes late into another) */
	private static String session(String sLogin) throws Exception {
		// Mails are counted before registering, so the wait below is for exactly one more, the
		// confirmation.
		int iMails = TestServers.smtp.getReceivedMessages().length;
		// A new GMT 0 city is created for every registration.
		String SID = tag(register(sLogin, city(0).ID), "SID");
		assertTrue(TestServers.smtp.waitForIncomingEmail(5000, iMails + 1));
		return SID;
	}

	/** Runs the runnable in iThreads threads that start at the same moment; returns when all have ended */
	private static void atOnce(int iThreads, Runnable runnable) throws Exception {
		AtomicInteger ready = new AtomicInteger();
		Thread[] arrThreads = new Thread[iThreads];
		// Each thread counts itself ready and spins until all iThreads have done so, so the
		// runnable bodies begin together and race. Thread.onSpinWait only hints at the busy wait,
		// and the join loop then waits for every thread.
		for (int f = 0; f < iThreads; f++) {
			arrThreads[f] = new Thread(() -> {
				ready.incrementAndGet();
				while (ready.get() < iThreads)
					Thread.onSpinWait();
				runnable.run();
			});
			arrThreads[f].start();
		}
		for (Thread thread : arrThreads)
			thread.join();
	}

	@Test
	public void listsSendWhatChangedSinceTimeOnlyTheIdOfDeletedInXmlAndJson() throws Exception {
		MCity mCity = city(6);
		MCity mDeleted = city(0);
		mDeleted.deleted = true;
		MongoService.save(mDeleted);
		MCity mHidden = city(0);
		mHidden.published = false;
		MongoService.save(mHidden);

		// Time 0 asks for everything: published cities in full, deleted ones only by ID under
		// deleted, and unpublished ones not at all.
		String sXml = get("/rest/city/list/RU/0");
		assertTrue(sXml, sXml.contains("<deleted>" + mDeleted.ID + "</deleted>"));
		assertTrue(sXml.contains("<name>Город " + mCity.ID + "RU</name>") && sXml.contains("<GMT>6</GMT>"));
		assertFalse(sXml.contains(mDeleted.name.get(LANGS.RU)) || sXml.contains(mHidden.name.get(LANGS.RU)));
		String sJson = get("/rest/city/list/EN/0", "application/json");
		assertTrue(sJson, sJson.contains("\"deleted\":[" + mDeleted.ID + "]") && sJson.contains("\"name\":\"Город " + mCity.ID + "EN\""));

		// The 5 ms sleep puts the re-save strictly after lTime. The list since lTime then holds
		// mCity and, with no deletion since, no deleted element.
		long lTime = System.currentTimeMillis();
		Thread.sleep(5);
		MongoService.save(mCity);
		sXml = get("/rest/city/list/RU/" + lTime);
		assertTrue(sXml.contains("<ID>" + mCity.ID + "</ID>") && !sXml.contains("<deleted>"));

		// opening hours go out in GMT; a cafe without a (known) city is sent as it is
		MCafe mCafe = cafe(mCity.ID);
		MCafe mNoCity = cafe(null);
		MCafe mUnknownCity = cafe(99);
		sXml = get("/rest/cafe/list/RU/0");
		// The expected 240 is 600 minutes less the city's offset of 6 × 60 = 360.
		assertTrue(sXml, sXml.contains("<ID>" + mCafe.ID + "</ID>") && sXml.contains("<timeOpenMo>" + (10 * 60 - 6 * 60) + "</timeOpenMo>"));
		// Cafes with a null city or city 99, which does not exist, are still listed.
		assertTrue(sXml.contains("<ID>" + mNoCity.ID + "</ID>") && sXml.contains("<ID>" + mUnknownCity.ID + "</ID>"));
	}

	@Test
	public void newUserGetsTheConfirmationLinkByMail() throws Exception {
		MCity mCity = city(0);
		String sXml = register("ivan@example.kz", mCity.ID);
		// Registration saves the user with the chosen city and an unconfirmed email.
		MUser mUser = MongoService.get(MUser.class, Integer.parseInt(tag(sXml, "UID")));
		assertEquals(Integer.valueOf(mCity.ID), mUser.city);
		assertFalse(mUser.emailConfirmed);

		// The mailed link carries a numeric code. Following it confirms the email once, and a
		// second use answers wrong code.
		Matcher matcher = Pattern.compile("http://\\S+/rest/user/email/confirm/(\\d+)").matcher(mailTo(1, "ivan@example.kz"));
		assertTrue(matcher.find());
		assertEquals("ok, confirmed.", get("/rest/user/email/confirm/" + matcher.group(1), "text/html"));
		assertTrue(MongoService.get(MUser.class, mUser.ID).emailConfirmed);
		assertEquals("wrong code", get("/rest/user/email/confirm/" + matcher.group(1), "text/html"));
	}

	@Test
	public void userLogsInChangesTheProfileAndRecoversThePassword() throws Exception {
		session("ivan@example.kz");
		// A wrong password gives operation code 1003, and a login with different capitalisation
		// still succeeds.
		assertEquals("1003", tag(get("/rest/user/login/ivan@example.kz/wrong/iOS/iPhone"), "operationCode"));
		String SID = tag(get("/rest/user/login/Ivan@example.kz/pw/iOS/iPhone"), "SID");

		get("/rest/user/update/" + SID + "/name/Peter");
		get("/rest/user/remove/" + SID + "/city");
		String sXml = get("/rest/user/profile/" + SID);
		assertEquals("Peter", tag(sXml, "name"));
		assertNull(tag(sXml, "city"));
		// The registration's device and the successful iOS login's device make two.
		assertEquals(2, MongoService.get(MUser.class, 1).devices.size());

		// The stored password does not contain the plain pw.
		assertFalse(MongoService.get(MUser.class, 1).password.contains("pw"));

		// the mail has a link, not the password; the link sets a new one, once
		get("/rest/user/password/recovery/EN/ivan@example.kz");
		// The user has two mails: the confirmation and the recovery link.
		String sMail = mailTo(2, "ivan@example.kz");
		Matcher matcher = Pattern.compile("http://\\S+/rest/user/password/reset/(\\d+)").matcher(sMail);
		assertTrue(matcher.find() && !sMail.contains("pw"));
		String sPage = get("/rest/user/password/reset/" + matcher.group(1), "text/html");
		assertTrue(sPage.startsWith("ok, new password: "));
		assertEquals("1003", tag(get("/rest/user/login/ivan@example.kz/pw/iOS/iPhone"), "operationCode"));
		// The new password is the page text after the 18-character prefix "ok, new password: ".
		// After the reset the old pw gives 1003, the new one gives 0, and the link works only
		// once.
		assertEquals("0", tag(get("/rest/user/login/ivan@example.kz/" + sPage.substring(18) + "/iOS/iPhone"), "operationCode"));
		assertEquals("wrong code", get("/rest/user/password/reset/" + matcher.group(1), "text/html"));
	}

	@Test
	public void loginsOfOneUserAtOnceLeaveOneSession() throws Exception {
		// Four threads open a session for UID -1 a thousand times each at once, and exactly one
		// session for that UID may remain.
		atOnce(4, () -> {
			for (int i = 0; i < 1000; i++)
				Sessions.open(-1);
		});
		assertEquals(1, Collections.frequency(Sessions.mapS2U.values(), -1));
		// The static session map is cleared of the -1 session afterwards.
		Sessions.closeSessionUID(-1);
	}

	@Test
	public void feedbackRecomputesTheRateOfItsCafeAndIsMailed() throws Exception {
		MCafe mCafe = cafe(null);
		MCafe mOther = cafe(null);
		// The seeded feedbacks get IDs 1 to 3: rate 3 for mOther, and 5 and 4 for mCafe. The two
		// accepted posts below become 4 and 5.
		for (int iRate : new int[] { 3, 5, 4 }) {
			MFeedback mFeedback = new MFeedback();
			mFeedback.ID = MongoService.getUniqueID(MFeedback.class);
			mFeedback.CID = (iRate == 3 ? mOther : mCafe).ID;
			mFeedback.rate = iRate;
			mFeedback.published = true;
			MongoService.save(mFeedback);
		}
		String SID = session("ivan@example.kz");

		get("/rest/feedback/new/" + SID + "/" + mCafe.ID + "/4");
		get("/rest/feedback/new/" + SID + "/" + mCafe.ID + "/2/RU/Tasty/Title");
		// Rates 50 and -1 are refused with operation code 2.
		assertEquals("2", tag(get("/rest/feedback/new/" + SID + "/" + mCafe.ID + "/50"), "operationCode"));
		assertEquals("2", tag(get("/rest/feedback/new/" + SID + "/" + mCafe.ID + "/-1/RU/Bad/Title"), "operationCode"));

		assertEquals(Integer.valueOf(5), MongoService.get(MCafe.class, mCafe.ID).rate);
		assertEquals(Integer.valueOf(0), MongoService.get(MCafe.class, mOther.ID).rate);
		// their authors (UID 0) are not in the database
		assertEquals("<ID>1</ID><CID>" + mOther.ID + "</CID><rate>3</rate>", tag(get("/rest/feedback/list/RU/0"), "items"));
		// Feedback 5 is the second post, saved with its RU text, title and rate 2.
		MFeedback mFeedback = MongoService.get(MFeedback.class, 5);
		assertEquals("Title", mFeedback.title.get(LANGS.RU));
		assertEquals(2, mFeedback.rate);
		assertTrue(mailTo(3, "admin@bonmenu.localhost").contains("Текст: Tasty"));
	}

	@Test
	public void messagesAreSavedAndMailed() throws Exception {
		MCafe mCafe = cafe(null);
		String SID = session("ivan@example.kz");

		get("/rest/message/system/new/" + SID + "/RU/Question/Text");
		get("/rest/message/cafe/new/" + SID + "/" + mCafe.ID + "/RU/Hello/Text");

		// A message sent in RU is read back under KZ as well.
		assertEquals("Question", MongoService.ds.find(MMessageSystem.class).get().header.get(LANGS.KZ));
		assertEquals(mCafe.ID, MongoService.ds.find(MMessageCafe.class).get().toCID);
		// There are three mails: the confirmation plus one per message. The system message goes to
		// the administrator address and the cafe message to the cafe's owner.
		assertTrue(mailTo(3, "admin@bonmenu.localhost").startsWith("Question\nText"));
		assertTrue(mailTo(3, "owner1@example.kz").startsWith("Hello\nText"));
	}

	@Test
	public void reservationIsMailedToAdministratorAndOwnerAndListed() throws Exception {
		MCafe mCafe = cafe(null);
		String SID = session("ivan@example.kz");

		get("/rest/cafe/reserve/new/" + SID + "/1796990000000/" + mCafe.ID + "/4/RU/Window");

		// The comment Window reaches both the administrator's and the owner's mail, and the
		// reservation list returns it with sits 4.
		assertTrue(mailTo(3, "admin@bonmenu.localhost").contains("Window"));
		assertTrue(mailTo(3, "owner1@example.kz").contains("Window"));
		String sXml = get("/rest/cafe/reserve/list/" + SID + "/RU/0");
		assertEquals("Window", tag(sXml, "comment"));
		assertEquals("4", tag(sXml, "sits"));
		MStatisticIP mStatisticIP = MongoService.ds.find(MStatisticIP.class, "IP", "127.0.0.1").get();
		assertEquals(1, mStatisticIP.counterNewReservations);
		assertEquals(0, mStatisticIP.counterNewFeedbacks);
	}

	@Test
	public void orderCountsItemsPriceAndUserCountersAndIsUpdated() throws Exception {
		MCafe mCafe = cafe(null);
		MCourse mSoup = course(mCafe, 450);
		MCourse mTea = course(mCafe, 120);
		String SID = session("ivan@example.kz");

		// After the comment come pairs of meal ID and quantity: two soups and one tea.
		String sXml = get("/rest/cafe/order/new/" + SID + "/" + mCafe.ID + "/0/0/RU/Fast/" + mSoup.ID + "/2/" + mTea.ID + "/1");
		int OID = Integer.parseInt(tag(sXml, "OID"));
		// 2 × 450 + 120 = 1020 is stored in hundredths, which the owner's mail shows as 10.2.
		assertEquals(2 * 450 + 120, MongoService.get(MOrder.class, OID).price);
		// User 2 is the ordering user, because user 1 is the cafe's owner.
		assertEquals(1, MongoService.get(MUser.class, 2).cntrOrdersTotal);
		assertTrue(mailTo(3, "owner1@example.kz").contains("Итого: 10.2"));

		get("/rest/cafe/order/update/" + SID + "/" + OID + "/" + mCafe.ID + "/0/0/RU/Less/" + mTea.ID + "/5");
		sXml = get("/rest/cafe/order/list/" + SID);
		assertEquals("<meals><IID>" + mTea.ID + "</IID><quantity>5</quantity></meals>", sXml.substring(sXml.indexOf("<meals>"), sXml.lastIndexOf("</meals>") + 8));
		assertEquals(5 * 120, MongoService.get(MOrder.class, OID).price);
		assertEquals(5 * 120, MongoService.ds.find(MOrderItem.class, "OID", OID).filter("deleted", false).get().price);

		get("/rest/cafe/order/delivery/set/" + SID + "/" + OID + "/1/Abay/10/5/777");
		assertEquals("Abay", MongoService.get(MOrder.class, OID).deliveryStreet);
	}

	@Test
	public void orderOfAnotherUserOrAWrongPathIsRefusedAndChangesNothing() throws Exception {
		MCafe mCafe = cafe(null);
		MCourse mSoup = course(mCafe, 450);
		MCourse mForeign = course(cafe(null), 300);
		String SID = session("ivan@example.kz");
		String sNew = "/rest/cafe/order/new/" + SID + "/" + mCafe.ID + "/0/0/RU/x/";
		int OID = Integer.parseInt(tag(get(sNew + mSoup.ID + "/1"), "OID"));
		String sUpdate = "/rest/cafe/order/update/%s/" + OID + "/" + mCafe.ID + "/0/0/RU/x/";

		// Each refused call gives an operation code. 2002 is another user's session on this order,
		// and 1 is a meal ID with no quantity or a non-numeric one. 2 is a quantity of 0 or -1, or
		// a meal of another cafe.
		assertEquals("2002", tag(get(String.format(sUpdate, session("petr@example.kz")) + mSoup.ID + "/3"), "operationCode"));
		assertEquals("1", tag(get(sNew + mSoup.ID + "/2/" + mSoup.ID), "operationCode"));
		assertEquals("2", tag(get(sNew + mSoup.ID + "/0"), "operationCode"));
		assertEquals("2", tag(get(String.format(sUpdate, SID) + mSoup.ID + "/-1"), "operationCode"));
		assertEquals("2", tag(get(sNew + mForeign.ID + "/1"), "operationCode"));
		assertEquals("2", tag(get(String.format(sUpdate, SID) + mForeign.ID + "/1"), "operationCode"));
		assertEquals("1", tag(get(String.format(sUpdate, SID) + mSoup.ID + "/2/x/1"), "operationCode"));
		// After all the refusals, the order still has its single item of one soup at 450.
		assertEquals(1, MongoService.ds.find(MOrderItem.class).countAll());
		assertEquals(1, MongoService.ds.find(MOrderItem.class).get().quantity);
		assertEquals(450, MongoService.get(MOrder.class, OID).price);
		mailTo(4, ""); // two confirmations and the first order's two: the refused ones mail nothing
	}

	private static String upload(String SID, String sFileName) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(sBase + "/rest/images/new/" + SID).openConnection();
		// The multipart body is written by hand with boundary xyz and one part named file holding
		// PNGDATA. The answer names the stored image.
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=xyz");
		try (OutputStream out = connection.getOutputStream()) {
			out.write(("--xyz\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + sFileName + "\"\r\n"
					+ "Content-Type: image/png\r\n\r\nPNGDATA\r\n--xyz--\r\n").getBytes(StandardCharsets.UTF_8));
		}
		return read(connection);
	}

	@Test
	public void uploadedImageIsServedAtOnce() throws Exception {
		String SID = session("ivan@example.kz");
		String sImage = tag(upload(SID, "me.png"), "image");
		// The stored name is digits plus the extension, and the same bytes are served from
		// /images/ straight away.
		assertTrue(sImage, sImage.matches("\\d+\\.png"));
		assertEquals("PNGDATA", get("/images/" + sImage, "*/*"));

		// the last extension counts, an image one only
		assertTrue(tag(upload(SID, "me.at.sea.jpg"), "image").matches("\\d+\\.jpg"));
		// A .txt name is refused with code 2.
		assertEquals("2", tag(upload(SID, "me.txt"), "operationCode"));
	}

	@Test
	public void everyCallIsLoggedAndCountedByIpAndDate() throws Exception {
		String sXml = get("/rest/news/list/RU/0");
		String sUrl = sBase + "/rest/news/list/RU/0";
		get("/rest/city/list/R&D/0");

		// The header log lists each call with date, time, IP and URL. A URL containing & appears
		// escaped as &amp; inside the XML.
		String sLog = get("/rest/admin/log/headers");
		Matcher matcher = Pattern.compile("<date>(\\d+)</date><time>[^<]*</time><ip>[^<]*</ip><url>" + Pattern.quote(sUrl) + "<").matcher(sLog);
		assertTrue(matcher.find());
		assertTrue(sLog.contains("<url>" + sBase + "/rest/city/list/R&amp;D/0</url>"));
		String sDate = matcher.group(1);
		// The date logged for the news call fetches the logged body, which must include the news
		// answer from requestID on.
		assertTrue(get("/rest/admin/log/body/-1/" + sDate).contains(sXml.substring(sXml.indexOf("<requestID>"))));

		MStatisticIP mStatisticIP = MongoService.ds.find(MStatisticIP.class, "IP", "127.0.0.1").get();
		assertEquals(1, mStatisticIP.countNews);
		// Four calls have come from this IP so far: news, city, log headers and log body, one of
		// them news.
		assertEquals(4, mStatisticIP.counterTotal);
		// Dividing down to whole days and multiplying back gives the start of the current UTC day
		// in milliseconds. For example, 1.5 days' worth of milliseconds gives 86400000.
		long lDay = System.currentTimeMillis() / 1000 / 60 / 60 / 24 * 24 * 60 * 60 * 1000;
		assertEquals(4, MongoService.ds.find(MStatisticDate.class, "date", lDay).get().counterTotal);
	}

	@Test
	public void firstRequestsOfAServiceAtOnceAreAllCounted() throws Exception {
		for (int iRound = 0; iRound < 100; iRound++) {
			// Both counters are removed each round, so the two concurrent calls find no entry yet.
			// Across 100 rounds no call may be lost: sum 20, count 2.
			ClientCounters.mapSumTime.remove(FERestTest.class);
			ClientCounters.mapRequestCountes.remove(FERestTest.class);
			atOnce(2, () -> ClientCounters.addRequestTime(FERestTest.class, 10));
			assertEquals(20, ClientCounters.mapSumTime.get(FERestTest.class).get());
			assertEquals(2, ClientCounters.mapRequestCountes.get(FERestTest.class).get());
		}
	}

	@Test
	public void wrongLanguageUnknownSessionAndUnknownIdAnswerTheErrorResponse() throws Exception {
		MCafe mCafe = cafe(null);
		String SID = session("ivan@example.kz");
		// XX is no language, so each of these lists answers code 2 with a message starting Wrong
		// value=XX.
		for (String sPath : new String[] { "/rest/feedback/list/XX/0", "/rest/cafe/type/list/XX/0", "/rest/sale/list/XX/0" }) {
			String sXml = get(sPath);
			assertEquals("2", tag(sXml, "operationCode"));
			assertTrue(sXml, tag(sXml, "message").startsWith("Wrong value=XX."));
		}
		// A bad language in recovery gives 2001, an unknown session 1001, and a login that is
		// already registered 1004.
		assertEquals("2001", tag(get("/rest/user/password/recovery/XX/ivan@example.kz"), "operationCode"));
		assertEquals("1001", tag(get("/rest/user/profile/abc"), "operationCode"));
		assertEquals("1001", tag(get("/rest/cafe/order/list/0"), "operationCode"));
		assertEquals("1004", tag(register("ivan@example.kz", 1), "operationCode"));
		// ID 99 belongs to no cafe, meal or city, and each of these calls answers 2000.
		List<String> listUnknown = List.of("/rest/feedback/new/" + SID + "/99/3", "/rest/cafe/order/new/" + SID + "/" + mCafe.ID + "/0/0/RU/x/99/1",
				"/rest/cafe/reserve/new/" + SID + "/0/99/2/RU/x", "/rest/user/new/petr@example.kz/pw/RU/Petr/1/99/true/0/iOS/x");
		for (String sPath : listUnknown)
			assertEquals(sPath, "2000", tag(get(sPath), "operationCode"));
	}
}
