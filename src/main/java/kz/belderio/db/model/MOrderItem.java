/*
 * Persists one line of an order in the OrderItem collection, with OID marked as related to MOrder
 * and MID to MCourse, plus a quantity and a price.
 */
package kz.belderio.db.model;

import com.google.code.morphia.annotations.Entity;

import kz.belderio.constants.InterfaceConstants;
import kz.belderio.db.model.anotations.AnnotationPrice;
import kz.belderio.db.model.anotations.AnnotationRelated;

/**
 * Назначение: Описание продукта в корзине 
 * 
 */
@Entity(value = "OrderItem", noClassnameStored = true, concern = "SAFE")
public class MOrderItem extends MAbstractEditableDataElement {

	private static final long serialVersionUID = 827759302170084517L;

	/**
	 * These strings must stay equal to the OID and MID field names, or queries built from them
	 * match nothing.
	 */
	public static final String F_OID = "OID";
	public static final String F_MID = "MID";
	
	@AnnotationRelated(foreign = MOrder.class)
	public int OID;

	@AnnotationRelated(foreign = MCourse.class)
	public int MID;

	public int quantity;

	@AnnotationPrice
	public int price;

	@Override
	public String humanReadable(InterfaceConstants.LANGS lang) {
		// Ignores lang; for example, ID 7 gives "Часть Заказа N 7".
		return "Часть Заказа N "+ID;
	}

}
