/*
 * Error 2000 naming the class by its simple name and the missing ID, for example "No MCafe=7 in
 * the database."
 */
package kz.belderio.exceptions;

public class ObjectNotFoundException extends AbstractException {

	private static final long serialVersionUID = 5231977118260542660L;

	public ObjectNotFoundException(Class<?> classObject, long ID) {
		super(2000, "No " + classObject.getSimpleName() + "=" + ID + " in the database.");
	}
	
}
