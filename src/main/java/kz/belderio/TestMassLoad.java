/*
 * Generates load-test data in Mongo: 20 cafe types, each with 50 cafes in city 4. It then adds two
 * sales and 50 feedbacks for every cafe in the database, not only for those just created.
 */
package kz.belderio;

import kz.belderio.constants.InterfaceConstants;
import kz.belderio.db.MongoService;
import kz.belderio.db.model.MCafe;
import kz.belderio.db.model.MCafeType;
import kz.belderio.db.model.MFeedback;
import kz.belderio.db.model.MSale;

public class TestMassLoad {

	public static void main(String[] args) throws Exception {
		for (int f = 0; f < 20; ++f) {
			final MCafeType mCafeType = new MCafeType();
			mCafeType.ID = MongoService.getUniqueID(MCafeType.class);
			mCafeType.name.put(InterfaceConstants.LANGS.RU, "категория" + f);
			mCafeType.name.put(InterfaceConstants.LANGS.EN, "category " + f);
			mCafeType.name.put(InterfaceConstants.LANGS.KZ, "фырк-фырк " + f);
			MongoService.save(mCafeType);

			for (int i = 0; i < 50; ++i) {
				final MCafe mCafe = new MCafe();
				mCafe.ID = MongoService.getUniqueID(MCafe.class);
				// The number is string concatenation, not a sum: f = 2 and i = 5 give "кафе" +
				// 2000 + 5, that is "кафе20005".
				mCafe.name.put(InterfaceConstants.LANGS.RU, "кафе" + (f * 1000) + i);
				mCafe.name.put(InterfaceConstants.LANGS.EN, "cafe " + (f * 1000) + i);
				mCafe.name.put(InterfaceConstants.LANGS.KZ, "чай-хана " + (f * 1000) + i);
				mCafe.types.add(mCafeType.ID);
				mCafe.city = 4;
				mCafe.image = "17.jpg";
				MongoService.save(mCafe);
			}
		}
		// getList reads all cafes back, so cafes stored before this run also get sales and
		// feedbacks.
		for (final MCafe mCafe : MongoService.getList(MCafe.class)) {
			final MSale mSale = new MSale();
			mSale.ID = MongoService.getUniqueID(MSale.class);
			mSale.CID = mCafe.ID;
			// The current time in milliseconds makes the names differ between runs, though calls
			// within the same millisecond give the same text.
			mSale.name.put(InterfaceConstants.LANGS.RU, "акция" + System.currentTimeMillis());
			mSale.name.put(InterfaceConstants.LANGS.EN, "акция " + System.currentTimeMillis());
			mSale.name.put(InterfaceConstants.LANGS.KZ, "акция " + System.currentTimeMillis());
			mSale.image = "41.jpg";
			MongoService.save(mSale);

			final MSale mSale2 = new MSale();
			mSale2.ID = MongoService.getUniqueID(MSale.class);
			mSale2.CID = mCafe.ID;
			mSale2.name.put(InterfaceConstants.LANGS.RU, "акция" + System.currentTimeMillis());
			mSale2.name.put(InterfaceConstants.LANGS.EN, "акция " + System.currentTimeMillis());
			mSale2.name.put(InterfaceConstants.LANGS.KZ, "акция " + System.currentTimeMillis());
			mSale2.image = "44.jpg";
			MongoService.save(mSale2);

			for (int i = 0; i < 50; ++i) {
				final MFeedback mFeedback = new MFeedback();
				mFeedback.ID = MongoService.getUniqueID(MFeedback.class);
				mFeedback.CID = mCafe.ID;
				// Math.random() is in [0, 1), so the rate is 0, 1, 2 or 3.
				mFeedback.rate = (int) (Math.random() * 4);
				mFeedback.text.put(InterfaceConstants.LANGS.RU, "Отзыв" + System.currentTimeMillis());
				mFeedback.text.put(InterfaceConstants.LANGS.EN, "Отзыв" + System.currentTimeMillis());
				mFeedback.text.put(InterfaceConstants.LANGS.KZ, "Отзыв" + System.currentTimeMillis());
				MongoService.save(mFeedback);

			}

		}
	}

}
