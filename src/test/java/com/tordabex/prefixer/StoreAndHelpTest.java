/*
 * Covers the store screen for a user who has not paid, the upgrade notification raised when a call
 * meets two matching rules, and the two help views. The premium flag lives in the application's
 * secure preferences reached through secure(), so tests seed or read it there. Idling the main
 * looper lets billing setup, the inventory query and posted dialog work finish before the checks.
 */
package com.tordabex.prefixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.tordabex.prefixer.store.PrefixerStoreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;

/**
 * The store screen with the billing stand-in (unpaid), the upgrade notification and the help screens.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreAndHelpTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private SharedPreferences secure() {
		return ((MyApplication) app).getSecurePreferences();
	}

	@Test
	public void unpaidStoreStoresNoPremiumAndFailedPurchaseShowsError() {
		PrefixerStoreActivity store = Robolectric.buildActivity(PrefixerStoreActivity.class).setup().get();
		Button upgrade = (Button) store.findViewById(R.id.button_upgrade);
		assertTrue(upgrade.isEnabled());
		assertEquals(app.getString(R.string.store_upgrade_text),
				((TextView) store.findViewById(R.id.cycleUpgradeText)).getText().toString());

		// contains is checked as well, because the default true passed to getBoolean would
		// otherwise hide a missing key; after the query, premium is stored as false.
		shadowOf(Looper.getMainLooper()).idle(); // billing setup, then the inventory query
		assertTrue(secure().contains("premium"));
		assertFalse(secure().getBoolean("premium", true));

		upgrade.performClick();
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(error.isShowing());
		// The purchase fails, and the store shows the billing error in a dialog.
		assertTrue(shadowOf(error).getMessage().toString().startsWith("Error: Error purchasing: "));
	}

	@Test
	public void upgradeBeforeBillingSetupFinishedOnlyWarns() {
		// With create only, billing setup has not finished, so the upgrade button only warns with
		// a toast and opens no dialog.
		PrefixerStoreActivity store = Robolectric.buildActivity(PrefixerStoreActivity.class).create().get();
		store.findViewById(R.id.button_upgrade).performClick();
		assertEquals(app.getString(R.string.iab_not_finished), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void premiumStoreShowsPremiumTextAndDisabledButton() {
		// Premium is set before the store starts, so the screen shows the activated text and
		// disables the button.
		secure().edit().putBoolean("premium", true).commit();
		PrefixerStoreActivity store = Robolectric.buildActivity(PrefixerStoreActivity.class).setup().get();
		assertEquals(app.getString(R.string.premium_activated),
				((TextView) store.findViewById(R.id.cycleUpgradeText)).getText().toString());
		assertFalse(store.findViewById(R.id.button_upgrade).isEnabled());
	}

	@Test
	public void secondRuleOnCallNotifiesUnpaidUserAndNotificationOpensStore() throws Exception {
		// The phone's contacts, here none: applying the first rule looks the number up
		TestRules.noContacts();
		// Two identical rules both match "0123456", which raises the notification for a user who
		// has not paid.
		TestRules.store(TestRules.rule(0, "0.*"));
		TestRules.store(TestRules.rule(0, "0.*"));
		Intent call = new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "0123456");
		// The ordered broadcast reaches the app's outgoing-call receiver, and idling runs it.
		app.sendOrderedBroadcast(call, null);
		shadowOf(Looper.getMainLooper()).idle();

		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The upgrade notification uses id 1.
		Notification notification = shadowOf(manager).getNotification(1);
		assertNotNull(notification);
		assertEquals(app.getString(R.string.not_registered_prefixers),
				notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(app.getString(R.string.not_registration_requires_validation),
				notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// Sending the content intent opens the store, and starting the store cancels notification
		// 1.
		notification.contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(PrefixerStoreActivity.class.getName(), opened.getComponent().getClassName());
		Robolectric.buildActivity(PrefixerStoreActivity.class, opened).setup();
		assertNull(shadowOf(manager).getNotification(1));
	}

	@Test
	public void infoButtonShowsHelpTextDialog() {
		PrefixerStoreActivity store = Robolectric.buildActivity(PrefixerStoreActivity.class).setup().get();
		store.findViewById(R.id.button_info).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertTrue(shadowOf(dialog).getTitle().toString().endsWith(app.getString(R.string.onlinehelp)));
		WebView text = (WebView) shadowOf(dialog).getView();
		// The help text is loaded as data with a base URL, not from a URL.
		assertEquals(app.getString(R.string.help_text), shadowOf(text).getLastLoadDataWithBaseURL().data);

		// A link in the help text opens in the browser, not in the dialog
		assertTrue(shadowOf(text).getWebViewClient().shouldOverrideUrlLoading(text, "http://example.com/"));
		assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());

		// The neutral button closes the dialog.
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void helpScreenLoadsPackagedHelpPageAndUpGoesBack() throws Exception {
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		// The packaged help page exists and is not empty.
		InputStream asset = help.getAssets().open("help/help.html");
		assertTrue(asset.read() >= 0);
		asset.close();
		// The help WebView is the first child of the content view and loads the asset's file URL.
		WebView page = (WebView) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("file:///android_asset/help/help.html", shadowOf(page).getLastLoadedUrl());

		// The home item is handled and finishes the help screen.
		assertTrue(shadowOf(help).clickMenuItem(android.R.id.home));
		assertTrue(help.isFinishing());
	}
}
