/*
 * Stores one image descriptor per document in CafeImage, tied through CID to an MCafe; CID is
 * indexed for lookup by venue.
 */
package kz.belderio.db.model;

import com.google.code.morphia.annotations.Entity;
import com.google.code.morphia.annotations.Indexed;

import kz.belderio.db.model.anotations.AnnotationRelated;

/**
 * Модель изображения для заведения
 * 
 *
 */
@Entity(value = "CafeImage", noClassnameStored = true, concern = "SAFE")
public class MCafeImage extends MAbstractDescriptor {

	private static final long serialVersionUID = -4357543923205935482L;

	@Indexed
	@AnnotationRelated(foreign = MCafe.class)
	public int CID;
}
