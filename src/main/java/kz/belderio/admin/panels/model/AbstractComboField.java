/*
 * Combo-box field model that keeps its id/text elements in three structures: a list sorted by id,
 * a lookup by id and a lookup by text. add feeds all three and clear empties all three, so they
 * stay consistent as long as elements change only through these methods.
 */
package kz.belderio.admin.panels.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kz.belderio.constants.InterfaceConstants;

public class AbstractComboField extends CustomField implements Serializable{
	private static final long serialVersionUID = -6530651778025057732L;	
	public static enum TYPE{TEXT, IMAGE}
	private final List<Element> listElements = new ArrayList<Element>();
	private final Map<Integer, Element> mapElementNumbers = new HashMap<Integer, Element>();
	private final Map<String, Element> mapElementText = new HashMap<String, Element>();
	public TYPE type = TYPE.TEXT;
	public InterfaceConstants.LANGS lang;
	
	public void clear(){
		listElements.clear();
		mapElementNumbers.clear();
		mapElementText.clear();
	}
	public void add(Element element){
		// Ids must be unique: a repeated id aborts with an Error before anything is stored.
		if(mapElementNumbers.containsKey(element.id))
			throw new Error("Double id="+element.id);
		listElements.add(element);					
		mapElementNumbers.put(element.id, element);	
		// Text is not checked, so a second element with the same text replaces the first in the
		// text lookup while both stay in the list.
		mapElementText.put(element.text, element);
		// Re-sorting after each add keeps the list in ascending id order; adding ids 5 then 2
		// yields [2, 5].
		Collections.sort(listElements);	
	}
	public List<Element> getElements(){
		// Returns a new list, so callers cannot reorder or change the internal one.
		return new ArrayList<AbstractComboField.Element>(listElements);
	}
	public Element get(int id){
		return mapElementNumbers.get(id);
	}
	public Element get(String text){
		return mapElementText.get(text);
	}
	
	public static class Element implements Comparable<Object>, Serializable{
		private static final long serialVersionUID = 2848022751799860900L;
		public final int id;
		public final String text;
		public final String image;
		public Element(int id, String text){
			this.id = id;
			this.text = text;
			this.image = null;			
		}
		public Element(int id, String text, String image){
			this.id = id;
			this.text = text;
			this.image = image;			
		}
		
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + id;
			return result;
		}
		
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			Element other = (Element) obj;
			if (id != other.id)
				return false;
			return true;
		}
		
		@Override
		public int compareTo(Object obj) {
			return id - ((Element)obj).id;
		}
	}

}
