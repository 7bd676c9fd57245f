/*
 * Persists service-type descriptors in the ServiceType collection and adds only unique indexes.
 */
package kz.belderio.db.model;

import com.google.code.morphia.annotations.Entity;
import com.google.code.morphia.annotations.Index;
import com.google.code.morphia.annotations.Indexes;

/**
 * Назначение: Описание видов услуг
 * 
 */
@Entity(value = "ServiceType", noClassnameStored = true, concern = "SAFE")
@Indexes({
	// Three separate unique indexes, so a clash in any one language's name_ entry (RU, EN or KZ)
	// is rejected on write.
	@Index(unique = true, value = "name_.RU"), 
	@Index(unique = true, value = "name_.EN"), 
	@Index(unique = true, value = "name_.KZ")})
public class MServiceType extends MAbstractDescriptor {
	private static final long serialVersionUID = -8747152062724162605L;
}
