/*
 * Builds the admin screens for course records (MCourse): a searchable list panel with an image
 * uploader and an ingredient link panel, a standalone descriptor for selecting courses, and a
 * single-record panel for one ID. Each method fills a fresh CustomDescriptor by creating one field
 * object per column, setting its label, db column, width, editability, required flag and search
 * mode, and adding it in turn. The application's isAdmin flag and UID decide two things. They
 * decide whether an owner column appears, and whether lists and venue choices are narrowed to rows
 * whose ownerID equals the current UID.
 */
package kz.belderio.admin;

import static kz.belderio.admin.constants.AccessConstants.none;
import static kz.belderio.admin.panels.Dimension.getFull;

import java.util.Set;

import kz.belderio.admin.constants.AccessConstants.EditMode;
import kz.belderio.admin.panel_extensions.ExtraPanelImageUploader;
import kz.belderio.admin.panel_extensions.ExtraPanelMany2Many;
import kz.belderio.admin.panels.DBListPanel;
import kz.belderio.admin.panels.DBSingle;
import kz.belderio.admin.panels.model.CustomDatabaseComboField;
import kz.belderio.admin.panels.model.CustomDateField;
import kz.belderio.admin.panels.model.CustomDescriptor;
import kz.belderio.admin.panels.model.CustomField;
import kz.belderio.admin.panels.model.CustomField.Search.SEARCH_MODES;
import kz.belderio.admin.panels.model.CustomFixedComboField;
import kz.belderio.admin.panels.model.CustomImageField;
import kz.belderio.db.Constraint;
import kz.belderio.db.model.MCourse;
import kz.belderio.db.model.MIngredient;

public class TabCourse extends AbstractTab {

	private static final long serialVersionUID = 3315039865664276276L;

	public TabCourse(AdminMain application, Set<EditMode> setMode) {
		super(application, setMode);
	}

	/**
	 * Every call builds a new descriptor and a new panel, so two calls share only application and
	 * setMode.
	 */
	public DBListPanel<MCourse> build() {

		CustomDescriptor dscr = new CustomDescriptor();

		// Each column gets its own new object before its properties are set; reassigning
		// properties without calling new first would alter the object already passed to addField.
		CustomField field = new CustomField();
		field.visible = true;
		field.search.mode = SEARCH_MODES.INTEGER;
		field.name = "ID";
		field.db = "ID";
		field.isEditable = false;
		field.style.width = 50;
		field.isSortable = true;
		field.search.row = 0;
		dscr.addField(field);

		CustomDatabaseComboField cdcf = new CustomDatabaseComboField();
		cdcf.visible = true;
		cdcf.name = "Заведение";
		cdcf.db = "CID";
		cdcf.isEditable = true;
		cdcf.style.width = 110;
		cdcf.isMust = true;
		cdcf.search.row = 1;
		// For a non-admin the venue combo carries an ownerID criterion equal to application.UID,
		// so its choices are limited to that user's entries; admins get no criterion here.
		if (!application.isAdmin)
			cdcf.constraint.criteria.add(new Constraint.Criterion("ownerID", application.UID));
		dscr.addField(cdcf);

		CustomDatabaseComboField ccf = new CustomDatabaseComboField();
		ccf.visible = true;
		ccf.name = "Категория";
		ccf.db = "category";
		ccf.isEditable = true;
		ccf.style.width = 100;
		ccf.isMust = true;
		// No search mode or row is set for the category combo, so it keeps the
		// CustomDatabaseComboField defaults.
		dscr.addField(ccf);

		field = new CustomField();
		field.visible = true;
		field.name = "Блюдо";
		field.db = "name";
		field.isEditable = true;
		field.style.width = 150;
		field.isMust = true;
		field.search.mode = SEARCH_MODES.LOCALIZED_STRING;
		dscr.addField(field);

		field = new CustomField();
		field.visible = true;
		field.name = "Описание";
		field.db = "description";
		field.isEditable = true;
		field.style.width = 0;
		field.search.mode = SEARCH_MODES.LOCALIZED_STRING;
		dscr.addField(field);

		// Held in its own variable because this same instance is handed to ExtraPanelImageUploader
		// below, tying the uploader to this column.
		CustomImageField fieldImage = new CustomImageField();
		fieldImage.visible = true;
		fieldImage.name = "Изображение";
		fieldImage.db = "image";
		fieldImage.isEditable = true;
		fieldImage.style.width = 40;
		fieldImage.style.height = 40;
		fieldImage.isImageInTable = true;
		dscr.addField(fieldImage);

		field = new CustomField();
		field.visible = true;
		field.name = "Цена";
		field.db = "price";
		field.isEditable = true;
		field.isMust = true;
		field.style.width = 70;
		field.search.mode = SEARCH_MODES.INTEGER;
		field.search.row = 1;
		dscr.addField(field);

		field = new CustomField();
		field.visible = true;
		field.name = "Кол-во/Объем";
		field.db = "weight2";
		field.isEditable = true;
		field.isMust = true;
		field.style.width = 70;
		field.search.mode = SEARCH_MODES.NONE;
		field.search.row = 1;
		dscr.addField(field);

		field = new CustomField();
		field.visible = true;
		field.name = "Доставка";
		field.db = "delivery";
		field.isEditable = true;
		field.style.width = 60;
		field.isSortable = true;
		field.search.mode = SEARCH_MODES.BOOLEAN_ONLY_TRUE;
		dscr.addField(field);

		// The owner column exists only for admins. For other users the constraint built below
		// already limits rows to their own UID, and the column is left out. The ccf variable is
		// reused here after the category combo was added.
		if (application.isAdmin) {
			ccf = new CustomDatabaseComboField();
			ccf.visible = true;
			ccf.name = "Владелец";
			ccf.db = "ownerID";
			ccf.isEditable = true;
			ccf.style.width = 120;
			ccf.isMust = true;
			ccf.search.row = 2;
			dscr.addField(ccf);
		}

		// Created and updated are read-only (isEditable false) and searched as date ranges,
		// sharing search row 2 with the owner and published fields.
		CustomDateField dateField = new CustomDateField();
		dateField.visible = true;
		dateField.name = "Создан";
		dateField.db = "created";
		dateField.isEditable = false;
		dateField.style.width = 120;
		dateField.isSortable = true;
		dateField.search.mode = SEARCH_MODES.DATE_RANGE;
		dateField.search.row = 2;

		dscr.addField(dateField);
		dateField = new CustomDateField();
		dateField.visible = true;
		dateField.name = "Обновлен";
		dateField.db = "updated";
		dateField.isEditable = false;
		dateField.style.width = 120;
		dateField.isSortable = true;
		dateField.search.mode = SEARCH_MODES.DATE_RANGE;
		dateField.search.row = 2;

		dscr.addField(dateField);

		field = new CustomField();
		field.visible = true;
		field.name = "Опубликовано";
		field.db = "published";
		field.isEditable = true;
		field.style.width = 40;
		field.isSortable = true;
		field.search.mode = SEARCH_MODES.BOOLEAN_ONLY_TRUE;
		field.search.row = 2;
		dscr.addField(field);

		// Admins get a Constraint with no criteria added. For others one criterion requires
		// ownerID to equal application.UID, the same rule applied to the venue combo above.
		Constraint constraint = new Constraint();
		if (!application.isAdmin)
			constraint.criteria.add(new Constraint.Criterion("ownerID", application.UID));
		
		DBListPanel<MCourse> panel = new DBListPanel<MCourse>(
				application, 
				MCourse.class, 
				dscr, 
				getFull(application),
				setMode,
				constraint);

		// Extras are attached only after the panel exists, because each takes the panel itself as
		// a constructor argument.
		panel.addPanel(new ExtraPanelImageUploader(panel, fieldImage), false);

		// Links courses to MIngredient records through "ingredient", with the access value none()
		// from AccessConstants.
		panel.addPanel(new ExtraPanelMany2Many(
				application, 
				"Ингредиенты ...", 
				MIngredient.class, 
				"ingredient",
				none(),
				panel), false);
		

		return panel;
	}

	/**
	 * Static, so it has no application: the descriptor gets no owner criterion and no owner column
	 * whoever uses it. Category is a CustomFixedComboField rather than a database combo, and price
	 * is searched as an integer range instead of a single integer. Only the descriptor is
	 * returned; the caller builds the panel around it.
	 */
	public static CustomDescriptor buildSelector() {

		CustomDescriptor dscr = new CustomDescriptor();

		CustomField field = new CustomField();
		field.visible = true;
		field.search.mode = SEARCH_MODES.INTEGER;
		field.name = "ID";
		field.db = "ID";
		field.isEditable = false;
		field.style.width = 50;
		field.isSortable = true;
		field.search.row = 0;
		dscr.addField(field);

		CustomFixedComboField ccf = new CustomFixedComboField();
		ccf.visible = true;
		ccf.name = "Категория";
		ccf.db = "category";
		ccf.isEditable = true;
		ccf.style.width = 100;
		ccf.isMust = true;
		dscr.addField(ccf);

		field = new CustomField();
		field.visible = true;
		field.name = "Название";
		field.db = "name";
		field.isEditable = true;
		field.style.width = 150;
		field.isMust = true;
		field.search.mode = SEARCH_MODES.LOCALIZED_STRING;
		dscr.addField(field);

		field = new CustomField();
		field.visible = true;
		field.name = "Описание";
		field.db = "description";
		field.isEditable = true;
		field.style.width = 0;
		field.search.mode = SEARCH_MODES.LOCALIZED_STRING;
		dscr.addField(field);

		CustomImageField fieldImage = new CustomImageField();
		fieldImage.visible = true;
		fieldImage.name = "Изображение";
		fieldImage.db = "image";
		fieldImage.isEditable = true;
		fieldImage.style.width = 40;
		fieldImage.style.height = 40;
		fieldImage.isImageInTable = true;
		dscr.addField(fieldImage);

		field = new CustomField();
		field.visible = true;
		field.name = "Цена";
		field.db = "price";
		field.isEditable = true;
		field.isMust = true;
		field.style.width = 70;
		field.search.mode = SEARCH_MODES.INTEGER_RANGE;
		field.search.row = 1;
		dscr.addField(field);

		return dscr;
	}

	/**
	 * Builds the same columns as build() for one MCourse with the given ID, shown in a DBSingle.
	 * Non-admins still get the ownerID criterion on the venue combo. No row Constraint is passed,
	 * and neither the image uploader nor the ingredient panel is attached.
	 */
	public DBSingle<MCourse> build(int ID) {

		CustomDescriptor dscr = new CustomDescriptor();

		CustomField field = new CustomField();
		field.visible = true;
		field.search.mode = SEARCH_MODES.INTEGER;
		field.name = "ID";
		field.db = "ID";
		field.isEditable = false;
		field.style.width = 50;
		field.isSortable = true;
		field.search.row = 0;
		dscr.addField(field);

		CustomDatabaseComboField cdcf = new CustomDatabaseComboField();
		cdcf.visible = true;
		cdcf.name = "Заведение";
		cdcf.db = "CID";
		cdcf.isEditable = true;
		cdcf.style.width = 110;
		cdcf.isMust = true;
		cdcf.search.row = 1;
		if (!application.isAdmin)
			cdcf.constraint.criteria.add(new Constraint.Criterion("ownerID", application.UID));
		dscr.addField(cdcf);

		CustomDatabaseComboField ccf = new CustomDatabaseComboField();
		ccf.visible = true;
		ccf.name = "Категория";
		ccf.db = "category";
		ccf.isEditable = true;
		ccf.style.width = 100;
		ccf.isMust = true;
		dscr.addField(ccf);

		field = new CustomField();
		field.visible = true;
		field.name = "Блюдо";
		field.db = "name";
		field.isEditable = true;
		field.style.width = 150;
		field.isMust = true;
		field.search.mode = SEARCH_MODES.LOCALIZED_STRING;
		dscr.addField(field);

		field = new CustomField();
		field.visible = true;
		field.name = "Описание";
		field.db = "description";
		field.isEditable = true;
		field.style.width = 0;
		field.search.mode = SEARCH_MODES.LOCALIZED_STRING;
		dscr.addField(field);

		CustomImageField fieldImage = new CustomImageField();
		fieldImage.visible = true;
		fieldImage.name = "Изображение";
		fieldImage.db = "image";
		fieldImage.isEditable = true;
		fieldImage.style.width = 40;
		fieldImage.style.height = 40;
		fieldImage.isImageInTable = true;
		dscr.addField(fieldImage);

		field = new CustomField();
		field.visible = true;
		field.name = "Цена";
		field.db = "price";
		field.isEditable = true;
		field.isMust = true;
		field.style.width = 70;
		field.search.mode = SEARCH_MODES.INTEGER;
		field.search.row = 1;
		dscr.addField(field);

		field = new CustomField();
		field.visible = true;
		field.name = "Кол-во/Объем";
		field.db = "weight2";
		field.isEditable = true;
		field.isMust = true;
		field.style.width = 70;
		field.search.mode = SEARCH_MODES.NONE;
		field.search.row = 1;
		dscr.addField(field);

		field = new CustomField();
		field.visible = true;
		field.name = "Доставка";
		field.db = "delivery";
		field.isEditable = true;
		field.style.width = 60;
		field.isSortable = true;
		field.search.mode = SEARCH_MODES.BOOLEAN_ONLY_TRUE;
		dscr.addField(field);

		if (application.isAdmin) {
			ccf = new CustomDatabaseComboField();
			ccf.visible = true;
			ccf.name = "Владелец";
			ccf.db = "ownerID";
			ccf.isEditable = true;
			ccf.style.width = 120;
			ccf.isMust = true;
			ccf.search.row = 2;
			dscr.addField(ccf);
		}

		CustomDateField dateField = new CustomDateField();
		dateField.visible = true;
		dateField.name = "Создан";
		dateField.db = "created";
		dateField.isEditable = false;
		dateField.style.width = 120;
		dateField.isSortable = true;
		dateField.search.mode = SEARCH_MODES.DATE_RANGE;
		dateField.search.row = 2;

		dscr.addField(dateField);
		dateField = new CustomDateField();
		dateField.visible = true;
		dateField.name = "Обновлен";
		dateField.db = "updated";
		dateField.isEditable = false;
		dateField.style.width = 120;
		dateField.isSortable = true;
		dateField.search.mode = SEARCH_MODES.DATE_RANGE;
		dateField.search.row = 2;

		dscr.addField(dateField);

		field = new CustomField();
		field.visible = true;
		field.name = "Опубликовано";
		field.db = "published";
		field.isEditable = true;
		field.style.width = 40;
		field.isSortable = true;
		field.search.mode = SEARCH_MODES.BOOLEAN_ONLY_TRUE;
		field.search.row = 2;
		dscr.addField(field);

		DBSingle<MCourse> panel = new DBSingle<MCourse>(
				application, 
				MCourse.class, 
				ID, 
				dscr, 
				getFull(application),
				setMode);

		return panel;
	}

}
