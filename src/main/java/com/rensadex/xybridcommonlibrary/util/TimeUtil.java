package com.rensadex.xybridcommonlibrary.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Time formatting shared by the CSV files.
 */
public class TimeUtil {

	/**
	 * Formats milliseconds since the epoch as "yyyy-MM-dd HH:mm:ss.SSS" in the default time zone,
	 * the form CsvReader parses back to the same value.
	 *
	 * @param utc milliseconds since the epoch
	 * @return the formatted time
	 */
	public static String ConvertUTCTimeString(long utc) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		return dateFormat.format(new Date(utc));
	}
}
