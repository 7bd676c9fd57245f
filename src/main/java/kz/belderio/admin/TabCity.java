/*
 * Defines the columns and panels for managing cities. Each build method creates its own
 * CustomDescriptor with the same nine fields: ID, name, time zone, description, image, has-cafe
 * flag, created, updated and published. build() wraps the descriptor in a full-size list panel and
 * attaches an image uploader and an image viewer. build(int) wraps it in a single-record panel
 * sized by Dimension.get80. Because the two field lists are written out separately, a column
 * changed in one method stays unchanged in the other.
 */
package kz.belderio.admin;

import java.util.Set;

import kz.belderio.admin.constants.AccessConstants;
import kz.belderio.admin.panel_extensions.ExtraPanelImageUploader;
import kz.belderio.admin.panel_extensions.ExtraPanelImageViewer;
import kz.belderio.admin.panels.DBListPanel;
import kz.belderio.admin.panels.DBSingle;
import kz.belderio.admin.panels.Dimension;
import kz.belderio.admin.panels.model.CustomDateField;
import kz.belderio.admin.panels.model.CustomDescriptor;
import kz.belderio.admin.panels.model.CustomField;
import kz.belderio.admin.panels.model.CustomImageField;
import kz.belderio.db.model.MCity;

/**
 * Tab for City Preview and Managing {@link AbstractTab}
 */
public class TabCity extends AbstractTab {

	/** Serialisation UID */
	private static final long serialVersionUID = -7434977087398227228L;

	/**
	 * @param application
	 */
	public TabCity(AdminMain application, Set<AccessConstants.EditMode> setMode) {
		super(application, setMode);
	}

	/**
	 * @see {@link AbstractTab}
	 */
	@Override
	public DBListPanel<MCity> build() {
		// A new descriptor is built on every call, so list panels never share field objects with
		// each other or with the single-record panel.
		CustomDescriptor dscr = new CustomDescriptor();
		CustomField field;

			// ID is shown and searchable as an integer but cannot be edited.
			field = new CustomField();
			field.visible = true;
			field.search.mode = CustomField.Search.SEARCH_MODES.INTEGER;
			field.name = "ID";
			field.db = "ID";
			field.isEditable = false;
			field.style.width = 50;
			field.isSortable = true;
			field.search.row = 0;
			dscr.addField(field);

			field = new CustomField();
			field.visible = true;
			field.name = "Название";
			field.db = "name";
			field.isEditable = true;
			field.style.width = 150;
			field.isMust = true;
			field.search.mode = CustomField.Search.SEARCH_MODES.LOCALIZED_STRING;
			dscr.addField(field);

			// The GMT offset is required and searched as an integer; nothing here limits its
			// range.
			field = new CustomField();
			field.visible = true;
			field.name = "Часовой Пояс";
			field.db = "GMT";
			field.isEditable = true;
			field.style.width = 80;
			field.isMust = true;
			field.search.mode = CustomField.Search.SEARCH_MODES.INTEGER;
			dscr.addField(field);

			field = new CustomField();
			field.visible = true;
			field.name = "Описание";
			field.db = "description";
			field.isEditable = true;
			// A width of 0 is kept for the description, unlike the fixed widths of the other
			// columns.
			field.style.width = 0;
			field.search.mode = CustomField.Search.SEARCH_MODES.LOCALIZED_STRING;
			dscr.addField(field);

			CustomImageField fieldImage = new CustomImageField();
			fieldImage.visible = true;
			fieldImage.name = "Изображение";
			fieldImage.db = "image";
			fieldImage.isEditable = true;
			fieldImage.style.width = 55;
			fieldImage.style.height = 55;
			// Unlike the cafe type tab, the city image is not drawn in the table; it is shown
			// through the viewer panel attached below.
			fieldImage.isImageInTable = false;
			dscr.addField(fieldImage);

			field = new CustomField();
			field.visible = true;
			field.name = "Есть кафе";
			field.db = "hasCafe";
			field.isEditable = true;
			field.style.width = 60;
			field.isSortable = true;
			// hasCafe gets no explicit search.row, so it uses whatever default CustomField sets.
			field.search.mode = CustomField.Search.SEARCH_MODES.BOOLEAN_ONLY_TRUE;
			dscr.addField(field);

			CustomDateField dateField = new CustomDateField();
			dateField.visible = true;
			dateField.name = "Создан";
			dateField.db = "created";
			dateField.isEditable = false;
			dateField.style.width = 120;
			dateField.isSortable = true;
			dateField.search.mode = CustomField.Search.SEARCH_MODES.DATE_RANGE;
			// Both date fields and the published flag share search row 1 as range or boolean
			// filters.
			dateField.search.row = 1;
			dscr.addField(dateField);

			dateField = new CustomDateField();
			dateField.visible = true;
			dateField.name = "Обновлен";
			dateField.db = "updated";
			dateField.isEditable = false;
			dateField.style.width = 120;
			dateField.isSortable = true;
			dateField.search.mode = CustomField.Search.SEARCH_MODES.DATE_RANGE;
			dateField.search.row = 1;
			dscr.addField(dateField);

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

		DBListPanel<MCity> panel = new DBListPanel<MCity>(
				application, MCity.class, dscr, Dimension.getFull(application), setMode);
		// The field looked up by "image" is the same fieldImage object declared above, so the
		// uploader and the viewer work on one field.
		panel.addPanel(new ExtraPanelImageUploader(panel, (CustomImageField)dscr.mapDBFields.get("image")), false);
		// The viewer receives the image field's own height, 55, so changing style.height above
		// also changes the viewer's size.
		panel.addPanel(new ExtraPanelImageViewer(panel, fieldImage, fieldImage.style.height), true);
		return panel;
	}
	
	/**
	 * @see {@link AbstractTab}
	 */
	@Override
	public DBSingle<MCity> build(int ID) {
		// This descriptor repeats the nine columns of build() field for field; edit both lists
		// together to keep the single-record view consistent with the table.
		CustomDescriptor dscr = new CustomDescriptor();
		CustomField field;
		{
			field = new CustomField();
			field.visible = true;
			field.search.mode = CustomField.Search.SEARCH_MODES.INTEGER;
			field.name = "ID";
			field.db = "ID";
			field.isEditable = false;
			field.style.width = 50;
			field.isSortable = true;
			field.search.row = 0;
			dscr.addField(field);

			field = new CustomField();
			field.visible = true;
			field.name = "Название";
			field.db = "name";
			field.isEditable = true;
			field.style.width = 150;
			field.isMust = true;
			field.search.mode = CustomField.Search.SEARCH_MODES.LOCALIZED_STRING;
			dscr.addField(field);

			field = new CustomField();
			field.visible = true;
			field.name = "Часовой Пояс";
			field.db = "GMT";
			field.isEditable = true;
			field.style.width = 80;
			field.isMust = true;
			field.search.mode = CustomField.Search.SEARCH_MODES.INTEGER;
			dscr.addField(field);

			field = new CustomField();
			field.visible = true;
			field.name = "Описание";
			field.db = "description";
			field.isEditable = true;
			field.style.width = 0;
			field.search.mode = CustomField.Search.SEARCH_MODES.LOCALIZED_STRING;
			dscr.addField(field);

			CustomImageField fieldImage = new CustomImageField();
			fieldImage.visible = true;
			fieldImage.name = "Изображение";
			fieldImage.db = "image";
			fieldImage.isEditable = true;
			fieldImage.style.width = 55;
			fieldImage.style.height = 55;
			fieldImage.isImageInTable = false;
			// The image settings match the list view: 55x55 and not drawn in a table.
			dscr.addField(fieldImage);

			field = new CustomField();
			field.visible = true;
			field.name = "Есть кафе";
			field.db = "hasCafe";
			field.isEditable = true;
			field.style.width = 60;
			field.isSortable = true;
			field.search.mode = CustomField.Search.SEARCH_MODES.BOOLEAN_ONLY_TRUE;
			dscr.addField(field);

			CustomDateField dateField = new CustomDateField();
			dateField.visible = true;
			dateField.name = "Создан";
			dateField.db = "created";
			dateField.isEditable = false;
			dateField.style.width = 120;
			dateField.isSortable = true;
			dateField.search.mode = CustomField.Search.SEARCH_MODES.DATE_RANGE;
			dateField.search.row = 1;
			dscr.addField(dateField);

			dateField = new CustomDateField();
			dateField.visible = true;
			dateField.name = "Обновлен";
			dateField.db = "updated";
			dateField.isEditable = false;
			dateField.style.width = 120;
			dateField.isSortable = true;
			dateField.search.mode = CustomField.Search.SEARCH_MODES.DATE_RANGE;
			dateField.search.row = 1;
			dscr.addField(dateField);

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
		}
		// Sized with Dimension.get80 instead of the full size used by the list panel, and no
		// uploader or viewer is attached.
		DBSingle<MCity> panel = new DBSingle<MCity>(
				application, MCity.class, ID, dscr, Dimension.get80(application), setMode);
		return panel;
	}
}
