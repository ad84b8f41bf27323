package com.tordabex.prefixer;

/**
 * Dialog button listener with no action for the clear all dialog: the button only closes the dialog.
 */
class ClearAllCancelClickListener extends CancelClickListener {

	ClearAllCancelClickListener(PrefixerRulesListActivity activity) {
		super(activity);
	}

}
