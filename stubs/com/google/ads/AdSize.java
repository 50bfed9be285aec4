/* Stand-in for the legacy AdMob banner size, which is not served. */
package com.google.ads;

public class AdSize {

	/**
	 * Has no width or height, unlike AdMob's 320 by 50 BANNER.
	 */
	public static final AdSize BANNER = new AdSize();
}
