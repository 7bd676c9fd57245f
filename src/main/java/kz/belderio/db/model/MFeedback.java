/*
 * Stores a review of an MCafe in Feedback: the venue CID, an int rate, the UID of the authoring
 * MUser, and per-language title and text with non-exported underscore twins.
 */
package kz.belderio.db.model;

import com.google.code.morphia.annotations.Entity;
import com.google.code.morphia.annotations.Index;
import com.google.code.morphia.annotations.Indexed;
import com.google.code.morphia.annotations.Indexes;

import java.util.HashMap;
import java.util.Map;

import kz.belderio.constants.InterfaceConstants.LANGS;
import kz.belderio.db.model.anotations.AnnotationExport;
import kz.belderio.db.model.anotations.AnnotationMultiLangString;
import kz.belderio.db.model.anotations.AnnotationNoExportIndex;
import kz.belderio.db.model.anotations.AnnotationNotExported;
import kz.belderio.db.model.anotations.AnnotationRelated;

@Entity(value = "Feedback", noClassnameStored = true, concern = "SAFE")
@Indexes({ 
	// The compound index on CID then rate, both ascending, serves lookups by venue and filtering
	// or sorting by rate within one venue. The text_ entries get plain per-language indexes.
	@Index(unique = false, value = "CID, rate"), 
	@Index(unique = false, value = "text_.RU"), 
	@Index(unique = false, value = "text_.EN"), 
	@Index(unique = false, value = "text_.KZ") 
})
public class MFeedback extends MAbstractEditableDataElement {

	private static final long serialVersionUID = 8699383153836817922L;

	// F_CID and F_RATE equal the CID and rate field names so queries can use them.
	@AnnotationNotExported
	public static final String F_CID = "CID"; 

	@AnnotationNotExported
	public static final String F_RATE = "rate"; 

	
	// заведение
	@Indexed
	@AnnotationRelated(foreign = MCafe.class)
	public int CID;

	// рейтинг
	public int rate;

	// автор
	@Indexed
	@AnnotationRelated(foreign = MUser.class)
	@AnnotationExport(foreign = MUser.class, column = "login, name", local_prefix = "author_")
	public int UID;

	// Here the underscore twins carry AnnotationNotExported, unlike the twins in MAbstractMessage.
	@AnnotationMultiLangString
	@AnnotationNoExportIndex
	public Map<LANGS, String> title = new HashMap<LANGS, String>();
	
	@AnnotationMultiLangString
	@AnnotationNotExported
	public Map<LANGS, String> title_ = new HashMap<LANGS, String>();

	@AnnotationMultiLangString
	@AnnotationNoExportIndex
	public Map<LANGS, String> text = new HashMap<LANGS, String>();
	
	@AnnotationMultiLangString
	@AnnotationNotExported
	public Map<LANGS, String> text_ = new HashMap<LANGS, String>();
}
