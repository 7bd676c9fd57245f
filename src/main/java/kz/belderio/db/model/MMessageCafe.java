/*
 * Extends MAbstractMessage with one indexed int, toCID, marked as related to MCafe, so queries on
 * toCID can use the index.
 */
package kz.belderio.db.model;

import com.google.code.morphia.annotations.Indexed;

import kz.belderio.db.model.anotations.AnnotationRelated;

/**
 * Назначение: Сообщение кофейне
 * 
 */
public class MMessageCafe extends MAbstractMessage {

	private static final long serialVersionUID = -7951738280707723248L;

	@Indexed
	@AnnotationRelated(foreign = MCafe.class)
	public int toCID;

}
