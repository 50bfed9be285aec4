/* Stand-in for the Maps API's Marker (Google Play services is not served): a marker that a GoogleMap stand-in holds. */
package com.google.android.gms.maps.model;

import java.util.List;

public class Marker {

	private final List<Marker> holder;
	private final MarkerOptions options;
	private boolean infoWindowShown;

	public Marker(List<Marker> holder, MarkerOptions options) {
		this.holder = holder;
		this.options = options;
	}

	public String getTitle() {
		return options.getTitle();
	}

	public String getSnippet() {
		return options.getSnippet();
	}

	public LatLng getPosition() {
		return options.getPosition();
	}

	/**
	 * Not in the Maps API's Marker; returns the options' icon.
	 */
	public BitmapDescriptor getIcon() {
		return options.getIcon();
	}

	public void showInfoWindow() {
		infoWindowShown = true;
	}

	public boolean isInfoWindowShown() {
		return infoWindowShown;
	}

	public void remove() {
		holder.remove(this);
	}
}
