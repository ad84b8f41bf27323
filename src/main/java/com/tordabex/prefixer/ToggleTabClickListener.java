/*
 * Dialog button handler that reopens the rules list activity's update dialog, choosing its mode
 * from the action bar tab currently selected.
 */
package com.tordabex.prefixer;

import android.content.DialogInterface;

class ToggleTabClickListener implements DialogInterface.OnClickListener {
	final PrefixerRulesListActivity activity;

	ToggleTabClickListener(PrefixerRulesListActivity activity) {
		this.activity = activity;
	}

	/**
	 * Shows the update dialog, depending on which tab is selected
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The tab is matched by its text: the new-rule tab passes false, and every other tab
		// passes true.
		if (activity.getSupportActionBar().getSelectedTab().getText().equals(activity.getText(R.string.newrule))) {
			activity.showUpdateDialog(false);
		} else {
			activity.showUpdateDialog(true);
		}
	}
}
