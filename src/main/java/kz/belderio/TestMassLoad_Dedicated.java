/*
 * Multiplies one sample data set for load testing: the cafe, sale, news and feedback stored with
 * ID 1 serve as templates. Each of 300 rounds saves a new copy of each under a fresh unique ID.
 * The sale, news and feedback copies are linked to the new cafe through CID rather than to the
 * template's cafe, so every new cafe gets exactly one of each.
 */
package kz.belderio;

import kz.belderio.db.MongoService;
import kz.belderio.db.model.MCafe;
import kz.belderio.db.model.MFeedback;
import kz.belderio.db.model.MNews;
import kz.belderio.db.model.MSale;

/**
 * Создание тестовых данных для нагрузочного тестирования.
 * 
 *
 */
public class TestMassLoad_Dedicated {

	/**
	 * Запуск создания тестовых данных.
	 * 
	 * @param args
	 *            Параметры запуска.
	 * @throws Exception
	 *             Случай, когда не удалось создать данные.
	 */
	public static void main(final String[] args) throws Exception {

		final MCafe mCafe = MongoService.get(MCafe.class, 1);
		final MSale mSale = MongoService.get(MSale.class, 1);
		final MNews mNews = MongoService.get(MNews.class, 1);
		final MFeedback mFeedback = MongoService.get(MFeedback.class, 1);

		for (int f = 0; f < 300; ++f) {

			// Only the fields listed here are taken from the template; any other field of the new
			// cafe keeps whatever new MCafe() sets.
			final MCafe mCafeNew = new MCafe();
			mCafeNew.ID = MongoService.getUniqueID(MCafe.class);

			mCafeNew.city = mCafe.city;
			mCafeNew.coordinates = mCafe.coordinates;
			mCafeNew.description = mCafe.description;
			mCafeNew.image = mCafe.image;
			mCafeNew.name = mCafe.name;
			mCafeNew.ownerID = mCafe.ownerID;
			mCafeNew.phone = mCafe.phone;
			mCafeNew.price = mCafe.price;
			mCafeNew.rate = mCafe.rate;
			mCafeNew.service = mCafe.service;
			mCafeNew.timeClose = mCafe.timeClose;
			mCafeNew.timeOpen = mCafe.timeOpen;
			mCafeNew.types = mCafe.types;

			MongoService.save(mCafeNew);

			final MSale mSaleNew = new MSale();
			mSaleNew.ID = MongoService.getUniqueID(MSale.class);
			mSaleNew.date_from = mSale.date_from;
			mSaleNew.date_to = mSale.date_to;
			mSaleNew.date_notification = mSale.date_notification;
			mSaleNew.image = mSale.image;
			mSaleNew.name = mSale.name;
			mSaleNew.description = mSale.description;
			// Uses the ID assigned to the new cafe when it was built in this round, so each copy
			// points at its own cafe.
			mSaleNew.CID = mCafeNew.ID;
			MongoService.save(mSaleNew);

			final MNews mNewsNew = new MNews();
			mNewsNew.ID = MongoService.getUniqueID(MNews.class);
			mNewsNew.date_notification = mNews.date_notification;
			mNewsNew.image = mNews.image;
			mNewsNew.name = mNews.name;
			mNewsNew.description = mNews.description;
			mNewsNew.CID = mCafeNew.ID;
			MongoService.save(mNewsNew);

			final MFeedback mFeedbackNew = new MFeedback();
			mFeedbackNew.ID = MongoService.getUniqueID(MFeedback.class);
			mFeedbackNew.ownerID = mFeedback.ownerID;
			mFeedbackNew.rate = mFeedback.rate;
			mFeedbackNew.text = mFeedback.text;
			mFeedbackNew.UID = mFeedback.UID;
			mFeedbackNew.CID = mCafeNew.ID;
			MongoService.save(mFeedbackNew);

		}
	}

}
