/*
 * Error 1006 for a numeric user ID with no stored user, thrown by getUserProfile(int).
 */
package kz.belderio.exceptions;

public class UserNotFoundException extends AbstractException {

	private static final long serialVersionUID = 5231977118260542660L;

	public UserNotFoundException(long UID) {
		super(1006, "No UserID=" + UID + " in the database.");
	}
	
}
