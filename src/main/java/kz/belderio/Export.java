/*
 * Runs the SQLite export once per language, writing one dated file for each LANGS value into the
 * directory given as the first argument.
 */
package kz.belderio;

import java.util.HashMap;

import kz.belderio.constants.InterfaceConstants;
import kz.belderio.db.model.MCafe;
import kz.belderio.db.model.MCafeImage;
import kz.belderio.db.model.MCafeType;
import kz.belderio.db.model.MCity;
import kz.belderio.db.model.MCourse;
import kz.belderio.db.model.MCourseCategory;
import kz.belderio.db.model.MFeedback;
import kz.belderio.db.model.MIngredient;
import kz.belderio.db.model.MNews;
import kz.belderio.db.model.MPhone;
import kz.belderio.db.model.MSale;
import kz.belderio.db.model.MServiceType;

/**
 * Класс выгрузки.
 * 
 *
 */
public class Export {

	/**
	 * Запуск выгрузки.
	 * 
	 * @param args
	 *            Параметры запуска.
	 */
	public static void main(final String[] args) {
		// Keys become SQLite table names and link-table prefixes in DbExport, and each value is
		// the model class whose Mongo records fill that table; a HashMap gives no fixed table
		// order.
		final HashMap<String, Class> map = new HashMap<String, Class>();

		map.put("feedback", MFeedback.class);
		map.put("cafe", MCafe.class);
		map.put("ingredient", MIngredient.class);
		map.put("course", MCourse.class);
		map.put("sale", MSale.class);
		map.put("news", MNews.class);
		map.put("service_types", MServiceType.class);
		map.put("cafe_types", MCafeType.class);
		map.put("course_category", MCourseCategory.class);
		map.put("city", MCity.class);
		map.put("phone", MPhone.class);
		map.put("cafe_image", MCafeImage.class);

		for (final InterfaceConstants.LANGS lang : InterfaceConstants.LANGS.values()) {
			DbExport.export(args[0], map, lang);
		}

	}
}
