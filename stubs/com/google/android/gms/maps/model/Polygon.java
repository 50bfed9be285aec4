/* Stand-in for the Maps API's Polygon (Google Play services is not served): an outline that a GoogleMap stand-in holds. */
package com.google.android.gms.maps.model;

import java.util.List;

public class Polygon {

	private final List<Polygon> holder;
	private final PolygonOptions options;
	private boolean visible = true;

	public Polygon(List<Polygon> holder, PolygonOptions options) {
		this.holder = holder;
		this.options = options;
	}

	public List<LatLng> getPoints() {
		return options.getPoints();
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isVisible() {
		return visible;
	}

	public void remove() {
		holder.remove(this);
	}
}
