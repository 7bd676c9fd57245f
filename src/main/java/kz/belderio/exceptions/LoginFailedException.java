/*
 * Error 1003 for a wrong password; its message carries the login only.
 */
package kz.belderio.exceptions;

public class LoginFailedException extends AbstractException {

	private static final long serialVersionUID = -7448428048649284591L;
	
	public LoginFailedException(String sLogin, String sPassword) {
		super(1003, "Wrong password for login='" + sLogin);
	}

}
