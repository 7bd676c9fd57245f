/*
 * Persists an order in the Order collection. CID and UID are marked as related to MCafe and MUser,
 * with an optional MSale through AID, a per-language comment, status flags, a price and a delivery
 * address. humanReadable builds a label from the inherited ID and created fields.
 */
package kz.belderio.db.model;

import com.google.code.morphia.annotations.Entity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kz.belderio.constants.InterfaceConstants;
import kz.belderio.db.model.anotations.AnnotationMultiLangString;
import kz.belderio.db.model.anotations.AnnotationNotExported;
import kz.belderio.db.model.anotations.AnnotationPrice;
import kz.belderio.db.model.anotations.AnnotationRelated;

/**
 * Назначение: Описание заказа
 * 
 */
@Entity(value = "Order", noClassnameStored = true, concern = "SAFE")
public class MOrder extends MAbstractEditableDataElement {

	private static final long serialVersionUID = 1284785145792132969L;

	/**
	 * Field-name strings for queries; they must match the UID, status and price fields below, so
	 * renaming a field needs its constant changed too.
	 */
	@AnnotationNotExported
	public static final String F_UID = "UID";

	@AnnotationNotExported
	public static final String F_STATUS = "status";

	@AnnotationNotExported
	public static final String F_PRICE = "price";

	@AnnotationRelated(foreign = MCafe.class)
	public int CID;

	@AnnotationRelated(foreign = MUser.class)
	public int UID;

	/**
	 * Boxed, so null means no MSale is attached, while the primitive CID and UID default to 0.
	 */
	@AnnotationRelated(foreign = MSale.class)
	public Integer AID;

	@AnnotationMultiLangString
	public Map<InterfaceConstants.LANGS, String> comment = new HashMap<InterfaceConstants.LANGS, String>();
    
	/**
	 * Starts at 0 for a newly built order.
	 */
	public int status = 0;

	public boolean confirmed; // подтвержден
	public boolean closed; // закрыт 

	@AnnotationPrice
	public int price;
	
	/**
	 * Nullable like AID; the street, building, apartment and phone fields that follow are free
	 * text.
	 */
	@AnnotationRelated(foreign = MCity.class)
	public Integer deliveryCity;
	public String deliveryStreet;
	public String deliveryBuilding;
	public String deliveryApartment;
	public String deliveryPhone;

	@Override
	public String humanReadable(InterfaceConstants.LANGS lang) {
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy\u2003HH:mm");
		// created is read as epoch milliseconds and lang is ignored. For ID 42 the label is "Заказ
		// N 42", an em space, "от", an em space, then the created time as day-month-year
		// hour:minute in the JVM's default time zone.
		return "Заказ N "+ID+"\u2003от\u2003"+sdf.format(new Date(created));
	}

}
