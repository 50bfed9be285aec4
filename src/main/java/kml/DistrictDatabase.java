/*
 * Holds one process-wide handle to the district database, opened on the first getInstance call;
 * later calls ignore their context and name and return that same handle.
 */
package kml;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.GarriRix.MontrealParking.DBAdapter;

/**
 * The borough outlines shipped in assets. The file is only read, so it is copied afresh each time
 * the app first opens it.
 */
public class DistrictDatabase {

	private static DistrictDatabase instance;

	private final SQLiteDatabase database;

	private DistrictDatabase(Context context, String name) {
		// Passing true overwrites the stored file with the asset on every first open in a process.
		database = DBAdapter.open(context, name, true);
	}

	public static synchronized DistrictDatabase getInstance(Context context, String name) {
		if (instance == null)
			instance = new DistrictDatabase(context, name);
		return instance;
	}

	public SQLiteDatabase getDatabase() {
		return database;
	}
}
