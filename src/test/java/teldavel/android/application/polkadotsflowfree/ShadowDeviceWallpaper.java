package teldavel.android.application.polkadotsflowfree;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test stand-in for the device's wallpaper: Robolectric's own WallpaperManager shadow does not load
 * on SDK 35, and Background reads the wallpaper in its constructor. A plain teal image, twice the
 * display wide.
 */
@Implements(WallpaperManager.class)
public class ShadowDeviceWallpaper {
	/**
	 * The share checks in SurfaceTest compare pixels to this color.
	 */
	public static final int COLOR = Color.rgb(0, 128, 128);

	@Implementation
	protected Drawable getDrawable() {
		// 1440x1280, which Main draws with its left edge at -720.
		Bitmap bitmap = Bitmap.createBitmap(1440, 1280, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(COLOR);
		return new BitmapDrawable(bitmap);
	}
}
