package com.tordabex.prefixer;

import wei.mark.standout.StandOutWindow;

/**
 * Runnable that closes the overlay of a notification when it runs.
 */
class DelayedDismissRunnable implements Runnable {
	final NotificationToast toast;

	DelayedDismissRunnable(NotificationToast toast) {
		this.toast = toast;
	}

	/**
	 * Closes all windows of the notification overlay.
	 */
	@Override
	public void run() {
		StandOutWindow.closeAll(toast, NotificationToast.class);
	}

}
