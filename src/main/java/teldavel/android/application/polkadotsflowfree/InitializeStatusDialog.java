/*
 * A preference dialog that, when confirmed, resets stored layout values: symbol positions, the
 * analog clock, the wall clock and the wall calendar. The two-argument constructor reads the
 * display size, picks the shorter and longer sides, and loads the stored symbol sizes.
 * onDialogClosed calls initPosition only on a positive result and sets Const.INIT_STATE first.
 * initPosition derives every position from the shorter side, mDisplayMin, so the same layout is
 * written whichever way the device is held.
 */
package teldavel.android.application.polkadotsflowfree;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;

public class InitializeStatusDialog extends DialogPreference {
	private Context mContext;
	private WindowManager mWindowManager;
	private Display mDisplay;
	private int mDisplayWidth;
	private int mDisplayHeight;

	private SharedPreferences mPrefs;
	private float mSizeI;
	private float mSizeLove;
	private float mSizeYou;
	
	private float mSizeOp;
	
	private int mDisplayMax;
	private int mDisplayMin;
	
    public InitializeStatusDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		
		mWindowManager = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
		mDisplay = mWindowManager.getDefaultDisplay();
		mDisplayWidth = mDisplay.getWidth();
		mDisplayHeight  = mDisplay.getHeight();
		// When both sides are equal, the else branch runs and mDisplayMin equals mDisplayMax.
		if(mDisplayHeight > mDisplayWidth) {
			mDisplayMax = mDisplayHeight;
			mDisplayMin = mDisplayWidth;
		} else {
			mDisplayMin = mDisplayHeight;
			mDisplayMax = mDisplayWidth;
		}
		
		mPrefs = mContext.getSharedPreferences(Const.SHARED_PREFS_NAME,
				 				   Context.MODE_PRIVATE);
		mSizeI = mPrefs.getFloat("key_symbol_i_size", (mDisplayWidth/3));
		mSizeLove = mPrefs.getFloat("key_symbol_love_size", (mDisplayWidth/5));
		mSizeYou = mPrefs.getFloat("key_symbol_you_size", (mDisplayWidth/4));
		mSizeOp = mPrefs.getFloat("key_symbol_option_msg_size", (mDisplayWidth/5));
	}
	
	public InitializeStatusDialog(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		mContext = context;
	}
	   
	@Override
	protected void onDialogClosed(boolean positiveResult) {
		if(positiveResult) {
			Const.INIT_STATE = true;
			initPosition();
		}
		// The preferences are written before the superclass closes the dialog.
		super.onDialogClosed(positiveResult);
	}
		
	private void initPosition() {
		// exec init
		// PREF
		SharedPreferences.Editor editor = mPrefs.edit();
				
		// INITIALIZE
		int xi = (int)(mDisplayMin/2 - mSizeI/2);
		int yi = (int)(mDisplayMin/2);
		int xlove = (int)(mDisplayMin/2 + mSizeLove/2);
		int ylove = (int)(mDisplayMin/2);
		int xyou = (int)(mDisplayMin/2);
		int yyou = (int)(mDisplayMin/2 + mSizeYou);
		int xop  = (int)(mDisplayMin/2);
		int yop  = (int)(mDisplayMin/2 + mSizeOp);
				
		// CLOCK PARAME
		float radiusClock = mDisplayMin/5 * 2;	// ＊２はサイズ比率
				
		editor.putFloat("key_symbol_i_posx", xi);
		editor.putFloat("key_symbol_i_posy", yi);
		editor.putFloat("key_symbol_love_posx", xlove);
		editor.putFloat("key_symbol_love_posy", ylove);
		editor.putFloat("key_symbol_you_posx", xyou);
		editor.putFloat("key_symbol_you_posy", yyou);
		editor.putFloat("key_symbol_option_msg_posx", xop);
		editor.putFloat("key_symbol_option_msg_posy", yop);
		editor.putFloat("key_background_analogclock_radius", radiusClock);
		// The float divisor keeps half a pixel for odd sizes, so 481 centres the clock at 240.5 on
		// both axes.
		editor.putFloat("key_background_analogclock_posx", (mDisplayMin/2f));
		editor.putFloat("key_background_analogclock_posy", (mDisplayMin/2f));
		
		// WALLPAPER CLOCK
		editor.putFloat("key_background_wallclock_size", (mDisplayMin/6f));
		// With a 480 minimum side, the wall clock is size 80 at (160,240), and the calendar is
		// about 68.57 at (240,320).
		editor.putFloat("key_background_wallclock_posx", (mDisplayMin/3f));
		editor.putFloat("key_background_wallclock_posy", (mDisplayMin/2f));
		
		// WALLPAPER CALENDAR
		editor.putFloat("key_background_wallcalendar_size", (mDisplayMin/7f));
		editor.putFloat("key_background_wallcalendar_posx", (mDisplayMin/2f));
		editor.putFloat("key_background_wallcalendar_posy", (mDisplayMin/3f * 2f));
				
		// EDIT
		editor.commit();
		Const.Log("PUSH", "PUSH");
	}
}
