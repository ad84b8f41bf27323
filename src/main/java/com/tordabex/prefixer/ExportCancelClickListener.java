package com.tordabex.prefixer;

/**
 * Dialog button listener with no action for the export name dialog: the button only closes the dialog.
 */
class ExportCancelClickListener extends CancelClickListener {

	ExportCancelClickListener(PrefixerRulesListActivity activity) {
		super(activity);
	}

}
