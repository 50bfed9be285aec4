/*
 * Checks which signs, lots and meters a refresh around a point draws, and in what colour, for a
 * chosen time and set of layer preferences. prefs picks the layers, refreshAt sets MainActivity's
 * calendar and pans at zoom 17, and drawn reads the markers back by the drawable they were made
 * from. The named points are signs in the shipped database, each named after its rule.
 */
package com.GarriRix.MontrealParking;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.preference.PreferenceManager;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;

/** Jobs 3 to 7: what a refresh around the sample point draws for the chosen time. */
public class ParkingMarkersTest extends AppTestBase {

	/**
	 * WINTER_NIGHTS lies 0.0105 degrees north and 0.0095 east of SAMPLE, so its test refreshes
	 * around that point instead.
	 */
	static final LatLng WEEKDAYS_9_17 = new LatLng(45.5210, -73.5790), TUESDAYS_8_9 = new LatLng(45.5190, -73.5810),
			JULY_10_20 = new LatLng(45.5219, -73.5800), TIMED_9_18 = new LatLng(45.5205, -73.5805),
			TIMED_DAYS_1_15 = new LatLng(45.5195, -73.5795), WINTER_NIGHTS = new LatLng(45.5305, -73.5705);

	void prefs(String... keysOn) {
		// Every one of the five layer keys is written, true only if listed, so prefs() with no
		// keys turns all layers off.
		List<String> on = Arrays.asList(keysOn);
		android.content.SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(app).edit();
		for (String key : new String[] {"prohibittedPref", "parkingPref", "timedPref", "buttonPref", "paidPref"})
			edit.putBoolean(key, on.contains(key));
		edit.commit();
	}

	/** Chooses the time as the time dialog does, then pans to the sample point at zoom 17. */
	void refreshAt(int year, int month, int day, int hour, int minute) {
		refreshAt(SAMPLE, year, month, day, hour, minute);
	}

	/**
	 * Month is one-based here, so 12 becomes Calendar.DECEMBER through month - 1; seconds are
	 * zeroed so a time such as 17:00 falls exactly on a window end.
	 */
	void refreshAt(LatLng place, int year, int month, int day, int hour, int minute) {
		Calendar chosen = Calendar.getInstance();
		chosen.set(year, month - 1, day, hour, minute, 0);
		MainActivity.setCal(chosen);
		moveTo(place, 17f);
	}

	List<LatLng> drawn(int icon) {
		List<LatLng> positions = new ArrayList<LatLng>();
		// Colour is told by the resource the icon bitmap was created from; positions keep the
		// map's order.
		for (Marker m : map().getMarkers())
			if (shadowOf(m.getIcon().getBitmap()).getCreatedFromResId() == icon)
				positions.add(m.getPosition());
		return positions;
	}

	@Test
	public void noParkingNowSignsAreRed() throws Exception {
		launch();
		prefs("prohibittedPref");
		// Tuesday at 10:00 is inside the weekday 9h-17h window, so that sign is red.
		refreshAt(2026, 12, 15, 10, 0); // a Tuesday
		assertEquals(Arrays.asList(WEEKDAYS_9_17), drawn(R.drawable.red));
		// Uses get(0) because the red sign is the only marker drawn with this layer alone.
		assertEquals("No parking 9h-17h Mon to Fri", map().getMarkers().get(0).getSnippet());
		refreshAt(2026, 12, 20, 10, 0); // a Sunday
		assertEquals(0, drawn(R.drawable.red).size());
	}

	@Test
	public void otherSignsNearbyAreGreen() throws Exception {
		launch();
		prefs("parkingPref");
		refreshAt(2026, 12, 15, 10, 0);
		// The sign 0.0019 degrees north is drawn, the one 0.0021 degrees north is not.
		assertEquals(Arrays.asList(TUESDAYS_8_9, JULY_10_20), sorted(drawn(R.drawable.green)));
		assertEquals(0, drawn(R.drawable.red).size());
		prefs();
		refreshAt(2026, 12, 15, 10, 0);
		assertEquals(0, map().getMarkers().size());
	}

	@Test
	public void timedSignsInForceAreBrown() throws Exception {
		launch();
		prefs("timedPref");
		refreshAt(2026, 12, 15, 10, 0);
		// On December 15 both timed signs apply; sorted puts TIMED_DAYS_1_15 (45.5195) before
		// TIMED_9_18 (45.5205).
		assertEquals(Arrays.asList(TIMED_DAYS_1_15, TIMED_9_18), sorted(drawn(R.drawable.brown)));
		assertEquals(app.getString(R.string.conditionalparking), map().getMarkers().get(0).getTitle());
		refreshAt(2026, 12, 20, 10, 0); // past the 15th
		assertEquals(Arrays.asList(TIMED_9_18), drawn(R.drawable.brown));
		refreshAt(2026, 12, 20, 19, 0); // after 18h
		assertEquals(0, drawn(R.drawable.brown).size());
	}

	@Test
	public void parkingLotsAreBlueWithNameContactAndAddress() throws Exception {
		launch();
		prefs("buttonPref");
		refreshAt(2026, 12, 15, 10, 0);
		assertEquals(1, map().getMarkers().size());
		Marker lot = map().getMarkers().get(0);
		assertEquals(R.drawable.blue, shadowOf(lot.getIcon().getBitmap()).getCreatedFromResId());
		assertEquals("Lot Saint-Denis", lot.getTitle());
		// The snippet puts the contact and the address on separate lines.
		assertEquals("Contact: 514-555-0101\nAddress: 4000 rue Saint-Denis", lot.getSnippet());
	}

	@Test
	public void metersAreBlueLines() throws Exception {
		launch();
		prefs("paidPref");
		refreshAt(2026, 12, 15, 10, 0);
		assertEquals(1, map().getPolylines().size());
		Polyline meter = map().getPolylines().get(0);
		assertEquals(Color.BLUE, meter.getColor());
		// The meter is drawn as one line between its two end points, in that order.
		assertEquals(Arrays.asList(new LatLng(45.5195, -73.5802), new LatLng(45.5205, -73.5798)), meter.getPoints());
	}

	@Test
	public void dateRangesAndTimeWindowEnds() throws Exception {
		launch();
		prefs("prohibittedPref");
		// Each row gives year, one-based month, day, hour, minute and the red sign expected, or
		// null for none. December 18, 2026 is a Friday, so 9:00 and 17:00 draw the sign and 8:59
		// and 17:01 do not: both window ends count. December 1 and 8 are Tuesdays; only the 1st is
		// in range.
		Object[][] cases = {
				// inside the months April to December: Tuesday 8h-9h, not Wednesday
				{2026, 5, 12, 8, 30, TUESDAYS_8_9}, {2026, 5, 13, 8, 30, null},
				// start month from its first day, end month up to December 1
				{2026, 4, 7, 8, 0, TUESDAYS_8_9}, {2026, 12, 1, 8, 45, TUESDAYS_8_9}, {2026, 12, 8, 8, 30, null},
				// a one-month range, July 10 to 20, every day
				{2026, 7, 15, 20, 0, JULY_10_20}, {2026, 7, 25, 20, 0, null}, {2026, 6, 15, 20, 0, null},
				// the ends of 9h-17h on weekdays
				{2026, 12, 18, 9, 0, WEEKDAYS_9_17}, {2026, 12, 18, 17, 0, WEEKDAYS_9_17},
				{2026, 12, 18, 8, 59, null}, {2026, 12, 18, 17, 1, null}};
		for (Object[] c : cases) {
			refreshAt((Integer) c[0], (Integer) c[1], (Integer) c[2], (Integer) c[3], (Integer) c[4]);
			// Arrays.toString(c) names the failing row in the assertion message.
			assertEquals(Arrays.toString(c), c[5] == null ? Arrays.asList() : Arrays.asList(c[5]), drawn(R.drawable.red));
		}
		// November 15 to April 1, 2h-6h: the months inside the range on both sides of the year end
		for (int[] c : new int[][] {{2027, 1, 15, 1}, {2026, 12, 20, 1}, {2026, 7, 15, 0}}) {
			refreshAt(WINTER_NIGHTS, c[0], c[1], c[2], 3, 0);
			assertEquals(Arrays.toString(c), c[3] == 1, drawn(R.drawable.red).contains(WINTER_NIGHTS));
		}
	}

	static List<LatLng> sorted(List<LatLng> points) {
		// Sorts in place and returns the same list, so the comparisons do not depend on the order
		// markers were drawn.
		points.sort((a, b) -> Double.compare(a.latitude, b.latitude));
		return points;
	}
}
