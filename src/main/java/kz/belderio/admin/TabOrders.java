/*
 * Builds the admin tab that lists orders. build() describes each order column in a
 * CustomDescriptor and limits rows to the current user's own orders unless the user is an admin.
 * It passes both to a DBListPanel ordered on the status column. It then attaches an order-items
 * extension, a row colouring rule driven by each row's status, and a separate OrderHook for each
 * of delete, add, edit and undelete. The status combo's element ids are STATUS ordinals, and the
 * colouring relies on this to map a row's displayed status text back to the enum.
 */
package kz.belderio.admin;

import com.vaadin.data.Item;
import com.vaadin.ui.Table;

import java.util.Set;

import kz.belderio.admin.constants.AccessConstants;
import kz.belderio.admin.hooks.OrderHook;
import kz.belderio.admin.panel_extensions.ExtraPanelOrderItems;
import kz.belderio.admin.panels.DBListPanel;
import kz.belderio.admin.panels.DBSingle;
import kz.belderio.admin.panels.Dimension;
import kz.belderio.admin.panels.Order;
import kz.belderio.admin.panels.model.AbstractComboField;
import kz.belderio.admin.panels.model.CustomDateField;
import kz.belderio.admin.panels.model.CustomDescriptor;
import kz.belderio.admin.panels.model.CustomField;
import kz.belderio.admin.panels.model.CustomFixedComboField;
import kz.belderio.constants.OrderConstants;
import kz.belderio.db.Constraint;
import kz.belderio.db.model.MOrder;

public class TabOrders extends AbstractTab
{
    private static final long serialVersionUID = -8572183427270759965L;
    
    public TabOrders (final AdminMain application, final Set<AccessConstants.EditMode> setMode)
    {
        super (application, setMode);
    }    
    
    @Override public DBListPanel<MOrder> build ()
    {
        // Each field pairs a caption (name), which the table uses as its property id, with a
        // database column key (db). search.row assigns the field's search control to a row: ID and
        // city go on row 0, while object, both timestamps and status go on row 1.
        CustomDescriptor dscr = new CustomDescriptor ();
        
        CustomField field = new CustomField ();
        field.visible = true;
        field.search.mode = CustomField.Search.SEARCH_MODES.INTEGER;
        field.name = "ID";
        field.db = "ID";
        field.isEditable = false;
        field.style.width = 50;
        field.isSortable = true;
        field.search.row = 0;
        dscr.addField (field);
        
        CustomFixedComboField ccf = new CustomFixedComboField ();
        ccf.visible = true;
        ccf.name = "Объект";
        ccf.db = "CID";
        ccf.isEditable = true;
        ccf.style.width = 110;
        ccf.isMust = true;
        ccf.search.row = 1;
        dscr.addField (ccf);
        
        ccf = new CustomFixedComboField ();
        ccf.visible = true;
        ccf.name = "Клиент";
        ccf.db = "UID";
        ccf.isEditable = true;
        ccf.style.width = 120;
        ccf.isMust = true;
        dscr.addField (ccf);
        
        // Of the three id combos (CID, UID, AID), only AID is optional (isMust false); the other
        // two must be filled.
        ccf = new CustomFixedComboField ();
        ccf.visible = true;
        ccf.name = "Акция";
        ccf.db = "AID";
        ccf.isEditable = true;
        ccf.style.width = 150;
        ccf.isMust = false;
        dscr.addField (ccf);
        
        field = new CustomField ();
        field.visible = true;
        field.name = "Доп. инфо";
        field.db = "comment";
        field.isEditable = true;
        field.style.width = 0;
        field.isMust = false;
        field.search.mode = CustomField.Search.SEARCH_MODES.LOCALIZED_STRING;
        dscr.addField (field);
        
        field = new CustomField ();
        field.visible = true;
        field.name = "Цена";
        field.db = "price";
        field.isEditable = true;
        field.style.width = 80;
        field.isMust = false;
        field.search.mode = CustomField.Search.SEARCH_MODES.INTEGER;
        dscr.addField (field);
        
        ccf = new CustomFixedComboField ();
        ccf.visible = true;
        ccf.name = "Город";
        ccf.db = "deliveryCity";
        ccf.isEditable = true;
        ccf.style.width = 100;
        ccf.isMust = true;
        ccf.search.row = 0;
        dscr.addField (ccf);
        
        field = new CustomField ();
        field.visible = true;
        field.name = "Улица";
        field.db = "deliveryStreet";
        field.isEditable = true;
        field.style.width = 200;
        field.isMust = false;
        field.search.mode = CustomField.Search.SEARCH_MODES.LOCALIZED_STRING;
        field.style.alignment = CustomField.Alignment.LEFT;
        dscr.addField (field);
        
        field = new CustomField ();
        field.visible = true;
        field.name = "Дом";
        field.db = "deliveryBuilding";
        field.isEditable = true;
        field.style.width = 50;
        field.isMust = false;
        field.search.mode = CustomField.Search.SEARCH_MODES.LOCALIZED_STRING;
        dscr.addField (field);
        
        field = new CustomField ();
        field.visible = true;
        field.name = "Кв.";
        field.db = "deliveryApartment";
        field.isEditable = true;
        field.style.width = 50;
        field.isMust = false;
        field.search.mode = CustomField.Search.SEARCH_MODES.LOCALIZED_STRING;
        dscr.addField (field);
        
        field = new CustomField ();
        field.visible = true;
        field.name = "Тел.";
        field.db = "deliveryPhone";
        field.isEditable = true;
        field.style.width = 150;
        field.isMust = false;
        field.search.mode = CustomField.Search.SEARCH_MODES.LOCALIZED_STRING;
        dscr.addField (field);
        
        // The created and updated timestamps are read-only, sortable and searched by a date range.
        CustomDateField dateField = new CustomDateField ();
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
        
        // The status combo is kept in its own variable because the row style generator below reads
        // both its caption and its elements. Each element's id is the STATUS ordinal, so
        // STATUS.values()[id] gives back the enum constant.
        CustomFixedComboField ccfStatus = new CustomFixedComboField ();
        ccfStatus.type = AbstractComboField.TYPE.TEXT;
        ccfStatus.visible = true;
        ccfStatus.name = "Статус";
        ccfStatus.db = "status";
        ccfStatus.isEditable = true;
        ccfStatus.style.width = 100;
        ccfStatus.add (new AbstractComboField.Element (OrderConstants.STATUS.NEW.ordinal(), "Новый"));
        ccfStatus.add (new AbstractComboField.Element (OrderConstants.STATUS.IN_PROGRESS.ordinal(), "В работе"));
        ccfStatus.add (new AbstractComboField.Element (OrderConstants.STATUS.PAID.ordinal(), "Оплачен"));
        ccfStatus.add (new AbstractComboField.Element (OrderConstants.STATUS.CANCELLED.ordinal(), "Отменен"));
        ccfStatus.isMust = true;
        ccfStatus.search.row = 1;
        dscr.addField (ccfStatus);
        
        Constraint constraint = new Constraint ();
        // Non-admins see only orders whose ownerID equals their own UID; for admins the constraint
        // stays empty and every order is listed.
        if (!application.isAdmin) constraint.criteria.add (new Constraint.Criterion("ownerID", application.UID));
        
        // The list opens ordered on the status column, which the Order names by both its db key
        // and its caption.
        final DBListPanel<MOrder> panel = new DBListPanel<MOrder> (application, MOrder.class, dscr, Dimension.getFull (application), setMode, constraint, new Order ((short)1, ccfStatus.db, ccfStatus.name));
        // Adds the order-items extension, which is built around this same list panel.
        panel.addPanel (new ExtraPanelOrderItems (application, panel), false);
        
        panel.table.setCellStyleGenerator (new Table.CellStyleGenerator()
        {
            private static final long serialVersionUID = -3776734826403357164L;

            @Override public String getStyle (Object itemId, Object propertyId)
            {
                // Vaadin calls the generator with a null propertyId for the row as a whole and
                // with a column id for each cell; only the row style is set, and cells get none.
                if (propertyId == null)
                {
                    Item item = panel.table.getItem (itemId);
                    
                    int iStatus;
                    
                    try
                    {
                        // The item property is keyed by the caption and holds the status text, so
                        // the text is looked up among the combo elements to get its id. For
                        // example, a row reading "Оплачен" yields PAID.ordinal().
                        String sStatus = "" + item.getItemProperty(ccfStatus.name).getValue();
                        iStatus = ccfStatus.get (sStatus).id;
                    } catch (Throwable e) { iStatus = 0; }
                    
                    OrderConstants.STATUS status = OrderConstants.STATUS.values()[iStatus];
                    
                    // NEW rows are stressed, and PAID or CANCELLED rows are greyed. Any other
                    // status, such as IN_PROGRESS, falls through to the blocked check, so only
                    // rows with such a status can be shown as blocked.
                    switch (status)
                    {
                        case NEW: return "highlight-stressed";
                        case PAID: return "highlight-gray";
                        case CANCELLED: return "highlight-gray";
                    }
                    
                    if (panel.setBlockedRecords.contains (itemId)) return "highlight-blocked";
                    return null;
                }
                else return null;
            }
        });
        
        // Each operation gets its own OrderHook instance.
        panel.hookDelete (new OrderHook());
        panel.hookAdd (new OrderHook());
        panel.hookEdit (new OrderHook());
        panel.hookUndelete (new OrderHook());
        
        return panel;
    }
    
    /**
     * Orders have no single-record view; this overload always returns null.
     */
    @Override public DBSingle build (int ID)
    {
        return null;
    }
}
