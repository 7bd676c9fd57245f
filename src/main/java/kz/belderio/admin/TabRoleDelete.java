/*
 * Builds a list panel over MRole rows that shows a read-only numeric ID, a required editable name,
 * and a required choice column stored in screenDelete. The choices in that column are snapshots of
 * the application's menu map taken at build time. Asking for a single record returns null, so only
 * the list view is available.
 */
package kz.belderio.admin;

import java.util.Collections;
import java.util.Set;

import kz.belderio.admin.constants.AccessConstants;
import kz.belderio.admin.panels.DBListPanel;
import kz.belderio.admin.panels.DBSingle;
import kz.belderio.admin.panels.Dimension;
import kz.belderio.admin.panels.model.AbstractComboField;
import kz.belderio.admin.panels.model.CustomDescriptor;
import kz.belderio.admin.panels.model.CustomField;
import kz.belderio.admin.panels.model.CustomFixedComboField;
import kz.belderio.db.Constraint;
import kz.belderio.db.model.MRole;

public class TabRoleDelete extends AbstractTab {

	private static final long serialVersionUID = 6848484607125250160L;
	
	public TabRoleDelete(AdminMain application, Set<AccessConstants.EditMode> setMode) {
		super(application, setMode);
	}

	@Override
	public DBListPanel<MRole> build() {
		CustomDescriptor dscr = new CustomDescriptor();

		// ID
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


		// Имя
		field = new CustomField();
		field.visible = true;
		field.name = "Название";
		field.db = "name";
		field.isEditable = true;
		field.style.width = 150;
		field.isMust = true;
		field.search.mode = CustomField.Search.SEARCH_MODES.LOCALIZED_STRING;
		dscr.addField(field);
		
		CustomFixedComboField ccf = new CustomFixedComboField();
		ccf.visible = true;
		ccf.name = "Экраны";
		ccf.db = "screenDelete";
		ccf.isEditable = true;
		ccf.search.mode = CustomField.Search.SEARCH_MODES.NONE;
		// One choice is added per menu entry, using the entry's ID as the key and its name as the
		// label. Their order is whatever order mapMenuID yields its keys in.
		for(Integer ID : application.mapMenuID.keySet()){
			AdminMain.MenuElement menuElement = application.mapMenuID.get(ID);
			ccf.add(new AbstractComboField.Element(menuElement.ID, menuElement.name, null));
		}
		ccf.isMust = true;
		dscr.addField(ccf);

		// The blocked-records set holds only ID 0 and is immutable, so adding to it throws an
		// exception.
		Set<Integer> setBlockedRecords = Collections.singleton(0);
		DBListPanel<MRole> panel = new DBListPanel<MRole>(application, MRole.class, dscr, Dimension.getFull(application), setMode, new Constraint(), setBlockedRecords);
		return panel;
	}

	@Override
	public DBSingle build(int ID) {
		// No per-record form is built, and callers receive null.
		return null;
	}

}
