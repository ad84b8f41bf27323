/*
 * Dialog button handler that passes a fixed community page address to the rules list activity's
 * openUrl, which decides how the page is opened.
 */
package com.tordabex.prefixer;

import android.content.DialogInterface;

class OpenCommunityClickListener implements DialogInterface.OnClickListener {
	final PrefixerRulesListActivity activity;

	OpenCommunityClickListener(PrefixerRulesListActivity activity) {
		this.activity = activity;
	}

	/**
	 * Opens the community page
	 */
	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		activity.openUrl("https://community.example/app");
	}
}
