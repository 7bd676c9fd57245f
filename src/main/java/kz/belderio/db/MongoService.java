/*
 * Static gateway to MongoDB through one Morphia datastore, opened once when the class loads. Reads
 * go through get and the list methods, which filter on ID, deleted, published or updated and sort
 * by ID. Writes go through save, which first rebuilds lowercase copies of multilanguage fields and
 * stamps updated. New IDs come from counter documents that findAndModify increments atomically. A
 * failure while connecting becomes an Error, so the class cannot be used afterwards.
 */
package kz.belderio.db;

import com.google.code.morphia.Datastore;
import com.google.code.morphia.Morphia;
import com.google.code.morphia.query.Query;
import com.google.code.morphia.query.UpdateOperations;
import com.mongodb.Mongo;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kz.belderio.constants.InterfaceConstants.LANGS;
import kz.belderio.constants.ServerConstants;
import kz.belderio.db.model.MAbstractDataElement;
import kz.belderio.db.model.MAbstractEditableDataElement;
import kz.belderio.db.model.MCafe;
import kz.belderio.db.model.MCounterModel;
import kz.belderio.db.model.MCounterRequests;
import kz.belderio.db.model.MMessageCafe;
import kz.belderio.db.model.MMessageSystem;
import kz.belderio.db.model.MReservation;
import kz.belderio.db.model.anotations.AnnotationMultiLangString;
import kz.belderio.exceptions.ObjectNotFoundException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Доступ к базе справочника (Morphia над MongoDB из настроек).
 */
public class MongoService {
	private static Log log = LogFactory.getLog(MongoService.class);
	private static final String LOG = "[MONGO] ";

	public static final Datastore ds;

	static {
		try {
			Morphia morphia = new Morphia();

			// Maps every entity in the model package; the two message classes are also mapped
			// explicitly.
			morphia.mapPackage(MCafe.class.getPackage().getName());
			morphia.map(MMessageCafe.class).map(MMessageSystem.class);

			Mongo db = new Mongo(ServerConstants.getMongoURL());

			// The database name is fixed here; only the server address comes from the settings.
			ds = morphia.createDatastore(db, "bonmenu");
			// Creates the indexes declared on the mapped classes before any query runs.
			ds.ensureIndexes();

		} catch (Exception e) {

			// Thrown from the static block, this fails class initialization, and every later use
			// of the class then throws NoClassDefFoundError.
			throw new Error("Can not connect to Mongo", e);
		}
	}

	/**
	 * Элемент по ID или null.
	 */
	public static <T> T get(Class<T> clas, int ID) {
		// Returns the first document whose ID matches, or null when none does; deleted elements
		// are not excluded.
		return ds.find(clas, "ID", ID).get();
	}

	/**
	 * Элемент по ID или ObjectNotFoundException.
	 */
	public static <T> T getExceptionable(Class<T> clas, int ID) throws ObjectNotFoundException {
		T obj = get(clas, ID);
		if (obj == null)
			throw new ObjectNotFoundException(clas, ID);
		return obj;
	}

	/**
	 * Сохранение: заполняет строчные копии X_ многоязычных полей X и отметку updated.
	 */
	@SuppressWarnings("unchecked")
	public static void save(Object obj) {
		// getFields yields only public fields, inherited ones included, so only public annotated
		// fields get copies.
		for (Field field : obj.getClass().getFields()) {
			if (field.getAnnotation(AnnotationMultiLangString.class) == null)
				continue;
			try {
				// For an annotated field X, looks for a public field named X_, so name gets its
				// lowercase copy in name_; without such a field, NoSuchFieldException skips it.
				Field fieldLower = obj.getClass().getField(field.getName() + "_");
				Map<LANGS, String> mapLower = new HashMap<LANGS, String>();
				// The annotated field must hold a non-null Map keyed by LANGS.
				for (Map.Entry<LANGS, String> entry : ((Map<LANGS, String>) field.get(obj)).entrySet()) {
					// Null translations are left out of the copy, so {RU:"Кафе", EN:null} becomes
					// {RU:"кафе"}.
					if (entry.getValue() != null)
						mapLower.put(entry.getKey(), entry.getValue().toLowerCase());
				}
				// The copy replaces the previous map entirely, so languages removed from the
				// source also disappear from it.
				fieldLower.set(obj, mapLower);
			} catch (NoSuchFieldException e) {
				// нет строчной копии
			} catch (IllegalAccessException e) {
				throw new Error(e);
			}
		}
		// updated is stamped just before storing; getListFrontEnd and getReserves compare against
		// this value.
		if (obj instanceof MAbstractEditableDataElement)
			((MAbstractEditableDataElement) obj).updated = System.currentTimeMillis();
		log.debug(LOG + "save " + obj);
		ds.save(obj);
	}

	/**
	 * Не удаленные элементы, по ID.
	 */
	public static <T> List<T> getList(Class<T> clas) {
		return getList(clas, new Constraint());
	}

	public static <T> List<T> getList(Class<T> clas, Constraint constraint) {
		// Each criterion is passed to filter as given, on top of deleted=false; an empty
		// Constraint returns all live elements ordered by ID.
		Query<T> query = ds.find(clas).filter("deleted", false).order("ID");
		for (Constraint.Criterion criterion : constraint.criteria)
			query.filter(criterion.field, criterion.value);
		return query.asList();
	}

	/**
	 * Опубликованные элементы, измененные после time, вместе с удаленными.
	 */
	public static <T> List<T> getListFrontEnd(Class<T> clas, long time) {
		// Deleted elements are not filtered out, so clients learn about deletions. The comparison
		// is strict: with time 1000, an element stamped 1000 is skipped and one stamped 1001 is
		// returned.
		return ds.find(clas).filter("published", true).filter("updated >", time).order("ID").asList();
	}

	/**
	 * Брони пользователя, измененные после time.
	 */
	public static List<MReservation> getReserves(int UID, long time) {
		// Same strict comparison on updated; no published or deleted filter applies here.
		return ds.find(MReservation.class).filter("UID", UID).filter("updated >", time).order("ID").asList();
	}

	public static void undelete(Class<?> clas, int ID) {
		// The class must extend MAbstractDataElement and the ID must exist, since get returns null
		// otherwise; save then also refreshes updated.
		MAbstractDataElement obj = (MAbstractDataElement) get(clas, ID);
		obj.deleted = false;
		save(obj);
	}

	/**
	 * Следующий свободный ID класса.
	 */
	public static synchronized int getUniqueID(Class<?> clas) {
		// The counter document is matched by the class's full name, and NEXT names the field that
		// is incremented.
		Query<MCounterModel> q = ds.createQuery(MCounterModel.class).filter(MCounterModel.CLASS, clas.getName());
		UpdateOperations<MCounterModel> uOps = ds.createUpdateOperations(MCounterModel.class).inc(MCounterModel.NEXT);
		// With oldVersion false and createIfMissing true, findAndModify returns the document after
		// the increment and creates it if it is absent. synchronized only orders callers inside
		// this JVM; the atomic update covers other processes.
		return ds.findAndModify(q, uOps, false, true).nextFreeID;
	}

	/**
	 * Новый номер запроса.
	 */
	public static long getUniqueRequestID() {
		// A single counter document is found by lock equal to 0L; unlike getUniqueID, this method
		// is not synchronized and relies on the atomic findAndModify alone.
		Query<MCounterRequests> q = ds.createQuery(MCounterRequests.class).filter("lock", 0L);
		UpdateOperations<MCounterRequests> uOps = ds.createUpdateOperations(MCounterRequests.class).inc(MCounterRequests.NEXT);
		return ds.findAndModify(q, uOps, false, true).counterRequests;
	}
}
