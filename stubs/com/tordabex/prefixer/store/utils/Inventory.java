/*
 * Stand-in for the Google Play in-app billing helper: the user's purchases, here always none.
 */
package com.tordabex.prefixer.store.utils;

public class Inventory {

	/**
	 * Returns the purchase of the sku, or null when it is not owned; nothing is owned here.
	 */
	public Purchase getPurchase(String sku) {
		return null;
	}
}
