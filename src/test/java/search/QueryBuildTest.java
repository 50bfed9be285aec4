/*
 * Checks the fields QueryBuild derives from a calendar: a seven-character day pattern starting
 * with Sunday, the time of day in seconds, the one-based month and the day of the month.
 */
package search;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QueryBuildTest {

	@Test
	public void weekdayPatternAndTimeOfDay() {
		QueryBuild.setCalendar(new GregorianCalendar(2026, Calendar.DECEMBER, 13, 14, 30)); // a Sunday
		// Sunday is the first of seven positions: '1' marks the day and '_' fills the rest.
		assertEquals("1______", QueryBuild.dayQuery);
		// 14:30 gives 14 × 3600 + 30 × 60 = 52200 seconds.
		assertEquals(52200, QueryBuild.timeQuery);
		// Calendar.DECEMBER is 11, so the month is stored one-based as 12.
		assertEquals(12, QueryBuild.monthQuery);
		assertEquals(13, QueryBuild.day);
		QueryBuild.setCalendar(new GregorianCalendar(2026, Calendar.DECEMBER, 19, 0, 0)); // a Saturday
		// Saturday takes the last position; midnight gives time 0.
		assertEquals("______1", QueryBuild.dayQuery);
		assertEquals(0, QueryBuild.timeQuery);
	}
}
