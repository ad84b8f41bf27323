/*
 * Handles the inventory query started after billing setup and brings the stored premium flag in
 * line with it. The flag is set true only when the inventory holds a "no_limits" purchase that
 * passes verifyPurchase, and false otherwise; then the UI is refreshed. A failed query only shows
 * an error and leaves the flag untouched.
 */
package com.tordabex.prefixer.store;

import android.content.SharedPreferences;
import android.util.Log;

import com.tordabex.prefixer.MyApplication;
import com.tordabex.prefixer.store.utils.IabHelper.QueryInventoryFinishedListener;
import com.tordabex.prefixer.store.utils.IabResult;
import com.tordabex.prefixer.store.utils.Inventory;
import com.tordabex.prefixer.store.utils.Purchase;

class QueryInventoryListener implements QueryInventoryFinishedListener {
	final IapEnhancedActivity activity;

	QueryInventoryListener (IapEnhancedActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onQueryInventoryFinished (IabResult result, Inventory inventory) {
		Log.d("Prefixer:IapEnhancedActivity", "Query inventory finished.");
		
		if (result.isFailure()) {
			activity.showError("Failed to query inventory: " + result);
			return;
		}
		
		Log.d("Prefixer:IapEnhancedActivity", "Query inventory was successful.");
        
        //Do we have the premium upgrade?
		Purchase premiumPurchase = inventory.getPurchase("no_limits");
		
		SharedPreferences.Editor editor = 
				((MyApplication)activity.getApplication())
				.getSecurePreferences().edit();

		// When there is no purchase, false is written, so a premium flag set earlier is cleared
		// once the inventory no longer shows the upgrade.
		if (premiumPurchase != null && activity.verifyPurchase(premiumPurchase)) {
			editor.putBoolean("premium", true);
			Log.d("Prefixer:IapEnhancedActivity", "User is PREMIUM");
		}
		else {
			editor.putBoolean("premium", false);
			Log.d("Prefixer:IapEnhancedActivity", "User is NOT PREMIUM");
		}

		// One commit covers both branches, and it runs before enableMainUi so the buttons are
		// rebuilt from the new value.
		editor.commit();
		
        //Update UI accordingly
        activity.enableMainUi();
        Log.d("Prefixer:IapEnhancedActivity", "Initial inventory query finished; enabling main UI.");
	}
}
