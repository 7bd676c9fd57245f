/*
 * Caches single field values of MongoDB-stored entities, keyed by class, entity ID and field name.
 * On a miss, getValue calls reload, which queries all entities of the class and fetches only ID
 * and the requested field. A null value triggers at most one extra reload per class, ID and field,
 * tracked in setReloadHash.
 */
package kz.belderio.cache;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kz.belderio.db.MongoService;
import kz.belderio.db.model.MAbstractDataElement;

public class OnePassCache {
	public Map <Class<?>, Map<Integer, Map<String, Object>>> map = new HashMap<Class<?>, Map<Integer, Map<String, Object>>>();
	Set<String> setReloadHash = new HashSet<String>();
	
	public OnePassCache() {

	}

	public Object getValue(Class<?> classs, int ID, String sField) {
		Map<Integer, Map<String, Object>> mapData = map.get(classs);
		if (mapData == null) {
			reload(classs, ID, sField);
			mapData = map.get(classs);
		}
		// If reload found no entity with this ID, mapObject stays null and null is returned.
		Map<String, Object> mapObject = mapData.get(ID);
		if (mapObject == null) {
			reload(classs, ID, sField);
			mapObject = mapData.get(ID);
		}
		Object obj = mapObject == null ? null : mapObject.get(sField);
		String sCacheHash = classs.getName()+"_"+ID+"_"+sField;
		// A value is returned when it is found or when this key was already reloaded once, so a
		// field that is really null costs one extra query rather than one per call.
		if (obj != null || setReloadHash.contains(sCacheHash))
			return obj;
		reload(classs, ID, sField);
		setReloadHash.add(sCacheHash);
		// reload writes into the inner maps already held here, so mapObject sees any newly loaded
		// value.
		return mapObject == null ? null : mapObject.get(sField);
	}

	private void reload(Class<?> classs, int ID, String sField) {
		Map<Integer, Map<String, Object>> mapData = map.get(classs);
		if (mapData == null) {
			mapData = new HashMap<Integer, Map<String, Object>>();
			map.put(classs, mapData);
		}
		for (Object obj : MongoService.ds.find(classs)
				.retrievedFields(true,	"ID",	sField).asList()) {
			// Every document of the class must be an MAbstractDataElement, since its ID keys the
			// map.
			MAbstractDataElement mAbstractDataElement = (MAbstractDataElement)obj;
			Map<String, Object> mapObject = mapData.get(mAbstractDataElement.ID);
			if(mapObject == null){
				mapObject = new HashMap<String, Object>();
				mapData.put(mAbstractDataElement.ID, mapObject);
			}
			try{
				// getField finds only public fields; any failure in the reflective read ends in an
				// Error.
				Field field = classs.getField(sField);
				field.setAccessible(true);
				mapObject.put(sField, field.get(obj));
			}catch(Exception e){
				throw new Error("Can not cache Element", e);
			}
		}
	}
}
