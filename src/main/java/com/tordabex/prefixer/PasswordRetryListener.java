package com.tordabex.prefixer;

import android.content.DialogInterface;

/**
 * Dialog button listener that closes the dialog activity without calling.
 */
class PasswordRetryListener implements DialogInterface.OnClickListener {
	final DialogActivity activity;

	PasswordRetryListener(DialogActivity activity) {
		this.activity = activity;
	}

	/**
	 * Closes the activity.
	 */
	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		activity.finish();
	}

}
