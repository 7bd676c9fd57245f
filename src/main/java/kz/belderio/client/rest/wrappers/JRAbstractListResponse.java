package kz.belderio.client.rest.wrappers;

import java.util.ArrayList;
import java.util.List;

import kz.belderio.client.JRAbstractResponse;
import kz.belderio.db.model.MAbstractDataElement;

/**
 * Response with a list of elements changed since the requested time
 */
public abstract class JRAbstractListResponse extends JRAbstractResponse {

	/**
	 * IDs of deleted elements, the client drops them
	 */
	public List<Integer> deleted = new ArrayList<Integer>();

	public JRAbstractListResponse() {
		super();
	}

	public JRAbstractListResponse(Throwable e) {
		super(e);
	}

	/**
	 * Check if the element is deleted
	 * 
	 * @param element
	 * @return false (and the ID goes to the deleted list) if deleted, true otherwise
	 */
	public boolean checkDeleted(MAbstractDataElement element) {
		if (element.deleted) {
			deleted.add(element.ID);
			return false;
		}
		return true;
	}

	/**
	 * Add an item into the list and return it
	 */
	protected static <T> T add(List<T> list, T item) {
		list.add(item);
		return item;
	}
}
