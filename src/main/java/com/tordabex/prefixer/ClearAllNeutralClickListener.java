package com.tordabex.prefixer;

import android.content.DialogInterface;

/**
 * Dialog button listener that does both: clears the rules list and resets the editing index to 0.
 */
class ClearAllNeutralClickListener implements DialogInterface.OnClickListener {
	final PrefixerRulesListActivity activity;

	ClearAllNeutralClickListener(PrefixerRulesListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		activity.clearAndReload();
		activity.setEditingIndex(0);
	}
}
