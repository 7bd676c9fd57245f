/*
 * Persists a reservation in the Reservation collection, with CID and UID marked as related to
 * MCafe and MUser, a date, sits, a per-language comment and a confirmed flag. UID and date are
 * indexed, and F_UID and F_CONFIRMED name fields for queries.
 */
package kz.belderio.db.model;

import com.google.code.morphia.annotations.Entity;
import com.google.code.morphia.annotations.Indexed;

import java.util.HashMap;
import java.util.Map;

import kz.belderio.constants.InterfaceConstants;
import kz.belderio.db.model.anotations.AnnotationDate;
import kz.belderio.db.model.anotations.AnnotationMultiLangString;
import kz.belderio.db.model.anotations.AnnotationRelated;

/**
 * Назначение: Описание бронировки
 * 
 */
@Entity(value = "Reservation", noClassnameStored = true, concern = "SAFE")
public class MReservation extends MAbstractEditableDataElement {

	private static final long serialVersionUID = 8054227032088193816L;

	/**
	 * Must equal the UID and confirmed field names exactly, or queries built from them match
	 * nothing.
	 */
	public static final String F_UID = "UID";
	public static final String F_CONFIRMED = "confirmed";

	@AnnotationRelated(foreign = MCafe.class)
	public int CID;

	@AnnotationRelated(foreign = MUser.class)
	@Indexed
	public int UID;

	/**
	 * Defaults to the time the object is built, in epoch milliseconds, and is indexed for lookups
	 * by date.
	 */
	@AnnotationDate
	@Indexed
	public long date = System.currentTimeMillis();

	public int sits;

	@AnnotationMultiLangString
	public Map<InterfaceConstants.LANGS, String> comment = new HashMap<InterfaceConstants.LANGS, String>();

	public boolean confirmed; // подтвержден		

	@Override
	public String humanReadable(InterfaceConstants.LANGS lang) {
		// Ignores lang; for example, ID 5 gives "Резерв номер 5".
		return "Резерв номер "+ID;
	}
	
}
