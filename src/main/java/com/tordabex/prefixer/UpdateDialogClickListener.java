package com.tordabex.prefixer;

import android.content.DialogInterface;

/**
 * Button listener of the update dialog; tells an unpaid user that the app needs a registration
 * when it was built with showTrialMessage.
 */
class UpdateDialogClickListener implements DialogInterface.OnClickListener {
	final PrefixerRulesListActivity activity;
	private final boolean showTrialMessage;

	UpdateDialogClickListener(PrefixerRulesListActivity activity, boolean showTrialMessage) {
		this.activity = activity;
		this.showTrialMessage = showTrialMessage;
	}

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		if (showTrialMessage) {
			MyApplication.notifyUser(activity, true, true);
		}
	}
}
