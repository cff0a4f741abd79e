/*
 * Builds its dialog in code: an 80 px preview strip above three bars of 0 to 255, seeded from the
 * stored color, with white for an unset or absent value. Each bar move repaints the preview from
 * all three bars. Only the positive button stores the mixed color, and only the neutral button
 * stores the unset code.
 */
package teldavel.android.application.polkadotsflowfree;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * Color preference: the dialog mixes a color from red, green and blue bars and stores it as an
 * int; its OFF button stores Const.UNSET_COLOR_CODE, which every reader takes as "no color".
 */
public class ColorPickerPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {
	/**
	 * Red, green and blue in that order; they are built anew each time the dialog opens, and
	 * getColor reads them.
	 */
	private SeekBar[] mBars = new SeekBar[3];
	private View mPreview;

	public ColorPickerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected View onCreateDialogView() {
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		mPreview = new View(getContext());
		layout.addView(mPreview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 80));

		int color = getPersistedInt(Color.WHITE);
		if (color == Const.UNSET_COLOR_CODE) {
			color = Color.WHITE;
		}
		int[] values = {Color.red(color), Color.green(color), Color.blue(color)};
		for (int i = 0; i < mBars.length; i++) {
			mBars[i] = new SeekBar(getContext());
			// The listener is attached after setProgress, so no callback runs getColor while bars
			// later in the array may not be built yet.
			mBars[i].setMax(255);
			mBars[i].setProgress(values[i]);
			mBars[i].setOnSeekBarChangeListener(this);
			layout.addView(mBars[i]);
		}
		mPreview.setBackgroundColor(getColor());
		return layout;
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		builder.setNeutralButton("OFF", this);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// A neutral press ends with positiveResult false, so onDialogClosed leaves the unset code
		// in place.
		super.onClick(dialog, which);
		if (which == DialogInterface.BUTTON_NEUTRAL) {
			persistInt(Const.UNSET_COLOR_CODE);
		}
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		if (positiveResult) {
			persistInt(getColor());
		}
	}

	private int getColor() {
		// Color.rgb makes the color opaque: bars at 255, 0, 0 give Color.RED.
		return Color.rgb(mBars[0].getProgress(), mBars[1].getProgress(), mBars[2].getProgress());
	}

	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		mPreview.setBackgroundColor(getColor());
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
