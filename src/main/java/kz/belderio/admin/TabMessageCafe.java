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
import kz.belderio.db.model.MMessageCafe;

/**
 * List tab for MMessageCafe reviews. For non-admin users, the list is constrained to their own
 * ownerID.
 */
public class TabMessageCafe extends AbstractTab {
	private static final long serialVersionUID = -7440565419856388384L;
	
	public TabMessageCafe(AdminMain application, Set<AccessConstants.EditMode> setMode) {
		super(application, setMode);
	}
	
	@Override
	public DBListPanel<MMessageCafe> build() {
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
		
		// The author and object combos set no search row.
		CustomFixedComboField ccf; 
		ccf = new CustomFixedComboField();
		ccf.visible = true;
		ccf.name = "Автор";
		ccf.db = "fromUID";
		ccf.isEditable = true;
		ccf.style.width = 200;
		ccf.isMust = true;
		dscr.addField(ccf);

		ccf = new CustomFixedComboField();
		ccf.visible = true;
		ccf.name = "Объект";
		ccf.db = "toCID";
		ccf.isEditable = true;
		ccf.style.width = 200;
		ccf.isMust = true;
		dscr.addField(ccf);

        field = new CustomField();
		field.visible = true;
		field.name = "Отзыв";
		field.db = "text";
		field.isEditable = true;
		field.style.width = 0;
		field.style.height = 100;
		field.isMust = false;
		field.search.mode = CustomField.Search.SEARCH_MODES.LOCALIZED_STRING;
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

        // Declared final so the style generator below can read it. Its display name is the item
        // property key checked for every row.
        final CustomField fieldRead = new CustomField();
		fieldRead.visible = true;
		fieldRead.name = "Прочитано";
		fieldRead.db = "read";
		fieldRead.isEditable = true;
		fieldRead.style.width = 80;
		fieldRead.isSortable = true;
		fieldRead.search.mode = CustomField.Search.SEARCH_MODES.BOOLEAN_ONLY_TRUE;
		fieldRead.search.row = 1;
		dscr.addField(fieldRead);

		// Admins get an empty constraint; everyone else is limited to ownerID equal to their UID.
		Constraint constraint = new Constraint();
		if(!this.application.isAdmin)
		{
			constraint.criteria.add(new Constraint.Criterion("ownerID", this.application.UID));
		}
		
		
		// Declared final so the generator can capture it. The default Order uses the read column.
		final DBListPanel<MMessageCafe> panel = new DBListPanel<MMessageCafe>(this.application, MMessageCafe.class,
				dscr, Dimension.getFull(this.application), setMode, constraint, new Order((short)1, fieldRead.db, fieldRead.name));
		panel.table.setCellStyleGenerator(new Table.CellStyleGenerator() {
			private static final long	serialVersionUID	=-6586615471330221828L;

			public String getStyle(Object itemId, Object propertyId) {
                // In a Vaadin Table, a null propertyId is the row-level call, so this styles whole
                // rows and leaves single cells unstyled.
                if (propertyId == null) {
                    Item item = panel.table.getItem(itemId);
                    // The property is looked up by fieldRead.name, not its db name, and the cast
                    // expects it to hold a Boolean.
                    boolean isProcessed = (Boolean) item.getItemProperty(fieldRead.name).getValue();
                    // Unread is checked before blocked, so an unread blocked record is highlighted
                    // as unread.
                    if (! isProcessed)
                        return "highlight-stressed";
                    else if (panel.setBlockedRecords.contains(itemId))
                        return "highlight-blocked";
                    else
                        return null;
                }
                else 
                    return null;
		    }
		});
		return panel;
	}
	
	/**
	 * Returns null; there is no single-record view for messages.
	 */
	@Override
	public DBSingle<MMessageCafe> build(int ID) {
		return null;
	}
}
