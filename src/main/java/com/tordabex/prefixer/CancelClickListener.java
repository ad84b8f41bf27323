/*
 * Dialog button handler for a cancel choice, bound to the rules list activity; a press runs no
 * code, so only the dialog's own dismissal takes effect.
 */
package com.tordabex.prefixer;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
	final PrefixerRulesListActivity activity;

	CancelClickListener(PrefixerRulesListActivity activity) {
		this.activity = activity;
	}

	/**
	 * Does nothing; the dialog just closes.
	 */
	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
	}

}
