/*
 * Shows the bundled help page from the app assets in a WebView, inside an action-bar activity
 * whose up button acts like back.
 */
package com.tordabex.prefixer;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.io.InputStream;

/**
 * Help activity showing the bundled help page.
 * 
 */
public class HelpActivity extends ActionBarActivity {

	/**
	 * Initialize the view for the webpage and activity.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set theme
		this.setTheme(MyApplication.getThemeResourceId());

		// The theme is set before super.onCreate so it applies when the window is created; the
		// overlay feature is requested before setContentView, which the platform requires.
		super.onCreate (savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		// Set back button on the action bar
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		WebView webView = new WebView(this);
		setContentView(webView);
        this.getSupportActionBar().setBackgroundDrawable(this.getResources().getDrawable(R.drawable.action_bg));
        
        // Setting a client keeps link navigation inside this WebView instead of handing it to
        // another app; both callbacks do nothing.
        webView.setWebViewClient(new WebViewClient() { 
            public void onPageStarted(WebView view, String url, Bitmap favicon) { 
            } 
            public void onPageFinished(WebView view, String url) { 
            }
        });
        
		try {
			AssetManager assetManager = this.getAssets();
			InputStream helpInputStream = assetManager
					.open("help/help.html");
			// The asset is opened first, so a missing help file raises IOException before loadUrl;
			// the stack trace is printed and the view stays empty.
			int size = helpInputStream.available();
			byte[] buffer = new byte[size];
			helpInputStream.read(buffer);
			helpInputStream.close();
		    webView.loadUrl("file:///android_asset/help/help.html");			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Callback for clicking on the back button in the action bar.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId ()) {
	        case android.R.id.home:
	            this.onBackPressed();
	            return true;
	        default:
	            return super.onOptionsItemSelected (item);
	    }
	}
}
