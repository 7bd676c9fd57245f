/*
 * Stores face-control entries in FaceControl; each language's name_ text has a unique index, so
 * that text can belong to only one entry.
 */
package kz.belderio.db.model;

import com.google.code.morphia.annotations.Entity;
import com.google.code.morphia.annotations.Index;
import com.google.code.morphia.annotations.Indexes;

@Entity(value = "FaceControl", noClassnameStored = true, concern = "SAFE")
@Indexes({ 
	@Index(unique = true, value = "name_.RU"), 
	@Index(unique = true, value = "name_.EN"), 
	@Index(unique = true, value = "name_.KZ")
})
public class MFaceControl extends MAbstractDescriptor {

	private static final long serialVersionUID = 2087714329245939590L;
}
