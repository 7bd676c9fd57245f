/*
 * Describes how cafe records (MCafe) are shown, edited and searched in the admin application: each
 * column gets its own configured field object, the fields are registered in a CustomDescriptor,
 * and the descriptor is handed to a generic panel. The no-argument build makes a DBListPanel with
 * the full column set plus map, logo, menu and feedback extension panels. build(int) makes a
 * DBSingle for one record by ID from a shorter, partly different field set. Both methods read
 * application.isAdmin to decide whether rating and coordinates are editable and whether an owner
 * combo exists. For non-admins, both also add a Constraint criterion that pairs ownerID with
 * application.UID.
 */
package kz.belderio.admin;

import java.util.Set;

import kz.belderio.admin.constants.AccessConstants;
import kz.belderio.admin.panel_extensions.ExtraPanelFeedbacks;
import kz.belderio.admin.panel_extensions.ExtraPanelGoogleMap;
import kz.belderio.admin.panel_extensions.ExtraPanelImageUploader;
import kz.belderio.admin.panel_extensions.ExtraPanelImageViewer;
import kz.belderio.admin.panel_extensions.ExtraPanelMenu;
import kz.belderio.admin.panels.DBListPanel;
import kz.belderio.admin.panels.DBSingle;
import kz.belderio.admin.panels.Dimension;
import kz.belderio.admin.panels.model.AbstractComboField;
import kz.belderio.admin.panels.model.CustomDateField;
import kz.belderio.admin.panels.model.CustomDescriptor;
import kz.belderio.admin.panels.model.CustomField;
import kz.belderio.admin.panels.model.CustomFixedComboField;
import kz.belderio.admin.panels.model.CustomImageField;
import kz.belderio.admin.panels.model.CustomMultiCombo;
import kz.belderio.admin.panels.model.FCustomController;
import kz.belderio.constants.ServerConstants;
import kz.belderio.db.Constraint;
import kz.belderio.db.model.MCafe;

/**
 * Вкладка для заведения
 * 
 */
public class TabCafe extends AbstractTab {
	private static final long serialVersionUID = -8282516969343075333L;

	/**
	 * Hands the application and the set of edit modes to AbstractTab; both build methods later
	 * read setMode and pass it unchanged to the panel constructors.
	 */
	public TabCafe(AdminMain application, Set<AccessConstants.EditMode> setMode) {
		super(application, setMode);
	}

	/**
	 * Builds the list view. Each field is created, configured and registered with dscr in turn.
	 * The descriptor, the access constraint and setMode then go into one DBListPanel, and
	 * extension panels are attached to it. The locals field, ccf, dateField and fController are
	 * reused for successive fields, so every block starts with its own new instance and no two
	 * registered entries share an object.
	 */
	@Override
	public DBListPanel<MCafe> build() {
		CustomDescriptor dscr = new CustomDescriptor();

		// The record ID is displayed but not editable, and it is searched as a single integer
		// rather than as a range.
		CustomField field = new CustomField();
		field.visible = true;
		field.search.mode = CustomField.Search.SEARCH_MODES.INTEGER;
		field.name = "ID";
		field.db = "ID";
		field.isEditable = false;
		field.style.width = 30;
		field.isSortable = true;
		field.search.row = 0;
		dscr.addField(field);

		field = new CustomField();
		field.visible = true;
		field.name = "Название";
		field.db = "name";
		field.isEditable = true;
		field.style.width = 200;
		// The name is required, and it is searched as LOCALIZED_STRING, unlike phone and address,
		// which use plain STRING.
		field.isMust = true;
		field.search.mode = CustomField.Search.SEARCH_MODES.LOCALIZED_STRING;
		dscr.addField(field);

		// Kept in a typed local because the same object is later passed to both the image uploader
		// and the image viewer panels. isImageInTable is false, and the field gets a 110 by 110
		// style box.
		CustomImageField fieldLogo = new CustomImageField();
		fieldLogo.visible = true;
		fieldLogo.name = "Логотип";
		fieldLogo.db = "image";
		fieldLogo.isEditable = true;
		fieldLogo.style.width = 110;
		fieldLogo.style.height = 110;
		fieldLogo.isImageInTable = false;
		dscr.addField(fieldLogo);

		// Тип
		field = new CustomMultiCombo("Тип", "types", CustomMultiCombo.TYPE.COMBO);
		// In the list view the kind of cafe is a multi-select bound to types, whereas build(int)
		// binds a single fixed combo to type. Changes in one view do not carry over to the other.
		field.visible = true;
		field.isEditable = true;
		field.style.width = 150;
		field.style.height = 100;
		field.search.mode = CustomField.Search.SEARCH_MODES.BOOLEAN_ONLY_TRUE;
		field.search.row = 3;
		dscr.addField(field);

		CustomFixedComboField ccf = new CustomFixedComboField();
		ccf.visible = true;
		ccf.name = "Город";
		ccf.db = "city";
		ccf.isEditable = true;
		ccf.style.width = 100;
		// City is required; no elements are added to this combo here, unlike the rating and price
		// combos below.
		ccf.isMust = true;
		ccf.search.row = 0;
		dscr.addField(ccf);

		// A controller flag bound to hasReservation. Its listFields holds the display names of the
		// two order-time date fields declared right after it. The link is made only by name
		// strings, so they must equal those fields' name values exactly, including spacing.
		FCustomController fController = new FCustomController();
		fController.visible = true;
		fController.name = "Резервирование";
		fController.db = "hasReservation";
		fController.isEditable = true;
		fController.style.width = 50;
		fController.isSortable = true;
		fController.search.mode = CustomField.Search.SEARCH_MODES.BOOLEAN_ONLY_TRUE;
		fController.search.row = 3;
		dscr.addField(fController);
		// These two labels must match, character for character, the name set in each of the next
		// two CustomDateField blocks.
		fController.listFields.add("Заказы с");
		fController.listFields.add("Заказы до");

		CustomDateField dateField = new CustomDateField();
		dateField.visible = true;
		dateField.name = "Заказы с";
		dateField.db = "timeOrdersFrom";
		dateField.isEditable = true;
		dateField.style.width = 55;
		dateField.isSortable = true;
		// HH:mm is the standard date pattern for a 24-hour clock (00 to 23) with minutes, so only
		// the time of day is shown. Search on these fields is a TIME_RANGE.
		dateField.format = "HH:mm";
		dateField.search.mode = CustomField.Search.SEARCH_MODES.TIME_RANGE;
		dateField.search.row = 0;
		dscr.addField(dateField);
		dateField = new CustomDateField();
		dateField.visible = true;
		dateField.name = "Заказы до";
		dateField.db = "timeOrdersTo";
		dateField.isEditable = true;
		dateField.style.width = 55;
		dateField.isSortable = true;
		dateField.format = "HH:mm";
		dateField.search.mode = CustomField.Search.SEARCH_MODES.TIME_RANGE;
		dateField.search.row = 0;
		dscr.addField(dateField);

		// Same pattern as the reservation controller: its listFields must repeat exactly the names
		// of the two date fields that follow, here added before the controller is registered.
		fController = new FCustomController();
		fController.visible = true;
		fController.name = "Доставка";
		fController.db = "hasDelivery";
		fController.isEditable = true;
		fController.style.width = 50;
		fController.isSortable = true;
		fController.search.mode = CustomField.Search.SEARCH_MODES.BOOLEAN_ONLY_TRUE;
		fController.search.row = 3;
		fController.listFields.add("Дост. с");
		fController.listFields.add("Дост. до");
		dscr.addField(fController);

		dateField = new CustomDateField();
		dateField.visible = true;
		dateField.name = "Дост. с";
		dateField.db = "timeReservationFrom";
		dateField.isEditable = true;
		// The delivery pair is 50 wide, while the order-time pair is 55; otherwise the two pairs
		// are configured alike.
		dateField.style.width = 50;
		dateField.isSortable = true;
		dateField.format = "HH:mm";
		dateField.search.mode = CustomField.Search.SEARCH_MODES.TIME_RANGE;
		dateField.search.row = 0;
		dscr.addField(dateField);
		dateField = new CustomDateField();
		dateField.visible = true;
		dateField.name = "Дост. до";
		dateField.db = "timeReservationTo";
		dateField.isEditable = true;
		dateField.style.width = 50;
		dateField.isSortable = true;
		dateField.format = "HH:mm";
		dateField.search.mode = CustomField.Search.SEARCH_MODES.TIME_RANGE;
		dateField.search.row = 0;
		dscr.addField(dateField);

		ccf = new CustomFixedComboField();
		// Rating is an image combo. Each Element pairs a numeric key with a text label and an HTML
		// img tag. Keys run from 0 to 5: key 0 shows spacer.gif with the label нет, and keys 1 to
		// 5 carry matching labels. For example, a key of 3 displays an img whose src is the image
		// base URL followed directly by star3.png.
		ccf.type = AbstractComboField.TYPE.IMAGE;
		ccf.visible = true;
		ccf.name = "Рейтинг";
		ccf.db = "rate";
		// Only administrators may change the rating; for everyone else the column is still visible
		// but read-only.
		if(application.isAdmin) ccf.isEditable = true;
		else ccf.isEditable = false;
		ccf.style.width = 60;
		// The file name is concatenated straight onto ServerConstants.getImageURL(); no separator
		// is inserted here.
		ccf.add(new AbstractComboField.Element(0, "нет",
				"<img src=\"" + ServerConstants.getImageURL()
						+ "spacer.gif\"/>"));
		ccf.add(new AbstractComboField.Element(1, "1",
				"<img src=\"" + ServerConstants.getImageURL()
						+ "star1.png\"/>"));
		ccf.add(new AbstractComboField.Element(2, "2",
				"<img src=\"" + ServerConstants.getImageURL()
						+ "star2.png\"/>"));
		ccf.add(new AbstractComboField.Element(3, "3",
				"<img src=\"" + ServerConstants.getImageURL()
						+ "star3.png\"/>"));
		ccf.add(new AbstractComboField.Element(4, "4",
				"<img src=\"" + ServerConstants.getImageURL()
						+ "star4.png\"/>"));
		ccf.add(new AbstractComboField.Element(5, "5",
				"<img src=\"" + ServerConstants.getImageURL()
						+ "star5.png\"/>"));
		ccf.isMust = true;
		ccf.search.row = 1;
		dscr.addField(ccf);

		// -- Время работы
		dateField = new CustomDateField();
		// Seven open/close pairs follow, one per weekday from Monday to Sunday. They are bound to
		// timeOpen and timeClose columns with suffixes Mo, Tu, We, Th, Fr, Sa and Su, and each is
		// 45 wide with the HH:mm format.
		dateField.visible = true;
		dateField.name = "(Пн) Откр";
		dateField.db = "timeOpenMo";
		dateField.isEditable = true;
		dateField.style.width = 45;
		dateField.isSortable = true;
		dateField.format = "HH:mm";
		dateField.search.mode = CustomField.Search.SEARCH_MODES.TIME_RANGE;
		dateField.search.row = 0;
		dscr.addField(dateField);
		dateField = new CustomDateField();
		dateField.visible = true;
		dateField.name = "(Пн) Закр";
		dateField.db = "timeCloseMo";
		dateField.isEditable = true;
		dateField.style.width = 45;
		dateField.isSortable = true;
		dateField.format = "HH:mm";
		dateField.search.mode = CustomField.Search.SEARCH_MODES.TIME_RANGE;
		dateField.search.row = 0;
		dscr.addField(dateField);

		dateField = new CustomDateField();
		dateField.visible = true;
		dateField.name = "(Вт) Откр";
		dateField.db = "timeOpenTu";
		dateField.isEditable = true;
		dateField.style.width = 45;
		dateField.isSortable = true;
		dateField.format = "HH:mm";
		dateField.search.mode = CustomField.Search.SEARCH_MODES.TIME_RANGE;
		dateField.search.row = 0;
		dscr.addField(dateField);
		dateField = new CustomDateField();
		dateField.visible = true;
		dateField.name = "(Вт) Закр";
		dateField.db = "timeCloseTu";
		dateField.isEditable = true;
		dateField.style.width = 45;
		dateField.isSortable = true;
		dateField.format = "HH:mm";
		dateField.search.mode = CustomField.Search.SEARCH_MODES.TIME_RANGE;
		dateField.search.row = 0;
		dscr.addField(dateField);

		dateField = new CustomDateField();
		dateField.visible = true;
		dateField.name = "(Ср) Откр";
		dateField.db = "timeOpenWe";
		dateField.isEditable = true;
		dateField.style.width = 45;
		dateField.isSortable = true;
		dateField.format = "HH:mm";
		dateField.search.mode = CustomField.Search.SEARCH_MODES.TIME_RANGE;
		dateField.search.row = 0;
		dscr.addField(dateField);
		dateField = new CustomDateField();
		dateField.visible = true;
		dateField.name = "(Ср) Закр";
		dateField.db = "timeCloseWe";
		dateField.isEditable = true;
		dateField.style.width = 45;
		dateField.isSortable = true;
		dateField.format = "HH:mm";
		dateField.search.mode = CustomField.Search.SEARCH_MODES.TIME_RANGE;
		dateField.search.row = 0;
		dscr.addField(dateField);

		dateField = new CustomDateField();
		dateField.visible = true;
		dateField.name = "(Чт) Откр";
		dateField.db = "timeOpenTh";
		dateField.isEditable = true;
		dateField.style.width = 45;
		dateField.isSortable = true;
		dateField.format = "HH:mm";
		dateField.search.mode = CustomField.Search.SEARCH_MODES.TIME_RANGE;
		dateField.search.row = 0;
		dscr.addField(dateField);
		dateField = new CustomDateField();
		dateField.visible = true;
		dateField.name = "(Чт) Закр";
		dateField.db = "timeCloseTh";
		dateField.isEditable = true;
		dateField.style.width = 45;
		dateField.isSortable = true;
		dateField.format = "HH:mm";
		dateField.search.mode = CustomField.Search.SEARCH_MODES.TIME_RANGE;
		dateField.search.row = 0;
		dscr.addField(dateField);

		dateField = new CustomDateField();
		dateField.visible = true;
		dateField.name = "(Пт) Откр";
		dateField.db = "timeOpenFr";
		dateField.isEditable = true;
		dateField.style.width = 45;
		dateField.isSortable = true;
		dateField.format = "HH:mm";
		dateField.search.mode = CustomField.Search.SEARCH_MODES.TIME_RANGE;
		dateField.search.row = 0;
		dscr.addField(dateField);
		dateField = new CustomDateField();
		dateField.visible = true;
		dateField.name = "(Пт) Закр";
		dateField.db = "timeCloseFr";
		dateField.isEditable = true;
		dateField.style.width = 45;
		dateField.isSortable = true;
		dateField.format = "HH:mm";
		dateField.search.mode = CustomField.Search.SEARCH_MODES.TIME_RANGE;
		dateField.search.row = 0;
		dscr.addField(dateField);

		dateField = new CustomDateField();
		dateField.visible = true;
		dateField.name = "(Сб) Откр";
		dateField.db = "timeOpenSa";
		dateField.isEditable = true;
		dateField.style.width = 45;
		dateField.isSortable = true;
		dateField.format = "HH:mm";
		dateField.search.mode = CustomField.Search.SEARCH_MODES.TIME_RANGE;
		dateField.search.row = 0;
		dscr.addField(dateField);
		dateField = new CustomDateField();
		dateField.visible = true;
		dateField.name = "(Сб) Закр";
		dateField.db = "timeCloseSa";
		dateField.isEditable = true;
		dateField.style.width = 45;
		dateField.isSortable = true;
		dateField.format = "HH:mm";
		dateField.search.mode = CustomField.Search.SEARCH_MODES.TIME_RANGE;
		dateField.search.row = 0;
		dscr.addField(dateField);

		dateField = new CustomDateField();
		dateField.visible = true;
		dateField.name = "(Вс) Откр";
		dateField.db = "timeOpenSu";
		dateField.isEditable = true;
		dateField.style.width = 45;
		dateField.isSortable = true;
		dateField.format = "HH:mm";
		dateField.search.mode = CustomField.Search.SEARCH_MODES.TIME_RANGE;
		dateField.search.row = 0;
		dscr.addField(dateField);
		dateField = new CustomDateField();
		dateField.visible = true;
		dateField.name = "(Вс) Закр";
		dateField.db = "timeCloseSu";
		dateField.isEditable = true;
		dateField.style.width = 45;
		dateField.isSortable = true;
		dateField.format = "HH:mm";
		dateField.search.mode = CustomField.Search.SEARCH_MODES.TIME_RANGE;
		dateField.search.row = 0;
		dscr.addField(dateField);

		dateField = new CustomDateField();
		dateField.visible = true;
		// Besides the per-day pairs, the list view has a general open/close pair and a weekend
		// pair; build(int) shows only this general pair.
		dateField.name = "Открыто";
		dateField.db = "timeOpen";
		dateField.isEditable = true;
		dateField.style.width = 60;
		dateField.isSortable = true;
		dateField.format = "HH:mm";
		dateField.search.mode = CustomField.Search.SEARCH_MODES.TIME_RANGE;
		dateField.search.row = 0;
		dscr.addField(dateField);

		dateField = new CustomDateField();
		dateField.visible = true;
		dateField.name = "Закрыто";
		dateField.db = "timeClose";
		dateField.isEditable = true;
		dateField.style.width = 60;
		dateField.isSortable = true;
		dateField.format = "HH:mm";
		dateField.search.mode = CustomField.Search.SEARCH_MODES.TIME_RANGE;
		dateField.search.row = 0;
		dscr.addField(dateField);

		dateField = new CustomDateField();
		dateField.visible = true;
		dateField.name = "(вых) Открыто";
		dateField.db = "timeOpenWeekend";
		dateField.isEditable = true;
		// The weekend pair is 80 wide, wider than the general pair's 60.
		dateField.style.width = 80;
		dateField.isSortable = true;
		dateField.format = "HH:mm";
		dateField.search.mode = CustomField.Search.SEARCH_MODES.TIME_RANGE;
		dateField.search.row = 0;
		dscr.addField(dateField);

		dateField = new CustomDateField();
		dateField.visible = true;
		dateField.name = "(вых) Закрыто";
		dateField.db = "timeCloseWeekend";
		dateField.isEditable = true;
		dateField.style.width = 80;
		dateField.isSortable = true;
		dateField.format = "HH:mm";
		dateField.search.mode = CustomField.Search.SEARCH_MODES.TIME_RANGE;
		dateField.search.row = 0;
		dscr.addField(dateField);
		// --

		// Сервис/удобства
		field = new CustomMultiCombo("Сервис", "service",
				CustomMultiCombo.TYPE.COMBO);
		// service, faceControl and cuisines follow one pattern: a CustomMultiCombo built from a
		// display name, a column and TYPE.COMBO, sized 200 by 100, explicitly optional and
		// searched as BOOLEAN_ONLY_TRUE.
		field.visible = true;
		field.isEditable = true;
		field.isMust = false;
		field.style.width = 200;
		field.style.height = 100;
		field.search.mode = CustomField.Search.SEARCH_MODES.BOOLEAN_ONLY_TRUE;
		field.search.row = 3;
		dscr.addField(field);

		// Особые требования
		field = new CustomMultiCombo("Требования", "faceControl",
				CustomMultiCombo.TYPE.COMBO);
		field.visible = true;
		field.isEditable = true;
		field.isMust = false;
		field.style.width = 200;
		field.style.height = 100;
		field.search.mode = CustomField.Search.SEARCH_MODES.BOOLEAN_ONLY_TRUE;
		field.search.row = 3;
		dscr.addField(field);
		
		// Кухни
		field = new CustomMultiCombo("Кухни", "cuisines",
				CustomMultiCombo.TYPE.COMBO);
		field.visible = true;
		field.isEditable = true;
		field.isMust = false;
		field.style.width = 200;
		field.style.height = 100;
		field.search.mode = CustomField.Search.SEARCH_MODES.BOOLEAN_ONLY_TRUE;
		// This is the only field placed in search.row 4; every other explicit search.row in this
		// method is between 0 and 3.
		field.search.row = 4;
		dscr.addField(field);		

		field = new CustomField();
		field.visible = true;
		field.name = "Описание";
		field.db = "description";
		field.isEditable = true;
		// The description gets the widest box in the list view, 800 by 100; build(int) gives it
		// width 200 and no height.
		field.style.width = 800;
		field.style.height = 100;
		field.search.mode = CustomField.Search.SEARCH_MODES.LOCALIZED_STRING;
		field.search.row = 1;
		dscr.addField(field);

		field = new CustomField();
		field.visible = true;
		field.name = "Телефон";
		field.db = "phone";
		field.isEditable = true;
		field.style.width = 100;
		field.search.mode = CustomField.Search.SEARCH_MODES.STRING;
		field.search.row = 1;
		dscr.addField(field);

		field = new CustomField();
		field.visible = true;
		field.name = "Адрес";
		field.db = "address";
		field.isEditable = true;
		field.style.width = 200;
		field.search.mode = CustomField.Search.SEARCH_MODES.STRING;
		field.search.row = 2;
		dscr.addField(field);

		field = new CustomField();
		field.visible = true;
		field.name = "Карта";
		field.db = "coordinates";
		// Coordinates are editable only by administrators, and no search mode is set for this
		// field. ExtraPanelGoogleMap below receives the same string as this field's name, so a
		// rename here has to be repeated there.
		if(application.isAdmin) field.isEditable = true;
		else field.isEditable = false;
		field.style.width = 200;
		field.search.row = 1;
		dscr.addField(field);		
		
		ccf = new CustomFixedComboField();
		// Average-bill band shown as an image combo with keys 0, 1 and 2, labelled $, $$ and $$$.
		// For example, key 1 renders dollar2.png, so each image number is one more than its key.
		ccf.type = AbstractComboField.TYPE.IMAGE;
		ccf.visible = true;
		ccf.name = "Ср.Cчет";
		ccf.db = "price";
		ccf.isEditable = true;
		ccf.style.width = 50;
		ccf.add(new AbstractComboField.Element(0, "$", "<img src=\""
				+ ServerConstants.getImageURL() + "dollar1.png\"/>"));
		ccf.add(new AbstractComboField.Element(1, "$$", "<img src=\""
				+ ServerConstants.getImageURL() + "dollar2.png\"/>"));
		ccf.add(new AbstractComboField.Element(2, "$$$", "<img src=\""
				+ ServerConstants.getImageURL() + "dollar3.png\"/>"));
		ccf.isMust = true;
		ccf.search.row = 1;
		dscr.addField(ccf);

		field = new CustomField();
		field.visible = true;
		field.name = "Ср. счет (от)";
		field.db = "bill_average_min";
		field.isEditable = true;
		field.style.width = 80;
		// The minimum and maximum average bill are plain integer columns with INTEGER_RANGE search
		// and expandable turned off. The two table counts below follow the same pattern.
		field.style.expandable = false;
		field.search.mode = CustomField.Search.SEARCH_MODES.INTEGER_RANGE;
		field.search.row = 3;
		dscr.addField(field);
		field = new CustomField();
		field.visible = true;
		field.name = "Ср. счет (до)";
		field.db = "bill_average_max";
		field.isEditable = true;
		field.style.width = 80;
		field.style.expandable = false;
		field.search.mode = CustomField.Search.SEARCH_MODES.INTEGER_RANGE;
		field.search.row = 3;
		dscr.addField(field);

		field = new CustomField();
		field.visible = true;
		field.name = "Всего столиков";
		field.db = "tableTotal";
		field.isEditable = true;
		field.style.width = 80;
		field.style.expandable = false;
		field.search.mode = CustomField.Search.SEARCH_MODES.INTEGER_RANGE;
		field.search.row = 3;
		dscr.addField(field);
		field = new CustomField();
		field.visible = true;
		field.name = "Из них свободно";
		field.db = "tableFree";
		field.isEditable = true;
		field.style.width = 80;
		field.style.expandable = false;
		field.search.mode = CustomField.Search.SEARCH_MODES.INTEGER_RANGE;
		field.search.row = 3;
		dscr.addField(field);

		// The owner selector exists only for administrators. Non-admin descriptors have no ownerID
		// field at all; their rows are limited by the ownerID criterion built below instead.
		if(application.isAdmin) {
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

		dateField = new CustomDateField();
		dateField.visible = true;
		dateField.name = "Создан";
		dateField.db = "created";
		// Created and updated are read-only and have no format assigned, so they keep
		// CustomDateField's default format. They are searched as DATE_RANGE rather than
		// TIME_RANGE.
		dateField.isEditable = false;
		dateField.style.width = 120;
		dateField.isSortable = true;
		dateField.search.mode = CustomField.Search.SEARCH_MODES.DATE_RANGE;
		dateField.search.row = 2;
		dscr.addField(dateField);

		dateField = new CustomDateField();
		dateField.visible = true;
		dateField.name = "Обновлен";
		dateField.db = "updated";
		dateField.isEditable = false;
		dateField.style.width = 120;
		dateField.isSortable = true;
		dateField.search.mode = CustomField.Search.SEARCH_MODES.DATE_RANGE;
		dateField.search.row = 2;
		dscr.addField(dateField);

		field = new CustomField();
		field.visible = true;
		field.name = "Опубликовано";
		field.db = "published";
		field.isEditable = true;
		field.style.width = 50;
		field.isSortable = true;
		// Published is a plain CustomField searched with BOOLEAN_ONLY_TRUE, the same mode used for
		// the multi-selects and the controller flags.
		field.search.mode = CustomField.Search.SEARCH_MODES.BOOLEAN_ONLY_TRUE;
		field.search.row = 3;
		dscr.addField(field);

		// Non-admin users only see their own cafes
		Constraint constraint = new Constraint();
		// Administrators pass an empty Constraint. Everyone else gets one criterion pairing the
		// ownerID column with application.UID; for example, a user whose UID is 7 gets a criterion
		// of ownerID with 7.
		if(!application.isAdmin) {
			constraint.criteria.add(new Constraint.Criterion("ownerID", application.UID));
		}
		// Field registration is complete at this point. The panel receives the descriptor together
		// with the constraint, setMode and the size from Dimension.getFull(application).
		DBListPanel<MCafe> cafe = new DBListPanel<MCafe>(application, MCafe.class,
				dscr, Dimension.getFull(application), setMode, constraint);
		// The map panel gets the list panel and the coordinates field's name string.
		ExtraPanelGoogleMap epanel = new ExtraPanelGoogleMap(cafe, "Карта");
		cafe.addPanel(epanel, false);
		ExtraPanelImageUploader picUploader = new ExtraPanelImageUploader(cafe, fieldLogo);
		cafe.addPanel(picUploader, false);
		ExtraPanelImageViewer imageViewer = new ExtraPanelImageViewer(cafe, fieldLogo);
		// Only the image viewer is added with true; every other extension panel in this method
		// passes false.
		cafe.addPanel(imageViewer, true);
		
		// The menu and feedback panels take the application as well as the list panel, unlike the
		// map and image panels.
		cafe.addPanel(new ExtraPanelMenu(application, cafe), false);
		cafe.addPanel(new ExtraPanelFeedbacks(application, cafe), false);
		
		return cafe;
	}

	/**
	 * Builds the single-record view for the cafe with the given ID. It repeats the list view's
	 * definitions for most shared columns but drops reservation, delivery, per-day and weekend
	 * hours, faceControl, cuisines, and the bill and table fields. It uses a fixed combo for type
	 * and a plain field for service. The same admin checks apply, and the same ownerID Constraint
	 * goes to the panel alongside the ID.
	 */
	@Override
	public DBSingle<MCafe> build(int ID) {
		CustomDescriptor dscr = new CustomDescriptor();
		
		CustomField field = new CustomField();
		field.visible = true;
		field.search.mode = CustomField.Search.SEARCH_MODES.INTEGER;
		field.name = "ID";
		field.db = "ID";
		field.isEditable = false;
		field.style.width = 30;
		field.isSortable = true;
		field.search.row = 0;
		dscr.addField(field);

		field = new CustomField();
		field.visible = true;
		field.name = "Название";
		field.db = "name";
		field.isEditable = true;
		field.style.width = 200;
		field.isMust = true;
		field.search.mode = CustomField.Search.SEARCH_MODES.LOCALIZED_STRING;
		dscr.addField(field);

		// Built as in the list view, but this view has no extension panels, so nothing here uses
		// this instance besides the descriptor.
		CustomImageField fieldLogo = new CustomImageField();
		fieldLogo.visible = true;
		fieldLogo.name = "Логотип";
		fieldLogo.db = "image";
		fieldLogo.isEditable = true;
		fieldLogo.style.width = 110;
		fieldLogo.style.height = 110;
		fieldLogo.isImageInTable = false;
		dscr.addField(fieldLogo);
		
		// A single value bound to type, with no elements added here; the list view uses the types
		// multi-select instead.
		CustomFixedComboField ccf = new CustomFixedComboField();
		ccf.visible = true;
		ccf.name = "Тип";
		ccf.db = "type";
		ccf.isEditable = true;
		ccf.style.width = 100;
		ccf.isMust = true;
		ccf.search.row = 1;
		dscr.addField(ccf);

		ccf = new CustomFixedComboField();
		ccf.visible = true;
		ccf.name = "Город";
		ccf.db = "city";
		ccf.isEditable = true;
		ccf.style.width = 100;
		ccf.isMust = true;
		ccf.search.row = 0;
		dscr.addField(ccf);

		ccf = new CustomFixedComboField();
		// The same 0 to 5 rating elements and admin-only editing as the list view. The two copies
		// are separate code and must be changed together.
		ccf.type = AbstractComboField.TYPE.IMAGE;
		ccf.visible = true;
		ccf.name = "Рейтинг";
		ccf.db = "rate";
		if(application.isAdmin) ccf.isEditable = true;
		else ccf.isEditable = false;
		ccf.style.width = 60;
		ccf.add(new AbstractComboField.Element(0, "нет",
				"<img src=\"" + ServerConstants.getImageURL()
						+ "spacer.gif\"/>"));
		ccf.add(new AbstractComboField.Element(1, "1",
				"<img src=\"" + ServerConstants.getImageURL()
						+ "star1.png\"/>"));
		ccf.add(new AbstractComboField.Element(2, "2",
				"<img src=\"" + ServerConstants.getImageURL()
						+ "star2.png\"/>"));
		ccf.add(new AbstractComboField.Element(3, "3",
				"<img src=\"" + ServerConstants.getImageURL()
						+ "star3.png\"/>"));
		ccf.add(new AbstractComboField.Element(4, "4",
				"<img src=\"" + ServerConstants.getImageURL()
						+ "star4.png\"/>"));
		ccf.add(new AbstractComboField.Element(5, "5",
				"<img src=\"" + ServerConstants.getImageURL()
						+ "star5.png\"/>"));
		ccf.isMust = true;
		ccf.search.row = 1;
		dscr.addField(ccf);

		ccf = new CustomFixedComboField();
		// Identical to the list view's price combo, with keys 0 to 2 mapped to the dollar1 to
		// dollar3 images.
		ccf.type = AbstractComboField.TYPE.IMAGE;
		ccf.visible = true;
		ccf.name = "Ср.Cчет";
		ccf.db = "price";
		ccf.isEditable = true;
		ccf.style.width = 50;
		ccf.add(new AbstractComboField.Element(0, "$", "<img src=\""
				+ ServerConstants.getImageURL() + "dollar1.png\"/>"));
		ccf.add(new AbstractComboField.Element(1, "$$", "<img src=\""
				+ ServerConstants.getImageURL() + "dollar2.png\"/>"));
		ccf.add(new AbstractComboField.Element(2, "$$$", "<img src=\""
				+ ServerConstants.getImageURL() + "dollar3.png\"/>"));
		ccf.isMust = true;
		ccf.search.row = 1;

		dscr.addField(ccf);

		// -- Время работы
		CustomDateField dateField = new CustomDateField();
		// Only the general open/close pair appears in this view.
		dateField.visible = true;
		dateField.name = "Открыто";
		dateField.db = "timeOpen";
		dateField.isEditable = true;
		dateField.style.width = 60;
		dateField.isSortable = true;
		dateField.format = "HH:mm";
		dateField.search.mode = CustomField.Search.SEARCH_MODES.TIME_RANGE;
		dateField.search.row = 0;
		dscr.addField(dateField);

		dateField = new CustomDateField();
		dateField.visible = true;
		dateField.name = "Закрыто";
		dateField.db = "timeClose";
		dateField.isEditable = true;
		dateField.style.width = 60;
		dateField.isSortable = true;
		dateField.format = "HH:mm";
		dateField.search.mode = CustomField.Search.SEARCH_MODES.TIME_RANGE;
		dateField.search.row = 0;
		dscr.addField(dateField);
		// --

		field = new CustomField();
		// Bound to the same service column that the list view edits through a CustomMultiCombo;
		// here it is a plain CustomField 40 wide.
		field.visible = true;
		field.name = "Сервис";
		field.db = "service";
		field.isEditable = true;
		field.style.width = 40;
		field.search.mode = CustomField.Search.SEARCH_MODES.BOOLEAN_ONLY_TRUE;
		field.search.row = 3;
		dscr.addField(field);

		field = new CustomField();
		field.visible = true;
		field.name = "Описание";
		field.db = "description";
		field.isEditable = true;
		field.style.width = 200;
		field.search.mode = CustomField.Search.SEARCH_MODES.LOCALIZED_STRING;
		field.search.row = 1;
		dscr.addField(field);

		field = new CustomField();
		field.visible = true;
		field.name = "Телефон";
		field.db = "phone";
		field.isEditable = true;
		field.style.width = 100;
		field.search.mode = CustomField.Search.SEARCH_MODES.STRING;
		field.search.row = 1;
		dscr.addField(field);

		field = new CustomField();
		field.visible = true;
		field.name = "Адрес";
		field.db = "address";
		field.isEditable = true;
		field.style.width = 200;
		field.search.mode = CustomField.Search.SEARCH_MODES.STRING;
		field.search.row = 2;
		dscr.addField(field);

		field = new CustomField();
		field.visible = true;
		field.name = "Карта";
		field.db = "coordinates";
		// Admin-only editing as in the list view. No map panel is attached in this view, so
		// nothing else depends on this field's name here.
		if(application.isAdmin) field.isEditable = true;
		else field.isEditable = false;
		field.style.width = 200;
		field.search.row = 1;		
		dscr.addField(field);			

		// As in the list view, non-admins get no owner selector and rely on the constraint below.
		if(application.isAdmin) {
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

		dateField = new CustomDateField();
		dateField.visible = true;
		dateField.name = "Создан";
		dateField.db = "created";
		dateField.isEditable = false;
		dateField.style.width = 120;
		dateField.isSortable = true;
		dateField.search.mode = CustomField.Search.SEARCH_MODES.DATE_RANGE;
		dateField.search.row = 2;
		dscr.addField(dateField);

		dateField = new CustomDateField();
		dateField.visible = true;
		dateField.name = "Обновлен";
		dateField.db = "updated";
		dateField.isEditable = false;
		dateField.style.width = 120;
		dateField.isSortable = true;
		dateField.search.mode = CustomField.Search.SEARCH_MODES.DATE_RANGE;
		dateField.search.row = 2;
		dscr.addField(dateField);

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

		// Same owner restriction as the list view: admins pass an empty Constraint, and others a
		// single ownerID criterion with their UID.
		Constraint constraint = new Constraint();
		if(!application.isAdmin) {
			constraint.criteria.add(new Constraint.Criterion("ownerID", application.UID));
		}
		// The panel receives the requested ID and the owner constraint together, along with the
		// descriptor, the full-size dimension and setMode.
		DBSingle<MCafe> cafe = new DBSingle<MCafe>(application, MCafe.class, ID,
				dscr, Dimension.getFull(application), setMode, constraint);
		return cafe;
	}
}
