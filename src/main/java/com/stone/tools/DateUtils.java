package com.stone.tools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting for the file lists.
 */
public class DateUtils {

	/**
	 * Formats a time stamp given as text in milliseconds since the epoch as
	 * "yyyy-MM-dd HH:mm:ss" in the device's time zone.
	 */
	public static String getTimeStampToStringYYYY_MM_DD_HH_MM_SS_EN(String timeStampMillis) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
		return format.format(new Date(Long.parseLong(timeStampMillis.trim())));
	}
}
