/*
 * Stores kinds of cuisine in Cuisine, named per language.
 */
package kz.belderio.db.model;

import com.google.code.morphia.annotations.Entity;
import com.google.code.morphia.annotations.Index;
import com.google.code.morphia.annotations.Indexes;

/**
 * Виды кухни
 * 
 *
 */
@Entity(value = "Cuisine", noClassnameStored = true, concern = "SAFE")
@Indexes({ 
	// Unique indexes per language keep each name_ text to one cuisine.
	@Index(unique = true, value = "name_.RU"), 
	@Index(unique = true, value = "name_.EN"), 
	@Index(unique = true, value = "name_.KZ")
})
public class MCuisine extends MAbstractDescriptor {

	private static final long serialVersionUID = 273410042973381746L;
}
