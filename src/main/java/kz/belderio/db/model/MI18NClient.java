/*
 * Stores one translatable text as a Morphia entity in the I18NClient collection, as two maps keyed
 * by InterfaceConstants.LANGS that start empty, so entries can be put without a null check.
 */
package kz.belderio.db.model;

import com.google.code.morphia.annotations.Entity;

import java.util.HashMap;
import java.util.Map;

import kz.belderio.constants.InterfaceConstants;
import kz.belderio.db.model.anotations.AnnotationMultiLangString;
import kz.belderio.db.model.anotations.AnnotationNoExportIndex;
import kz.belderio.db.model.anotations.AnnotationNotExported;

/**
 * Назначение: Интернационализация кофейне
 * 
 */
@Entity(value = "I18NClient", noClassnameStored = true, concern = "SAFE")
public class MI18NClient extends MAbstractDescriptor {

	private static final long serialVersionUID = 2876919699829619216L;

	@AnnotationMultiLangString
	@AnnotationNoExportIndex
	public Map<InterfaceConstants.LANGS, String> text = new HashMap<InterfaceConstants.LANGS, String>();

	/**
	 * Same shape as text, but carries AnnotationNotExported instead of AnnotationNoExportIndex;
	 * get returns null for a language with no entry.
	 */
	@AnnotationMultiLangString
	@AnnotationNotExported
	public Map<InterfaceConstants.LANGS, String> text_ = new HashMap<InterfaceConstants.LANGS, String>();

}
