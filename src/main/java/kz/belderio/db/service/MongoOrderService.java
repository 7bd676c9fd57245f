/*
 * Keeps derived order figures in MongoDB in step with stored data: a user's total and paid order
 * counters, an order's price as the sum of its items, and each item's price from quantity and
 * course price. Each method recounts from the database rather than adjusting by a delta, so it can
 * be rerun after any change to orders or items.
 */
package kz.belderio.db.service;

import com.google.code.morphia.query.Query;
import com.google.code.morphia.query.UpdateOperations;

import kz.belderio.constants.OrderConstants;
import kz.belderio.db.MongoService;
import kz.belderio.db.model.MCourse;
import kz.belderio.db.model.MOrder;
import kz.belderio.db.model.MOrderItem;
import kz.belderio.db.model.MUser;

public class MongoOrderService {
	
	/**
	 * Counts the user's non-deleted orders, both all of them and those marked PAID. It then writes
	 * cntrOrdersTotal and cntrOrdersPaid in two separate updates on the same user query.
	 */
	public static void racalculteCounters(MOrder mOrder){
		long lTotalCount = MongoService.ds.find(MOrder.class).filter("UID", mOrder.UID).filter("deleted", false).countAll();
		// Status is matched by enum ordinal, so reordering OrderConstants.STATUS would change
		// which orders count as paid.
		long lTotalPaid = MongoService.ds.find(MOrder.class).filter("UID", mOrder.UID).filter("deleted", false).filter("status", OrderConstants.STATUS.PAID.ordinal()).countAll();
		Query<MUser> q = MongoService.ds.createQuery(MUser.class).filter("ID", mOrder.UID);
		UpdateOperations<MUser> uOps = MongoService.ds.createUpdateOperations(MUser.class).set("cntrOrdersTotal", lTotalCount);
		MongoService.ds.findAndModify(q, uOps);
		uOps = MongoService.ds.createUpdateOperations(MUser.class).set("cntrOrdersPaid", lTotalPaid);
		MongoService.ds.findAndModify(q, uOps);
	}
	
	public static int racalcultePrice(MOrder mOrder){
		// Resets the in-memory price so the loop sums from zero; the caller's object is left
		// holding the new total.
		mOrder.price = 0;
		// Only items of this order that are not deleted contribute to the sum.
		for (MOrderItem mOrderItem: MongoService.ds.find(MOrderItem.class, "OID", mOrder.ID).filter("deleted", false)){
			mOrder.price += price(mOrderItem);
		}
		Query<MOrder> qOrder = MongoService.ds.createQuery(MOrder.class).filter("ID", mOrder.ID);
		UpdateOperations<MOrder> uOrder = MongoService.ds.createUpdateOperations(MOrder.class).set("price", mOrder.price);
		// Only the price field is written to the stored order; other unsaved changes on mOrder
		// stay in memory.
		MongoService.ds.findAndModify(qOrder, uOrder);
		return mOrder.price;
	}
	
	public static int racalculteOrderItemPrice(MOrderItem mOrderItem){
		// Unlike racalcultePrice, this saves the whole item object, not just its price field.
		mOrderItem.price = price(mOrderItem);
		MongoService.ds.save(mOrderItem);
		return mOrderItem.price;
	}
	
	/**кол-во на цену блюда; у новой позиции блюда еще нет*/
	private static int price(MOrderItem mOrderItem){
		MCourse mCourse = MongoService.get(MCourse.class, mOrderItem.MID);
		// Example: quantity 3 of a course priced 250 gives 750; an item whose course is not found
		// contributes 0.
		return mCourse == null ? 0 : mOrderItem.quantity * mCourse.price;
	}
}
