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
import kz.belderio.db.model.MMessageSystem;

/**
 * Admin tab that lists MMessageSystem records. It offers only the list panel; build(int) yields no
 * editor.
 */
public class TabMessageSystem extends AbstractTab
{
	private static final long serialVersionUID = -7440565419856388384L;
	
	public TabMessageSystem(AdminMain application, Set<AccessConstants.EditMode> setMode)
	{
		super(application, setMode);
	}

	@Override
	public DBListPanel<MMessageSystem> build()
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
		ccf.name = "Автор";
		ccf.db = "fromUID";
		ccf.isEditable = true;
		ccf.style.width = 200;
		ccf.isMust = true;
  	dscr.addField(ccf);
		
		// ---[ 2 ]-------------------------------------------------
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
		
		{
			// ---[ 3 ]-------------------------------------------------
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
		}

		{
			// ---[ 4 ]-------------------------------------------------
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

		// ---[ 5 ]-------------------------------------------------
		CustomField fieldRead = new CustomField();
		fieldRead.visible = true;
		fieldRead.name = "Прочитано";
		fieldRead.db = "read";
		fieldRead.isEditable = true;
		fieldRead.style.width = 80;
		fieldRead.isSortable = true;
		fieldRead.search.mode = CustomField.Search.SEARCH_MODES.BOOLEAN_ONLY_TRUE;
		fieldRead.search.row = 1;
  	dscr.addField(fieldRead);
		
		// Создадим ограничения по выборке данных, сам отфильтрует выборку по владельцу записи (если это не Админ)
		Constraint constraint = new Constraint();
		// Non-admin users see only rows whose ownerID equals their own UID. Admins get an empty
		// constraint and see every row.
		if (!application.isAdmin)
		{
			constraint.criteria.add(new Constraint.Criterion("ownerID", application.UID));
		}

		// The list is ordered by the read column. fieldRead.name is also the key the style
		// generator below reads back, so the two must stay the same field.
		final DBListPanel<MMessageSystem> panel = new DBListPanel<MMessageSystem>(application, MMessageSystem.class, dscr, Dimension
				.getFull(application), setMode, constraint, new Order((short) 1, fieldRead.db, fieldRead.name));

		// Стилизуем строки непрочитанных сообщений
		panel.table.setCellStyleGenerator(new Table.CellStyleGenerator()
		{
			private static final long serialVersionUID = -6586615471330221828L;

			// Rows whose read flag is false are marked "highlight-stressed". Read rows that are
			// blocked for editing get "highlight-blocked", and all other rows get no style.
			@Override
			public String getStyle(Object itemId, Object propertyId)
			{
				// Нас интересуют только строки (в этом случае свойство равно null)
				if (propertyId == null)
				{
					Item item = panel.table.getItem(itemId);
					// The property is looked up by display name, not by db column, so renaming
					// fieldRead.name changes which property is read. A null value here fails when
					// it is unboxed to boolean.
					boolean isProcessed = (boolean) item.getItemProperty(fieldRead.name).getValue();
					// The unread check comes first, so an unread row that is also blocked still
					// shows as stressed.
					if (!isProcessed)
					{
						return "highlight-stressed";
					}
					else
					{
						// Проверим - эта запись заблокирована на редактирование или нет?
						if (panel.setBlockedRecords.contains(itemId)) return "highlight-blocked";
					}
					return null;
				}
				// Per-cell calls, which carry a non-null propertyId, never get a style.
				return null;
			}
		});
		return panel;
	}

	/**
	 * Returns null, so callers of build(int) must expect no editor for this tab.
	 */
	@Override
	public DBSingle<MMessageSystem> build(int ID)
	{
		// Этот компонент не нуждается в редактировании
		return null;
	}
}
