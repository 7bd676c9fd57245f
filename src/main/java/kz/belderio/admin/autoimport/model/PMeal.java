/*
 * Meal record built during import, holding names, descriptions and weights in three languages, an
 * integer price, its cafe and category, and a set of ingredients.
 */
package kz.belderio.admin.autoimport.model;

import java.util.HashSet;
import java.util.Set;

public class PMeal {
	public String name_, name_rus, name_eng, name_kaz;
	public String description_rus, description_eng, description_kaz;
	public String weight_rus, weight_eng, weight_kaz;
	public int price;
	public PCafe cafe;
	public PCategory category;
	/**
	 * PIngredient keeps Object's equals and hashCode, so this set tells ingredients apart by
	 * identity.
	 */
	public Set<PIngredient> setIngrediens = new HashSet<PIngredient>();
	
	@Override
	public String toString() {
		return "PMeal [name_=" + name_ + ", price=" + price + ", category="
				+ category + ", setIngrediens=" + setIngrediens + "]";
	}
}
