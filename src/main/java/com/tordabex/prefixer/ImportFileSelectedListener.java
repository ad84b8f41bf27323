package com.tordabex.prefixer;

import com.tordabex.prefixer.utils.FileDialog;

import java.io.File;

/**
 * Asks for a confirmation before the file chosen in the file browser is imported.
 */
class ImportFileSelectedListener implements FileDialog.FileSelectedListener {
	final PrefixerRulesListActivity activity;

	ImportFileSelectedListener(PrefixerRulesListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void fileSelected(File file) {
		activity.confirmImport(file);
	}
}
