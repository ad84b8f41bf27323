package com.tordabex.prefixer.data;

/**
 * Notified of a change before it is committed
 */
public interface OnBeforeCommitChangeListener {
	/**
	 * Receives the key and new value before the change is committed.
	 */
	public void onBeforeCommitChange(String key, Object value);
}
