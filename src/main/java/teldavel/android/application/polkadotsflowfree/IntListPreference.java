package teldavel.android.application.polkadotsflowfree;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * A list preference that stores the chosen value as an int, for keys that are read with getInt.
 */
public class IntListPreference extends ListPreference {
	public IntListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean persistString(String value) {
		// Entry values must be integer strings, or parseInt throws.
		return persistInt(Integer.parseInt(value));
	}

	@Override
	protected String getPersistedString(String defaultReturnValue) {
		// A missing key keeps the list's own default.
		if (!getSharedPreferences().contains(getKey())) {
			return defaultReturnValue;
		}
		// Read back as text so ListPreference can match it against its entry values.
		return String.valueOf(getPersistedInt(0));
	}
}
