/*
 * Error code 2 whose message shows the given value and the allowed values in brackets.
 */
package kz.belderio.exceptions;

public class BadDataException extends AbstractException {

	private static final long serialVersionUID = 1087044566579116032L;

	public BadDataException(String sParamName, String sMsg, String sAllowed) {
		super(2, "Wrong value=" + sMsg + ". Allowed: [" + sAllowed + "]");
	}
}
