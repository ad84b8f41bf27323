package com.tordabex.prefixer;

import android.content.Context;
import android.text.ClipboardManager;
import android.view.View;

/**
 * Copies the stored serial shown in the about dialog to the clipboard.
 */
class CopySerialClickListener implements View.OnClickListener {
	final PrefixerRulesListActivity activity;

	CopySerialClickListener(PrefixerRulesListActivity activity) {
		this.activity = activity;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		// The text clipboard exists on every API level the app runs on.
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setText(activity.getPrefs().getString("serNo", ""));
	}
}
