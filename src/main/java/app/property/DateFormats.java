/*
 * Converts between dates and text for a fixed set of patterns, one per constant. Each constant
 * lazily builds one English-locale SimpleDateFormat and reuses it for formatting and parsing; only
 * the constant flagged threadSafe formats through a fresh copy of it. Null or unparseable input
 * yields null or an empty string rather than an error, except in parseToMillis, which lets
 * ParseException through.
 */
package app.property;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public enum DateFormats {

	INSTANCE("d MMM yyyy"),
	API("yyyy-MM-dd"),
	DATE_ISO_8601("yyyy-MM-dd HH:mm:ss", true),
	FULL("d MMMM yyyy"),
	MONTH_YEAR("MMMM yyyy"),
	DD_MM_YYYY("dd-MM-yyyy");

	private final boolean threadSafe;
	private final String pattern;
	/**
	 * Created by getFormat on first use and kept for the life of the constant, since getFormat is
	 * only ever passed this constant's own pattern.
	 */
	private SimpleDateFormat cachedFormat;

	DateFormats(String pattern) {
		this.pattern = pattern;
		this.threadSafe = false;
	}

	DateFormats(String pattern, boolean threadSafe) {
		this.pattern = pattern;
		this.threadSafe = threadSafe;
	}

	public String formatMillis(Long millis) {
		Date date = new Date(millis);
		return formatDate(date);
	}

	public String formatCalendar(Calendar calendar) {
		return formatDate(calendar.getTime());
	}

	public String formatDate(Date date) {
		if (date == null) {
			return "";
		}

		if (threadSafe) {
			// The copy keeps this call from touching the cached instance's internal calendar;
			// parsing below still goes through the cached one.
			SimpleDateFormat tempFormat = (SimpleDateFormat) getFormat(pattern).clone();
			return tempFormat.format(date);
		}
		return getFormat(pattern).format(date);
	}

	public Long parseToMillis(String date) throws ParseException {
		if (TextUtils.isEmpty(date)) {
			return null;
		}

		return getFormat(pattern).parse(date).getTime();
	}

	public Date parseDate(CharSequence date) {
		Date newDate = null;
		try {
			// String.valueOf turns a null sequence into the text "null", which fails to parse; an
			// empty string makes parseToMillis return null, and then the unboxing throws, so every
			// failure ends as a null result.
			Long millis = parseToMillis(String.valueOf(date));
			newDate = new Date(millis);
		} catch (Exception e) {
		}
		return newDate;
	}

	private SimpleDateFormat getFormat(String pattern) {
		if (cachedFormat == null) {
			cachedFormat = new SimpleDateFormat(pattern, Locale.ENGLISH);
		}
		return cachedFormat;
	}
}
