/*
 * Exercises MongoService against the test servers, which are emptied before each test. The tests
 * cover per-class ID counters and their uniqueness across threads, lower-case twin fields and the
 * unique indexes on them, the update stamp set by save, and the lists that skip deleted or
 * unpublished objects. They also cover the per-user reservation query and the two lookups by ID.
 * Each test builds its own objects, so none depends on another's order.
 */
package kz.belderio.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kz.belderio.TestServers;
import kz.belderio.constants.InterfaceConstants.LANGS;
import kz.belderio.db.model.MCity;
import kz.belderio.db.model.MCuisine;
import kz.belderio.db.model.MReservation;
import kz.belderio.exceptions.ObjectNotFoundException;

import org.junit.Before;
import org.junit.Test;

import com.mongodb.MongoException;

public class MongoServiceTest {

	@Before
	public void clean() {
		// Emptying must also reset the counters, or the first IDs asserted below would not be 1.
		TestServers.clean();
	}

	private static MCity city(String sName, boolean bPublished) {
		MCity mCity = new MCity();
		// The ID comes from the per-class counter, so IDs in each test run 1, 2, 3…
		mCity.ID = MongoService.getUniqueID(MCity.class);
		// The same name goes into every language, so each language's twin is filled and indexed.
		for (LANGS lang : LANGS.values())
			mCity.name.put(lang, sName);
		mCity.published = bPublished;
		MongoService.save(mCity);
		return mCity;
	}

	@Test
	public void uniqueIdsCountPerClassAndNeverRepeatUnderConcurrency() throws Exception {
		assertEquals(1, MongoService.getUniqueID(MCity.class));
		assertEquals(1, MongoService.getUniqueID(MCuisine.class));
		// Each class keeps its own counter, so taking a cuisine ID leaves the city count at 2.
		assertEquals(2, MongoService.getUniqueID(MCity.class));

		final Set<Integer> setIDs = Collections.synchronizedSet(new HashSet<Integer>());
		List<Thread> listThreads = new ArrayList<Thread>();
		for (int f = 0; f < 4; f++) {
			Thread thread = new Thread() {
				public void run() {
					for (int i = 0; i < 50; i++)
						setIDs.add(MongoService.getUniqueID(MCity.class));
				}
			};
			thread.start();
			listThreads.add(thread);
		}
		for (Thread thread : listThreads)
			thread.join();
		// Four threads taking 50 IDs each give 200 distinct values only if no ID is handed out
		// twice.
		assertEquals(200, setIDs.size());
		assertTrue(MongoService.getUniqueRequestID() < MongoService.getUniqueRequestID());
	}

	@Test
	public void saveWritesLowerCaseTwinsAndStampsUpdated() throws Exception {
		MCity mCity = city("Алма-Ата", false);
		// Zeroing the stamp lets the check below prove that save sets it again.
		mCity.updated = 0;
		mCity.description.put(LANGS.EN, "Southern CAPITAL");
		MongoService.save(mCity);

		MCity mSaved = MongoService.ds.find(MCity.class, "name_.RU", "алма-ата").get();
		assertEquals("southern capital", mSaved.description_.get(LANGS.EN));
		assertEquals("Алма-Ата", mSaved.name.get(LANGS.RU));
		assertTrue(System.currentTimeMillis() - mSaved.updated < 60000);

		// the twins hold the unique indexes
		try {
			// Only case differs, so its lower-case twin collides with the saved one.
			city("АЛМА-АТА", false);
			fail("a second city of the same name was saved");
		} catch (MongoException.DuplicateKey e) {
		}
	}

	@Test
	public void listsSkipDeletedAndFrontEndListSendsChangesSinceTime() throws Exception {
		MCity mOld = city("старый", true);
		long lTime = System.currentTimeMillis();
		// The pause puts every later save's update stamp strictly after lTime, and mOld's before
		// it.
		Thread.sleep(5);
		MCity mDeleted = city("удаленный", true);
		mDeleted.deleted = true;
		MongoService.save(mDeleted);
		city("черновик", false);
		MCity mNew = city("новый", true);

		List<MCity> listFrontEnd = MongoService.getListFrontEnd(MCity.class, lTime);
		// The unpublished draft is left out, but the deleted city is sent so clients learn of the
		// deletion.
		assertEquals(2, listFrontEnd.size());
		assertEquals(mDeleted.ID, listFrontEnd.get(0).ID);
		assertEquals(mNew.ID, listFrontEnd.get(1).ID);

		// These are old, draft and new; deleted is skipped whether published or not.
		assertEquals(3, MongoService.getList(MCity.class).size());
		Constraint constraint = new Constraint();
		constraint.criteria.add(new Constraint.Criterion("published", true));
		assertEquals(2, MongoService.getList(MCity.class, constraint).size());
		assertEquals(mOld.ID, MongoService.getList(MCity.class, constraint).get(0).ID);

		MongoService.undelete(MCity.class, mDeleted.ID);
		assertEquals(4, MongoService.getList(MCity.class).size());
	}

	@Test
	public void reservesAreTheUsersOnesSinceTime() throws Exception {
		// User 5 gets two reservations and user 6 one.
		for (int UID : new int[] { 5, 5, 6 }) {
			MReservation mReservation = new MReservation();
			mReservation.ID = MongoService.getUniqueID(MReservation.class);
			mReservation.UID = UID;
			MongoService.save(mReservation);
		}
		assertEquals(2, MongoService.getReserves(5, 0).size());
		// With a time one second ahead, no reservation has changed since then.
		assertEquals(0, MongoService.getReserves(5, System.currentTimeMillis() + 1000).size());
	}

	@Test
	public void getAnswersNullOrNotFound() throws Exception {
		assertNull(MongoService.get(MCity.class, 42));
		try {
			MongoService.getExceptionable(MCity.class, 42);
			fail();
		} catch (ObjectNotFoundException e) {
			// A missing object is reported with error code 2000.
			assertEquals(2000, e.getErrorCode());
		}
		assertEquals("город", MongoService.getExceptionable(MCity.class, city("город", false).ID).name.get(LANGS.RU));
	}
}
