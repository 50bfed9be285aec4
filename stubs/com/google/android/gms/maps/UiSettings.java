/* Stand-in for the Maps API's UiSettings (Google Play services is not served): it keeps the switches. */
package com.google.android.gms.maps;

public class UiSettings {

	private boolean zoomControls = true, myLocationButton = true;

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControls = enabled;
	}

	public boolean isZoomControlsEnabled() {
		return zoomControls;
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButton = enabled;
	}
}
