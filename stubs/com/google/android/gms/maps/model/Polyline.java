/* Stand-in for the Maps API's Polyline (Google Play services is not served): a line that a GoogleMap stand-in holds. */
package com.google.android.gms.maps.model;

import java.util.List;

public class Polyline {

	private final List<Polyline> holder;
	private final PolylineOptions options;

	public Polyline(List<Polyline> holder, PolylineOptions options) {
		this.holder = holder;
		this.options = options;
	}

	public List<LatLng> getPoints() {
		return options.getPoints();
	}

	public int getColor() {
		return options.getColor();
	}

	public void remove() {
		holder.remove(this);
	}
}
