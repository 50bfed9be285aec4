/* Stand-in for the Maps API's PolygonOptions (Google Play services is not served); it keeps Object's equals and hashCode. */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public class PolygonOptions {

	private final List<LatLng> points = new ArrayList<LatLng>();

	public PolygonOptions add(LatLng point) {
		points.add(point);
		return this;
	}

	/**
	 * Both colours are dropped here, unlike the Maps API, which keeps them.
	 */
	public PolygonOptions fillColor(int color) {
		return this;
	}

	public PolygonOptions strokeColor(int color) {
		return this;
	}

	public List<LatLng> getPoints() {
		return points;
	}
}
