/*
 * Holds the field definitions of one panel, indexed by insertion order, by database key and by
 * display name, and grouped by search row. addField and removeFieldByName update all these indexes
 * together. Outside code sees the first three only through read-only views, which still reflect
 * later changes.
 */
package kz.belderio.admin.panels.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class CustomDescriptor implements Serializable{
	private static final long serialVersionUID = -5815322192169028956L;
	private final List<CustomField> _listFields = new ArrayList<CustomField>();
	private final Map<String, CustomField> _mapDBFields = new HashMap<String, CustomField>();
	private final Map<String, CustomField> _mapNames = new HashMap<String, CustomField>();
	public final List<CustomField> listFields = Collections.unmodifiableList(_listFields);
	public final Map<String, CustomField> mapDBFields = Collections.unmodifiableMap(_mapDBFields);
	public final Map<String, CustomField> mapNames = Collections.unmodifiableMap(_mapNames);
	
	/**
	 * Rows keep the order in which each row number was first added, not numeric order; this map is
	 * public and writable.
	 */
	public final LinkedHashMap<Integer, List<CustomField>> mapSearchOrder = new LinkedHashMap<Integer, List<CustomField>>();

	public CustomDescriptor() 
	{
	
	}	
	
	public void addField(CustomField cstField)
	{
		// A field is rejected if either its db key or its display name is already taken.
		if(_mapDBFields.containsKey(cstField.db) || _mapNames.containsKey(cstField.name))
			throw new Error("duplicate key '"+cstField.db +"' '"+cstField.name+"'");
		
		_mapDBFields.put(cstField.db, cstField);
		_mapNames.put(cstField.name, cstField);
		_listFields.add(cstField);
		// Fields that share a search row collect in one list, in insertion order.
		List<CustomField> list = mapSearchOrder.get(cstField.search.row);			
		if(list == null)
			list = new ArrayList<CustomField>();
		list.add(cstField);
		mapSearchOrder.put(cstField.search.row, list);
	}

	public void removeFieldByName(String sName)
	{
		// For a name that is not present, cstField is null and the next line throws a
		// NullPointerException.
		CustomField cstField = _mapNames.get(sName);
		// the public unmodifiable views follow these backing collections
		_mapDBFields.remove(cstField.db);
		_mapNames.remove(cstField.name);
		_listFields.remove(cstField);		
		// A row list that becomes empty stays in mapSearchOrder.
		mapSearchOrder.get(cstField.search.row).remove(cstField);
	}
}
