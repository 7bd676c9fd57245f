/*
 * Works the admin screens through their tables, edit fields and buttons, then checks the records,
 * derived values and log entries left in the database. Before each test the database and Caching
 * are cleared and the administrator is created. One cafe owned by 0, one client without GUI use
 * and one city are also saved. Tests then add courses, orders, feedback and roles tied to that
 * cafe. Every application a test logs into is kept and closed afterwards, so one test can change a
 * role as the admin and then sign in as another user.
 */
package kz.belderio.admin;

import static kz.belderio.admin.AdminTestSupport.after;
import static kz.belderio.admin.AdminTestSupport.button;
import static kz.belderio.admin.AdminTestSupport.buttons;
import static kz.belderio.admin.AdminTestSupport.click;
import static kz.belderio.admin.AdminTestSupport.find;
import static kz.belderio.admin.AdminTestSupport.login;
import static kz.belderio.admin.AdminTestSupport.menu;
import static kz.belderio.admin.AdminTestSupport.upload;
import static kz.belderio.admin.AdminTestSupport.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vaadin.data.Property;
import com.vaadin.ui.AbstractField;
import com.vaadin.ui.Component;
import com.vaadin.ui.Label;
import com.vaadin.ui.MenuBar;
import com.vaadin.ui.Table;
import com.vaadin.ui.Upload;
import com.vaadin.ui.Window;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import kz.belderio.InitAdmin;
import kz.belderio.TestServers;
import kz.belderio.admin.panels.DBListPanel;
import kz.belderio.admin.panels.DBSingle;
import kz.belderio.constants.InterfaceConstants.LANGS;
import kz.belderio.db.MongoService;
import kz.belderio.db.model.MCafe;
import kz.belderio.db.model.MCity;
import kz.belderio.db.model.MCourse;
import kz.belderio.db.model.MFeedback;
import kz.belderio.db.model.MI18NClient;
import kz.belderio.db.model.MLog;
import kz.belderio.db.model.MMessageCafe;
import kz.belderio.db.model.MMessageSystem;
import kz.belderio.db.model.MOrder;
import kz.belderio.db.model.MOrderItem;
import kz.belderio.db.model.MReservation;
import kz.belderio.db.model.MRole;
import kz.belderio.db.model.MStatisticDate;
import kz.belderio.db.model.MUser;
import kz.belderio.db.service.MongoUserService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The screens of orders, reservations, feedback, users, roles, log, statistics and the dictionary, worked as in the
 * browser.
 */
public class AdminScreensTest {

	/**
	 * Holds every application opened through login; close shuts them all after the test.
	 */
	private final List<AdminMain> listApplications = new ArrayList<AdminMain>();
	private MCafe mCafe;
	private MUser mClient;
	private MCity mCity;

	@Before
	public void init() throws Exception {
		TestServers.clean();
		Caching.clean();
		InitAdmin.main(new String[0]);
		mCafe = cafe("Дастархан", 0);
		mClient = user("petr@example.kz", false, true, null);
		mCity = new MCity();
		mCity.ID = MongoService.getUniqueID(MCity.class);
		mCity.name.put(LANGS.RU, "Алматы");
		MongoService.save(mCity);
	}

	@After
	public void close() {
		for (AdminMain application : listApplications)
			application.close();
	}

	/**
	 * Starts a new application on each call, so one test can hold sessions of several users at
	 * once.
	 */
	private AdminMain login(String sLogin, String sPassword) throws Exception {
		AdminMain application = AdminTestSupport.start();
		listApplications.add(application);
		AdminTestSupport.login(application, sLogin, sPassword);
		return application;
	}

	/**
	 * Opens the menu path and returns the list panel placed in the main window. A screen that is
	 * not a DBListPanel fails the cast.
	 */
	private static DBListPanel<?> screen(AdminMain application, String... arrPath) {
		menu(application, arrPath);
		return (DBListPanel<?>) application.COMPONENT;
	}

	/**
	 * Selects the row, sets the cells as the edit fields do and saves.
	 */
	private static void edit(DBListPanel<?> panel, int ID, Object... arrCells) {
		// The edit button acts on the selected row, so the row is selected first.
		panel.table.select(ID);
		click(button(panel, "Редактировать"));
		// arrCells alternates a column caption and its new value, so its length must be even.
		for (int i = 0; i < arrCells.length; i += 2)
			panel.table.getItem(ID).getItemProperty(arrCells[i]).setValue(arrCells[i + 1]);
		click(button(panel, "Сохранить"));
	}

	/**
	 * Concatenation turns the value into text, giving "null" for an empty cell.
	 */
	private static Object cell(DBListPanel<?> panel, int ID, String sColumn) {
		return panel.table.getItem(ID).getItemProperty(sColumn).getValue() + "";
	}

	/**
	 * Prices are kept in hundredths and shown divided by 100. Soup at 2 × 1000 and tea at 1 × 250
	 * make the order 2250.
	 */
	@Test
	public void orderItemsRecomputeTheItemTheOrderAndTheClientsCounters() throws Exception {
		MCourse mSoup = course("Борщ", 1000), mTea = course("Чай", 250);
		MOrder mOrder = order(mClient.ID, 0);
		item(mOrder, mSoup, 2);
		MOrderItem mTeaItem = item(mOrder, mTea, 1);
		AdminMain application = login("admin", "CHANGE_ME");
		DBListPanel<?> panelOrders = screen(application, "Заказы");
		panelOrders.table.select(mOrder.ID);
		click(button(panelOrders, "Состав заказа"));
		DBListPanel<?> panelItems = null;
		// The items panel opens in a child window found by its caption.
		for (Window window : application.getMainWindow().getChildWindows())
			if ("Состав Заказа".equals(window.getCaption()))
				panelItems = (DBListPanel<?>) window.getContent();
		((AbstractField) after(panelItems, "ID:", 3)).setValue("" + mTeaItem.ID);
		// Typing the tea item's ID into the field three components after the ID: label narrows the
		// table to that one row. Clearing the field brings all rows back.
		assertEquals(Arrays.asList(mTeaItem.ID), new ArrayList<Object>(panelItems.table.getItemIds()));
		((AbstractField) after(panelItems, "ID:", 3)).setValue("");

		// Quantity 3 reprices the tea to 3 × 250 = 750, shown as 7.5. The order becomes 2000 + 750
		// = 2750, shown as 27.5 in the orders panel.
		edit(panelItems, mTeaItem.ID, "Кол-во", "3");
		assertEquals("7.5", cell(panelItems, mTeaItem.ID, "Цена"));
		assertEquals("27.5", cell(panelOrders, mOrder.ID, "Цена"));

		// Deleting the tea leaves 2000: shown as 20.0 and stored as the order's price.
		panelItems.table.select(mTeaItem.ID);
		click(button(panelItems, "Удалить"));
		assertEquals("20.0", cell(panelOrders, mOrder.ID, "Цена"));
		assertEquals(2000, MongoService.get(MOrder.class, mOrder.ID).price);

		click(button(panelItems, "Добавить")); // an item with no meal yet
		// Two rows: the soup and the new unsaved item, because the deleted tea is hidden.
		assertEquals(2, panelItems.table.size());
		click(button(panelItems, "Отменить"));

		// Restoring the tea adds its 750 back, giving 27.5 again.
		click(button(panelItems, "Показывать удаленные"));
		panelItems.table.select(mTeaItem.ID);
		click(button(panelItems, "Восстановить"));
		assertEquals("27.5", cell(panelOrders, mOrder.ID, "Цена"));

		// Status Оплачен adds the order to the client's total and paid counters. Deleting the
		// order brings both back to 0.
		edit(panelOrders, mOrder.ID, "Статус", "Оплачен");
		assertEquals(Arrays.asList(1, 1), counters(mClient));
		panelOrders.table.select(mOrder.ID);
		click(button(panelOrders, "Удалить"));
		assertEquals(Arrays.asList(0, 0), counters(mClient));
	}

	/**
	 * Only published feedback counts toward the rate. Publishing the 5 gives 5, and the 2 then
	 * gives (5 + 2) / 2 = 3.5, which the cafe stores as 4. Deleting the 2 returns 5 and restoring
	 * it gives 4 again.
	 */
	@Test
	public void feedbackModerationRecomputesTheRateAndTheLogNamesTheScreen() throws Exception {
		MFeedback mGood = feedback(5, 0), mBad = feedback(2, 0);
		AdminMain application = login("admin", "CHANGE_ME");
		DBListPanel<?> panel = screen(application, "Отзывы");

		edit(panel, mGood.ID, "Опубликован", true);
		assertEquals(5, rate());
		edit(panel, mBad.ID, "Опубликован", true);
		assertEquals(4, rate());
		panel.table.select(mBad.ID);
		click(button(panel, "Удалить"));
		assertEquals(5, rate());
		click(button(panel, "Показывать удаленные"));
		panel.table.select(mBad.ID);
		click(button(panel, "Восстановить"));
		assertEquals(4, rate());

		// Each edit writes an MLog with the record's ID in OID, plus the screen caption, the field
		// caption and the new value as text.
		panel = screen(application, "Журнал Работы");
		MLog mLog = MongoService.ds.find(MLog.class, "OID", mGood.ID).get();
		assertEquals("Отзывы", cell(panel, mLog.ID, "Экран"));
		assertEquals("Опубликован", cell(panel, mLog.ID, "Поле"));
		assertEquals("true", cell(panel, mLog.ID, "Новое Значение"));
	}

	@Test
	public void markingAMessageReadLeavesTheRatingsAlone() throws Exception {
		// Both messages take this feedback's ID and the client as sender, and the cafe message
		// points at the cafe. After both are marked read on their own screens, the rate set here
		// must be unchanged.
		MFeedback mFeedback = feedback(2, 0); // unpublished: a recomputed rate would be 0
		mCafe.rate = 5;
		MongoService.save(mCafe);
		MMessageSystem mSystem = new MMessageSystem();
		MMessageCafe mToCafe = new MMessageCafe();
		mSystem.ID = mToCafe.ID = mFeedback.ID;
		mSystem.fromUID = mToCafe.fromUID = mClient.ID;
		mToCafe.toCID = mCafe.ID;
		MongoService.save(mSystem);
		MongoService.save(mToCafe);
		AdminMain application = login("admin", "CHANGE_ME");

		edit(screen(application, "Обратная связь", "Приложение"), mSystem.ID, "Прочитано", true);
		edit(screen(application, "Обратная связь", "По объектам"), mToCafe.ID, "Прочитано", true);
		assertTrue(MongoService.get(MMessageSystem.class, mSystem.ID).read && MongoService.get(MMessageCafe.class, mToCafe.ID).read);
		assertEquals(5, rate());
	}

	@Test
	public void aRoleTicksScreensAndTheOwnerSeesOnlyThoseModesAndHisRecords() throws Exception {
		MRole mRole = new MRole();
		mRole.ID = MongoService.getUniqueID(MRole.class);
		mRole.name.put(LANGS.RU, "Владелец");
		MongoService.save(mRole);
		MUser mOwner = user("owner", true, true, mRole.ID);
		MOrder mOrder = order(mClient.ID, mOwner.ID);
		order(mClient.ID, 0);
		MReservation mReservation = reservation(mOwner.ID);
		reservation(0);
		MFeedback mFeedback = feedback(4, mOwner.ID);
		feedback(1, 0);

		// Each Доступ screen has one row per role and one column per screen. Ticks on the read
		// screen give screenRead the four IDs 20, 40, 41 and 104.
		AdminMain application = login("admin", "CHANGE_ME");
		DBListPanel<?> panel = screen(application, "Пользователи", "Доступ: чтение");
		edit(panel, mRole.ID, "Отзывы", true, "Бронь", true, "Заказы", true, "Доступ: добавление", true);
		edit(screen(application, "Пользователи", "Доступ: изменение"), mRole.ID, "Бронь", true, "Заказы", true);
		edit(screen(application, "Пользователи", "Доступ: добавление"), mRole.ID, "Доступ: добавление", true);
		edit(screen(application, "Пользователи", "Доступ: удаление"), mRole.ID, "Отзывы", true);
		assertEquals(Arrays.asList(20, 40, 41, 104), sorted(MongoService.get(MRole.class, mRole.ID).screenRead));

		// The owner's menu holds only the four readable screens and Выход. Пользователи has
		// Доступ: добавление as its first child.
		application = login("owner", "pw");
		List<String> listMenu = new ArrayList<String>();
		for (MenuBar.MenuItem item : application.menubar.getItems())
			listMenu.add(item.getText() + (item.hasChildren() ? item.getChildren().get(0).getText() : ""));
		assertEquals(Arrays.asList("Отзывы", "Бронь", "Заказы", "ПользователиДоступ: добавление", "Выход"), listMenu);

		// Of the two feedbacks, only the one whose ownerID is the owner is listed. Read and delete
		// rights show Удалить but neither Редактировать nor Добавить.
		panel = screen(application, "Отзывы");
		assertEquals(Arrays.asList(mFeedback.ID), new ArrayList<Object>(panel.table.getItemIds()));
		panel.table.select(mFeedback.ID);
		assertFalse(buttons(panel).contains("Редактировать") || buttons(panel).contains("Добавить"));
		assertTrue(buttons(panel).contains("Удалить"));

		// Orders and reservations are also narrowed to the owner's own record.
		panel = screen(application, "Заказы");
		assertEquals(Arrays.asList(mOrder.ID), new ArrayList<Object>(panel.table.getItemIds()));
		panel = screen(application, "Бронь");
		assertEquals(Arrays.asList(mReservation.ID), new ArrayList<Object>(panel.table.getItemIds()));
		panel.table.select(mReservation.ID);
		// Read and edit rights alone hide delete and add, yet editing Обработан still sets
		// confirmed.
		assertFalse(buttons(panel).contains("Удалить") || buttons(panel).contains("Добавить"));
		edit(panel, mReservation.ID, "Обработан", true);
		assertTrue(MongoService.get(MReservation.class, mReservation.ID).confirmed);

		// Read and add rights on this screen show Добавить without Редактировать.
		panel = screen(application, "Пользователи", "Доступ: добавление");
		assertTrue(buttons(panel).contains("Добавить"));
		assertFalse(buttons(panel).contains("Редактировать"));
	}

	@Test
	public void anOwnerOpensHisCafeWithTheRatingAndTheMapReadOnly() throws Exception {
		// The role reads and edits screen 0, and the cafe is handed to the new owner.
		MRole mRole = new MRole();
		mRole.ID = MongoService.getUniqueID(MRole.class);
		mRole.screenRead.add(0);
		mRole.screenEdit.add(0);
		MongoService.save(mRole);
		mCafe.ownerID = user("owner", true, true, mRole.ID).ID;
		MongoService.save(mCafe);
		AdminMain application = login("owner", "pw");

		// as a link to the cafe opens it
		DBSingle<?> single = application.mapMenuClass.get(MCafe.class).abstractTab.build(mCafe.ID);
		// Each field is found as the component right after its caption label, which ends in two em
		// spaces. Name is editable, while rating and map are disabled.
		List<Component> listCells = find(single, Component.class);
		List<Boolean> listEnabled = new ArrayList<Boolean>();
		for (String sName : new String[] { "Название", "Рейтинг", "Карта" })
			for (int i = 0; i < listCells.size(); i++)
				if (listCells.get(i) instanceof Label && (sName + ":\u2003\u2003").equals(((Label) listCells.get(i)).getValue()))
					listEnabled.add(listCells.get(i + 1).isEnabled());
		assertEquals(Arrays.asList(true, false, false), listEnabled);

		// another owner's cafe does not open
		application.mapMenuClass.get(MCafe.class).abstractTab.build(cafe("Чужое", 0).ID);
		// A cafe owned by someone else gets the same notice as a deleted one.
		assertEquals(Arrays.asList("Этот объект удален из базы"), AdminTestSupport.notifications(application.getMainWindow()));
	}

	@Test
	public void usersSplitByGuiAndAClientGetsAnAvatar() throws Exception {
		File folderImages = Files.createTempDirectory("images").toFile();
		// The upload reads image.folder through ServerConstants on each call. Clearing the
		// property afterwards lets the file's value apply again.
		System.setProperty("image.folder", folderImages + "/");
		File fileAvatar = File.createTempFile("avatar", ".png");
		AdminMain application = login("admin", "CHANGE_ME");

		// Users with GUI use are listed as administrators, only ID 0 here. The client appears
		// under Клиенты.
		assertEquals(Arrays.asList(0), new ArrayList<Object>(screen(application, "Пользователи", "Администраторы").table.getItemIds()));
		DBListPanel<?> panel = screen(application, "Пользователи", "Клиенты");
		assertEquals(Arrays.asList(mClient.ID), new ArrayList<Object>(panel.table.getItemIds()));
		panel.table.select(mClient.ID);
		// With the client selected, the panel's first Upload saves the file into that folder under
		// a new .png name. That name is recorded in the user's image.
		upload(find(panel, Upload.class).get(0), fileAvatar);
		String sImage = MongoService.get(MUser.class, mClient.ID).image;
		assertTrue(sImage.endsWith(".png") && new File(folderImages, sImage).exists());
		System.clearProperty("image.folder");

		// a password typed in the row is stored and logged hashed, and kept as it is by the next save
		edit(panel, mClient.ID, "Город", "Алматы", "Пароль", "secret");
		// The log entry is looked up by the column caption Пароль, and its new_value must equal
		// the stored hash.
		String sStored = MongoService.get(MUser.class, mClient.ID).password;
		assertTrue(MongoUserService.checkPassword(MongoService.get(MUser.class, mClient.ID), "secret") && !sStored.contains("secret"));
		assertEquals(sStored, MongoService.ds.find(MLog.class, "name", "Пароль").get().new_value);
		// Editing the phone saves the row again while its password cell already holds the hash,
		// which must not be encoded a second time.
		edit(panel, mClient.ID, "Телефон", "+77010000000");
		assertEquals(sStored, MongoService.get(MUser.class, mClient.ID).password);
	}

	@Test
	public void statisticsShowTheDayAndTheDictionaryIsServedOncePublished() throws Exception {
		MStatisticDate mStatisticDate = new MStatisticDate();
		// The date is stored as epoch milliseconds, and the table must show it as dd-MM-yyyy.
		mStatisticDate.ID = MongoService.getUniqueID(MStatisticDate.class);
		mStatisticDate.date = new SimpleDateFormat("dd-MM-yyyy").parse("30-12-2025").getTime();
		mStatisticDate.counterTotal = 7;
		mStatisticDate.counterNewReservations = 2;
		MongoService.ds.save(mStatisticDate);
		AdminMain application = login("admin", "CHANGE_ME");

		DBListPanel<?> panel = screen(application, "Статистика", "По датам");
		assertEquals("30-12-2025", format(panel, mStatisticDate.ID));
		assertEquals("7", cell(panel, mStatisticDate.ID, "Всего запросов"));
		assertEquals("2", cell(panel, mStatisticDate.ID, "Новых Резервов"));

		panel = screen(application, "Сообщения", "Клиента");
		click(button(panel, "Добавить"));
		// itemId holds the ID of the row that Добавить just created.
		int ID = (Integer) panel.itemId;
		panel.table.getItem(ID).getItemProperty("Название").setValue("greeting");
		panel.table.getItem(ID).getItemProperty("Опубликовано").setValue(true);
		click(button(panel, "Сохранить"));
		List<MI18NClient> listServed = MongoService.getListFrontEnd(MI18NClient.class, 0L); // FESystem's query
		// The name typed into the row is served under KZ as well.
		assertEquals("greeting", listServed.get(0).name.get(LANGS.KZ));
	}

	/**
	 * The date as the table shows it.
	 */
	private static String format(DBListPanel<?> panel, int ID) throws Exception {
		// formatPropertyValue is protected in Table; reflection reaches it to get the exact text
		// the table renders for the cell.
		Method method = Table.class.getDeclaredMethod("formatPropertyValue", Object.class, Object.class, Property.class);
		method.setAccessible(true);
		return (String) method.invoke(panel.table, ID, "Дата", panel.table.getItem(ID).getItemProperty("Дата"));
	}

	// ------ data, as the REST API and the command-line tools make it ------

	private static MCafe cafe(String sName, int ownerID) {
		// Saved with only a Russian name and the given owner.
		MCafe mCafe = new MCafe();
		mCafe.ID = MongoService.getUniqueID(MCafe.class);
		mCafe.name.put(LANGS.RU, sName);
		mCafe.ownerID = ownerID;
		MongoService.save(mCafe);
		return mCafe;
	}

	/**
	 * Belongs to the test's cafe; the price is in hundredths.
	 */
	private MCourse course(String sName, int iPrice) {
		MCourse mCourse = new MCourse();
		mCourse.ID = MongoService.getUniqueID(MCourse.class);
		mCourse.name.put(LANGS.RU, sName);
		mCourse.CID = mCafe.ID;
		mCourse.price = iPrice;
		MongoService.save(mCourse);
		return mCourse;
	}

	private MOrder order(int UID, int ownerID) {
		// The delivery city is the test's city. ownerID decides which owner sees the order.
		MOrder mOrder = new MOrder();
		mOrder.ID = MongoService.getUniqueID(MOrder.class);
		mOrder.CID = mCafe.ID;
		mOrder.UID = UID;
		mOrder.ownerID = ownerID;
		mOrder.deliveryCity = mCity.ID;
		MongoService.save(mOrder);
		return mOrder;
	}

	private static MOrderItem item(MOrder mOrder, MCourse mCourse, int iQuantity) {
		// Item price is quantity times course price, matching what the screen computes on edit.
		MOrderItem mOrderItem = new MOrderItem();
		mOrderItem.ID = MongoService.getUniqueID(MOrderItem.class);
		mOrderItem.OID = mOrder.ID;
		mOrderItem.MID = mCourse.ID;
		mOrderItem.quantity = iQuantity;
		mOrderItem.price = iQuantity * mCourse.price;
		MongoService.save(mOrderItem);
		return mOrderItem;
	}

	private MReservation reservation(int ownerID) {
		// For the test's cafe and client. ownerID decides which owner sees it.
		MReservation mReservation = new MReservation();
		mReservation.ID = MongoService.getUniqueID(MReservation.class);
		mReservation.CID = mCafe.ID;
		mReservation.UID = mClient.ID;
		mReservation.ownerID = ownerID;
		MongoService.save(mReservation);
		return mReservation;
	}

	private MFeedback feedback(int iRate, int ownerID) {
		// Saved unpublished, so its rate counts for the cafe only after it is published through
		// the screen.
		MFeedback mFeedback = new MFeedback();
		mFeedback.ID = MongoService.getUniqueID(MFeedback.class);
		mFeedback.CID = mCafe.ID;
		mFeedback.UID = mClient.ID;
		mFeedback.rate = iRate;
		mFeedback.ownerID = ownerID;
		MongoService.save(mFeedback);
		return mFeedback;
	}

	private int rate() {
		// Reloads the cafe to read the rate the screens saved.
		return MongoService.get(MCafe.class, mCafe.ID).rate;
	}

	private static List<Integer> counters(MUser mUser) {
		// Reloads the user and returns the total and paid order counters, in that order.
		mUser = MongoService.get(MUser.class, mUser.ID);
		return Arrays.asList(mUser.cntrOrdersTotal, mUser.cntrOrdersPaid);
	}

	private static List<Integer> sorted(Collection<Integer> collection) {
		// Sorts a copy, so the role's stored order does not matter.
		List<Integer> list = new ArrayList<Integer>(collection);
		Collections.sort(list);
		return list;
	}
}
