/*
 * Checks how dialled numbers are rewritten. call() sends NEW_OUTGOING_CALL as an ordered broadcast
 * whose initial result data is the dialled number, lets the app's receiver replace or clear it,
 * and reads the final result data in a last receiver. Rules are stored through TestRules and
 * changed in the database with update(), while shared preferences switch the prefixer off, set
 * dialingFixNeeded, or reset the call-log bookkeeping. Contacts are emptied before every test, so
 * no lookup finds a caller.
 */
package com.tordabex.prefixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.os.Looper;
import android.provider.CallLog;

import com.tordabex.prefixer.data.PrefixerRuleDBAdapter;
import com.tordabex.prefixer.data.PrefixerRuleItem;
import com.tordabex.prefixer.utils.CallLogContentObserver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Outgoing calls: the ordered NEW_OUTGOING_CALL broadcast through the manifest's receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class OutgoingCallTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Values committed here are written synchronously, before the next broadcast is sent.
	 */
	private final SharedPreferences prefs = Prefixer.getPreferences(app);

	@Before
	public void setUp() {
		TestRules.noContacts();
	}

	/** Dials the number as the phone does; returns the number the call goes on with (null: cancelled). */
	static String call(String number) {
		// Sentinel kept when the final receiver never runs, so that case is not mistaken for a
		// null result, which means the call was cancelled.
		final String[] result = {"not delivered"};
		Intent intent = new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number);
		// The initial result data is the dialled number itself; receivers earlier in the order may
		// overwrite it or set it to null before this final receiver reads it.
		RuntimeEnvironment.getApplication().sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent i) {
				result[0] = getResultData();
			}
		}, null, Activity.RESULT_OK, number, null);
		shadowOf(Looper.getMainLooper()).idle();
		return result[0];
	}

	/** Outgoing rule: remove a leading 0, prefix +44. */
	static PrefixerRuleItem uk(String regex) {
		PrefixerRuleItem rule = TestRules.rule(0, regex);
		// '^0' removes only a leading zero, so 0123456 becomes 123456 and then +44123456.
		rule.setRemoveChars("^0");
		rule.setPrefixText("+44");
		return rule;
	}

	/** The next started activity has this action and number. */
	static void assertStarted(String action, String number) {
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(action, started.getAction());
		// The scheme-specific part is the number after the URI's scheme.
		assertEquals(number, started.getData().getSchemeSpecificPart());
	}

	private static void update(PrefixerRuleItem rule) {
		PrefixerRuleDBAdapter db = new PrefixerRuleDBAdapter(RuntimeEnvironment.getApplication());
		db.open();
		db.updateRuleItem(rule.getRuleId(), rule);
		db.close();
	}

	@Test
	public void matchingRuleRewritesTheNumber() {
		TestRules.store(uk("0.*"));
		assertEquals("+44123456", call("0123456"));
		// 9876 does not match 0.*, so it passes unchanged.
		assertEquals("9876", call("9876"));
		// It matches 0.*, yet the result is still the number as dialled.
		assertEquals("08", call("08")); // an emergency number
		// With prefixerActive false, even a matching number is left alone.
		prefs.edit().putBoolean("prefixerActive", false).commit();
		assertEquals("0123456", call("0123456"));
	}

	@Test
	public void unpaidUserGetsTheFirstRuleOnly() {
		TestRules.store(uk("0.*"));
		PrefixerRuleItem second = TestRules.rule(0, ".*");
		second.setPrefixText("9");
		TestRules.store(second);
		// Two calls as an unpaid user leave exactly one posted notification.
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

		assertEquals("+44123456", call("0123456"));
		// 9876 matches only the second rule (.*), which is not applied without premium.
		assertEquals("9876", call("9876"));
		assertEquals(1, shadowOf(nm).size());

		((MyApplication) app).getSecurePreferences().edit().putBoolean("premium", true).commit();
		assertEquals("+44123456", call("0123456"));
		assertEquals("99876", call("9876"));
	}

	@Test
	public void ruleOutsideItsHoursDoesNotApply() {
		// The active window runs from two to three hours after the current hour, wrapping with %
		// 24: at 23 h it is 1:00 to 2:00. The current time lies outside it.
		int hour = Calendar.getInstance(Locale.ENGLISH).get(Calendar.HOUR_OF_DAY);
		PrefixerRuleItem rule = uk("0.*");
		rule.setStartTime((hour + 2) % 24 + ":00");
		rule.setEndTime((hour + 3) % 24 + ":00");
		TestRules.store(rule);
		assertEquals("0123456", call("0123456"));

		rule.setWifi("wi2"); // no Wi-Fi here, so this condition holds
		// Even with the Wi-Fi condition holding, the hours keep the rule from applying.
		update(rule);
		assertEquals("0123456", call("0123456"));
	}

	@Test
	public void dialingFixRedialsAndLetsTheRedialPass() {
		// With dialingFixNeeded set, the original call is cancelled (null result) and a new
		// ACTION_CALL starts with the rewritten number.
		prefs.edit().putBoolean("dialingFixNeeded", true).commit();
		TestRules.store(uk(".*"));
		assertNull(call("0123456"));
		assertStarted(Intent.ACTION_CALL, "+44123456");

		// Although .* also matches +44123456, the redial is not prefixed again and starts no
		// further call.
		assertEquals("+44123456", call("+44123456"));
		assertNull(shadowOf(app).getNextStartedActivity());
		assertNull(call("0123456")); // the fix is cleared
	}

	@Test
	public void callLogChoiceRecordsPendingEntryAndRemoval() {
		PrefixerRuleItem rule = TestRules.store(uk("0.*"));
		// log choice, pending entry, all numbers registered for removal so far
		String[][] cases = {{"pfx", ""}, {"bot", "0123456"}, {"ori", "0123456", "+44123456"},
				{"non", "", "+44123456", "+44123456"}};
		// Each row holds the log choice, the expected pending number (empty means none), and then
		// all removals accumulated so far. Observers keep their lists across iterations: ori adds
		// +44123456 and non adds it again, so the last row expects it twice.
		for (String[] c : cases) {
			rule.setCallLog(c[0]);
			update(rule);
			// Resets the pending entry so a value left by an earlier case cannot satisfy this
			// case's assertions.
			prefs.edit().putString("numberToLogNumber", "").putBoolean("numberToLogWasOutgoing", false).commit();
			assertEquals("+44123456", call("0123456"));

			assertEquals(c[0], c[1], prefs.getString("numberToLogNumber", null));
			// The outgoing flag is expected to be set exactly when a pending number is expected.
			assertEquals(c[0], c[1].length() > 0, prefs.getBoolean("numberToLogWasOutgoing", false));
			List<String> removals = new ArrayList<String>();
			// Gathers the numbers from every observer registered on the call log and casts each to
			// CallLogContentObserver.
			for (ContentObserver o : shadowOf(app.getContentResolver()).getContentObservers(CallLog.Calls.CONTENT_URI)) {
				removals.addAll(((CallLogContentObserver) o).getNumbersToRemove());
			}
			assertEquals(c[0], Arrays.asList(c).subList(2, c.length), removals);
		}
	}
}
