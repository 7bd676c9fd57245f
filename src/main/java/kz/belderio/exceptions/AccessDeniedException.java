/*
 * Error 2002 naming the class and ID that could not be accessed.
 */
package kz.belderio.exceptions;

public class AccessDeniedException extends AbstractException {

	private static final long serialVersionUID = -1975203208178064809L;

	public <T> AccessDeniedException(Class<T> t, int ID) {
		super(2002, "Can not access " + t + " ID=" + ID);
	}
}
