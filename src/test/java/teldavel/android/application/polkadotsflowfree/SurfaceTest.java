/*
 * Checks what Main's painter draws for touches, settings, tilt, slides, rotation and the
 * background styles. It reads the "kind:detail" lines SurfaceFrames records and, in native
 * graphics mode, the painted pixels. Each test writes its settings before start, so Main reads
 * them at launch; later changes go through set, which commits and then idles. Helpers turn
 * recorded lines into {x, y, size, color} arrays and filter them by place.
 */
package teldavel.android.application.polkadotsflowfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class SurfaceTest {
	private ActivityController<Main> mController;
	private Main mMain;
	private SurfaceFrames mFrames;
	private SharedPreferences mPrefs;
	private long mDownTime;

	@Before
	public void setUp() {
		mPrefs = RuntimeEnvironment.getApplication().getSharedPreferences(Const.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		// Auto effects are off in every test unless the test turns them on, so no particle appears
		// that no touch started.
		mPrefs.edit().putBoolean("key_autoeffect", false).commit();
	}

	private void start() {
		mController = Robolectric.buildActivity(Main.class).setup();
		mMain = mController.get();
		mFrames = SurfaceFrames.start(mMain);
	}

	@After
	public void tearDown() {
		if (mController != null) {
			mController.pause().stop().destroy();
		}
	}

	private void set(SharedPreferences.Editor editor) {
		editor.commit();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void touch(int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Later events of the same gesture reuse this down time, as MotionEvent expects within one
		// gesture.
		if (action == MotionEvent.ACTION_DOWN) mDownTime = t;
		mMain.mView.onTouchEvent(MotionEvent.obtain(mDownTime, t, action, x, y, 0));
	}

	private void twoFingers(int action, float x0, float y0, float x1, float y1) {
		MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		// Pointer 1 gets id 1 while pointer 0 keeps id 0. The trailing arguments are meta state 0,
		// button state 0, x and y precision 1, and device id, edge flags, source and flags all 0.
		props[1].id = 1;
		MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		coords[0].x = x0; coords[0].y = y0; coords[1].x = x1; coords[1].y = y1;
		mMain.mView.onTouchEvent(MotionEvent.obtain(mDownTime, SystemClock.uptimeMillis(), action, 2, props, coords,
				0, 0, 1, 1, 0, 0, 0, 0));
	}

	private void doubleTap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		// The two taps are 100 ms apart so they count as a double tap; the 400 ms wait afterwards
		// keeps the next gesture from joining it.
		SystemClock.sleep(100);
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		SystemClock.sleep(400);
	}

	/** The shapes recorded in these frame lines that pass the filter, as {x, y, size, color}. */
	private static List<int[]> shapes(List<String> lines, Predicate<int[]> keep) {
		List<int[]> shapes = new ArrayList<int[]>();
		for (String line : lines) {
			// "circle:360,300,8#ffffffff" splits into 360, 300, 8 and ffffffff. The color goes
			// through Long because ffffffff is too big for parseInt, and the cast gives back its
			// int bits. For path lines, the third value is the width of the bounds.
			String[] parts = line.substring(line.indexOf(':') + 1).split("[,#]");
			int[] shape = {Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]),
					(int)Long.parseLong(parts[3], 16)};
			if (keep.test(shape)) shapes.add(shape);
		}
		return shapes;
	}

	/** Shapes of a kind ("circle", "path") in the next frame within 60 px of (x, y). */
	private List<int[]> near(String kind, float x, float y) throws Exception {
		// Both axes must lie within 60 px, which makes a square rather than a circle.
		return shapes(mFrames.next(kind), d -> Math.abs(d[0] - x) < 60 && Math.abs(d[1] - y) < 60);
	}

	private List<int[]> dotsNear(float x, float y) throws Exception {
		return near("circle", x, y);
	}

	private static List<Integer> values(List<int[]> dots, int index) {
		List<Integer> values = new ArrayList<Integer>();
		for (int[] dot : dots) values.add(dot[index]);
		return values;
	}

	private static float mean(List<int[]> dots, int index) {
		float sum = 0;
		for (int[] dot : dots) sum += dot[index];
		// An empty list gives 0f / 0, which is NaN, and any comparison with NaN is false.
		return sum / dots.size();
	}

	@Test
	public void touchStartsParticlesOfTheChosenKindColorSizeNumberAndDirection() throws Exception {
		set(mPrefs.edit().putString("key_colorlist", "4").putString("key_numberofdotslist", "3")
				.putString("key_circlesizelist", "10").putString("key_directionlist", "1"));
		start();
		touch(MotionEvent.ACTION_DOWN, 360, 300);
		touch(MotionEvent.ACTION_UP, 360, 300);
		List<int[]> dots = dotsNear(360, 300);
		// Three dots, as key_numberofdotslist "3" asks.
		assertEquals(3, dots.size());
		for (int[] dot : dots) {
			// Alpha is forced to ff on both sides, so fading dots still match white.
			assertEquals(Color.WHITE | 0xff000000, dot[3] | 0xff000000);
			assertTrue(dot[2] >= 5 && dot[2] <= 12);
		}
		float y = mean(dots, 1);
		for (int i = 0; i < 10; i++) mFrames.nextFrame();
		// After ten frames the dots' mean y is smaller: with direction "1" they rise.
		assertTrue(mean(dotsNear(360, 300), 1) < y);
		String clock = mFrames.next("text").get(0);
		int color = (int)Long.parseLong(clock.substring(clock.indexOf('#') + 1), 16);
		// The clock color must be near white, with each channel at least 235.
		assertTrue(clock, Color.red(color) >= 235 && Color.green(color) >= 235 && Color.blue(color) >= 235);

		// An up with no down starts no dots.
		touch(MotionEvent.ACTION_UP, 360, 900);
		assertEquals(0, dotsNear(360, 900).size());

		set(mPrefs.edit().putBoolean("key_effect_polkadots", false).putBoolean("key_effect_heart", true));
		touch(MotionEvent.ACTION_DOWN, 360, 900);
		assertEquals(0, dotsNear(360, 900).size());
		// Hearts are drawn as paths, three of them, and no circles.
		assertEquals(3, near("path", 360, 900).size());

		set(mPrefs.edit().putBoolean("key_effect_heart", false));
		touch(MotionEvent.ACTION_DOWN, 360, 1100);
		// With both effects off, a touch draws nothing near it.
		assertEquals(0, dotsNear(360, 1100).size());
		assertEquals(0, near("path", 360, 1100).size());
	}

	/** Whether a frame within this time shows particles that no touch started (beside the first one). */
	private boolean autoDotsWithin(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			if (mFrames.next("circle").size() > 1) return true;
		}
		return false;
	}

	@Test
	public void fadingParticlesPaintNoNegativeAlphaAndTiltStaysInsideThePool() {
		Context app = RuntimeEnvironment.getApplication();
		TouchEffect effect = new TouchEffect(app);
		// A falling effect is drawn straight onto a canvas that only records the alpha of each
		// circle.
		effect.setValues(100, 100, 10, 0, 80, 0, 0, 0, Const.EFFECT_DIRECTION_DOWN, "0", "LOVE", mPrefs);
		final List<Integer> alphas = new ArrayList<Integer>();
		Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawCircle(float cx, float cy, float radius, Paint paint) {
				alphas.add(paint.getAlpha());
			}
		};
		for (int i = 0; i < 100; i++) effect.drawEffect(canvas);
		// Over 100 draws there must be more than 10 but fewer than 100 circles, so the effect
		// fades out part way; every alpha must stay within 0 to 255.
		assertTrue(alphas.toString(), alphas.size() > 10 && alphas.size() < 100);
		for (int alpha : alphas) {
			assertTrue(alphas.toString(), alpha >= 0 && alpha <= 255);
		}

		TouchEffectSet pool = new TouchEffectSet(150, 1, 720, 1280, 0, 0, 30, "0", mPrefs, app);
		// 149 effects go into a pool of 150, followed by the unit and tilt calls; the test passes
		// as long as these throw nothing.
		for (int i = 0; i < 149; i++) pool.setEffects(100, 100);
		pool.setEffectUnit(3);
		pool.setEffectsByOrientation(1f, 1f);
	}

	@Test
	public void autoEffectsFollowTheirSettingAndComeEveryFourthSecondDuringAnAlarm() throws Exception {
		start();
		// Auto effects are off here, so 1.5 s bring no extra circles.
		assertFalse(autoDotsWithin(1500));
		// Second 0 is divisible by every interval: look between seconds 2 and 55.
		while (Calendar.getInstance().get(Calendar.SECOND) < 2 || Calendar.getInstance().get(Calendar.SECOND) > 55) {
			Thread.sleep(200);
		}
		set(mPrefs.edit().putBoolean("key_autoeffect", true).putString("key_autoeffect_time", "61"));
		// With an interval of 61 seconds and the clock kept between seconds 2 and 55, no auto
		// effect comes within 1.5 s.
		assertFalse(autoDotsWithin(1500));
		mMain.mView.mLivePaint.startAlarm();
		// While alarming, auto effects must come within 8 s despite the 61-second setting.
		assertTrue(autoDotsWithin(8000));

		// Main is stopped before the 1-second interval is written, so the new Main reads it at
		// start.
		mController.pause().stop().destroy();
		set(mPrefs.edit().putString("key_autoeffect_time", "1"));
		start();
		assertTrue(autoDotsWithin(8000));
	}

	@Test
	public void tiltSteersNewParticlesOnlyWhileItsSettingIsOn() throws Exception {
		SensorManager sensors = (SensorManager)RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// An accelerometer is added before start so Main can register for it.
		shadowOf(sensors).addSensor(accelerometer);
		set(mPrefs.edit().putBoolean("key_effect_orientation_on", true).putString("key_numberofdotslist", "5"));
		start();
		// A reading with x of -9: dots started after this must drift toward larger x.
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {-9, 0, 0}).build());
		touch(MotionEvent.ACTION_DOWN, 200, 400);
		List<int[]> first = shapes(mFrames.next("circle"), d -> Math.abs(d[1] - 400) <= 15);
		assertEquals(5, first.size());
		for (int i = 0; i < 3; i++) mFrames.nextFrame();
		List<int[]> later = shapes(mFrames.next("circle"), d -> Math.abs(d[1] - 400) <= 15);
		assertTrue(mean(later, 0) > mean(first, 0) + 20);
		// The later y values are all among the first ones, so the dots moved only sideways.
		assertTrue(values(first, 1).containsAll(values(later, 1)));

		set(mPrefs.edit().putBoolean("key_effect_orientation_on", false));
		touch(MotionEvent.ACTION_DOWN, 100, 200);
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {-9, 0, 0}).build());
		touch(MotionEvent.ACTION_DOWN, 400, 1000);
		first = shapes(mFrames.next("circle"), d -> Math.abs(d[0] - 400) <= 15 && d[1] >= 985);
		assertEquals(5, first.size());
		for (int i = 0; i < 3; i++) mFrames.nextFrame();
		later = shapes(mFrames.next("circle"), d -> Math.abs(d[0] - 400) <= 15 && d[1] >= 985);
		// With tilt off, the same reading no longer steers: the x values stay and the dots fall.
		assertTrue(values(first, 0).containsAll(values(later, 0)));
		assertTrue(mean(later, 1) > mean(first, 1));
	}

	/** The focus box the next frame draws, as "focus:left,top", or null. */
	private String focus() throws Exception {
		List<String> boxes = mFrames.next("focus");
		// At most two boxes may appear per frame; the first one is returned.
		assertTrue(boxes.toString(), boxes.size() <= 2);
		return boxes.isEmpty() ? null : boxes.get(0);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void doubleTapSelectsOneShownWidgetAndPinchMovesAndResizesItWithinBounds() throws Exception {
		start();
		doubleTap(240, 615);
		String date = focus();
		// A double tap on the date selects it, and its box top is at 591.
		assertTrue(date, date.endsWith(",591"));

		touch(MotionEvent.ACTION_DOWN, 300, 700);
		// The second finger goes down with pointer index 1 in the action's index bits.
		twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 300, 700, 400, 700);
		twoFingers(MotionEvent.ACTION_MOVE, 300, 700, 400, 700);
		twoFingers(MotionEvent.ACTION_MOVE, 280, 800, 420, 800);
		// The spread grows from 100 to 1000 px, yet the stored size is 100 and the stored center x
		// is 500, halfway between the fingers.
		twoFingers(MotionEvent.ACTION_MOVE, 0, 800, 1000, 800);
		twoFingers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 800, 1000, 800);
		touch(MotionEvent.ACTION_UP, 0, 800);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(100f, mPrefs.getFloat("key_background_wallcalendar_size", 0), 0.01);
		assertEquals(500f, mPrefs.getFloat("key_background_wallcalendar_posx", 0), 0.01);
		assertEquals(850f, mPrefs.getFloat("key_background_wallcalendar_posy", 0), 0.01);
		// Only the selected widget is stored; the clock's size key is never written.
		assertFalse(mPrefs.contains("key_background_wallclock_size"));

		doubleTap(700, 1200);
		// A double tap where no widget is drawn clears the focus.
		assertEquals(null, focus());

		set(mPrefs.edit().putBoolean("key_showdate", false).putBoolean("key_showanalogclock", true));
		doubleTap(240, 560);
		String clock = focus();
		// With the date hidden and the analog clock shown, the tap selects a different widget with
		// a different box.
		assertTrue(clock, clock != null && !clock.equals(date));
		doubleTap(700, 1200);
		assertEquals(null, focus());
	}

	@Test
	public void rotationMovesTheWidgetsToTheMatchingPlace() throws Exception {
		set(mPrefs.edit().putInt("key_screen_orientation", Configuration.ORIENTATION_LANDSCAPE)
				.putFloat("key_background_wallclock_posx", 400).putFloat("key_background_wallclock_posy", 200));
		start();
		// The clock stored for landscape at 400,200 is drawn at 225,355 on the portrait surface.
		assertTrue(mFrames.next("text").get(0), mFrames.next("text").get(0).matches("text:.*@225,355#.*"));

		RuntimeEnvironment.setQualifiers("+land");
		for (SurfaceHolder.Callback callback : shadowOf(mMain.mView).getFakeSurfaceHolder().getCallbacks()) {
			// The surface turns to 1280 by 720 under landscape qualifiers; the clock returns to
			// 400,200 and its stored x stays 400, within 1.
			callback.surfaceChanged(mFrames, PixelFormat.RGBA_8888, 1280, 720);
		}
		assertTrue(mFrames.next("text").get(0), mFrames.next("text").get(0).matches("text:.*@400,200#.*"));
		assertEquals(400f, mPrefs.getFloat("key_background_wallclock_posx", 0), 1);
	}

	@Test
	public void slideScrollsTheBackgroundAndTiltsTheParticles() throws Exception {
		start();
		// Unscrolled, the 1440-wide wallpaper is drawn at -720.
		assertEquals("bitmap:1440x1280@-720", mFrames.next("bitmap").get(0));
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		mMain.mView.mLivePaint.onSlideEvent(0.5f, 0, 0.5f, 0, -360, 0);
		// The slide's pixel offset of -360 moves the wallpaper to -360.
		assertEquals("bitmap:1440x1280@-360", mFrames.next("bitmap").get(0));

		// One dot a touch while the count is unset. A touch takes the slide's tilt and then falls
		// back to plain gravity, so each touch follows its own slide.
		mFrames.hold(mMain.mView.mLivePaint);
		for (int i = 0; i < 3; i++) {
			mMain.mView.mLivePaint.onSlideEvent(0.5f, 0, 0.5f, 0, -360, 0);
			touch(MotionEvent.ACTION_DOWN, 300, 500);
		}
		mMain.mView.mLivePaint.resumePainting();
		// Three dots, one per touch, are found right of and below 285,485; four frames later, all
		// three must have moved right and down.
		List<int[]> first = shapes(mFrames.next("circle"), d -> d[0] >= 285 && d[1] >= 485);
		assertEquals(3, first.size());
		for (int i = 0; i < 4; i++) mFrames.nextFrame();
		List<int[]> later = shapes(mFrames.next("circle"), d -> d[0] >= 285 && d[1] >= 485);
		assertEquals(3, later.size());
		assertTrue(mean(later, 0) > mean(first, 0));
		assertTrue(mean(later, 1) > mean(first, 1));
	}

	@Test
	@Config(qualifiers = "w320dp-h480dp-mdpi")
	public void dotsFlowOnADisplayUnder480Wide() throws Exception {
		// At mdpi, the 320 dp width is 320 px.
		start();
		// The painter is held while five touches go in, so all five dots start in the same frame.
		mFrames.hold(mMain.mView.mLivePaint);
		for (int i = 0; i < 5; i++) touch(MotionEvent.ACTION_DOWN, 40 + 60 * i, 100);
		mMain.mView.mLivePaint.resumePainting();
		List<int[]> first = shapes(mFrames.next("circle"), d -> d[1] >= 80 && d[1] <= 120);
		assertEquals(5, first.size());
		for (int i = 0; i < 5; i++) mFrames.nextFrame();
		List<int[]> later = shapes(mFrames.next("circle"), d -> d[1] >= 80);
		assertEquals(5, later.size());
		// Five frames later, all five dots are still on screen and lower on average.
		assertTrue(mean(later, 1) > mean(first, 1));
	}

	private static boolean close(int a, int b) {
		// Alpha is ignored, and each channel may differ by up to 12.
		return Math.abs(Color.red(a) - Color.red(b)) <= 12 && Math.abs(Color.green(a) - Color.green(b)) <= 12
				&& Math.abs(Color.blue(a) - Color.blue(b)) <= 12;
	}

	/** Share of the sampled pixels of a still frame that have this color. */
	private float share(int color) {
		int hits = 0;
		int all = 0;
		// Every eighth pixel is sampled in both directions: a 720 by 1280 surface gives 90 × 160 =
		// 14400 samples.
		for (int y = 0; y < mFrames.height; y += 8) {
			for (int x = 0; x < mFrames.width; x += 8) {
				all++;
				if (close(mFrames.bitmap.getPixel(x, y), color)) hits++;
			}
		}
		return (float)hits / all;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void eachBackgroundStyleDrawsItsPatternInTheChosenColors() throws Exception {
		int pink = Color.rgb(255, 151, 193);
		int blue = Color.rgb(0, 96, 141);
		// Pink is weighted 75 and blue 180 out of 255 in each channel; for red, (255·75 + 0·180) /
		// 255 = 75.
		int crossed = Color.rgb((255 * 75 + 0 * 180) / 255, (151 * 75 + 96 * 180) / 255, (193 * 75 + 141 * 180) / 255);
		set(mPrefs.edit().putString("key_backcolorslist", "2").putString("key_backcolorslist2", "3")
				.putBoolean("key_showclock", false).putBoolean("key_showdate", false)
				.putString("key_background_image", "file:///missing.jpg"));
		start();
		// Each style is written while the painter is held, one frame is painted, and the painter
		// is held again, so the bitmap stays still while it is sampled.
		mFrames.hold(mMain.mView.mLivePaint);
		for (int style = 0; style < 12; style++) {
			set(mPrefs.edit().putString("key_background_type", "" + style));
			mMain.mView.mLivePaint.resumePainting();
			mFrames.nextFrame();
			mFrames.hold(mMain.mView.mLivePaint);
			String at = "style " + style;
			if (style == 0) {
				// Style 0 fills almost all of the screen with pink.
				assertTrue(at, share(pink) > 0.99f);
			} else if (style == 2) {
				// Style 2 runs from pink at the top to blue at the bottom.
				assertTrue(at, close(mFrames.bitmap.getPixel(360, 0), pink));
				assertTrue(at, close(mFrames.bitmap.getPixel(360, 1279), blue));
			} else if (style == 3) {
				// Style 3 shows the teal wallpaper.
				assertTrue(at, share(ShadowDeviceWallpaper.COLOR) > 0.99f);
			} else if (style == 4) {
				// Style 4 covers over a tenth of the screen with rgb(0x37, 0x47, 0x4f).
				assertTrue(at, share(Color.rgb(0x37, 0x47, 0x4f)) > 0.1f);
			} else {
				assertTrue(at, share(pink) > 0.1f);
				// Every other style shows both colors, with style 6 showing the crossed blend in
				// place of blue.
				assertTrue(at, share(style == 6 ? crossed : blue) > 0.02f);
			}
		}
	}
}
