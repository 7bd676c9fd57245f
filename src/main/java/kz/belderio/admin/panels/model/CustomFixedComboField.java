/*
 * Combo field that adds nothing to AbstractComboField beyond its own type.
 */
package kz.belderio.admin.panels.model;

import java.io.Serializable;

public class CustomFixedComboField extends AbstractComboField implements Serializable{
	private static final long serialVersionUID = 1381102120838710939L;	
		
	
}
