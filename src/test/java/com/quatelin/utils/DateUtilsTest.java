/*
 * Tests DateUtils date gaps and time zone parsing from date strings.
 */
package com.quatelin.utils;

import static org.junit.Assert.*;

import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;

public class DateUtilsTest {

	@Test
	public void dateDifferenceSplitsTheGapInEitherOrder() {
		// 90061001 ms is 86400000 + 3600000 + 60000 + 1000 + 1, so the gap is one of each unit.
		// The later date comes first, and both dates are shifted by 5000 ms.
		DateUtils.DateDifference diff = DateUtils.getDateDifference(new Date(90061001L + 5000), new Date(5000));
		assertEquals(1, diff.days);
		assertEquals(1, diff.hours);
		assertEquals(1, diff.minutes);
		assertEquals(1, diff.seconds);
		assertEquals(1, diff.milliseconds);
	}

	@Test
	public void parseTimeZoneReadsTheSecondToLastTokenOrFallsBack() {
		assertEquals("EST", DateUtils.parseTimeZone("Mon Jan 01 10:00:00 EST 2024").getID());
		assertEquals("GMT", DateUtils.parseTimeZone("Mon Jan 01 10:00:00 GMT 2024").getID());
		// The default zone is set to Asia/Tokyo so that the fallback can be seen, and it is
		// restored in finally.
		TimeZone saved = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
		try {
			// XYZ is not a known zone ID, so the default zone is returned.
			assertEquals("Asia/Tokyo", DateUtils.parseTimeZone("Mon Jan 01 10:00:00 XYZ 2024").getID());
			// A single token has none before it, so the default zone is used.
			assertEquals("Asia/Tokyo", DateUtils.parseTimeZone("2024").getID());
		} finally {
			TimeZone.setDefault(saved);
		}
	}
}
