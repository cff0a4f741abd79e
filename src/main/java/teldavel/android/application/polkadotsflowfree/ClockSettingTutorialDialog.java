/*
 * Settings-screen DialogPreference whose dialog body is the clock_setting_tutorial_dialog layout,
 * shown when the preference is tapped.
 */
package teldavel.android.application.polkadotsflowfree;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;

public class ClockSettingTutorialDialog extends DialogPreference{
	
	/**
	 * コンストラクタ
	 * @param context
	 * @param attrs
	 */
	public ClockSettingTutorialDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// ダイアログのViewを設定
		setDialogLayoutResource(R.layout.clock_setting_tutorial_dialog);

	}

}
