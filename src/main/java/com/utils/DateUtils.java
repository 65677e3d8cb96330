/*
 * Static helpers that read the clock and format dates with SimpleDateFormat patterns.
 * formatDateTime and getNowTime share a dash-separated pattern, while formatTimestamp uses slashes
 * and takes seconds.
 */
package com.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
	public static long currentTimeMillis(){
		return (new Date()).getTime();
	}
	/** Now, as formatDateTime writes it. */
	public static String getNowTime() {
		return formatDateTime(new Date());
	}
	public static String formatDate(Date date, String mask) {
		// A new formatter is built on each call, in the default locale and time zone.
		SimpleDateFormat dateFormat = new SimpleDateFormat(mask);
		return dateFormat.format(date);
	}

	public static String formatDateTime(Date date) {
		return formatDate(date, "yyyy-MM-dd HH:mm:ss");
	}
	/**
	 * Formats a timestamp given in seconds.
	 */
	public static String formatTimestamp(long timestap) {
		 DateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		 // Seconds are multiplied by 1000 to get milliseconds, so 1 becomes 1000 ms.
		 return sdf.format(new Date(timestap*1000));
	}
}
