/*
 * Category record with a base name and three language names.
 */
package kz.belderio.admin.autoimport.model;

public class PCategory {
	public String name_, name_rus, name_eng, name_kaz;

	@Override
	public String toString() {
		return "PCategory [name_=" + name_ + "]";
	}
}
