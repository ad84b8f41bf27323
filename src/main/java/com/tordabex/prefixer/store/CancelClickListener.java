/*
 * Dialog button handler that only cancels the dialog it belongs to; the stored activity is not
 * used in onClick.
 */
package com.tordabex.prefixer.store;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
	final PrefixerStoreActivity activity;

	CancelClickListener (PrefixerStoreActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick (DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
