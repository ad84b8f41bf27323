/*
 * Opens the rule editor for a tapped row of the rules list: the tapped position is looked up in
 * the activity's list adapter, and the id of that rule is handed to the activity.
 */
package com.tordabex.prefixer;

import android.view.View;
import android.widget.AdapterView;

import com.tordabex.prefixer.data.PrefixerRuleItem;

/**
 * Opens the clicked rule in the editor.
 */
class ItemClickListener implements AdapterView.OnItemClickListener {
	final PrefixerRulesListActivity activity;

	ItemClickListener(PrefixerRulesListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		PrefixerRuleItem item = (PrefixerRuleItem) activity.getListAdapter().getItem(position);
		activity.editRule(item.getRuleId());
	}
}
