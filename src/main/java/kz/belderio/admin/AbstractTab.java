/*
 * Base for each admin screen: it holds the main application and the edit modes granted for its
 * menu entry, and subclasses build either the record list or the add/edit form for one record.
 */
package kz.belderio.admin;

import java.io.Serializable;
import java.util.Set;

import kz.belderio.admin.constants.AccessConstants;
import kz.belderio.admin.panels.DBListPanel;
import kz.belderio.admin.panels.DBSingle;

public abstract class AbstractTab implements Serializable {

	private static final long serialVersionUID = 8221080752830155149L;

	/**ссылка на главное окно*/
	public final AdminMain application;

	/**режим доступа*/
	public final Set<AccessConstants.EditMode> setMode;

	/**
	 * The mode set is kept as passed in, so the caller decides which edit rights this tab gets.
	 */
	public AbstractTab(final AdminMain application, final Set<AccessConstants.EditMode> setMode) {
		this.application = application;
		this.setMode = setMode;
	}

	/**список записей*/
	public abstract DBListPanel<?> build();

	/**добавление или изменение записи*/
	public abstract DBSingle<?> build(int item);
}
