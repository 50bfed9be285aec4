/* Stand-in for the Maps API's UiSettings (Google Play services is not served): it keeps the zoom controls switch; it has no my-location button to switch. */
package com.google.android.gms.maps;

public class UiSettings {

	private boolean zoomControls = true;

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControls = enabled;
	}

	public boolean isZoomControlsEnabled() {
		return zoomControls;
	}

	/**
	 * The argument is ignored, whereas the Maps API toggles the button.
	 */
	public void setMyLocationButtonEnabled(boolean enabled) {
	}
}
