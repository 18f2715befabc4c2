/*
 * Robolectric tests of SettingsActivity that watch only its effects: the shared preferences named
 * after the package, service intents recorded by ShadowApplication, notification id 5, started
 * activities, shown dialogs, and the "Ads" log lines the ad classes write for each shown ad. Each
 * launch() builds a new activity through create, start and resume, and Robolectric resets prefs,
 * logs and recorded intents between tests, so adsShown is compared before and after an action
 * rather than read as a total.
 */
package us.soltebex.phone.finder.smokers;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
	
	private Application app;
	private SharedPreferences prefs;
	private ShadowApplication shadowApp;
	
	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences(app.getPackageName(), 0);
		shadowApp = shadowOf(app);
	}
	
	private SettingsActivity launch() {
		return Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}
	
	/**
	 * Compares which drawable resource an ImageView was built from, not its pixels.
	 */
	private int shownImage(View view) {
		return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
	}
	
	private Notification notification5() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(5);
	}
	
	/**
	 * Dialog button clicks reach their listener and the dismiss through a posted message, so the
	 * looper must run before asserting.
	 */
	private void clickDialogButton(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
	
	private int adsShown() {
		return ShadowLog.getLogsForTag("Ads").size();
	}
	
	private void assertServiceIntent(Intent i, boolean start) {
		assertEquals(ServiceDetectingWhistle.class.getName(), i.getComponent().getClassName());
		if (start) {
			assertEquals("start", i.getStringExtra("action"));
		}
	}
	
	private void assertHomeIntent(Intent i) {
		assertEquals(Intent.ACTION_MAIN, i.getAction());
		assertTrue(i.hasCategory(Intent.CATEGORY_HOME));
	}
	
	private void assertMarketIntent(Intent i, String packageName) {
		assertEquals("market://details?id=" + packageName, i.getDataString());
	}
	
	@Test
	public void launchShowsStoppedStateAndStoredPrefs() {
		// Stored running=true and a live notification 5 do not survive a launch: the screen shows
		// the start image, running is reset to false and the notification is cancelled.
		prefs.edit().putBoolean(StaticStrings.VIBRATE, false).putBoolean(StaticStrings.SCREEN, false)
				.putInt(StaticStrings.SENSITIVITY, 9).putBoolean("running", true).commit();
		((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).notify(5, new Notification());
		SettingsActivity activity = launch();
		assertEquals(R.drawable.start, shownImage(activity.findViewById(R.id.whistleButton)));
		assertFalse(((CheckBox) activity.findViewById(R.id.checkBox2)).isChecked());
		assertFalse(((CheckBox) activity.findViewById(R.id.checkBox3)).isChecked());
		SeekBar bar = (SeekBar) activity.findViewById(R.id.seekBar1);
		assertEquals(13, bar.getMax());
		assertEquals(9, bar.getProgress());
		// checkBox1 is the flash box; with no flash feature declared in this test it is hidden.
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.checkBox1).getVisibility());
		assertFalse(prefs.getBoolean("running", true));
		assertNull(notification5());
	}
	
	@Test
	public void flashBoxShowsPrefWhereTheCameraHasAFlash() {
		// With a flash, checkBox1 shows and starts checked from the default; a click stores false.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		CheckBox flash = (CheckBox) launch().findViewById(R.id.checkBox1);
		assertEquals(View.VISIBLE, flash.getVisibility());
		assertTrue(flash.isChecked());
		flash.performClick();
		assertFalse(prefs.getBoolean(StaticStrings.FLASHLIGHT, true));
	}
	
	@Test
	public void startWithoutScreenOptionStartsServiceAndGoesHome() {
		// With the screen option off, a press starts the service at once, posts the waiting
		// notification, goes home and finishes.
		prefs.edit().putBoolean(StaticStrings.SCREEN, false).commit();
		SettingsActivity activity = launch();
		activity.findViewById(R.id.whistleButton).performClick();
		assertTrue(prefs.getBoolean("running", false));
		assertServiceIntent(shadowApp.getNextStartedService(), true);
		assertEquals("Waiting for a whistle...", shadowOf(notification5()).getContentText());
		assertHomeIntent(shadowApp.getNextStartedActivity());
		assertTrue(activity.isFinishing());
	}
	
	@Test
	public void startWithScreenOptionFollowsTheScreen() {
		// The screen option is on by default: a press posts the notification and goes home but
		// starts nothing; the activity stays alive to hear SCREEN_OFF, which starts the service
		// and finishes it, and SCREEN_ON then stops the service.
		SettingsActivity activity = launch();
		activity.findViewById(R.id.whistleButton).performClick();
		assertNull(shadowApp.getNextStartedService());
		assertNotNull(notification5());
		assertHomeIntent(shadowApp.getNextStartedActivity());
		assertFalse(activity.isFinishing());
		assertEquals(R.drawable.pause, shownImage(activity.findViewById(R.id.whistleButton)));
		
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		assertServiceIntent(shadowApp.getNextStartedService(), true);
		assertTrue(activity.isFinishing());
		
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		shadowOf(Looper.getMainLooper()).idle();
		assertServiceIntent(shadowApp.getNextStoppedService(), false);
	}
	
	@Test
	public void secondPressStopsListening() {
		SettingsActivity activity = launch();
		View button = activity.findViewById(R.id.whistleButton);
		button.performClick();
		button.performClick();
		assertFalse(prefs.getBoolean("running", true));
		assertServiceIntent(shadowApp.getNextStoppedService(), false);
		assertNull(notification5());
		assertEquals(R.drawable.start, shownImage(button));
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowApp.getNextStartedService());
	}
	
	@Test
	public void changedSettingIsStoredAndStopsListening() {
		SettingsActivity activity = launch();
		activity.findViewById(R.id.whistleButton).performClick();
		// Counted after the press, so the one extra ad is the one the setting change shows.
		int ads = adsShown();
		((CheckBox) activity.findViewById(R.id.checkBox2)).performClick();
		assertFalse(prefs.getBoolean(StaticStrings.VIBRATE, true));
		assertFalse(prefs.getBoolean("running", true));
		assertNull(notification5());
		assertEquals(ads + 1, adsShown());
		
		((SeekBar) activity.findViewById(R.id.seekBar1)).setProgress(2);
		// setProgress on the bar stores the new value as the sensitivity.
		assertEquals(2, prefs.getInt(StaticStrings.SENSITIVITY, -1));
		((CheckBox) activity.findViewById(R.id.checkBox3)).performClick();
		assertFalse(prefs.getBoolean(StaticStrings.SCREEN, true));
	}
	
	@Test
	public void helpItemShowsHelpText() {
		shadowOf(launch()).clickMenuItem(R.id.action_settings);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.help_text), shadowOf(dialog).getMessage().toString());
		clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		assertFalse(dialog.isShowing());
	}
	
	@Test
	public void rateItemOpensMarketOrShowsAnAd() {
		SettingsActivity activity = launch();
		// The first click resolves to the market intent, since by default Robolectric records any
		// started activity.
		shadowOf(activity).clickMenuItem(R.id.action_settings2);
		assertMarketIntent(shadowApp.getNextStartedActivity(), app.getPackageName());
		
		// From here startActivity throws ActivityNotFoundException for intents no activity
		// resolves, so the market app looks missing and the item shows an ad instead.
		shadowApp.checkActivities(true);
		int ads = adsShown();
		shadowOf(activity).clickMenuItem(R.id.action_settings2);
		assertEquals(ads + 1, adsShown());
	}
	
	@Test
	public void ratePromptFromSecondLaunchUntilRatedOrDeclined() {
		//no start-up change of the vibrate box, so only the launch asks for an ad
		prefs.edit().putBoolean(StaticStrings.VIBRATE, false).commit();
		launch();
		assertEquals(0, ShadowDialog.getShownDialogs().size());
		
		// The second launch asks; Later leaves the prefs alone, so the third asks again, making
		// two dialogs in all.
		launch();
		clickDialogButton(AlertDialog.BUTTON_NEUTRAL);
		launch();
		assertEquals(2, ShadowDialog.getShownDialogs().size());
		// Rate on the third launch's dialog stores rated and opens the market page.
		clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		assertTrue(prefs.getBoolean("rated", false));
		assertMarketIntent(shadowApp.getNextStartedActivity(), app.getPackageName());
		
		int ads = adsShown();
		// Once rated, the fourth launch shows no dialog, only an ad.
		launch();
		assertEquals(2, ShadowDialog.getShownDialogs().size());
		assertEquals(ads + 1, adsShown());
	}
	
	@Test
	public void neverStopsTheRatePrompt() {
		// The first launch never asks, so Never is pressed on the second launch's dialog and the
		// third adds none, leaving one.
		launch();
		launch();
		clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(prefs.getBoolean("nevershowrate", false));
		launch();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}
	
	@Test
	public void otherAppsRowShowsAtMostFourAndOpensTheirPage() {
		LinearLayout row = (LinearLayout) launch().findViewById(R.id.houseapps);
		// Five packages, none installed here, yet the row holds four icons; the icon at index 1
		// opens the second package's market page.
		assertEquals(4, row.getChildCount());
		row.getChildAt(1).performClick();
		assertMarketIntent(shadowApp.getNextStartedActivity(), FirstRun.packagesInOrder[1]);
	}
	
	@Test
	public void allAppsInstalledShowsOneAppOfTheDay() {
		// Marking every listed package installed leaves a single app-of-the-day icon in the row.
		for (String name : FirstRun.packagesInOrder) {
			PackageInfo info = new PackageInfo();
			info.packageName = name;
			shadowOf(app.getPackageManager()).installPackage(info);
		}
		LinearLayout row = (LinearLayout) launch().findViewById(R.id.houseapps);
		assertEquals(1, row.getChildCount());
		View icon = row.getChildAt(0);
		long now = SystemClock.uptimeMillis();
		// Touch down shows the pressed image; touch up shows the normal one again and an ad.
		icon.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals(R.drawable.appdayon, shownImage(icon));
		int ads = adsShown();
		icon.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		assertEquals(R.drawable.appdayoff, shownImage(icon));
		assertEquals(ads + 1, adsShown());
	}
	
	@Test
	public void notificationTapReopensSettings() {
		launch().findViewById(R.id.whistleButton).performClick();
		// The last saved intent is checked, so the test holds whether the notification wraps one
		// intent or a stack of them.
		Intent[] intents = shadowOf(notification5().contentIntent).getSavedIntents();
		assertEquals(SettingsActivity.class.getName(), intents[intents.length - 1].getComponent().getClassName());
	}
	
	@Test
	public void backPressIsHandedToStartApp() {
		SettingsActivity activity = launch();
		activity.onBackPressed();
		// The newest Ads line must come from StartAppAd's back-press handler, and the activity
		// must finish.
		assertTrue(ShadowLog.getLogsForTag("Ads").get(adsShown() - 1).msg.contains("StartApp"));
		assertTrue(activity.isFinishing());
	}
}
