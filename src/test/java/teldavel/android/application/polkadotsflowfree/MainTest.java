/*
 * Starts Main and checks its screen: a fullscreen window, the settings button at the right, and
 * the ad at the bottom. The first frame must clear to black, draw the wallpaper, then the clock
 * and after it the date. The menu must open Settings and the store page, and must show a toast
 * when no activity can take the store intent. The button must hide once its preference is turned
 * off.
 */
package teldavel.android.application.polkadotsflowfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.ads.AdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
	private ActivityController<Main> mController;

	/**
	 * Each test starts its own Main; mController stays null until then, which tearDown checks
	 * before destroying.
	 */
	private Main start() {
		mController = Robolectric.buildActivity(Main.class).setup();
		return mController.get();
	}

	@After
	public void tearDown() {
		if (mController != null) {
			mController.pause().stop().destroy();
		}
	}

	@Test
	public void startShowsButtonBannerAndFramesWithBackgroundClockAndDate() throws Exception {
		Main main = start();

		assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(View.VISIBLE, main.mBtnSetting.getVisibility());
		assertEquals(Gravity.RIGHT, ((FrameLayout.LayoutParams)main.mBtnSetting.getLayoutParams()).gravity);
		AdView ad = Views.all(main.getWindow().getDecorView(), AdView.class).get(0);
		// Only the vertical part of the gravity is compared, so horizontal bits may be set as
		// well.
		assertEquals(Gravity.BOTTOM, ((LinearLayout)ad.getParent()).getGravity() & Gravity.VERTICAL_GRAVITY_MASK);

		SurfaceFrames frames = SurfaceFrames.start(main);
		List<String> frame = frames.nextFrame();
		Calendar now = Calendar.getInstance();
		// Calendar.MONTH counts from zero, hence the plus one; no field is zero-padded, which must
		// match the date text the frame draws.
		String date = (now.get(Calendar.MONTH) + 1) + "." + now.get(Calendar.DATE) + "." + now.get(Calendar.YEAR);

		assertEquals("color:ff000000", frame.get(0));
		// The wallpaper bitmap, twice the display wide, is drawn shifted left by half its own
		// width.
		assertTrue(frame.get(1), frame.get(1).startsWith("bitmap:1440x1280@-720"));
		int clock = -1;
		int dateLine = -1;
		for (int i = 0; i < frame.size(); i++) {
			if (frame.get(i).matches("text:\\d\\d:\\d\\d@.*")) clock = i;
			if (frame.get(i).startsWith("text:" + date + "@")) dateLine = i;
		}
		// Both must come after the black fill and the wallpaper, and the date must be drawn after
		// the clock.
		assertTrue(frame.toString(), clock > 1 && dateLine > clock);

		main.mBtnSetting.performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Settings.class.getName(), intent.getComponent().getClassName());
	}

	@Test
	public void optionsMenuOpensSettingsAndStorePageAndButtonCanBeHidden() {
		Main main = start();
		RoboMenu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		assertEquals("Settings", menu.findItem(Main.MENU_PREF).getTitle().toString());
		assertEquals("Full version", menu.findItem(Main.MENU_FULL).getTitle().toString());

		assertTrue(main.onOptionsItemSelected(menu.findItem(Main.MENU_PREF)));
		assertEquals(Settings.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		assertTrue(main.onOptionsItemSelected(menu.findItem(Main.MENU_FULL)));
		Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=teldavel.android.application.polkadotsflow", store.getDataString());
		// From here on, an intent that no activity resolves makes startActivity fail, as the store
		// intent now does. Main must still report the item as handled and show the toast.
		shadowOf(main.getApplication()).checkActivities(true);
		assertTrue(main.onOptionsItemSelected(menu.findItem(Main.MENU_FULL)));
		assertEquals("アクティビティが見つかりませんでした。", ShadowToast.getTextOfLatestToast());

		// No looper idle is needed here: the button must be gone as soon as the commit returns.
		main.getSharedPreferences(Const.SHARED_PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putBoolean("key_show_menu_button", false).commit();
		assertEquals(View.GONE, main.mBtnSetting.getVisibility());
	}
}
