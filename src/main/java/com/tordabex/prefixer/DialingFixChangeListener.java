package com.tordabex.prefixer;

import android.preference.Preference;

/**
 * Settings listener for the dialing fix: a choice by hand is kept over the device model check.
 */
class DialingFixChangeListener implements Preference.OnPreferenceChangeListener {
	final PrefixerPreferences activity;

	DialingFixChangeListener(PrefixerPreferences activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		activity.getApp().getAppPreferences().edit().putBoolean("dialingFixManuallySet", true).commit();
		return true;
	}

}
