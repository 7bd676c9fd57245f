/*
 * Persists a phone descriptor in the Phone collection, with an optional city marked as related to
 * MCity and the number stored as text.
 */
package kz.belderio.db.model;

import com.google.code.morphia.annotations.Entity;

import kz.belderio.db.model.anotations.AnnotationRelated;

/**
 * Назначение: Описание телефона кофейни
 * 
 */
@Entity(value = "Phone", noClassnameStored = true, concern = "SAFE")
public class MPhone extends MAbstractDescriptor {

	private static final long serialVersionUID = 6085818453079263650L;

	@AnnotationRelated(foreign = MCity.class)
	public Integer city;
	
	/**
	 * Starts empty rather than null.
	 */
	public String phone = "";
	
}
