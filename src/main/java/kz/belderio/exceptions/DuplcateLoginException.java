/*
 * Error 1004 for a login already taken, thrown by MongoUserService.save.
 */
package kz.belderio.exceptions;

public class DuplcateLoginException extends AbstractException {

	private static final long serialVersionUID = -7448428048649284591L;
	
	public DuplcateLoginException(String sEmail) {
		super(1004, "Login=" + sEmail + " is busy.");
	}

}
