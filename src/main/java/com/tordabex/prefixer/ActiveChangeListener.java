package com.tordabex.prefixer;

import android.content.Intent;
import android.preference.Preference;

import com.tordabex.prefixer.appwidget.PrefixerWidgetBroadcastReceiver;

/**
 * Settings listener for the master switch: tells the widget of the new state.
 */
class ActiveChangeListener implements Preference.OnPreferenceChangeListener {
	final PrefixerPreferences activity;

	ActiveChangeListener(PrefixerPreferences activity) {
		this.activity = activity;
	}

	/**
	 * Tells the widget; the switch stores the new state itself before the broadcast arrives.
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		Intent intent = new Intent("com.tordabex.prefixer.PREFIXER_ENABLED_CHANGED");
		intent.setClass(activity, PrefixerWidgetBroadcastReceiver.class);
		activity.sendBroadcast(intent);
		return true;
	}

}
