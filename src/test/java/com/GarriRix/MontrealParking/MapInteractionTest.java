/*
 * Drives MainActivity the way a user would and checks the map. The tests cover the camera
 * following location fixes, place and voice search through a geocoder shadow, marker and
 * info-window taps, the date and time dialogs, district outlines by zoom, and rotation. Helpers
 * build fixes, addresses and menus. BoundedGeocoder.results is static state that search sets
 * before each query. Counts such as the three outlines or eight result rows depend on the shipped
 * assets.
 */
package com.GarriRix.MontrealParking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.widget.SearchView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2, 8 to 12, 16, 17 and 19. */
@Config(shadows = MapInteractionTest.BoundedGeocoder.class)
public class MapInteractionTest extends AppTestBase {

	/**
	 * Robolectric's Geocoder shadow answers only unbounded place searches; this one answers the
	 * bounded search that GeocoderTask makes with the addresses the test supplies inside the box.
	 */
	@Implements(Geocoder.class)
	public static class BoundedGeocoder {
		/**
		 * Static, so it keeps the list from the last assignment until a test assigns it again.
		 */
		static List<Address> results = new ArrayList<Address>();

		/**
		 * Keeps the supplied addresses that fall inside the box, edges included, in their given
		 * order, up to max. It answers synchronously, with an empty list when none fit; the
		 * "nowhere" search relies on that empty list.
		 */
		@Implementation
		protected void getFromLocationName(String name, int max, double south, double west, double north,
				double east, Geocoder.GeocodeListener listener) {
			List<Address> found = new ArrayList<Address>();
			for (Address a : results)
				if (found.size() < max && a.getLatitude() >= south && a.getLatitude() <= north
						&& a.getLongitude() >= west && a.getLongitude() <= east)
					found.add(a);
			listener.onGeocode(found);
		}
	}

	/**
	 * Stamps the fix with the current wall-clock and elapsed times so it reads as just taken.
	 */
	static Location location(LatLng point) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(point.latitude);
		l.setLongitude(point.longitude);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
		return l;
	}

	LocationManager locations() {
		return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
	}

	void pref(String key, boolean on) {
		// commit writes synchronously, so the value is there before the activity next reads
		// preferences.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, on).commit();
	}

	CameraPosition camera() {
		return map().getCameraPosition();
	}

	@Test
	public void connectMovesCameraToLastLocation() throws Exception {
		shadowOf(locations()).simulateLocation(location(SAMPLE));
		launch();
		assertEquals(SAMPLE, camera().target);
		assertEquals(16.5f, camera().zoom, 0);
		// The camera move made on connecting starts exactly one refresh.
		assertEquals(1, runStartedServices());
		// Recorded before stopping, so the check shows that stopping removes exactly one location
		// listener.
		int listeners = shadowOf(locations()).getLocationUpdateListeners().size();
		controller.pause().stop();
		assertEquals(listeners - 1, shadowOf(locations()).getLocationUpdateListeners().size());

		// After a rotation, the next launch moves the camera again.
		controller.start().resume();
		controller.recreate();
		LatLng second = new LatLng(45.5300, -73.5700);
		shadowOf(locations()).simulateLocation(location(second));
		// launch builds a new controller and activity in place of the recreated ones.
		launch();
		assertEquals(second, camera().target);
	}

	static Address address(String line, double lat, double lon) {
		Address a = new Address(Locale.CANADA);
		a.setAddressLine(0, line);
		a.setLatitude(lat);
		a.setLongitude(lon);
		return a;
	}

	/**
	 * SAINT_DENIS sits on SAMPLE and RACHEL 0.01 degrees north and east of it, both inside any box
	 * around the Plateau.
	 */
	static final Address SAINT_DENIS = address("4000 rue Saint-Denis", 45.5200, -73.5800),
			RACHEL = address("1000 rue Rachel Est", 45.5300, -73.5700);

	Menu menu() {
		// A new menu each call, filled by the activity, so item lookups always see its current
		// items.
		Menu menu = new MenuBuilder(activity);
		activity.onCreateOptionsMenu(menu);
		return menu;
	}

	/** Types a place in the action bar's search view and submits it; the geocoder answers with results. */
	void search(String place, Address... results) {
		// Set before submitting, because the submission is what calls the geocoder.
		BoundedGeocoder.results = Arrays.asList(results);
		com.actionbarsherlock.view.MenuItem item = menu().findItem(R.id.menu_search);
		activity.onOptionsItemSelected(item);
		((SearchView) item.getActionView()).setQuery(place, true);
		// Runs the posted work so the result dialog is showing when resultList reads it.
		idle();
	}

	ListView resultList() {
		// Valid only after a search or voice pick has shown the result dialog.
		return (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
	}

	@Test
	public void placeSearchListsResultsAndShowsThem() throws Exception {
		launch();
		search("Saint-Denis", SAINT_DENIS, RACHEL);
		ListView list = resultList();
		// Two addresses plus the "Show All On Map" row make 3, with that row at index 2.
		assertEquals(3, list.getCount());
		assertEquals("Show All On Map", list.getItemAtPosition(2));
		// Index 1 is RACHEL, so the camera should centre on 45.53, -73.57.
		list.performItemClick(null, 1, 1);
		idle();
		assertEquals(new LatLng(45.5300, -73.5700), camera().target);
		assertEquals("Search", map().getMarkers().get(0).getTitle());

		search("rue", SAINT_DENIS, RACHEL);
		// Index 2 is the show-all row, which marks both addresses and fits them in view.
		resultList().performItemClick(null, 2, 2);
		idle();
		assertEquals(2, map().getMarkers().size());
		assertTrue(map().getProjection().getVisibleRegion().latLngBounds.contains(new LatLng(45.5200, -73.5800)));
		assertTrue(map().getProjection().getVisibleRegion().latLngBounds.contains(new LatLng(45.5300, -73.5700)));

		// No results given, so the geocoder answers with an empty list.
		search("nowhere");
		assertEquals(app.getString(R.string.nolocation), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void searchMarkerClickZoomsAndShowsInfo() throws Exception {
		launch();
		search("rue", SAINT_DENIS, RACHEL);
		resultList().performItemClick(null, 2, 2);
		idle();
		for (Marker found : new ArrayList<Marker>(map().getMarkers())) {
			// True means the app handled the tap itself, centring at zoom 16.5 and opening the
			// info window.
			assertTrue(map().getOnMarkerClickListener().onMarkerClick(found));
			assertEquals(found.getPosition(), camera().target);
			assertEquals(16.5f, camera().zoom, 0);
			assertTrue(found.isInfoWindowShown());
		}
		Marker other = map().addMarker(new com.google.android.gms.maps.model.MarkerOptions()
				.position(SAMPLE).title(app.getString(R.string.noparking)));
		// A no-parking marker is not a search marker, so the listener returns false and leaves the
		// default handling.
		assertFalse(map().getOnMarkerClickListener().onMarkerClick(other));
	}

	@Test
	public void infoWindowClickShowsSignDetailsEveryTime() throws Exception {
		launch();
		// Zoom 17 at SAMPLE draws the nearby signs; at least two are needed so the dialog is shown
		// more than once.
		moveTo(SAMPLE, 17f);
		List<Marker> signs = new ArrayList<Marker>(map().getMarkers());
		assertTrue(signs.size() >= 2);
		for (Marker sign : signs) {
			map().getOnInfoWindowClickListener().onInfoWindowClick(sign);
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			assertEquals(sign.getTitle(), shadowOf(dialog).getTitle().toString());
			assertEquals(sign.getSnippet(), ((TextView) dialog.findViewById(R.id.DialogMSG)).getText().toString());
			dialog.dismiss();
		}
		// A null marker gives a dialog with the error text rather than sign details.
		map().getOnInfoWindowClickListener().onInfoWindowClick(null);
		assertEquals(app.getString(R.string.error),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.DialogMSG)).getText().toString());
	}

	/**
	 * Month is a zero-based Calendar constant here. Each idle lets the next dialog appear before
	 * ShadowDialog.getLatestDialog reads it: the date picker, then the time picker.
	 */
	void chooseTime(int year, int month, int day, int hour, int minute) {
		timebox().performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(year, month, day);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(hour, minute);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	TextView timebox() {
		return (TextView) activity.getSupportActionBar().getCustomView().findViewById(R.id.timebox);
	}

	@Test
	public void dateAndTimeDialogsChooseTimeAndReset() throws Exception {
		launch();
		moveTo(SAMPLE, 17f);
		chooseTime(2026, Calendar.JULY, 15, 20, 5);
		// Choosing a time clears the markers drawn for the earlier time.
		assertEquals(0, map().getMarkers().size());
		Calendar chosen = MainActivity.getCal();
		assertEquals(Arrays.asList(2026, Calendar.JULY, 15, 20, 5), Arrays.asList(chosen.get(Calendar.YEAR),
				chosen.get(Calendar.MONTH), chosen.get(Calendar.DATE), chosen.get(Calendar.HOUR_OF_DAY), chosen.get(Calendar.MINUTE)));
		// The label shows the chosen month by its short name, such as "Jul".
		assertTrue(timebox().getText().toString().contains("Jul"));
		chooseTime(2027, Calendar.JANUARY, 4, 8, 0);
		assertEquals(2027, MainActivity.getCal().get(Calendar.YEAR));
		assertTrue(timebox().getText().toString().contains("Jan"));

		timebox().performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals("", timebox().getText().toString());
		// After the reset the calendar is back to now, within 60000 ms, one minute.
		assertTrue(Math.abs(MainActivity.getCal().getTimeInMillis() - System.currentTimeMillis()) < 60000);
	}

	@Test
	public void voiceSearchListsCandidatesAndSearchesPick() throws Exception {
		launch();
		activity.onOptionsItemSelected(menu().findItem(R.id.voicesearch));
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, started.getAction());
		BoundedGeocoder.results = Arrays.asList(RACHEL);
		Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
				new ArrayList<String>(Arrays.asList("rue Rachel", "rue Rochelle")));
		// Delivers two heard phrases as the recognizer's result, which shows them as a list of
		// candidates.
		shadowOf(activity).receiveResult(started, Activity.RESULT_OK, heard);
		ListView candidates = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
		assertEquals(2, candidates.getCount());
		// Picking "rue Rachel" searches it; the geocoder answers with RACHEL alone, so row 0 is
		// its address line.
		candidates.performItemClick(null, 0, 0);
		idle();
		assertEquals("1000 rue Rachel Est", resultList().getItemAtPosition(0));

		// Starting an activity that nothing resolves now fails, as on a device with no recognizer,
		// so the app shows the voice_support toast instead.
		shadowOf(app).checkActivities(true);
		activity.onOptionsItemSelected(menu().findItem(R.id.voicesearch));
		assertEquals(app.getString(R.string.voice_support), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void districtsShowBelowZoom16AndHideAbove() throws Exception {
		pref("districts", true);
		launch();
		moveTo(SAMPLE, 17f);
		// At zoom 17 signs are drawn and no outlines are needed.
		assertTrue(map().getMarkers().size() > 0);
		moveTo(SAMPLE, 13f);
		List<Polygon> outlines = map().getPolygons();
		List<Integer> sizes = new ArrayList<Integer>();
		for (Polygon p : outlines) {
			assertTrue(p.isVisible());
			sizes.add(p.getPoints().size());
		}
		// Natural order, so the check does not depend on the order the outlines were drawn.
		sizes.sort(null);
		// Plateau (4 points), Ville-Marie (5) and Mont-Royal (3); Westmount has no parking information.
		assertEquals(Arrays.asList(3, 4, 5), sizes);
		assertEquals(0, map().getMarkers().size());
		moveTo(SAMPLE, 17f);
		// The same polygon objects are checked, so zooming in hides the outlines rather than
		// removing them.
		for (Polygon p : outlines)
			assertFalse(p.isVisible());
		moveTo(SAMPLE, 12f);
		for (Polygon p : outlines)
			assertTrue(p.isVisible());
		// A newly chosen time clears the map; the outlines come back, and after a rotation too.
		MainActivity.setCal(null);
		moveTo(SAMPLE, 12.5f);
		assertEquals(3, map().getPolygons().size());
		controller.recreate();
		// recreate makes a new activity, and map() reads through the activity field, so it must be
		// updated.
		activity = controller.get();
		assertEquals(3, map().getPolygons().size());
	}

	@Test
	public void followMeMovesCameraWithDevice() throws Exception {
		LatLng second = new LatLng(45.5300, -73.5700);
		pref("followme", true);
		launch();
		shadowOf(locations()).simulateLocation(location(SAMPLE));
		idle();
		assertEquals(SAMPLE, camera().target);
		// Advances the main looper's clock so the next fix is not held back.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6)); // past the update interval
		shadowOf(locations()).simulateLocation(location(second));
		idle();
		assertEquals(second, camera().target);

		pref("followme", false);
		// The full stop and restart cycle makes the activity read the changed preference again.
		controller.pause().stop().restart().start().resume();
		shadowOf(locations()).simulateLocation(location(SAMPLE));
		idle();
		// With following off, the new fix leaves the camera where it was.
		assertEquals(second, camera().target);
	}

	@Test
	public void rotationKeepsCameraAndChosenTime() throws Exception {
		launch();
		moveTo(SAMPLE, 17.5f);
		chooseTime(2026, Calendar.JULY, 15, 20, 5);
		long chosen = MainActivity.getCal().getTimeInMillis();
		controller.recreate();
		activity = controller.get();
		// The splash is not shown again after a rotation.
		assertEquals(android.view.View.GONE, activity.findViewById(R.id.splash).getVisibility());
		assertEquals(SAMPLE.latitude, camera().target.latitude, 1e-9);
		assertEquals(SAMPLE.longitude, camera().target.longitude, 1e-9);
		assertEquals(17.5f, camera().zoom, 0);
		assertEquals(chosen, MainActivity.getCal().getTimeInMillis());
		// Restoring the camera after recreate starts one refresh.
		assertEquals(1, runStartedServices());
		shadowOf(locations()).simulateLocation(location(SAMPLE));
		idle();
		// A location fix after rotation does not replace the chosen time.
		assertEquals(chosen, MainActivity.getCal().getTimeInMillis());
	}
}
