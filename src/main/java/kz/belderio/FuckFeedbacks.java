/*
 * Fills the database with generated feedback: for every stored cafe it saves 15 feedback records.
 * Each text is ten consecutive lines of the file given as the first argument, the same for every
 * language. The reader and path are shared static state, so each feedback continues where the
 * previous one stopped.
 */
package kz.belderio;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

import kz.belderio.constants.InterfaceConstants;
import kz.belderio.db.MongoService;
import kz.belderio.db.model.MCafe;
import kz.belderio.db.model.MFeedback;

/**
 * Генерация отзывов.
 * 
 *
 */
public class FuckFeedbacks {

	private static BufferedReader in;

	private static String sPath;

	/**
	 * Запуск генерации.
	 * 
	 * @param args
	 *            Параметры запуска.
	 * @throws Exception
	 *             Случай, когда не удалось сгенерировать отзывы.
	 */
	public static void main(final String[] args) throws Exception {
		sPath = args[0];
		in = new BufferedReader(new InputStreamReader(new FileInputStream(sPath), "UTF8"));
		for (final MCafe mCafe : MongoService.getList(MCafe.class)) {
			for (int f = 0; f < 15; f++) {
				final MFeedback mFeedback = new MFeedback();
				mFeedback.ID = MongoService.getUniqueID(MFeedback.class);

				final String sLine = readLine();

				System.out.println(sLine);

				for (final InterfaceConstants.LANGS lang : InterfaceConstants.LANGS.values()) {
					mFeedback.text.put(lang, sLine);
				}

				mFeedback.CID = mCafe.ID;
				MongoService.save(mFeedback);
			}
		}
	}

	/**
	 * Joins the next ten non-null lines with no separator and reopens the file when it reaches the
	 * end. iRewound holds the count at the last reopen, so reaching the end again with no new line
	 * means the file has no lines. For an empty file, iRewound goes from -1 to 0, the file is
	 * reopened, the end comes with iCounter still 0, and the method throws. An IOException returns
	 * null.
	 */
	private static String readLine() throws FileNotFoundException {
		try {
			final StringBuilder sbBuilder = new StringBuilder();
			int iCounter = 0;
			int iRewound = -1;
			while (iCounter < 10) {
				final String sLine = in.readLine();
				if (sLine == null) {
					// Файл закончился — читаем его заново с начала.
					if (iRewound == iCounter) // с начала не прочитано ни строки
						throw new IllegalStateException("Файл пуст: " + sPath);
					iRewound = iCounter;
					in.close();
					in = new BufferedReader(new InputStreamReader(new FileInputStream(sPath), "UTF8"));
				} else {
					sbBuilder.append(sLine);
					++iCounter;
				}
			}
			return sbBuilder.toString();
		} catch (final IOException e) {
			return null;
		}
	}

}
