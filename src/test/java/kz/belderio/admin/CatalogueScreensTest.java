/*
 * Drives the catalogue screens of the admin application through a started AdminMain, using
 * AdminTestSupport to log in, choose menu items, click buttons and upload files as a browser
 * would. Each test saves its records with named(...) before logging in as admin, so the screen
 * that opens already lists them. init empties the test servers and the combo cache, runs
 * InitAdmin, points image.folder at a fresh temporary directory and starts the application; close
 * clears the property and closes the application. A window opened by a click is reached through
 * lastWindow.
 */
package kz.belderio.admin;

import static kz.belderio.admin.AdminTestSupport.button;
import static kz.belderio.admin.AdminTestSupport.click;
import static kz.belderio.admin.AdminTestSupport.find;
import static kz.belderio.admin.AdminTestSupport.login;
import static kz.belderio.admin.AdminTestSupport.menu;
import static kz.belderio.admin.AdminTestSupport.upload;
import static kz.belderio.admin.DBListPanelTest.named;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.vaadin.ui.CheckBox;
import com.vaadin.ui.Label;
import com.vaadin.ui.TextField;
import com.vaadin.ui.Upload;
import com.vaadin.ui.Window;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kz.belderio.InitAdmin;
import kz.belderio.TestServers;
import kz.belderio.admin.panels.DBListPanel;
import kz.belderio.admin.panels.DBListSelectorMultiPanel;
import kz.belderio.admin.panels.DBSingle;
import kz.belderio.admin.panels.components.RelationButton;
import kz.belderio.db.MongoService;
import kz.belderio.db.model.MAbstractDescriptor;
import kz.belderio.db.model.MCafe;
import kz.belderio.db.model.MCafeImage;
import kz.belderio.db.model.MCafeType;
import kz.belderio.db.model.MCity;
import kz.belderio.db.model.MCourse;
import kz.belderio.db.model.MCourseCategory;
import kz.belderio.db.model.MCuisine;
import kz.belderio.db.model.MFaceControl;
import kz.belderio.db.model.MFeedback;
import kz.belderio.db.model.MIngredient;
import kz.belderio.db.model.MNews;
import kz.belderio.db.model.MPhone;
import kz.belderio.db.model.MSale;
import kz.belderio.db.model.MServiceType;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The catalogue screens of the menu, each through its Tab class as the admin opens it.
 */
public class CatalogueScreensTest {

	/**
	 * A fresh directory for each test; init points image.folder at it, so the cafe test can find
	 * the uploaded logo file there and check its size.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Started anew in init for each test and closed in close.
	 */
	private AdminMain application;

	@Before
	public void init() throws Exception {
		// Emptied first, so each test sees only the records it saves itself.
		TestServers.clean();
		Caching.clean(); // the combos' lists outlive a test's data
		// Runs after the clean so what it creates is not wiped; the tests then log in as admin
		// with it.
		InitAdmin.main(new String[0]);
		// Set before the application starts, so it can read the temporary folder when an upload
		// arrives.
		System.setProperty("image.folder", folder.getRoot() + "/");
		application = AdminTestSupport.start();
	}

	@After
	public void close() {
		// Cleared so a later test does not point at a folder that TemporaryFolder deletes after
		// this one.
		System.clearProperty("image.folder");
		application.close();
	}

	/**
	 * Takes the last child window of the main window in the order getChildWindows returns them,
	 * which the tests treat as the one the last click opened; with no window open, get fails with
	 * IndexOutOfBoundsException.
	 */
	private Window lastWindow() {
		List<Window> listWindows = new ArrayList<Window>(application.getMainWindow().getChildWindows());
		return listWindows.get(listWindows.size() - 1);
	}

	/**
	 * Each row of arrScreens is a record class followed by its menu path; the last path element
	 * must also be the name the class is registered under in mapMenuClass.
	 */
	@Test
	public void eachScreenListsItsRecordsAndOpensARelatedOne() {
		MCity mCity = new MCity();
		mCity.hasCafe = true;
		named(mCity, "Алматы", "Almaty");
		Object[][] arrScreens = { { MCafeImage.class, "Мои заведения", "Изображения" }, { MCity.class, "Мои заведения", "Города" },
				{ MCafeType.class, "Мои заведения", "Тип заведения" }, { MServiceType.class, "Мои заведения", "Вид сервиса" },
				{ MFaceControl.class, "Мои заведения", "Требования" }, { MCuisine.class, "Мои заведения", "Кухни Мира" },
				{ MCourse.class, "Меню", "Всё Меню" }, { MCourseCategory.class, "Меню", "Категории меню" },
				{ MIngredient.class, "Меню", "Ингредиенты" }, { MSale.class, "Акции" }, { MNews.class, "Новости" },
				{ MPhone.class, "Полезные номера" } };
		login(application, "admin", "CHANGE_ME");
		for (Object[] arrScreen : arrScreens) {
			@SuppressWarnings("unchecked")
			Class<? extends MAbstractDescriptor> clas = (Class<? extends MAbstractDescriptor>) arrScreen[0];
			// MCity reuses mCity, whose hasCafe flag the window check at the end reads; every
			// other class gets a new record named after the class, e.g. MNews gets "MNews" in RU
			// and KZ and "en" in EN.
			MAbstractDescriptor mRecord = clas == MCity.class ? mCity : named(newInstance(clas), clas.getSimpleName(), "en");
			// Drops the class; copyOfRange with String[].class turns the remaining Objects into
			// the Strings that menu expects, e.g. {MSale.class, "Акции"} becomes {"Акции"}.
			menu(application, Arrays.copyOfRange(arrScreen, 1, arrScreen.length, String[].class));
			DBListPanel<?> panel = (DBListPanel<?>) application.COMPONENT;
			assertSame(clas, panel.classDB);
			// The record was saved before the screen opened, so its ID must be among the table's
			// items; the class name serves as the failure message.
			assertTrue(clas.getName(), panel.table.containsId(mRecord.ID));
			assertEquals(arrScreen[arrScreen.length - 1], application.mapMenuClass.get(clas).name);
		}

		// Полезные номера: the phone's city opens in a window of the cities' tab
		MPhone mPhone = named(new MPhone(), "Скорая", "Ambulance");
		// The phone points to its city by ID; saving again stores the link the Город cell reads.
		mPhone.city = mCity.ID;
		MongoService.save(mPhone);
		menu(application, "Полезные номера");
		DBListPanel<?> panel = (DBListPanel<?>) application.COMPONENT;
		// The table's field factory builds the cell of the Город column for the phone's row; for
		// this relation it is a RelationButton, which is then clicked as in the browser.
		RelationButton button = (RelationButton) panel.table.getTableFieldFactory().createField(panel.table, mPhone.ID, "Город", panel.table);
		click(button);
		assertEquals("Города", lastWindow().getCaption());
		assertEquals("Алматы", find(lastWindow(), TextField.class).get(1).getValue());
		assertTrue(find(lastWindow(), CheckBox.class).get(0).booleanValue()); // Есть кафе
		assertTrue(lastWindow().getContent() instanceof DBSingle);
	}

	/**
	 * Wraps reflection so it fits in the loop's expression; any failure becomes an Error, failing
	 * the test at once.
	 */
	private static <T> T newInstance(Class<T> clas) {
		try {
			return clas.newInstance();
		} catch (Exception e) {
			throw new Error(e);
		}
	}

	/**
	 * Works the cafe list, the screen login shows without a menu choice: the logo upload, the map
	 * window, the feedback window and the cafe's own menu window.
	 */
	@Test
	public void cafeScreenShowsLogoMapMenuAndFeedbacks() throws Exception {
		MCafe mCafe = named(new MCafe(), "Дастархан", "Dastarkhan");
		// Stored as "lat, lng" with a space; the map link below carries them as ll=43.25,76.95.
		mCafe.coordinates = "43.25, 76.95";
		MongoService.save(mCafe);
		MCourseCategory mSoups = named(new MCourseCategory(), "Супы", "Soups");
		MIngredient mBeet = named(new MIngredient(), "Свекла", "Beet");
		MFeedback mFeedback = new MFeedback();
		// MFeedback gets no name here; CID ties it to the cafe, and the feedback window must list
		// exactly this record.
		mFeedback.ID = MongoService.getUniqueID(MFeedback.class);
		mFeedback.CID = mCafe.ID;
		mFeedback.rate = 3;
		MongoService.save(mFeedback);
		login(application, "admin", "CHANGE_ME");
		DBListPanel<?> panel = (DBListPanel<?>) application.COMPONENT;
		// The selected row is the record that the upload and the buttons below act on.
		panel.table.select(mCafe.ID);

		// logo: the file under the next image ID, the record takes its name, the viewer shows it
		upload(find(panel, Upload.class).get(0), "logo.png", new byte[] { 1, 2, 3 });
		// Read back from the database, so it proves the record was saved, not only shown.
		String sFileName = MongoService.get(MCafe.class, mCafe.ID).image;
		assertTrue(sFileName.matches("\\d+\\.png"));
		assertEquals(3, new File(folder.getRoot(), sFileName).length());
		assertTrue(find(panel, Label.class).stream().anyMatch(label -> (label.getValue() + "").contains("__drawImage('http://localhost:8080/images/" + sFileName + "')")));

		click(button(panel, "Карта"));
		assertEquals("MAP", lastWindow().getCaption());
		// The map HTML escapes & as &amp; inside the src attribute, so the check uses the escaped
		// form.
		assertTrue(find(lastWindow(), Label.class).get(0).getValue().toString().contains("src=\"http://maps.google.com/?t=h&amp;ie=UTF8&amp;ll=43.25,76.95&amp;"));

		click(button(panel, "Отзывы"));
		DBListPanel<?> panelFeedbacks = (DBListPanel<?>) lastWindow().getContent();
		assertEquals(Arrays.asList(mFeedback.ID), new ArrayList<Object>(panelFeedbacks.table.getItemIds()));
		assertEquals("3", panelFeedbacks.table.getItem(mFeedback.ID).getItemProperty("Звезд").getValue());

		// the cafe's menu: a course added there belongs to the cafe; its picture; its ingredients
		click(button(panel, "Меню"));
		DBListPanel<?> panelCourses = (DBListPanel<?>) lastWindow().getContent();
		click(button(panelCourses, "Добавить"));
		// Добавить leaves the new record's ID in itemId; the row cells below are edited through
		// it.
		int ID = (Integer) panelCourses.itemId;
		panelCourses.table.getItem(ID).getItemProperty("Название").setValue("Борщ");
		panelCourses.table.getItem(ID).getItemProperty("Категория").setValue("Супы");
		// The category is chosen by its Russian name and saved as mSoups' ID; the price typed as
		// 450.5 is stored in hundredths, 45050.
		panelCourses.table.getItem(ID).getItemProperty("Цена").setValue("450.5");
		click(button(panelCourses, "Сохранить"));
		MCourse mCourse = MongoService.get(MCourse.class, ID);
		// CID is never typed: it comes from the cafe whose menu window this is.
		assertEquals(Arrays.asList(mCafe.ID, mSoups.ID, 45050), Arrays.asList(mCourse.CID, mCourse.category, mCourse.price));

		upload(find(panelCourses, Upload.class).get(0), "borscht.jpg", new byte[] { 1 });
		assertEquals(MongoService.get(MCourse.class, ID).image, ((Label) panelCourses.table.getItem(ID).getItemProperty("Изображение").getValue()).getValue().toString().replaceAll(".*/images/([^']*)'.*", "$1"));

		click(button(panelCourses, "Ингредиенты ..."));
		DBListSelectorMultiPanel panelSelector = (DBListSelectorMultiPanel) lastWindow().getContent();
		panelSelector.panel.table.select(mBeet.ID);
		click(button(panelSelector, "Выбрать"));
		// Выбрать stores the selected IDs of the inner list in the course's ingredient collection.
		assertEquals(Arrays.asList(mBeet.ID), new ArrayList<Integer>(MongoService.get(MCourse.class, ID).ingredient));
	}
}
