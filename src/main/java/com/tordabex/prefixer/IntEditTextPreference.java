package com.tordabex.prefixer;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

/**
 * Text setting stored as an int, for the keys the code reads with getInt. Input that is no
 * number is refused and the old value stays.
 */
public class IntEditTextPreference extends EditTextPreference {

	public IntEditTextPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected String getPersistedString(String defaultReturnValue) {
		return String.valueOf(getPersistedInt(0));
	}

	@Override
	protected boolean persistString(String value) {
		return persistInt(Integer.parseInt(value));
	}

	@Override
	protected boolean callChangeListener(Object newValue) {
		try {
			Integer.parseInt((String) newValue);
		} catch (NumberFormatException e) {
			return false;
		}
		return super.callChangeListener(newValue);
	}
}
