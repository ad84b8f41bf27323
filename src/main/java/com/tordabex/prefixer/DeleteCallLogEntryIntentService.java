/*
 * Deletes the call log entry for one number after a fixed wait. The number comes from an intent
 * extra, and only the two newest entries by date are compared with its network portion; the first
 * that matches is deleted by row id.
 */
package com.tordabex.prefixer;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.telephony.PhoneNumberUtils;
import android.util.Log;

/**
 * Service that removes a matching entry among the two most recent call log entries.
 */

public class DeleteCallLogEntryIntentService extends IntentService {
	public DeleteCallLogEntryIntentService() {
		super("DeleteCallLogEntryIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		
		try {
			// Sleeps eight seconds on the service worker thread before querying; an interrupt just
			// ends the wait early.
			Thread.sleep(8000);
		}
		catch (InterruptedException ie) {
			// Do nothing
		}
		
		String callNumber = intent.getStringExtra("com.tordabex.prefixer.EXTRA_DELETE_CALL_LOG_NUMBER");
		
		// Nothing to do
		if (callNumber == null || callNumber.length() <= 0)
			return;
		this.deleteCallLogEntry (callNumber);
	}
	
	private void deleteCallLogEntry(String callerNumber) {
		// Keeps only the dialable characters, e.g. "+46 70-123" becomes "+4670123"; log numbers
		// must equal this exactly to be deleted.
		String netNumber = PhoneNumberUtils.extractNetworkPortion(callerNumber);
		Uri uri = CallLog.Calls.CONTENT_URI;
		String [] proj = {"_id", "number"};
		Cursor cursor = this.getContentResolver().query(uri, proj, null, null, "date DESC");
		if (cursor != null) {
			// Call details
			if (cursor.moveToFirst()) {
				String id = cursor.getString(0);
				String number = cursor.getString(1);

				// First entry
				if (number.equals(netNumber)) {
					Log.d("numbers", "true");
					// The where clause is built from the row id just read from the cursor, so only
					// that one row is removed.
					this.getContentResolver().delete(uri, "_ID=" + id, null);
				}
				else if (!cursor.isLast()) {
					// Next entry in cursor
					cursor.moveToNext();
					id = cursor.getString(0);
					number = cursor.getString(1);
					
					// Second entry
					if (number.equals(netNumber)) {
						this.getContentResolver().delete(uri, "_ID=" + id, null);
					}
				}
			}
			cursor.close ();
		}
	}
}
