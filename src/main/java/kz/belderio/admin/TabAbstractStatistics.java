/*
 * Supplies a shared set of read-only statistics columns for tabs that extend this class.
 * Subclasses pass a descriptor to the static common() method. common() appends eleven fields, each
 * bound to a counter in the stored record. All eleven are visible, sortable, not editable, 100
 * wide, have search mode NONE and sit on search row 0. Construction only forwards the application
 * and edit modes to AbstractTab.
 */
package kz.belderio.admin;

import java.util.Set;

import kz.belderio.admin.constants.AccessConstants;
import kz.belderio.admin.panels.model.CustomDescriptor;
import kz.belderio.admin.panels.model.CustomField;

/**
 * Abstract Tab with common statistics
 */
public abstract class TabAbstractStatistics extends AbstractTab {

	private static final long serialVersionUID = 256003898599429323L;

	/**
	 * setMode is passed through untouched; the tab's allowed edit operations are decided by
	 * AbstractTab and the panels it builds.
	 */
	public TabAbstractStatistics(AdminMain application, Set<AccessConstants.EditMode> setMode) {
		super(application, setMode);
	}

	/**
	 * Adds the common statistics fields to the descriptor
	 * @param dscr
	 */
	public static void common(CustomDescriptor dscr) {
		// One variable is reused, but each block assigns a new CustomField before setting it, so a
		// field already added is never changed by a later block.
		CustomField field;

		field = new CustomField();
		field.visible = true;
		// The NONE search mode keeps these counters out of the search form, although search.row is
		// still set to 0.
		field.search.mode = CustomField.Search.SEARCH_MODES.NONE;
		field.name = "Всего запросов";
		field.db = "counterTotal";
		// Counters are only displayed; marking them not editable keeps edit forms from writing to
		// them.
		field.isEditable = false;
		field.style.width = 100;
		field.isSortable = true;
		field.search.row = 0;
		dscr.addField(field);

		// The fields are added in the order their blocks appear; to move a column, move its whole
		// block.
		field = new CustomField();
		field.visible = true;
		field.search.mode = CustomField.Search.SEARCH_MODES.NONE;
		field.name = "Новых Пользователей";
		field.db = "counterNewUsers";
		field.isEditable = false;
		field.style.width = 100;
		field.isSortable = true;
		field.search.row = 0;
		dscr.addField(field);

		field = new CustomField();
		field.visible = true;
		field.search.mode = CustomField.Search.SEARCH_MODES.NONE;
		field.name = "Попыток входа";
		field.db = "counterLogins";
		field.isEditable = false;
		field.style.width = 100;
		field.isSortable = true;
		field.search.row = 0;
		dscr.addField(field);

		field = new CustomField();
		field.visible = true;
		field.search.mode = CustomField.Search.SEARCH_MODES.NONE;
		field.name = "Из них успешных";
		field.db = "counterLoginSuccess";
		field.isEditable = false;
		field.style.width = 100;
		field.isSortable = true;
		field.search.row = 0;
		dscr.addField(field);

		field = new CustomField();
		field.visible = true;
		field.search.mode = CustomField.Search.SEARCH_MODES.NONE;
		field.name = "Новых Заказов";
		field.db = "counterNewOrders";
		field.isEditable = false;
		field.style.width = 100;
		field.isSortable = true;
		field.search.row = 0;
		dscr.addField(field);

		field = new CustomField();
		field.visible = true;
		field.search.mode = CustomField.Search.SEARCH_MODES.NONE;
		field.name = "Новых Отзывов";
		field.db = "counterNewFeedbacks";
		field.isEditable = false;
		field.style.width = 100;
		field.isSortable = true;
		field.search.row = 0;
		dscr.addField(field);

		field = new CustomField();
		field.visible = true;
		field.search.mode = CustomField.Search.SEARCH_MODES.NONE;
		field.name = "Новых Резервов";
		field.db = "counterNewReservations";
		field.isEditable = false;
		field.style.width = 100;
		field.isSortable = true;
		field.search.row = 0;
		dscr.addField(field);

		// The last four fields read db keys named count... rather than counter...; each db string
		// must match the record's field name exactly.
		field = new CustomField();
		field.visible = true;
		field.search.mode = CustomField.Search.SEARCH_MODES.NONE;
		field.name = "Меню";
		field.db = "countMenu";
		field.isEditable = false;
		field.style.width = 100;
		field.isSortable = true;
		field.search.row = 0;
		dscr.addField(field);
		
		field = new CustomField();
		field.visible = true;
		field.search.mode = CustomField.Search.SEARCH_MODES.NONE;
		field.name = "Отзывы";
		field.db = "countFeedback";
		field.isEditable = false;
		field.style.width = 100;
		field.isSortable = true;
		field.search.row = 0;
		dscr.addField(field);

		field = new CustomField();
		field.visible = true;
		field.search.mode = CustomField.Search.SEARCH_MODES.NONE;
		field.name = "Новости";
		field.db = "countNews";
		field.isEditable = false;
		field.style.width = 100;
		field.isSortable = true;
		field.search.row = 0;
		dscr.addField(field);

		field = new CustomField();
		field.visible = true;
		field.search.mode = CustomField.Search.SEARCH_MODES.NONE;
		field.name = "Распродажи";
		field.db = "countSales";
		field.isEditable = false;
		field.style.width = 100;
		field.isSortable = true;
		field.search.row = 0;
		dscr.addField(field);
	}
}
