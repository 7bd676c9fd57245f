/*
 * Builds the two admin views of MSale rows: a full-size list and an 80-size form for one sale
 * picked by ID. Both views describe the same columns through a CustomDescriptor, including image,
 * name, description, object, dates and published flag. An owner column is added only when
 * application.isAdmin is true. For non-admins, the list is filtered to rows whose ownerID equals
 * application.UID. The list also gets an image uploader panel tied to the logo column. The form
 * has no main-screen or news flags, and its three dates are read-only.
 */
package kz.belderio.admin;

import java.util.Set;

import kz.belderio.admin.constants.AccessConstants;
import kz.belderio.admin.panel_extensions.ExtraPanelImageUploader;
import kz.belderio.admin.panels.DBListPanel;
import kz.belderio.admin.panels.DBSingle;
import kz.belderio.admin.panels.Dimension;
import kz.belderio.admin.panels.model.CustomDateField;
import kz.belderio.admin.panels.model.CustomDescriptor;
import kz.belderio.admin.panels.model.CustomField;
import kz.belderio.admin.panels.model.CustomFixedComboField;
import kz.belderio.admin.panels.model.CustomImageField;
import kz.belderio.db.Constraint;
import kz.belderio.db.model.MSale;

public class TabSales extends AbstractTab {
	private static final long serialVersionUID = 4709132217006270683L;

	public TabSales(AdminMain application, Set<AccessConstants.EditMode> setMode) {
		super(application, setMode);
	}
	
	@Override
	public DBListPanel<MSale> build() {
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
		
		// Картинка
		CustomImageField fieldLogo = new CustomImageField();
		fieldLogo.visible = true;
		fieldLogo.name = "Логотип";
		fieldLogo.db = "image";
		fieldLogo.isEditable = true;
		fieldLogo.style.width = 40;
		fieldLogo.style.height = 40;
		fieldLogo.isImageInTable = true;
		dscr.addField(fieldLogo);
		

		// Имя
		field = new CustomField();
		field.visible = true;
		field.name = "Название";
		field.db = "name";
		field.isEditable = true;
		field.style.width = 200;
		field.isMust = true;
		field.search.mode = CustomField.Search.SEARCH_MODES.LOCALIZED_STRING;
		dscr.addField(field);
		
		// Описание
		field = new CustomField();
		field.visible = true;
		field.name = "Описание";
		field.db = "description";
		field.isEditable = true;
		field.style.width = 0;
		field.search.mode = CustomField.Search.SEARCH_MODES.LOCALIZED_STRING;
		field.search.row = 0;
		dscr.addField(field);
		
		// Объект
		CustomFixedComboField ccf = new CustomFixedComboField();
		ccf.visible = true;
		ccf.name = "Объект";
		ccf.db = "CID";
		ccf.isEditable = true;
		ccf.style.width = 120;
		ccf.isMust = true;
		ccf.search.row = 1;
		dscr.addField(ccf);
		
		// Показывать на главной
		field = new CustomField();
		field.visible = true;
		field.name = "На главной";
		field.db = "showMainScreen";
		field.isEditable = true;
		field.style.width = 100;
		field.isSortable = true;
		field.search.mode = CustomField.Search.SEARCH_MODES.BOOLEAN_ONLY_TRUE;
		field.search.row = 3;
		dscr.addField(field);
		
		// Показывать в новостях
		field = new CustomField();
		field.visible = true;
		field.name = "В новостях";
		field.db = "showNews";
		field.isEditable = true;
		field.style.width = 100;
		field.isSortable = true;
		field.search.mode = CustomField.Search.SEARCH_MODES.BOOLEAN_ONLY_TRUE;
		field.search.row = 3;
		dscr.addField(field);
		
		// Владелец
		if (application.isAdmin) {
			ccf = new CustomFixedComboField();
			ccf.visible = true;
			ccf.name = "Владелец";
			ccf.db = "ownerID";
			ccf.isEditable = true;
			ccf.style.width = 120;
			ccf.isMust = true;
			ccf.search.row = 2;
			dscr.addField(ccf);
		}
		
		// Начало
		CustomDateField dateField = new CustomDateField();
		dateField.visible = true;
		dateField.name = "Начало";
		dateField.db = "date_from";
		dateField.isEditable = true;
		dateField.style.width = 120;
		dateField.isSortable = true;
		dateField.search.mode = CustomField.Search.SEARCH_MODES.DATE_RANGE;
		dateField.search.row = 1;
		dscr.addField(dateField);
		
		// Конец
		dateField = new CustomDateField();
		dateField.visible = true;
		dateField.name = "Конец";
		dateField.db = "date_to";
		dateField.isEditable = true;
		dateField.style.width = 120;
		dateField.isSortable = true;
		dateField.search.mode = CustomField.Search.SEARCH_MODES.DATE_RANGE;
		dateField.search.row = 1;
		dscr.addField(dateField);
		
		// Известить
		dateField = new CustomDateField();
		dateField.visible = true;
		dateField.name = "Известить";
		dateField.db = "date_notification";
		dateField.isEditable = true;
		dateField.style.width = 120;
		dateField.isSortable = true;
		dateField.search.mode = CustomField.Search.SEARCH_MODES.DATE_RANGE;
		dateField.search.row = 1;
		dscr.addField(dateField);
		
		// Опубликовано
		field = new CustomField();
		field.visible = true;
		field.name = "Опубликовано";
		field.db = "published";
		field.isEditable = true;
		field.style.width = 40;
		field.isSortable = true;
		field.search.mode = CustomField.Search.SEARCH_MODES.BOOLEAN_ONLY_TRUE;
		field.search.row = 1;
		dscr.addField(field);

		// The constraint starts with no criteria. For a non-admin it gets ownerID equal to
		// application.UID, so the list holds only that user's sales. For an admin it stays without
		// criteria.
		Constraint constraint = new Constraint();
		if (!application.isAdmin) {
			constraint.criteria.add(new Constraint.Criterion("ownerID", application.UID));
		}
		
		DBListPanel<MSale> panel = new DBListPanel<MSale>(application, MSale.class, dscr, Dimension.getFull(application), setMode, constraint);
		// The uploader receives both the list panel and the same logo field object that was added
		// to the descriptor.
		panel.addPanel(new ExtraPanelImageUploader(panel, fieldLogo), false);
		return panel;
	}
	
	@Override
	public DBSingle<MSale> build(int ID) {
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
		
		// Картинка
		CustomImageField fieldLogo = new CustomImageField();
		fieldLogo.visible = true;
		fieldLogo.name = "Логотип";
		fieldLogo.db = "image";
		fieldLogo.isEditable = true;
		fieldLogo.style.width = 40;
		fieldLogo.style.height = 40;
		fieldLogo.isImageInTable = true;
		dscr.addField(fieldLogo);

		// Имя
		field = new CustomField();
		field.visible = true;
		field.name = "Название";
		field.db = "name";
		field.isEditable = true;
		field.style.width = 200;
		field.isMust = true;
		field.search.mode = CustomField.Search.SEARCH_MODES.LOCALIZED_STRING;
		dscr.addField(field);
		
		// Описание
		field = new CustomField();
		field.visible = true;
		field.name = "Описание";
		field.db = "description";
		field.isEditable = true;
		field.style.width = 0;
		field.search.mode = CustomField.Search.SEARCH_MODES.LOCALIZED_STRING;
		field.search.row = 0;
		dscr.addField(field);
		
		// Объект
		CustomFixedComboField ccf = new CustomFixedComboField();
		ccf.visible = true;
		ccf.name = "Объект";
		ccf.db = "CID";
		ccf.isEditable = true;
		ccf.style.width = 120;
		ccf.isMust = true;
		ccf.search.row = 1;
		dscr.addField(ccf);
		
		// Владелец
		if (application.isAdmin) {
			ccf = new CustomFixedComboField();
			ccf.visible = true;
			ccf.name = "Владелец";
			ccf.db = "ownerID";
			ccf.isEditable = true;
			ccf.style.width = 120;
			ccf.isMust = true;
			ccf.search.row = 2;
			dscr.addField(ccf);
		}
		
		// Начало
		CustomDateField dateField = new CustomDateField();
		dateField.visible = true;
		dateField.name = "Начало";
		dateField.db = "date_from";
		// In this form, all three date columns are set to isEditable false, while the list leaves
		// them editable.
		dateField.isEditable = false;
		dateField.style.width = 120;
		dateField.isSortable = true;
		dateField.search.mode = CustomField.Search.SEARCH_MODES.DATE_RANGE;
		dateField.search.row = 1;
		dscr.addField(dateField);
		
		// Конец
		dateField = new CustomDateField();
		dateField.visible = true;
		dateField.name = "Конец";
		dateField.db = "date_to";
		dateField.isEditable = false;
		dateField.style.width = 120;
		dateField.isSortable = true;
		dateField.search.mode = CustomField.Search.SEARCH_MODES.DATE_RANGE;
		dateField.search.row = 1;
		dscr.addField(dateField);
		
		// Известить
		dateField = new CustomDateField();
		dateField.visible = true;
		dateField.name = "Известить";
		dateField.db = "date_notification";
		dateField.isEditable = false;
		dateField.style.width = 120;
		dateField.isSortable = true;
		dateField.search.mode = CustomField.Search.SEARCH_MODES.DATE_RANGE;
		dateField.search.row = 1;
		dscr.addField(dateField);
		
		// Опубликовано
		field = new CustomField();
		field.visible = true;
		field.name = "Опубликовано";
		field.db = "published";
		field.isEditable = true;
		field.style.width = 40;
		field.isSortable = true;
		field.search.mode = CustomField.Search.SEARCH_MODES.BOOLEAN_ONLY_TRUE;
		field.search.row = 1;
		dscr.addField(field);

		DBSingle<MSale> panel = new DBSingle<MSale>(application, MSale.class, ID, dscr, Dimension.get80(application), setMode);
		return panel;
	}
}
