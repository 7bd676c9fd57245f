/*
 * Security error 1001 for an unknown session ID, carrying that ID in its message.
 */
package kz.belderio.exceptions;

public class SessionNotFoundException extends AbstractSecurityException {

	private static final long serialVersionUID = -4521463803795913647L;
	
	public SessionNotFoundException(String SID) {
		super(1001, "SID=" + SID + " is unknown");
	}

}
