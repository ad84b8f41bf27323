package com.tordabex.prefixer;

import android.content.DialogInterface;

/**
 * Dialog button listener that deletes the rule it was built with and loads the list again.
 */
class DeleteConfirmListener implements DialogInterface.OnClickListener {
	final PrefixerRulesListActivity activity;
	private final int ruleNo;

	DeleteConfirmListener(PrefixerRulesListActivity activity, int ruleNo) {
		this.activity = activity;
		this.ruleNo = ruleNo;
	}

	/**
	 * Deletes the rule and reloads the rules list.
	 */
	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		activity.ruleDatabase.deleteRuleItem(ruleNo);
		activity.loadRules();
	}
}
