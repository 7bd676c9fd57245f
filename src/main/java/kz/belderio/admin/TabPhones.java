/*
 * Builds the admin tab for phone entries, each with a city, name, number, description, image,
 * timestamps, a published flag and an ordering value. build() fills a CustomDescriptor with one
 * field per column and creates a DBListPanel over MPhone with an empty constraint. It then
 * attaches an image uploader and an image viewer, which both work on the same image field. Unlike
 * the order and reservation tabs, rows are not filtered by owner and no initial sort or row
 * styling is set.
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
import kz.belderio.admin.panels.model.CustomFixedComboField;
import kz.belderio.admin.panels.model.CustomImageField;
import kz.belderio.db.Constraint;
import kz.belderio.db.model.MPhone;

public class TabPhones extends AbstractTab
{
    private static final long serialVersionUID = 6724021400906062671L;
    
    public TabPhones (final AdminMain application, final Set<AccessConstants.EditMode> setMode)
    {
        super (application, setMode);
    }    
    
    @Override public DBListPanel<MPhone> build ()
    {
        CustomDescriptor dscr = new CustomDescriptor ();
        
        CustomField field = new CustomField ();
        // The ID stays in the descriptor so records can be addressed, but it is hidden and has no
        // search control.
        field.visible = false;
        field.search.mode = CustomField.Search.SEARCH_MODES.NONE;
        field.name = "ID";
        field.db = "ID";
        field.isEditable = false;
        field.style.width = 50;
        field.isSortable = true;
        field.search.row = 0;
        dscr.addField (field);
        
        CustomFixedComboField ccf = new CustomFixedComboField ();
        ccf.visible = true;
        ccf.name = "Город";
        ccf.db = "city";
        ccf.isEditable = true;
        ccf.style.width = 150;
        ccf.isMust = true;
        ccf.search.row = 0;
        dscr.addField (ccf);
        
        field = new CustomField ();
        field.visible = true;
        field.name = "Название";
        field.db = "name";
        field.isEditable = true;
        field.style.width = 200;
        field.isMust = true;
        field.search.mode = CustomField.Search.SEARCH_MODES.LOCALIZED_STRING;
        dscr.addField (field);
        
        field = new CustomField ();
        field.visible = true;
        field.name = "Телефон";
        field.db = "phone";
        field.isEditable = true;
        field.style.width = 200;
        field.isMust = true;
        // The phone number uses the plain STRING search mode, while name and description use
        // LOCALIZED_STRING.
        field.search.mode = CustomField.Search.SEARCH_MODES.STRING;
        dscr.addField (field);
                
        field = new CustomField ();
        field.visible = true;
        field.name = "Описание";
        field.db = "description";
        field.isEditable = true;
        field.style.width = 0;
        field.search.mode = CustomField.Search.SEARCH_MODES.LOCALIZED_STRING;
        field.search.row = 0;
        dscr.addField (field);
        
        // The image column is hidden and not drawn in the table (isImageInTable false); 25 by 25
        // is the style size given to the field. Both extension panels below receive this object,
        // so they act on the image column.
        CustomImageField fieldLogo = new CustomImageField ();
        fieldLogo.visible = false;
        fieldLogo.name = "Изображение";
        fieldLogo.db = "image";
        fieldLogo.isEditable = true;
        fieldLogo.style.width = 25;
        fieldLogo.style.height = 25;
        fieldLogo.isImageInTable = false;
        dscr.addField (fieldLogo);
        
        CustomDateField dateField = new CustomDateField ();
        dateField.visible = true;
        dateField.name = "Создан";
        dateField.db = "created";
        dateField.isEditable = false;
        dateField.style.width = 120;
        dateField.isSortable = true;
        dateField.search.mode = CustomField.Search.SEARCH_MODES.DATE_RANGE;
        dateField.search.row = 2;
        dscr.addField (dateField);
        
        dateField = new CustomDateField ();
        dateField.visible = true;
        dateField.name = "Обновлен";
        dateField.db = "updated";
        dateField.isEditable = false;
        dateField.style.width = 120;
        dateField.isSortable = true;
        dateField.search.mode = CustomField.Search.SEARCH_MODES.DATE_RANGE;
        dateField.search.row = 2;
        dscr.addField (dateField);
        
        field = new CustomField ();
        field.visible = true;
        field.name = "Опубликовано";
        field.db = "published";
        field.isEditable = true;
        field.style.width = 40;
        field.isSortable = true;
        // Published is searched with BOOLEAN_ONLY_TRUE, and its search control shares row 0 with
        // city, description and order.
        field.search.mode = CustomField.Search.SEARCH_MODES.BOOLEAN_ONLY_TRUE;
        field.search.row = 0;
        dscr.addField (field);
        
        field = new CustomField ();
        field.visible = true;
        field.search.mode = CustomField.Search.SEARCH_MODES.INTEGER;
        field.name = "Порядок";
        field.db = "order";
        field.isEditable = true;
        field.style.width = 50;
        field.isSortable = true;
        field.style.expandable = false;
        field.search.row = 0;
        dscr.addField (field);
        
        // No criteria are added, so every user who opens this tab sees all phone entries.
        Constraint constraint = new Constraint ();
        // This constructor overload takes no Order, so no initial sort is given here.
        final DBListPanel<MPhone> panel = new DBListPanel<MPhone> (application, MPhone.class, dscr, Dimension.getFull (application), setMode, constraint);
        
        // The uploader is added with false and the viewer with true as addPanel's second argument;
        // both share fieldLogo.
        panel.addPanel (new ExtraPanelImageUploader (panel, fieldLogo), false);
        panel.addPanel (new ExtraPanelImageViewer (panel, fieldLogo), true);
        
        return panel;
    }
    
    /**
     * Phones have no single-record view; this overload always returns null.
     */
    @Override public DBSingle build (int ID)
    {
        return null;
    }
}
