package com.tordabex.prefixer;

import android.content.DialogInterface;

import java.io.File;

/**
 * Dialog button listener that exports the rules to the file it was built with, overwriting it.
 */
class ExportConfirmClickListener implements DialogInterface.OnClickListener {
	final PrefixerRulesListActivity activity;
	private final File file;
	private final int mode;

	ExportConfirmClickListener(PrefixerRulesListActivity activity, File file, int mode) {
		this.activity = activity;
		this.file = file;
		this.mode = mode;
	}

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		activity.exportRules(file, mode);
	}
}
