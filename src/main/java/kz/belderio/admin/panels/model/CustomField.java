/*
 * Base description of one panel column: display name, database key, visibility and edit flags,
 * plus nested layout (Style) and search (Search) settings. Subclasses add type-specific data.
 * Identity rests on db alone, so two fields of the same class with the same db key are equal
 * whatever their names.
 */
package kz.belderio.admin.panels.model;

import java.io.Serializable;

public class CustomField implements Serializable{
	private static final long serialVersionUID = 653472427285426925L;
	
	public static enum Alignment {LEFT, CENTER, RIGHT}
	
	public String name;
	public String db;
	public boolean visible;	
	public boolean isEditable;
	public boolean isSortable;
	public boolean isMust;
	
	public final Style style = new Style();
	public final Search search = new Search();
	
	public static class Style implements Serializable{
		private static final long serialVersionUID = 2852972181940574257L;
		public int width;
		public int height;
		public boolean expandable=true;	
		public Alignment alignment = Alignment.LEFT;
	}
	
	public static class Search implements Serializable
	{
		private static final long serialVersionUID = 1347370899146848147L;

		public static enum SEARCH_MODES{
			NONE, INTEGER, INTEGER_RANGE, STRING, LOCALIZED_STRING, BOOLEAN, BOOLEAN_ONLY_TRUE, DATE, DATE_RANGE, TIME_RANGE
		}
		
		public SEARCH_MODES mode = SEARCH_MODES.NONE;
		/**
		 * CustomDescriptor groups fields by this row number; it defaults to 0.
		 */
		public int row=0;
		public int cell;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((db == null) ? 0 : db.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Because of the exact class check, a subclass instance never equals a plain CustomField,
		// even with the same db.
		if (getClass() != obj.getClass())
			return false;
		CustomField other = (CustomField) obj;
		if (db == null) {
			if (other.db != null)
				return false;
		} else if (!db.equals(other.db))
			return false;
		return true;
	}	
	
	
	
	@Override
	public String toString() {
		return "CustomField [name=" + name + ", db=" + db + ", getClass()=" + getClass() + "]";
	}	
}
