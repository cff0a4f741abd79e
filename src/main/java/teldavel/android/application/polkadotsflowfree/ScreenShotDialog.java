/*
 * A settings dialog that stores whether screenshots should be saved: closing it writes a boolean
 * under "key_save_screenshot" into a private shared-preferences file, true for the positive button
 * and false otherwise.
 */
package teldavel.android.application.polkadotsflowfree;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;

public class ScreenShotDialog extends DialogPreference {
	private Context mContext;
	private WindowManager mWindowManager;
	private Display mDisplay;
	private int mDisplayWidth = 0;
	private int mDisplayHeight = 0;
	/**
	 * Opened once in the constructor and reused by every onDialogClosed call.
	 */
	private SharedPreferences mPrefs;
    public ScreenShotDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mWindowManager
        = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
		mDisplay = mWindowManager.getDefaultDisplay();
		mDisplayWidth = mDisplay.getWidth();
		mDisplayHeight = mDisplay.getHeight();
		// Other classes reading the flag must open this same file name.
		mPrefs = mContext.getSharedPreferences(Const.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
    }
    
    @Override
	protected void onDialogClosed(boolean positiveResult) {
    	SharedPreferences.Editor editor = mPrefs.edit();
		// A cancel, back press or outside touch also arrives here as false, so the flag always
		// reflects the most recent close.
		if( positiveResult ){
			//スクリーンショット保存設定
			editor.putBoolean("key_save_screenshot", true);
			// commit writes synchronously, so the value is stored before the parent close logic
			// runs.
			editor.commit();
			
			Const.Log("screenshotdialog", "screenshot");
		}else{
			//スクリーンショットを保存しない
			editor.putBoolean("key_save_screenshot", false);
			editor.commit();
			
			Const.Log("screenshotdialog", "screenshot");
		}
		super.onDialogClosed(positiveResult);
	}
}
