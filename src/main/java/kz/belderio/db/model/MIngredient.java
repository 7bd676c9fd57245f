/*
 * Persists ingredient descriptors in the Ingredient collection and has no fields of its own.
 */
package kz.belderio.db.model;

import com.google.code.morphia.annotations.Entity;
import com.google.code.morphia.annotations.Index;
import com.google.code.morphia.annotations.Indexes;

/**
 * Назначение: Описание ингридиентов блюда
 * 
 */
@Entity(value = "Ingredient", noClassnameStored = true, concern = "SAFE")
@Indexes({
	// Three separate unique indexes, so two ingredients clash if they share the name_ value in any
	// one language: RU, EN or KZ.
	@Index(unique = true, value = "name_.RU"), 
	@Index(unique = true, value = "name_.EN"), 
	@Index(unique = true, value = "name_.KZ")})
public class MIngredient extends MAbstractDescriptor {

	private static final long serialVersionUID = -8441853056160968856L;

}
