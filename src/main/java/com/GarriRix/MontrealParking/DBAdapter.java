/*
 * Gives the app one shared handle to the parking database. The first getInstance call compares
 * DB_VERSION with the version MainActivity stored, opens the file through open (copying the asset
 * over it when newer) and stores the new version. The handle lives in the static sqliteDb, which
 * emptyTables and other classes use directly, so getInstance must run first.
 */
package com.GarriRix.MontrealParking;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens the parking database shipped in assets. The asset is copied to the app's database path on
 * the first run, and again whenever DB_VERSION is newer than the version MainActivity stored.
 */
public class DBAdapter {

	/** Version of the database in assets; raise it when the asset changes. */
	static final int DB_VERSION = 2;

	/**
	 * Null until the first getInstance call opens it.
	 */
	public static SQLiteDatabase sqliteDb;

	private static DBAdapter instance;

	private DBAdapter() {
	}

	public static synchronized DBAdapter getInstance(Context context, String name) {
		if (instance == null) {
			// With 1 stored and DB_VERSION 2, newer is true and the asset overwrites the file;
			// with 2 stored it is false and the file is copied only if missing.
			boolean newer = DB_VERSION > MainActivity.getDBVersion();
			sqliteDb = open(context, name, newer);
			// Stored only after open returns, so a copy that throws leaves the old version and a
			// null instance, and the next call tries again.
			if (newer)
				MainActivity.setDBVersion(DB_VERSION);
			instance = new DBAdapter();
		}
		return instance;
	}

	/**
	 * Opens the named asset database read-write from the app's database path, copying it there
	 * first when it is missing or when copy is set.
	 */
	public static SQLiteDatabase open(Context context, String name, boolean copy) {
		File file = context.getDatabasePath(name);
		if (copy || !file.exists()) {
			// The database folder may not exist on a first run, and FileOutputStream does not
			// create it.
			file.getParentFile().mkdirs();
			try (InputStream in = context.getAssets().open(name);
					OutputStream out = new FileOutputStream(file)) {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) > 0)
					out.write(buffer, 0, read);
			} catch (IOException e) {
				throw new IllegalStateException("Cannot copy " + name, e);
			}
		}
		return SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
	}

	/** Empties the scratch tables that RefreshService fills for each request. */
	public static void emptyTables() {
		sqliteDb.delete("LOCATIONS", null, null);
		sqliteDb.delete("PROHIBITTED", null, null);
	}
}
