package com.tordabex.prefixer;

import android.preference.Preference;

/**
 * Settings listener for the language: stores the chosen code and applies it at once.
 */
class LocaleChangeListener implements Preference.OnPreferenceChangeListener {
	final PrefixerPreferences activity;

	LocaleChangeListener(PrefixerPreferences activity) {
		this.activity = activity;
	}

	/**
	 * Stores the code first, since updateLocale reads it from the preferences.
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		activity.getApp().getAppPreferences().edit().putString("userPreferredLocale", (String) newValue).commit();
		activity.getApp().updateLocale();
		return true;
	}

}
