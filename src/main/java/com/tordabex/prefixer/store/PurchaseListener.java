/*
 * Handles the result of the purchase flow. Failures and purchases that fail verifyPurchase are
 * reported through showError. A successful "no_limits" purchase shows a thank-you alert, stores
 * premium=true in the app's secure preferences and refreshes the UI.
 */
package com.tordabex.prefixer.store;

import android.content.SharedPreferences;
import android.util.Log;

import com.tordabex.prefixer.MyApplication;
import com.tordabex.prefixer.store.utils.IabHelper.OnIabPurchaseFinishedListener;
import com.tordabex.prefixer.store.utils.IabResult;
import com.tordabex.prefixer.store.utils.Purchase;

class PurchaseListener implements OnIabPurchaseFinishedListener {
	final IapEnhancedActivity activity;

	PurchaseListener (IapEnhancedActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onIabPurchaseFinished (IabResult result, Purchase purchase) {
		Log.d("Prefixer:IapEnhancedActivity", "Purchase finished: " + result + ", purchase: " + purchase);
				
		if (result.isFailure()) {
			activity.showError("Error purchasing: " + result);
			return;
		}
		
		if (!activity.verifyPurchase(purchase)) {
			activity.showError("Error purchasing. Authenticity verification failed.");
			return;
		}
		
		Log.d("Prefixer:IapEnhancedActivity", "Purchase successful.");

		// A successful purchase of any other SKU changes nothing and shows no message.
		if (purchase.getSku().equals("no_limits"))  {
			//give user premium content
			Log.d("Prefixer:IapEnhancedActivity", "Purchase is premium upgrade. Congratulating user.");
			activity.showAlert("Thank you for upgrading to premium!");
			
			SharedPreferences.Editor editor = 
					((MyApplication)activity.getApplication())
					.getSecurePreferences().edit();
			
	    	editor.putBoolean("premium", true);
			// commit writes before it returns, so the flag is saved before enableMainUi rebuilds
			// the buttons.
			editor.commit();
			
			activity.enableMainUi();
		}
	}
}
