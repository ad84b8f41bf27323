/*
 * Dialog button handler that, when pressed, tells the rules list activity it was built with to set
 * its editing index to zero.
 */
package com.tordabex.prefixer;

import android.content.DialogInterface;

class ResetClickListener implements DialogInterface.OnClickListener {
	final PrefixerRulesListActivity activity;

	ResetClickListener(PrefixerRulesListActivity activity) {
		this.activity = activity;
	}

	/**
	 * Sets the editing index back to 0.
	 */
	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		activity.setEditingIndex(0);
	}
}
