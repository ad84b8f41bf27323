/*
 * Tests each condition of an incoming rule by storing the rule, sending a RINGING PHONE_STATE
 * broadcast, and checking whether MyApplication's rule-triggered count grew. setUp stores one
 * incoming rule matching every number. Each test edits condition fields on that in-memory object,
 * and fires() writes it back before every ring. Phone state is set through Robolectric shadows of
 * the telephony, connectivity and subscription managers, and a fake contacts provider supplies one
 * contact with her number's label and her group.
 */
package com.tordabex.prefixer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.Uri;
import android.os.Looper;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.tordabex.prefixer.data.PrefixerRuleDBAdapter;
import com.tordabex.prefixer.data.PrefixerRuleItem;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

/**
 * The conditions of an incoming rule, checked by letting the phone ring through the manifest's
 * PHONE_STATE receiver; an applied rule counts in statRuleTriggered.
 */
@RunWith(RobolectricTestRunner.class)
public class RuleConditionsTest {

	/**
	 * The only number the fake contacts know.
	 */
	private static final String ANN = "5551234";
	private final Context app = RuntimeEnvironment.getApplication();
	private final TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
	/**
	 * In-memory rule; its edits take effect only when fires() updates the database row.
	 */
	private PrefixerRuleItem rule;

	@Before
	public void setUp() {
		Robolectric.setupContentProvider(Phone.class, "com.android.contacts");
		rule = TestRules.store(TestRules.rule(1, ".*"));
	}

	@Test
	public void inContactsOrNot() {
		// With cl1 the rule fires for the contact's number only, and with cl2 for unknown numbers
		// only.
		rule.setInContactList("cl1");
		assertTrue(fires(ANN));
		assertFalse(fires("5559999"));
		rule.setInContactList("cl2");
		assertFalse(fires(ANN));
		assertTrue(fires("5559999"));
	}

	@Test
	public void numberLabelAndGroups() {
		rule.setInContactList("cl1");
		rule.setNumberLabeled("nl1");
		// Ann's number is labelled Boat, so under nl1 the list Car,Boat fires and Car alone does
		// not; nl2 reverses both outcomes, firing for Car and not for Boat.
		rule.setNumberLabel("Car,Boat");
		assertTrue(fires(ANN));
		rule.setNumberLabel("Car");
		assertFalse(fires(ANN));
		rule.setNumberLabeled("nl2");
		assertTrue(fires(ANN));
		rule.setNumberLabel("Boat");
		assertFalse(fires(ANN));
		// With nl0 the label is not checked. Ann is in Friends, so included groups must name
		// Friends, and excluding Friends blocks her while excluding Work does not.
		rule.setNumberLabeled("nl0");
		rule.setContactGroups("Work,Friends");
		assertTrue(fires(ANN));
		rule.setContactGroups("Work");
		assertFalse(fires(ANN));
		rule.setContactGroups("");
		rule.setExcludedGroups("Friends");
		assertFalse(fires(ANN));
		rule.setExcludedGroups("Work");
		assertTrue(fires(ANN));
	}

	@Test
	public void roaming() {
		// Not roaming by default, so ro1 blocks and ro2 fires; once the shadow reports roaming,
		// the outcomes swap.
		rule.setRoaming("ro1");
		assertFalse(fires(ANN));
		rule.setRoaming("ro2");
		assertTrue(fires(ANN));
		shadowOf(tm).setIsNetworkRoaming(true);
		assertFalse(fires(ANN));
		rule.setRoaming("ro1");
		assertTrue(fires(ANN));
	}

	@Test
	public void wifiFiltersAndHoursStillCount() {
		// wi1 fires only with Wi-Fi connected, and wi2 only without it.
		rule.setWifi("wi1");
		wifi(false);
		assertFalse(fires(ANN));
		wifi(true);
		assertTrue(fires(ANN));
		rule.setWifi("wi2");
		assertFalse(fires(ANN));
		wifi(false);
		assertTrue(fires(ANN));
		// Hours two to three hours ahead (wrapping at 24) block the rule even when the Wi-Fi
		// condition holds, in both remaining checks.
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		rule.setStartTime((hour + 2) % 24 + ":00");
		rule.setEndTime((hour + 3) % 24 + ":00");
		assertFalse(fires(ANN));
		rule.setWifi("wi1");
		wifi(true);
		assertFalse(fires(ANN));
	}

	@Test
	public void networkOperator() {
		// The operator name is looked for in the comma-separated list: noc_yes fires because Alpha
		// is listed, and noc_no then blocks.
		shadowOf(tm).setNetworkOperatorName("Alpha");
		rule.setNetworkOperatorCondition("noc_yes");
		rule.setNetworkOperators("Gamma,Alpha");
		assertTrue(fires(ANN));
		rule.setNetworkOperatorCondition("noc_no");
		assertFalse(fires(ANN));
		// Dual SIM: the operator of the slot the call comes in on
		shadowOf(tm).setActiveModemCount(2);
		// Slot 0 carries Alpha and slot 1 carries Beta. With noc_no still set, a slot-0 call
		// (Alpha, listed) is blocked and a slot-1 call (Beta, unlisted) fires.
		shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(sim(0, "Alpha"),
				sim(1, "Beta"));
		assertFalse(fires(ANN, "simSlot", 0));
		assertTrue(fires(ANN, "simSlot", 1));
		// On a two-modem phone, a ring without any slot extra is blocked as well.
		assertFalse(fires(ANN));
	}

	@Test
	public void country() {
		// With country ISO ch, ylc_yes fires while ch is listed, and ylc_no fires only while it is
		// not.
		shadowOf(tm).setNetworkCountryIso("ch");
		rule.setCountryLocationCondition("ylc_yes");
		rule.setCountryLocations("de,ch");
		assertTrue(fires(ANN));
		rule.setCountryLocations("de");
		assertFalse(fires(ANN));
		rule.setCountryLocationCondition("ylc_no");
		assertTrue(fires(ANN));
		rule.setCountryLocations("ch");
		assertFalse(fires(ANN));
	}

	@Test
	public void simSlot() {
		// On a single-modem phone sm_slot2 still fires. With two modems it needs slot index 1,
		// given here under the subscription key, and fails for slot 0 or for no extra; sm_slot1
		// matches slot 0 given under com.android.phone.extra.slot.
		rule.setSimSlotCondition("sm_slot2");
		assertTrue(fires(ANN));
		shadowOf(tm).setActiveModemCount(2);
		assertTrue(fires(ANN, "subscription", 1));
		assertFalse(fires(ANN, "simId", 0));
		assertFalse(fires(ANN));
		rule.setSimSlotCondition("sm_slot1");
		assertTrue(fires(ANN, "com.android.phone.extra.slot", 0));
	}

	@Test
	public void hiddenNumber() {
		// A null number does not trigger the catch-all rule unless sn1 is set.
		assertFalse(fires(null));
		rule.setSecretNumber("sn1");
		assertTrue(fires(null));
	}

	private boolean fires(String number) {
		return fires(number, null, 0);
	}

	/** Stores the rule, lets the number ring (on the slot the extra names) and tells whether the rule applied. */
	private boolean fires(String number, String slotExtra, int slot) {
		PrefixerRuleDBAdapter db = new PrefixerRuleDBAdapter(app);
		db.open();
		db.updateRuleItem(rule.getRuleId(), rule);
		db.close();
		// Only the change across this ring matters, so counts left by earlier rings do not affect
		// the answer.
		int before = MyApplication.getRuleTriggeredCount();
		Intent ring = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
				.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
		// The slot goes in as an int extra under whichever key the caller names; with no key, no
		// slot extra is sent.
		if (slotExtra != null) {
			ring.putExtra(slotExtra, slot);
		}
		app.sendBroadcast(ring);
		shadowOf(Looper.getMainLooper()).idle();
		return MyApplication.getRuleTriggeredCount() > before;
	}

	private void wifi(boolean on) {
		// Wi-Fi reports CONNECTED and connected when on, and DISCONNECTED and not connected when
		// off; type, subtype and availability stay fixed.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
				ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
						on ? DetailedState.CONNECTED : DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, on));
	}

	private static SubscriptionInfo sim(int slot, String carrier) {
		// The subscription id is the slot plus one, so slot 0 gets id 1. The carrier name is what
		// the operator condition compares here.
		return SubscriptionInfoBuilder.newBuilder().setId(slot + 1).setSimSlotIndex(slot).setCarrierName(carrier)
				.buildSubscriptionInfo();
	}

	/** The phone's contacts: Ann at 5551234, her number labelled Boat, in group 7 Friends. */
	static class Phone extends TestRules.EmptyProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(projection);
			// The first path segment picks the answer: groups gives group 7 Friends, data gives
			// that group id, and a lookup ending in 5551234 gives Ann. Anything else is empty, and
			// values are placed by position in the projection.
			String table = uri.getPathSegments().get(0);
			if (table.equals("groups")) {
				c.addRow(new Object[] {"7", "Friends", null});
			} else if (table.equals("data")) {
				c.addRow(new Object[] {"7"});
			} else if (uri.getLastPathSegment().equals(ANN)) {
				c.addRow(new Object[] {1, "Ann", 0, "Boat"});
			}
			return c;
		}
	}
}
