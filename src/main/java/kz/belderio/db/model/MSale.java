/*
 * Persists a sale descriptor in the Sales collection, optionally related to an MCafe by CID, with
 * a date range, a notification date and two display flags.
 */
package kz.belderio.db.model;

import com.google.code.morphia.annotations.Entity;

import kz.belderio.db.model.anotations.AnnotationDate;
import kz.belderio.db.model.anotations.AnnotationRelated;

/**
 * Назначение: Описаение скидки
 * 
 */
@Entity(value = "Sales", noClassnameStored = true, concern = "SAFE")
public class MSale extends MAbstractDescriptor {

	private static final long serialVersionUID = -3115405704187835877L;

	@AnnotationRelated(foreign = MCafe.class)
	public Integer CID;

	/**
	 * All three dates default to the time the object is built, so a new sale's range is a single
	 * instant until date_from and date_to are set.
	 */
	@AnnotationDate
	public long date_from = System.currentTimeMillis();

	@AnnotationDate
	public long date_to = System.currentTimeMillis();
	
	@AnnotationDate
	public long date_notification = System.currentTimeMillis();
	
	public boolean showMainScreen;
	public boolean showNews;

}
