/*
 * A process-wide cache of whole collections per model class, loaded lazily through
 * MongoService.getList and shared by all sessions via a static ConcurrentHashMap; clean() drops
 * every entry, so the next getList for each class reloads it.
 */
package kz.belderio.admin;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import kz.belderio.db.MongoService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class Caching {

	private static Log log = LogFactory.getLog(MongoService.class);

	private static final String LOG = "[UI CACHE] ";

	public static ConcurrentHashMap<Class, List<Object>> mapCache = new ConcurrentHashMap<Class, List<Object>>();
	
	public static void clean(){
		mapCache.clear();
	}
	

	/**
	 * 	возвращает весь список объекта
	 */
	public static List<Object> getList(Class clazz){
		// A hit returns the cached list object itself, so every caller shares that one instance.
		List<Object> listResult = mapCache.get(clazz);
		//если НЕ забрали
		if(listResult==null){
			log.debug(LOG+"load class="+clazz.getName());
			long lStartTime = System.currentTimeMillis();
			listResult = MongoService.getList(clazz);
			mapCache.put(clazz, listResult);
			log.info(LOG+"ok, time="+(System.currentTimeMillis()-lStartTime)+" ms");
		}
		return listResult;
	}
	
}
