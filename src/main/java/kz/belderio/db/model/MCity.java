package kz.belderio.db.model;

import com.google.code.morphia.annotations.Entity;
import com.google.code.morphia.annotations.Index;
import com.google.code.morphia.annotations.Indexes;

/**
 * Модель для городов
 * 
 *
 */
@Entity(value = "City", noClassnameStored = true, concern = "SAFE")
@Indexes({ 
	// Same unique per-language name rule as the other lookup models.
	@Index(unique = true, value = "name_.RU"), 
	@Index(unique = true, value = "name_.EN"), 
	@Index(unique = true, value = "name_.KZ")
})
public class MCity extends MAbstractDescriptor {

	private static final long serialVersionUID = 9057437958479241637L;

	/**
	 * временная зона, к которой принадлежти город
	 */
	public int GMT = 0;

	/**
	 * есть ли в городе заведения
	 */
	public boolean hasCafe = false;
}
