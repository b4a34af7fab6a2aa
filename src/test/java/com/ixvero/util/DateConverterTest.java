/*
 * Checks that DateConverter turns a Date into the server's GMT-7 text and back, that the shift
 * overload counts seconds, and that calculateTimeDifference gives whole seconds.
 */
package com.ixvero.util;

import static org.junit.Assert.assertEquals;

import com.ixvero.test.AppTest;

import java.util.Date;

import org.junit.Test;

/** Server times (GMT-7) as every message and call carries them. */
public class DateConverterTest extends AppTest {

	@Test
	public void serverTimeIsGmtMinus7BothWays() {
		// Epoch 0 is 17:00 on the previous day at GMT-7, and reading midnight back adds 7 hours.
		assertEquals("1969-12-31 17:00:00", DateConverter.covert2ServerTime(new Date(0)));
		assertEquals(7 * 3600_000L, DateConverter.convert2LocalTime("1970-01-01 00:00:00").getTime());
		// The time is cut to whole seconds because the text holds none finer; that makes the round
		// trip exact.
		Date now = new Date(System.currentTimeMillis() / 1000 * 1000);
		assertEquals(now, DateConverter.convert2LocalTime(DateConverter.covert2ServerTime(now)));
	}

	@Test
	public void aShiftIsInSeconds() {
		Date plain = DateConverter.convert2LocalTime("2020-01-01 00:00:00");

		assertEquals(plain.getTime() - 3600_000L, DateConverter.convert2LocalTime("2020-01-01 00:00:00", -3600).getTime());
		assertEquals(plain.getTime() + 90_000L, DateConverter.convert2LocalTime("2020-01-01 00:00:00", 90).getTime());
	}

	@Test
	public void timeDifferenceIsWholeSecondsSinceAndNegativeAhead() {
		long now = System.currentTimeMillis();

		// 90.001 s ago gives 90 and 90.999 s ahead gives -90, so the fraction is dropped toward
		// zero.
		assertEquals(90L, DateConverter.calculateTimeDifference(new Date(now - 90_001)).longValue());
		assertEquals(-90L, DateConverter.calculateTimeDifference(new Date(now + 90_999)).longValue());
	}
}
