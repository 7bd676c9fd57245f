/*
 * Reads a three-sheet .xls menu workbook and writes its cafes, dish categories, dishes and
 * ingredients into MongoDB. Sheet 0 drives the walk row by row, and sheets 1 and 2 are read at the
 * same row and column for the English and Kazakh text of each Russian value. Parsing fills the
 * static maps and meal list, which are reset at the start of every call. Data problems are
 * gathered as messages and, if there are any, returned before anything is saved; a structural
 * failure ends the run with ImportException instead. Only an error-free sheet is logged as a table
 * and then upserted entity by entity.
 */
package kz.belderio.admin.autoimport;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kz.belderio.admin.autoimport.exceptions.ImportException;
import kz.belderio.admin.autoimport.model.PCafe;
import kz.belderio.admin.autoimport.model.PCategory;
import kz.belderio.admin.autoimport.model.PIngredient;
import kz.belderio.admin.autoimport.model.PMeal;
import kz.belderio.constants.InterfaceConstants;
import kz.belderio.db.MongoService;
import kz.belderio.db.model.MCafe;
import kz.belderio.db.model.MCourse;
import kz.belderio.db.model.MCourseCategory;
import kz.belderio.db.model.MIngredient;
import kz.belderio.logs.LogTableFormatter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;

public class Importer{
	private static Log log = LogFactory.getLog(Importer.class);

	private final static String LOG = "[XLS Import] ";
	/**
	 * Parse-time state shared by importLogic and the two helpers; cafes and categories are keyed
	 * by their lowercased Russian name.
	 */
	private static Map<String, PCafe> mapCafes = new HashMap<String, PCafe>();
	private static Map<String, PCategory> mapCategories = new HashMap<String, PCategory>();
	/**
	 * Keyed by the trimmed, lowercased Russian name, so an ingredient repeated across dishes
	 * becomes one object.
	 */
	private static Map<String, PIngredient> mapIngredients = new HashMap<String, PIngredient>();
	/**
	 * Meals in sheet order; the save phase walks this list.
	 */
	private static List<PMeal> listMeals = new ArrayList<PMeal>();
	
	/**
	 * Returns the data errors found; an empty list means every meal was saved. Unreadable files
	 * and any row that fails structurally throw ImportException instead.
	 */
	public static List<String> importLogic(String sFile) throws ImportException{
		List<String> listErrors = new ArrayList<String>();
		listMeals.clear(); // блюда прошлого (в том числе отвергнутого) листа
		mapCafes.clear(); // и его кафе, категории и ингредиенты с их переводами
		mapCategories.clear();
		mapIngredients.clear();
		HSSFWorkbook myWorkBook = null;
		try {
			FileInputStream myInput = new FileInputStream(sFile);
			POIFSFileSystem myFileSystem;
			myFileSystem =new POIFSFileSystem(myInput);
			myWorkBook =new HSSFWorkbook(myFileSystem);
		} catch (Exception e) {
			// -1, -1 marks a failure before any row or cell was reached.
			throw new ImportException(-1, -1, "I/O problem:"+e.toString());
		}
		
		HSSFSheet mySheet = myWorkBook.getSheetAt(0);

		Iterator<Row> rowIter = mySheet.rowIterator();
		// Current cafe; it carries over to following rows whose cafe cell is empty or absent, so a
		// cafe needs writing only on its first row.
		PCafe pCafe = null;

		int iRowNumber = 0;
		while (rowIter.hasNext()) {

			// Counts cells consumed in this row; the count is reported with ImportException.
			int iCellNumber = 0;

			try {

				HSSFRow myRow = (HSSFRow) rowIter.next();
				// the first row is the header
				if (++iRowNumber == 1)
					continue;
				Iterator<Cell> cellIter = myRow.cellIterator();

				// cellIterator skips undefined cells, so the first cell need not be column 0; a
				// row with no cells throws here and aborts the import.
				HSSFCell cellTmp = (HSSFCell) cellIter.next();
				iCellNumber++;
				PCategory pCategory;
				int iIndex = cellTmp.getColumnIndex();
				// Column 0 is the cafe; when it is absent the first cell is taken as the category.
				if (iIndex == 0) {

					PCafe tmp = processCafe(myWorkBook, cellTmp);
					if (tmp != null)
						pCafe = tmp;

					HSSFCell cellCategory = (HSSFCell) cellIter.next();
					pCategory = processCategory(myWorkBook, cellCategory);

				} else {
					pCategory = processCategory(myWorkBook, cellTmp);
				}

				// A row with an empty category is skipped entirely, dish included.
				if (pCategory == null)
					continue;

				PMeal pMeal;

				HSSFCell cellMeal = (HSSFCell) cellIter.next();
				iCellNumber++;
				String sMeal = cellMeal.getStringCellValue();
				// "".endsWith(s) is true only for an empty s, so this accepts any non-empty name.
				if (sMeal != null && !"".endsWith(sMeal)) {
					pMeal = new PMeal();
					pMeal.name_ = sMeal.toLowerCase();
					pMeal.name_rus = sMeal;
					// Sheets 1 and 2 must hold a row and cell at the same position, otherwise the
					// null access is caught below and the whole import fails.
					pMeal.name_eng = myWorkBook
							.getSheetAt(1)
							.getRow(cellMeal.getRowIndex())
							.getCell(cellMeal.getColumnIndex())
							.getStringCellValue();
					pMeal.name_kaz = myWorkBook
							.getSheetAt(2)
							.getRow(cellMeal.getRowIndex())
							.getCell(cellMeal.getColumnIndex())
							.getStringCellValue();
					
					pMeal.category = pCategory;
					pMeal.cafe = pCafe;
					// The meal is still added so the rest of the row is checked and its errors
					// reported too.
					if (pCafe == null)
						listErrors.add("не указано кафе в строке "+(cellMeal.getRowIndex()+1));
					
					listMeals.add(pMeal);

					HSSFCell cellDescription = (HSSFCell) cellIter.next();
					iCellNumber++;
					// Optional columns are recognised by index: with all present the cells are 3
					// description, 4 weight, 5 price, 6 ingredients; without a description the
					// next cell is 4 and is read as weight, and without both the cell after the
					// dish is taken as the price.
					if (cellDescription.getColumnIndex() == 3){
					
						pMeal.description_rus = myWorkBook
								.getSheetAt(0)
								.getRow(cellDescription.getRowIndex())
								.getCell(cellDescription.getColumnIndex())
								.getStringCellValue();
						
						pMeal.description_eng = myWorkBook
								.getSheetAt(1)
								.getRow(cellDescription.getRowIndex())
								.getCell(cellDescription.getColumnIndex())
								.getStringCellValue();
						
						pMeal.description_kaz = myWorkBook
								.getSheetAt(2)
								.getRow(cellDescription.getRowIndex())
								.getCell(cellDescription.getColumnIndex())
								.getStringCellValue();
						
						cellDescription = (HSSFCell) cellIter.next();
					
					}
					iCellNumber++;

					if (cellDescription.getColumnIndex() == 4) {

						pMeal.weight_rus = myWorkBook
								.getSheetAt(0)
								.getRow(cellDescription.getRowIndex())
								.getCell(cellDescription.getColumnIndex())
								.getStringCellValue();
						
						pMeal.weight_eng = myWorkBook
								.getSheetAt(1)
								.getRow(cellDescription.getRowIndex())
								.getCell(cellDescription.getColumnIndex())
								.getStringCellValue();
						
						pMeal.weight_kaz = myWorkBook
								.getSheetAt(2)
								.getRow(cellDescription.getRowIndex())
								.getCell(cellDescription.getColumnIndex())
								.getStringCellValue();
	
						cellDescription = (HSSFCell) cellIter.next();
					}
					iCellNumber++;

					try {
						// A blank cell would read as 0.0 through POI, so it is forced into the
						// price error.
						if (cellDescription.getCellType() == CellType.BLANK)
							throw new IllegalStateException();
						double dblPrice = cellDescription
								.getNumericCellValue();
						// Stored in hundredths: 12.5 becomes 1250.
						pMeal.price = (int) Math.round(dblPrice * 100);
					} catch (Exception e) {
						// Text in the price cell makes getNumericCellValue throw and lands here.
						listErrors.add("цена НЕ число в ячейке "+(cellDescription.getRowIndex()+1)+":"+(cellDescription.getColumnIndex()+1));
					}

					// Ingredients are optional; with no trailing cell the meal keeps none.
					if (cellIter.hasNext()) {
						HSSFCell cellIngredients = (HSSFCell) cellIter.next();
						iCellNumber++;
						String sIngredientsRus = cellIngredients
								.getStringCellValue();

						if (sIngredientsRus != null
								&& !"".endsWith(sIngredientsRus)) {

							String sIngredientsEng = myWorkBook
									.getSheetAt(1)
									.getRow(cellIngredients.getRowIndex())
									.getCell(cellIngredients.getColumnIndex())
									.getStringCellValue();
							String sIngredientsKaz = myWorkBook
									.getSheetAt(2)
									.getRow(cellIngredients.getRowIndex())
									.getCell(cellIngredients.getColumnIndex())
									.getStringCellValue();

							String[] arrstrIngredientsRus = sIngredientsRus
									.split(",");
							String[] arrstrIngredientsEng = sIngredientsEng
									.split(",");
							String[] arrstrIngredientsKaz = sIngredientsKaz
									.split(",");

							// Items pair up by position across the three sheets, so all three
							// lists must be the same length.
							if (arrstrIngredientsRus.length == arrstrIngredientsEng.length &&
									arrstrIngredientsEng.length == arrstrIngredientsKaz.length){
								
								int iIngredient = 0;
								for (String sIngredient : arrstrIngredientsRus) {
	
									sIngredient = sIngredient.trim();
									// The first occurrence fixes the translations; later rows with
									// the same Russian name reuse that object.
									PIngredient pIngredient = mapIngredients
											.get(sIngredient.toLowerCase());
	
									if (pIngredient == null) {
										pIngredient = new PIngredient();
										pIngredient.name_ = sIngredient
												.toLowerCase();
										pIngredient.name_rus = sIngredient;
										pIngredient.name_eng = arrstrIngredientsEng[iIngredient].trim();
										pIngredient.name_kaz = arrstrIngredientsKaz[iIngredient].trim();
										mapIngredients.put(pIngredient.name_,
												pIngredient);
									}
	
									pMeal.setIngrediens.add(pIngredient);
									iIngredient++;
	
								}
							}else{
								listErrors.add("русский, английский и казахский листы НЕ совпадают по кол-ву ингредиентов в ячейке "+(cellIngredients.getRowIndex()+1)+":"+(cellIngredients.getColumnIndex()+1));
							}
						}
					}
				}

			} catch (Throwable e) {
				e.printStackTrace();
				// Any failure, such as a missing translation cell or a wrong cell type, aborts the
				// whole import with the row count, header included, and cells consumed.
				throw new ImportException(iRowNumber, iCellNumber, e.toString());
			}

		}

		// Any data error means nothing is written to the database.
		if (listErrors.size() > 0)
			return listErrors;
		
		// Audit table: a language header, then per meal the cafe, category and dish in three
		// languages plus its ingredients.
		LogTableFormatter ltf = new LogTableFormatter(1,true);
		ltf.addCell("RUS");
		ltf.addCell("ENG");
		ltf.addCell("KAZ");
		ltf.newSeparator();
		
		for(PMeal pMeal:listMeals){
			// cafe is non-null here, because a missing cafe produced an error and returned above.
			ltf.addCell(pMeal.cafe.name_rus);
			ltf.addCell(pMeal.cafe.name_eng);
			ltf.addCell(pMeal.cafe.name_kaz);
			
			ltf.addCell(pMeal.category.name_rus);
			ltf.addCell(pMeal.category.name_eng);
			ltf.addCell(pMeal.category.name_kaz);
			
			
			ltf.addCell(pMeal.name_rus);
			ltf.addCell(pMeal.name_eng);
			ltf.addCell(pMeal.name_kaz);
			ltf.addCell(pMeal.setIngrediens);
			ltf.br();
		}

		log.info(LOG+"\n"+ltf.toString());

		for(PMeal pMeal:listMeals){
			
			// Matched on the lowercased Russian name; an existing cafe keeps its stored names and
			// is only undeleted.
			MCafe mCafe = MongoService.ds.find(MCafe.class, "name_"+"."+InterfaceConstants.LANGS.RU, pMeal.cafe.name_).get();
			if (mCafe == null){
				mCafe = new MCafe();
				mCafe.ID = MongoService.getUniqueID(MCafe.class);
				mCafe.name.put(InterfaceConstants.LANGS.RU, pMeal.cafe.name_rus);
				mCafe.name.put(InterfaceConstants.LANGS.EN, pMeal.cafe.name_eng);
				mCafe.name.put(InterfaceConstants.LANGS.KZ, pMeal.cafe.name_kaz);
			}
			// Re-importing revives a soft-deleted cafe.
			mCafe.deleted = false;
			MongoService.save(mCafe);

			MCourseCategory mCourseCategory = MongoService.ds.find(MCourseCategory.class, "name_"+"."+InterfaceConstants.LANGS.RU, pMeal.category.name_).get();
			if (mCourseCategory == null){
				mCourseCategory = new MCourseCategory();
				mCourseCategory.ID = MongoService.getUniqueID(MCourseCategory.class);
				mCourseCategory.name.put(InterfaceConstants.LANGS.RU, pMeal.category.name_rus);
				mCourseCategory.name.put(InterfaceConstants.LANGS.EN, pMeal.category.name_eng);
				mCourseCategory.name.put(InterfaceConstants.LANGS.KZ, pMeal.category.name_kaz);
			}
			mCourseCategory.deleted = false;
			MongoService.save(mCourseCategory);

			
			// Also filtered by the cafe ID, so the same dish name in two cafes gives two separate
			// courses.
			MCourse mCourse = MongoService.ds.find(MCourse.class, "name_"+"."+InterfaceConstants.LANGS.RU, pMeal.name_).filter("CID", mCafe.ID).get();
			if (mCourse == null){
				mCourse = new MCourse();
				mCourse.ID = MongoService.getUniqueID(MCourse.class);
				mCourse.name.put(InterfaceConstants.LANGS.RU, pMeal.name_rus);
				mCourse.name.put(InterfaceConstants.LANGS.EN, pMeal.name_eng);
				mCourse.name.put(InterfaceConstants.LANGS.KZ, pMeal.name_kaz);
			}

			// Only values present in the sheet overwrite, so an existing course keeps a
			// description or weight left blank here.
			if (pMeal.description_rus != null)
				mCourse.description.put(InterfaceConstants.LANGS.RU, pMeal.description_rus);

			if (pMeal.description_eng != null)
				mCourse.description.put(InterfaceConstants.LANGS.EN, pMeal.description_eng);

			if (pMeal.description_kaz != null)
				mCourse.description.put(InterfaceConstants.LANGS.KZ, pMeal.description_kaz);
			
			if (pMeal.weight_rus != null)
				mCourse.weight2.put(InterfaceConstants.LANGS.RU, pMeal.weight_rus);
			if (pMeal.weight_eng != null)
				mCourse.weight2.put(InterfaceConstants.LANGS.EN, pMeal.weight_eng);
			if (pMeal.weight_kaz != null)
				mCourse.weight2.put(InterfaceConstants.LANGS.KZ, pMeal.weight_kaz);

			mCourse.CID = mCafe.ID;
			mCourse.category = mCourseCategory.ID;
			mCourse.deleted = false;
			
			// Rebuilt from scratch so ingredients removed from the sheet drop off the course.
			mCourse.ingredient.clear();
			for(PIngredient pIngredient:pMeal.setIngrediens){
				
				// Ingredient lookup is global, not per cafe.
				MIngredient mIngredient = MongoService.ds.find(MIngredient.class, "name_"+"."+InterfaceConstants.LANGS.RU, pIngredient.name_).get();

				if (mIngredient == null){
					mIngredient = new MIngredient();
					mIngredient.ID = MongoService.getUniqueID(MIngredient.class);
					mIngredient.name.put(InterfaceConstants.LANGS.RU, pIngredient.name_rus);
					mIngredient.name.put(InterfaceConstants.LANGS.EN, pIngredient.name_eng);
					mIngredient.name.put(InterfaceConstants.LANGS.KZ, pIngredient.name_kaz);
					try{
						MongoService.save(mIngredient);
						mCourse.ingredient.add(mIngredient.ID);
					} catch (Exception e){
						// The three names identify the failing ingredient; as an Error it
						// propagates past handlers that catch only exceptions.
						throw new Error (pIngredient.name_rus+", "+pIngredient.name_eng+", "+pIngredient.name_kaz, e);
					}
				}else{
					mIngredient.deleted = false;
					MongoService.save(mIngredient);
					mCourse.ingredient.add(mIngredient.ID);
				}
			}

			mCourse.price = pMeal.price;
			// The course takes its owner from the cafe.
			mCourse.ownerID = mCafe.ownerID;
			MongoService.save(mCourse);
		}


		
		return listErrors;
	}
	
	/**
	 * Returns a new PCafe for a non-empty cell and null otherwise; unlike processCategory it
	 * replaces any earlier entry of the same name.
	 */
	private static PCafe processCafe(HSSFWorkbook myWorkBook, HSSFCell cellCafe){
		String sCafe = cellCafe.getStringCellValue();
		if (sCafe != null && !"".endsWith(sCafe)) {
			PCafe pCafe = new PCafe();
			pCafe.name_ = sCafe.toLowerCase();
			pCafe.name_rus = sCafe;
			pCafe.name_eng = myWorkBook
					.getSheetAt(1)
					.getRow(cellCafe.getRowIndex())
					.getCell(cellCafe.getColumnIndex())
					.getStringCellValue();
			pCafe.name_kaz = myWorkBook
					.getSheetAt(2)
					.getRow(cellCafe.getRowIndex())
					.getCell(cellCafe.getColumnIndex())
					.getStringCellValue();
			
			mapCafes.put(pCafe.name_, pCafe);
			return pCafe;
		}
		return null;		
	}
	
	/**
	 * Returns the category for a non-empty cell, reusing the first object seen for that lowercased
	 * name, or null for an empty cell.
	 */
	private static PCategory processCategory(HSSFWorkbook myWorkBook, HSSFCell cellCategory){
		String sCategory = cellCategory.getStringCellValue();
		if (sCategory != null && !"".endsWith(sCategory)) {

			PCategory pCategory = mapCategories.get(sCategory.toLowerCase());

			if (pCategory == null) {
				pCategory = new PCategory();
				pCategory.name_ = sCategory.toLowerCase();
				pCategory.name_rus = sCategory;
				pCategory.name_eng = myWorkBook
						.getSheetAt(1)
						.getRow(cellCategory.getRowIndex())
						.getCell(cellCategory.getColumnIndex())
						.getStringCellValue();
				pCategory.name_kaz = myWorkBook
						.getSheetAt(2)
						.getRow(cellCategory.getRowIndex())
						.getCell(cellCategory.getColumnIndex())
						.getStringCellValue();
				mapCategories.put(pCategory.name_, pCategory);
			}
			return pCategory;
		}
		return null;
	}
	
}
