/* Stand-in for the legacy AdMob ad request, which is not served: it carries nothing, as no ad is fetched. */
package com.google.ads;

public class AdRequest {

	/**
	 * The device is ignored here; AdMob's AdRequest records it as a test device.
	 */
	public AdRequest addTestDevice(String device) {
		return this;
	}
}
