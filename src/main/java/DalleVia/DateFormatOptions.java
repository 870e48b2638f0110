package DalleVia;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * The patterns (SimpleDateFormat) that timestamp, date and time parameters are written with, and
 * the time zone; a null pattern or zone means the built-in one.
 */
final class DateFormatOptions {
	static final String TIMESTAMP = "yyyy-MM-dd HH:mm:ss.SSS";
	static final String DATE = "yyyy-MM-dd";
	static final String TIME = "HH:mm:ss.SSS";

	final String timestampFormat;
	final String dateFormat;
	final String timeFormat;
	final TimeZone timeZone;

	DateFormatOptions(String timestampFormat, String dateFormat, String timeFormat, TimeZone timeZone) {
		this.timestampFormat = timestampFormat;
		this.dateFormat = dateFormat;
		this.timeFormat = timeFormat;
		this.timeZone = timeZone;
	}

	/**
	 * Formats a value with the given pattern, or with the fallback when the pattern is null.
	 */
	static String format(java.util.Date value, String pattern, String fallback, TimeZone zone) {
		SimpleDateFormat f = new SimpleDateFormat(pattern != null ? pattern : fallback);
		if (zone != null) {
			f.setTimeZone(zone);
		}
		return f.format(value);
	}
}
