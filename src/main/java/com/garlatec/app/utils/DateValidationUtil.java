package com.garlatec.app.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateValidationUtil {
	/** The date format the server sends subscription dates in. */
	public static final String DATE_FORMAT = "yyyy-MM-dd";

	/**
	 * A subscription is expired once its expiry date is before today; it still runs on that day.
	 * A date that can't be read counts as expired.
	 */
	public static boolean isExpired(String expireDate) {
		SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
		try {
			Date expire = format.parse(expireDate);
			Date today = format.parse(format.format(new Date()));
			return expire.before(today);
		} catch (ParseException e) {
			return true;
		}
	}
}
