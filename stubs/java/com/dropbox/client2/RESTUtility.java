// Replacement for the Dropbox Android SDK (com.dropbox.client2): reads and writes the date text
// of DropboxAPI.Entry.modified, e.g. "Sat, 21 Aug 2010 22:31:20 +0000".
package com.dropbox.client2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class RESTUtility {

	private static final String DATE_PATTERN = "EEE, dd MMM yyyy HH:mm:ss Z";

	private RESTUtility() {
	}

	/** The date the text names, or null when the text is not in that form. */
	public static Date parseDate(String date) {
		if (date == null) {
			return null;
		}
		try {
			return newFormat().parse(date);
		} catch (ParseException error) {
			return null;
		}
	}

	static String formatDate(Date date) {
		return newFormat().format(date);
	}

	private static SimpleDateFormat newFormat() {
		SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN, Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format;
	}
}
