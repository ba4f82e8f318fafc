/*
 * Provides two date helpers. One reads a time-zone token from a date string and falls back to the
 * default zone; the other splits the gap between two dates into day, hour, minute, second and
 * millisecond parts.
 */
package com.quatelin.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {

	private static final TimeZone DEFAULT_TIMEZONE = TimeZone.getDefault();
	/**
	 * These are the zone IDs with a zero raw offset. A parsed zone with offset 0 is accepted only
	 * if its token is one of them, because getTimeZone returns GMT for IDs it does not understand.
	 */
	private static final ArrayList GMT_IDS = new ArrayList() {{addAll (Arrays.asList (TimeZone.getAvailableIDs (0)));}};

	public static TimeZone parseTimeZone(String dateString) {

		TimeZone timeZone;

		try {
			String[] tokens = dateString.split(" ");
			// Takes the second-to-last space-separated token, which in Date.toString-style text is
			// the zone just before the year; a string with fewer than two tokens throws and falls
			// back to the default zone.
			String token = tokens[tokens.length - 2];
			timeZone = TimeZone.getTimeZone(token);
			if (timeZone.getRawOffset() != 0 || GMT_IDS.contains(token)) {
			} else {
				throw new Exception();
			}
		} catch (Exception e) {
			Calendar cal = Calendar.getInstance();
			timeZone = cal.getTimeZone();
		}

		return timeZone;
	}

	public static class DateDifference {
		public short days = 0;
		public short hours = 0;
		public short minutes = 0;
		public short seconds = 0;
		public long milliseconds = 0;
	}

	public static DateDifference getDateDifference(Date date1, Date date2) {
		DateDifference diff = new DateDifference();

		long time1 = date1.getTime();
		long time2 = date2.getTime();

		// Swaps the times so the difference is never negative, whatever order the dates are passed
		// in.
		if (time1 > time2) {
			time1 = date2.getTime();
			time2 = date1.getTime();
		}

		long dTime = time2 - time1;

		// Removes whole units from largest to smallest: for example, 90061001 ms gives 1 day, 1
		// hour, 1 minute, 1 second and 1 ms.
		long register = dTime/(24*3600*1000);
		diff.days = Long.valueOf(register).shortValue();
		dTime = dTime - (register * 24 * 3600 * 1000);
		register = dTime/(3600*1000);
		diff.hours = Long.valueOf(register).shortValue();
		dTime = dTime - (register * 3600 * 1000);
		register = dTime/(60*1000);
		diff.minutes = Long.valueOf(register).shortValue();
		dTime = dTime - (register * 60 * 1000);
		register = dTime/1000;
		diff.seconds = Long.valueOf(register).shortValue();
		dTime = dTime - (register * 1000);
		diff.milliseconds = dTime;

		return diff;
	}
}
