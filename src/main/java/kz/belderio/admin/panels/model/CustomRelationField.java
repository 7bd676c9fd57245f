/*
 * Field linking a column to another model class, holding that class and the name of the field used
 * for the relation.
 */
package kz.belderio.admin.panels.model;

import java.io.Serializable;

public class CustomRelationField extends CustomField implements Serializable{
	private static final long serialVersionUID = 2182969492351416462L;
	public final Class relatedClass;	
	public final String relationField;
	public CustomRelationField(Class relatedClass, String sRelationField) {
		this.relatedClass = relatedClass;
		this.relationField = sRelationField;
	}
	
}
