// Stand-in for the StartApp SDK's ad: no network, nothing drawn; a back press only logs one line.
package com.startapp.android.publish;

import android.content.Context;
import android.util.Log;

public class StartAppAd {
	public StartAppAd(Context context) {
	}

	public void onBackPressed() {
		Log.i("Ads", "StartApp back press handled");
	}
}
