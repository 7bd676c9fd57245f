/*
 * Builds the admin list of MLog records, each holding a date, screen, related object, field name,
 * the user in UID, a language, and old and new values. The related object is described by three
 * CustomRelationFieldFlexable columns built with the same pair of labels, and two of them are
 * hidden. The panel gets an Order built from the created date column and no constraint. build(int)
 * supplies no single-record panel.
 */
package kz.belderio.admin;

import java.util.Set;

import kz.belderio.admin.constants.AccessConstants;
import kz.belderio.admin.panels.DBListPanel;
import kz.belderio.admin.panels.DBSingle;
import kz.belderio.admin.panels.Dimension;
import kz.belderio.admin.panels.Order;
import kz.belderio.admin.panels.model.CustomDateField;
import kz.belderio.admin.panels.model.CustomDescriptor;
import kz.belderio.admin.panels.model.CustomField;
import kz.belderio.admin.panels.model.CustomFixedComboField;
import kz.belderio.admin.panels.model.CustomRelationFieldFlexable;
import kz.belderio.db.model.MLog;

public class TabLog extends AbstractTab {
	private static final long serialVersionUID = -6573713082176493774L;

	public TabLog(AdminMain application, Set<AccessConstants.EditMode> setMode) {
		super(application, setMode);
	}

	@Override
	public DBListPanel<MLog> build() {
		CustomDescriptor dscr = new CustomDescriptor();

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
		
		// This is the only date field in the tab. The Order passed to the panel at the end reads
		// its db and name, so changing them changes what that Order is built from.
		CustomDateField dateField = new CustomDateField();
		dateField.visible = true;
		dateField.name = "Дата";
		dateField.db = "created";
		dateField.isEditable = false;
		dateField.style.width = 120;
		dateField.isSortable = true;
		dateField.search.mode = CustomField.Search.SEARCH_MODES.DATE_RANGE;
		dateField.search.row = 2;
		dscr.addField(dateField);

		field = new CustomField();
		field.visible = true;
		field.name = "Экран";
		field.db = "screen";
		field.isEditable = true;
		field.style.width = 100;
		field.isMust = true;
		field.search.mode = CustomField.Search.SEARCH_MODES.STRING;
		dscr.addField(field);

		CustomRelationFieldFlexable crff;

		// All three relation columns are constructed with the labels "Класс объекта" and "Объект
		// (ID)". These strings equal the names given to the relatedClass and OID columns here, so
		// edit them together.
		crff = new CustomRelationFieldFlexable("Класс объекта","Объект (ID)");
		// Hidden, like the relatedClass column below; of the three relation columns, only the
		// object column is visible.
		crff.visible = false;
		crff.name = "Объект (ID)";
		crff.db = "OID";
		crff.isEditable = true;
		crff.style.width = 30;
		crff.isMust = true;
		crff.search.mode = CustomField.Search.SEARCH_MODES.INTEGER;
		crff.search.row = 1;
		dscr.addField(crff);

		crff = new CustomRelationFieldFlexable("Класс объекта","Объект (ID)");
		crff.visible = false;
		crff.name = "Класс объекта";
		crff.db = "relatedClass";
		crff.isEditable = true;
		crff.style.width = 50;
		crff.isMust = true;
		crff.search.mode = CustomField.Search.SEARCH_MODES.STRING;
		crff.search.row = 1;
		dscr.addField(crff);

		crff = new CustomRelationFieldFlexable("Класс объекта","Объект (ID)");
		crff.visible = true;
		crff.name = "Объект";
		crff.db = "object";
		crff.isEditable = true;
		crff.style.width = 200;
		crff.isMust = true;
		crff.search.mode = CustomField.Search.SEARCH_MODES.STRING;
		crff.search.row = 1;
		dscr.addField(crff);
		
		field = new CustomField();
		field.visible = true;
		field.name = "Поле";
		field.db = "name";
		field.isEditable = true;
		field.style.width = 100;
		field.isMust = true;
		field.search.mode = CustomField.Search.SEARCH_MODES.STRING;
		dscr.addField(field);
		
		// Изменил
		CustomFixedComboField ccf = new CustomFixedComboField();
		// UID is a combo and cannot be edited. Besides it, only the ID and created columns are
		// read-only; every other log column sets isEditable to true.
		ccf.visible = true;
		ccf.name = "Изменил";
		ccf.db = "UID";
		ccf.isEditable = false;
		ccf.style.width = 120;
		ccf.isMust = true;
		ccf.search.row = 2;
		dscr.addField(ccf);
		
		
		field = new CustomField();
		field.visible = true;
		field.name = "Язык";
		field.db = "language";
		field.isEditable = true;
		field.style.width = 30;
		field.isMust = true;
		field.search.mode = CustomField.Search.SEARCH_MODES.STRING;
		field.search.row = 1;
		dscr.addField(field);
		
		// The old and new value columns set no width, so they keep the CustomField default.
		field = new CustomField();
		field.visible = true;
		field.name = "Старое значение";
		field.db = "old_value";
		field.isEditable = true;
		field.isMust = true;
		field.search.mode = CustomField.Search.SEARCH_MODES.STRING;
		field.search.row = 1;
		dscr.addField(field);

		field = new CustomField();
		field.visible = true;
		field.name = "Новое Значение";
		field.db = "new_value";
		field.isEditable = true;
		field.isMust = true;
		field.search.mode = CustomField.Search.SEARCH_MODES.STRING;
		field.search.row = 1;
		dscr.addField(field);		
				
		// Порядок
		DBListPanel<MLog> panel = new DBListPanel<MLog>(application, MLog.class,
				dscr, Dimension.getFull(application), setMode, new Order((short)0, dateField.db, dateField.name));

		// The returned panel carries an Order made from (short)0 and the created column's db and
		// name. Unlike the image tab, no Constraint is passed here.
		return panel;
	}

	@Override
	public DBSingle build(int ID) {
		return null;
	}
}
