package com.tordabex.prefixer;

import android.content.Context;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.TextView;

/**
 * Copies the serial text shown in the about dialog to the clipboard.
 */
class CopySerialClickListener implements View.OnClickListener {
	final PrefixerRulesListActivity activity;
	private final TextView serVal;

	CopySerialClickListener(PrefixerRulesListActivity activity, TextView serVal) {
		this.activity = activity;
		this.serVal = serVal;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		// The text clipboard exists on every API level the app runs on.
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setText(serVal.getText());
	}
}
