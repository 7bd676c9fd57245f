/*
 * Error 1002 for a login with no user, as thrown by getUserProfile(String).
 */
package kz.belderio.exceptions;

public class LoginNotFoundException extends AbstractException {

	private static final long serialVersionUID = -7448428048649284591L;
	
	public LoginNotFoundException(String sLogin) {
		super(1002, "'" + sLogin + "' not found");
	}

}
