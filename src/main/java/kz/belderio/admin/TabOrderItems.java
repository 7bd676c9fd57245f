/*
 * Builds the admin tab for orders, plus a separate static descriptor for order line rows. build()
 * lays out nine columns for MOrderItem and creates a DBListPanel with an Order built from the
 * confirmed column. It then installs a row style generator that reads each row's closed and
 * confirmed values back from the table to choose a CSS style. buildSelector() needs no tab
 * instance and returns a five-column descriptor (ID, OID, MID, quantity, price) without creating
 * any panel. build(int) returns null.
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
import kz.belderio.db.model.MOrderItem;

public class TabOrderItems extends AbstractTab
{
	private static final long serialVersionUID = -8572183427270759965L;

	public TabOrderItems(AdminMain application, Set<AccessConstants.EditMode> setMode)
	{
		super(application, setMode);
	}
	
	@Override
	public DBListPanel<MOrderItem> build()
	{
		// Подготовка дескриптора таблицы и добавление полей
		CustomDescriptor dscr = new CustomDescriptor();

		// ---[ 0 ]-------------------------------------------------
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
		
  	// ---[ 1 ]-------------------------------------------------
		CustomFixedComboField ccf = new CustomFixedComboField();
		ccf.visible = true;
		ccf.name = "Объект";
		ccf.db = "CID";
		ccf.isEditable = true;
		ccf.style.width = 110;
		// Object (CID) and client (UID) are required, while the promotion combo (AID) below is
		// optional.
		ccf.isMust = true;
		ccf.search.row = 1;
  	dscr.addField(ccf);

  	// ---[ 2 ]-------------------------------------------------
  	ccf = new CustomFixedComboField();
		ccf.visible = true;
		ccf.name = "Клиент";
		ccf.db = "UID";
		ccf.isEditable = true;
		ccf.style.width = 120;
		ccf.isMust = true;
  	dscr.addField(ccf);

  	// ---[ 3 ]-------------------------------------------------
  	ccf = new CustomFixedComboField();
		ccf.visible = true;
		ccf.name = "Акция";
		ccf.db = "AID";
		ccf.isEditable = true;
		ccf.style.width = 120;
		ccf.isMust = false;
  	dscr.addField(ccf);
  	
		// ---[ 4 ]-------------------------------------------------
		field = new CustomField();
		field.visible = true;
		field.name = "Комментарий";
		field.db = "comment";
		field.isEditable = true;
		field.style.width = 0;
		field.isMust = false;
		// The comment column uses LOCALIZED_STRING search but has no search.row set here.
		field.search.mode = CustomField.Search.SEARCH_MODES.LOCALIZED_STRING;
  	dscr.addField(field);
		
  	// ---[ 5 ]-------------------------------------------------
		{
			CustomDateField dateField = new CustomDateField();
			dateField.visible = true;
			dateField.name = "Создан";
			dateField.db = "created";
			// The created and updated dates are read-only, sortable and searched as date ranges on
			// row 1.
			dateField.isEditable = false;
			dateField.style.width = 120;
			dateField.isSortable = true;
			dateField.search.mode = CustomField.Search.SEARCH_MODES.DATE_RANGE;
			dateField.search.row = 1;
			dscr.addField(dateField);
		}
		
  	// ---[ 6 ]-------------------------------------------------
  	{
			CustomDateField dateField = new CustomDateField();
			dateField.visible = true;
			dateField.name = "Обновлен";
			dateField.db = "updated";
			dateField.isEditable = false;
			dateField.style.width = 120;
			dateField.isSortable = true;
			dateField.search.mode = CustomField.Search.SEARCH_MODES.DATE_RANGE;
			dateField.search.row = 1;
			dscr.addField(dateField);
		}

  	// ---[ 7 ]-------------------------------------------------
		CustomField fieldConfirmed = new CustomField();
		fieldConfirmed.visible = true;
		fieldConfirmed.name = "Обработан";
		fieldConfirmed.db = "confirmed";
		fieldConfirmed.isEditable = true;
		fieldConfirmed.style.width = 80;
		fieldConfirmed.isSortable = true;
		fieldConfirmed.search.mode = CustomField.Search.SEARCH_MODES.BOOLEAN_ONLY_TRUE;
		fieldConfirmed.search.row = 1;
  	dscr.addField(fieldConfirmed);
		
		// ---[ 8 ]-------------------------------------------------
  	CustomField fieldClosed = new CustomField();
  	fieldClosed.visible = true;
		fieldClosed.name = "Закрыт";
		fieldClosed.db = "closed";
		fieldClosed.isEditable = true;
		fieldClosed.style.width = 80;
		fieldClosed.isSortable = true;
  	fieldClosed.search.mode = CustomField.Search.SEARCH_MODES.BOOLEAN_ONLY_TRUE;
  	fieldClosed.search.row = 1;
  	dscr.addField(fieldClosed);
		
		// The Order receives the constant (short) 1 together with the confirmed column's db name
		// and display name.
		final DBListPanel<MOrderItem> panel = new DBListPanel<MOrderItem>(application, MOrderItem.class, dscr, Dimension.getFull(application),
				setMode, new Order((short) 1, fieldConfirmed.db, fieldConfirmed.name));
		// Стилизуем строки в зависимости от состояния заказа
		panel.table.setCellStyleGenerator(new Table.CellStyleGenerator()
		{
			private static final long serialVersionUID = -3776734826403357164L;

			@Override
			public String getStyle(Object itemId, Object propertyId)
			{
				// Нас интересуют только строки (в этом случае свойство равно null)
				if (propertyId == null)
				{
					// Row values are looked up by each field's display name, not its db name, so
					// the table's property ids are the names set above.
					Item item = panel.table.getItem(itemId);
					boolean isClosed = (boolean) item.getItemProperty(fieldClosed.name).getValue();
					// Priority order: a closed row is gray whatever its other values. An open,
					// unconfirmed row is stressed. An open, confirmed row listed in
					// panel.setBlockedRecords is blocked, and any other row gets the default
					// style. For example, closed=false, confirmed=true and not blocked returns
					// null.
					if (isClosed)
					{
						return "highlight-gray";
					}
					else
					{
						boolean isProcessed = (boolean) item.getItemProperty(fieldConfirmed.name).getValue();
						if (!isProcessed)
						{
							return "highlight-stressed";
						}
						else
						{
							// Проверим - эта запись заблокирована на редактирование или нет?
							if (panel.setBlockedRecords.contains(itemId)) return "highlight-blocked";
						}
					}
					return null;
				}
				// Individual cells always get null, so only whole-row styles are applied.
				return null;
			}
		});
		return panel;
	}

	/**
	 * Always returns null, so any caller must cope with having no single-record panel.
	 */
	@Override
	public DBSingle build(int ID)
	{
		// Этот компонент не нуждается в редактировании
		return null;
	}
	
	/**
	 * Этот метод позволяет подготовить облегченный дескриптор данный для любого другого компонента
	 */
	public static CustomDescriptor buildSelector()
	{
		// Подготовка дескриптора таблицы и добавление полей
		CustomDescriptor dscr = new CustomDescriptor();

		// ---[ 0 ]-------------------------------------------------
		CustomField field = new CustomField();
		// Each call builds a new descriptor from scratch. It depends on no instance state, only on
		// the constants set here.
		field.visible = true;
		field.search.mode = CustomField.Search.SEARCH_MODES.INTEGER;
		field.name = "ID";
		field.db = "ID";
		field.isEditable = false;
		field.style.width = 50;
		field.isSortable = true;
		field.search.row = 0;
  	dscr.addField(field);
		
  	// ---[ 1 ]-------------------------------------------------
		CustomFixedComboField ccf = new CustomFixedComboField();
		ccf.visible = true;
		// The order (OID) column is required but read-only, with search turned off, though
		// search.row is still set to 0.
		ccf.search.mode = CustomField.Search.SEARCH_MODES.NONE;
		ccf.name = "Ордер";
		ccf.db = "OID";
		ccf.isEditable = false;
		ccf.style.width = 300;
		ccf.isMust = true;
		ccf.search.row = 0;
  	dscr.addField(ccf);

  	// ---[ 2 ]-------------------------------------------------		
  	ccf = new CustomFixedComboField();
		ccf.visible = true;
		ccf.name = "Блюдо";
		ccf.db = "MID";
		ccf.isEditable = true;
		ccf.style.width = 400;
		// The dish (MID) combo is the one editable reference here and is left-aligned in a wide
		// 400 column.
		ccf.style.alignment = CustomField.Alignment.LEFT;
		ccf.isMust = true;
  	dscr.addField(ccf);

  	// ---[ 3 ]-------------------------------------------------
  	field = new CustomField();
		field.visible = true;
		field.search.mode = CustomField.Search.SEARCH_MODES.INTEGER;
		field.name = "Кол-во";
		field.db = "quantity";
		field.isEditable = true;
		field.style.width = 60;
		// Quantity keeps its fixed 60 width because expandable is false, and is searched as a
		// single integer.
		field.style.expandable = false;
		field.isSortable = true;
		field.search.row = 0;
		field.style.alignment = CustomField.Alignment.LEFT;
		dscr.addField(field);
		
  	// ---[ 4 ]-------------------------------------------------
  	field = new CustomField();
		field.visible = true;
		// Price is read-only and searched by an integer range instead of a single value.
		field.search.mode = CustomField.Search.SEARCH_MODES.INTEGER_RANGE;
		field.name = "Цена";
		field.db = "price";
		field.isEditable = false;
		field.style.width = 100;
		field.isSortable = true;
		field.search.row = 0;
		field.style.alignment = CustomField.Alignment.LEFT;
		dscr.addField(field);
		
		// The descriptor is returned on its own, so the caller supplies the panel, constraint and
		// sizing.
		return dscr;
	}
}
