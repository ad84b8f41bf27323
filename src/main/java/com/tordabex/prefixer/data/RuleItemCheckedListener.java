/*
 * Writes the rule's new checked state to its database row through a PrefixerRuleDBAdapter that is
 * opened and closed on every change, so no connection stays open between changes.
 */
package com.tordabex.prefixer.data;

import android.widget.CompoundButton;

/**
 * Saves a rule's enabled state whenever its check box changes.
 */
class RuleItemCheckedListener implements CompoundButton.OnCheckedChangeListener {
	private final PrefixerRuleItem item;
	final PrefixerRuleItemAdapter adapter;

	RuleItemCheckedListener(PrefixerRuleItemAdapter adapter, PrefixerRuleItem item) {
		this.adapter = adapter;
		this.item = item;
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		PrefixerRuleDBAdapter dba = new PrefixerRuleDBAdapter(adapter.getContext());
		dba.open();
		item.setEnabled(isChecked);
		dba.updateRuleItem(item.getRuleId(), item);
		dba.close();
	}

}
