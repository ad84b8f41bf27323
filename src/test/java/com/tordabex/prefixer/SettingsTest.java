/*
 * Drives the settings screen and checks that its values reach the code that reads them: each
 * call-presentation value as stored, two switches and a typed delay, the language choice, the
 * master switch with a home-screen widget, and the confirmation password with the auto-handle
 * delay. The helpers tap, type and choose find a preference's row in the screen's list, click it
 * and drain the main looper, so results are stored before the asserts. app and prefs are created
 * per test and point at the app's default preferences file.
 */
package com.tordabex.prefixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;

import com.tordabex.prefixer.appwidget.PrefixerWidgetProvider;
import com.tordabex.prefixer.data.CallInfo;
import com.tordabex.prefixer.data.PrefixerRuleItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Clock;
import java.util.Locale;

/**
 * The settings screen, driven as a user: its values, the language, the master switch with the
 * widget, and the password and delay it sets.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = app.getSharedPreferences("com.tordabex.prefixer_preferences", 0);

	@Test
	public void screenShowsAndStoresEachSettingAsTheCodeReadsIt() {
		// Starting the rules list first writes the default settings that the screen then has to
		// show.
		Robolectric.buildActivity(PrefixerRulesListActivity.class).setup();
		PrefixerPreferences screen = open();
		// 2 directions times 12 names give 24 keys. Each stored value is compared as a string,
		// since the stored value may be a number while the preference shows text, and the key
		// serves as the failure message.
		for (String dir : new String[] {"In", "Out"}) {
			for (String name : "MessageText VibrationMode VibrationPattern Position Width Height PositionXOffset PositionYOffset BGColour FontColour FontSize Gravity".split(" ")) {
				String key = "callPres" + dir + name;
				Preference pref = screen.findPreference(key);
				String shown = pref instanceof ListPreference ? ((ListPreference) pref).getValue() : ((EditTextPreference) pref).getText();
				assertEquals(key, String.valueOf(prefs.getAll().get(key)), shown);
			}
		}
		tap(screen, "bypassBluetooth");
		// Setting dialingFixNeeded by hand also records dialingFixManuallySet.
		tap(screen, "dialingFixNeeded");
		assertTrue(prefs.getBoolean("bypassBluetooth", false));
		assertTrue(prefs.getBoolean("dialingFixNeeded", false));
		assertTrue(prefs.getBoolean("dialingFixManuallySet", false));
		// The delay is stored as an int; text that is not a number is refused and the earlier 5 is
		// kept.
		type(screen, "autoHandleDelay", "5");
		assertEquals(5, prefs.getInt("autoHandleDelay", 0));
		type(screen, "autoHandleDelay", "five");
		assertEquals(5, prefs.getInt("autoHandleDelay", 0));
	}

	@Test
	public void chosenLanguageAppliesAtOnce() {
		// The device locale is kept, so that choosing "system" can be checked to bring it back.
		Locale device = Locale.getDefault();
		PrefixerPreferences screen = open();
		choose(screen, "userPreferredLocale", "sv");
		// Choosing "sv" switches the app's resources to Swedish for Sweden at once, without a
		// restart.
		assertEquals(new Locale("sv", "SE"), app.getResources().getConfiguration().locale);
		choose(screen, "userPreferredLocale", "system");
		assertEquals("system", prefs.getString("userPreferredLocale", null));
		assertEquals(device, app.getResources().getConfiguration().locale);
	}

	@Test
	@Config(shadows = WidgetHost.class)
	public void masterSwitchOffLetsCallsPassAndWidgetTogglesItBack() {
		AppWidgetManager widgets = AppWidgetManager.getInstance(app);
		int widget = shadowOf(widgets).createWidget(PrefixerWidgetProvider.class, R.layout.appwidget_prefixer);
		// Rule trace: the mode-0 rule matches "555.*", puts "00" in front and never notifies, so
		// the call to "555123" becomes "00555123".
		PrefixerRuleItem rule = TestRules.rule(0, "555.*");
		rule.setPrefixText("00");
		rule.setNotifyCondition("nc_no");
		TestRules.store(rule);
		TestRules.noContacts();
		assertEquals("00555123", OutgoingCallTest.call("555123"));
		assertEquals(R.drawable.widget_active, icon(widgets, widget));

		// Turning prefixerActive off lets the number pass unchanged and shows the inactive widget
		// icon.
		tap(open(), "prefixerActive");
		assertEquals("555123", OutgoingCallTest.call("555123"));
		assertEquals(R.drawable.widget_not_active, icon(widgets, widget));

		// The widget's toggle button turns the prefixer back on: a toast, the active icon, and the
		// prefix is applied again.
		shadowOf(widgets).getViewFor(widget).findViewById(R.id.btnToggle).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.widget_enabled_toast), ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.widget_active, icon(widgets, widget));
		assertEquals("00555123", OutgoingCallTest.call("555123"));
	}

	@Test
	public void passwordAndDelayAreTheOnesUsed() {
		PrefixerPreferences screen = open();
		type(screen, "callConfirmPassword", "s3cret");
		type(screen, "autoHandleDelay", "1");
		// The password is not kept in the default preferences, yet a freshly opened screen shows
		// it, so it is stored and read back elsewhere.
		assertFalse(prefs.contains("callConfirmPassword"));
		assertEquals("s3cret", ((EditTextPreference) open().findPreference("callConfirmPassword")).getText());

		CallInfo info = new CallInfo();
		info.setOriginalNumber("555123");
		info.setChangedNumber("555123");
		// The password dialog activity gets the call info and the matched rule in the intent.
		Intent pwd = new Intent("com.tordabex.prefixer.CALL_PWD").putExtra("com.tordabex.prefixer.CALL_INFO", info)
				.putExtra("com.tordabex.prefixer.RULE", TestRules.rule(0, "555.*"));
		Robolectric.buildActivity(DialogActivity.class, pwd).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("s3cret");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.call_challenge_correct), ShadowToast.getTextOfLatestToast());
		assertEquals("tel:555123", shadowOf(app).getNextStartedActivity().getDataString());

		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// The phone must be ringing for the service to act on the call.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
				.setCallState(TelephonyManager.CALL_STATE_RINGING);
		Intent handle = new Intent(app, AutoHandleCallIntentService.class)
				.putExtra("com.tordabex.prefixer.EXTRA_HANDLE_ACTION", "hc_sil");
		// The service is created but its intent is handled on the test thread, so the time it
		// waits can be measured directly.
		AutoHandleCallIntentService service = Robolectric.buildService(AutoHandleCallIntentService.class, handle).create().get();
		long start = Clock.systemUTC().millis();
		service.onHandleIntent(handle);
		long waited = Clock.systemUTC().millis() - start;
		// With a delay of 1 typed above, the service waits at least 1000 ms and under 2000 ms
		// before silencing the ringer.
		assertTrue("waited " + waited, waited >= 1000 && waited < 2000);
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
	}

	private static PrefixerPreferences open() {
		// Each call builds a new screen, which reads the stored values again.
		return Robolectric.buildActivity(PrefixerPreferences.class).setup().get();
	}

	/** Taps the setting's row; returns the dialog it opens, if any. */
	private static AlertDialog tap(PrefixerPreferences screen, String key) {
		// Rows are matched to the preference by identity and clicked by position with no view.
		ListView list = screen.getListView();
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemAtPosition(i) == screen.findPreference(key)) {
				list.performItemClick(null, i, i);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void type(PrefixerPreferences screen, String key, String text) {
		AlertDialog dialog = tap(screen, key);
		((EditText) dialog.findViewById(android.R.id.edit)).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void choose(PrefixerPreferences screen, String key, String value) {
		// The value's index in the list preference is the row to click in its dialog.
		int i = ((ListPreference) screen.findPreference(key)).findIndexOfValue(value);
		tap(screen, key).getListView().performItemClick(null, i, i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returns the drawable resource id that the widget's toggle button was last given.
	 */
	private static int icon(AppWidgetManager widgets, int widget) {
		ImageView button = shadowOf(widgets).getViewFor(widget).findViewById(R.id.btnToggle);
		return shadowOf(button.getDrawable()).getCreatedFromResId();
	}

	/** The home screen's part: an update for the provider reaches each of its widgets. */
	@Implements(AppWidgetManager.class)
	public static class WidgetHost extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}
}
