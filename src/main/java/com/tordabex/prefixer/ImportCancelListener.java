package com.tordabex.prefixer;

import android.content.DialogInterface;

import java.io.File;

/**
 * Dialog button listener with no action, so the file is not imported and the dialog just closes.
 */
class ImportCancelListener implements DialogInterface.OnClickListener {
	final PrefixerRulesListActivity activity;

	ImportCancelListener(PrefixerRulesListActivity activity, File file) {
		this.activity = activity;
	}

	/**
	 * Does nothing; the dialog just closes.
	 */
	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
	}

}
