/* Stand-in for the Maps API's BitmapDescriptor (Google Play services is not served): it holds the icon's bitmap. */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptor {

	private final Bitmap bitmap;

	BitmapDescriptor(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/**
	 * Not in the Maps API.
	 */
	public Bitmap getBitmap() {
		return bitmap;
	}
}
