package com.tordabex.prefixer;

import android.content.DialogInterface;
import android.widget.EditText;

import java.io.File;

/**
 * Dialog button listener that exports the rules to the typed file name in the export directory.
 * An existing file is only overwritten after a confirmation.
 */
class ExportPositiveClickListener implements DialogInterface.OnClickListener {
	final PrefixerRulesListActivity activity;
	private final EditText editField;
	private final String directory;
	private final int mode;

	ExportPositiveClickListener(PrefixerRulesListActivity activity, EditText editField, String directory, int mode) {
		this.activity = activity;
		this.editField = editField;
		this.directory = directory;
		this.mode = mode;
	}

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		File file = new File(directory, editField.getText().toString());
		if (file.exists()) {
			activity.confirmExport(file, mode);
		} else {
			activity.exportRules(file, mode);
		}
	}
}
