/*
 * Error 2001 naming the rejected language and listing every InterfaceConstants.LANGS value as the
 * supported ones.
 */
package kz.belderio.exceptions;

import java.util.Arrays;

import kz.belderio.constants.InterfaceConstants;

public class LangNotSupportedException extends AbstractException {

	private static final long serialVersionUID = -1975203208178064809L;

	public LangNotSupportedException(String sLang) {
		super(2001, "Lang=" + sLang + " is not supported. The supported are:" + Arrays.asList(InterfaceConstants.LANGS.values()));
	}
}
