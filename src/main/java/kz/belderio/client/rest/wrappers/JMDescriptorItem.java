package kz.belderio.client.rest.wrappers;

import kz.belderio.constants.InterfaceConstants;
import kz.belderio.db.model.MAbstractDescriptor;

/**
 * Item of a list of named and described elements
 */
public abstract class JMDescriptorItem extends JMAbstractItem {

	public String name;
	public String description;
	public String image;
	public int order;

	/**
	 * Fill in the ID, name and description in the language, image and order
	 * 
	 * @param lang
	 * @param descriptor
	 */
	public void fillIn(InterfaceConstants.LANGS lang, MAbstractDescriptor descriptor) {
		fillIn(descriptor);
		name = descriptor.name.get(lang);
		description = descriptor.description.get(lang);
		image = checkIsImageEmpty(descriptor.image);
		order = descriptor.order;
	}
}
