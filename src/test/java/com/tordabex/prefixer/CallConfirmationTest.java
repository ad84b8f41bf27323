/*
 * Checks each confirmation mode of an outgoing rule. dial stores a rule and dials, open rebuilds
 * DialogActivity from the intent the broadcast started and returns its dialog, and click or answer
 * act on that dialog. A confirmed call shows up as an ACTION_CALL intent plus the dialingFixActive
 * flag, and a refused one as no started activity. The started intent is kept in a field, so each
 * later open rebuilds the screen from that same intent.
 */
package com.tordabex.prefixer;

import static com.tordabex.prefixer.OutgoingCallTest.assertStarted;
import static com.tordabex.prefixer.OutgoingCallTest.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import com.tordabex.prefixer.data.PrefixerRuleItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Outgoing calls of rules that ask before calling: the dialog screen started by the broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class CallConfirmationTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = Prefixer.getPreferences(app);
	/**
	 * Set by the first open of a test and reused, because getNextStartedActivity consumes the
	 * intent it returns.
	 */
	private Intent started;

	@Before
	public void setUp() {
		TestRules.noContacts();
	}

	/** Stores a +44 rule with this confirmation and dials 0123456; the call itself is cancelled. */
	private void dial(String confirm) {
		PrefixerRuleItem rule = OutgoingCallTest.uk("0.*");
		rule.setConfirmCondition(confirm);
		TestRules.store(rule);
		assertNull(call("0123456"));
	}

	/** Opens the started screen anew (as the phone does) and returns its dialog. */
	private AlertDialog open() {
		if (started == null) {
			started = shadowOf(app).getNextStartedActivity();
			// Resolved through the package manager, so the check holds whether the intent names
			// the screen's class or only its action.
			assertEquals(DialogActivity.class.getName(),
					app.getPackageManager().resolveActivity(started, 0).activityInfo.name);
		}
		Robolectric.buildActivity(DialogActivity.class, started).setup();
		// Reset after the screen is set up, so a true flag in assertCalled can come only from the
		// button pressed next.
		prefs.edit().putBoolean("dialingFixActive", false).commit();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Runs the work the click posted to the main looper before the test checks its effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Types the text into the dialog and presses the call button. */
	private static void answer(AlertDialog dialog, String text) {
		((EditText) shadowOf(dialog).getView()).setText(text);
		click(dialog, DialogInterface.BUTTON_POSITIVE);
	}

	/** The call went out through the dialing fix. */
	private void assertCalled(String number) {
		assertStarted(Intent.ACTION_CALL, number);
		assertTrue(prefs.getBoolean("dialingFixActive", false));
	}

	@Test
	public void promptCallsTheOriginalOrTheRewrittenNumber() {
		dial("cc_yes");
		AlertDialog dialog = open();
		assertEquals("com.tordabex.prefixer.CALL_PROMPT", started.getAction());
		// The positive button calls the number as dialed.
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertCalled("0123456");

		click(open(), DialogInterface.BUTTON_NEUTRAL);
		// The neutral button calls the rewritten number: 0123456 becomes +44123456 under the rule.
		assertCalled("+44123456");
	}

	@Test
	public void theRuleTravelsToTheScreenWithoutFileDescriptors() {
		// Each call loads the rule anew, so each intent carries another rule object.
		dial("cc_yes");
		// Each pass checks the screen intent of the previous call and then dials again, so 16
		// intents are checked.
		for (int i = 0; i < 16; i++) {
			assertFalse(shadowOf(app).getNextStartedActivity().hasFileDescriptors());
			assertNull(call("0123456"));
		}
	}

	@Test
	public void manualDialOpensTheDialerAndItsCallPassesOnce() {
		PrefixerRuleItem rule = TestRules.rule(0, ".*");
		rule.setPrefixText("+33");
		rule.setConfirmCondition("cc_man");
		TestRules.store(rule);
		assertNull(call("0612345678"));
		// cc_man places no call and opens the dialer with the rewritten number, 0612345678 with
		// the prefix +33.
		assertStarted(Intent.ACTION_DIAL, "+330612345678");
		// Dialing that number from the dialer goes out unchanged instead of gaining +33 a second
		// time.
		assertEquals("+330612345678", call("+330612345678"));
	}

	@Test
	public void challengeCallsOnlyOnTheRightAnswer() {
		dial("cc_cha");
		answer(open(), "1000");
		// A wrong answer starts no call and leaves the dialing fix off.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(prefs.getBoolean("dialingFixActive", false));

		AlertDialog dialog = open();
		// The message ends with two numbers joined by " - ", perhaps followed by non-digits; for
		// "57 - 12?" the right answer is 45.
		Matcher m = Pattern.compile("(\\d+) - (\\d+)\\D*$").matcher(shadowOf(dialog).getMessage());
		assertTrue(m.find());
		answer(dialog, String.valueOf(Integer.parseInt(m.group(1)) - Integer.parseInt(m.group(2))));
		assertCalled("0123456");
	}

	@Test
	public void passwordCallsOnlyWithTheStoredPassword() {
		((MyApplication) app).getSecurePreferences().edit().putString("callConfirmPassword", "4321").commit();
		dial("cc_pwd");
		// A wrong password starts no call.
		answer(open(), "1234");
		assertNull(shadowOf(app).getNextStartedActivity());

		answer(open(), "4321");
		assertCalled("0123456");
	}

	@Test
	public void denyPlacesNoCallAndShowsTheCallNotification() {
		dial("cc_den");
		// cc_den starts no screen and no call; NotificationToast is the next service started.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(NotificationToast.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
