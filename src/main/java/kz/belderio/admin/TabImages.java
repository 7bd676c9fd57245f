/*
 * Builds the admin list for MCafeImage records and scopes it to the current user. When
 * application.isAdmin is false, the list gets an ownerID = UID constraint and the object combo
 * gets the same criterion. Admins instead get an extra owner column and an empty constraint. The
 * image column is kept in fieldLogo so that the uploader, attached once the panel exists, can be
 * tied to that exact object.
 */
package kz.belderio.admin;

import java.util.Set;

import kz.belderio.admin.constants.AccessConstants;
import kz.belderio.admin.panel_extensions.ExtraPanelImageUploader;
import kz.belderio.admin.panels.DBListPanel;
import kz.belderio.admin.panels.DBSingle;
import kz.belderio.admin.panels.Dimension;
import kz.belderio.admin.panels.model.CustomDatabaseComboField;
import kz.belderio.admin.panels.model.CustomDescriptor;
import kz.belderio.admin.panels.model.CustomField;
import kz.belderio.admin.panels.model.CustomFixedComboField;
import kz.belderio.admin.panels.model.CustomImageField;
import kz.belderio.db.Constraint;
import kz.belderio.db.model.MCafeImage;

public class TabImages extends AbstractTab{
	private static final long serialVersionUID = -8310614426300855023L;

	public TabImages(AdminMain application,Set<AccessConstants.EditMode> setMode) {
		super(application,setMode);
	}

	@Override
	public DBListPanel<MCafeImage> build() {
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

		// This is a separate variable rather than the reused field, because
		// ExtraPanelImageUploader needs this object after the descriptor is complete. Here
		// isImageInTable is true, with width 110 and height 80.
		CustomImageField fieldLogo = new CustomImageField();
		fieldLogo.visible = true;
		fieldLogo.name = "Изображение";
		fieldLogo.db = "image";
		fieldLogo.isEditable = true;
		fieldLogo.style.width = 110;
		fieldLogo.style.height = 80;
		fieldLogo.isImageInTable = true;
		dscr.addField(fieldLogo);

		
		field = new CustomField();
		field.visible = true;
		field.name = "Название";
		field.db = "name";
		field.isEditable = true;
		field.style.width = 200;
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
		field.search.row = 0;
		dscr.addField(field);

		CustomFixedComboField ccf;

		// The owner column is added only for admins. Other users get no ownerID column and are
		// scoped by the UID criteria below instead.
		if(this.application.isAdmin)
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
		CustomDatabaseComboField cdcf = new CustomDatabaseComboField();
		cdcf.visible = true;
		cdcf.name = "Объект";
		cdcf.db = "CID";
		cdcf.isEditable = true;
		cdcf.style.width = 100;
		cdcf.isMust = true;
		cdcf.search.row = 1;
		// For non-admins, the CID combo's own constraint gets ownerID = UID, so its choices use
		// the same owner filter as the list rows.
		if(!this.application.isAdmin)
		{
			cdcf.constraint.criteria.add(new Constraint.Criterion("ownerID", this.application.UID));
		}
		dscr.addField(cdcf);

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

		// The constraint stays empty for admins, so no owner criterion is applied. It is built
		// before the panel because the panel constructor takes it as its last argument.
		Constraint constraint = new Constraint();
		if(!this.application.isAdmin)
		{
			constraint.criteria.add(new Constraint.Criterion("ownerID", this.application.UID));
		}

		DBListPanel<MCafeImage> panel = new DBListPanel<MCafeImage>(this.application, MCafeImage.class,
				dscr, Dimension.getFull(this.application), setMode, constraint);
		
        // This can only happen after the panel is constructed, since the uploader takes the panel
        // as its first argument.
        ExtraPanelImageUploader ip = new ExtraPanelImageUploader(panel, fieldLogo);
		panel.addPanel(ip, false);

		return panel;
	}

	@Override
	public DBSingle build(int ID) {
		return null;
	}
}
