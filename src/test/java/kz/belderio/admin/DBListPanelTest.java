/*
 * Checks the behaviour every list screen built on DBListPanel shares: the search row, header
 * sorting, paging, add, edit and save with logging, delete and restore, image uploads and
 * publishing a page. Each test saves its records with named, then opens a screen with screen(),
 * which logs in as admin and, given a menu path, chooses it; with no path it returns the cafe list
 * that login shows. The table is read with ids() and driven through AdminTestSupport. init empties
 * the servers and the combo cache before InitAdmin runs, and several tests count on record IDs
 * starting at 1 after that.
 */
package kz.belderio.admin;

import static kz.belderio.admin.AdminTestSupport.after;
import static kz.belderio.admin.AdminTestSupport.button;
import static kz.belderio.admin.AdminTestSupport.click;
import static kz.belderio.admin.AdminTestSupport.find;
import static kz.belderio.admin.AdminTestSupport.headerClick;
import static kz.belderio.admin.AdminTestSupport.login;
import static kz.belderio.admin.AdminTestSupport.menu;
import static kz.belderio.admin.AdminTestSupport.notifications;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.vaadin.data.Item;
import com.vaadin.event.ItemClickEvent;
import com.vaadin.terminal.StreamVariable;
import com.vaadin.terminal.ThemeResource;
import com.vaadin.terminal.gwt.client.MouseEventDetails;
import com.vaadin.ui.AbstractComponent;
import com.vaadin.ui.AbstractField;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.DateField;
import com.vaadin.ui.Label;
import com.vaadin.ui.NativeSelect;
import com.vaadin.ui.Table;
import com.vaadin.ui.TextField;
import com.vaadin.ui.Upload;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import kz.belderio.InitAdmin;
import kz.belderio.TestServers;
import kz.belderio.admin.constants.AccessConstants;
import kz.belderio.admin.panels.DBListPanel;
import kz.belderio.admin.panels.Dimension;
import kz.belderio.admin.panels.model.CustomDescriptor;
import kz.belderio.admin.panels.model.CustomField;
import kz.belderio.constants.InterfaceConstants.LANGS;
import kz.belderio.db.MongoService;
import kz.belderio.db.model.MAbstractDescriptor;
import kz.belderio.db.model.MCafe;
import kz.belderio.db.model.MCafeType;
import kz.belderio.db.model.MCity;
import kz.belderio.db.model.MCourse;
import kz.belderio.db.model.MCourseCategory;
import kz.belderio.db.model.MLog;
import kz.belderio.db.model.MOrder;
import kz.belderio.db.model.MRole;
import kz.belderio.db.model.MSale;
import kz.belderio.db.model.MServiceType;
import kz.belderio.db.model.MUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The rules every list screen shares (DBListPanel), on the cafes and the cities.
 */
public class DBListPanelTest {

	/**
	 * Only the upload test points image.folder at it; close clears the property after every test
	 * either way.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private AdminMain application;

	@Before
	public void init() throws Exception {
		TestServers.clean();
		Caching.clean(); // the combos' lists outlive a test's data
		InitAdmin.main(new String[0]);
		application = AdminTestSupport.start();
	}

	@After
	public void close() {
		System.clearProperty("image.folder");
		application.close();
	}

	/**
	 * Package-visible so CatalogueScreensTest reuses it. KZ takes the Russian name: named(new
	 * MCity(), "Алматы", "Almaty") stores "Алматы" for RU and KZ and "Almaty" for EN, saves the
	 * record and returns the same object with its new ID.
	 */
	static <T extends MAbstractDescriptor> T named(T mDescriptor, String sRU, String sEN) {
		mDescriptor.ID = MongoService.getUniqueID(mDescriptor.getClass());
		mDescriptor.name.put(LANGS.RU, sRU);
		mDescriptor.name.put(LANGS.EN, sEN);
		mDescriptor.name.put(LANGS.KZ, sRU);
		MongoService.save(mDescriptor);
		return mDescriptor;
	}

	/**
	 * login lands on the cafe list, so no path returns it; the cast fails if the chosen screen is
	 * not a DBListPanel.
	 */
	private DBListPanel<?> screen(String... arrMenu) {
		login(application, "admin", "CHANGE_ME");
		if (arrMenu.length > 0)
			menu(application, arrMenu);
		return (DBListPanel<?>) application.COMPONENT;
	}

	/**
	 * Copies the table's IDs in display order, so a list compared later is not changed by later
	 * filtering.
	 */
	private static List<Object> ids(DBListPanel<?> panel) {
		return new ArrayList<Object>(panel.table.getItemIds());
	}

	/**
	 * Each search field stands at a fixed offset after its caption label in the search row's
	 * layout, which after() resolves; each filter is cleared before the next one is tried, so only
	 * one applies at a time.
	 */
	@Test
	public void searchRowFiltersByTextNumberCheckBoxDateComboAndLanguage() {
		MCity mAlmaty = named(new MCity(), "Алматы", "Almaty");
		MCafeType mType = named(new MCafeType(), "Бар", "Bar");
		MCafe mFirst = named(new MCafe(), "Дастархан", "Dastarkhan");
		mFirst.phone = "+7 727 2500";
		mFirst.published = true;
		mFirst.created = 1000;
		MongoService.save(mFirst);
		MCafe mSecond = named(new MCafe(), "Тюбетейка", "Tubeteika");
		mSecond.city = mAlmaty.ID;
		mSecond.types.add(mType.ID);
		MongoService.save(mSecond);
		DBListPanel<?> panel = screen();

		// Case is ignored: ДАСТ finds Дастархан.
		AbstractField tfName = (AbstractField) after(panel, "Название:", 2);
		tfName.setValue("ДАСТ");
		assertEquals(Arrays.asList((Object) mFirst.ID), ids(panel));
		// д.ст finds nothing, so the dot is matched as plain text, not as any character.
		tfName.setValue("д.ст");
		assertEquals(Arrays.asList(), ids(panel));
		// With EN chosen, д.ст still matches no name; then tubet finds Tubeteika, and the Название
		// column shows the English name.
		panel.CURRENT_LANG.select(LANGS.EN);
		assertEquals(Arrays.asList(), ids(panel));
		tfName.setValue("tubet");
		assertEquals("Tubeteika", panel.table.getItem(mSecond.ID).getItemProperty("Название").getValue());
		// Back to RU with an empty name, so the next filter starts from every record.
		panel.CURRENT_LANG.select(LANGS.RU);
		tfName.setValue("");

		AbstractField tfPhone = (AbstractField) after(panel, "Телефон:", 2);
		tfPhone.setValue("727");
		assertEquals(Arrays.asList((Object) mFirst.ID), ids(panel));
		tfPhone.setValue("+7 727"); // the characters of a regular expression are plain text
		assertEquals(Arrays.asList((Object) mFirst.ID), ids(panel));
		tfPhone.setValue("");

		((AbstractField) after(panel, "ID:", 2)).setValue(">");
		((AbstractField) after(panel, "ID:", 3)).setValue("" + mFirst.ID);
		// Offset 2 is the comparison and offset 3 the value: ID > first ID keeps only the second
		// cafe.
		assertEquals(Arrays.asList((Object) mSecond.ID), ids(panel));
		((AbstractField) after(panel, "ID:", 3)).setValue("");

		CheckBox cbPublished = (CheckBox) after(panel, "Опубликовано:", 2);
		cbPublished.setValue(true);
		assertEquals(Arrays.asList((Object) mFirst.ID), ids(panel));
		cbPublished.setValue(false);

		// Each cafe type gets its own check box captioned with its name; Бар keeps the cafe whose
		// types contain it.
		CheckBox cbType = (CheckBox) after(panel, "Бар:", 2);
		cbType.setValue(true);
		assertEquals(Arrays.asList((Object) mSecond.ID), ids(panel));
		cbType.setValue(false);

		DateField dfFrom = (DateField) after(panel, "Создан:", 2);
		// A from-date of 2000 ms leaves out the first cafe, created at 1000; with the to-date of
		// 3000 added, nothing is left.
		dfFrom.setValue(new Date(2000));
		assertEquals(Arrays.asList((Object) mSecond.ID), ids(panel));
		((DateField) after(panel, "Создан:", 6)).setValue(new Date(3000));
		assertEquals(Arrays.asList(), ids(panel));
		dfFrom.setValue(null);
		// With only the to-date of 3000 left, the first cafe (1000) matches and the second does
		// not.
		assertEquals(Arrays.asList((Object) mFirst.ID), ids(panel));
		((DateField) after(panel, "Создан:", 6)).setValue(null);

		((AbstractField) after(panel, "Город:", 2)).setValue("Алматы");
		// The city combo filters by the city's name, keeping the cafe that lies in Алматы.
		assertEquals(Arrays.asList((Object) mSecond.ID), ids(panel));

		// Заказы с: is a layout whose second component is the minute selector, which must hold 60
		// entries.
		NativeSelect selMinutes = (NativeSelect) ((AbstractOrderedLayout) after(panel, "Заказы с:", 2)).getComponent(1);
		assertEquals(60, selMinutes.size());
	}

	/**
	 * A field removed from the descriptor gets no search entry: of the labels ending in a colon
	 * only Язык: and ID: remain. The panel is built directly with this descriptor, not through the
	 * menu.
	 */
	@Test
	public void theSearchRowLeavesOutARemovedField() {
		CustomDescriptor dscr = new CustomDescriptor();
		for (String sName : Arrays.asList("ID", "phone")) {
			CustomField field = new CustomField();
			field.name = sName;
			field.db = sName;
			field.search.mode = CustomField.Search.SEARCH_MODES.STRING;
			dscr.addField(field);
		}
		dscr.removeFieldByName("phone");
		login(application, "admin", "CHANGE_ME");
		DBListPanel<MCafe> panel = new DBListPanel<MCafe>(application, MCafe.class, dscr, new Dimension(1000, 800), EnumSet.noneOf(AccessConstants.EditMode.class));
		assertEquals(Arrays.asList("Язык:", "ID:"), find(panel, Label.class).stream().map(label -> label.getValue()).filter(value -> (value + "").endsWith(":")).collect(Collectors.toList()));
	}

	/**
	 * Only sortable columns react to a header click; ID switches between descending and ascending
	 * with a matching icon, and a click on Создан removes the ID icon, while the selected record
	 * stays selected throughout.
	 */
	@Test
	public void headerClickTogglesTheOrderOfSortableColumnsOnly() throws Exception {
		named(new MCafe(), "Б", "B");
		named(new MCafe(), "А", "A");
		named(new MCafe(), "В", "C");
		DBListPanel<?> panel = screen();
		Table table = panel.table;
		// A page length of 1 makes the first visible index show whether the table scrolled to the
		// selection.
		table.setPageLength(1);
		table.select(2);

		headerClick(table, "Рейтинг "); // the picture of a column, not sortable
		headerClick(table, "Название");
		assertEquals(Arrays.asList((Object) 1, 2, 3), ids(panel)); // Название is not sortable either
		headerClick(table, "ID");
		assertEquals(Arrays.asList((Object) 3, 2, 1), ids(panel));
		assertEquals("../custom/dsc1.png", ((ThemeResource) table.getColumnIcon("ID")).getResourceId());
		assertEquals(2, table.getValue());
		// In the order 3, 2, 1 record 2 is at index 1, so the view moved to it.
		assertEquals(1, table.getCurrentPageFirstItemIndex()); // the selected record in view
		headerClick(table, "ID");
		assertEquals(Arrays.asList((Object) 1, 2, 3), ids(panel));
		assertEquals("../custom/asc1.png", ((ThemeResource) table.getColumnIcon("ID")).getResourceId());
		headerClick(table, "Создан");
		assertEquals(Arrays.asList((Object) 1, 2, 3), ids(panel));
		assertNull(table.getColumnIcon("ID"));
		assertEquals(2, table.getValue());
	}

	/**
	 * 120 cafes fill three pages: 50, 50 and 20, so the last page holds 20 rows and page 2 starts
	 * at record 51.
	 */
	@Test
	public void pagingStaysWithinThePages() {
		for (int i = 0; i < 120; i++)
			named(new MCafe(), "кафе" + i, "cafe" + i);
		DBListPanel<?> panel = screen();

		// The paging controls are found by position from <: at +2 the page number field, at +4 the
		// page count, at +6 the button that goes to the typed page.
		AbstractOrderedLayout layout = (AbstractOrderedLayout) button(panel, "<").getParent();
		int iPrev = layout.getComponentIndex(button(panel, "<"));
		click(button(panel, ">>"));
		assertEquals(20, panel.table.size());
		assertEquals(Arrays.asList("3", "3"), Arrays.asList(layout.getComponent(iPrev + 2) + "", layout.getComponent(iPrev + 4) + ""));
		assertFalse(button(panel, ">").isEnabled());
		((TextField) layout.getComponent(iPrev + 2)).setValue("9");
		// Page 9 is past the last page, so the panel goes to page 3, whose first record is 2 * 50
		// + 1 = 101.
		click((Button) layout.getComponent(iPrev + 6));
		assertEquals(101, ids(panel).get(0));
		((TextField) layout.getComponent(iPrev + 2)).setValue("2");
		click((Button) layout.getComponent(iPrev + 6));
		assertEquals(51, ids(panel).get(0));
		click(button(panel, "<<"));
		assertEquals(1, ids(panel).get(0));
		assertFalse(button(panel, "<").isEnabled());
	}

	/**
	 * Добавить creates the record in the database at once; Сохранить writes the changed cells, one
	 * MLog each with the screen, record ID, column and old and new values.
	 */
	@Test
	public void addEditAndSaveWritesEachChangedCellToTheLog() throws Exception {
		DBListPanel<?> panel = screen("Мои заведения", "Города");

		click(button(panel, "Добавить"));
		int ID = (Integer) panel.itemId;
		assertTrue(MongoService.get(MCity.class, ID) != null);
		panel.table.getItem(ID).getItemProperty("Название").setValue("Алматы");
		// Typed as text, stored as the integer 6 in GMT; the new city's old value is logged as
		// "0".
		panel.table.getItem(ID).getItemProperty("Часовой Пояс").setValue("6");
		click(button(panel, "Сохранить"));

		MCity mCity = MongoService.get(MCity.class, ID);
		// The name typed once is stored for KZ and, as checked later, for EN too.
		assertEquals("Алматы", mCity.name.get(LANGS.KZ));
		assertEquals(6, mCity.GMT);
		List<MLog> listLogs = MongoService.ds.find(MLog.class).order("ID").asList();
		assertEquals(2, listLogs.size());
		assertEquals("Города", listLogs.get(0).screen);
		assertEquals(ID, listLogs.get(0).OID);
		assertEquals(Arrays.asList("Название", "", "Алматы"), Arrays.asList(listLogs.get(0).name, listLogs.get(0).old_value, listLogs.get(0).new_value));
		assertEquals(Arrays.asList("Часовой Пояс", "0", "6"), Arrays.asList(listLogs.get(1).name, listLogs.get(1).old_value, listLogs.get(1).new_value));

		// a second city of the same name: the save names the unique field and stays in editing
		click(button(panel, "Добавить"));
		int IDSecond = (Integer) panel.itemId;
		// Lower case still collides with Алматы, so the uniqueness check ignores case.
		panel.table.getItem(IDSecond).getItemProperty("Название").setValue("алматы");
		click(button(panel, "Сохранить"));
		// notifications also empties the queue, so later checks see only new messages.
		assertEquals(Arrays.asList("Поле 'Название должно быть уникальным"), notifications(application.getMainWindow()));
		assertTrue(button(panel, "Сохранить").isVisible());
		// Отменить ends editing without saving; Редактировать then edits the same row again, which
		// itemId still holds.
		click(button(panel, "Отменить"));
		click(button(panel, "Редактировать"));
		panel.table.getItem(IDSecond).getItemProperty("Название").setValue("Астана");
		click(button(panel, "Сохранить"));
		assertEquals("Астана", MongoService.get(MCity.class, IDSecond).name.get(LANGS.EN));

		// edit and cancel
		click(button(panel, "Редактировать"));
		panel.table.getItem(IDSecond).getItemProperty("Название").setValue("Нур-Султан");
		click(button(panel, "Отменить"));
		assertEquals("Астана", panel.table.getItem(IDSecond).getItemProperty("Название").getValue());
		// Two entries from the first save and one from the Астана save; the refused save and the
		// cancelled edit log nothing.
		assertEquals(3, MongoService.ds.find(MLog.class).countAll());
	}

	/**
	 * Cell values are converted on save: time text to minutes, a combo to an ID, a multi-combo's
	 * names to a set of IDs; a bad time stops the save with a message and leaves the row in
	 * editing.
	 */
	@Test
	public void rowEditWritesTimeComboMultiComboAndCheckBoxButRefusesABadTime() throws Exception {
		named(new MCity(), "Алматы", "Almaty");
		MServiceType mWifi = named(new MServiceType(), "Wi-Fi", "Wi-Fi");
		MCafe mCafe = named(new MCafe(), "Дастархан", "Dastarkhan");
		DBListPanel<?> panel = screen();
		panel.table.select(mCafe.ID);
		click(button(panel, "Редактировать"));
		Item item = panel.table.getItem(mCafe.ID);

		item.getItemProperty("Город").setValue("Алматы");
		item.getItemProperty("Открыто").setValue("25:00");
		click(button(panel, "Сохранить"));
		assertEquals(Arrays.asList("Поле 'Открыто' долнжо иметь формат HH:mm"), notifications(application.getMainWindow()));
		item.getItemProperty("Открыто").setValue("09:30");
		item.getItemProperty("Сервис").setValue(new HashSet<String>(Arrays.asList("Wi-Fi")));
		item.getItemProperty("Доставка").setValue(true);
		click(button(panel, "Сохранить"));

		MCafe mSaved = MongoService.get(MCafe.class, mCafe.ID);
		// 09:30 is stored as 9 * 60 + 30 = 570 minutes; Алматы, the first record saved, has ID 1.
		assertEquals(Arrays.asList(570, 1, true), Arrays.asList(mSaved.timeOpen, mSaved.city, mSaved.hasDelivery));
		assertEquals(new HashSet<Integer>(Arrays.asList(mWifi.ID)), mSaved.service);
		assertFalse(button(panel, "Сохранить").isVisible());
	}

	/**
	 * A role whose ID, 200, is above 127 must still get an editable check box in its Города
	 * column.
	 */
	@Test
	public void theCheckBoxColumnsOfARecordAbove127AreEditable() {
		MRole mRole = new MRole();
		mRole.ID = 200;
		MongoService.save(mRole);
		DBListPanel<?> panel = screen("Пользователи", "Доступ: чтение");
		panel.table.select(mRole.ID);
		click(button(panel, "Редактировать"));
		assertTrue(panel.table.getTableFieldFactory().createField(panel.table, mRole.ID, "Города", panel.table) instanceof CheckBox);
	}

	@Test
	public void aClearedComboIsSavedEmpty() {
		MOrder mOrder = new MOrder();
		mOrder.ID = MongoService.getUniqueID(MOrder.class);
		mOrder.CID = named(new MCafe(), "Дастархан", "Dastarkhan").ID;
		mOrder.UID = MongoService.ds.find(MUser.class).filter("login", "admin").get().ID; // no pop-up of a new order
		mOrder.deliveryCity = named(new MCity(), "Алматы", "Almaty").ID;
		mOrder.AID = named(new MSale(), "Скидка", "Discount").ID;
		MongoService.save(mOrder);
		DBListPanel<?> panel = screen("Заказы");
		panel.table.select(mOrder.ID);
		click(button(panel, "Редактировать"));
		// Clearing the Акция combo must store null in AID, not keep the old sale.
		panel.table.getItem(mOrder.ID).getItemProperty("Акция").setValue(null);
		click(button(panel, "Сохранить"));
		assertNull(MongoService.get(MOrder.class, mOrder.ID).AID);
	}

	@Test
	public void aPriceIsSavedAndFoundToTheCent() {
		MCourse mCourse = named(new MCourse(), "Борщ", "Borscht");
		mCourse.CID = named(new MCafe(), "Дастархан", "Dastarkhan").ID;
		mCourse.category = named(new MCourseCategory(), "Супы", "Soups").ID;
		mCourse.weight2.put(LANGS.RU, "300 г");
		MongoService.save(mCourse);
		DBListPanel<?> panel = screen("Меню", "Всё Меню");
		panel.table.select(mCourse.ID);
		click(button(panel, "Редактировать"));
		// Typed as 2.10 and stored in hundredths as 210; the search at offset 3 after Цена: with
		// 2.1 then finds it, so the search converts the same way.
		panel.table.getItem(mCourse.ID).getItemProperty("Цена").setValue("2.10");
		click(button(panel, "Сохранить"));
		assertEquals(210, MongoService.get(MCourse.class, mCourse.ID).price);

		((AbstractField) after(panel, "Цена:", 3)).setValue("2.1");
		assertEquals(Arrays.asList((Object) mCourse.ID), ids(panel));
	}

	/**
	 * Удалить sets the deleted flag and drops the row; Показывать удаленные lists deleted records
	 * and hides Добавить; Восстановить clears the flag, calls the hookUndelete callback with the
	 * ID and drops the row from the deleted list.
	 */
	@Test
	public void deleteMarksDeletedAndRestoreBringsBack() {
		MCity mCity = named(new MCity(), "Алматы", "Almaty");
		DBListPanel<?> panel = screen("Мои заведения", "Города");
		List<Integer> listRestored = new ArrayList<Integer>();
		panel.hookUndelete((panelList, ID) -> listRestored.add(ID));
		panel.table.select(mCity.ID);

		click(button(panel, "Удалить"));
		assertTrue(MongoService.get(MCity.class, mCity.ID).deleted);
		assertEquals(0, panel.table.size());

		// CheckBox is a Button in this Vaadin version, so click sends it as the browser would.
		CheckBox cbDeleted = (CheckBox) find(panel, CheckBox.class).stream().filter(cb -> "Показывать удаленные".equals(cb.getCaption())).findFirst().get();
		click(cbDeleted);
		assertEquals(Arrays.asList((Object) mCity.ID), ids(panel));
		assertFalse(button(panel, "Добавить").isVisible());
		panel.table.select(mCity.ID);
		click(button(panel, "Восстановить"));
		assertFalse(MongoService.get(MCity.class, mCity.ID).deleted);
		assertEquals(Arrays.asList(mCity.ID), listRestored);
		assertEquals(0, panel.table.size());
	}

	/**
	 * Deleting 2 moves the selection to 1, the record before it. Deleting 3 next finds the record
	 * before it, 2, deleted and unlisted, so nothing is selected, itemId is null and Удалить is
	 * disabled.
	 */
	@Test
	public void deleteSelectsThePreviousRecordOnlyWhereItIsListed() {
		for (String sName : Arrays.asList("Алматы", "Астана", "Шымкент"))
			named(new MCity(), sName, sName);
		DBListPanel<?> panel = screen("Мои заведения", "Города");
		panel.table.select(2);
		click(button(panel, "Удалить"));
		assertEquals(1, panel.table.getValue());
		assertEquals(1, panel.itemId);

		panel.table.select(3);
		click(button(panel, "Удалить")); // record 2 is deleted: nothing is selected
		assertNull(panel.table.getValue());
		assertNull(panel.itemId);
		assertFalse(button(panel, "Удалить").isEnabled());
	}

	@Test
	public void aDoubleClickThatFindsNoRecordKeepsTheButtonsOfTheScreen() throws Exception {
		named(new MCity(), "Алматы", "Almaty");
		DBListPanel<?> panel = screen("Мои заведения", "Города");
		// the double-click's two clicks selected the row and unselected it again
		Method method = AbstractComponent.class.getDeclaredMethod("fireEvent", Component.Event.class);
		method.setAccessible(true);
		method.invoke(panel.table, new ItemClickEvent(panel.table, panel.table.getItem(1), 1, "Название", MouseEventDetails.deSerialize("1,0,0,false,false,false,false,2,-1,-1")));
		// One notification comes instead of an editor, and the screen keeps its publishing
		// buttons.
		assertEquals(1, notifications(application.getMainWindow()).size());
		assertTrue(AdminTestSupport.buttons(panel).containsAll(Arrays.asList("Публ. все", "Снять с публ.")));
	}

	/**
	 * An .html name, a name without extension and a 900 KB png each fail with ERROR, write no file
	 * and keep the image ---.png; a 100-byte .JPG, with an upper-case extension, is stored under
	 * the name saved in the record.
	 */
	@Test
	public void imageUploadTakesAnImageOf800KBAtMost() throws Exception {
		System.setProperty("image.folder", folder.getRoot() + "/");
		MCity mCity = named(new MCity(), "Алматы", "Almaty");
		DBListPanel<?> panel = screen("Мои заведения", "Города");
		panel.table.select(mCity.ID);
		Upload upload = find(panel, Upload.class).get(0);

		assertFalse(stream(upload, "page.html", 100));
		assertFalse(stream(upload, "photo", 100));
		assertFalse(stream(upload, "photo.png", 900 * 1024));
		assertEquals(Arrays.asList("ERROR", "ERROR", "ERROR"), notifications(application.getMainWindow()));
		assertEquals(0, folder.getRoot().list().length);
		assertEquals("---.png", MongoService.get(MCity.class, mCity.ID).image);

		assertTrue(stream(upload, "photo.JPG", 100));
		assertEquals(Arrays.asList(MongoService.get(MCity.class, mCity.ID).image), Arrays.asList(folder.getRoot().list()));
	}

	/**
	 * The file as the browser sends it: 4 KB a time, reported to the progress listeners, until the upload is interrupted; false if it failed.
	 */
	private static boolean stream(Upload upload, String sFileName, int iSize) throws Exception {
		// Reaches Upload's stream variable, which a browser's upload request feeds in a running
		// application.
		Method method = Upload.class.getDeclaredMethod("getStreamVariable");
		method.setAccessible(true);
		StreamVariable variable = (StreamVariable) method.invoke(upload);
		// An array so the lambda can report the count the loop updates.
		long[] arrReceived = { 0 };
		// One proxy acts as all four event kinds: each getter answers from the arguments or the
		// running count; any other method returns null.
		Object event = Proxy.newProxyInstance(StreamVariable.class.getClassLoader(), new Class<?>[] { StreamVariable.StreamingStartEvent.class,
				StreamVariable.StreamingProgressEvent.class, StreamVariable.StreamingEndEvent.class, StreamVariable.StreamingErrorEvent.class },
				(proxy, methodEvent, arrArgs) -> {
					switch (methodEvent.getName()) {
					case "getFileName": return sFileName;
					case "getMimeType": return "image/png";
					case "getContentLength": return (long) iSize;
					case "getBytesReceived": return arrReceived[0];
					case "getException": return new Exception("failed");
					default: return null;
					}
				});
		variable.streamingStarted((StreamVariable.StreamingStartEvent) event);
		OutputStream out = null;
		try {
			out = variable.getOutputStream();
			// Writes whole 4096-byte blocks, so 100 bytes is sent as one block, while 900 * 1024 =
			// 921600 bytes take 225 blocks, giving the progress listener room to interrupt midway.
			while (arrReceived[0] < iSize) {
				out.write(new byte[4096]);
				arrReceived[0] += 4096;
				if (variable.listenProgress())
					variable.onProgress((StreamVariable.StreamingProgressEvent) event);
				// An interruption set while listening ends the stream as a failure.
				if (variable.isInterrupted())
					throw new Exception("interrupted");
			}
			out.close();
			variable.streamingFinished((StreamVariable.StreamingEndEvent) event);
			return true;
		} catch (Exception e) {
			// Closed before streamingFailed, as after a good stream before streamingFinished.
			if (out != null)
				out.close();
			variable.streamingFailed((StreamVariable.StreamingErrorEvent) event);
			return false;
		}
	}

	/**
	 * Публ. все publishes both cities of the page, and the table cell shows it; Снять с публ.
	 * unpublishes them again.
	 */
	@Test
	public void publishAllAndUnpublishAllTheRecordsOfThePage() {
		named(new MCity(), "Алматы", "Almaty");
		named(new MCity(), "Астана", "Astana");
		DBListPanel<?> panel = screen("Мои заведения", "Города");

		click(button(panel, "Публ. все"));
		assertEquals(2, MongoService.ds.find(MCity.class).filter("published", true).countAll());
		assertEquals(true, panel.table.getItem(1).getItemProperty("Опубликовано").getValue());
		click(button(panel, "Снять с публ."));
		assertEquals(0, MongoService.ds.find(MCity.class).filter("published", true).countAll());
	}
}
