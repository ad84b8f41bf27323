package com.tordabex.prefixer.data;

import android.widget.CompoundButton;

/**
 * Toggles and saves a rule's enabled state whenever its check box changes.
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
		// Flips the stored flag rather than copying isChecked, so item and box stay in step only
		// if each change fires exactly once.
		item.setEnabled(!item.isEnabled());
		dba.updateRuleItem(item.getRuleId(), item);
		dba.close();
	}

}
