/*
 * Stand-in for the Google Play in-app billing helper: one purchase. The stand-in makes none.
 */
package com.tordabex.prefixer.store.utils;

public class Purchase {
	private final String sku;
	private final String developerPayload;

	Purchase(String sku, String developerPayload) {
		this.sku = sku;
		this.developerPayload = developerPayload;
	}

	public String getSku() {
		return sku;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}
}
