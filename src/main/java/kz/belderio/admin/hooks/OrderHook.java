package kz.belderio.admin.hooks;

import kz.belderio.admin.panels.DBListPanel;
import kz.belderio.db.MongoService;
import kz.belderio.db.model.MOrder;
import kz.belderio.db.service.MongoOrderService;

public class OrderHook implements IHookAdd, IHookDelete, IHookEdit, IHookUndelete {
	
	/**
	 * ID значения из таблицы или строка или цель, которая вызвала активацию
	 */
	@Override
	public void signal(DBListPanel<?> panelList, int ID) {
		MOrder mOrder = MongoService.ds.find(MOrder.class, "ID", ID).get();
		/* Пересчитываем только информацию о заказе  */
		if (mOrder == null)
			return;
		// Counters are refreshed before the price is recomputed. The price is written to the Цена
		// column only if the row is already in the table.
		MongoOrderService.racalculteCounters(mOrder);
		int iPrice = MongoOrderService.racalcultePrice(mOrder);
		if (panelList.table.getItem(ID) != null) // при добавлении строки в таблице еще нет
			panelList.table.getItem(ID).getItemProperty("Цена").setValue(DBListPanel.formatPrice(iPrice));
	}

    
}
