// Stand-in for the AdMob SDK's interstitial: no network, nothing drawn. A load makes one ad ready,
// a show uses it up and logs one line.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	/**
	 * Ignored; real AdMob loadAd throws without a unit id.
	 */
	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(AdRequest request) {
		loaded = true;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		if (loaded) {
			loaded = false;
			Log.i("Ads", "AdMob interstitial shown");
		}
	}
}
