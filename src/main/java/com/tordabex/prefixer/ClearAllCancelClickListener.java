package com.tordabex.prefixer;

import android.content.DialogInterface;

/**
 * Dialog button listener with no action, so the button only closes the dialog.
 */
class ClearAllCancelClickListener implements DialogInterface.OnClickListener {
	final PrefixerRulesListActivity activity;

	ClearAllCancelClickListener(PrefixerRulesListActivity activity) {
		this.activity = activity;
	}

	/**
	 * Does nothing; the dialog just closes.
	 */
	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
	}

}
