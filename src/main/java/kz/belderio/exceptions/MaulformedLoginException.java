/*
 * Error 1005 for a login that fails email address validation in createEmptyProfile.
 */
package kz.belderio.exceptions;

public class MaulformedLoginException extends AbstractException {

	private static final long serialVersionUID = -7448428048649284591L;
	
	public MaulformedLoginException(String sLogin) {
		super(1005, "'" + sLogin + "' is invalid email address");
	}

}
