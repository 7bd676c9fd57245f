/*
 * Date field with a date-time pattern whose default puts two em spaces between the date and the
 * time.
 */
package kz.belderio.admin.panels.model;

import java.io.Serializable;

public class CustomDateField extends CustomField implements Serializable{
	private static final long serialVersionUID = -5794167208447538604L;	
	public String format = "dd.MM.yyyy'\u2003\u2003'HH:mm";
	
}
