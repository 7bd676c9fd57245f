/*
 * Maps image or logo descriptors to the Image collection and adds nothing to MAbstractDescriptor
 * beyond the serialization id.
 */
package kz.belderio.db.model;

import com.google.code.morphia.annotations.Entity;

/**
 * Назначение: Описание картинки или логотипа
 * 
 */
@Entity(value = "Image", noClassnameStored = true, concern = "SAFE")
public class MImage extends MAbstractDescriptor {
	private static final long serialVersionUID = -7083312939329055648L;
}
