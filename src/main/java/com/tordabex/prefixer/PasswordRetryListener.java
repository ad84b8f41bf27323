package com.tordabex.prefixer;

/**
 * Button listener of the password dialog that closes the dialog activity without calling.
 */
class PasswordRetryListener extends DialogRetryListener {

	PasswordRetryListener(DialogActivity activity) {
		super(activity);
	}

}
