/*
 * Hook that recalculates an order item's price through MongoOrderService and shows it in the item
 * table's "Цена" column. It then looks up the order named by the item's OID, recalculates that
 * order's price and writes it into the orders panel.
 */
package kz.belderio.admin.hooks;

import kz.belderio.admin.panels.DBListPanel;
import kz.belderio.db.MongoService;
import kz.belderio.db.model.MOrder;
import kz.belderio.db.model.MOrderItem;
import kz.belderio.db.service.MongoOrderService;

public class OrderItemHook implements IHookAdd, IHookDelete, IHookEdit, IHookUndelete {
	/**
	 * Orders panel whose selected row receives the recalculated order price.
	 */
	private final DBListPanel<?> panelOrders;
	
	public OrderItemHook(DBListPanel<?> pnlParent) {
		panelOrders = pnlParent;
	}
	
	@Override
	public void signal(DBListPanel<?> panelList, int ID) {
		MOrderItem mOrderItem = MongoService.ds.find(MOrderItem.class, "ID", ID).get();
		/* Пересчитываем информацию навости OrderItem  */
		int iPriceItem = MongoOrderService.racalculteOrderItemPrice(mOrderItem);
		if (panelList.table.getItem(ID) != null) // при добавлении строки в таблице еще нет
			panelList.table.getItem(ID).getItemProperty("Цена").setValue(DBListPanel.formatPrice(iPriceItem));
		
		/* Пересчитываем заказ по этому блюду  */
		MOrder mOrder = MongoService.ds.find(MOrder.class, "ID", mOrderItem.OID).get();
		int iPriceOrder = MongoOrderService.racalcultePrice(mOrder);
		// Writes to whichever orders row is selected, so that row must be the order that owns this
		// item.
		panelOrders.table.getItem(panelOrders.table.getValue()).getItemProperty("Цена").setValue(DBListPanel.formatPrice(iPriceOrder));
	}

    
}
