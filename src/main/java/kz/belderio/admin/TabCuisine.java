/*
 * Configures the cuisine admin tab. build() fills a CustomDescriptor with column definitions, each
 * tied by its db property to an MCuisine column. It then wraps the descriptor in a full-size
 * DBListPanel and attaches an image-upload extra panel bound to the image field. The descriptor
 * must be fully populated before the panel is created, because the panel takes it in its
 * constructor and the uploader looks the image field up from it.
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
import kz.belderio.admin.panels.model.CustomImageField;
import kz.belderio.db.model.MCuisine;

public class TabCuisine extends AbstractTab {
	private static final long serialVersionUID = -5281394170937761954L;
	
	public TabCuisine(AdminMain application, Set<AccessConstants.EditMode> setMode) {
		super(application, setMode);
	}

	@Override
	public DBListPanel<MCuisine> build() {
		// Each field is a new instance before addField is called, so reassigning the variable
		// leaves earlier descriptor entries untouched.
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
		field.name = "Описание";
		field.db = "description";
		field.isEditable = true;
		field.style.width = 0;
		field.search.mode = CustomField.Search.SEARCH_MODES.LOCALIZED_STRING;
		dscr.addField(field);		

		// This is the only field with both width and height set and isImageInTable turned on.
		CustomImageField fieldImage = new CustomImageField();
		fieldImage.visible = true;
		fieldImage.name = "Изображение";
		fieldImage.db = "image";
		fieldImage.isEditable = true;
		fieldImage.style.width = 40;
		fieldImage.style.height = 40;
		fieldImage.isImageInTable = true;			
		dscr.addField(fieldImage);		

	    // The created and updated timestamps are read-only. Both use date-range search and share
	    // search row 1 with the published flag.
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
		
		// The order column shares integer search and search row 0 with ID, and its style has
		// expandable turned off.
		field = new CustomField();
		field.visible = true;		
		field.search.mode = CustomField.Search.SEARCH_MODES.INTEGER;
		field.name = "Порядок";
		field.db = "order";
		field.isEditable = true;
		field.style.width = 50;
		field.isSortable = true;
		field.style.expandable = false;
		field.search.row = 0;		
		dscr.addField(field);
		
		DBListPanel<MCuisine> panel = 
			new DBListPanel<MCuisine>(application, MCuisine.class,
				dscr, Dimension.getFull(application), setMode);	
		// The key "image" must match fieldImage.db set above, and the cast relies on that entry
		// being the CustomImageField added earlier.
		panel.addPanel(new ExtraPanelImageUploader(panel, 
			(CustomImageField)dscr.mapDBFields.get("image")), false);
		return panel;
	}

	@Override
	public DBSingle build(int ID) {
		return null;
	}
}
