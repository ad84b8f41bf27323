package com.tordabex.prefixer.utils;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;

import com.tordabex.prefixer.DeleteCallLogEntryIntentService;
import com.tordabex.prefixer.MyApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches the call log for the numbers whose entries should be removed. On the first change
 * after they were added, it has DeleteCallLogEntryIntentService remove each of them, empties
 * its list and unregisters itself.
 */
public class CallLogContentObserver extends ContentObserver {

	private final Context context;
	private final List<String> numbersToRemove = new ArrayList<String>();

	public CallLogContentObserver(Handler handler, Context context) {
		super(handler);
		this.context = context;
	}

	public void addNumberToRemove(String number) {
		numbersToRemove.add(number);
	}

	public List<String> getNumbersToRemove() {
		return numbersToRemove;
	}

	@Override
	public void onChange(boolean selfChange) {
		for (String number : numbersToRemove) {
			Intent intent = new Intent(context, DeleteCallLogEntryIntentService.class);
			intent.putExtra("com.tordabex.prefixer.EXTRA_DELETE_CALL_LOG_NUMBER", number);
			context.startService(intent);
		}
		numbersToRemove.clear();
		MyApplication.unregisterCallLogObserver();
	}
}
