package com.tordabex.prefixer;

/**
 * Dialog button listener with no action for the overwrite confirmation: the button only closes the dialog.
 */
class ExportConfirmCancelClickListener extends CancelClickListener {

	ExportConfirmCancelClickListener(PrefixerRulesListActivity activity) {
		super(activity);
	}

}
