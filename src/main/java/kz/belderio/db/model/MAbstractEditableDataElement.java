/*
 * Adds an indexed update time and an indexed published flag, off by default, to stored elements.
 */
package kz.belderio.db.model;

import com.google.code.morphia.annotations.Indexed;

import kz.belderio.db.model.anotations.AnnotationDate;
import kz.belderio.db.model.anotations.AnnotationNotExported;

public abstract class MAbstractEditableDataElement extends MAbstractDataElement {

	private static final long serialVersionUID = 2339927771241139334L;

	@AnnotationNotExported
	public static final String F_PUBLISHED = "published";

	@AnnotationNotExported
	public static final String F_UPDATED = "updated";

	@AnnotationDate
	@Indexed
	public long updated = System.currentTimeMillis();

	@AnnotationNotExported
	@Indexed
	public boolean published = false;

	/**
	 * Gives only the class name and ID, e.g. "kz.belderio.db.model.MFeedback, ID=12"; getName has
	 * no "class " prefix, unlike humanReadable.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();

		builder.append(this.getClass().getName())
			.append(", ID=")
			.append(ID);

		return builder.toString();
	}
}
