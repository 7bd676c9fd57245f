/*
 * Callback receiving the list panel and the ID of a row.
 */
package kz.belderio.admin.hooks;

import kz.belderio.admin.panels.DBListPanel;

public interface IHookAdd {
	void signal(DBListPanel<?> panelList, int ID);
}
