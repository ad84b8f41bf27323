/*
 * Flips the item's enabled flag from its stored value, not from any view state. It then saves the
 * whole item under its rule id, using a database adapter opened and closed for this click.
 */
package com.tordabex.prefixer.data;

import android.view.View;

/**
 * Toggles and saves a rule's enabled state on click.
 */
class RuleItemClickListener implements View.OnClickListener {
	private final PrefixerRuleItem item;
	final PrefixerRuleItemAdapter adapter;

	RuleItemClickListener(PrefixerRuleItemAdapter adapter, PrefixerRuleItem item) {
		this.adapter = adapter;
		this.item = item;
	}

	public void onClick(View v) {
		PrefixerRuleDBAdapter dba = new PrefixerRuleDBAdapter(adapter.getContext());
		dba.open();
		item.setEnabled(!item.isEnabled());
		dba.updateRuleItem(item.getRuleId(), item);
		dba.close();
	}

}
