/*
 * Reads 512-sample frames from the microphone on a worker thread and, after six whistle frames in
 * a row, posts alert() to the main thread through mHandler, which was created there; alert
 * vibrates and starts blink, which reposts itself on the same handler. onDestroy clears listening
 * and joins the worker before touching the recorder the worker opened, then cancels pending blinks
 * and frees the camera.
 */
package us.soltebex.phone.finder.smokers;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;

/**
 * Listens to the microphone while started with the extra action=start. On a whistle it vibrates
 * and blinks the camera flash as the prefs say, then goes on listening. The prefs are read when
 * listening starts: SettingsActivity stops the service on every change.
 */
public class ServiceDetectingWhistle extends Service {
	
	private static final int RATE = 16000;
	/**
	 * At 16000 Hz a 512-sample frame lasts 32 ms, and its DFT bins are 16000 / 512 = 31.25 Hz
	 * apart.
	 */
	private static final int FRAME = 512;
	// a whistle must hold over this many consecutive reads (about 0.2 s)
	private static final int HOLD = 6;
	// cos and sin of 2*pi*j/FRAME: every DFT angle below is one of these
	private static final double[] COS = new double[FRAME], SIN = new double[FRAME];
	static {
		for (int j = 0; j < FRAME; j++) {
			COS[j] = Math.cos(2 * Math.PI * j / FRAME);
			SIN[j] = Math.sin(2 * Math.PI * j / FRAME);
		}
	}
	
	private Handler mHandler = new Handler();
	private volatile boolean listening = false;
	private Thread listenThread = null;
	private AudioRecord recorder;
	Camera camera;
	
	private boolean vibrate, flash;
	private double minRms;
	private int flashSteps;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The listenThread check makes a repeated start while listening do nothing, so settings
		// changed meanwhile are not reread until the service is destroyed and started again.
		if (intent != null && "start".equals(intent.getStringExtra("action")) && listenThread == null) {
			// With the sensitivity bar at 0, minRms is 4000; at 13 it is 4000 * 0.75^13, about 95.
			SharedPreferences prefs = getSharedPreferences(getPackageName(), 0);
			vibrate = prefs.getBoolean(StaticStrings.VIBRATE, StaticStrings.VIBRATE_DEF);
			flash = prefs.getBoolean(StaticStrings.FLASHLIGHT, StaticStrings.FLASHLIGHT_DEF)
					&& getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
			// Higher sensitivity means a weaker whistle is enough: each step of the 0..13 bar
			// lowers the loudness needed by a quarter.
			minRms = 4000 * Math.pow(0.75, prefs.getInt(StaticStrings.SENSITIVITY, StaticStrings.SENSITIVITY_DEF));
			listening = true;
			listenThread = new Thread(new Runnable() {
				public void run() {
					listen();
				}
			});
			listenThread.start();
		}
		return START_REDELIVER_INTENT;
	}
	
	@Override
	public void onDestroy() {
		listening = false;
		if (listenThread != null) {
			try {
				listenThread.join();
			} catch (InterruptedException e) {
			}
			listenThread = null;
		}
		if (recorder != null) {
			recorder.stop();
			recorder.release();
		}
		// Removing a pending blink first matters: setTorch reopens the camera when camera is null,
		// so a blink run after the release would open it again.
		mHandler.removeCallbacks(blink);
		if (camera != null) {
			setTorch(false);
			camera.release();
			camera = null;
		}
		super.onDestroy();
	}
	
	private void listen() {
		int size = Math.max(AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), FRAME * 2);
		recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
		if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
			//no microphone to be had
			recorder.release();
			recorder = null;
			return;
		}
		recorder.startRecording();
		short[] frame = new short[FRAME];
		int held = 0;
		while (listening) {
			// A read that returns fewer than FRAME samples, or an error code, breaks the run just
			// as a non-whistle frame does.
			if (recorder.read(frame, 0, FRAME) == FRAME && isWhistle(frame)) {
				held++;
			} else {
				held = 0;
			}
			// Resetting held means a steady whistle alerts again every six frames; a tone lasting
			// 10 frames gives one alert at frame 6 and no second.
			if (held == HOLD) {
				held = 0;
				mHandler.post(new Runnable() {
					public void run() {
						alert();
					}
				});
			}
		}
	}
	
	/**
	 * A whistle frame is loud enough for the sensitivity and has at least half of its energy in
	 * one narrow peak (three DFT bins) between 1 and 4 kHz. Silence fails the first rule; speech,
	 * noise and low tones fail the second.
	 */
	private boolean isWhistle(short[] s) {
		double energy = 0;
		for (int i = 0; i < FRAME; i++) {
			energy += s[i] * s[i];
		}
		// Same as RMS < minRms; an 8000-amplitude sine has RMS about 5657 and passes at
		// sensitivity 0.
		if (energy < minRms * minRms * FRAME) {
			return false;
		}
		// Integer division: low = 512000 / 16000 = 32 and high = 2048000 / 16000 = 128, so bins
		// 32..128 cover 1000 to 4000 Hz.
		int low = 1000 * FRAME / RATE, high = 4000 * FRAME / RATE;
		double[] power = new double[high + 2];
		// A direct DFT of only bins low-1..high+1 (31..129), which the three-bin sums below need;
		// the other entries stay 0 and are never read.
		for (int k = low - 1; k <= high + 1; k++) {
			double re = 0, im = 0;
			for (int i = 0; i < FRAME; i++) {
				// k*i is at most 129 * 511 = 65919; mod FRAME picks the same angle from the
				// tables, since cos and sin repeat every 2*pi.
				int j = (k * i) % FRAME;
				re += s[i] * COS[j];
				im -= s[i] * SIN[j];
			}
			power[k] = re * re + im * im;
		}
		// Example: a 2000 Hz sine of amplitude A lands on bin 64, whose power is (A*256)^2; times
		// 2/512 that is 256*A^2, the whole frame energy, so the half test passes.
		double peak = 0;
		for (int k = low; k <= high; k++) {
			peak = Math.max(peak, power[k - 1] + power[k] + power[k + 1]);
		}
		// a pure tone of energy E gives |X|^2 = E * FRAME / 2 in its bins
		return peak * 2 / FRAME > energy / 2;
	}
	
	private void alert() {
		if (!listening) {
			//posted just before the service stopped
			return;
		}
		if (vibrate) {
			((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(1000);
		}
		if (flash) {
			mHandler.removeCallbacks(blink);
			flashSteps = 6;
			mHandler.post(blink);
		}
	}
	
	// three blinks of 300 ms, the torch put out after the last
	private Runnable blink = new Runnable() {
		public void run() {
			// From 6 the steps go 5 on, 4 off, 3 on, 2 off, 1 on, 0 off; the first runs at once,
			// then one every 300 ms.
			flashSteps--;
			setTorch(flashSteps % 2 == 1);
			if (flashSteps > 0) {
				mHandler.postDelayed(this, 300);
			}
		}
	};
	
	private void setTorch(boolean on) {
		try {
			if (camera == null) {
				camera = Camera.open();
				camera.startPreview();
			}
			Camera.Parameters p = camera.getParameters();
			p.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
			camera.setParameters(p);
		} catch (RuntimeException e) {
			//camera in use by another app: no flash this time
		}
	}
}
