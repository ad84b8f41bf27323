/*
 * Drives PrefixRuleEditor as a user would. open() starts it for a stored rule id, and edit()
 * reaches it by clicking the first row of PrefixerRulesListActivity. change() passes a value
 * through a preference's change listener and then sets it, and save() clicks Save and returns the
 * result's ruleOutgoing flag. Tests then reload the stored rule through TestRules to check what
 * Save or Cancel wrote, and hand the editor's result to the list to check which tab and rows it
 * shows. Preferences are found by short keys such as TI, RX, PX and IO.
 */
package com.tordabex.prefixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;

import com.tordabex.prefixer.data.NotificationFormatInfo;
import com.tordabex.prefixer.data.PrefixerRuleItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The rule editor as the user drives it: what it shows, what Save and Cancel store and answer.
 */
@RunWith(RobolectricTestRunner.class)
public class RuleEditorTest {

	@Test
	public void saveStoresTheChangesAndTheListShowsTheRuleInItsTab() {
		// Outgoing rule (mode 0) with a 00 prefix.
		PrefixerRuleItem rule = TestRules.rule(0, "0[1-9].*");
		rule.setPrefixText("00");
		int id = TestRules.store(rule).getRuleId();
		// setup() takes the list through create, start and resume, so its tabs and adapter exist
		// before the click.
		PrefixerRulesListActivity list = Robolectric.buildActivity(PrefixerRulesListActivity.class).setup().get();

		PrefixRuleEditor editor = edit(list);
		assertEquals(rule.getTitle(), ((EditTextPreference) editor.findPreference("TI")).getText());
		assertEquals("0[1-9].*", editor.findPreference("RX").getSummary());
		assertEquals("00", ((EditTextPreference) editor.findPreference("PX")).getText());
		// IO holds the mode as a string, 0 for this rule.
		assertEquals("0", ((ListPreference) editor.findPreference("IO")).getValue());
		assertEquals(list.getString(R.string.cc_no), editor.findPreference("CC").getSummary());
		// The stored rule opens with seven selected days.
		assertEquals(7, ((MultiSelectListPreference) editor.findPreference("AD")).getValues().size());
		change(editor, "TI", "Abroad");
		change(editor, "RX", "07.*");
		change(editor, "PX", "+46");
		change(editor, "CC", "cc_cha");
		// Only D1 and D7 are chosen; Save stores them comma-separated, and the assertion below
		// expects D7,D1.
		change(editor, "AD", new HashSet<String>(Arrays.asList("D1", "D7")));
		// The rule stays outgoing, so the result answers ruleOutgoing true.
		assertTrue(save(list, editor));

		PrefixerRuleItem saved = TestRules.load(id);
		assertEquals("Abroad", saved.getTitle());
		assertEquals("07.*", saved.getRegex());
		assertEquals("+46", saved.getPrefixText());
		assertEquals("cc_cha", saved.getConfirmCondition());
		assertEquals("D7,D1", saved.getActiveDays());
		// After the result the list stays on tab 0, and the row's toString includes the new
		// confirm condition's label.
		assertEquals(0, list.getSupportActionBar().getSelectedTab().getPosition());
		PrefixerRuleItem shown = (PrefixerRuleItem) list.getListAdapter().getItem(0);
		assertEquals("Abroad", shown.getTitle());
		assertTrue(shown.toString().contains(list.getString(R.string.cc_cha)));

		editor = edit(list);
		// IO 1 makes the rule incoming: the result answers not outgoing, mode 1 is stored, and the
		// list moves to tab 1, where this rule is the only row.
		change(editor, "IO", "1");
		assertFalse(save(list, editor));
		assertEquals(1, TestRules.load(id).getMode());
		assertEquals(1, list.getSupportActionBar().getSelectedTab().getPosition());
		assertEquals(1, list.getListAdapter().getCount());
		assertEquals("Abroad", ((PrefixerRuleItem) list.getListAdapter().getItem(0)).getTitle());
	}

	@Test
	public void cancelLeavesTheRuleUnchanged() {
		int id = TestRules.store(TestRules.rule(0, ".*")).getRuleId();
		PrefixRuleEditor editor = open(id);
		change(editor, "TI", "Changed");
		change(editor, "IO", "1");
		// Cancel answers RESULT_CANCELED and finishes, even though the listener accepted both
		// edits.
		shadowOf(editor).clickMenuItem(R.id.menu_rule_cancel);

		assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
		assertTrue(editor.isFinishing());
		// Title and mode keep the values stored before editing.
		assertEquals("Rule .*", TestRules.load(id).getTitle());
		assertEquals(0, TestRules.load(id).getMode());
	}

	@Test
	public void everyCodeTheCallHandlingReadsIsOfferedWithItsLabel() {
		PrefixRuleEditor editor = open(TestRules.store(TestRules.rule(0, ".*")).getRuleId());
		// HC's expected values are the service's handle actions; the key is put first so this row
		// has the same shape as the others.
		List<String> handle = new ArrayList<String>(AutoHandleCallIntentService.getHandleActions());
		handle.add(0, "HC");
		// Each row is a preference key followed by the exact entry values, in order, that the
		// preference must offer.
		String[][] codes = {
				{ "SN", "sn1", "sn2" }, { "CL", "cl0", "cl1", "cl2" }, { "NL", "nl0", "nl1", "nl2" },
				{ "RO", "ro0", "ro1", "ro2" }, { "WI", "wi0", "wi1", "wi2" },
				{ "NOC", "noc_ignore", "noc_yes", "noc_no" }, { "YLC", "ylc_ignore", "ylc_yes", "ylc_no" },
				{ "SM", "sm_any", "sm_slot1", "sm_slot2" }, { "LC", "def", "ori", "pfx", "bot", "non" },
				{ "CC", "cc_no", "cc_yes", "cc_man", "cc_cha", "cc_den", "cc_pwd" },
				{ "NC", "nc_def", "nc_no", "nc_rul" },
				handle.toArray(new String[0]) };
		for (String[] list : codes) {
			ListPreference pref = (ListPreference) editor.findPreference(list[0]);
			assertEquals(list[0], Arrays.asList(list).subList(1, list.length), strings(pref.getEntryValues()));
			for (int i = 1; i < list.length; i++) {
				String label = pref.getEntries()[i - 1].toString();
				// Each label must differ from the raw code and equal what getLocalizedString
				// returns for it.
				assertFalse(list[i], label.equals(list[i]));
				assertEquals(list[i], PrefixerUtilities.getLocalizedString(list[i]), label);
			}
			// Choosing the last value must set the summary to its label. That label is at index
			// length - 2, because the row's values start at index 1 while entries start at 0.
			change(editor, list[0], list[list.length - 1]);
			assertEquals(list[0], pref.getEntries()[list.length - 2], pref.getSummary());
		}
		assertEquals(Arrays.asList("vm_alw", "vm_sil", "vm_not"),
				strings(((ListPreference) editor.findPreference("NCVM")).getEntryValues()));
		MultiSelectListPreference days = (MultiSelectListPreference) editor.findPreference("AD");
		assertEquals(new HashSet<String>(Arrays.asList("D1", "D2", "D3", "D4", "D5", "D6", "D7")),
				new HashSet<String>(strings(days.getEntryValues())));
		// D1's label is the seventh entry, so the order of the days puts D1 last.
		assertEquals(PrefixerUtilities.getLocalizedString("D1"), days.getEntries()[6].toString());
	}

	@Test
	public void malformedTimeNumberOrColourKeepsTheOldValue() {
		PrefixerRuleItem rule = TestRules.rule(1, ".*");
		rule.setStartTime("7:15");
		int id = TestRules.store(rule).getRuleId();
		PrefixRuleEditor editor = open(id);
		// The listener accepts every value (change() asserts it), yet Save keeps the old start
		// time, width and font colour for the malformed ones and stores the valid 18:45.
		change(editor, "AF", "7.15pm");
		change(editor, "AT", "18:45");
		change(editor, "NCWI", "wide");
		change(editor, "NCFC", "blue-ish");
		// The rule is incoming, so ruleOutgoing is false; no list is given to receive the result.
		assertFalse(save(null, editor));

		PrefixerRuleItem saved = TestRules.load(id);
		assertEquals("7:15", saved.getStartTime());
		assertEquals("18:45", saved.getEndTime());
		assertEquals(400, saved.getNotificationFormat().getWidth());
		assertEquals(Color.WHITE, saved.getNotificationFormat().getFontColor());
	}

	@Test
	public void ownNotificationFormatIsStoredAndTravelsInTheShareLink() throws Exception {
		int id = TestRules.store(TestRules.rule(1, ".*")).getRuleId();
		PrefixRuleEditor editor = open(id);
		change(editor, "NC", "nc_rul");
		change(editor, "NCMT", "Call from %cn");
		change(editor, "NCVM", "vm_alw");
		// Colour text in #AARRGGBB form, expected back as the int 0xFF336699.
		change(editor, "NCBC", "#FF336699");
		change(editor, "NCFS", "20");
		change(editor, "NCPO", "81");
		save(null, editor);

		PrefixerRuleItem saved = TestRules.load(id);
		assertEquals("nc_rul", saved.getNotifyCondition());
		// Rebuilds a rule from its share URL, so the loop checks that every format field survives
		// the trip through the link as well as storage.
		PrefixerRuleItem shared = new PrefixerRuleItem(Uri.parse(saved.buildShareUrl()));
		for (PrefixerRuleItem item : Arrays.asList(saved, shared)) {
			NotificationFormatInfo format = item.getNotificationFormat();
			assertEquals("nc_rul", item.getNotifyCondition());
			assertEquals("Call from %cn", format.getMessage());
			assertEquals("vm_alw", format.getVibrationMode());
			assertEquals(0xFF336699, format.getBackgroundColor());
			assertEquals(20, format.getFontSize());
			assertEquals("81", format.getPosition());
		}
	}

	private static PrefixRuleEditor open(int ruleId) {
		// The editor loads the rule named by the ruleNo extra.
		Intent intent = new Intent().putExtra("ruleNo", ruleId);
		return Robolectric.buildActivity(PrefixRuleEditor.class, intent).setup().get();
	}

	/** Clicks the first rule of the list's tab and opens the editor it asks for. */
	private static PrefixRuleEditor edit(PrefixerRulesListActivity list) {
		shadowOf(list.getListView()).performItemClick(0);
		ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
		// The list opens the editor for a result with request code 100, and the editor is built
		// from the exact intent the list started.
		assertEquals(100, started.requestCode);
		return Robolectric.buildActivity(PrefixRuleEditor.class, started.intent).setup().get();
	}

	/** Picks a value as the preference's dialog does: its change listener first, then the value. */
	@SuppressWarnings("unchecked")
	private static void change(PrefixRuleEditor editor, String key, Object value) {
		Preference pref = editor.findPreference(key);
		// The listener must accept the value. The value is then set according to the preference
		// type, so it must be a String for list and text preferences and a Set<String> otherwise.
		assertTrue(key, pref.getOnPreferenceChangeListener().onPreferenceChange(pref, value));
		if (pref instanceof ListPreference) {
			((ListPreference) pref).setValue((String) value);
		} else if (pref instanceof EditTextPreference) {
			((EditTextPreference) pref).setText((String) value);
		} else {
			((MultiSelectListPreference) pref).setValues((Set<String>) value);
		}
	}

	/** Clicks Save, hands the answer to the list (when given) and returns its "ruleOutgoing". */
	private static boolean save(PrefixerRulesListActivity list, PrefixRuleEditor editor) {
		ShadowActivity shadow = shadowOf(editor);
		shadow.clickMenuItem(R.id.menu_rule_save);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		assertTrue(editor.isFinishing());
		if (list != null) {
			// The result is passed with the editor's own starting intent, which lets the list
			// match it to its request.
			shadowOf(list).receiveResult(editor.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
		}
		// Defaults to true, so a result without the extra reads as outgoing.
		return shadow.getResultIntent().getBooleanExtra("ruleOutgoing", true);
	}

	private static List<String> strings(CharSequence[] texts) {
		List<String> list = new ArrayList<String>();
		for (CharSequence text : texts) {
			list.add(text.toString());
		}
		return list;
	}
}
