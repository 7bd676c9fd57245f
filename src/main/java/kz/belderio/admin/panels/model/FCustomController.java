/*
 * Field carrying a list of field names; the list reference is final, but its contents can change.
 */
package kz.belderio.admin.panels.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FCustomController extends CustomField implements Serializable{
	private static final long serialVersionUID = -2482260124360907263L;
	public final List<String> listFields = new ArrayList<String>();
	
}
