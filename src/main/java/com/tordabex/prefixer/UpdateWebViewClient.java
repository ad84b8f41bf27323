package com.tordabex.prefixer;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Opens the links of the release notes in the browser instead of the dialog.
 */
class UpdateWebViewClient extends WebViewClient {
	final PrefixerRulesListActivity activity;

	UpdateWebViewClient(PrefixerRulesListActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		activity.openUrl(url);
		return true;
	}
}
