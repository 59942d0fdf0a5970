/*
 * Checks that CalendarUtils calendars show the same hour and minute as the JDK calendar for a
 * fixed zone and for the default zone, while the local calendar reports the zone ID "GMT". Each
 * comparison allows one minute so that a minute rolling over between the two calls does not fail.
 */
package com.solviza.packaging.platform;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;

public class CalendarUtilsTest {

	static int minutes(Calendar c) {
		return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
	}

	@Test
	public void calendarsShowTheLocalTime() {
		TimeZone tokyo = TimeZone.getTimeZone("GMT+09:00");
		assertEquals(minutes(Calendar.getInstance(tokyo)), minutes(CalendarUtils.getCalendar(tokyo)), 1);

		// The default zone is changed for the check and restored in finally, so that later tests
		// see the old default.
		TimeZone saved = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("GMT-05:00"));
		try {
			Calendar local = CalendarUtils.getLocalCalendar();
			assertEquals("GMT", local.getTimeZone().getID());
			assertEquals(minutes(Calendar.getInstance()), minutes(local), 1);
		} finally {
			TimeZone.setDefault(saved);
		}
	}
}
