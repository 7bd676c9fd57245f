/*
 * Holds a message from the MUser named by fromUID, with per-language header and text maps, each
 * with an underscore twin, and a read flag that starts false.
 */
package kz.belderio.db.model;

import java.util.HashMap;
import java.util.Map;

import kz.belderio.constants.InterfaceConstants.LANGS;
import kz.belderio.db.model.anotations.AnnotationMultiLangString;
import kz.belderio.db.model.anotations.AnnotationNoExportIndex;
import kz.belderio.db.model.anotations.AnnotationRelated;

public class MAbstractMessage extends MAbstractEditableDataElement {

	private static final long serialVersionUID = -691692894114478393L;

	// от кого сообщение
	@AnnotationRelated(foreign = MUser.class)
	public int fromUID;

	@AnnotationMultiLangString
	@AnnotationNoExportIndex
	public Map<LANGS, String> header = new HashMap<LANGS, String>();

	/**
	 * Unlike in MAbstractDescriptor, the underscore twins here carry AnnotationNoExportIndex
	 * rather than AnnotationNotExported.
	 */
	@AnnotationMultiLangString
	@AnnotationNoExportIndex
	public Map<LANGS, String> header_ = new HashMap<LANGS, String>();

	@AnnotationMultiLangString
	@AnnotationNoExportIndex
	public Map<LANGS, String> text = new HashMap<LANGS, String>();

	@AnnotationMultiLangString
	@AnnotationNoExportIndex
	public Map<LANGS, String> text_ = new HashMap<LANGS, String>();
	
	public boolean read;
}
