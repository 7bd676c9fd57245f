/*
 * Relation field whose related class is given by a field name instead of a Class, together with
 * the name of the relation field.
 */
package kz.belderio.admin.panels.model;

import java.io.Serializable;

public class CustomRelationFieldFlexable extends CustomField implements Serializable{
	private static final long serialVersionUID = 2182969492351416462L;
	public final String sRelatedClassField;	
	public final String relationField;
	public CustomRelationFieldFlexable(String sRelatedClassField, String sRelationField) {
		this.sRelatedClassField = sRelatedClassField;
		this.relationField = sRelationField;
	}
	
}
