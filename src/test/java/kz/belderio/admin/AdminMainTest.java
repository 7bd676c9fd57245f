/*
 * Drives the admin application in-process through the AdminTestSupport helpers: log in, pick menu
 * items, click buttons, then inspect the component tree and the database. Each test starts from an
 * emptied database holding only the administrator made by InitAdmin, so admin with the default
 * password can log in. The application is closed after every test. The tests cover the menu built
 * from the user's role, paging of list screens, refused logins, and the background notificator
 * that opens a window when other users create orders or reservations.
 */
package kz.belderio.admin;

import static kz.belderio.admin.AdminTestSupport.button;
import static kz.belderio.admin.AdminTestSupport.click;
import static kz.belderio.admin.AdminTestSupport.find;
import static kz.belderio.admin.AdminTestSupport.login;
import static kz.belderio.admin.AdminTestSupport.menu;
import static kz.belderio.admin.AdminTestSupport.notifications;
import static kz.belderio.admin.AdminTestSupport.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.vaadin.ui.Label;
import com.vaadin.ui.MenuBar;
import com.vaadin.ui.Window;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kz.belderio.InitAdmin;
import kz.belderio.TestServers;
import kz.belderio.admin.notifications.Notificator;
import kz.belderio.admin.panels.DBListPanel;
import kz.belderio.constants.InterfaceConstants.LANGS;
import kz.belderio.db.MongoService;
import kz.belderio.db.model.MCafe;
import kz.belderio.db.model.MCity;
import kz.belderio.db.model.MCourse;
import kz.belderio.db.model.MCourseCategory;
import kz.belderio.db.model.MOrder;
import kz.belderio.db.model.MReservation;
import kz.belderio.db.model.MRole;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class AdminMainTest {

	private AdminMain application;

	/**
	 * Order matters: the database is emptied first, then the administrator is created, and only
	 * then does the application start.
	 */
	@Before
	public void init() throws Exception {
		TestServers.clean();
		InitAdmin.main(new String[0]);
		application = AdminTestSupport.start();
	}

	@After
	public void close() {
		application.close();
	}

	/**
	 * Sixty cafes get IDs 1 to 60. The admin sees all 15 top menu items and lands on the cafes
	 * screen. The first page shows 50 rows, and > moves to the remaining 10, IDs 51 to 60.
	 */
	@Test
	public void adminLogsInAndPagesThroughTheCafes() {
		for (int i = 0; i < 60; i++) {
			MCafe mCafe = new MCafe();
			mCafe.ID = MongoService.getUniqueID(MCafe.class);
			mCafe.name.put(LANGS.RU, "кафе" + i);
			MongoService.save(mCafe);
		}

		login(application, "admin", "CHANGE_ME");

		List<String> listMenu = new ArrayList<String>();
		for (MenuBar.MenuItem item : application.menubar.getItems())
			listMenu.add(item.getText());
		assertEquals(Arrays.asList("Мои заведения", "Меню", "Отзывы", "Акции", "Новости", "Бронь", "Заказы",
				"Журнал Работы", "Полезные номера", "Статистика", "Обратная связь", "Пользователи", "Сообщения",
				"Импорт", "Выход"), listMenu);
		DBListPanel<?> panel = (DBListPanel<?>) application.COMPONENT;
		assertSame(MCafe.class, panel.classDB);
		assertSame(application.getMainWindow(), panel.getWindow());
		assertEquals(50, panel.table.size());
		// Rows are keyed by record ID, so item 1 is the first cafe saved.
		assertEquals("кафе0", panel.table.getItem(1).getItemProperty("Название").getValue());

		click(button(panel, ">"));
		assertEquals(Arrays.asList(51, 52, 53, 54, 55, 56, 57, 58, 59, 60), new ArrayList<Object>(panel.table.getItemIds()));
	}

	/**
	 * Picking a menu item detaches the previous panel and places the new one in the main window.
	 * Выход stops the application.
	 */
	@Test
	public void menuReplacesTheScreenAndExitCloses() {
		login(application, "admin", "CHANGE_ME");
		DBListPanel<?> panelCafes = (DBListPanel<?>) application.COMPONENT;

		menu(application, "Меню", "Категории меню");

		assertNull(panelCafes.getParent());
		assertSame(MCourseCategory.class, ((DBListPanel<?>) application.COMPONENT).classDB);
		assertSame(application.getMainWindow(), application.COMPONENT.getWindow());
		List<String> listLabels = new ArrayList<String>();
		for (Label label : find(application.getMainWindow(), Label.class))
			listLabels.add(label.getValue() + "");
		assertTrue(listLabels.contains("Категории меню"));

		menu(application, "Выход");
		assertFalse(application.isRunning());
	}

	/**
	 * The role reads screen 20 and edits screen 2. Edit rights on cities alone bring in their
	 * parent Мои заведения, so the menu holds only Мои заведения, Отзывы and Выход. No list panel
	 * opens on login, because the cafes screen is not readable. A clicked top item gets the
	 * selected style.
	 */
	@Test
	public void aUserSeesTheScreensHeMayEditButNotTheCafesHeMayNotRead() {
		MRole mRole = new MRole();
		mRole.ID = MongoService.getUniqueID(MRole.class);
		mRole.screenRead.add(20); // Отзывы
		mRole.screenEdit.add(2); // Города
		MongoService.save(mRole);
		user("editor", true, true, mRole.ID);

		login(application, "editor", "pw");
		List<String> listMenu = new ArrayList<String>();
		for (MenuBar.MenuItem item : application.menubar.getItems())
			listMenu.add(item.getText());
		assertEquals(Arrays.asList("Мои заведения", "Отзывы", "Выход"), listMenu);
		assertTrue(find(application.getMainWindow(), DBListPanel.class).isEmpty());

		menu(application, "Отзывы");
		assertEquals("selected", application.menubar.getItems().get(1).getStyleName());
	}

	/**
	 * Add then cancel on Города and Все заведения leaves records with no name; the city count of 1
	 * shows the cancelled row stays saved. A fresh application must still log in onto the cafes
	 * screen and open Всё Меню.
	 */
	@Test
	public void recordsLeftUnnamedStopNeitherTheLoginNorTheScreensThatListThem() throws Exception {
		login(application, "admin", "CHANGE_ME");
		for (String sScreen : new String[] { "Города", "Все заведения" }) {
			menu(application, "Мои заведения", sScreen);
			DBListPanel<?> panel = (DBListPanel<?>) application.COMPONENT;
			click(button(panel, "Добавить"));
			click(button(panel, "Отменить"));
		}
		assertEquals(1, MongoService.ds.find(MCity.class).countAll());
		application.close();

		application = AdminTestSupport.start();
		login(application, "admin", "CHANGE_ME");
		assertSame(MCafe.class, ((DBListPanel<?>) application.COMPONENT).classDB);
		menu(application, "Меню", "Всё Меню");
		assertSame(MCourse.class, ((DBListPanel<?>) application.COMPONENT).classDB);
	}

	/**
	 * The second and third arguments of user turn off GUI use and the account in turn, and null
	 * leaves the role unset, as the expected messages show. Each refused case must raise exactly
	 * its one notification, keep one LoginPage and leave the menubar detached.
	 */
	@Test
	public void refusedLoginsWarnAndStayOnTheLoginPage() throws Exception {
		user("nogui", false, true, 0);
		user("disabled", true, false, 0);
		user("norole", true, true, null);
		String[][] arrCases = {
				{ "nobody", "x", "Нет такого пользователя" },
				{ "admin", "wrong", "Неверный пароль" },
				{ "nogui", "pw", "Этот пользователь не может пользоваться панелью управления" },
				{ "disabled", "pw", "Пользователь отключен" },
				{ "norole", "pw", "Пользователь не может войти в систему без Роли" } };
		Window window = application.getMainWindow();
		for (String[] arrCase : arrCases) {
			login(application, arrCase[0], arrCase[1]);
			assertEquals(Arrays.asList(arrCase[2]), notifications(window));
			assertTrue(find(window, LoginPage.class).size() == 1);
			assertNull(application.menubar.getParent());
		}
	}

	/**
	 * The loop ends either when a Notificator thread is BLOCKED on the application's monitor or
	 * when a window appears. The assertion then rejects the second outcome. Once the monitor is
	 * released, the window reports one new order and the orders table holds both rows. The timeout
	 * bounds the polling loops.
	 */
	@Test(timeout = 60000)
	public void newOrderOfAnotherUserBringsTheNotificationAndReloadsTheOrders() throws Exception {
		login(application, "admin", "CHANGE_ME");
		menu(application, "Заказы");
		order(0); // the admin's own
		synchronized (application) { // a request in progress: the notificator waits for its end
			order(777);
			while (!notificatorBlocked() && application.getMainWindow().getChildWindows().isEmpty())
				Thread.sleep(50);
			assertTrue(application.getMainWindow().getChildWindows().isEmpty());
		}

		Window window = popUp();
		assertEquals("Оповещение", window.getCaption());
		// The count is followed by an em space in the label text.
		assertTrue(find(window, Label.class).get(1).getValue().toString().contains("Новых заказов: 1\u2003"));
		assertEquals(2, ((DBListPanel<?>) application.COMPONENT).table.size());

		// a new reservation alone reloads the reservations
		click(button(window, "Закрыть"));
		menu(application, "Бронь");
		MReservation mReservation = new MReservation();
		mReservation.ID = MongoService.getUniqueID(MReservation.class);
		mReservation.UID = 777;
		MongoService.save(mReservation);
		// Waits for a new window, since the previous one was closed. The reservations table must
		// then show the one new reservation.
		popUp();
		assertEquals(1, ((DBListPanel<?>) application.COMPONENT).table.size());
	}

	/**
	 * Polls every 200 ms with no limit of its own; the test's timeout ends a wait that never
	 * succeeds.
	 */
	private Window popUp() throws InterruptedException {
		while (application.getMainWindow().getChildWindows().isEmpty())
			Thread.sleep(200);
		return application.getMainWindow().getChildWindows().iterator().next();
	}

	/**
	 * Checks every live thread for a Notificator that is waiting to enter a monitor.
	 */
	private static boolean notificatorBlocked() {
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread instanceof Notificator && thread.getState() == Thread.State.BLOCKED)
				return true;
		return false;
	}

	/**
	 * Saves an order that has only its ID and user set.
	 */
	private static void order(int UID) {
		MOrder mOrder = new MOrder();
		mOrder.ID = MongoService.getUniqueID(MOrder.class);
		mOrder.UID = UID;
		MongoService.save(mOrder);
	}
}
