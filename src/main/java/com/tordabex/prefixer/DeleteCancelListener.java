package com.tordabex.prefixer;

/**
 * Dialog button listener with no action for the delete confirmation: the button only closes the dialog.
 */
class DeleteCancelListener extends CancelClickListener {

	DeleteCancelListener(PrefixerRulesListActivity activity) {
		super(activity);
	}

}
