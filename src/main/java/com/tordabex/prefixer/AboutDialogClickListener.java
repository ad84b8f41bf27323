/*
 * Handles a button of the about dialog by dismissing the dialog that was passed in; the list
 * activity is left unchanged.
 */
package com.tordabex.prefixer;

import android.content.DialogInterface;

/**
 * Dialog button listener that closes the about dialog.
 */
class AboutDialogClickListener implements DialogInterface.OnClickListener {
	final PrefixerRulesListActivity activity;

	AboutDialogClickListener(PrefixerRulesListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		dialog.dismiss();
	}
}
