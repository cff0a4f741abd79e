/*
 * Runs Settings beside a Main that paints into a recorded surface. It taps rows and dialog
 * buttons, then checks the stored preferences and what Main's next frames draw. It covers list,
 * int-list, color and check box rows, the full-version dialog that undoes pay-only choices, the
 * color summaries, and the tutorial, init and screenshot dialogs.
 */
package teldavel.android.application.polkadotsflowfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private ActivityController<Main> mMainController;
	private ActivityController<Settings> mSettingsController;
	private Main mMain;
	private SurfaceFrames mFrames;
	private Settings mSettings;
	private SharedPreferences mPrefs;

	@Before
	public void setUp() {
		// Main and its surface come first, so each settings change reaches a running painter; idle
		// then runs what both activities posted while starting.
		mMainController = Robolectric.buildActivity(Main.class).setup();
		mMain = mMainController.get();
		mFrames = SurfaceFrames.start(mMain);
		mSettingsController = Robolectric.buildActivity(Settings.class).setup();
		mSettings = mSettingsController.get();
		idle();
		mPrefs = mMain.getSharedPreferences(Const.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
	}

	@After
	public void tearDown() {
		mSettingsController.pause().stop().destroy();
		mMainController.pause().stop().destroy();
		// Const.INIT_STATE is static, so the value one test leaves would carry into the next test.
		Const.INIT_STATE = false;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the Settings row of the preference with this key, or the first of this class. */
	private Preference click(String key, Class<?> type) {
		ListAdapter adapter = mSettings.getListView().getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Preference p = (Preference)adapter.getItem(i);
			// With a key, the row must match that key; without one, the first row whose preference
			// is of the given class is taken. performItemClick gets the row index as both position
			// and id.
			if (key != null ? key.equals(p.getKey()) : type.isInstance(p)) {
				mSettings.getListView().performItemClick(null, i, i);
				idle();
				return p;
			}
		}
		throw new AssertionError("no row for " + key + " " + type);
	}

	private AlertDialog dialogOf(String key, Class<?> type) {
		AlertDialog dialog = (AlertDialog)((DialogPreference)click(key, type)).getDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	/**
	 * The frame being painted may have begun before the change, so one frame is skipped and the
	 * following one is returned.
	 */
	private List<String> frameAfterChange(String kind) throws Exception {
		mFrames.nextFrame();
		return mFrames.next(kind);
	}

	@Test
	public void listColorAndCheckBoxChangesReachTheRunningSurface() throws Exception {
		AlertDialog list = dialogOf("key_backcolorslist", null);
		// Row 1 of the background color list stores the string "1", and the next frame then clears
		// to white.
		list.getListView().performItemClick(null, 1, 1);
		idle();
		assertEquals("1", mPrefs.getString("key_backcolorslist", ""));
		assertEquals("color:ffffffff", frameAfterChange("color").get(0));

		// This key is stored as an int: 30 before any choice, and 10 after choosing row 1.
		assertEquals(30, mPrefs.getInt("key_background_stripe_width_integer", 0));
		dialogOf("key_background_stripe_width_integer", null).getListView().performItemClick(null, 1, 1);
		idle();
		assertEquals(10, mPrefs.getInt("key_background_stripe_width_integer", 0));

		AlertDialog picker = dialogOf("key_digitalclock_color1", null);
		List<SeekBar> bars = Views.all(picker.getWindow().getDecorView(), SeekBar.class);
		// Setting the bars directly also fires the preview listener; positive then stores
		// Color.rgb(255, 0, 0), which equals Color.RED.
		bars.get(0).setProgress(255);
		bars.get(1).setProgress(0);
		bars.get(2).setProgress(0);
		press(picker, DialogInterface.BUTTON_POSITIVE);
		assertEquals(Color.RED, mPrefs.getInt("key_digitalclock_color1", 0));
		long t = SystemClock.uptimeMillis();
		mMain.mView.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		// Java evaluates the message before the condition, so each call skips a frame and the
		// condition checks the later one. The clock text there must carry the stored red.
		assertTrue(frameAfterChange("text").get(0), frameAfterChange("text").get(0).matches("text:\\d\\d:\\d\\d@.*#ffff0000"));

		// Tapping a check box row flips it from its default of true; after that, no clock-shaped
		// text may be drawn.
		click("key_showclock", null);
		assertFalse(mPrefs.getBoolean("key_showclock", true));
		for (String text : frameAfterChange("text")) {
			assertFalse(text, text.matches("text:\\d\\d:\\d\\d@.*"));
		}
	}

	@Test
	public void payOnlyChoicesShowTheFullVersionDialogAndFallBack() {
		// Each pair is a key and a value that must not stay. Writing it straight into the
		// preferences must turn it back into "0" and show exactly one new dialog titled Full
		// version. key_background_type appears twice, with two different values.
		String[][] payOnly = {{"key_digitalclock_font", "7"}, {"key_clock_format", "1"},
				{"key_date_format", "3"}, {"key_background_type", "2"}, {"key_background_type", "4"}};
		for (String[] choice : payOnly) {
			int shown = ShadowDialog.getShownDialogs().size();
			mPrefs.edit().putString(choice[0], choice[1]).commit();
			idle();
			assertEquals(choice[0], "0", mPrefs.getString(choice[0], ""));
			assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
			assertEquals("Full version", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		}
		assertEquals(null, shadowOf(mSettings).getNextStartedActivity());

		// These values must stay as written and must open no dialog.
		String[][] free = {{"key_digitalclock_font", "6"}, {"key_clock_format", "0"},
				{"key_date_format", "2"}, {"key_background_type", "1"}, {"key_background_type", "7"}};
		int shown = ShadowDialog.getShownDialogs().size();
		for (String[] choice : free) {
			mPrefs.edit().putString(choice[0], choice[1]).commit();
			idle();
			assertEquals(choice[1], mPrefs.getString(choice[0], ""));
		}
		assertEquals(shown, ShadowDialog.getShownDialogs().size());

		// Positive on the last full-version dialog opens the store search for the full package.
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		Intent store = shadowOf(mSettings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://search?q=pname:teldavel.android.application.polkadotsflow", store.getDataString());

		// A new pay-only choice shows the dialog again; since unresolved intents now fail,
		// pressing OK must end in the fixed toast instead.
		mPrefs.edit().putString("key_clock_format", "1").commit();
		idle();
		shadowOf(mSettings.getApplication()).checkActivities(true);
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("アクティビティが見つかりませんでした。", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void colorSummariesShowTheStoredColors() {
		// OFF stores the unset code, and the summary of that row then reads "COLOR #2 OFF".
		press(dialogOf("key_customcolor_effect2", null), DialogInterface.BUTTON_NEUTRAL);
		assertEquals(Const.UNSET_COLOR_CODE, mPrefs.getInt("key_customcolor_effect2", 0));
		assertEquals("COLOR #2 OFF", mSettings.findPreference("key_customcolor_effect2").getSummary().toString());

		mPrefs.edit().putInt("key_customcolor_effect", Color.BLUE)
				.putInt("key_digitalclock_color1", Color.GREEN)
				.putInt("key_analogclock_color1", Const.UNSET_COLOR_CODE).commit();
		idle();
		// The effect summary keeps its label and colors it with a ForegroundColorSpan of the
		// stored blue. A set clock color reads ON, an unset one points to the effect color, and a
		// row never written keeps its plain label.
		CharSequence effect = mSettings.findPreference("key_customcolor_effect").getSummary();
		assertEquals("COLOR #1", effect.toString());
		assertEquals(Color.BLUE, ((Spanned)effect).getSpans(0, effect.length(), ForegroundColorSpan.class)[0].getForegroundColor());
		assertEquals("COLOR ON!", mSettings.findPreference("key_digitalclock_color1").getSummary().toString());
		assertEquals("COLOR OFF! >> Effect Color", mSettings.findPreference("key_analogclock_color1").getSummary().toString());
		assertEquals("COLOR #3", mSettings.findPreference("key_customcolor_effect3").getSummary().toString());
	}

	@Test
	public void tutorialDialogExplainsMovingTheClocks() {
		AlertDialog dialog = dialogOf(null, ClockSettingTutorialDialog.class);
		StringBuilder text = new StringBuilder();
		// Every TextView in the dialog window is gathered, so the tutorial strings are found
		// wherever the layout puts them.
		for (TextView view : Views.all(dialog.getWindow().getDecorView(), TextView.class)) {
			text.append(view.getText()).append('\n');
		}
		assertTrue(text.toString(), text.indexOf(mSettings.getString(R.string.tutorial01)) >= 0);
		assertTrue(text.toString(), text.indexOf(mSettings.getString(R.string.tutorial04)) >= 0);
	}

	@Test
	public void initializeStatusDialogMovesClockAndDateToTheirFirstPlaces() throws Exception {
		// OK stores the first places, with the clock at x 240, and INIT_STATE ends false. The next
		// frame draws the clock at 240,360 and the date, the second text, at 360,480.
		press(dialogOf(null, InitializeStatusDialog.class), DialogInterface.BUTTON_POSITIVE);
		assertEquals(240f, mPrefs.getFloat("key_background_wallclock_posx", 0), 0.01);
		assertFalse(Const.INIT_STATE);
		List<String> texts = frameAfterChange("text");
		assertTrue(texts.toString(), texts.get(0).matches("text:\\d\\d:\\d\\d@240,360#.*"));
		assertTrue(texts.toString(), texts.get(1).matches("text:.*@360,480#.*"));
	}

	@Test
	public void initStatusActivityStoresPositionsOnlyOnOk() {
		// The activity shows its dialog on setup; Cancel must write no position and finish the
		// activity.
		ActivityController<InitStatusActivity> cancel = Robolectric.buildActivity(InitStatusActivity.class).setup();
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertFalse(mPrefs.contains("key_symbol_i_posx"));
		assertTrue(cancel.get().isFinishing());

		// OK writes the first place 240, 640 and clears INIT_STATE before finishing.
		ActivityController<InitStatusActivity> ok = Robolectric.buildActivity(InitStatusActivity.class).setup();
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(240f, mPrefs.getFloat("key_symbol_i_posx", 0), 0.01);
		assertEquals(640f, mPrefs.getFloat("key_symbol_i_posy", 0), 0.01);
		assertFalse(Const.INIT_STATE);
		assertTrue(ok.get().isFinishing());
	}

	@Test
	public void screenShotDialogStoresItsAnswer() {
		press(dialogOf(null, ScreenShotDialog.class), DialogInterface.BUTTON_POSITIVE);
		// Each read uses the opposite of the expected value as its default, so the assert fails
		// unless the dialog wrote the value.
		assertTrue(mPrefs.getBoolean("key_save_screenshot", false));
		press(dialogOf(null, ScreenShotDialog.class), DialogInterface.BUTTON_NEGATIVE);
		assertFalse(mPrefs.getBoolean("key_save_screenshot", true));
	}
}
