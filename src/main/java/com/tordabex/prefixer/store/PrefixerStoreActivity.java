/*
 * Store screen for buying the premium upgrade. onCreate applies the app theme before the base
 * class starts billing setup, then shows the layout and wires up the info and upgrade buttons.
 * When setup finishes, it sets setupFinished, which the buy listener checks, and on success it
 * queries the inventory. The inventory and purchase listeners then call enableMainUi, which
 * rewires the buttons from the stored premium state.
 */
package com.tordabex.prefixer.store;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.tordabex.prefixer.MyApplication;
import com.tordabex.prefixer.R;
import com.tordabex.prefixer.store.utils.IabResult;

public class PrefixerStoreActivity extends IapEnhancedActivity {
	
	/**
	 * Set true whenever setup reports back, whether or not it succeeded; until then the buy button
	 * only shows a toast.
	 */
	boolean setupFinished = false;
	
	@Override
	public void onCreate (Bundle savedInstanceState){
		// The theme must be set before super.onCreate and setContentView so that the views are
		// inflated with it.
		setTheme(MyApplication.getThemeResourceId());
		super.onCreate(savedInstanceState);

		//If a notification is sent while we are in activity, cancel it.
		MyApplication.cancelNotification(1);
		
		ActionBar bar = getSupportActionBar();
		bar.setDisplayHomeAsUpEnabled(true); //enable the up (back) button

		setContentView(R.layout.activity_store);
		
		setupButtons();
	}
	
	private void setupButtons () {
		Button infoButton = (Button) findViewById (R.id.button_info);
		infoButton.setOnClickListener(new InfoClickListener(this));
		
		final Button upgradeButton = (Button) findViewById(R.id.button_upgrade);
		// Premium users get the activated text and a disabled button, and others get the buy
		// listener. This also runs from enableMainUi, and this branch never re-enables a button
		// that was disabled earlier.
		if (MyApplication.isPremium(this)) { //Inactivate some things if premium
			TextView upgradeCycle = (TextView) findViewById(R.id.cycleUpgradeText);
			upgradeCycle.setText(R.string.premium_activated);
			upgradeButton.setEnabled(false);
		}
		else {
			upgradeButton.setOnClickListener(new BuyClickListener(this));
		}
	}
	
	final void showAboutDialog () {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		
		// With setCancelable(false), the back key does not close the dialog; only the OK button,
		// which cancels it, does.
		alertDialog.setIcon(R.drawable.ic_launcher)
		.setTitle(MyApplication.getVersionName()+ " - " + getText(R.string.onlinehelp))
		.setCancelable (false)
		.setNeutralButton(R.string.ok, new CancelClickListener (this));
		
		WebView wvContent = new WebView (this);
		// The help text resource is shown as HTML, with no base URL and no history URL.
		wvContent.loadDataWithBaseURL(null, getString(R.string.help_text), "text/html", "utf-8", null);
		wvContent.setWebViewClient(new HelpWebViewClient(this));
		
		alertDialog.setView(wvContent);
		alertDialog.show();
	}

	//Handle ActionBar icon clicks
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retval;
		switch (item.getItemId()) {
		//back button icon clicked
		case android.R.id.home:
			// The up icon behaves like the back key.
			onBackPressed();
			retval = true;
			break;
		default:
			retval = super.onOptionsItemSelected(item);
			break;
		}
		return retval;
	}


	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	public void enableMainUi() {
		setupButtons();
	}

	// Callback for when setup process finishes
	@Override
	public void onIabSetupFinished (IabResult result) {
		Log.d("PrefixerStoreActivity", "Setup finished.");
		setupFinished = true; //store this so we don't enable getPremium button too early

		// On failure no inventory query runs, so the stored premium flag keeps its earlier value.
		if (!result.isSuccess()) {
			showError("Problem setting up in-app billing: " + result);
			return;
		}

		Log.d("PrefixerStoreActivity", "Setup successful. Querying inventory.");
		//asynch method call
		helper.queryInventoryAsync(queryInventoryListener);
	}
}
