package com.tordabex.prefixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.telephony.TelephonyManager;

import com.tordabex.prefixer.data.PrefixerRuleItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The call log of an incoming call from 5551234 under a rule with prefix 00: at IDLE the app writes
 * its own entry, and the phone's entry is deleted afterwards, as the rule's log option says.
 */
@RunWith(RobolectricTestRunner.class)
public class CallLogTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private Calls log;
	private PrefixerRuleItem rule;

	@Before
	public void setUp() {
		Robolectric.setupContentProvider(RuleConditionsTest.Phone.class, "com.android.contacts");
		log = Robolectric.setupContentProvider(Calls.class, "call_log");
		rule = TestRules.rule(1, ".*");
		rule.setPrefixText("00");
	}

	@Test
	public void prefixedLoggedMissedOrTimedAndPhoneEntryDeleted() {
		rule.setCallLog("pfx");
		call(true); // answered before any rule: nothing to log, and its start must not last
		log.rows.clear();
		TestRules.store(rule);
		call(false);
		runDelete();
		assertEquals("005551234 3 0;", entries());
		call(true);
		runDelete();
		assertEquals("005551234 3 0;005551234 1 65;", entries());
	}

	@Test
	public void nonAddsNothingAndDeletesPhoneEntry() {
		rule.setCallLog("non");
		TestRules.store(rule);
		call(true);
		runDelete();
		assertEquals("", entries());
	}

	@Test
	public void oriAddsAndDeletesNothing() {
		rule.setCallLog("ori");
		TestRules.store(rule);
		call(true);
		assertNull(deleteRequest());
		assertEquals("5551234 null null;", entries());
	}

	/** 5551234 rings, is picked up for 65 s when answered, and the phone logs the call at IDLE. */
	private void call(boolean answered) {
		state(TelephonyManager.EXTRA_STATE_RINGING);
		if (answered) {
			state(TelephonyManager.EXTRA_STATE_OFFHOOK);
			shadowOf(Looper.getMainLooper()).idleFor(65, TimeUnit.SECONDS);
		}
		state(TelephonyManager.EXTRA_STATE_IDLE);
		ContentValues entry = new ContentValues();
		entry.put(CallLog.Calls.NUMBER, "5551234");
		app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, entry);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void state(String state) {
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, state).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "5551234"));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The last start of DeleteCallLogEntryIntentService, or null. */
	private Intent deleteRequest() {
		ComponentName service = new ComponentName(app, DeleteCallLogEntryIntentService.class);
		Intent started;
		Intent delete = null;
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			if (service.equals(started.getComponent())) {
				delete = started;
			}
		}
		return delete;
	}

	private void runDelete() {
		Intent delete = deleteRequest();
		assertNotNull("no deletion started", delete);
		// An interrupt cuts short the service's 8 s wait for the phone's entry
		Thread.currentThread().interrupt();
		Robolectric.buildService(DeleteCallLogEntryIntentService.class, delete).create().get().onHandleIntent(delete);
		Thread.interrupted();
	}

	/** Number, type and duration of each entry, oldest first. */
	private String entries() {
		StringBuilder s = new StringBuilder();
		for (Object[] row : log.rows) {
			s.append(row[1]).append(' ').append(row[2]).append(' ').append(row[3]).append(';');
		}
		return s.toString();
	}

	/** The phone's call log: _id, number, type, duration of each entry in the order written. */
	static class Calls extends TestRules.EmptyProvider {
		final List<Object[]> rows = new ArrayList<Object[]>();
		private int nextId = 1;

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			rows.add(new Object[] {nextId, values.get(CallLog.Calls.NUMBER), values.get(CallLog.Calls.TYPE),
					values.get(CallLog.Calls.DURATION)});
			getContext().getContentResolver().notifyChange(uri, null);
			return ContentUris.withAppendedId(uri, nextId++);
		}

		/** _id and number, newest first. */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(new String[] {"_id", "number"});
			for (int i = rows.size() - 1; i >= 0; i--) {
				c.addRow(new Object[] {rows.get(i)[0], rows.get(i)[1]});
			}
			return c;
		}

		/** Selection _ID=n */
		@Override
		public int delete(Uri uri, String selection, String[] args) {
			String id = selection.substring(selection.indexOf('=') + 1);
			return rows.removeIf(row -> row[0].toString().equals(id)) ? 1 : 0;
		}
	}
}
