/*
 * One signal method serves all four hook types, ignoring the panel and passing the row ID to
 * MongoFeedbackService.racalculte.
 */
package kz.belderio.admin.hooks;

import kz.belderio.admin.panels.DBListPanel;
import kz.belderio.db.service.MongoFeedbackService;

public class FeedbackHook implements IHookAdd, IHookDelete, IHookEdit, IHookUndelete {
	
	@Override
	public void signal(DBListPanel<?> panelList, int ID) {
		MongoFeedbackService.racalculte(ID);
	}

    
}
