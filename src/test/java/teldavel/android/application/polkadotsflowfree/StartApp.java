package teldavel.android.application.polkadotsflowfree;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start here (mvn -Pstart test, not part of the test run): Main in Robolectric, its
 * surface at the display size, a few touches, then one painted frame written to
 * target/start-frame.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
		Main main = controller.get();
		SurfaceFrames surface = SurfaceFrames.start(main);
		long t = SystemClock.uptimeMillis();
		// One frame after each touch, so every touch starts its particles in a separate frame.
		float[][] touches = {{200, 300}, {260, 380}, {520, 900}, {440, 1000}};
		for (float[] p : touches) {
			main.mView.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
			surface.nextFrame();
		}
		// Ten more frames let the particles move before the picture is taken.
		for (int i = 0; i < 10; i++) {
			surface.nextFrame();
		}
		// Holding the painter keeps it from drawing into the bitmap while it is compressed.
		surface.hold(main.mView.mLivePaint);
		// Relative to the working directory of the test run.
		File out = new File("target/start-frame.png");
		try (FileOutputStream stream = new FileOutputStream(out)) {
			surface.bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println("Main's frame written to " + out.getAbsolutePath());
		controller.pause().stop().destroy();
	}
}
