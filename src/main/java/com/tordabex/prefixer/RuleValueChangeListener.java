package com.tordabex.prefixer;

import android.preference.Preference;

/**
 * Shows a changed value of the rule editor as its preference's summary.
 */
class RuleValueChangeListener implements Preference.OnPreferenceChangeListener {
	final PrefixRuleEditor editor;

	RuleValueChangeListener(PrefixRuleEditor editor) {
		this.editor = editor;
	}

	/**
	 * Accepts every value; the editor checks them when it saves.
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		editor.showValue(preference, newValue);
		return true;
	}

}
