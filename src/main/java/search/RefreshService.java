/*
 * Works out which parking signs, lots and meters lie near a point and has the main activity draw
 * them on the map. One intent carries the position, a language column, category switches and a
 * time in milliseconds. The service copies nearby signs into LOCATIONS and fills PROHIBITTED with
 * the signs whose rules match that day, date and time. It then runs one query per category and
 * hands each cursor to a Runnable on the main looper, which draws and closes it. It ends by
 * calling DBAdapter.emptyTables.
 */
package search;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.GarriRix.MontrealParking.DBAdapter;
import com.GarriRix.MontrealParking.MainActivity;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.Calendar;

public class RefreshService extends IntentService {
	
	static final private int METER_COLOR = Color.BLUE;
	/**
	 * Column positions of latitude and longitude in rows from LOCATIONS joined with RULES or
	 * TIMED; the sign markers read them by index.
	 */
	static final private int LAT = 2;
	static final private int LON =3;
	/**
	 * Copied once when the class loads, so DBAdapter.sqliteDb must already be open before this
	 * service first runs.
	 */
	static private SQLiteDatabase sqliteDb = DBAdapter.sqliteDb;
	
	/**
	 * QueryBuild's day pattern is spliced between insertNarrow1 and insertNarrow2 as a LIKE
	 * pattern, not bound as a parameter.
	 */
	static final private String insertNarrow1 = "INSERT INTO PROHIBITTED "+
			"SELECT * FROM LOCATIONS JOIN "+
			"(SELECT * FROM RULES "+
			"WHERE (DAY LIKE '";
		
	/**
	 * The date matches in five cases: the month lies strictly inside the range, or, for a range
	 * that wraps past the year end, after its start month or before its end month; start and end
	 * share the month and the day lies between them; or, when they do not, it is the start month
	 * from DAYSTART on or the end month up to DAYEND.
	 */
	static final private String insertNarrow2 = "') " +
			"AND (((?) > MONTHSTART AND (?) < MONTHEND) " +
			"OR (MONTHSTART > MONTHEND AND ((?) > MONTHSTART OR (?) < MONTHEND)) " +
			"OR ((?) = MONTHSTART AND (?) = MONTHEND AND (?)>= DAYSTART AND (?)<= DAYEND) " +
			"OR ((?) = MONTHSTART AND MONTHSTART <> MONTHEND AND (?) >= DAYSTART) " +
			"OR ((?) = MONTHEND AND MONTHSTART <> MONTHEND AND (?)<=DAYEND)) " +
			"AND ((?) BETWEEN PROHIBSTART AND PROHIBEND)) " +
			"ON SIGNID = RPAID";
	
	static final private String selectProhibitted = "SELECT * FROM PROHIBITTED";
	/**
	 * Every nearby sign and rule pair except the prohibited ones; EXCEPT compares whole rows, so
	 * PROHIBITTED must have the same columns as this join.
	 */
	static final private String selectAvailable = "SELECT * FROM LOCATIONS JOIN (SELECT * FROM RULES) ON SIGNID = RPAID "
					+ "EXCEPT SELECT * FROM PROHIBITTED";
	/**
	 * A TIMED rule applies when the time of day lies in its prohibition window and the day of the
	 * month lies between DAYSTART and DAYEND.
	 */
	static final private String selectTimed = "SELECT * FROM LOCATIONS JOIN (SELECT * FROM TIMED "+
	"WHERE (?) BETWEEN PROHIBSTART AND PROHIBEND AND (?) BETWEEN DAYSTART AND DAYEND) "+
	"ON SIGNID = RPAID";
	
	public RefreshService () {
		super("RefreshService");
	}
	
	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("unused")
	@Override
	protected void onHandleIntent(Intent workIntent) {
		// The Language extra is a column index, used as the snippet column of each sign row;
		// parseInt throws if the extra is missing or not a number.
		final int columnLang = Integer.parseInt(workIntent.getStringExtra("Language"));
		
		//Retrieve necessary data
		double lat = workIntent.getDoubleExtra("lat", 0);
		double lon = workIntent.getDoubleExtra("lon", 0);
		boolean pro = workIntent.getBooleanExtra("pro", false);
		boolean avail = workIntent.getBooleanExtra("avail", true);
		boolean timed = workIntent.getBooleanExtra("timed", false);
		boolean paid = workIntent.getBooleanExtra("paid", false);
		boolean meters = workIntent.getBooleanExtra("meters", false);
		
		/**SPECIFIC TIME*/
		Calendar cal = Calendar.getInstance();
		// With no Calendar extra the time falls back to 0, the epoch, not the current time.
		cal.setTimeInMillis(workIntent.getLongExtra("Calendar", 0));
		// setCalendar stores its results in QueryBuild's static fields, so it must run before they
		// are read below; 14:30 gives timeQuery 14*3600+30*60 = 52200 seconds since midnight.
		QueryBuild.setCalendar(cal);
		
		Log.d("coor", lat+","+lon);
		// A sign counts as nearby when its latitude and its longitude each differ from the point
		// by less than 0.002 degrees, which makes a square box.
		sqliteDb.execSQL("INSERT INTO LOCATIONS SELECT * FROM SIGNS WHERE ((ABS(LAT - (?)) < " +
				"(.002000)) AND (ABS(LON - (?)) < (.002000)))", new String[] {String.valueOf(lat), String.valueOf(lon)});
		
		// On a Tuesday, DAY_OF_WEEK is 3 and the pattern is "__1____"; in LIKE each '_' matches
		// any character, so any seven-character DAY with '1' third matches.
		String insertNarrow = insertNarrow1+QueryBuild.dayQuery+insertNarrow2;
		
		int month = QueryBuild.monthQuery;
		int day = QueryBuild.day;
		
		// The values follow the placeholder order in insertNarrow2: six months, two days, month
		// and day twice, then seconds since midnight.
		sqliteDb.execSQL(insertNarrow,new String[] {String.valueOf(month),
													 String.valueOf(month),
													 String.valueOf(month),
													 String.valueOf(month),
													 
													 String.valueOf(month),
													 String.valueOf(month),
													 String.valueOf(day),
													 String.valueOf(day),
													 
													 String.valueOf(month),
													 String.valueOf(day),
													 
													 String.valueOf(month),
													 String.valueOf(day),
													 String.valueOf(QueryBuild.timeQuery)});
		
		Cursor c1 = sqliteDb.rawQuery(selectProhibitted, null);
		// Map drawing is posted to the main looper because onHandleIntent runs on a worker thread.
		Handler handler = new Handler(Looper.getMainLooper());

		Log.d("RefreshTask", "c1 is null? " + (c1 == null));
		// Each cursor is closed either by its Runnable after drawing or right away when its
		// category is switched off.
		if(pro && c1 != null){
			Log.d("RefreshTask",""+c1.getCount());
			final Cursor temp = c1;
			handler.post(new Runnable(){

				@Override
				public void run() {
					while (temp.moveToNext()) {
						MainActivity.drawMarker(
								new MarkerOptions()
								.position(new LatLng(temp.getDouble(LAT),temp.getDouble(LON)))
								.snippet(temp.getString(columnLang)),
								MainActivity.Markers.UNAVAILABLE);
					}
					temp.close();
				}
				
			});
			
		} else if (c1 != null)
			c1.close();
		c1 = sqliteDb.rawQuery(selectAvailable, null);
		Log.d("RefreshTask","avail");
		if(avail && c1 != null){
			Log.d("RefreshTask",""+c1.getCount());
			final Cursor temp = c1;
			handler.post(new Runnable(){
				
				@Override
				public void run() {
					while (temp.moveToNext()) {
						MainActivity.drawMarker(
								new MarkerOptions()
								.position(new LatLng(temp.getDouble(LAT),temp.getDouble(LON)))
								.snippet(temp.getString(columnLang)),
								MainActivity.Markers.AVAILABLE);
					}
					temp.close();
				}
				
			});
		} else if (c1 != null)
			c1.close();
		
		// Seconds since midnight, then the day of the month, in the order of the placeholders.
		c1 = sqliteDb.rawQuery(selectTimed, new String[] {String.valueOf(QueryBuild.timeQuery),
				String.valueOf(QueryBuild.day)});
		Log.d("RefreshTask","timed");
		if(timed && c1 != null){
			Log.d("RefreshTask",""+c1.getCount());
			final Cursor temp = c1;
			handler.post(new Runnable(){
				
				@Override
				public void run() {
					while (temp.moveToNext()) {
						MainActivity.drawMarker(
								new MarkerOptions()
								.position(new LatLng(temp.getDouble(LAT),temp.getDouble(LON)))
								.snippet(temp.getString(columnLang)),
								MainActivity.Markers.TIMED);
					}
					temp.close();
				}
				
			});
		} else if (c1 != null)
			c1.close();
		
		// The lot and meter queries run even when their switches are off; the cursor is then
		// closed unused.
		c1 = paid(new LatLng(lat, lon));
		if(paid && c1 != null){
			final Cursor temp = c1;
			handler.post(new Runnable(){
				
				@Override
				public void run() {
					while (temp.moveToNext()) {
						// PRIVATE rows are read by position: 1 is the title, 2 the address, 3 the
						// contact, and 4 and 5 the latitude and longitude.
						MainActivity.drawMarker(
								new MarkerOptions()
								.position(new LatLng(temp.getDouble(4),temp.getDouble(5)))
								.title(temp.getString(1))
								.snippet("Contact: "+ temp.getString(3) +"\nAddress: "+ temp.getString(2)),
								MainActivity.Markers.PARKINGLOT);
					}
					temp.close();
				}
				
			});
		} else if (c1 != null)
			c1.close();
		
		// A meter segment is kept when either end falls in the 0.002-degree box, so segments that
		// only cross the box are not returned.
		c1 = meters(new LatLng(lat, lon));
		if(meters && c1 != null){
			final Cursor temp = c1;
			handler.post(new Runnable(){
				
				@Override
				public void run() {
					while (temp.moveToNext()) {
						// Each meter row becomes one blue two-point line from columns 2 and 3 to
						// columns 4 and 5.
						MainActivity.drawPolyLine(
								new PolylineOptions()
								.add(new LatLng(temp.getDouble(2),temp.getDouble(3)))
								.add(new LatLng(temp.getDouble(4),temp.getDouble(5)))
								.color(METER_COLOR));
					}
					temp.close();
				}
				
			});
		} else if (c1 != null)
			c1.close();
		
		
		DBAdapter.emptyTables();		
	}	
	
	/**
	 * Uses the same 0.002-degree box around the point as the sign search.
	 */
	private static Cursor paid (LatLng location){
		return sqliteDb.rawQuery("SELECT * FROM PRIVATE WHERE "
				+ "(ABS(LAT - (?)) < (.002000) AND "
				+ "ABS(LON - (?)) < (.002000))", 
					new String[] {String.valueOf(location.latitude), String.valueOf(location.longitude)});
	}
	
	private static Cursor meters (LatLng location){
		return sqliteDb.rawQuery("SELECT * FROM METERS WHERE "
				+ "(ABS(LATSTART - (?)) < (.002) AND "
				+ "ABS(LONSTART - (?)) < (.002)) OR "
				+ "(ABS(LATEND - (?)) < (.002) AND "
				+ "ABS(LONEND - (?)) < (.002))", 
					new String[] {String.valueOf(location.latitude), String.valueOf(location.longitude),
					String.valueOf(location.latitude), String.valueOf(location.longitude)});
	}
}
