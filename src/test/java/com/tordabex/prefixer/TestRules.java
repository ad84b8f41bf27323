package com.tordabex.prefixer;

import com.tordabex.prefixer.data.PrefixerRuleDBAdapter;
import com.tordabex.prefixer.data.PrefixerRuleItem;

import org.robolectric.RuntimeEnvironment;

/**
 * Test data: rules stored the way the editor stores them.
 */
final class TestRules {

	private TestRules() {
	}

	/** An enabled rule for the direction (0 outgoing, 1 incoming) with the default conditions. */
	static PrefixerRuleItem rule(int mode, String regex) {
		PrefixerRuleItem rule = new PrefixerRuleItem();
		rule.setEnabled(true);
		rule.setMode(mode);
		rule.setTitle("Rule " + regex);
		rule.setRegex(regex);
		return rule;
	}

	/** Stores the rule in the app's database and returns it with its new id. */
	static PrefixerRuleItem store(PrefixerRuleItem rule) {
		PrefixerRuleDBAdapter db = new PrefixerRuleDBAdapter(RuntimeEnvironment.getApplication());
		db.open();
		rule.setRuleId((int) db.insertRuleItem(rule));
		db.close();
		return rule;
	}

	/** The rule as the database holds it now. */
	static PrefixerRuleItem load(int ruleId) {
		PrefixerRuleDBAdapter db = new PrefixerRuleDBAdapter(RuntimeEnvironment.getApplication());
		db.open();
		PrefixerRuleItem rule = db.getRuleItem(ruleId);
		db.close();
		return rule;
	}
}
