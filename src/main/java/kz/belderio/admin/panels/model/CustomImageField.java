/*
 * Field for an image column, with a flag isImageInTable that defaults to true.
 */
package kz.belderio.admin.panels.model;

import java.io.Serializable;

public class CustomImageField extends CustomField implements Serializable{
	private static final long serialVersionUID = -5794167208447538604L;	
	public boolean isImageInTable = true;

}
