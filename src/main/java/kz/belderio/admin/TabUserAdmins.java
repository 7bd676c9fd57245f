/*
 * Defines the columns for user accounts in the static descriptorAdmin and uses them twice. build()
 * lists MUser rows restricted by a Constraint requiring canUseGUI to be true, and build(int ID)
 * opens a DBSingle for one user by ID. Each call makes a fresh descriptor, so the list and single
 * panels never share field objects. The list also gets an image uploader bound to the avatar
 * column.
 */
package kz.belderio.admin;

import java.util.Collections;
import java.util.Set;

import kz.belderio.admin.constants.AccessConstants;
import kz.belderio.admin.panel_extensions.ExtraPanelImageUploader;
import kz.belderio.admin.panels.DBListPanel;
import kz.belderio.admin.panels.DBSingle;
import kz.belderio.admin.panels.Dimension;
import kz.belderio.admin.panels.model.CustomDateField;
import kz.belderio.admin.panels.model.CustomDescriptor;
import kz.belderio.admin.panels.model.CustomField;
import kz.belderio.admin.panels.model.CustomField.Search;
import kz.belderio.admin.panels.model.CustomFixedComboField;
import kz.belderio.admin.panels.model.CustomImageField;
import kz.belderio.admin.panels.model.CustomPassword;
import kz.belderio.db.Constraint;
import kz.belderio.db.model.MUser;

public class TabUserAdmins extends AbstractTab{
	private static final long serialVersionUID = -1706114739544793452L;
	public TabUserAdmins(AdminMain application, Set<AccessConstants.EditMode> setMode){
		super(application, setMode);
	}
	
	/**
	 * Public and static, so the column set can be had without a tab instance. Each call returns a
	 * new descriptor whose column order is the add order below.
	 */
	public static CustomDescriptor descriptorAdmin(AdminMain application){
		CustomDescriptor dscr=new CustomDescriptor();
		
		CustomField field=new CustomField();
		field.visible=true;
		field.search.mode=Search.SEARCH_MODES.INTEGER;
		field.name="ID";
		field.db="ID";
		field.isEditable=false;
		field.style.width=30;
		field.isSortable=true;
		field.search.row=0;
		dscr.addField(field);

		field=new CustomField();
		field.visible=true;
		field.name="Логин";
		field.db="login";
		field.isEditable=true;
		field.style.width=100;
		field.isMust=true;
		field.search.mode = Search.SEARCH_MODES.STRING;
		dscr.addField(field);

		// The password uses the dedicated CustomPassword field type and, like the login, is
		// required and searchable as a string.
		CustomPassword fieldPassword=new CustomPassword();
		fieldPassword.visible=true;
		fieldPassword.name="Пароль";
		fieldPassword.db="password";
		fieldPassword.isEditable=true;
		fieldPassword.style.width=100;
		fieldPassword.isMust=true;
		fieldPassword.search.mode = Search.SEARCH_MODES.STRING;
		dscr.addField(fieldPassword);
		
		// Role is a required fixed combo; no choices are set on it here.
		CustomFixedComboField ccf=new CustomFixedComboField();
		ccf.visible=true;
		ccf.name="Роль";
		ccf.db="role";
		ccf.isEditable=true;
		ccf.style.width=100;
		ccf.isMust=true;
		dscr.addField(ccf);
		
		field=new CustomField();
		field.visible=true;
		field.name="Активен";
		field.db="active";
		field.isEditable=true;
		field.style.width=20;
		field.isSortable=true;
		field.search.mode=Search.SEARCH_MODES.BOOLEAN_ONLY_TRUE;
		// Search rows: row 0 holds ID; row 1 holds language, name, phone and city; row 2 holds
		// active, email notifications, both dates and GUI. Login and password set no row.
		field.search.row=2;
		dscr.addField(field);

		CustomImageField fieldImage=new CustomImageField();
		fieldImage.visible=true;
		fieldImage.name="Аватар";
		fieldImage.db="image";
		fieldImage.isEditable=true;
		fieldImage.style.width=35;
		fieldImage.style.height=35;
		fieldImage.isImageInTable=true;
		dscr.addField(fieldImage);

		field=new CustomField();
		field.visible=true;
		field.name="Язык";
		field.db="lang";
		field.isEditable=false;
		field.style.width=30;
		field.search.mode=Search.SEARCH_MODES.STRING;
		field.search.row=1;
		dscr.addField(field);

		field=new CustomField();
		field.visible=true;
		field.name="Имя";
		field.db="name";
		field.isEditable=true;
		field.search.mode=Search.SEARCH_MODES.STRING;
		field.search.row=1;
		dscr.addField(field);
		
		field=new CustomField();
		field.visible=true;
		field.name="Телефон";
		field.db="phone";
		field.isEditable=true;
		field.search.mode=Search.SEARCH_MODES.STRING;
		field.search.row=1;
		dscr.addField(field);

		ccf=new CustomFixedComboField();
		ccf.visible=true;
		ccf.name="Город";
		ccf.db="city";
		ccf.isEditable=true;
		ccf.style.width=100;
		// City is optional here, unlike the client descriptor, where it is required.
		ccf.isMust=false;
		ccf.search.row=1;
		dscr.addField(ccf);
		
		field=new CustomField();
		field.visible=true;
		field.name="Почт. увед.";
		field.db="hasEmailNotifications";
		field.isEditable=true;
		field.style.width=80;
		field.isSortable=true;
		field.search.mode = Search.SEARCH_MODES.BOOLEAN_ONLY_TRUE;
		field.search.row=2;
		dscr.addField(field);
		
		CustomDateField dateField=new CustomDateField();
		dateField.visible=true;
		dateField.name="Создан";
		dateField.db="created";
		dateField.isEditable=false;
		dateField.style.width=120;
		dateField.isSortable=true;
		dateField.search.mode = Search.SEARCH_MODES.DATE_RANGE;
		dateField.search.row=2;
		dscr.addField(dateField);

		dateField=new CustomDateField();
		dateField.visible=true;
		dateField.name="Последний вход";
		dateField.db="updated";
		dateField.isEditable=false;
		dateField.style.width=120;
		dateField.isSortable=true;
		dateField.search.mode = Search.SEARCH_MODES.DATE_RANGE;
		dateField.search.row=2;
		dscr.addField(dateField);
		
		field=new CustomField();
		field.visible=true;
		field.name="GUI";
		// The list constraint in build() filters on this same db name, so the two strings must
		// stay equal.
		field.db="canUseGUI";
		field.isEditable=true;
		field.style.width=20;
		field.isSortable=true;
		field.search.mode=Search.SEARCH_MODES.BOOLEAN_ONLY_TRUE;
		field.search.row=2;
		dscr.addField(field);
		
		
		return dscr;
	}
	
	@Override
	public DBListPanel<MUser> build(){
		CustomDescriptor dscr = descriptorAdmin(application);
		
		// A single criterion, canUseGUI equal to true, limits the list to GUI-enabled users; the
		// client tab filters on false.
		Constraint constraint=new Constraint();
		constraint.criteria.add(new Constraint.Criterion("canUseGUI", true));
		// Passes an empty set of blocked records, where the client tab passes a set holding 0.
		Set<Integer> setBlockedRecords=Collections.emptySet();
		
		DBListPanel<MUser> panel=new DBListPanel<MUser>(application, MUser.class, dscr, Dimension.getFull(application), setMode, constraint, setBlockedRecords);
		// Relies on the field registered under "image" being the CustomImageField built in
		// descriptorAdmin; changing that db name alone breaks the cast.
		panel.addPanel(new ExtraPanelImageUploader(panel, (CustomImageField)dscr.mapDBFields.get("image")), false);
		return panel;
	}

	@Override
	public DBSingle<MUser> build(int ID) {
		CustomDescriptor dscr = descriptorAdmin(application);
		// The given ID is forwarded as is, and the single-record form shows the same columns as
		// the list because both come from descriptorAdmin.
		DBSingle<MUser> panel=new DBSingle<MUser>(application, MUser.class, ID, dscr, Dimension.getFull(application), setMode);
		return panel;
	}
}
