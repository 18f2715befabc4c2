/*
 * Shows a three-button alert and records the answer in the private shared preferences named after
 * the package, the same file the whistle service reads its settings from; only the positive and
 * negative buttons write to it.
 */
package us.soltebex.phone.finder.smokers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Asks to rate the app. Rate sets "rated" and opens the market page; Never sets "nevershowrate".
 * Either one ends the asking. Later only closes, so the next launch asks again.
 */
public class RateDialog {
	
	public void showDialog(final Activity activity) {
		final SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName(), 0);
		new AlertDialog.Builder(activity)
			.setTitle(R.string.app_name)
			.setMessage(R.string.rate_text)
			.setPositiveButton(R.string.rate, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// commit() writes synchronously, so the flag is saved before the market
					// activity takes the screen.
					prefs.edit().putBoolean("rated", true).commit();
					try {
						Intent i = new Intent(Intent.ACTION_VIEW);
						// startActivity throws ActivityNotFoundException when no app handles a
						// market: URI, which the catch below absorbs; the rated flag stays set
						// either way.
						i.setData(Uri.parse("market://details?id=" + activity.getPackageName()));
						activity.startActivity(i);
					} catch (Exception e) {
						//no gplay app: the dialog only closes
					}
				}
			})
			.setNegativeButton(R.string.rate_never, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					prefs.edit().putBoolean("nevershowrate", true).commit();
				}
			})
			.setNeutralButton(R.string.rate_later, null)
			.show();
	}
}
