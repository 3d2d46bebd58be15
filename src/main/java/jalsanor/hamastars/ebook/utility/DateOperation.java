package jalsanor.hamastars.ebook.utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateOperation {

	/**
	 * True when the date (yyyy/MM/dd or yyyy-MM-dd, optionally followed by HH:mm:ss) has passed.
	 * A date without a time lasts to the end of that day. Null, empty or unreadable counts as
	 * expired.
	 */
	public static boolean isExpiredDate(String date) {
		if (date == null || date.trim().equals(""))
			return true;
		String text = date.trim().replace('-', '/').replace('T', ' ');
		try {
			Date end = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).parse(text);
			return new Date().after(end);
		} catch (ParseException e) {
			try {
				Date day = new SimpleDateFormat("yyyy/MM/dd", Locale.US).parse(text);
				return new Date().getTime() >= day.getTime() + 24L * 60 * 60 * 1000;
			} catch (ParseException e2) {
				return true;
			}
		}
	}
}
