/*
 * Stores venue types in CafeCategory, named per language.
 */
package kz.belderio.db.model;

import com.google.code.morphia.annotations.Entity;
import com.google.code.morphia.annotations.Index;
import com.google.code.morphia.annotations.Indexes;

/**
 * Модель для типа заведения
 * 
 *
 */
@Entity(value = "CafeCategory", noClassnameStored = true, concern = "SAFE")
@Indexes({ 
	// Unique per language. MongoDB also indexes a missing name_ key as null, so only one type may
	// lack a given language.
	@Index(unique = true, value = "name_.RU"), 
	@Index(unique = true, value = "name_.EN"), 
	@Index(unique = true, value = "name_.KZ")
})
public class MCafeType extends MAbstractDescriptor {

	private static final long serialVersionUID = 1183289026756733874L;
}
