package com.tordabex.prefixer;

import android.content.Intent;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.tordabex.prefixer.data.PrefixerRuleItem;

/**
 * Contextual actions for the long-pressed rule: edit, duplicate, move up, move down, share and
 * delete.
 */
class ActionModeCallback implements ActionMode.Callback {
	final PrefixerRulesListActivity activity;
	/** The rule the mode was started for. */
	private PrefixerRuleItem item;

	ActionModeCallback(PrefixerRulesListActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		// ItemLongClickListener selects the rule just before it starts the mode. The list drops
		// its selection at the next touch, so the rule is read here and kept.
		item = (PrefixerRuleItem) activity.getListView().getSelectedItem();
		mode.getMenuInflater().inflate(R.menu.rule_actions, menu);
		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		return false;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem menuItem) {
		switch (menuItem.getItemId()) {
		case R.id.action_edit:
			activity.editRule(item.getRuleId());
			break;
		case R.id.action_duplicate:
			activity.duplicateRule(item);
			break;
		case R.id.action_move_up:
			activity.moveRule(item, false);
			break;
		case R.id.action_move_down:
			activity.moveRule(item, true);
			break;
		case R.id.action_share:
			activity.startActivity(Intent.createChooser(activity.buildShareIntent(item),
					activity.getText(R.string.share_chooser_title)));
			break;
		case R.id.action_delete:
			activity.confirmDelete(item.getRuleId());
			break;
		default:
			return false;
		}
		mode.finish();
		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		activity.actionMode = null;
	}
}
