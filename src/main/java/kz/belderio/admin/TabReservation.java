/*
 * Builds the admin tab that lists reservations. build() describes the time, object, client, seat
 * count, comment, timestamps and a confirmed flag in a CustomDescriptor. It passes this, with an
 * owner constraint, to a DBListPanel ordered on the confirmed column. Admins get an extra owner
 * column and see every reservation; other users see only reservations whose ownerID equals their
 * UID, and no owner column. A row style generator highlights unconfirmed reservations first and
 * blocked ones second.
 */
package kz.belderio.admin;

import com.vaadin.data.Item;
import com.vaadin.ui.Table;

import java.util.Set;

import kz.belderio.admin.constants.AccessConstants;
import kz.belderio.admin.panels.DBListPanel;
import kz.belderio.admin.panels.DBSingle;
import kz.belderio.admin.panels.Dimension;
import kz.belderio.admin.panels.Order;
import kz.belderio.admin.panels.model.CustomDateField;
import kz.belderio.admin.panels.model.CustomDescriptor;
import kz.belderio.admin.panels.model.CustomField;
import kz.belderio.admin.panels.model.CustomFixedComboField;
import kz.belderio.db.Constraint;
import kz.belderio.db.model.MReservation;

public class TabReservation extends AbstractTab
{
    private static final long serialVersionUID = -3210275047163076036L;
    
    public TabReservation (final AdminMain application, final Set<AccessConstants.EditMode> setMode)
    {
        super (application, setMode);
    }    
    
    @Override public DBListPanel<MReservation> build ()
    {
        CustomDescriptor dscr = new CustomDescriptor ();
        
        CustomField field = new CustomField ();
        field.visible = true;
        field.search.mode = CustomField.Search.SEARCH_MODES.INTEGER;
        field.name = "ID";
        field.db = "ID";
        field.isEditable = false;
        field.style.width = 30;
        field.isSortable = true;
        field.search.row = 0;
        dscr.addField (field);
        
        CustomDateField dateField = new CustomDateField ();
        dateField.visible = true;
        // Unlike the created and updated timestamps, the reservation time is editable; it is
        // searched by date range on row 1.
        dateField.name = "Время";
        dateField.db = "date";
        dateField.isEditable = true;
        dateField.style.width = 120;
        dateField.isSortable = true;
        dateField.search.mode = CustomField.Search.SEARCH_MODES.DATE_RANGE;
        dateField.search.row = 1;
        dscr.addField (dateField);
        
        CustomFixedComboField crf = new CustomFixedComboField ();
        crf.visible = true;
        crf.name = "Объект";
        crf.db = "CID";
        crf.isEditable = true;
        crf.style.width = 110;
        crf.isMust = true;
        crf.search.row = 1;
        dscr.addField (crf);
        
        CustomFixedComboField ccf = new CustomFixedComboField ();
        ccf.visible = true;
        ccf.name = "Клиент";
        ccf.db = "UID";
        ccf.isEditable = true;
        ccf.style.width = 120;
        ccf.isMust = true;
        dscr.addField (ccf);
        
        field = new CustomField ();
        field.visible = true;
        field.search.mode = CustomField.Search.SEARCH_MODES.INTEGER;
        field.name = "Мест";
        field.db = "sits";
        field.isEditable = true;
        field.style.width = 50;
        field.isSortable = true;
        field.search.row = 0;
        field.style.expandable = false;
        dscr.addField (field);
        
        field = new CustomField ();
        field.visible = true;
        field.name = "Комментарий";
        field.db = "comment";
        field.isEditable = true;
        field.style.width = 0;
        field.isMust = false;
        field.search.mode = CustomField.Search.SEARCH_MODES.LOCALIZED_STRING;
        dscr.addField (field);
                
        // Only admins get the owner column, with its search control on row 2. For everyone else
        // the column is left out, and the constraint below fixes ownerID to their own UID.
        if (application.isAdmin)
        {
            ccf = new CustomFixedComboField ();
            ccf.visible = true;
            ccf.name = "Владелец";
            ccf.db = "ownerID";
            ccf.isEditable = true;
            ccf.style.width = 120;
            ccf.isMust = true;
            ccf.search.row = 2;
            dscr.addField (ccf);
        }
        
        dateField = new CustomDateField ();
        dateField.visible = true;
        dateField.name = "Создан";
        dateField.db = "created";
        dateField.isEditable = false;
        dateField.style.width = 120;
        dateField.isSortable = true;
        dateField.search.mode = CustomField.Search.SEARCH_MODES.DATE_RANGE;
        dateField.search.row = 1;
        dscr.addField (dateField);
        
        dateField = new CustomDateField ();
        dateField.visible = true;
        dateField.name = "Обновлен";
        dateField.db = "updated";
        dateField.isEditable = false;
        dateField.style.width = 120;
        dateField.isSortable = true;
        dateField.search.mode = CustomField.Search.SEARCH_MODES.DATE_RANGE;
        dateField.search.row = 1;
        dscr.addField (dateField);
                
        // Declared final because the row style generator reads its caption; its search control
        // shares row 2 with the admin-only owner column.
        final CustomField fieldConfirmed = new CustomField ();
        fieldConfirmed.visible = true;
        fieldConfirmed.name = "Обработан";
        fieldConfirmed.db = "confirmed";
        fieldConfirmed.isEditable = true;
        fieldConfirmed.style.width = 80;
        fieldConfirmed.isSortable = true;
        fieldConfirmed.search.mode = CustomField.Search.SEARCH_MODES.BOOLEAN_ONLY_TRUE;
        fieldConfirmed.search.row = 2;
        dscr.addField (fieldConfirmed);
        
        Constraint constraint = new Constraint ();
        // Non-admins are restricted to their own reservations; for admins the constraint stays
        // empty.
        if (!application.isAdmin) constraint.criteria.add (new Constraint.Criterion("ownerID", application.UID));
        
        // The list opens ordered on the confirmed column, which the Order names by both its db key
        // and its caption.
        final DBListPanel<MReservation> panel = new DBListPanel<MReservation> (application, MReservation.class, dscr, Dimension.getFull (application), setMode, constraint, new Order ((short)1, fieldConfirmed.db, fieldConfirmed.name));
                
        panel.table.setCellStyleGenerator (new Table.CellStyleGenerator()
        {
            private static final long serialVersionUID = -3776734826403357164L;

            @Override public String getStyle (Object itemId, Object propertyId)
            {
                // Only the row-level call (null propertyId) sets a style; cells get none.
                if (propertyId == null)
                {
                    Item item = panel.table.getItem (itemId);
                    // The table property is keyed by the caption, and its value is cast to Boolean
                    // and unboxed.
                    boolean isProcessed = (Boolean)(item.getItemProperty(fieldConfirmed.name).getValue());
                    // Unconfirmed rows return before the blocked check, so a blocked but
                    // unconfirmed row shows as stressed, not blocked. Confirmed rows are marked
                    // blocked when their item id is in setBlockedRecords, and are otherwise
                    // unstyled.
                    if (!isProcessed) return "highlight-stressed";                    
                    if (panel.setBlockedRecords.contains (itemId)) return "highlight-blocked";
                    return null;
                }
                else return null;
            }
        });
        
        return panel;
    }
    
    /**
     * Reservations have no single-record view; this overload always returns null.
     */
    @Override public DBSingle build (int ID)
    {
        return null;
    }
}
