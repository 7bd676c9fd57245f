/*
 * Holds one log record in the Log collection as plain public fields with no behaviour of its own.
 * UID and login are both marked as related to MUser, and old_value and new_value are kept as text.
 */
package kz.belderio.db.model;

import com.google.code.morphia.annotations.Entity;

import kz.belderio.db.model.anotations.AnnotationRelated;

/**
 * Назначение: Описание одной записи лога
 * 
 */
@Entity(value = "Log", noClassnameStored = true, concern = "SAFE")
public class MLog extends MAbstractDataElement {

	private static final long serialVersionUID = 8712694017775716408L;
	
	public String screen;
	public String relatedClass;
	public int OID;
	public String object;
	public String name;
	@AnnotationRelated(foreign = MUser.class)
	public int UID;
	@AnnotationRelated(foreign = MUser.class)
	public String login;

	public String language;
	public String old_value;
	public String new_value;

}
