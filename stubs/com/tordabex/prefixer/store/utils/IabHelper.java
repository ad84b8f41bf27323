/*
 * Stand-in for the Google Play in-app billing helper: it answers unpaid. Setup succeeds, the
 * inventory holds no purchase and a purchase flow fails. Only the members the store calls.
 */
package com.tordabex.prefixer.store.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class IabHelper {
	/** Response code of a purchase flow: billing is not available here. */
	static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	/** Delivers the answers later on the main thread, as the billing service would. */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public IabHelper(Context context, String base64PublicKey) {
	}

	public void enableDebugLogging(boolean enable) {
	}

	/**
	 * Tells the listener that setup succeeded.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
			}
		});
	}

	/**
	 * Gives the listener an inventory without purchases.
	 */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), new Inventory());
			}
		});
	}

	/**
	 * Tells the listener that the purchase failed.
	 */
	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
				"Billing unavailable"), null);
	}

	/**
	 * Returns false: no purchase flow starts an activity here.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	/**
	 * Drops the answers not yet delivered.
	 */
	public void dispose() {
		handler.removeCallbacksAndMessages(null);
	}

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
	}
}
