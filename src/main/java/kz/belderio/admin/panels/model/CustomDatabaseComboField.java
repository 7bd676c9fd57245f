/*
 * Combo field whose elements go with a database Constraint, which is created empty with each
 * instance.
 */
package kz.belderio.admin.panels.model;

import java.io.Serializable;

import kz.belderio.db.Constraint;

public class CustomDatabaseComboField extends AbstractComboField implements Serializable{
	private static final long serialVersionUID = -2409347520757125720L;	
	public Constraint constraint = new Constraint();
	
	
}
