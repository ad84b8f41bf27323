package com.tordabex.prefixer;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Dialog button listener that starts a QR scan, or offers a market link when no scanner can take
 * the scan action.
 */
class ScanQrClickListener implements DialogInterface.OnClickListener {
	final PrefixerRulesListActivity activity;
	
	ScanQrClickListener(PrefixerRulesListActivity activity) {
		this.activity = activity;
	}

	/**
	 * Starts scanner activity to request a scan, if that exists
	 * If not, inform user to install it
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Checking first avoids starting an intent that no installed app can handle.
		if (MyApplication.isActionAvailable(activity.getApplicationContext(), "com.google.zxing.client.android.SCAN")) {
			Intent intent = new Intent("com.google.zxing.client.android.SCAN");
			intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
			// The result comes back to the activity's onActivityResult with request code 200, so
			// that code must match there.
			activity.startActivityForResult(intent, 200);
		} else {
			// Show dialog telling user to visit market to install the scanner
			activity.showConfirmDialog("http://market.android.com/search?q=pname:com.google.zxing.client.android",
					activity.getText(R.string.QRActivityDiag), activity.getText(R.string.message_qr_scanner_download), activity.getText(R.string.missing_help), activity.getText(R.string.missing_help_button));
		}
	}
}
