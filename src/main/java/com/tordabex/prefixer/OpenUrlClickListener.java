/*
 * Dialog button handler that opens the address given at construction in whatever app handles a
 * view intent, going through the activity it was built with.
 */
package com.tordabex.prefixer;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

class OpenUrlClickListener implements DialogInterface.OnClickListener {
	final PrefixerRulesListActivity activity;
	private final String url;

	OpenUrlClickListener(PrefixerRulesListActivity activity, String url) {
		this.activity = activity;
		this.url = url;
	}

	/**
	 * Re-usable listener which opens a Uri with the intent
	 */
	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		try {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			activity.startActivity(intent);
		} catch (Exception ignore) {
			Toast.makeText(activity.getApplicationContext(), activity.getText(R.string.url_toast_error), Toast.LENGTH_LONG).show();
		}
	}
}
