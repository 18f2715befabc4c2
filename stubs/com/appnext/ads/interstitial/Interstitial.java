// Stand-in for the Appnext SDK's interstitial: no network, nothing drawn. A load makes one ad
// ready, a show uses it up and logs one line. It never fails, so the error callback is not kept.
package com.appnext.ads.interstitial;

import android.content.Context;
import android.util.Log;

import com.appnext.core.callbacks.OnAdError;

public class Interstitial {
	private boolean loaded;

	/**
	 * Both arguments ignored; Appnext's real class serves ads for that placement.
	 */
	public Interstitial(Context context, String placementId) {
	}

	public void loadAd() {
		loaded = true;
	}

	public boolean isAdLoaded() {
		return loaded;
	}

	public void showAd() {
		if (loaded) {
			loaded = false;
			Log.i("Ads", "Appnext interstitial shown");
		}
	}

	public void setOnAdErrorCallback(OnAdError onAdError) {
	}
}
