/*
 * Drives the service with synthetic audio under Robolectric: the ShadowAudioRecord source provider
 * fills each read from a Sound, listen() waits until the worker thread has read 30 frames and then
 * runs the main looper so posted alerts happen, and the tests inspect the shadow vibrator and the
 * service's camera field. Each listen ends with controller.destroy, which joins the worker before
 * the next sound is set.
 */
package us.soltebex.phone.finder.smokers;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioRecord;
import android.os.Looper;
import android.os.Vibrator;

import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServiceDetectingWhistleTest {
	
	interface Sound {
		double at(int sample);
	}
	
	private static final int FRAME = 512;
	private Application app;
	private ServiceController<ServiceDetectingWhistle> controller;
	private AudioRecord recorder;
	
	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
	}
	
	@After
	public void tearDown() {
		ShadowAudioRecord.clearSource();
	}
	
	/**
	 * Sample t of a sine at hz for the service's 16000 Hz rate, silent after frames * 512 samples;
	 * tone(2000, 8000, 4) whistles for 4 frames, fewer than the six needed.
	 */
	private static Sound tone(final double hz, final double amplitude, final int frames) {
		return new Sound() {
			public double at(int t) {
				return t < frames * FRAME ? amplitude * Math.sin(2 * Math.PI * hz * t / 16000) : 0;
			}
		};
	}
	
	/** Starts the service as the activity does, feeds it the sound and runs what it posts. */
	private ServiceDetectingWhistle listen(final Sound sound) throws Exception {
		//Robolectric asks the provider for a source on every read
		final AtomicInteger read = new AtomicInteger(), t = new AtomicInteger();
		// t runs on across reads, so consecutive frames continue one sound rather than restarting
		// it.
		ShadowAudioRecord.setSourceProvider(r -> {
			recorder = r;
			return new ShadowAudioRecord.AudioRecordSource() {
				public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
					for (int i = 0; i < size; i++) {
						data[offset + i] = (short) sound.at(t.getAndIncrement());
					}
					read.incrementAndGet();
					try {
						Thread.sleep(1);
					} catch (InterruptedException e) {
					}
					return size;
				}
			};
		});
		Intent intent = new Intent(app, ServiceDetectingWhistle.class).putExtra("action", "start");
		controller = Robolectric.buildService(ServiceDetectingWhistle.class, intent).create().startCommand(0, 1);
		long end = System.currentTimeMillis() + 20000;
		// Thirty reads take the service well past its sixth whistle frame, so any alert is already
		// posted when the looper runs; the 20 s limit turns a recorder that never reads into a
		// failure rather than a hang.
		while (read.get() < 30 && System.currentTimeMillis() < end) {
			Thread.sleep(5);
		}
		assertTrue(read.get() >= 30);
		// Runs the posted alert and the blink it posts at once, which turns the torch on; later
		// blinks wait 300 ms and stay queued.
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}
	
	private boolean vibrating() {
		return shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
	}
	
	private void assertNothingSetOff(Sound sound) throws Exception {
		ServiceDetectingWhistle service = listen(sound);
		assertFalse(vibrating());
		// camera stays null unless setTorch ran, so null means no flash was used.
		assertNull(service.camera);
		controller.destroy();
	}
	
	@Test
	public void whistleVibratesAndLightsTorchThenStopReleasesMicrophone() throws Exception {
		ServiceDetectingWhistle service = listen(tone(2000, 8000, 10));
		assertTrue(vibrating());
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, service.camera.getParameters().getFlashMode());
		Camera camera = service.camera;
		
		// Destroying turns the torch off before releasing the camera, and releases the recorder,
		// which leaves it uninitialized.
		controller.destroy();
		assertEquals(AudioRecord.STATE_UNINITIALIZED, recorder.getState());
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
		assertTrue(shadowOf(camera).isReleased());
	}
	
	@Test
	public void vibrateAndFlashFollowThePrefs() throws Exception {
		app.getSharedPreferences(app.getPackageName(), 0).edit()
				.putBoolean(StaticStrings.VIBRATE, false).commit();
		ServiceDetectingWhistle service = listen(tone(2300, 8000, 10));
		assertFalse(vibrating());
		assertNotNull(service.camera);
		controller.destroy();
		
		// Without the flash feature the flash pref no longer matters, and vibrate is still off
		// from the commit above, so nothing fires.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
		assertNothingSetOff(tone(2300, 8000, 10));
	}
	
	@Test
	public void silenceNoiseLowToneAndShortWhistleSetOffNothing() throws Exception {
		assertNothingSetOff(tone(2000, 0, 30));
		final Random random = new Random(1);
		// Seeded noise with RMS near 4000 spreads its energy over all bins, so no three-bin peak
		// holds half of it.
		assertNothingSetOff(new Sound() {
			public double at(int t) {
				return random.nextGaussian() * 4000;
			}
		});
		// 400 Hz falls at bin 12.8, below the lowest bin checked, 32.
		assertNothingSetOff(tone(400, 8000, 30));
		assertNothingSetOff(tone(2000, 8000, 4));
	}
	
	@Test
	public void faintWhistleIsCaughtOnlyAtHighSensitivity() throws Exception {
		app.getSharedPreferences(app.getPackageName(), 0).edit().putInt(StaticStrings.SENSITIVITY, 0).commit();
		// Amplitude 400 gives RMS about 283: below 4000 at sensitivity 0, above about 95 at 13.
		assertNothingSetOff(tone(1500, 400, 30));
		app.getSharedPreferences(app.getPackageName(), 0).edit().putInt(StaticStrings.SENSITIVITY, 13).commit();
		listen(tone(1500, 400, 30));
		assertTrue(vibrating());
		controller.destroy();
	}
}
