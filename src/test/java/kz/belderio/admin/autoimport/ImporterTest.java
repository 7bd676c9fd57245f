/*
 * Runs the spreadsheet import end to end against the test database. writeSheet builds .xls
 * workbooks with Apache POI, one sheet per language page. Each test runs the import through
 * CommandLine.main, Importer.importLogic or the admin Upload component, then reads cafes,
 * categories, meals and ingredients back through MongoService. As the assertions read them, the
 * three pages carry the same rows in Russian, English and Kazakh. A refusal comes back as messages
 * naming a row and column, or as an ImportException carrying the row.
 */
package kz.belderio.admin.autoimport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.vaadin.ui.Upload;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.Arrays;

import kz.belderio.InitAdmin;
import kz.belderio.TestServers;
import kz.belderio.admin.AdminMain;
import kz.belderio.admin.AdminTestSupport;
import kz.belderio.admin.autoimport.exceptions.ImportException;
import kz.belderio.constants.InterfaceConstants.LANGS;
import kz.belderio.db.MongoService;
import kz.belderio.db.model.MCafe;
import kz.belderio.db.model.MCourse;
import kz.belderio.db.model.MCourseCategory;
import kz.belderio.db.model.MIngredient;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Before;
import org.junit.Test;

public class ImporterTest {

	@Before
	public void clean() {
		// Each test counts records and reads fixed IDs from an empty start, which this call is
		// relied on to give.
		TestServers.clean();
	}

	/**
	 * Writes a sheet of three pages; a Double cell is written as a number.
	 */
	static void writeSheet(File file, Object[][]... arrPages) throws Exception {
		HSSFWorkbook workbook = new HSSFWorkbook();
		// Each varargs argument becomes one sheet, in order. Within it, each inner array is a row
		// and each element a cell from column 0.
		for (Object[][] arrRows : arrPages) {
			HSSFSheet sheet = workbook.createSheet();
			for (int r = 0; r < arrRows.length; r++) {
				HSSFRow row = sheet.createRow(r);
				for (int c = 0; c < arrRows[r].length; c++) {
					// A Double becomes a numeric cell and any other non-null value is cast to
					// String. A null leaves the cell absent, which is how empty description and
					// weight cells are made.
					if (arrRows[r][c] instanceof Double)
						row.createCell(c).setCellValue((Double) arrRows[r][c]);
					else if (arrRows[r][c] != null)
						row.createCell(c).setCellValue((String) arrRows[r][c]);
				}
			}
		}
		// getAbsoluteFile comes first because a bare relative name has no parent, and
		// getParentFile would then give null.
		file.getAbsoluteFile().getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			workbook.write(out);
		}
	}

	/**
	 * One language page has three rows. First a header, then a row naming the cafe with a meal,
	 * its description (meal plus "!"), weight "300", price 450.5 and ingredients. Last, a row with
	 * an empty cafe cell and only a second meal and price 120.0.
	 */
	private static Object[][] page(String sCafe, String sCategory, String sMeal, String sIngredients, String sSecondMeal) {
		return new Object[][] { { "cafe", "category", "meal", "description", "weight", "price", "ingredients" },
				{ sCafe, sCategory, sMeal, sMeal + "!", "300", 450.5, sIngredients },
				{ "", sCategory, sSecondMeal, null, null, 120.0 } };
	}

	@Test
	public void commandLineImportsCafesCategoriesMealsAndIngredients() throws Exception {
		// The CommandLine run below, given no arguments, is expected to import this fixed path.
		writeSheet(new File("c:/data.xls"),
				page("Дастархан", "Супы", "Борщ", "Свекла, капуста", "Щи"),
				page("Dastarkhan", "Soups", "Borscht", "beet, cabbage", "Shchi"),
				page("Дастарқан", "Сорпалар", "Борщ", "қызылша, қырыққабат", "Щи"));

		CommandLine.main(new String[0]);

		// Lookups use the lowercase name_ fields, while name keeps the sheet's spelling, as the
		// English check shows.
		MCafe mCafe = MongoService.ds.find(MCafe.class, "name_.RU", "дастархан").get();
		assertEquals("Dastarkhan", mCafe.name.get(LANGS.EN));
		assertEquals(1, MongoService.ds.find(MCourseCategory.class).countAll());
		MCourse mBorscht = MongoService.ds.find(MCourse.class, "name_.EN", "borscht").get();
		assertEquals(mCafe.ID, mBorscht.CID);
		// Prices are stored in hundredths: 450.5 becomes 45050, and 120.0 below becomes 12000.
		assertEquals(45050, mBorscht.price);
		assertEquals("Борщ!", mBorscht.description.get(LANGS.RU));
		assertEquals("300", mBorscht.weight2.get(LANGS.KZ));
		// "Свекла, капуста" is split at the comma into two ingredients, and свекла gets қызылша
		// from the same position on the Kazakh page.
		assertEquals(2, mBorscht.ingredient.size());
		MIngredient mBeet = MongoService.ds.find(MIngredient.class, "name_.RU", "свекла").get();
		assertEquals("қызылша", mBeet.name.get(LANGS.KZ));
		assertTrue(mBorscht.ingredient.contains(mBeet.ID));
		MCourse mShchi = MongoService.ds.find(MCourse.class, "name_.EN", "shchi").get();
		// The empty cafe cell of the second row puts Shchi under the cafe named in the row above.
		assertEquals(mCafe.ID, mShchi.CID);
		assertEquals(12000, mShchi.price);

		// a refused sheet says why
		Object[][] arrNoCafe = { { "header" }, { "", "Супы", "Щи", null, null, 120.0 } };
		writeSheet(new File("c:/data.xls"), arrNoCafe, arrNoCafe, arrNoCafe);
		// System.err is swapped for a UTF-8 buffer because the refusal is printed there in
		// Russian. It is restored in finally even if the run throws.
		PrintStream err = System.err;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		System.setErr(new PrintStream(baos, true, "UTF-8"));
		try {
			CommandLine.main(new String[0]);
		} finally {
			System.setErr(err);
		}
		// The header counts as row 1, so the first data row is 2.
		assertEquals("не указано кафе в строке 2", baos.toString("UTF-8").trim());
	}

	@Test
	public void aMalformedSheetEndsInImportException() throws Exception {
		File file = File.createTempFile("malformed", ".xls");
		// 12.0 is written as a numeric cell where the meal name stands, and the import throws with
		// row 2.
		Object[][] arrPage = { { "header" }, { "Кафе", "Супы", 12.0 } };
		writeSheet(file, arrPage, arrPage, arrPage);
		try {
			Importer.importLogic(file.getPath());
			fail();
		} catch (ImportException e) {
			assertEquals(2, e.row);
		}
		try {
			// A path that does not exist also throws, with row -1 since no row is involved.
			Importer.importLogic(file.getPath() + ".missing");
			fail();
		} catch (ImportException e) {
			assertEquals(-1, e.row);
		}
	}

	@Test
	public void aSheetWithoutACafeOrWithATextPriceIsRefused() throws Exception {
		File file = File.createTempFile("refused", ".xls");
		Object[][] arrNoCafe = { { "header" }, { "", "Супы", "Щи", null, null, 120.0 } };
		writeSheet(file, arrNoCafe, arrNoCafe, arrNoCafe);
		// Here a refusal comes back as the returned list of messages rather than as an exception.
		assertEquals(Arrays.asList("не указано кафе в строке 2"), Importer.importLogic(file.getPath()));
		Object[][] arrTextPrice = { { "header" }, { "Кафе", "Супы", "Щи", null, null, "дорого" } };
		writeSheet(file, arrTextPrice, arrTextPrice, arrTextPrice);
		// The cell is given as row:column, both counted from 1, so 2:6 is the price cell.
		assertEquals(Arrays.asList("цена НЕ число в ячейке 2:6"), Importer.importLogic(file.getPath()));
		// Neither refused sheet saved any meal.
		assertEquals(0, MongoService.ds.find(MCourse.class).countAll());
	}

	@Test
	public void aReimportTakesCorrectedTranslationsKeepsTheWeightAndRoundsThePrice() throws Exception {
		File file = File.createTempFile("reimport", ".xls");
		writeSheet(file, page("Кафе", "Супы", "Борщ", "Свекла, капуста", "Щи"),
				page("Cafe", "Sups", "Borscht", "beet", "Shchi"), page("Кафе", "Сорпалар", "Борщ", "қызылша", "Щи"));
		// The first sheet has two Russian ingredients against one on each other page, and exactly
		// one message comes back.
		assertEquals(1, Importer.importLogic(file.getPath()).size());
		writeSheet(file, page("Кафе", "Супы", "Борщ", "Свекла", "Щи"),
				page("Cafe", "Soups", "Borscht", "beet", "Shchi"), page("Кафе", "Сорпалар", "Борщ", "қызылша", "Щи"));
		Importer.importLogic(file.getPath());
		// The English category name from the second run replaces Sups.
		assertEquals("Soups", MongoService.ds.find(MCourseCategory.class).get().name.get(LANGS.EN));
		// 4.35 times 100 is 434.99999999999994 in floating point, so the stored 435 needs
		// rounding, not truncation. The empty weight cell leaves the earlier "300" in place.
		Object[][] arrNoWeight = { { "header" }, { "Кафе", "Супы", "Борщ", null, null, 4.35 } };
		writeSheet(file, arrNoWeight, arrNoWeight, arrNoWeight);
		assertEquals(0, Importer.importLogic(file.getPath()).size());
		MCourse mBorscht = MongoService.ds.find(MCourse.class, "name_.EN", "borscht").get();
		assertEquals(435, mBorscht.price);
		assertEquals("300", mBorscht.weight2.get(LANGS.RU));
	}

	@Test
	public void theImportScreenShowsTheErrorsOfARefusedSheetAndImportsNoneOfIt() throws Exception {
		File fileRefused = File.createTempFile("refused", ".xls"), fileGood = File.createTempFile("good", ".xls");
		writeSheet(fileRefused, page("Плохое", "Супы", "Борщ", "Свекла, капуста", "Щи"),
				page("Bad", "Soups", "Borscht", "beet", "Shchi"), page("Жаман", "Сорпалар", "Борщ", "қызылша", "Щи"));
		writeSheet(fileGood, page("Дастархан", "Супы", "Борщ", "Свекла", "Щи"),
				page("Dastarkhan", "Soups", "Borscht", "beet", "Shchi"), page("Дастарқан", "Сорпалар", "Борщ", "қызылша", "Щи"));
		// Creates the admin account that the login below uses.
		InitAdmin.main(new String[0]);
		AdminMain application = AdminTestSupport.start();
		try {
			AdminTestSupport.login(application, "admin", "CHANGE_ME");
			AdminTestSupport.menu(application, "Импорт");
			Upload upload = AdminTestSupport.find(application.COMPONENT, Upload.class).get(0);

			AdminTestSupport.upload(upload, fileRefused);
			// A refused file gives one ERROR notification and leaves no cafe, so none of the file
			// is kept.
			assertEquals(Arrays.asList("ERROR"), AdminTestSupport.notifications(application.getMainWindow()));
			assertEquals(0, MongoService.ds.find(MCafe.class).countAll());

			AdminTestSupport.upload(upload, fileGood);
			assertEquals(0, AdminTestSupport.notifications(application.getMainWindow()).size());
			// After the good upload there is one cafe, under its lowercase Russian name, with its
			// two meals.
			assertEquals(Arrays.asList("дастархан"), MongoService.ds.getCollection(MCafe.class).distinct("name_.RU"));
			assertEquals(2, MongoService.ds.find(MCourse.class).countAll());
		} finally {
			application.close();
		}
	}

	@Test
	public void leavingTheImportScreenDeletesItsTemporaryFile() throws Exception {
		InitAdmin.main(new String[0]);
		AdminMain application = AdminTestSupport.start();
		try {
			AdminTestSupport.login(application, "admin", "CHANGE_ME");
			AdminTestSupport.menu(application, "Импорт");
			// The screen's private file field is read by reflection, and the file already exists
			// once the screen is open.
			Field field = TabAutoImport.class.getDeclaredField("file");
			field.setAccessible(true);
			File file = (File) field.get(application.COMPONENT);
			assertTrue(file.exists());
			// Opening the menu item again replaces the screen, and the old screen's file must be
			// deleted by then.
			AdminTestSupport.menu(application, "Импорт");
			assertFalse(file.exists());
		} finally {
			application.close();
		}
	}
}
