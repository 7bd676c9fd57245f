/*
 * Defines the admin tab for MI18NClient records. build() describes four columns (ID, name,
 * description and published) in a CustomDescriptor and hands it to a DBListPanel sized by
 * Dimension.getFull, passing the tab's edit modes straight through. No constraint or Order is
 * passed to the panel, and build(int) supplies no single-record panel.
 */
package kz.belderio.admin;

import java.util.Set;

import kz.belderio.admin.constants.AccessConstants;
import kz.belderio.admin.panels.DBListPanel;
import kz.belderio.admin.panels.DBSingle;
import kz.belderio.admin.panels.Dimension;
import kz.belderio.admin.panels.model.CustomDescriptor;
import kz.belderio.admin.panels.model.CustomField;
import kz.belderio.db.model.MI18NClient;

public class TabI18NClient extends AbstractTab {
	private static final long serialVersionUID = -6038765620012650256L;

	public TabI18NClient(AdminMain application,Set<AccessConstants.EditMode> setMode) {
		super(application,setMode);
	}

	@Override
	public DBListPanel<MI18NClient> build() {
		CustomDescriptor dscr = new CustomDescriptor();

		// The ID column is read-only and searched as an integer. Each later column gets a new
		// CustomField, so its settings stay separate from this one's.
		CustomField field = new CustomField();
		field.visible = true;
		field.search.mode = CustomField.Search.SEARCH_MODES.INTEGER;
		field.name = "ID";
		field.db = "ID";
		field.isEditable = false;
		field.style.width = 50;
		field.isSortable = true;
		field.search.row = 0;
		dscr.addField(field);

		// Of the four columns, only the name column sets isMust. It sets no search.row, so it
		// keeps whatever default CustomField gives it.
		field = new CustomField();
		field.visible = true;
		field.name = "Название";
		field.db = "name";
		field.isEditable = true;
		field.style.width = 200;
		field.isMust = true;
		field.search.mode = CustomField.Search.SEARCH_MODES.LOCALIZED_STRING;
		dscr.addField(field);

		field = new CustomField();
		field.visible = true;
		field.name = "Текст";
		field.db = "description";
		field.isEditable = true;
		field.style.width = 0;
		field.search.mode = CustomField.Search.SEARCH_MODES.LOCALIZED_STRING;
		field.search.row = 0;
		dscr.addField(field);

		field = new CustomField();
		field.visible = true;
		field.name = "Опубликовано";
		field.db = "published";
		field.isEditable = true;
		field.style.width = 50;
		field.isSortable = true;
		field.search.mode = CustomField.Search.SEARCH_MODES.BOOLEAN_ONLY_TRUE;
		field.search.row = 3;
		dscr.addField(field);

		DBListPanel<MI18NClient> panel = new DBListPanel<MI18NClient>(this.application, MI18NClient.class,
				dscr, Dimension.getFull(this.application), setMode);
		return panel;
	}
	
	@Override
	public DBSingle build(int ID) {
		return null;
	}
}
