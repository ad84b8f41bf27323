/*
 * Stand-in for the Google Play in-app billing helper: the result of a billing call.
 */
package com.tordabex.prefixer.store.utils;

public class IabResult {
	private final int response;
	private final String message;

	public IabResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	/** Response 0 is success. */
	public boolean isSuccess() {
		return response == 0;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	/** The store shows the result in its error messages. */
	@Override
	public String toString() {
		return message + " (response " + response + ")";
	}
}
