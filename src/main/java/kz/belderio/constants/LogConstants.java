/*
 * Formats epoch milliseconds as day-month-year and time with milliseconds, in the default time
 * zone.
 */
package kz.belderio.constants;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Константы журналов.
 */
public class LogConstants {

	public static String formatDate(long date) {
		return new SimpleDateFormat("dd-MM-yyyy HH:mm:ss.SSS").format(new Date(date));
	}
}
