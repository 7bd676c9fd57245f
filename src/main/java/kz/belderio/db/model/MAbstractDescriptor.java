/*
 * Adds per-language name and description maps, an image and an order to editable elements. Each
 * map has an underscore twin that is kept out of export, and subclasses such as MCafe and MCuisine
 * index that twin per language.
 */
package kz.belderio.db.model;

import java.util.HashMap;
import java.util.Map;

import kz.belderio.constants.InterfaceConstants.LANGS;
import kz.belderio.db.model.anotations.AnnotationImage;
import kz.belderio.db.model.anotations.AnnotationMultiLangString;
import kz.belderio.db.model.anotations.AnnotationNoExportIndex;
import kz.belderio.db.model.anotations.AnnotationNotExported;

/**
 * Super class for named and described objects.
 * Like: Cities, Cafes, Categories, Courses
 * 
 *
 */
public abstract class MAbstractDescriptor extends MAbstractEditableDataElement {

	private static final long serialVersionUID = -4728140722225400112L;

	@AnnotationNotExported
	public static final String F_IMAGE = "image";

	@AnnotationMultiLangString
	@AnnotationNoExportIndex
	public Map<LANGS, String> name = new HashMap<LANGS, String>();
	
	@AnnotationMultiLangString
	@AnnotationNotExported
	public Map<LANGS, String> name_ = new HashMap<LANGS, String>();

	@AnnotationMultiLangString
	@AnnotationNoExportIndex
	public Map<LANGS, String> description = new HashMap<LANGS, String>();
	
	@AnnotationMultiLangString
	@AnnotationNotExported
	public Map<LANGS, String> description_ = new HashMap<LANGS, String>();

	@AnnotationImage
	public String image = "---.png";

	public int order ;

	/**
	 * Returns null when name has no entry for lang, because only the map lookup is done.
	 */
	@Override
	public String humanReadable(LANGS lang) {
		
		return name.get(lang);
	}

	@Override
	public String toString() {
		// Starts from the parent's "class name, ID=n" text and appends the maps, the image and the
		// order.
		return super.toString() + ", name=" + name + ", name_="
				+ name_ + ", description=" + description + ", description_=" + description_
				+ ", image=" + image + ", order=" + order
				;
	}
}
