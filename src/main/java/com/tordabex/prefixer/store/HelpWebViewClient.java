package com.tordabex.prefixer.store;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Web view client that opens links of the help text in the browser.
 */
class HelpWebViewClient extends WebViewClient {
	final PrefixerStoreActivity activity;

	HelpWebViewClient(PrefixerStoreActivity activity) {
		this.activity = activity;
	}

	/**
	 * Opens the clicked link in the browser instead of the web view.
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		return true;
	}

}
