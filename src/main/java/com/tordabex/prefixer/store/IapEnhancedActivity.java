/*
 * Base activity that owns the in-app billing helper and the listeners for setup, inventory,
 * purchase and consume results. onCreate builds the helper from a public key and starts setup with
 * itself as the setup listener. Subclasses implement onIabSetupFinished and enableMainUi, and the
 * listeners call enableMainUi once the purchase state is known. onActivityResult routes
 * purchase-flow results to the helper, and onDestroy disposes it. showError and showAlert give the
 * listeners one way to show messages to the user.
 */
package com.tordabex.prefixer.store;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;

import com.tordabex.prefixer.MyApplication;
import com.tordabex.prefixer.store.utils.IabHelper;
import com.tordabex.prefixer.store.utils.IabHelper.OnConsumeFinishedListener;
import com.tordabex.prefixer.store.utils.IabHelper.OnIabPurchaseFinishedListener;
import com.tordabex.prefixer.store.utils.IabHelper.OnIabSetupFinishedListener;
import com.tordabex.prefixer.store.utils.IabHelper.QueryInventoryFinishedListener;
import com.tordabex.prefixer.store.utils.Purchase;

public abstract class IapEnhancedActivity extends ActionBarActivity implements OnIabSetupFinishedListener {

	/**
	 * Null before onCreate and after onDestroy; the listeners and subclasses use it directly.
	 */
	IabHelper helper;
	/**
	 * The listeners are built during field initialization, before onCreate runs, and each one
	 * holds this activity so its callbacks can update the stored state and the UI.
	 */
	QueryInventoryFinishedListener queryInventoryListener = new QueryInventoryListener(this);
	OnIabPurchaseFinishedListener purchaseListener = new PurchaseListener(this);
	OnConsumeFinishedListener consumeListener = new ConsumeListener(this);

	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String base64EncodedPublicKey = MyApplication.publicKeyPartOne 
				+ "OIoELKFSDLiAfZ5rllrrIkDN0O8Tk9wfccUoLimT4Fa0xd9zQSAp0xwEk"
				+ "7COdUTZtIwVw6SAQ9mneEG3rAVTeepdGEeUqEx5j0h6z+mk7/BkQ16dPz"
				+ "BefPbm9kFE5VD47gF8S/5DJEJubAd81OmZcQ8K0iSuQMY9T2VEjzH+ZPL"
				+ MyApplication.publicKeyPartTwo;

		Log.d("Prefixer:IapEnhancedActivity", "Creating IAB helper.");
		helper = new IabHelper(this, base64EncodedPublicKey);

		helper.enableDebugLogging(false);

		Log.d("Prefixer:IapEnhancedActivity", "Starting setup.");
		helper.startSetup(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("Prefixer:IapEnhancedActivity", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		// Results that the helper does not claim fall through to the default handling.
		if (helper.handleActivityResult(requestCode, resultCode, data)) { //returns true if the helper handled the result
			Log.d("Prefixer:IapEnhancedActivity", "onActivityResult handled by IABUtil.");
		}
		else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	//FIXME Security verification not implemented
	boolean verifyPurchase(Purchase purchase) {
		purchase.getDeveloperPayload();
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("Prefixer:IapEnhancedActivity", "Destroying helper.");
		// The null check guards against a helper that was never created, and clearing the field
		// drops the reference to the disposed helper.
		if (helper != null) helper.dispose();
		helper = null;
	}

	void showError(String errorMessage) {
		Log.e("Prefixer:IapEnhancedActivity", "**** TrivialDrive Error: " + errorMessage);
		showAlert("Error: " + errorMessage);
	}

	void showAlert(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		// A null listener means the OK button just closes the dialog.
		builder.setNeutralButton("OK", null);
		Log.d("Prefixer:IapEnhancedActivity", "Showing alert dialog: " + message);
		builder.create().show();
	}

	/**
	 * Refreshes the UI after the premium state may have changed.
	 */
	public abstract void enableMainUi();

}
