/*
 * Builds the admin tab for news records. build() assembles a CustomDescriptor of up to ten columns
 * in display order. It then passes the descriptor and an ownership Constraint to a DBListPanel for
 * MNews, and attaches an image uploader bound to the image column. Both the descriptor and the
 * constraint depend on application.isAdmin: administrators get the owner column and an unfiltered
 * list, while other users lose that column and see only rows whose ownerID equals their
 * application.UID. build(int) returns null, so this tab offers no single-record view.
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
import kz.belderio.db.model.MNews;

public class TabNews extends AbstractTab
{
	private static final long serialVersionUID = -6879996703990744601L;

	public TabNews(AdminMain application, Set<AccessConstants.EditMode> setMode)
	{
		super(application, setMode);
	}

	@Override
	public DBListPanel<MNews> build()
	{
		// Подготовка дескриптора таблицы и добавление полей
		CustomDescriptor dscr = new CustomDescriptor();

		// ---[ 0 ]-------------------------------------------------
		CustomField field = new CustomField();
		field.visible = true;
		// The ID column is read-only but sortable, and is searched as a whole number on search row
		// 0.
		field.search.mode = CustomField.Search.SEARCH_MODES.INTEGER;
		field.name = "ID";
		field.db = "ID";
		field.isEditable = false;
		field.style.width = 50;
		field.isSortable = true;
		field.search.row = 0;
  	dscr.addField(field);
		
		// ---[ 1 ]-------------------------------------------------
		field = new CustomField();
		field.visible = true;
		field.name = "Название";
		field.db = "name";
		field.isEditable = true;
		field.style.width = 200;
		// Name is the first required column, and its search mode is LOCALIZED_STRING, the same as
		// the description below.
		field.isMust = true;
		field.search.mode = CustomField.Search.SEARCH_MODES.LOCALIZED_STRING;
  	dscr.addField(field);

		// ---[ 2 ]-------------------------------------------------
		field = new CustomField();
		field.visible = true;
		field.name = "Описание";
		field.db = "description";
		field.isEditable = true;
		field.style.width = 0;
		field.search.mode = CustomField.Search.SEARCH_MODES.LOCALIZED_STRING;
		field.search.row = 0;
  	dscr.addField(field);
  	
		// ---[ 3 ]-------------------------------------------------
		CustomImageField fieldLogo = new CustomImageField();
		fieldLogo.visible = true;
		fieldLogo.name = "Изображение";
		fieldLogo.db = "image";
		fieldLogo.isEditable = true;
		fieldLogo.style.width = 40;
		fieldLogo.style.height = 40;
		// The image is shown inside the table cell at the 40 by 40 size set just above.
		fieldLogo.isImageInTable = true;
  	dscr.addField(fieldLogo);

  	// ---[ 4 ]-------------------------------------------------
		CustomFixedComboField ccf = new CustomFixedComboField();
		ccf.visible = true;
		ccf.name = "Объект";
		ccf.db = "CID";
		ccf.isEditable = true;
		ccf.style.width = 100;
		// The CID combo is required; this descriptor does not fill in its choices.
		ccf.isMust = true;
		ccf.search.row = 1;
  	dscr.addField(ccf);
  	
  	// ---[ 5 ]-------------------------------------------------
		field = new CustomField();
		field.visible = true;
		field.name = "На главной";
		field.db = "showMainScreen";
		field.isEditable = true;
		field.style.width = 100;
		field.isSortable = true;
		// Both display flags use BOOLEAN_ONLY_TRUE search and share search row 3.
		field.search.mode = CustomField.Search.SEARCH_MODES.BOOLEAN_ONLY_TRUE;
		field.search.row = 3;
  	dscr.addField(field);
	  
		// ---[ 6 ]-------------------------------------------------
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
  	
		// ---[ 7 ]-------------------------------------------------
	  // Отображение владельца появится только для администраторов
		if (application.isAdmin)
		{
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
		
	  // ---[ 8 ]-------------------------------------------------
		CustomDateField dateField = new CustomDateField();
		dateField.visible = true;
		dateField.name = "Известить";
		dateField.db = "date_notification";
		dateField.isEditable = true;
		dateField.style.width = 120;
		dateField.isSortable = true;
		dateField.search.mode = CustomField.Search.SEARCH_MODES.DATE_RANGE;
		dateField.search.row = 1;
		dscr.addField(dateField);
		
	  // ---[ 9 ]-------------------------------------------------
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

		// Создадим ограничения по выборке данных, сам отфильтрует выборку по владельцу записи (если это не Админ)
		Constraint constraint = new Constraint();
		// A non-admin gets exactly one criterion, ownerID equal to application.UID. An admin gets
		// a Constraint with no criteria added.
		if (!application.isAdmin)
		{
			constraint.criteria.add(new Constraint.Criterion("ownerID", application.UID));
		}

		// setMode is the edit-mode set stored by AbstractTab from the constructor, and is passed
		// through unchanged.
		DBListPanel<MNews> panel = new DBListPanel<MNews>(application, MNews.class, dscr, Dimension.getFull(application), setMode, constraint);
		// The uploader receives both the panel and the image field object kept in fieldLogo.
		panel.addPanel(new ExtraPanelImageUploader(panel, fieldLogo), false);
		return panel;
	}

	/**
	 * Always returns null, so any caller of build(int) must handle a null panel.
	 */
	@Override
	public DBSingle build(int ID)
	{
		// Этот компонент не нуждается в редактировании
		return null;
	}
}
