/*
 * Combo field fixed at construction to TABLE or COMBO; its TYPE enum and type field hide the
 * inherited ones of the same name.
 */
package kz.belderio.admin.panels.model;

import java.io.Serializable;

public class CustomMultiCombo extends AbstractComboField implements Serializable{
	private static final long serialVersionUID = 5187985251623166339L;	
	public static enum TYPE{TABLE, COMBO}
	public final CustomMultiCombo.TYPE type;
	
	public CustomMultiCombo(String name, String db, CustomMultiCombo.TYPE type) {
		this.name = name;
		this.db = db;
		this.type = type;
	}
	
	
	
}
