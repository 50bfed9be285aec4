/*
 * Looks up a typed place name with the platform Geocoder on the AsyncTask worker thread, limited
 * to a fixed latitude/longitude box, then posts either a "no location" toast or a results dialog
 * to the main thread. convertArray turns each Address into a display string and, as a side effect,
 * fills the bounds and markers fields, which the dialog's click handler reads. Row positions,
 * tempArrayList and markers share one order, so a tapped row's index picks both its Address and
 * its marker. doInBackground always returns null, so onPostExecute receives nothing.
 */
package utils;

import android.app.Dialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.GarriRix.MontrealParking.MainActivity;
import com.GarriRix.MontrealParking.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GeocoderTask extends AsyncTask<String, Void, ArrayAdapter<Address>> {

	private Context ctx;
	/**
	 * Stays null until convertArray runs inside the posted dialog runnable, which is before any
	 * row can be clicked.
	 */
	private LatLngBounds bounds = null;
	/**
	 * One MarkerOptions per geocoded address, appended in the same order as the addresses.
	 */
	private List<MarkerOptions> markers = new ArrayList<>();

	public GeocoderTask(Context ctx) {
		this.ctx = ctx;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected ArrayAdapter<Address> doInBackground(String... locationName) {

		Geocoder geocoder = new Geocoder(ctx, Locale.getDefault());
		List<Address> addresses = null;
		// Only the first query string is used, so execute must be given at least one.
		Log.d("Geocoded Query", locationName[0]);

		try {
			// Up to 20 matches, restricted to the Montreal area
			addresses = geocoder.getFromLocationName(locationName[0], 20,
					45.390241, -73.739226,
					45.709313, -73.475698);
		} catch (IOException e) {
			e.printStackTrace();
			// On a geocoder IOException, addresses stays null and the "no location" toast shows.
		}

		// A final copy is needed so the anonymous Runnable and click listener can capture the
		// list.
		final List<Address> tempArrayList = addresses;

		// The dialog and the toast must be created on the UI thread, while this method runs on a
		// worker thread, so both are posted through a main-looper Handler.
		Handler h = new Handler(Looper.getMainLooper());

		if (addresses == null || addresses.size() == 0) {
			h.post(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(ctx, ctx.getString(R.string.nolocation),
							Toast.LENGTH_LONG).show();
				}
			});
		} else {

			h.post(new Runnable() {

				@Override
				public void run() {

					for (Address address : tempArrayList)
						Log.d("Geocode Test",
								address.getAdminArea() + " "
										+ address.getLocality() + " "
										+ address.toString());

					// ctx must be an Activity context for the dialog window to show.
					final Dialog listDialog = new Dialog(ctx);
					LayoutInflater inflater = (LayoutInflater) ctx
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View v = inflater
							.inflate(R.layout.speech, null, false);
					listDialog.setContentView(v);
					listDialog.setCancelable(true);
					listDialog.setCanceledOnTouchOutside(true);

					ListView listView = (ListView) listDialog
							.findViewById(R.id.list);
					// This convertArray call fills bounds and markers as well as producing the row
					// labels.
					ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
							ctx, android.R.layout.simple_list_item_1,
							convertArray(tempArrayList));
					listView.setAdapter(arrayAdapter);
					listDialog.setTitle(R.string.results);

					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {

							MainActivity.clearMap();
							String value = (String) parent
									.getItemAtPosition(position);
							// The extra last row sits one past the addresses: with 3 results, rows
							// 0 to 2 are addresses and row 3 is this entry, which has no Address
							// or marker at its index, so it is checked before any indexing.
							if (value.equals("Show All On Map")) {

								MainActivity.zoomToBounds(bounds);
								MainActivity.drawAll(markers);

							} else {

								MainActivity.goTo(new LatLng(tempArrayList.get(
										position).getLatitude(), tempArrayList
										.get(position).getLongitude()));
								MainActivity.drawMarker(
										markers.get(position).title("Search"),
										MainActivity.Markers.SEARCH);
							}
							// Closes the dialog after either kind of selection.
							listDialog.cancel();
						}

					});
					listDialog.show();
				}
			});

		}
		return null;
	}

	/**
	 * Called only with a non-empty list here, as LatLngBounds.Builder.build needs at least one
	 * included point.
	 */
	private List<String> convertArray(List<Address> addresses) {

		List<String> tempStringList = new ArrayList<>();
		LatLngBounds.Builder builder = LatLngBounds.builder();

		for (Address address : addresses) {

			// Up to three address lines; an address may carry fewer.
			String location = address.getAddressLine(0);
			for (int i = 1; i <= Math.min(2, address.getMaxAddressLineIndex()); i++)
				location += ", " + address.getAddressLine(i);
			tempStringList.add(location);
			LatLng pos = new LatLng(address.getLatitude(), address.getLongitude());
			builder.include(pos);
			markers.add(new MarkerOptions().position(pos).snippet(location));
		}
		bounds = builder.build();
		// Added after the loop, so this label has no marker and does not affect bounds.
		tempStringList.add("Show All On Map");
		return tempStringList;
	}
}
