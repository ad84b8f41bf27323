/*
 * Drives the incoming-call path for each auto-handle action of a rule. ring stores a catch-all
 * rule, broadcasts RINGING, checks that AutoHandleCallIntentService was started, and runs that
 * service by hand after fixing the call state it will see. The tests then read the effects on the
 * ringer mode, on the shadowed telecom service and on the headset-hook broadcasts. They show that
 * silencing is undone at the next phone state, that the delay preference counts in seconds, and
 * that a call no longer ringing gets no action.
 */
package com.tordabex.prefixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.tordabex.prefixer.data.PrefixerRuleDBAdapter;
import com.tordabex.prefixer.data.PrefixerRuleItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelecomManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A ringing call that a rule auto-handles: AutoHandleCallIntentService acts after the delay.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AutoHandleCallTest.Telecom.class)
public class AutoHandleCallTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

	/** The telecom service, noting the call it ended. */
	@Implements(TelecomManager.class)
	public static class Telecom extends ShadowTelecomManager {
		/**
		 * Static because Robolectric creates the shadow instance itself; setUp resets it before
		 * each test so an earlier test's ended call does not carry over.
		 */
		static boolean ended;

		@Implementation
		public boolean endCall() {
			ended = true;
			return true;
		}
	}

	@Before
	public void setUp() {
		// Registers IncomingCallTest's contacts provider under the contacts authority, so the
		// lookups made while the call rings have a provider to answer them.
		Robolectric.setupContentProvider(IncomingCallTest.Contacts.class, android.provider.ContactsContract.AUTHORITY);
		Telecom.ended = false;
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		// A zero delay lets the service act at once; a test that times the wait sets its own value
		// first.
		Prefixer.getPreferences(app).edit().putInt("autoHandleDelay", 0).commit();
	}

	/**
	 * Rings with the one rule handling the call by the action, then runs the service the app
	 * started with the phone in the call state; returns how long it took in ms.
	 */
	private long ring(String action, int callState) {
		PrefixerRuleDBAdapter db = new PrefixerRuleDBAdapter(app);
		db.open();
		// Deletes all stored rules first, so the rule stored below is the only one that can match,
		// even when ring runs several times in one test.
		db.deleteAllRuleItems();
		db.close();
		PrefixerRuleItem rule = TestRules.rule(1, ".*");
		rule.setAutoHandleCondition(action);
		rule.setNotifyCondition("nc_no");
		TestRules.store(rule);
		// Forgets services started earlier, so the next started service is the one this RINGING
		// broadcast starts.
		shadowOf(app).clearStartedServices();
		IncomingCallTest.phoneState(TelephonyManager.EXTRA_STATE_RINGING);
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(AutoHandleCallIntentService.class.getName(), intent.getComponent().getClassName());
		AutoHandleCallIntentService service = Robolectric.buildService(AutoHandleCallIntentService.class, intent)
				.create().get();
		// The call state is set after the broadcast and before the service runs, so the service's
		// own check sees callState; idle or off-hook states make it leave the call alone.
		shadowOf((TelephonyManager) service.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE))
				.setCallState(callState);
		long start = System.nanoTime();
		service.onHandleIntent(intent);
		// Nanoseconds to milliseconds: a one-second wait gives about 1000000000 / 1000000 = 1000.
		return (System.nanoTime() - start) / 1000000;
	}

	/** The headset-hook key actions broadcast since the last call. */
	private List<Integer> hookPresses() {
		List<Integer> presses = new ArrayList<Integer>();
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
				KeyEvent key = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
				assertEquals(KeyEvent.KEYCODE_HEADSETHOOK, key.getKeyCode());
				presses.add(key.getAction());
			}
		}
		// Clearing means each call counts only the presses made since the previous call.
		shadowOf(app).clearBroadcastIntents();
		return presses;
	}

	@Test
	public void silenceWaitsTheDelayAndCallStateRestoresRinger() {
		Prefixer.getPreferences(app).edit().putInt("autoHandleDelay", 1).commit();
		// autoHandleDelay 1 makes the service wait at least 1000 ms, so the delay is counted in
		// seconds.
		assertTrue(ring("hc_sil", TelephonyManager.CALL_STATE_RINGING) >= 1000);
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		IncomingCallTest.phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());

		Prefixer.getPreferences(app).edit().putInt("autoHandleDelay", 0).commit();
		// Starting from vibrate shows that IDLE restores the mode held before silencing, not
		// always normal.
		audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		ring("hc_sil", TelephonyManager.CALL_STATE_RINGING);
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		IncomingCallTest.phoneState(TelephonyManager.EXTRA_STATE_IDLE);
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
	}

	@Test
	public void endAnswerAndSpeaker() {
		ring("hc_end", TelephonyManager.CALL_STATE_RINGING);
		assertTrue(Telecom.ended);
		// Ending the call through the telecom service sends no headset-hook key.
		assertEquals(0, hookPresses().size());

		ring("hc_asw", TelephonyManager.CALL_STATE_RINGING);
		// Answering sends one hook press as ACTION_DOWN followed by ACTION_UP.
		List<Integer> answer = new ArrayList<Integer>();
		answer.add(KeyEvent.ACTION_DOWN);
		answer.add(KeyEvent.ACTION_UP);
		assertEquals(answer, hookPresses());
		assertFalse(audio.isSpeakerphoneOn());

		ring("hc_spk", TelephonyManager.CALL_STATE_RINGING);
		// The speaker action answers the same way and then turns the speakerphone on.
		assertEquals(answer, hookPresses());
		assertTrue(audio.isSpeakerphoneOn());
	}

	@Test
	public void callNoLongerRingingIsLeftAlone() {
		ring("hc_sil", TelephonyManager.CALL_STATE_IDLE);
		ring("hc_end", TelephonyManager.CALL_STATE_OFFHOOK);
		ring("hc_spk", TelephonyManager.CALL_STATE_IDLE);
		// Each action met a call that was idle or off hook, so none of them changed the ringer,
		// ended the call, sent hook keys or turned on the speaker.
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		assertFalse(Telecom.ended);
		assertEquals(0, hookPresses().size());
		assertFalse(audio.isSpeakerphoneOn());
	}
}
