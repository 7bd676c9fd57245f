/*
 * Plain holder for four name strings; toString prints only name_.
 */
package kz.belderio.admin.autoimport.model;

public class PCafe {
	public String name_, name_rus, name_eng, name_kaz;

	@Override
	public String toString() {
		return "PCafe [name_=" + name_ + "]";
	}
}
