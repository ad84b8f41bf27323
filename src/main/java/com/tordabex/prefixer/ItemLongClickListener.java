/*
 * Long-press handler for the rules list that starts a contextual action mode for the pressed rule,
 * titles it with that rule's title and marks the row selected. It shares the activity's actionMode
 * field, so a new mode can start only while that field is null.
 */
package com.tordabex.prefixer;

import android.view.View;
import android.widget.AdapterView;

import com.tordabex.prefixer.data.PrefixerRuleItem;

class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
	final PrefixerRulesListActivity activity;
	
	
	ItemLongClickListener(PrefixerRulesListActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
		// dont start a new action mode if we are already in action mode
		if (activity.actionMode != null) {
			return false;
		}
		activity.getListView().requestFocusFromTouch();
		activity.getListView().setSelection(position);
		activity.actionMode = activity.startSupportActionMode(activity.actionModeCallback);
		PrefixerRuleItem item = (PrefixerRuleItem) activity.getListAdapter().getItem(position);
		activity.actionMode.setTitle(item.getTitle());
		view.setSelected(true);
		// Returning true consumes the long press, so no ordinary item click follows it.
		return true;
	}
}
