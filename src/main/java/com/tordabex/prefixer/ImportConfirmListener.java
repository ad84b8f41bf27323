package com.tordabex.prefixer;

import android.content.DialogInterface;

import java.io.File;

/**
 * Dialog button listener that imports the rules of the file it was built with.
 */
class ImportConfirmListener implements DialogInterface.OnClickListener {
	final PrefixerRulesListActivity activity;
	private final File file;

	ImportConfirmListener(PrefixerRulesListActivity activity, File file) {
		this.activity = activity;
		this.file = file;
	}

	/**
	 * Imports the rules from the file.
	 */
	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		activity.importRules(file);
	}
}
