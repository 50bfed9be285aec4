/* Stand-in for the legacy AdMob banner view, which is not served: a plain empty view that loads nothing. */
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {

	private AdRequest request;

	/**
	 * Size and ad unit ID are ignored, unlike AdMob, which uses them.
	 */
	public AdView(Activity activity, AdSize size, String adUnitId) {
		super(activity);
	}

	/** Remembers the request; no ad is fetched. */
	public void loadAd(AdRequest request) {
		this.request = request;
	}

	public void stopLoading() {
		request = null;
	}

	public void destroy() {
		request = null;
	}

	/** The request loaded last, or null when none is loaded or loading was stopped. */
	public AdRequest getRequest() {
		return request;
	}
}
