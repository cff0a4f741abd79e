package teldavel.android.application.polkadotsflowfree;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.view.SurfaceHolder;

import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: the surface that Robolectric's SurfaceView does not give. It hands Main's surface
 * callbacks a holder whose canvas records what each frame draws, as "kind:detail" lines.
 */
public class SurfaceFrames extends ShadowSurfaceView.FakeSurfaceHolder {
	public final int width;
	public final int height;
	public final Bitmap bitmap;
	private final List<String> mDrawing = new ArrayList<String>();
	private List<String> mLastFrame;
	private int mFrames;

	private final Canvas mCanvas;

	/** Creates the surface of Main's view, as the system does once the window is shown. */
	public static SurfaceFrames start(Main main) {
		SurfaceFrames frames = new SurfaceFrames(main.getResources().getDisplayMetrics().widthPixels,
				main.getResources().getDisplayMetrics().heightPixels);
		// Main's view registered these callbacks. Each gets created, then changed to the display
		// size, as the system would call them.
		for (SurfaceHolder.Callback callback : shadowOf(main.mView).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(frames);
			callback.surfaceChanged(frames, PixelFormat.RGBA_8888, frames.width, frames.height);
		}
		return frames;
	}

	public SurfaceFrames(int width, int height) {
		this.width = width;
		this.height = height;
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// Every override records a line and then draws for real, so the bitmap holds the same
		// frame.
		mCanvas = new Canvas(bitmap) {
			@Override
			public void drawColor(int color) {
				record("color:" + Integer.toHexString(color));
				super.drawColor(color);
			}

			@Override
			public void drawBitmap(Bitmap b, float left, float top, Paint paint) {
				// Only the left edge is kept, truncated to int, for example
				// "bitmap:1440x1280@-720".
				record("bitmap:" + b.getWidth() + "x" + b.getHeight() + "@" + (int)left);
				super.drawBitmap(b, left, top, paint);
			}

			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				record("text:" + text + "@" + (int)x + "," + (int)y + "#" + Integer.toHexString(paint.getColor()));
				super.drawText(text, x, y, paint);
			}

			@Override
			public void drawCircle(float cx, float cy, float radius, Paint paint) {
				record("circle:" + (int)cx + "," + (int)cy + "," + (int)radius + "#" + Integer.toHexString(paint.getColor()));
				super.drawCircle(cx, cy, radius, paint);
			}

			@Override
			public void drawPath(Path path, Paint paint) {
				RectF bounds = new RectF();
				path.computeBounds(bounds, true);
				record("path:" + (int)bounds.centerX() + "," + (int)bounds.centerY() + "," + (int)bounds.width()
						+ "#" + Integer.toHexString(paint.getColor()));
				super.drawPath(path, paint);
			}

			@Override
			public void drawRoundRect(RectF rect, float rx, float ry, Paint paint) {
				// Round rects are recorded as the focus box, with only their top-left corner.
				record("focus:" + (int)rect.left + "," + (int)rect.top);
				super.drawRoundRect(rect, rx, ry, paint);
			}
		};
	}

	private void record(String line) {
		// Lines are added on the painter's thread while the test thread reads them.
		synchronized (mDrawing) {
			mDrawing.add(line);
		}
	}

	@Override
	public Canvas lockCanvas() {
		synchronized (mDrawing) {
			// Each frame starts with an empty record.
			mDrawing.clear();
		}
		return mCanvas;
	}

	@Override
	public synchronized void unlockCanvasAndPost(Canvas canvas) {
		synchronized (mDrawing) {
			// A copy, so later frames cannot change a list already returned.
			mLastFrame = new ArrayList<String>(mDrawing);
		}
		mFrames++;
		// Wakes nextFrame().
		notifyAll();
	}

	/** Waits for the next posted frame and returns what it drew. */
	public synchronized List<String> nextFrame() throws InterruptedException {
		// Waits only for a frame posted after this call, up to 5 s in 100 ms steps. That frame may
		// still have begun before the call.
		int seen = mFrames;
		long end = System.currentTimeMillis() + 5000;
		while (mFrames == seen && System.currentTimeMillis() < end) {
			wait(100);
		}
		if (mFrames == seen) {
			throw new AssertionError("no frame was posted");
		}
		return mLastFrame;
	}

	/**
	 * Pauses Main's painter and waits until it stands between frames, so that a setting changed
	 * meanwhile is not overwritten by a frame that began before the change.
	 */
	public void hold(LivePaint painter) throws InterruptedException {
		painter.pausePainting();
		long end = System.currentTimeMillis() + 5000;
		// WAITING is taken as "between frames". After 5 s it returns regardless.
		while (painter.getState() != Thread.State.WAITING && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
	}

	/** The lines of the next frame that start with the given kind. */
	public List<String> next(String kind) throws InterruptedException {
		List<String> lines = new ArrayList<String>();
		for (String line : nextFrame()) {
			// Matching kind plus ":" keeps "text" from matching a kind that merely begins with it.
			if (line.startsWith(kind + ":")) {
				lines.add(line);
			}
		}
		return lines;
	}
}
