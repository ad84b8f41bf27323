/*
 * Starts the purchase of the "no_limits" item when the upgrade button is clicked, or shows a toast
 * if billing setup on the store activity has not yet reported back.
 */
package com.tordabex.prefixer.store;

import android.view.View;
import android.widget.Toast;

import com.tordabex.prefixer.R;

class BuyClickListener implements View.OnClickListener {
	final PrefixerStoreActivity activity;
	
	BuyClickListener (PrefixerStoreActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick (View v) {
		if (!activity.setupFinished) {
			Toast.makeText(activity, activity.getText(R.string.iab_not_finished),
					Toast.LENGTH_LONG).show();
			return;
		}
		
		// 10001 is the request code that comes back through the activity's onActivityResult to
		// helper.handleActivityResult; purchaseListener receives the outcome.
		activity.helper.launchPurchaseFlow(activity, "no_limits", 
				10001, activity.purchaseListener , "");
	}
}
