/*
 * STAND-IN for the ICEPush add-on (org.vaadin.artur.icepush.ICEPush), which no registry serves here.
 * Built only on what Vaadin 6.8.18 ships, with no client widget of its own: an invisible (0 x 0)
 * ProgressIndicator, whose browser side asks the server for pending changes every second while it is
 * shown. push() marks the component changed, so the next of these requests (at most a second later)
 * brings everything another thread changed (a window added, a table reloaded) to the open browser.
 */
package org.vaadin.artur.icepush;

import com.vaadin.ui.ProgressIndicator;

public class ICEPush extends ProgressIndicator {
	private static final long serialVersionUID = -1450392725012783546L;

	/** how often the browser asks for pending changes, ms */
	private static final int POLLING_INTERVAL = 1000;

	public ICEPush() {
		setIndeterminate(true);
		setPollingInterval(POLLING_INTERVAL);
		setWidth("0px");
		setHeight("0px");
	}

	/**
	 * Brings the server's pending changes to the browser (on its next request).
	 */
	public void push() {
		requestRepaint();
	}
}
