package com.tordabex.prefixer;

import android.content.Intent;
import android.preference.Preference;

import com.tordabex.prefixer.appwidget.PrefixerWidgetBroadcastReceiver;

/**
 * Settings listener for the master switch: stores the new state and tells the widget.
 */
class ActiveChangeListener implements Preference.OnPreferenceChangeListener {
	final PrefixerPreferences activity;

	ActiveChangeListener(PrefixerPreferences activity) {
		this.activity = activity;
	}

	/**
	 * Stores the state before the broadcast, so the widget shows the new one.
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		activity.getApp().getAppPreferences().edit().putBoolean("prefixerActive", (Boolean) newValue).commit();
		Intent intent = new Intent("com.tordabex.prefixer.PREFIXER_ENABLED_CHANGED");
		intent.setClass(activity, PrefixerWidgetBroadcastReceiver.class);
		activity.sendBroadcast(intent);
		return true;
	}

}
