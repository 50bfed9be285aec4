/*
 * Runs the app's single map screen. A splash view shows while a background task opens the parking
 * and district databases and builds the district outlines, and then the map, action bar and ad
 * banner fade in. Every camera move stores the visible bounds and prunes markers outside them.
 * Below zoom 16 it shows district polygons, and above zoom 16 it starts RefreshService with the
 * camera centre, the filter preferences and the chosen time. The static drawMarker, drawAll and
 * drawPolyLine methods add markers and lines through shared static caches, so setupMap must run
 * before any of them. Location updates from the LocationClient move the camera while following is
 * on.
 */
package com.GarriRix.MontrealParking;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.support.v4.app.DialogFragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.actionbarsherlock.widget.SearchView.OnQueryTextListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.GoogleMap.OnMyLocationChangeListener;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import fragments.Preferences;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import kml.DistrictDatabase;
import kml.DistrictRegions;

import search.RefreshService;

import utils.GeocoderTask;
import utils.PickDate;

/**
 * Acts as its own Play services connection and location listener, so the LocationClient built in
 * onCreate reports connection, failure and each location change straight back to this activity.
 */
public class MainActivity extends SherlockFragmentActivity implements
		GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener, LocationListener {
		
	/**
	 * Chooses how drawMarker styles a marker. The first four values set a title or icon and go
	 * through the bounds cache, while SEARCH is added to the map as it is.
	 */
	public enum Markers {
		UNAVAILABLE, AVAILABLE, TIMED, PARKINGLOT, SEARCH
	};

	/**
	 * Marker icons are decoded once in setupMap and kept static so the static drawMarker can use
	 * them.
	 */
	private static BitmapDescriptor green, blue, red, brown;

	/**
	 * Read from the followme preference in each onStart, and checked by both location callbacks
	 * before they move the camera.
	 */
	private static boolean followMe;
	/**
	 * Set to true only from the saved state bundle. onConnected skips jumping to the last known
	 * location while it is set, and then clears it.
	 */
	private static boolean screenWasRotated = false;

	/**
	 * Returns the shared instance itself, so a caller that changes it also changes the time sent
	 * with the next refresh.
	 */
	public static Calendar getCal() {
		return cal;
	}
	/**
	 * Visible region recorded on every camera change. mapCheck and cleanHashMaps compare marker
	 * positions against it.
	 */
	private static LatLngBounds bounds;
	/**
	 * Time for which parking rules are queried. It is sent in milliseconds with each refresh and
	 * saved across restarts.
	 */
	private static Calendar cal;
	/**
	 * Keyed by the MarkerOptions that built each marker, so a drawMarker call with a key already
	 * present adds no second marker.
	 */
	private static HashMap<MarkerOptions, Marker> markerMap;
	/**
	 * Keyed the same way for meter lines, so each distinct PolylineOptions is drawn once.
	 */
	private static HashMap<PolylineOptions, Polyline> meterMap;
	/**
	 * Action bar label for the chosen time; a blank label means the current time is in use.
	 */
	private static TextView datetime;

	private static AdView adView;
	private static AdRequest request;

	private static GoogleMap map;

	private static Context context;

	/**
	 * Parsed from a string resource in setupMap.
	 */
	static int columnLang;

	/**
	 * Localized marker titles, read in setupMap.
	 */
	private static String noparking, timedparking;

	private static SearchView sView;

	/**
	 * Set only when the search item is selected; onQueryTextSubmit collapses it after a query.
	 */
	private static MenuItem searchBox;

	private RelativeLayout adLayout;

	private static SharedPreferences prefs;

	private View contentView;

	private View loadingView;
	protected static final int RESULT_SPEECH = 1;
	
	/**
	 * districtShowing tracks whether the polygons are visible, mapEmpty whether they are absent
	 * from the map, and districts mirrors the districts preference.
	 */
	private static boolean districtShowing, mapEmpty, districts;
	
	

	/**
	 * A fresh start hides the content and ad behind the splash until DBTransferTask finishes. A
	 * restart with saved state skips the splash, sets up the action bar at once and rebuilds the
	 * polygons on this thread. setupMap runs before the location client is built, because the
	 * location callbacks use map.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// Writes the defaults from the preference XML only the first time, so the prefs reads
		// below find values.
		PreferenceManager.setDefaultValues(this, R.layout.preference, false);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		setTheme(R.style.MyActionBar);

		if (savedInstanceState == null) {
			getSupportActionBar().hide();
			// A fresh start uses the current time.
			cal = Calendar.getInstance();
			setContentView(R.layout.main);
			
			contentView = findViewById(R.id.main);
			loadingView = findViewById(R.id.splash);
			adLayout = (RelativeLayout) findViewById(R.id.ad);
			
			contentView.setVisibility(View.GONE);
			adLayout.setVisibility(View.GONE);
			
			
			setupMap();
			mLocationRequest = LocationRequest.create();
			mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
			mLocationRequest.setInterval(UPDATE_INTERVAL);
			mLocationRequest.setFastestInterval(FASTEST_INTERVAL);

			// Opens the databases and builds the polygons off the UI thread; its onPostExecute
			// reveals the content.
			new DBTransferTask(this).execute();
		} else {
			
			screenWasRotated = savedInstanceState.getBoolean("screenWasRotated");
			
			// Restores the time stored by onSaveInstanceState.
			cal = (Calendar) savedInstanceState.get("Calendar");
			setContentView(R.layout.main);
			
			contentView = findViewById(R.id.main);
			loadingView = findViewById(R.id.splash);
			loadingView.setVisibility(View.GONE);
			adLayout = (RelativeLayout) findViewById(R.id.ad);
			
			final ActionBar ab = getSupportActionBar();
			ab.show();
			ab.setCustomView(R.layout.actionbartextview);
			datetime = (TextView) ab.getCustomView().findViewById(R.id.timebox);
			datetime.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new PickDate(context);
				}
			});
			ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			
			setupMap();
			mLocationRequest = LocationRequest.create();
			mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
			mLocationRequest.setInterval(UPDATE_INTERVAL);
			mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
			// The new activity builds its own district polygons for its new map.
			prepareDistricts();
		}
		
		
		// The outcome of connect arrives in onConnected or onConnectionFailed.
		mLocationClient = new LocationClient(this, this, this);
		if(!mLocationClient.isConnected())
			mLocationClient.connect();
	}

	/**
	 * Stores the camera centre and zoom for onRestoreInstanceState. It also stores the chosen time
	 * and a flag that tells the next onCreate it is a restart.
	 */
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		LatLng center = map.getCameraPosition().target;
		float zoom = map.getCameraPosition().zoom;
		savedInstanceState.putDouble("latitude", center.latitude);
		savedInstanceState.putDouble("longitude", center.longitude);
		savedInstanceState.putFloat("zoom", zoom);
		savedInstanceState.putSerializable("Calendar", cal);
		savedInstanceState.putBoolean("screenWasRotated", true);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Moves the new map back to the saved centre and zoom; a saved zoom of 17.0, for example,
		// returns the camera to 17.0.
		CameraUpdate mCameraUpdate = CameraUpdateFactory.newLatLngZoom(
				new LatLng(savedInstanceState.getDouble("latitude"),
						savedInstanceState.getDouble("longitude")),
				savedInstanceState.getFloat("zoom"));
		map.animateCamera(mCameraUpdate);
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Stored database version, or 0 when none was ever saved.
	 */
	public static int getDBVersion() {
		return prefs.getInt("DB", 0);
	}

	public static void setDBVersion(int DBVersion) {
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt("DB", DBVersion);
		// commit writes synchronously, so the version is stored when this method returns.
		edit.commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.mainmenu, menu);
		MenuItem searchViewItem = menu.findItem(R.id.menu_search);
		// Submitted queries reach GeocoderTask through mOnQueryTextListener.
		sView = (SearchView) searchViewItem.getActionView();
		sView.setOnQueryTextListener(mOnQueryTextListener);
		return true;
	}
	

	/**
	 * Returns true for the three handled items and otherwise whatever the superclass returns.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isOK = true;
		
		if (item.getItemId() == R.id.voicesearch) {
			voiceSearch();
		} else if (item.getItemId() == R.id.settings) {
			startActivity(new Intent(this, Preferences.class));
		} else if (item.getItemId() == R.id.menu_search) {
			// Kept so onQueryTextSubmit can collapse the search view after a query.
			searchBox = item;
			onSearchRequested();
		} else {
			isOK = super.onOptionsItemSelected(item);
		}

		return isOK;
	}

	/**
	 * Applies the district, zoom-button, screen and follow preferences each time the activity
	 * becomes visible, so changes made in Preferences take effect on return.
	 */
	@Override
	public void onStart() {
		super.onStart();
		
		districts = prefs.getBoolean("districts", false);
		Log.d("onStart", "" + districts + districtShowing + mapEmpty);
		
		// With districts on at zoom below 16, the polygons are added if absent and then shown;
		// otherwise they are removed from the map. For example, zoom 15 shows them and zoom 16
		// removes them.
		if(districts && 
				map.getCameraPosition().zoom < 16f) {
				drawDistricts();
			    showDistricts();
		} else {
			removeDistricts();
		}
		
		adView = new AdView(this, AdSize.BANNER, getString(R.string.adUnitId));
		adLayout.addView(adView);
		request = new AdRequest();
		request.addTestDevice("E7AFA169A733579FD190350554C0B54D");

		UiSettings ui = map.getUiSettings();
		// Zoom buttons follow the zoombox preference, which defaults to off.
		ui.setZoomControlsEnabled(prefs.getBoolean("zoombox", false));
		ui.setMyLocationButtonEnabled(true);
		
		// Keeps the screen on while the screenlock preference is set.
		if(prefs.getBoolean("screenlock", false))
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		followMe = prefs.getBoolean("followme", false);
		// Updates removed in onStop are requested again on return.
		if(mLocationClient.isConnected())
			mLocationClient.requestLocationUpdates(mLocationRequest, this);
		
		// The banner loads last, after the request is fully built.
		adView.loadAd(request);
	}
	
	/**
	 * Stops location updates while the activity is not visible, and stops and releases the banner.
	 */
	@Override
	public void onStop() {
		if(mLocationClient.isConnected())
			 mLocationClient.removeLocationUpdates(this);
		adView.stopLoading();
		// onStart adds a new banner, so this one is taken off and released.
		adLayout.removeView(adView);
		adView.destroy();
		super.onStop();
	}
	
	/**
	 * Ends the client whose connect was started in onCreate.
	 */
	@Override
	public void onDestroy(){
		if(mLocationClient.isConnected())
			mLocationClient.disconnect();
		super.onDestroy();
	}

	/**
	 * Empties the whole map; setCal clears markerMap and meterMap right after calling this.
	 */
	public static void clearMap() {
		map.clear();
		// The district outlines went with it; the next camera change below zoom 16 draws them anew.
		mapEmpty = true;
		districtShowing = false;
	}

	// Draw a marker with the title and icon of the given type
	public static void drawMarker(MarkerOptions m, Markers goal) {
		// UNAVAILABLE, AVAILABLE and TIMED set both a title and an icon, PARKINGLOT keeps the
		// caller's title and sets only the icon, and SEARCH bypasses the cache, so each call adds
		// a new marker.
		switch (goal) {
		case UNAVAILABLE:
			m.title(noparking).icon(red);
			mapCheck(m);
			break;
		case AVAILABLE:
			m.title(noparking).icon(green);
			mapCheck(m);
			break;
		case TIMED:
			m.title(timedparking).icon(brown);
			mapCheck(m);
			break;
		case PARKINGLOT:
			m.icon(blue);
			mapCheck(m);
			break;
		case SEARCH:
			map.addMarker(m);
			break;
		}
	}

	/**
	 * Titles every marker "Search", which onMarkerClick uses to zoom to it and open its info
	 * window; these markers are not cached.
	 */
	public static void drawAll(List<MarkerOptions> markerList) {
		for (MarkerOptions mOptions : markerList) {
			map.addMarker(mOptions.title("Search"));
		}
	}

	/**
	 * A new key is added to the map and cached. For a key already cached, the marker is removed
	 * from the map only when its position lies outside bounds, and the entry stays in markerMap.
	 */
	private static void mapCheck(MarkerOptions m) {

		if (markerMap.containsKey(m)) {
			if (!bounds.contains(m.getPosition())) {
				markerMap.get(m).remove();
			}
		} else {
			Marker mark = map.addMarker(m);
			markerMap.put(m, mark);
		}
	}

	/**
	 * Unlike markers, lines are not pruned by bounds here; setCal clears them along with the whole
	 * map.
	 */
	public static void drawPolyLine(PolylineOptions p) {
		if (!meterMap.containsKey(p)) {
			Polyline pLine = map.addPolyline(p);
			meterMap.put(p, pLine);
		}
	}

	/**
	 * Removes from the map every cached marker whose position is outside bounds, leaving the
	 * markerMap entries in place. It runs on each camera change after bounds is updated.
	 */
	public static void cleanHashMaps() {
		for (MarkerOptions m : markerMap.keySet()) {
			if (!bounds.contains(m.getPosition())) {
				markerMap.get(m).remove();
			}
		}
	}

	/**
	 * Removes every cached marker from the map whatever its position, while the markerMap entries
	 * remain.
	 */
	public static void cleanHashMapsAndMap() {
		for (MarkerOptions m : markerMap.keySet()) {
			markerMap.get(m).remove();
		}
	}

	/*
	 * Initializes the map, its listeners and the marker icons
	 */

	private void setupMap() {
		// Shows Play services' error dialog when it is unavailable, but setup continues either
		// way.
		servicesConnected();
		// The map comes from the fragment in the layout, so setContentView must run before this.
		map = ((SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map)).getMap();
		map.setMyLocationEnabled(true);
		map.setOnCameraChangeListener(mOnCameraChangeListener);
		map.setOnMyLocationChangeListener(mOnMyLocationChangeListener);
		map.setOnInfoWindowClickListener(mOnInfoWindowClickListener);
		map.setOnMarkerClickListener(mOnMarkerClickListener);

		red = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(
				getResources(), R.drawable.red));
		blue = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(
				getResources(), R.drawable.blue));
		brown = BitmapDescriptorFactory.fromBitmap(BitmapFactory
				.decodeResource(getResources(), R.drawable.brown));
		green = BitmapDescriptorFactory.fromBitmap(BitmapFactory
				.decodeResource(getResources(), R.drawable.green));
		// parseInt throws NumberFormatException if the resource string is not an integer.
		columnLang = Integer.parseInt(getString(R.string.columnlang));
		noparking = getString(R.string.noparking);
		timedparking = getString(R.string.conditionalparking);
		// Fresh caches for each setup, since cached markers and lines belong to the previous map.
		markerMap = new HashMap<MarkerOptions, Marker>();
		meterMap = new HashMap<PolylineOptions, Polyline>();
	}

	/* ****************************************************************** */
	/* INTERFACES */
	/* ****************************************************************** */

	private OnInfoWindowClickListener mOnInfoWindowClickListener = new OnInfoWindowClickListener() {
		// Kept after the first click, which moves it from the activity into the dialog.
		private TextView txtBox;

		@Override
		public void onInfoWindowClick(Marker marker) {
			if (txtBox == null)
				txtBox = (TextView) findViewById(R.id.DialogMSG);
			final Dialog dialog = new Dialog(context, R.style.Button_Dialog);

			// The view is detached from its current parent before it becomes the dialog's content,
			// because a view can have only one parent.
			if (marker != null) {
				dialog.setTitle(marker.getTitle());
				txtBox.setText(marker.getSnippet());
				((ViewGroup) txtBox.getParent()).removeView(txtBox);
				dialog.setContentView(txtBox);
				dialog.show();
			} else {
				dialog.setTitle(R.string.error);
				txtBox.setText(R.string.error);
				((ViewGroup) txtBox.getParent()).removeView(txtBox);
				dialog.setContentView(txtBox);
				dialog.show();
			}
		}
	};

	/**
	 * Tag under which the error dialog fragment is shown.
	 */
	private static final String TAG = "Montreal Parking";

	private OnMyLocationChangeListener mOnMyLocationChangeListener = new OnMyLocationChangeListener() {
		@Override
		public void onMyLocationChange(Location location) {
			// If screen is following user and is not already on user's location
			// move to user's location
			if (location != null
					&& followMe
					&& !map.getCameraPosition().target.equals(new LatLng(
							location.getLatitude(), location.getLongitude()))) {
				// Uses zoom 17 whenever following moves the camera here.
				map.animateCamera(CameraUpdateFactory.newLatLngZoom(
						new LatLng(location.getLatitude(), location
								.getLongitude()), 17f));
			}

			// While the label is blank, each location fix resets cal to now, so the query time
			// keeps up with the clock.
			if (datetime != null && datetime.getText().equals(""))
				cal = Calendar.getInstance();
		}
	};

	/**
	 * Called after every camera move. It updates the shared bounds before pruning, so pruning uses
	 * the new visible region.
	 */
	public GoogleMap.OnCameraChangeListener mOnCameraChangeListener = new GoogleMap.OnCameraChangeListener() {
		@Override
		public void onCameraChange(CameraPosition mCameraPosition) {
			LatLng target = mCameraPosition.target;
			Intent mServiceIntent = new Intent(context, RefreshService.class);

			bounds = map.getProjection().getVisibleRegion().latLngBounds;
			cleanHashMaps();	
			
	    	districts = prefs.getBoolean("districts", false);
	    	Log.d("onStart", "" + districts + districtShowing + mapEmpty);
			
			// With districts on at zoom below 16, all cached markers leave the map and the
			// polygons are added if absent and shown. Otherwise the polygons are hidden but stay
			// on the map.
			if(districts && 
					mCameraPosition.zoom < 16f) {
				cleanHashMapsAndMap();
				if(mapEmpty)
					drawDistricts();
				showDistricts();
			} else {
				hideDistricts();
			}

			// A refresh starts only at zoom strictly above 16 once DBAdapter has an open database.
			// At 16.5 it refreshes, while exactly 16 neither refreshes nor shows districts.
			if (mCameraPosition.zoom > 16f && DBAdapter.sqliteDb != null) {
				mServiceIntent.putExtra("Language",
						getString(R.string.columnlang));
				mServiceIntent.putExtra("lat", target.latitude);
				mServiceIntent.putExtra("lon", target.longitude);
				mServiceIntent.putExtra("pro", prefs.getBoolean("prohibittedPref", false));
				// Each filter flag carries its preference's own default: available and timed
				// default to on, the rest to off.
				mServiceIntent.putExtra("avail", prefs.getBoolean("parkingPref", true));
				mServiceIntent.putExtra("timed", prefs.getBoolean("timedPref", true));
				mServiceIntent.putExtra("paid", prefs.getBoolean("buttonPref", false));
				mServiceIntent.putExtra("meters", prefs.getBoolean("paidPref", false));
				mServiceIntent.putExtra("Calendar", cal.getTimeInMillis());
				startService(mServiceIntent);
			}
		}

	};

	private OnQueryTextListener mOnQueryTextListener = new OnQueryTextListener() {
		@Override
		public boolean onQueryTextChange(String newText) {
			// Returning false leaves typing to the search view's default handling.
			return false;
		}

		@Override
		public boolean onQueryTextSubmit(String query) {
			// Geocodes the query in a background task and collapses the search item.
			new GeocoderTask(context).execute(query);
			searchBox.collapseActionView();
			return true;
		}
	};

	private OnMarkerClickListener mOnMarkerClickListener = new OnMarkerClickListener() {
		@Override
		public boolean onMarkerClick(Marker marker) {
			// Logs the chosen time on each marker click.
			final Date date = new Date(MainActivity.getCal().getTimeInMillis());
			Log.d("Calendar Data", "" + date);

			boolean consumed = false;

			// Only markers titled "Search" are consumed here, zooming to 16.5 and opening the info
			// window. Returning false lets the map's default handling run for all other markers.
			if (marker.getTitle() != null
					&& marker.getTitle().equals("Search")) {
				map.animateCamera(CameraUpdateFactory.newLatLngZoom(
						marker.getPosition(), 16.5f));
				marker.showInfoWindow();
				consumed = true;
			}
			return consumed;
		}
	};



	/* ****************************************************************** */
	/* VOICE SEARCH */
	/* ****************************************************************** */

	private boolean voiceSearch() {
		// Results return to onActivityResult under RESULT_SPEECH; if no recognizer activity
		// exists, a toast says so instead.
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		try {
			startActivityForResult(intent, RESULT_SPEECH);
		} catch (ActivityNotFoundException a) {
			Toast t = Toast.makeText(getApplicationContext(),
					R.string.voice_support, Toast.LENGTH_SHORT);
			t.show();
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case RESULT_SPEECH: {
			// A cancelled recognition or a null data intent does nothing. Otherwise each candidate
			// phrase is listed in a dialog, and a tapped one is geocoded like a typed query.
			if (resultCode == RESULT_OK && null != data) {

				ArrayList<String> thingsYouSaid = data
						.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				final Dialog listDialog = new Dialog(this);
				LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				View v = inflater.inflate(R.layout.speech, null, false);
				
				listDialog.setContentView(v);
				listDialog.setCancelable(true);
				listDialog.setCanceledOnTouchOutside(true);

				ListView listView = (ListView) listDialog.findViewById(R.id.list);

				listView.setAdapter(new ArrayAdapter(this,
						android.R.layout.simple_list_item_1, thingsYouSaid));
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v, int position, long id){
						Log.d("VoiceSearchView", "Getting Item: " + id + " At position: " + position);
						String selected = (String) parent.getItemAtPosition(position);
						Log.d("VoiceSearchView", "Getting Item: " + selected);
						// Cancels the dialog, then geocodes the chosen phrase.
						listDialog.cancel();
						new GeocoderTask(context).execute(selected);
					}
				});
				listDialog.show();
			}	
		}
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Every marker is cleared so they can be redrawn for the new time. markerMap and meterMap are
	 * emptied along with the map so mapCheck and drawPolyLine add them again. A null argument
	 * returns to the current time and blanks the label.
	 */
	public static void setCal(Calendar instance) {
		// clearMap removes every marker, polyline and polygon on the map, not only the tracked
		// markers.
		clearMap();
		markerMap.clear();
		meterMap.clear();
		// With a time given, the label shows the weekday, abbreviated month, date and time
		// formatted for the device locale.
		if (instance != null) {
			cal = instance;

			String format = DateUtils.formatDateTime(context,
					instance.getTimeInMillis(),
					DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_WEEKDAY
							| DateUtils.FORMAT_ABBREV_MONTH
							| DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_SHOW_TIME);
			datetime.setText(format);
		} else {
			// A null argument falls back to now.
			cal = Calendar.getInstance();
			datetime.setText("");
		}
	}

	/* ****************************************************************** */
	/* LOCATION SERVICES CALLBACKS */
	/* ****************************************************************** */
	private Location mCurrentLocation;
	/**
	 * Built in onCreate with high accuracy, a 5 second interval and a 1 second fastest interval.
	 */
	LocationRequest mLocationRequest;

	// Define a request code to send to Google Play services
	private final static int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
	private LocationClient mLocationClient;
	private static final int MILLISECONDS_PER_SECOND = 1000;
	public static final int UPDATE_INTERVAL_IN_SECONDS = 5;
	/**
	 * 5 × 1000 = 5000 ms between requested updates.
	 */
	private static final long UPDATE_INTERVAL = MILLISECONDS_PER_SECOND
			* UPDATE_INTERVAL_IN_SECONDS;

	private static final int FASTEST_INTERVAL_IN_SECONDS = 1;
	/**
	 * 1 × 1000 = 1000 ms, the shortest gap accepted between updates.
	 */
	private static final long FASTEST_INTERVAL = MILLISECONDS_PER_SECOND
			* FASTEST_INTERVAL_IN_SECONDS;

	/**
	 * Returns true on success. Otherwise it shows Play services' dialog for the result code with
	 * request code 0 and returns false.
	 */
	private boolean servicesConnected() {

		// Check that Google Play services is available
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this);

		// If Google Play services is available
		if (ConnectionResult.SUCCESS == resultCode) {
			return true;
		} else {
			GooglePlayServicesUtil.getErrorDialog(resultCode, this, 0).show();

			return false;
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		// A resolvable failure hands control to Play services, whose result comes back under
		// request code 9000; other failures show the error dialog.
		if (connectionResult.hasResolution()) {
			try {
				// Start an Activity that tries to resolve the error
				connectionResult.startResolutionForResult(this,
						CONNECTION_FAILURE_RESOLUTION_REQUEST);
				/*
				 * Thrown if Google Play services canceled the original
				 * PendingIntent
				 */
			} catch (IntentSender.SendIntentException e) {
				// Log the error and show Play services' error dialog
				e.printStackTrace();
				showErrorDialog(connectionResult.getErrorCode());
			}
		} else {
			showErrorDialog(connectionResult.getErrorCode());
		}
	}

	/**
	 * Shows the dialog through the support fragment manager under TAG. Nothing is shown when Play
	 * services offers no dialog for the code.
	 */
	private void showErrorDialog(int errorCode) {

		// Get the error dialog from Google Play services
		Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(
				errorCode, this, CONNECTION_FAILURE_RESOLUTION_REQUEST);
		if (errorDialog != null) {
			ErrorDialogFragment errorFragment = new ErrorDialogFragment();
			errorFragment.setDialog(errorDialog);
			errorFragment.show(getSupportFragmentManager(), TAG);
		}
	}

	/**
	 * Hands back a dialog built elsewhere instead of making one, so setDialog must be called
	 * before show.
	 */
	public static class ErrorDialogFragment extends DialogFragment {
		// Global field to contain the error dialog
		private Dialog mDialog;

		// Default constructor. Sets the dialog field to null
		public ErrorDialogFragment() {
			super();
			mDialog = null;
		}

		// Set the dialog to display
		public void setDialog(Dialog dialog) {
			mDialog = dialog;
		}

		// Return a Dialog to the DialogFragment.
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			return mDialog;
		}
	}

	/**
	 * On a fresh start with a known last location, the camera moves there at zoom 16.5 or higher:
	 * zoom 12 becomes 16.5 and 18 stays 18. After a restart, the restored camera is kept.
	 */
	@Override
	public void onConnected(Bundle dataBundle) {
		Log.d("Location Services", "Connected");
		if (!screenWasRotated) {
			mCurrentLocation = mLocationClient.getLastLocation();
			CameraPosition mCameraPosition = map.getCameraPosition();
			if (mCurrentLocation != null) {
				map.animateCamera(CameraUpdateFactory.newLatLngZoom(
						new LatLng(mCurrentLocation.getLatitude(),
								mCurrentLocation.getLongitude()),
						(mCameraPosition.zoom > 16.5 ? mCameraPosition.zoom
								: 16.5f)));
			}
		}
		screenWasRotated = false;
		// Updates are requested on connect and on each later onStart, and are removed in onStop.
		mLocationClient.requestLocationUpdates(mLocationRequest, this);

	}

	@Override
	public void onDisconnected() {
		Log.d("Location Services", "Disconnected");
	}

	/**
	 * Stores the fix and, while following, centres on it at zoom 16 or higher: zoom 14 becomes 16
	 * and 17 stays 17.
	 */
	@Override
	public void onLocationChanged(Location location) {
		final float defaultZoom = 16.0f;

		mCurrentLocation = location;
		if (followMe) {
			CameraPosition mCameraPosition = map.getCameraPosition();
			map.animateCamera(CameraUpdateFactory.newLatLngZoom(
					new LatLng(location.getLatitude(), location.getLongitude()),
					mCameraPosition.zoom > defaultZoom ? mCameraPosition.zoom : defaultZoom));
		}
	}

	/**
	 * Zoom 16.5 is above the 16 threshold, so the camera change that follows can start a refresh.
	 */
	public static void goTo(LatLng position) {
		map.animateCamera(CameraUpdateFactory.newLatLngZoom(position, 16.5f));
	}

	/**
	 * Fits the bounds with 50 pixels of padding.
	 */
	public static void zoomToBounds(LatLngBounds bounds) {
		map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
	}

	/* ****************************************************************** */
	/* DISTRICTS */
	/* ****************************************************************** */
	
	private HashMap<PolygonOptions, Polygon> polygons = new HashMap<PolygonOptions, Polygon>();
	
	/**
	 * Loads information about the districts and stores it in
	 * the polygons hashmap
	 */
	private synchronized void prepareDistricts() {
		// Runs on the background thread and only builds PolygonOptions; nothing is added to the
		// map here. The district methods are synchronized, so the UI thread waits for it to end.
		Log.d("ID", "Draw Districts");
		// Both the database file name and the query must match what DBTransferTask opened earlier.
		SQLiteDatabase districts = DistrictDatabase.getInstance(this, "Districts.mp3").getDatabase();
		Random rand = new Random();
		Cursor mCursor = districts.rawQuery("SELECT * FROM DISTRICTS", null);
		int districtID = -1;
		PolygonOptions polygon = new PolygonOptions();
		boolean more;
		
		// Rows are read with column 1 as the district id and columns 3 and 4 as latitude and
		// longitude, so rows of one district are expected to be consecutive. A district's polygon
		// is stored when the next district starts or the rows end.
		do {
			more = mCursor.moveToNext();
			// Rows whose district value reports no information are skipped entirely, so they never
			// join a polygon.
			if(more && !DistrictRegions.values()[mCursor.getInt(1)].isInformationAvailable())
				continue;
			
			// Example: ids 2,2,2,5,5,5 give two polygons. District 2 is stored when the first 5
			// row arrives, and district 5 once moveToNext returns false.
			if((!more || districtID != mCursor.getInt(1)) && !polygon.getPoints().isEmpty()) {
				// Colours are random on every build: fill alpha is 105 and stroke alpha 185 out of
				// 255, so the map shows through.
				polygon.fillColor(Color.argb(105, rand.nextInt(256), rand.nextInt(256), rand.nextInt(256)));
				polygon.strokeColor(Color.argb(185, rand.nextInt(256), rand.nextInt(256), rand.nextInt(256)));
				// Stored with a null Polygon; drawDistricts fills in the value when it adds the
				// shape.
				polygons.put(polygon, null);
				polygon = new PolygonOptions();
			}
			if(more) {
				districtID = mCursor.getInt(1);
				polygon.add(new LatLng(mCursor.getDouble(3), mCursor.getDouble(4)));
			}
		} while(more);
		mCursor.close();
		// The freshly built options are on no map yet, so mapEmpty lets drawDistricts add them.
		mapEmpty = true;
		districtShowing = false;
    }
	
	/**
	 * Hides all polygons drawn on the map
	 */
	private synchronized void hideDistricts(){
		// Does nothing when the polygons are absent or already hidden; otherwise each polygon
		// stays on the map but becomes invisible.
		if(mapEmpty || !districtShowing)
			return;
		
		for(PolygonOptions pOptions : polygons.keySet()){
			polygons.get(pOptions).setVisible(false);
		}
		districtShowing = false;
	}
	
	/**
	 * Shows all polygons drawn on the map
	 */
	private synchronized void showDistricts(){
		// Does nothing while the polygons are absent, so drawDistricts must run first.
		if(mapEmpty || districtShowing)
			return;
		for(PolygonOptions pOptions : polygons.keySet()){
			polygons.get(pOptions).setVisible(true);
		}
		districtShowing = true;
	}
	
	/**
	 * Removes polygons from the map
	 */
	private synchronized void removeDistricts(){
		// Each entry's value goes back to null before its polygon is removed, leaving the options
		// ready for the next drawDistricts.
		if(mapEmpty)
			return;
		
		for(PolygonOptions pOptions : polygons.keySet()){
			Polygon p = polygons.get(pOptions);
			polygons.put(pOptions, null);
			p.remove();
		}
		mapEmpty = true;
		districtShowing = false;
	}
	
	/**
	 * Draws polygons on the map
	 */
	private synchronized void drawDistricts(){
		// Adds every prepared shape once and records its Polygon. A second call before removal
		// does nothing, because mapEmpty is then false.
		if(!mapEmpty)
			return;
		
		for(PolygonOptions pOptions : polygons.keySet()){
			Polygon p = map.addPolygon(pOptions);
			polygons.put(pOptions, p);
		}
		mapEmpty = false;
	}
	
	/**
	 * Opens the databases and prepares the districts in the background, then reveals the interface
	 * on the main thread.
	 */
	private class DBTransferTask extends AsyncTask<String, Void, Void> {

		private Context ctx;

		public DBTransferTask(Context context) {
			ctx = context;
		}

		@Override
		protected Void doInBackground(String... params) {
			// Both databases are opened here, before prepareDistricts reads the district one.
			DBAdapter.getInstance(ctx, "Montreal.mp3");
			DistrictDatabase.getInstance(ctx, "Districts.mp3");
			prepareDistricts();
			return null;
		}

		@Override
		protected void onPostExecute(Void i) {	
			// Content starts fully transparent before it is made visible, so the fade begins from
			// nothing.
			contentView.setAlpha(0f);
			adLayout.setAlpha(0f);
			
			contentView.setVisibility(View.VISIBLE);
			adLayout.setVisibility(View.VISIBLE);
			
			final ActionBar ab = getSupportActionBar();
			ab.show();
			ab.setCustomView(R.layout.actionbartextview);
			datetime = (TextView) ab.getCustomView().findViewById(R.id.timebox);
			datetime.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new PickDate(context);
				}
			});
			ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			
			// Fades the content and the ad in while the splash fades out, all over the platform's
			// medium animation time.
			int shortAnimationDuration = getResources().getInteger(
					android.R.integer.config_mediumAnimTime);
			
			contentView.animate()
					.alpha(1f)
					.setDuration(shortAnimationDuration)
					.setListener(null);
			
			adLayout.animate()
			.alpha(1f)
			.setDuration(shortAnimationDuration)
			.setListener(null);
			
			loadingView.animate().alpha(0f)
					.setDuration(shortAnimationDuration)
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							// The splash becomes GONE only when its fade ends, so it stays visible
							// during the cross-fade and takes no space afterwards.
							loadingView.setVisibility(View.GONE);
						}
					});
		}
	}
}
