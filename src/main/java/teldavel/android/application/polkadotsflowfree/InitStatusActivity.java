/*
 * Asks the user, through an OK/Cancel dialog, whether to reset the positions of the I, love and
 * you symbols. onCreate reads the display size and the three stored symbol sizes before showing
 * the dialog. OK sets Const.INIT_STATE true, writes default positions to shared preferences
 * through initPosition, shows a toast and finishes. Cancel sets the flag false and finishes
 * without writing anything.
 */
package teldavel.android.application.polkadotsflowfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

// ********************************************************
//   DIALOG
// ********************************************************
public class InitStatusActivity extends Activity {
	
	private WindowManager mWindowManager;
	private Display mDisplay;
	private int mDisplayWidth;
	private int mDisplayHeight;
	
	private float mSizeI;
	private float mSizeLove;
	private float mSizeYou;
	
	private SharedPreferences mPrefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// INITIAL PARAMS
		mWindowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
		mDisplay = mWindowManager.getDefaultDisplay();
		mDisplayWidth = mDisplay.getWidth();
		mDisplayHeight = mDisplay.getHeight();
		
		// PREF
		mPrefs = getSharedPreferences(Const.SHARED_PREFS_NAME, MODE_PRIVATE);
		// The defaults use integer division of the width, so 480 gives 160 here, 96 for love and
		// 120 for you.
		mSizeI = mPrefs.getFloat("key_symbol_i_size", (mDisplayWidth/3));
		mSizeLove = mPrefs.getFloat("key_symbol_love_size", (mDisplayWidth/5));
		mSizeYou = mPrefs.getFloat("key_symbol_you_size", (mDisplayWidth/4));
		
		// SET DIALOG
		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		dlg.setTitle("Initial Position");
		dlg.setMessage("Initial Position");
		dlg.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// The flag is set before the preferences are written.
				Const.INIT_STATE = true;
				initPosition();
				Toast.makeText(InitStatusActivity.this, "Initialize Position", Toast.LENGTH_LONG).show();
				finish();
			}
		});
		dlg.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				Const.INIT_STATE = false;
				finish();
			}
		});
		dlg.show();

	}
	
	private void initPosition() {
		// exec init
		// PREF
		SharedPreferences.Editor editor = mPrefs.edit();
		
		// INITIALIZE
		int xi = (int)(mDisplayWidth/2 - mSizeI/2);
		int yi = (int)(mDisplayHeight/2);
		int xlove = (int)(mDisplayWidth/2 + mSizeLove/2);
		int ylove = (int)(mDisplayHeight/2);
		int xyou = (int)(mDisplayWidth/2);
		int yyou = (int)(mDisplayHeight/2 + mSizeYou);
		editor.putFloat("key_symbol_i_posx", xi);
		editor.putFloat("key_symbol_i_posy", yi);
		editor.putFloat("key_symbol_love_posx", xlove);
		editor.putFloat("key_symbol_love_posy", ylove);
		editor.putFloat("key_symbol_you_posx", xyou);
		editor.putFloat("key_symbol_you_posy", yyou);
		
		// EDIT
		editor.commit();
	}
}
