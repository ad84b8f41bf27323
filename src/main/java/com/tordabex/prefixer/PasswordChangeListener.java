package com.tordabex.prefixer;

import android.preference.Preference;

/**
 * Settings listener for the confirmation password: stores it in the secure preferences.
 */
class PasswordChangeListener implements Preference.OnPreferenceChangeListener {
	final PrefixerPreferences activity;

	PasswordChangeListener(PrefixerPreferences activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		activity.getApp().getSecurePreferences().edit().putString("callConfirmPassword", (String) newValue).commit();
		return true;
	}

}
