/*
 * Checks the start-up screen, the settings screen and the database copy. Settings are reached
 * through the options menu; the Preferences activity is built from the intent MainActivity
 * started, and rows are clicked through their listeners. Changes take effect when the main
 * activity goes back through stop and resume. The version test calls freshProcess directly, which
 * resets the singletons but keeps the copied file and stored preferences, as a real new process
 * would.
 */
package com.GarriRix.MontrealParking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.Menu;
import com.google.ads.AdView;

import fragments.Help;
import fragments.Preferences;

import kml.DistrictDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1, 13, 14, 15, 18, 20 and 22. */
public class StartTest extends AppTestBase {

	@Test
	public void startShowsMapAndTimeBox() throws Exception {
		launch();
		assertEquals(View.GONE, activity.findViewById(R.id.splash).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.main).getVisibility());
		assertNotNull(activity.getSupportActionBar().getCustomView().findViewById(R.id.timebox));
		assertTrue(DBAdapter.sqliteDb.isOpen());
		// Districts.mp3 is the asset name the district database is opened from.
		assertTrue(DistrictDatabase.getInstance(app, "Districts.mp3").getDatabase().isOpen());
	}

	Preferences openSettings() {
		Menu menu = new MenuBuilder(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onOptionsItemSelected(menu.findItem(R.id.settings));
		Intent next = shadowOf(activity).getNextStartedActivity();
		// Robolectric only records started activities, so the test checks the target and builds
		// Preferences from the same intent.
		assertEquals(Preferences.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(Preferences.class, next).setup().get();
	}

	/** Clicks a settings row as the user does; gives what it started, if anything. */
	static Intent click(Preferences settings, String key) {
		Preference row = settings.findPreference(key);
		// Calls the row's click listener directly; the returned intent is null when the click
		// started nothing.
		row.getOnPreferenceClickListener().onPreferenceClick(row);
		return shadowOf(settings).getNextStartedActivity();
	}

	@Test
	public void settingsChangedAreAppliedOnReturn() throws Exception {
		launch();
		assertEquals(false, map().getUiSettings().isZoomControlsEnabled());
		Preferences settings = openSettings();
		((CheckBoxPreference) settings.findPreference("zoombox")).setChecked(true);
		controller.pause().stop().restart().start().resume();
		assertEquals(true, map().getUiSettings().isZoomControlsEnabled());
	}

	@Test
	public void feedbackOpensEmailChooserOrToast() throws Exception {
		launch();
		Preferences settings = openSettings();
		Intent chooser = click(settings, "feedback");
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the email intent, which carries the address and subject.
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("feedback@parkingapp.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals(app.getString(R.string.emailsubject), email.getStringExtra(Intent.EXTRA_SUBJECT));

		// With no activity able to handle the chooser, the app falls back to the noemailclients
		// toast.
		shadowOf(app).checkActivities(true);
		click(settings, "feedback");
		assertEquals(app.getString(R.string.noemailclients), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void helpOpensHelpScreen() throws Exception {
		launch();
		Preferences settings = openSettings();
		Intent next = click(settings, "help");
		assertEquals(Help.class.getName(), next.getComponent().getClassName());
		Help screen = Robolectric.buildActivity(Help.class, next).setup().get();
		assertEquals(app.getString(R.string.helptext), ((TextView) screen.findViewById(R.id.helptext)).getText().toString());
	}

	@Test
	public void zoomControlsAndKeepScreenOnFollowPrefs() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean("zoombox", true).putBoolean("screenlock", true).commit();
		launch();
		assertEquals(true, map().getUiSettings().isZoomControlsEnabled());
		// The window flags are a bit set, so the keep-screen-on bit is tested with a mask.
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
	}

	@Test
	public void adBannerLoadsOnStartAndStopsOnStop() throws Exception {
		launch();
		RelativeLayout ad = (RelativeLayout) activity.findViewById(R.id.ad);
		// The banner is taken as the layout's last child.
		AdView banner = (AdView) ad.getChildAt(ad.getChildCount() - 1);
		assertNotNull(banner.getRequest());
		controller.pause().stop();
		// Stopping clears the request, which the banner view keeps until then.
		assertNull(banner.getRequest());
		controller.restart().resume(); // restart starts the activity again
		assertEquals(1, ad.getChildCount());
	}

	@Test
	public void newerDatabaseVersionCopiesAssetAgain() throws Exception {
		launch();
		assertEquals(DBAdapter.DB_VERSION, MainActivity.getDBVersion());
		// Emptying SIGNS marks the copy, so the tests below can tell whether the asset was copied
		// again.
		DBAdapter.sqliteDb.delete("SIGNS", null, null);

		freshProcess();
		launch(); // same version: the copy is kept
		// The stored version equals DB_VERSION, so the existing file is opened and still has no
		// rows.
		assertEquals(0, count());

		MainActivity.setDBVersion(DBAdapter.DB_VERSION - 1);
		freshProcess();
		launch(); // newer version in assets: copied again
		// A stored version one below DB_VERSION makes the asset overwrite the file, restoring its
		// 8 signs.
		assertEquals(8, count());
		assertEquals(DBAdapter.DB_VERSION, MainActivity.getDBVersion());
	}

	static int count() {
		// Counts every SIGNS row and closes the cursor.
		android.database.Cursor c = DBAdapter.sqliteDb.rawQuery("SELECT * FROM SIGNS", null);
		int n = c.getCount();
		c.close();
		return n;
	}
}
