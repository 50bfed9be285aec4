package com.GarriRix.MontrealParking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

public class StartTest extends AppTestBase {

	@Test
	public void startShowsMapAndTimeBox() throws Exception {
		launch();
		assertEquals(View.GONE, activity.findViewById(R.id.splash).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.main).getVisibility());
		View timebox = activity.getSupportActionBar().getCustomView().findViewById(R.id.timebox);
		assertNotNull(timebox);
		assertTrue(DBAdapter.sqliteDb.isOpen());
		assertTrue(kml.DistrictDatabase.getInstance(app, "Districts.mp3").getDatabase().isOpen());
	}
}
