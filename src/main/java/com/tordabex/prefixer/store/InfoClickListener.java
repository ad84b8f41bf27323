/*
 * Click handler for the info button that opens the store activity's about dialog.
 */
package com.tordabex.prefixer.store;

import android.view.View;

class InfoClickListener implements View.OnClickListener {
	final PrefixerStoreActivity activity;
	
	InfoClickListener (PrefixerStoreActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick (View v) {
		activity.showAboutDialog();
	}
}
