package com.tordabex.prefixer;

import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;

/**
 * Settings screen. The settings live in the app's default preferences file, which the rest of
 * the code reads; the confirmation password lives in the secure preferences.
 */
public class PrefixerPreferences extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);

		findPreference("prefixerActive").setOnPreferenceChangeListener(new ActiveChangeListener(this));
		findPreference("dialingFixNeeded").setOnPreferenceChangeListener(new DialingFixChangeListener(this));
		findPreference("userPreferredLocale").setOnPreferenceChangeListener(new LocaleChangeListener(this));
		// The password preference stores nothing itself, its listener writes the secure preferences
		EditTextPreference password = (EditTextPreference) findPreference("callConfirmPassword");
		password.setText(getApp().getSecurePreferences().getString("callConfirmPassword", ""));
		password.setOnPreferenceChangeListener(new PasswordChangeListener(this));
	}

	MyApplication getApp() {
		return (MyApplication) getApplication();
	}
}
