/*
 * Drives the main screen of a whistle-detection app. It stores the vibrate, flashlight, screen and
 * sensitivity settings in SharedPreferences and starts or stops ServiceDetectingWhistle from one
 * toggle button. The "running" preference is the shared on/off state: onCreate forces it false,
 * each settings listener resets it to false and calls turnOff, and refreshInfoOnOff redraws the
 * button from it. With the screen option on, starting registers a screen receiver that runs the
 * service only while the screen is off; otherwise the service starts at once and the activity
 * finishes. A background thread keeps animating a row of app icons, and interstitial ads appear on
 * several user actions.
 */
package us.soltebex.phone.finder.smokers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.TaskStackBuilder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.appnext.ads.interstitial.Interstitial;
import com.appnext.core.callbacks.OnAdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Single screen that owns the settings widgets, the detector toggle, the ongoing notification and
 * the screen receiver.
 */
public class SettingsActivity extends Activity {
	
	/**
	 * Opened in onCreate under the package name with mode 0, and read later by every listener and
	 * by the screen receiver.
	 */
	private SharedPreferences prefs;
	
	private CheckBox flashlightCheckBox;
	private CheckBox vibrateCheckBox;
	private CheckBox screenCheckBox;
	private SeekBar sensitivitySeekBar;
	private ImageView whistleButton;
	
	/**
	 * Static, so it is shared by every instance of this activity; registBroadcastReceiver sets it
	 * and unregistBroadcastReceiver removes it.
	 */
	private static BroadcastReceiver mPowerKeyReceiver=null;
	
	/**
	 * Top of the sensitivity seek bar, so the stored sensitivity ranges from 0 to 13.
	 */
	private int maxSensitivity = 13;
	/**
	 * Volatile because the UI thread writes it in onPause and onResume while the shake thread
	 * reads it in its loop condition.
	 */
	private volatile boolean shakingIcons = true;
	
	private Animation bounce,upDown,showFromCorner;
	
	/**
	 * Flips after every posted animation, so bounce and upDown take turns.
	 */
	private boolean animationType=true;
	
	/**
	 * Filled in onCreate before the first shake thread starts; the posted runnables pick a random
	 * entry from it.
	 */
	private List<ImageView> iconsViews = new ArrayList<ImageView>();
	
  private Handler mHandler = new Handler();
  /**
   * Marks the one loop allowed to keep running; a loop exits once this no longer refers to its own
   * thread.
   */
  private static volatile Thread shakeThread = null;
  private LinearLayout houseapps;
  /**
   * Milliseconds each loop sleeps between animations: 5000 means one icon moves about every five
   * seconds.
   */
  private int timeBetweenShakes = 5000;
  /**
   * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
   * exception is turned into false.
   */
  private boolean isPackageInstalled(String packagename, Context context) {
      PackageManager pm = context.getPackageManager();
      try {
          pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
          return true;
      } catch (PackageManager.NameNotFoundException e) {
          return false;
      }
  }
  
	@Override
	protected void onPause() {
		// The shake loop sees this only after its current sleep, so one more animation can still
		// be posted after the pause.
		shakingIcons = false;
		super.onPause();
	}

	
	@Override
	protected void onResume() {
		// onCreate already starts a loop with shakingIcons true, so the first onResume starts
		// nothing. Only a resume after onPause starts a new one; the old loop, no longer
		// shakeThread, ends after its current sleep.
		if(!shakingIcons) {
			
			shakingIcons=true;
			
			// Clearing the field first makes any older loop fail its identity check, even before
			// the new thread is assigned.
			shakeThread = null;
			if (bounce != null && iconsViews != null) {
				 shakeThread = new Thread(new Runnable() {
					public void run()
					{
						// Both conditions are needed: shakingIcons stops the loop on pause, and
						// the identity check ends a loop that has been replaced.
						while (shakingIcons && shakeThread == Thread.currentThread()) {
							try {
								Thread.sleep(timeBetweenShakes);
								// Views must be changed on the UI thread, so the animation is
								// posted to the Handler that was created with the activity.
								mHandler.post(new Runnable()
								{
									public void run()
									{
										//randomly select an icon to animate
										int iconIndex = new Random().nextInt(iconsViews.size());
										if (animationType) {
											iconsViews.get(iconIndex).startAnimation(bounce);	
										} else {
											iconsViews.get(iconIndex).startAnimation(upDown);
										}
										// Toggled inside the posted runnable, so it is only read
										// and written on the UI thread.
										animationType = !animationType;
									}
								});
							}
							catch (Exception ex)
							{
							}
						}
					}
			    });
			    shakeThread.start();
			}
		}
		super.onResume();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	/**
	 * action_settings opens the help dialog; action_settings2 opens this app's store page, and if
	 * no app handles the market URI, startActivity throws and an ad is shown instead.
	 */
	@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			// Handle item selection
		boolean res = true;
		
		
			int id = item.getItemId();
			if (id == R.id.action_settings) {
				HelpDialog alert=new HelpDialog();
				alert.showDialog(this);
			} else if (id == R.id.action_settings2) {
				try{
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse("market://details?id=" + getPackageName()));
					startActivity(i);
				} catch (Exception e) {
					//no gplay app
					showAds();
				}
				
			} else {
				res =  super.onOptionsItemSelected(item);
			}
		
		
		return res;
	}
	
	private void turnOff() {
		//stops listening: called on start-up, by the whistle button, or when one of the prefs changes (vibrate, flash, screen, sensitivity)
		Intent i = new Intent(getApplicationContext(),ServiceDetectingWhistle.class); 
    	stopService(i);
    	// Cancels notification id 5, the id createNotification posts under.
    	removeNotification();
    	unregistBroadcastReceiver();
	}
	
	/**
	 * Shows the pause image while running, so a press stops the detector, and the start image
	 * otherwise.
	 */
	private void refreshInfoOnOff() {
		if (prefs.getBoolean("running", false)) {
			whistleButton.setImageResource(R.drawable.pause);
		} else {
			whistleButton.setImageResource(R.drawable.start);
		}
	}

	private StartAppAd startAppAd = new StartAppAd(this);
	
	@Override
	public void onBackPressed() {
		
	      // Lets the ad SDK handle the back press before the normal back handling finishes the
	      // activity.
	      startAppAd.onBackPressed();
	      super.onBackPressed();
		
	}
	
	private InterstitialAd mInterstitialAd;
	
	private com.appnext.ads.interstitial.Interstitial interstitial_Ad;
	
	/**
	 * Set true in onCreate only when the user has already rated or chosen never to be asked, and
	 * then an ad is shown at startup.
	 */
	boolean adsshowing = false;
	
	/**
	 * On API 14 and up, a loaded appnext interstitial is shown and reloaded; if it is not loaded,
	 * the AdMob one is shown if ready and both are reloaded. Below 14, only AdMob is used, which
	 * matches interstitial_Ad being created only on 14 and up.
	 */
	private void showAds() {
		if (Build.VERSION.SDK_INT >= 14) {
			//try appnext ads first
			if (interstitial_Ad.isAdLoaded()) {
				interstitial_Ad.showAd();
				interstitial_Ad.loadAd();
			} else {
				//otherwise show admob ones
				if (mInterstitialAd.isLoaded()) {
					mInterstitialAd.show();
				}
				AdRequest adRequest = new AdRequest.Builder().build();
				mInterstitialAd.loadAd(adRequest);
				
				interstitial_Ad.loadAd();
			}
		} else {
			if (mInterstitialAd.isLoaded()) {
				mInterstitialAd.show();
		    }
			
			AdRequest adRequest = new AdRequest.Builder().build();
			mInterstitialAd.loadAd(adRequest);
		}
		
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);
		setContentView(R.layout.settings);
		prefs = getSharedPreferences(this.getPackageName(),0);
		// The first launch only records the flag, so it shows neither the rate dialog nor an ad;
		// later launches show one or the other.
		if (prefs.getBoolean("first", true)) {
			prefs.edit().putBoolean("first", false).commit();
		} else {
			//unless the user has rated or declined, ask to rate it on GPlay; otherwise show ads
			if (prefs.getBoolean("nevershowrate", false) || prefs.getBoolean("rated", false)) {   
				adsshowing = true;
			   } else {
			        // Any failure while showing the rate dialog is swallowed, and launch goes on
			        // without ads.
			        try {
                                  RateDialog alert=new RateDialog();
				  alert.showDialog(this);
                               }
			       catch(Exception e) {
                                  
                               }
					
			   }
			   
		}
		
		
		
		// A first load is requested here, so isLoaded can already be true by the time showAds
		// runs.
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		
		AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest); 
		
		if (Build.VERSION.SDK_INT >= 14) {
			interstitial_Ad = new Interstitial(this, "YOUR_APPNEXT_PLACEMENT_ID");
		
			interstitial_Ad.loadAd();
	        
			// When appnext reports an error, the AdMob interstitial is shown if it is ready, and a
			// new load is requested.
			interstitial_Ad.setOnAdErrorCallback(new OnAdError() {
				
				@Override
				public void adError(String error) {
					//if appnext error, reverse to showing admob ads
					if (mInterstitialAd.isLoaded()) {
						mInterstitialAd.show();
				    }
					
					AdRequest adRequest = new AdRequest.Builder().build();
					mInterstitialAd.loadAd(adRequest);
				}
			});
			
		}
		
		if (adsshowing) {
		    showAds(); //show ad on start
		}
		
		prefs.edit().putBoolean("running", false).commit(); //always start in the stopped state
		turnOff(); //so make sure you cancel any past notifications and broadcasts
		
		whistleButton = (ImageView) findViewById(R.id.whistleButton);
		
		// The flipped value is committed and then read back, so the branches below act on the new
		// state.
		whistleButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				prefs.edit().putBoolean("running", !prefs.getBoolean("running", false)).commit();
				if (prefs.getBoolean("running", false)) {
					// With the screen option on, the service is not started here; the receiver
					// starts it when the screen goes off.
					if (prefs.getBoolean(StaticStrings.SCREEN, StaticStrings.SCREEN_DEF)) {
						//broadcast which turns on service when locked and turns it off when unlocked:
						registBroadcastReceiver(); 
						//go to home screen
						Intent startMain = new Intent(Intent.ACTION_MAIN);
						startMain.addCategory(Intent.CATEGORY_HOME);
						startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(startMain);
						// Posts the ongoing notification that reopens this activity; turnOff
						// removes it.
						createNotification();
					} else {
						// The extra action "start" is the same one the screen receiver sends when
						// it starts the service.
						Intent i = new Intent(getApplicationContext(),ServiceDetectingWhistle.class);
						i.putExtra("action","start");
				    	startService(i);
				    	//close app if screen preference is not set
						Intent startMain = new Intent(Intent.ACTION_MAIN);
						startMain.addCategory(Intent.CATEGORY_HOME);
						startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(startMain);
						createNotification();
						finish();
					}
				} else {
					turnOff();
				}
				refreshInfoOnOff();
			}
		});
		
		flashlightCheckBox = (CheckBox) findViewById(R.id.checkBox1);
		vibrateCheckBox = (CheckBox) findViewById(R.id.checkBox2);
		screenCheckBox = (CheckBox) findViewById(R.id.checkBox3);
		sensitivitySeekBar = (SeekBar) findViewById(R.id.seekBar1);
		
		// Every settings listener saves its value, sets running to false and calls turnOff, so a
		// running detector never keeps old settings; the user must press start again.
		vibrateCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				prefs.edit().putBoolean(StaticStrings.VIBRATE, isChecked).commit();
				prefs.edit().putBoolean("running",false).commit();
				turnOff();
				refreshInfoOnOff();
			    showAds();	
			    
				
			}
		});
		// The listener is attached before setChecked, so it runs when the saved value differs from
		// the box's current state, which resets running and shows an ad.
		if (prefs.getBoolean(StaticStrings.VIBRATE,StaticStrings.VIBRATE_DEF)) {
			vibrateCheckBox.setChecked(true);
		} else {
			vibrateCheckBox.setChecked(false);
		}
		
		// On devices without a camera flash, the box is hidden, has no listener, and the saved
		// flashlight value stays as it was.
		if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
		    flashlightCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				prefs.edit().putBoolean(StaticStrings.FLASHLIGHT, isChecked).commit();
				prefs.edit().putBoolean("running",false).commit();
				
				turnOff();
				refreshInfoOnOff();
				showAds();	
			}
		});
		if (prefs.getBoolean(StaticStrings.FLASHLIGHT,StaticStrings.FLASHLIGHT_DEF)) {
			flashlightCheckBox.setChecked(true);
		} else {
			flashlightCheckBox.setChecked(false);
		}
		} else {
			flashlightCheckBox.setVisibility(View.INVISIBLE);
		}
		
		// Unlike the vibrate and flashlight boxes, changing this box shows no ad.
		screenCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				prefs.edit().putBoolean(StaticStrings.SCREEN, isChecked).commit();
				prefs.edit().putBoolean("running",false).commit();
				
				turnOff();
				refreshInfoOnOff();
			}
		});
		if (prefs.getBoolean(StaticStrings.SCREEN,StaticStrings.SCREEN_DEF)) {
			screenCheckBox.setChecked(true);
		} else {
			screenCheckBox.setChecked(false);
		}
		
		// The range is set before the saved value is restored; the saved value defaults to 5.
		sensitivitySeekBar.setMax(maxSensitivity);
		sensitivitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				prefs.edit().putInt(StaticStrings.SENSITIVITY, progress).commit();
				prefs.edit().putBoolean("running",false).commit();
				
				turnOff();
				refreshInfoOnOff();
			}
		});
		// If this changes the progress, onProgressChanged runs, writes the same value back and
		// calls turnOff once more.
		sensitivitySeekBar.setProgress(prefs.getInt(StaticStrings.SENSITIVITY, StaticStrings.SENSITIVITY_DEF));
		
		refreshInfoOnOff(); //this is always false by now
		
		 showFromCorner = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.show_from_corner);
		
		 bounce = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce);
		
		 upDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.up_down);
		
		houseapps = (LinearLayout) findViewById(R.id.houseapps);
		List<String> packagesNotInstalled = new ArrayList<String>();
		List<Integer> iconsNotInstalled = new ArrayList<Integer>();
		
		// packagesInOrder and iconsInOrder are read at the same index, so the two arrays must stay
		// the same length and order.
		for (int i=0 ; i< FirstRun.packagesInOrder.length; i++) {
			
			if (!isPackageInstalled(FirstRun.packagesInOrder[i],getApplicationContext()))
			{
				packagesNotInstalled.add(FirstRun.packagesInOrder[i]);
				iconsNotInstalled.add(FirstRun.iconsInOrder[i]);
				
			}
		}
		
		// When every listed app is installed, one icon fills the row and shows an ad on release.
		if (packagesNotInstalled.size()==0) {
			//all apps installed: show a single icon which shows an ad when released
			
			ImageView imageView = new ImageView(this);
			imageView.setImageResource(R.drawable.appdayoff);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT,1);
			params.setMargins(30,30,30,30);
			 imageView.setLayoutParams(params);
			 imageView.setOnTouchListener(new View.OnTouchListener() {
					
			
				public boolean onTouch(View view, MotionEvent event) {
                                           // DOWN shows the pressed image and UP restores it and
                                           // shows an ad; returning true consumes the event so UP
                                           // arrives.
                                           if (event.getAction() == MotionEvent.ACTION_DOWN) {
						imageView.setImageResource(R.drawable.appdayon);
					  } else if (event.getAction() == MotionEvent.ACTION_UP) {
						imageView.setImageResource(R.drawable.appdayoff);
						  showAds();	
					  }
					
					return true;
				}
			});
			iconsViews.add(imageView);
			//add the views to the linear layout
			houseapps.addView(imageView);
			//set the show animation for the view group
			houseapps.startAnimation(showFromCorner);	
		} else {
		for (int i = 0; i< packagesNotInstalled.size(); i++) {
			// Only the first four missing apps get icons: with six missing, four icons of width 0
			// and weight 1 share the row equally.
			if (i<4) {
			
			ImageView imageView = new ImageView(this);
			imageView.setImageResource(iconsNotInstalled.get(i));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,1);
			params.setMargins(30,30,30,30);
			 imageView.setLayoutParams(params);
			 // A final copy of the index, so the click listener opens the store page of its own
			 // package.
			 final int appIndex = i;
			 
			imageView.setOnClickListener(new View.OnClickListener() {
				
				
				public void onClick(View view) {
					try {
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse("market://details?id=" + packagesNotInstalled.get(appIndex)));
						startActivity(i);
					}catch(Exception e){
						showAds();
					}
				
				}
			});
			iconsViews.add(imageView);
			//add the views to the linear layout
			houseapps.addView(imageView);
			//set the show animation for the view group
			houseapps.startAnimation(showFromCorner);	
			}
			
		}
		}
		 // iconsViews is never empty here: the all-installed branch adds one icon, and otherwise
		 // index 0 passes the i<4 check, so nextInt always gets a positive bound.
		 shakeThread = new Thread(new Runnable() {
			public void run() {
				while (shakingIcons && shakeThread == Thread.currentThread()) {
					try {
						Thread.sleep(timeBetweenShakes);
						mHandler.post(new Runnable()
						{
							public void run()
							{
								//randomly select an icon to animate
								int iconIndex = new Random().nextInt(iconsViews.size());
								if (animationType) {
									iconsViews.get(iconIndex).startAnimation(bounce);	
								} else {
								    iconsViews.get(iconIndex).startAnimation(upDown);
								}
								animationType = !animationType;
							}
						});
					}
					catch (Exception ex)
					{
					}
				}
			}
        });
        shakeThread.start(); 

	}
	
	/**
	 * Any exception from the notification service is swallowed, so turnOff always goes on to
	 * unregister the receiver.
	 */
	private void removeNotification() {
		try {
			NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		    // Remove the notification with the specific id
		    mNotificationManager.cancel(5);
		} catch (Exception e) {
		
		}
		
	}

	/**
	 * Builds an ongoing notification with id 5. Tapping it opens SettingsActivity through a
	 * TaskStackBuilder pending intent; request code 0 with FLAG_UPDATE_CURRENT reuses any matching
	 * pending intent. It runs on Honeycomb and up only, and NoSuchMethodError is caught.
	 */
	@SuppressLint("NewApi")
	private void createNotification() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			try {
				Notification.Builder mBuilder =
				        new Notification.Builder(this)
				        .setSmallIcon(R.drawable.ic_launcher)
				        .setContentTitle(getString(R.string.app_name))
				        .setOngoing(true)
				        .setAutoCancel(true)
				        .setContentText("Waiting for a whistle...");
				// Creates an explicit intent for an Activity in your app
				Intent resultIntent = new Intent(this, SettingsActivity.class);
	
				TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
				// Adds the Intent that starts the Activity to the top of the stack
				stackBuilder.addNextIntent(resultIntent);
				
				
				PendingIntent resultPendingIntent =
				        stackBuilder.getPendingIntent(
				            0,
				            PendingIntent.FLAG_UPDATE_CURRENT
				        );
				mBuilder.setContentIntent(resultPendingIntent);
				NotificationManager mNotificationManager =
				    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				
				mNotificationManager.notify(5, mBuilder.build());
	
			} catch (NoSuchMethodError e) {}
		}
		
	}
	
	/**
	 * turnOff runs in onCreate before any registration; unregisterReceiver then throws for a
	 * receiver that is not registered, and that is caught here.
	 */
	private void unregistBroadcastReceiver()
    {
		try {
			getApplicationContext().unregisterReceiver(mPowerKeyReceiver);
		} catch (Exception e) {
			mPowerKeyReceiver = null;
		}
		
   
		
    }

	/**
	 * Registers only while running is true, and on the application context, so the receiver still
	 * works after this activity finishes.
	 */
	private void registBroadcastReceiver() {
		if (prefs.getBoolean("running", false)) {
			IntentFilter theFilter = new IntentFilter();
		       /** System Defined Broadcast */
		       theFilter.addAction(Intent.ACTION_SCREEN_ON);
		       theFilter.addAction(Intent.ACTION_SCREEN_OFF);
		      
		       mPowerKeyReceiver = new BroadcastReceiver(){

		           @Override
		           public void onReceive(Context context, Intent intent) {
		               String strAction = intent.getAction();

		               // Screen on stops the service, and screen off starts it and finishes this
		               // activity; each branch checks the screen preference again first.
		               if(strAction.equals(Intent.ACTION_SCREEN_ON))
		               {
		            	   if (prefs.getBoolean(StaticStrings.SCREEN, StaticStrings.SCREEN_DEF)) {
		            		   Intent i = new Intent(getApplicationContext(),ServiceDetectingWhistle.class); 
		            		   stopService(i);
		            		   
		            	   }
		               }
		               else if(strAction.equals(Intent.ACTION_SCREEN_OFF))
		               {
		            	   if (prefs.getBoolean(StaticStrings.SCREEN, StaticStrings.SCREEN_DEF)) {
		            		   Intent i = new Intent(getApplicationContext(),ServiceDetectingWhistle.class);
		            		   i.putExtra("action", "start");
		            	    	startService(i);
		            	    	finish();
		            	    	
		            	   }

		               }
		           }
		       };

		       getApplicationContext().registerReceiver(mPowerKeyReceiver, theFilter);
		}
	}
}
