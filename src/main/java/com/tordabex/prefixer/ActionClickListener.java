/*
 * Dialog button handler holding the rules list activity it was built with; a press makes that
 * activity clear its rules and reload them.
 */
package com.tordabex.prefixer;

import android.content.DialogInterface;

class ActionClickListener implements DialogInterface.OnClickListener {
	final PrefixerRulesListActivity activity;

	ActionClickListener(PrefixerRulesListActivity activity) {
		this.activity = activity;
	}

	/**
	 * Clears and reloads the rules list.
	 */
	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		activity.clearAndReload();
	}

}
