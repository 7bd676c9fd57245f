/*
 * Vaadin checkbox whose added no-argument setValue overload does nothing.
 */
package kz.belderio.admin.panels.components;

import com.vaadin.ui.CheckBox;

public class MyCheckBox extends CheckBox  {
	private static final long serialVersionUID = 863776966569407200L;
		
	public void setValue() {
		
	}
}
