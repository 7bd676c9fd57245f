/*
 * Stores a dish in Course: a category from MCourseCategory, the MCafe it belongs to through CID,
 * an int price, a per-language weight text with a non-exported twin, ingredient IDs from
 * MIngredient and a delivery flag that is off by default.
 */
package kz.belderio.db.model;

import com.google.code.morphia.annotations.Entity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kz.belderio.constants.InterfaceConstants.LANGS;
import kz.belderio.db.model.anotations.AnnotationIncusiveList;
import kz.belderio.db.model.anotations.AnnotationMultiLangString;
import kz.belderio.db.model.anotations.AnnotationNoExportIndex;
import kz.belderio.db.model.anotations.AnnotationNotExported;
import kz.belderio.db.model.anotations.AnnotationPrice;
import kz.belderio.db.model.anotations.AnnotationRelated;

/**
 * Блюда и меню
 * 
 *
 */
@Entity(value = "Course", noClassnameStored = true, concern = "SAFE")
public class MCourse extends MAbstractDescriptor {

	private static final long serialVersionUID = -8391714219733994699L;

	/**
	 * Equals the CID field's name.
	 */
	public static final String F_CID = "CID"; 

	// категория
	@AnnotationRelated(foreign = MCourseCategory.class)
	public int category;

	// заведение
	@AnnotationRelated(foreign = MCafe.class)
	public int CID;

	/**
	 * цена блюда
	 */
	@AnnotationPrice
	public int price;

	/**
	 * вес (и выход) блюда на тарелке
	 */
	@AnnotationMultiLangString
	@AnnotationNoExportIndex
	public Map<LANGS, String> weight2 = new HashMap<LANGS, String>();
	
	/**
	 * Non-exported twin of weight2; unlike MCafe, MCourse declares no indexes on its underscore
	 * maps.
	 */
	@AnnotationMultiLangString
	@AnnotationNotExported
	public Map<LANGS, String> weight2_ = new HashMap<LANGS, String>();
	
	/**
	 * набор встречающихся ингредиентов
	 */
	@AnnotationIncusiveList(foreign = MIngredient.class)
	public Set<Integer> ingredient = new HashSet<Integer>();
	
	public boolean delivery = false;
}
