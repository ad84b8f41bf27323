/*
 * Drives the rules list screen through its dialogs under Robolectric: exporting rules to files of
 * share links and importing them back, opening a rule link or a scanned code, and the options,
 * about and release-notes dialogs, plus the menu items that start other screens. Each test starts
 * the activity with the helpers of RulesListTest and opens menus through the activity shadow. It
 * answers the newest alert dialog with click, which also drains the main looper, so the dialog's
 * handler has run before the asserts. Rules are seeded and read back through TestRules, while the
 * shared preferences supply the export directory and the about statistics.
 */
package com.tordabex.prefixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.tordabex.prefixer.RulesListTest.click;
import static com.tordabex.prefixer.RulesListTest.editedRule;
import static com.tordabex.prefixer.RulesListTest.prefs;
import static com.tordabex.prefixer.RulesListTest.start;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.tordabex.prefixer.data.PrefixerRuleItem;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The dialogs of the rules list: export and import, rule links and the QR scanner, about, options
 * and the menu items that leave the app.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesListDialogsTest {

	/**
	 * An exported file holds one share link per line, so each check compares the file's lines with
	 * buildShareUrl of the stored rules. Exporting to a name that already exists asks first, and
	 * only the positive button replaces the content.
	 */
	@Test
	public void exportAsksBeforeOverwritingAndImportBringsRulesBack() throws Exception {
		// The export dialog writes into the directory named by the "exportRulesDirectory"
		// preference, so that is pointed at the downloads folder, created beforehand so the file
		// can be written there.
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		dir.mkdirs();
		prefs().edit().putString("exportRulesDirectory", dir.getPath()).commit();
		PrefixerRuleItem on = TestRules.store(TestRules.rule(0, "^0"));
		PrefixerRuleItem off = TestRules.rule(1, "^1");
		off.setEnabled(false);
		TestRules.store(off);
		// The links are built from the reloaded rules, so they match what the export produces from
		// storage, including the disabled flag of the second rule.
		String onLink = TestRules.load(on.getRuleId()).buildShareUrl();
		String offLink = TestRules.load(off.getRuleId()).buildShareUrl();
		PrefixerRulesListActivity activity = start(new Intent());

		File set = new File(dir, "set.prfxr");
		export(activity, R.id.menu_export_enabled, "set.prfxr");
		assertEquals(Arrays.asList(onLink), Files.readAllLines(set.toPath()));
		// The second export to "set.prfxr" meets an existing file; the negative answer must leave
		// the enabled-only content in place.
		export(activity, R.id.menu_export_disabled, "set.prfxr");
		click(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(Arrays.asList(onLink), Files.readAllLines(set.toPath()));
		export(activity, R.id.menu_export_disabled, "set.prfxr");
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Arrays.asList(offLink), Files.readAllLines(set.toPath()));
		// "all.prfxr" gets both rules in list order, the enabled one first, and is the file
		// imported below.
		export(activity, R.id.menu_export_all, "all.prfxr");
		assertEquals(Arrays.asList(onLink, offLink), Files.readAllLines(new File(dir, "all.prfxr").toPath()));

		// Confirming the reset empties both tabs, so after the import the only rules listed are
		// the imported ones.
		shadowOf(activity).clickMenuItem(R.id.reset_rules);
		click(AlertDialog.BUTTON_POSITIVE);
		// the file browser asks first
		for (int button : new int[] {AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
			// The first pass picks the file and cancels, and the second accepts, so the file is
			// imported once; a second import would list every regex twice.
			shadowOf(activity).clickMenuItem(R.id.import_rules);
			ShadowAlertDialog browser = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
			browser.clickOnItem(Arrays.asList(browser.getItems()).indexOf("all.prfxr"));
			click(button);
		}
		// regexes asserts that every listed rule is enabled, so "^1" comes back enabled even
		// though it was exported while disabled.
		assertEquals(Arrays.asList("^0"), regexes(activity, 0));
		assertEquals(Arrays.asList("^1"), regexes(activity, 1));
		// a file opened with the app
		activity = start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(set)));
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("^1", "^1"), regexes(activity, 1));
	}

	/**
	 * An opened or scanned link is accepted even inside other text, and a text with no valid rule
	 * gives a toast and no editor; the toast count at the end proves that a successful import
	 * shows none.
	 */
	@Test
	public void linkOpenedWithAppOrScannedAddsOneRuleAndOpensEditor() {
		// The first argument 1 puts the rule in the second tab; the rule is not stored, so only
		// the opened link can bring it into the app.
		String link = TestRules.rule(1, "^7").buildShareUrl();
		PrefixerRulesListActivity activity = start(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
		assertEquals("^7", TestRules.load(editedRule(activity)).getRegex());
		// This query does not decode into a rule: the failure toast shows and no editor is
		// started.
		activity = start(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.rule-share.example/prefixer/share?IO=x")));
		assertEquals(activity.getString(R.string.err_import_failed), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// options: community page, then the scanner: missing, installed
		shadowOf(activity).clickMenuItem(R.id.menu_options);
		// The neutral button of the options dialog opens the community page as a view intent.
		click(AlertDialog.BUTTON_NEUTRAL);
		assertEquals("https://community.example/app", shadowOf(activity).getNextStartedActivity().getDataString());
		shadowOf(activity).clickMenuItem(R.id.menu_options);
		// The negative button leads to the scanner. With no scanner resolvable it asks first under
		// the QRActivityDiag title, and the positive answer opens a page whose data names the
		// scanner's package.
		click(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(activity.getString(R.string.QRActivityDiag), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		click(AlertDialog.BUTTON_POSITIVE);
		assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().contains("com.google.zxing.client.android"));
		// Registering a resolver for the SCAN action makes the package manager report the scanner
		// as installed, so the negative button now starts it for a result instead of asking.
		Intent scan = new Intent("com.google.zxing.client.android.SCAN");
		ResolveInfo scanner = new ResolveInfo();
		scanner.activityInfo = new android.content.pm.ActivityInfo();
		scanner.activityInfo.packageName = "com.google.zxing.client.android";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(scan, scanner);
		// Each pass feeds a scan result back under request code 200. "no link" fails with the
		// toast, while the link after the "QR: " text is still found and imported.
		for (String text : new String[] {"no link", "QR: " + link}) {
			shadowOf(activity).clickMenuItem(R.id.menu_options);
			click(AlertDialog.BUTTON_NEGATIVE);
			ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
			assertEquals(200, request.requestCode);
			shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", text));
		}
		assertEquals(activity.getString(R.string.err_import_failed), ShadowToast.getTextOfLatestToast());
		// The editor opened for the scanned rule, whose mode is 1 like the link's rule.
		assertEquals(1, TestRules.load(editedRule(activity)).getMode());
		// Two toasts in total: the bad link above and the "no link" scan; the accepted scan added
		// none.
		assertEquals(2, ShadowToast.shownToastCount());
	}

	@Test
	public void aboutDialogAndMenuTargets() {
		// With 3 triggered and 1 not triggered, the percentage is 3 / (3 + 1) = 75, shown as "75".
		prefs().edit().putInt("statRuleTriggered", 3).putInt("statRuleNotTriggered", 1).commit();
		PrefixerRulesListActivity activity = start(new Intent());
		shadowOf(activity).clickMenuItem(R.id.menu_about);
		Dialog about = ShadowDialog.getLatestDialog();
		// The version line ends with the app's version name, " 1.0".
		assertTrue(((TextView) about.findViewById(R.id.version)).getText().toString().endsWith(" 1.0"));
		assertEquals(activity.getString(R.string.rule_notification_stats, 3, 1), text(about, R.id.stats));
		assertEquals(activity.getString(R.string.triggered_percent, "75"), text(about, R.id.trigger_percent));
		// The serial label stays hidden until the app icon in the dialog is long-pressed.
		View label = about.findViewById(R.id.serLabel);
		assertEquals(View.GONE, label.getVisibility());
		about.findViewById(R.id.prefixerIcon).performLongClick();
		assertEquals(View.VISIBLE, label.getVisibility());
		// reopened later, it shows the counts and serial of now; a tap copies the serial alone
		prefs().edit().putInt("statRuleNotTriggered", 3).putString("serNo", "K7Q2-99XZ").commit();
		// The dialog reads the preferences each time it opens, so the new counts 3 and 3 and the
		// serial show once it is opened again.
		about.dismiss();
		shadowOf(activity).clickMenuItem(R.id.menu_about);
		about = ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.rule_notification_stats, 3, 3), text(about, R.id.stats));
		// Tapping the serial copies only the value "K7Q2-99XZ", without the label text.
		about.findViewById(R.id.snumb).performClick();
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("K7Q2-99XZ", clipboard.getText().toString());

		shadowOf(activity).clickMenuItem(R.id.menu_email_developer);
		// The started intent carries the send intent in EXTRA_INTENT, as a chooser does, so the
		// action is read from there.
		Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		shadowOf(activity).clickMenuItem(R.id.menu_visit_market);
		assertEquals(com.tordabex.prefixer.store.PrefixerStoreActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// release notes from the menu: no upgrade notice, links open in the browser
		ShadowToast.reset();
		shadowOf(activity).clickMenuItem(R.id.menu_show_update_help);
		AlertDialog notes = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(notes).getTitle().toString().endsWith(activity.getString(R.string.str_update_title)));
		WebView page = (WebView) shadowOf(notes).getView();
		// The notes' WebView client hands a link to a view intent, so the browser opens it and the
		// dialog does not.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://notes.example/");
		assertEquals("http://notes.example/", shadowOf(activity).getNextStartedActivity().getDataString());
		click(AlertDialog.BUTTON_NEUTRAL);
		assertEquals(0, ShadowToast.shownToastCount());
	}

	/**
	 * Returns the text of a TextView in the dialog, found by its view id.
	 */
	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/**
	 * Picks the export menu item, types the file name into the dialog's field and confirms. The
	 * file is written or, if it already exists, the overwrite question becomes the latest dialog.
	 */
	private static void export(PrefixerRulesListActivity activity, int item, String name) {
		shadowOf(activity).clickMenuItem(item);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.exportfilename)).setText(name);
		click(AlertDialog.BUTTON_POSITIVE);
	}

	/**
	 * Selects the tab, which refills the list adapter, and collects the regexes in list order. Any
	 * disabled rule in the list fails the test instead of being returned.
	 */
	private static List<String> regexes(PrefixerRulesListActivity activity, int tab) {
		activity.getSupportActionBar().getTabAt(tab).select();
		List<String> regexes = new java.util.ArrayList<String>();
		for (int i = 0; i < activity.getListAdapter().getCount(); i++) {
			PrefixerRuleItem rule = (PrefixerRuleItem) activity.getListAdapter().getItem(i);
			assertTrue(rule.isEnabled());
			regexes.add(rule.getRegex());
		}
		return regexes;
	}
}
