package kz.belderio.client.rest.wrappers;

import kz.belderio.db.model.MAbstractDataElement;

/**
 * Item of a list response
 */
public abstract class JMAbstractItem {

	/** image of an element that has none */
	private static final String EMPTY_IMAGE = "---.png";

	public int ID;

	/**
	 * Fill in the common fields of the element
	 * 
	 * @param element
	 */
	public void fillIn(MAbstractDataElement element) {
		ID = element.ID;
	}

	/**
	 * Image name or null if there is no image
	 * 
	 * @param sImage
	 * @return
	 */
	public String checkIsImageEmpty(String sImage) {
		if (sImage == null || sImage.length() == 0 || EMPTY_IMAGE.equals(sImage))
			return null;
		return sImage;
	}
}
