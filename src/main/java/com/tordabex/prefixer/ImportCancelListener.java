package com.tordabex.prefixer;

import java.io.File;

/**
 * Dialog button listener with no action for the import confirmation: the file is not imported
 * and the button only closes the dialog.
 */
class ImportCancelListener extends CancelClickListener {

	ImportCancelListener(PrefixerRulesListActivity activity, File file) {
		super(activity);
	}

}
