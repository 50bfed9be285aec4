/*
 * Every test runs freshProcess first, then launch, which builds MainActivity, drains the main
 * looper and passes DBAdapter's handle on to RefreshService. moveTo and runStartedServices then
 * play the host's part of a camera-driven refresh: each started service intent is handled
 * synchronously, and its posted results are run. map() and the other helpers need launch to have
 * set activity.
 */
package com.GarriRix.MontrealParking;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import kml.DistrictDatabase;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import search.RefreshService;

/**
 * Launches the app as a fresh process would: the app's singletons are cleared, as they are when
 * the process starts, and the host's part (location permission, running started services) is done
 * here. AsyncTasks run at once on the calling thread.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/** The sample point of Montreal.mp3, on the Plateau. */
	static final LatLng SAMPLE = new LatLng(45.5200, -73.5800);

	Application app;
	ActivityController<MainActivity> controller;
	MainActivity activity;

	@Before
	public void freshProcess() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// AsyncTask work then runs synchronously inside execute, so results are ready when the
		// call returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		shadowOf(app).grantPermissions(permission.ACCESS_FINE_LOCATION, permission.ACCESS_COARSE_LOCATION);
		// With instance null, the next getInstance repeats the version check and reopens the file;
		// sqliteDb is cleared too so no handle from an earlier test is reused.
		setStatic(DBAdapter.class, "instance", null);
		setStatic(DBAdapter.class, "sqliteDb", null);
		setStatic(DistrictDatabase.class, "instance", null);
	}

	MainActivity launch() throws Exception {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		idle();
		// RefreshService reads the database once, when its class loads in the new process.
		setStatic(RefreshService.class, "sqliteDb", DBAdapter.sqliteDb);
		return activity;
	}

	GoogleMap map() {
		return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	/** Pans the map as a user would, then runs the refresh that the camera change started. */
	void moveTo(LatLng target, float zoom) {
		map().animateCamera(CameraUpdateFactory.newLatLngZoom(target, zoom));
		runStartedServices();
	}

	/** The host's part: runs each started RefreshService, then what it posted to the map. */
	int runStartedServices() {
		int started = 0;
		// Takes intents from the started-service queue until it is empty and counts them; one
		// camera move that starts one refresh gives 1.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; started++)
			Robolectric.buildIntentService(RefreshService.class, i).create().handleIntent();
		// Runs the main-thread work the services posted, such as drawing markers.
		idle();
		return started;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Only for static fields, as the target passed to set is null; setAccessible lets it write
	 * private ones, and a wrong name throws NoSuchFieldException.
	 */
	static void setStatic(Class<?> type, String name, Object value) throws Exception {
		java.lang.reflect.Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
