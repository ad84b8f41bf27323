package com.tordabex.prefixer.data.old;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the rules that the app's older version kept in the preferences file
 * "com.tordabex.prefixer_preferences", in this key layout:
 * <ul>
 * <li>"ruleCount" (int): the number of rules, 0 when absent;</li>
 * <li>for each rule i from 0 to ruleCount - 1: "rule" + i + "Regex", "rule" + i + "Prefix",
 * "rule" + i + "Suffix", "rule" + i + "RemoveChars" (Strings, "" when absent) and
 * "rule" + i + "Enabled" (boolean, false when absent).</li>
 * </ul>
 * For example "rule0Regex" holds the match pattern of the first rule.
 */
public class PrefixerRuleAndSettingsHandler {

	public PrefixerRuleAndSettingsHandler(Context context) {
		super();
	}

	/**
	 * Returns the stored rules in index order.
	 */
	public List<PrefixerRule> getRules(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("com.tordabex.prefixer_preferences", Context.MODE_PRIVATE);
		List<PrefixerRule> rules = new ArrayList<PrefixerRule>();
		int ruleCount = prefs.getInt("ruleCount", 0);
		for (int i = 0; i < ruleCount; i++) {
			String key = "rule" + i;
			rules.add(new PrefixerRule(prefs.getString(key + "Regex", ""),
					prefs.getBoolean(key + "Enabled", false),
					prefs.getString(key + "Prefix", ""),
					prefs.getString(key + "Suffix", ""),
					prefs.getString(key + "RemoveChars", "")));
		}
		return rules;
	}
}
