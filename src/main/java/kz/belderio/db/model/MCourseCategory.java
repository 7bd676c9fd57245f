/*
 * Stores dish categories in CourseCategory, named per language.
 */
package kz.belderio.db.model;

import com.google.code.morphia.annotations.Entity;
import com.google.code.morphia.annotations.Index;
import com.google.code.morphia.annotations.Indexes;

/**
 * Модель для категории блюд
 * 
 *
 */
@Entity(value = "CourseCategory", noClassnameStored = true, concern = "SAFE")
@Indexes({ 
	// Unique per language, so two categories cannot share a name_ text; documents that lack a
	// language also count as one null value.
	@Index(unique = true, value = "name_.RU"), 
	@Index(unique = true, value = "name_.EN"), 
	@Index(unique = true, value = "name_.KZ")
})
public class MCourseCategory extends MAbstractDescriptor {

	private static final long serialVersionUID = -1610324320303470089L;
}
