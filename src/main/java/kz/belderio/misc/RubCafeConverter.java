/*
 * Migrates every stored MCafe to per-day hours. Monday through Friday take the general open and
 * close times, Saturday and Sunday take the weekend times, and each record is saved back one at a
 * time.
 */
package kz.belderio.misc;

import kz.belderio.db.MongoService;
import kz.belderio.db.model.MCafe;

public class RubCafeConverter {

	public static void main(String[] args) {
		for (MCafe mCafe : MongoService.getList(MCafe.class)) {
			mCafe.timeCloseMo = mCafe.timeClose;
			mCafe.timeOpenMo = mCafe.timeOpen;
			mCafe.timeCloseTu = mCafe.timeClose;
			mCafe.timeOpenTu = mCafe.timeOpen;
			mCafe.timeCloseWe = mCafe.timeClose;
			mCafe.timeOpenWe = mCafe.timeOpen;
			mCafe.timeCloseTh = mCafe.timeClose;
			mCafe.timeOpenTh = mCafe.timeOpen;
			mCafe.timeCloseFr = mCafe.timeClose;
			mCafe.timeOpenFr = mCafe.timeOpen;
			mCafe.timeCloseSa = mCafe.timeCloseWeekend;
			mCafe.timeOpenSa = mCafe.timeOpenWeekend;
			mCafe.timeCloseSu = mCafe.timeCloseWeekend;
			mCafe.timeOpenSu = mCafe.timeOpenWeekend;
			MongoService.save(mCafe);
		}
	}
	
}
