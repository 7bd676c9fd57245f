package kz.belderio;

import com.icegreen.greenmail.util.GreenMail;
import com.mongodb.BasicDBObject;
import com.mongodb.DB;

import kz.belderio.db.MongoService;
import kz.belderio.stubs.StandInServers;

/**
 * Starts the stand-in servers of stubs/ once per test run, before MongoService is first touched.
 */
public class TestServers {

	/**
	 * A non-null smtp marks the servers as started. The method is synchronized so that concurrent
	 * callers start them only once.
	 */
	public static GreenMail smtp;

	public static synchronized void start() {
		if (smtp == null) {
			StandInServers.startMongo();
			smtp = StandInServers.startSmtp();
		}
	}

	/**
	 * Empties the database, keeping its indexes.
	 */
	public static void clean() {
		start();
		DB db = MongoService.ds.getDB();
		for (String sCollection : db.getCollectionNames()) {
			// Collections named system.* belong to MongoDB itself and are left alone.
			if (!sCollection.startsWith("system."))
				db.getCollection(sCollection).remove(new BasicDBObject());
		}
	}
}
