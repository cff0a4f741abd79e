/*
 * Stand-in for the ad SDK's AdView (the ad service is not rebuilt here).
 * A plain, empty view group that keeps the banner's place in the layout; loadAd loads nothing.
 */
package com.google.ads;

import android.app.Activity;
import android.widget.LinearLayout;

public class AdView extends LinearLayout {
	/**
	 * Size and ad unit id are ignored here, unlike the ad SDK's AdView.
	 */
	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
	}

	public void loadAd(AdRequest request) {
		// No ad service here: nothing is requested or shown.
	}
}
