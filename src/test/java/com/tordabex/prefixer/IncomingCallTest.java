/*
 * Drives the app's call overlay end to end under Robolectric. A phone broadcast makes the app
 * start the NotificationToast service, and drive() replays each started intent into one
 * ServiceController and idles the main looper so the window appears. Each test stores a rule
 * through TestRules, sets preferences or the rule's NotificationFormatInfo, rings, and then
 * inspects window 0's text view, its layout params and the shadow vibrator. The toast field
 * carries the running service from one drive() call to the next and is cleared once the service
 * stops itself, so the next ring builds a fresh one.
 */
package com.tordabex.prefixer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.widget.TextView;

import com.tordabex.prefixer.data.NotificationFormatInfo;
import com.tordabex.prefixer.data.PrefixerRuleDBAdapter;
import com.tordabex.prefixer.data.PrefixerRuleItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.concurrent.TimeUnit;

import wei.mark.standout.ui.Window;

/**
 * An incoming call that a rule matches shows the call overlay (NotificationToast).
 */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Controller of the live overlay service. It is null before the first start and after the
	 * service stopped itself, which tells drive() to create a new one from the next started
	 * intent.
	 */
	private ServiceController<NotificationToast> toast;

	/** The phone's contacts: every number is Kurt $tar's ('$' is no replacement group). */
	public static class Contacts extends TestRules.EmptyProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor is built on the caller's projection and the row is filled by position, so
			// its values must follow the order of the columns the app's lookup asks for.
			MatrixCursor cursor = new MatrixCursor(projection);
			// Only phone lookups get a row; a query on any other path returns an empty cursor.
			if (uri.getPath().startsWith("/phone_lookup"))
				cursor.addRow(new Object[] { 1L, "Kurt $tar", 2, null });
			return cursor;
		}
	}

	@Before
	public void setUp() {
		// Points the contacts authority at the fake provider, so the app's caller-name lookup
		// reaches Contacts.query.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
	}

	/** Sends the phone's PHONE_STATE broadcast for a call from 5551234. */
	static void phoneState(String state) {
		// A plain broadcast, not an ordered one, carrying the state and the fixed number 5551234
		// that every ring in these tests comes from.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, state)
				.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "5551234"));
		// Idling delivers the broadcast; without it the receiver would not yet have run when the
		// test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs the overlay service on the intents the app started; like the platform, ends it when it
	 * stopped itself. Returns the service that ran, or the last one.
	 */
	private NotificationToast drive() {
		// Starts from the running service, so a call that finds no new intents still returns it,
		// for example to look at its window after virtual time has passed.
		NotificationToast service = toast == null ? null : toast.get();
		// Each queued start is consumed once and run in order on the same service instance, as the
		// platform delivers repeated starts to one live service.
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;) {
			if (toast == null)
				toast = Robolectric.buildService(NotificationToast.class, intent).create();
			service = toast.withIntent(intent).startCommand(0, 1).get();
		}
		// Lets work the service posted to the main looper, such as showing or closing the window,
		// run before its state is checked.
		shadowOf(Looper.getMainLooper()).idle();
		// A service that called stopSelf is destroyed and forgotten. The stopped instance is still
		// returned, and callers expect getWindow(0) to be null on it.
		if (toast != null && shadowOf(service).isStoppedBySelf()) {
			toast.destroy();
			toast = null;
		}
		return service;
	}

	private static TextView text(Window window) {
		return (TextView) window.findViewById(R.id.incoming_message_text);
	}

	@Test
	public void ringingShowsDefaultMessageUntilIdle() {
		// The '|' separators make each placeholder's expansion visible in the assertion below. The
		// position is stored as a string and the offsets as ints.
		Prefixer.getPreferences(app).edit().putString("callPresInMessageText", "%cn|%ls|%rn|%on|%pn")
				.putInt("callPresInBGColour", Color.BLUE).putInt("callPresInFontColour", Color.YELLOW)
				.putInt("callPresInFontSize", 20).putInt("callPresInWidth", 360).putInt("callPresInHeight", 150)
				.putString("callPresInPosition", "49").putInt("callPresInPositionXOffset", 10)
				.putInt("callPresInPositionYOffset", 20).commit();
		// Incoming rule (mode 1) matching every number and prefixing 00.
		PrefixerRuleItem rule = TestRules.rule(1, ".*");
		rule.setPrefixText("00");
		TestRules.store(rule);

		phoneState(TelephonyManager.EXTRA_STATE_RINGING);
		Window window = drive().getWindow(0);
		assertTrue(window.isAttachedToWindow());
		TextView text = text(window);
		// Traced through the template: %cn gives the contact name, %ls the ongoing-call string,
		// %rn and %on both give the raw 5551234, and %pn gives prefix plus number, 005551234.
		assertEquals("Kurt $tar|" + app.getString(R.string.prefixer_ongoing_call) + "|5551234|5551234|005551234",
				text.getText().toString());
		assertEquals(Color.BLUE, ((ColorDrawable) text.getBackground()).getColor());
		assertEquals(Color.YELLOW, text.getCurrentTextColor());
		// The preference is in sp, so the view's pixel size is compared with 20 sp converted
		// through the display metrics, within 0.01.
		assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, app.getResources().getDisplayMetrics()),
				text.getTextSize(), 0.01f);
		assertEquals(360, window.getLayoutParams().width);
		assertEquals(150, window.getLayoutParams().height);
		assertPlaced(window, 49, 10, 20);

		// Going idle closes the window and stops the service, so drive() returns the stopped
		// service with no window 0, and the old view is detached.
		phoneState(TelephonyManager.EXTRA_STATE_IDLE);
		assertNull(drive().getWindow(0));
		assertFalse(window.isAttachedToWindow());

		// The next ring starts a fresh service, which must pick up the changed position string.
		Prefixer.getPreferences(app).edit().putString("callPresInPosition", "81").commit();
		phoneState(TelephonyManager.EXTRA_STATE_RINGING);
		assertPlaced(drive().getWindow(0), 81, 10, 20);
	}

	/** The window stands at the format's position (Gravity flags), moved by its offsets. */
	private static void assertPlaced(Window window, int gravity, int x, int y) {
		assertEquals(gravity, window.getLayoutParams().gravity);
		assertEquals(x, window.getLayoutParams().x);
		assertEquals(y, window.getLayoutParams().y);
	}

	@Test
	public void singleNotificationClosesAfterFiveSeconds() {
		// Outgoing rule (mode 0). With no message preference set, the text is name and number on
		// two lines.
		TestRules.store(TestRules.rule(0, ".*"));
		// Ordered broadcast with no final receiver; the idle that follows lets the app handle it
		// and start the overlay.
		app.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL)
				.putExtra(Intent.EXTRA_PHONE_NUMBER, "5551234"), null);
		shadowOf(Looper.getMainLooper()).idle();
		Window window = drive().getWindow(0);
		assertEquals("Kurt $tar\n5551234", text(window).getText().toString());

		// In virtual time the window is still there at 4.9 s and gone after another 0.2 s (5.1 s
		// in total), which brackets the five-second timeout.
		shadowOf(Looper.getMainLooper()).idleFor(4900, TimeUnit.MILLISECONDS);
		assertTrue(drive().getWindow(0) != null);
		shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
		assertNull(drive().getWindow(0));
		assertFalse(window.isAttachedToWindow());
	}

	@Test
	public void ruleFormatAndVibrationMode() {
		// In silent ringer mode, vm_alw must still vibrate and vm_not must not.
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		PrefixerRuleItem rule = TestRules.rule(1, ".*");
		rule.setPrefixText("00");
		// With nc_rul, the message, position and offsets come from the rule's own format below
		// rather than from the global preferences.
		rule.setNotifyCondition("nc_rul");
		// The format object is kept and edited later; its changes reach the database only when the
		// rule row is updated again.
		NotificationFormatInfo format = rule.getNotificationFormat();
		format.setMessage("Rule: %pn");
		format.setVibrationMode("vm_alw");
		// Parsed into the long array the vibrator receives, {0, 30, 60, 30}, as millisecond
		// timings.
		format.setVibratePattern("0, 30, 60, 30");
		format.setPosition("81");
		format.setPositionX(5);
		format.setPositionY(-15);
		TestRules.store(rule);
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);

		phoneState(TelephonyManager.EXTRA_STATE_RINGING);
		Window window = drive().getWindow(0);
		assertEquals("Rule: 005551234", text(window).getText().toString());
		assertPlaced(window, 81, 5, -15);
		assertTrue(shadowOf(vibrator).isVibrating());
		assertArrayEquals(new long[] { 0, 30, 60, 30 }, shadowOf(vibrator).getPattern());
		// A repeat index of 0 loops the pattern from its start until it is cancelled, so the idle
		// state below must stop it.
		assertEquals(0, shadowOf(vibrator).getRepeat());
		phoneState(TelephonyManager.EXTRA_STATE_IDLE);
		drive();
		assertFalse(shadowOf(vibrator).isVibrating());

		// Editing the format object alone changes nothing stored; ringsWithoutVibration writes it
		// back before ringing.
		format.setVibrationMode("vm_not");
		ringsWithoutVibration(rule, vibrator);

		// A pattern entry that is no number: the message still shows, without vibration.
		phoneState(TelephonyManager.EXTRA_STATE_IDLE);
		// Ends the previous call so its service stops and the next ring builds a new one showing
		// the updated rule.
		drive();
		format.setVibrationMode("vm_alw");
		format.setVibratePattern("0, 30, x");
		ringsWithoutVibration(rule, vibrator);
	}

	/** Stores the changed rule, rings, and finds its message shown without vibration. */
	private void ringsWithoutVibration(PrefixerRuleItem rule, Vibrator vibrator) {
		// Overwrites the stored row by rule id so the next ring reads the changed format.
		PrefixerRuleDBAdapter db = new PrefixerRuleDBAdapter(app);
		db.open();
		db.updateRuleItem(rule.getRuleId(), rule);
		db.close();
		phoneState(TelephonyManager.EXTRA_STATE_RINGING);
		assertEquals("Rule: 005551234", text(drive().getWindow(0)).getText().toString());
		assertFalse(shadowOf(vibrator).isVibrating());
	}
}
