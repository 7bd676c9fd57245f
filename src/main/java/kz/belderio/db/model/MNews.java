/*
 * Persists news descriptors in the News collection, with a CID marked as related to MCafe, a
 * notification date and two display flags.
 */
package kz.belderio.db.model;

import com.google.code.morphia.annotations.Entity;

import kz.belderio.db.model.anotations.AnnotationDate;
import kz.belderio.db.model.anotations.AnnotationRelated;

/**
 * Назначение: Описание новости
 * 
 */
@Entity(value = "News", noClassnameStored = true, concern = "SAFE")
public class MNews extends MAbstractDescriptor {

	private static final long serialVersionUID = 5125916793289685777L;

	/**
	 * Boxed, so a news item may have no CID at all (null).
	 */
	@AnnotationRelated(foreign = MCafe.class)
	public Integer CID;
	
	/**
	 * Defaults to the time the object is built, in epoch milliseconds.
	 */
	@AnnotationDate
	public long date_notification = System.currentTimeMillis();
	
	public boolean showMainScreen;
	public boolean showNews;
	
}
