/*
 * Field type for a password column; it adds nothing to CustomField.
 */
package kz.belderio.admin.panels.model;

import java.io.Serializable;

public class CustomPassword extends CustomField implements Serializable {
	private static final long serialVersionUID = 3182936311853463121L;
	
}
