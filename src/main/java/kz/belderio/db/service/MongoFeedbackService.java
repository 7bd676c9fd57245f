/*
 * Recomputes a cafe's stored rating from its feedback. Given one feedback ID, it finds that
 * feedback's cafe and runs one count query per rating from 1 to 5 over published, non-deleted
 * feedback. It then rounds the weighted average and writes it, with the current time, to the cafe.
 */
package kz.belderio.db.service;

import com.google.code.morphia.query.Query;
import com.google.code.morphia.query.UpdateOperations;

import kz.belderio.db.MongoService;
import kz.belderio.db.model.MCafe;
import kz.belderio.db.model.MFeedback;

public class MongoFeedbackService {
	
	public static void racalculte(int ID){
		MFeedback mFeedback = MongoService.ds.find(MFeedback.class, "ID", ID).get();
		// An unknown feedback ID leaves every cafe unchanged.
		if (mFeedback == null)
			return;
		long lTotalCount = 0;
		long lRate = 0;
		// average rate (1..5) over published, not deleted feedbacks of the cafe
		for (int f = 1; f < 6; f++){
			long lCount = MongoService.ds.find(MFeedback.class).filter("CID", mFeedback.CID).filter("rate", f)
														.filter("deleted", false).filter("published", true)
														.countAll();
			lTotalCount += lCount;
			lRate += lCount * f;
		}
		if (lTotalCount > 0)
			lRate = Math.round((double) lRate / lTotalCount);
		Query<MCafe> q = MongoService.ds.createQuery(MCafe.class).filter("ID", mFeedback.CID);
		UpdateOperations<MCafe> uOps = MongoService.ds.createUpdateOperations(MCafe.class).set("rate", lRate).set("updated", System.currentTimeMillis());
		MongoService.ds.findAndModify(q, uOps);
	}
}
