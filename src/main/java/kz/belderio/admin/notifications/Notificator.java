/*
 * Background thread that polls the database every 10 seconds while the application runs and its
 * UID is non-negative. Each poll counts undeleted NEW orders and undeleted unconfirmed
 * reservations whose UID differs from the application's own. When either count grew since the last
 * poll, it reloads an open order or reservation list. It also shows a modal window with the
 * increases and an autoplaying sound, then pushes the change to the browser.
 */
package kz.belderio.admin.notifications;

import com.google.code.morphia.query.Query;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;

import kz.belderio.admin.AdminMain;
import kz.belderio.admin.panels.AbstractPanel;
import kz.belderio.admin.panels.DBListPanel;
import kz.belderio.constants.OrderConstants;
import kz.belderio.constants.ServerConstants;
import kz.belderio.db.MongoService;
import kz.belderio.db.model.MOrder;
import kz.belderio.db.model.MReservation;

public class Notificator extends Thread  {
	private AdminMain application;
	/**
	 * Counts from the previous poll; starting at zero means the first poll reports every existing
	 * new order and reservation as new.
	 */
	private long 
		lNewOrdersPrev = 0,
		lNewReservationsPrev = 0;
	
	public Notificator(AdminMain application) {
		this.application = application;
	}
	
	@Override
	public void run() {		
		while (application.isRunning()) {
			if (application.UID >= 0) {
				Query<MOrder> query = MongoService.ds.find(MOrder.class)
						.filter("status", OrderConstants.STATUS.NEW.ordinal()).filter("deleted", false)
						.field("UID").notEqual(application.UID);
				long lNewOrders = query.countAll();
				long lNewReservations = MongoService.ds.find(MReservation.class).filter("confirmed", false)
						.filter("deleted", false).field("UID").notEqual(application.UID).countAll();
				long lNewOrdersCalculated = 0;
				long lNewReservationsCalculated = 0;
				// Рассчитываем поступление новых заказов и броней
				if (lNewOrders > lNewOrdersPrev) 
					lNewOrdersCalculated = lNewOrders - lNewOrdersPrev;
				// Stored even when the count fell, so counts of 5, then 3, then 4 report 1 new
				// order on the last poll.
				lNewOrdersPrev = lNewOrders;
				if (lNewReservations > lNewReservationsPrev)
					lNewReservationsCalculated = lNewReservations - lNewReservationsPrev;
				lNewReservationsPrev = lNewReservations;		
				// Уведомляем
				if ((lNewOrdersCalculated > 0) || (lNewReservationsCalculated > 0)) synchronized (application) {
					try {
						if (application.COMPONENT instanceof DBListPanel) {
							DBListPanel<?> panel = (DBListPanel<?>)application.COMPONENT;
							// Only a list of orders or reservations is reloaded; other screens
							// stay as they are.
							if (panel.classDB == MOrder.class || panel.classDB == MReservation.class) {
								panel.reload();
							}
						}
					} catch (Throwable e) { }
				}
				if ((lNewOrdersCalculated > 0) || (lNewReservationsCalculated > 0)) synchronized (application) {
					final Window window = new Window("Оповещение");
					window.setModal(true);
					window.setResizable(false);
					window.setWidth("500px");
					VerticalLayout layout = (VerticalLayout)window.getContent();
					layout.setMargin(false);
					layout.setSpacing(false);
					window.addComponent(AbstractPanel.sizeY(5));
					Label lbNewOrders = new Label("\u2003Новых заказов: "+lNewOrdersCalculated+
							"\u2003\u2003\u2003\u2003\u2003\u2003Новых мест забронировано: "+lNewReservationsCalculated);
					window.addComponent(lbNewOrders);
					final Button btClose = new Button("Закрыть");
					btClose.addListener(new Button.ClickListener() {
						private static final long serialVersionUID = 7530022888380402293L;

						@Override
						public void buttonClick(Button.ClickEvent event) {
							application.getMainWindow().removeWindow(window);
						}
					});
					window.addComponent(AbstractPanel.sizeY(10));
					HorizontalLayout layH = new HorizontalLayout();
					layH.setSizeFull();
					layH.addComponent(btClose);
					layH.setComponentAlignment(btClose, Alignment.MIDDLE_CENTER);
					window.addComponent(layH);
					window.addComponent(AbstractPanel.sizeY(10));
					// XHTML mode passes the audio tag through to the browser, which autoplays
					// new_order.wav from the configured audio URL.
					Label lbSound = new Label( 
							"<audio autoplay><source src=\""+ServerConstants.getAudioURL()+"/new_order.wav\" type=\"audio/wav\"></audio>", 
							Label.CONTENT_XHTML );
					window.addComponent(lbSound);

					window.setVisible(true);
					application.getMainWindow().addWindow(window);
					// This thread runs outside any client request, so the push is what delivers
					// the new window to the browser.
					application.pusher.push();
				}
			}
			// Sleeps 10 seconds between polls; an interrupt ends the loop and so the thread.
			try {
				sleep(10*1000); // 10 seconds
			} catch (InterruptedException e) {
				break;
			}
		}
	}


}
