package com.tordabex.prefixer;

import android.content.DialogInterface;

/**
 * Dialog button listener that closes the dialog activity without calling.
 */
class DialogRetryListener implements DialogInterface.OnClickListener {
	final DialogActivity activity;

	DialogRetryListener(DialogActivity activity) {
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
