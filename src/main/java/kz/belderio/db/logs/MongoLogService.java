/*
 * Keeps one Morphia datastore on the system_logs database, opened when the class is first loaded,
 * and offers static calls that save request log headers and response bodies and read headers back
 * by recency, user or session. A body points to a header's _id, which Morphia fills in when
 * addHeader saves that header and returns it.
 */
package kz.belderio.db.logs;

import com.google.code.morphia.Datastore;
import com.google.code.morphia.Morphia;
import com.mongodb.Mongo;

import java.util.List;

import kz.belderio.constants.ServerConstants;
import kz.belderio.db.logs.model.MLogBody;
import kz.belderio.db.logs.model.MLogHeader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.bson.types.ObjectId;

public class MongoLogService {
	private static Log log = LogFactory.getLog(MongoLogService.class);
	private static final String LOG = "[MONGO LogService] ";

	public static final Datastore ds;

	static {
		try {
			Morphia morphia = new Morphia();

			morphia.map(MLogHeader.class);

			Mongo db = new Mongo(ServerConstants
					.getMongoURL());

			ds = morphia.createDatastore(db, "system_logs");
			ds.ensureIndexes();

		} catch (Exception e) {

			// Throwing an Error from the static block makes the class unusable: the first use
			// fails with this Error, and later uses get NoClassDefFoundError.
			throw new Error("Can not connect to Mongo", e);
		}
	}

	/**
	 * Создание нового лога по новому запросу
	 * 
	 * @param obj
	 */
	public static MLogHeader addHeader(MLogHeader obj) {
		log.trace(LOG);

		ds.save(obj);
		return obj;
	}

	/**
	 * Добавление в лог сообщения - ответа
	 * 
	 * @param obj
	 */
	public static void addBody(MLogBody obj) {
		log.trace(LOG);
		ds.save(obj);
	}

	public static List<MLogHeader> getLogHeaders(int iLimit) {

		// A leading minus sorts by date descending, so the newest iLimit headers come first.
		return ds.find(MLogHeader.class).order("-date").limit(iLimit).asList();
	}

	public static List<MLogHeader> getUserLogHeaders(long UID) {

		return ds.find(MLogHeader.class, "UID", UID).order("date").asList();
	}

	public static List<MLogHeader> getUserLogHeaders(String SID) {

		return ds.find(MLogHeader.class, "SID", SID).order("date").asList();
	}

	public static List<MLogHeader> getUserLogHeader(long UID, long date) {

		return ds.find(MLogHeader.class, "UID", UID).filter(MLogHeader.F_DATE,
				date).asList();
	}

	public static MLogBody getUserRecord(ObjectId record_header) {
		// get() returns the first matching body, or null when none was saved for that header.
		return ds.find(MLogBody.class, "header", record_header).get();
	}
}
