/*
 * Builds and shows a titled message alert; the OK button has a null listener, so a click only
 * dismisses it and nothing is stored.
 */
package us.soltebex.phone.finder.smokers;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Tells how to use the app, from the options menu's help item.
 */
public class HelpDialog {
	
	public void showDialog(Activity activity) {
		new AlertDialog.Builder(activity)
			.setTitle(R.string.app_name)
			.setMessage(R.string.help_text)
			.setPositiveButton(R.string.ok, null)
			.show();
	}
}
