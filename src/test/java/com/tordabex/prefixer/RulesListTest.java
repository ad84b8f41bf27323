/*
 * Drives the rules list screen as a user does: first start with rules in the old preference
 * format, the two direction tabs, the new-rule item, row clicks and switches, the long-press
 * actions and the reset and clear-all dialogs. Its package-visible helpers start, prefs,
 * editedRule and click are also used by the dialog tests. Rules are stored through TestRules
 * before the activity starts, since the list is loaded when it starts. Checks read the list
 * adapter, the preferences or rules reloaded from storage.
 */
package com.tordabex.prefixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.tordabex.prefixer.data.PrefixerRuleItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The rules list as a user drives it: first start, tabs, new rule, click, row switch, long-press
 * actions, reset and clear all.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesListTest {

	@Test
	public void firstStartWritesDefaultsShowsNotesAndMovesLegacyRulesOnce() {
		// In the old format, ruleCount 2 plus rule<N> keys describe the rules. rule1 has no
		// Enabled key, so it comes over disabled, and titles are numbered from 1, as "#1" and
		// "#2".
		prefs().edit().putInt("ruleCount", 2).putString("rule0Regex", "^0").putBoolean("rule0Enabled", true)
				.putString("rule0Prefix", "+49").putString("rule1Regex", "^1").commit();
		PrefixerRulesListActivity activity = start(new Intent());
		AlertDialog notes = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(notes.isShowing());
		assertTrue(shadowOf(notes).getTitle().toString().endsWith(activity.getString(R.string.str_update_title)));
		// The missing font size gets its default of 12 on first start.
		assertEquals(12, prefs().getInt("callPresInFontSize", 0));
		String name = activity.getString(R.string.rule_name);
		assertEquals(2, activity.getListAdapter().getCount());
		PrefixerRuleItem first = item(activity, 0);
		assertEquals(name + " #1", first.getTitle());
		assertTrue(first.isEnabled());
		assertEquals("+49", first.getPrefixText());
		assertEquals(name + " #2", item(activity, 1).getTitle());
		assertFalse(item(activity, 1).isEnabled());
		// closing the notes tells the unpaid user of the upgrade
		click(AlertDialog.BUTTON_NEUTRAL);
		assertEquals(activity.getString(R.string.prefix_not_enforced), ShadowToast.getTextOfLatestToast());

		prefs().edit().putInt("callPresInFontSize", 20).commit();
		// Resetting the dialog shadow lets the null check below see only dialogs from the second
		// start.
		ShadowAlertDialog.reset();
		activity = start(new Intent());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// A second start shows no notes, keeps the changed size 20 instead of writing the default
		// again, and still lists 2 rules, so the old rules are not moved twice.
		assertEquals(20, prefs().getInt("callPresInFontSize", 0));
		assertEquals(2, activity.getListAdapter().getCount());
	}

	@Test
	public void tabsShowTheirDirectionNewRuleClickAndSwitch() {
		// A mode-0 rule is listed only under tab 0 and a mode-1 rule only under tab 1.
		PrefixerRuleItem out = TestRules.store(TestRules.rule(0, "^0"));
		PrefixerRuleItem in = TestRules.store(TestRules.rule(1, "^1"));
		PrefixerRulesListActivity activity = start(new Intent());
		assertEquals(1, activity.getListAdapter().getCount());
		assertEquals(out.getRuleId(), item(activity, 0).getRuleId());
		activity.getSupportActionBar().getTabAt(1).select();
		assertEquals(1, activity.getListAdapter().getCount());
		assertEquals(in.getRuleId(), item(activity, 0).getRuleId());

		// A new rule made while tab 1 is selected gets mode 1, the selected tab's direction, and
		// opens in the editor.
		shadowOf(activity).clickMenuItem(R.id.menu_new_rule);
		assertEquals(1, TestRules.load(editedRule(activity)).getMode());

		View row = row(activity, 0);
		// Clicking a row opens the editor with that row's rule id.
		activity.getListView().performItemClick(row, 0, 0);
		assertEquals(in.getRuleId(), editedRule(activity));
		CompoundButton toggle = (CompoundButton) row.findViewById(R.id.ruleItemChecked);
		// The row's switch writes the enabled state to storage at once; two clicks turn it off and
		// then on again.
		toggle.performClick();
		assertFalse(TestRules.load(in.getRuleId()).isEnabled());
		toggle.performClick();
		assertTrue(TestRules.load(in.getRuleId()).isEnabled());
	}

	@Test
	public void longPressActionsKeepEveryRuleOnOff() {
		// Six mode-0 rules, with rules 0, 2 and 4 enabled and rules 1, 3 and 5 disabled.
		PrefixerRuleItem[] rules = new PrefixerRuleItem[6];
		for (int i = 0; i < rules.length; i++) {
			PrefixerRuleItem rule = TestRules.rule(0, "^" + i);
			rule.setEnabled(i % 2 == 0);
			rules[i] = TestRules.store(rule);
		}
		PrefixerRulesListActivity activity = start(new Intent());
		// Trace: [0,1,2,3,4,5] becomes [1,0,2,3,4,5] when row 0 moves down, then [1,2,0,3,4,5]
		// when row 2, holding rule 2, moves up.
		act(activity, 0, R.id.action_move_down);
		act(activity, 2, R.id.action_move_up);
		int[] order = {1, 2, 0, 3, 4, 5};
		for (int i = 0; i < order.length; i++) {
			assertEquals(rules[order[i]].getRuleId(), item(activity, i).getRuleId());
		}
		// Duplicating row 0 (rule 1, disabled) appends a copy at position 6 with the same title
		// and the same off state.
		act(activity, 0, R.id.action_duplicate);
		PrefixerRuleItem copy = item(activity, 6);
		assertEquals(rules[1].getTitle(), copy.getTitle());
		assertFalse(copy.isEnabled());
		// Row 2 now holds rule 0, so the share text must end with rule 0's link.
		act(activity, 2, R.id.action_share);
		Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(TestRules.load(rules[0].getRuleId()).buildShareUrl()));
		// The negative answer keeps all 7 rows; the positive one deletes the copy, leaving 6 rows
		// with rule 5 last.
		act(activity, 6, R.id.action_delete);
		click(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(7, activity.getListAdapter().getCount());
		act(activity, 6, R.id.action_delete);
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals(6, activity.getListAdapter().getCount());
		assertEquals(rules[5].getRuleId(), item(activity, 5).getRuleId());

		// a short list reuses the rows that scroll out for the rules that scroll in
		int height = row(activity, 0).getHeight();
		ListView list = activity.getListView();
		list.layout(0, 0, 100, height * 2);
		list.scrollListBy(height * 3);
		for (int i = 0; i < list.getChildCount(); i++) {
			CompoundButton toggle = (CompoundButton) list.getChildAt(i).findViewById(R.id.ruleItemChecked);
			assertEquals(item(activity, list.getFirstVisiblePosition() + i).isEnabled(), toggle.isChecked());
		}
		// The stored states still match those set at the start, so moving, duplicating, deleting
		// and reusing rows changed no rule's enabled flag.
		for (PrefixerRuleItem rule : rules) {
			assertEquals(rule.isEnabled(), TestRules.load(rule.getRuleId()).isEnabled());
		}
	}

	@Test
	public void resetAndClearAllButtons() {
		PrefixerRuleItem rule = TestRules.store(TestRules.rule(0, "^0"));
		ActivityController<PrefixerRulesListActivity> controller = Robolectric
				.buildActivity(PrefixerRulesListActivity.class, new Intent()).setup();
		PrefixerRulesListActivity activity = controller.get();
		// cancel keeps all, clear only the editing state, both the rules as well
		int[] buttons = {AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL};
		// Expected EDITING_INDEX_KEY after each button: cancel keeps the clicked rule's id, while
		// clear and clear-all leave 0. The default -1 shows whether any value was written at all.
		int[] index = {rule.getRuleId(), 0, 0};
		// Rules left after each button: only the neutral button removes the rule.
		int[] left = {1, 1, 0};
		for (int i = 0; i < buttons.length; i++) {
			// A row click first sets the editing state that the clear dialog may clear.
			activity.getListView().performItemClick(row(activity, 0), 0, 0);
			shadowOf(activity).clickMenuItem(R.id.clear_rules);
			click(buttons[i]);
			assertEquals(left[i], activity.getListAdapter().getCount());
			// Pausing writes the editing index to the preferences, where the check reads it;
			// resuming readies the screen for the next pass.
			controller.pause();
			assertEquals(index[i], prefs().getInt("EDITING_INDEX_KEY", -1));
			controller.resume();
		}

		// A new rule is stored and the screen paused and resumed, so the list shows it before the
		// reset is tried.
		TestRules.store(TestRules.rule(0, "^0"));
		controller.pause().resume();
		shadowOf(activity).clickMenuItem(R.id.reset_rules);
		click(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(1, activity.getListAdapter().getCount());
		shadowOf(activity).clickMenuItem(R.id.reset_rules);
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, activity.getListAdapter().getCount());
	}

	/**
	 * Builds the activity with the intent and runs it through create, start and resume before
	 * returning it.
	 */
	static PrefixerRulesListActivity start(Intent intent) {
		return Robolectric.buildActivity(PrefixerRulesListActivity.class, intent).setup().get();
	}

	/**
	 * The app's preferences file, opened under the same name as the app's, so tests can seed
	 * values before a start and read what the code wrote.
	 */
	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("com.tordabex.prefixer_preferences",
				Context.MODE_PRIVATE);
	}

	private static PrefixerRuleItem item(PrefixerRulesListActivity activity, int position) {
		return (PrefixerRuleItem) activity.getListAdapter().getItem(position);
	}

	/**
	 * populateItems lays out the rows, so getChildAt returns a view. The position counts from the
	 * first visible row, so it matches the adapter position only while the list is not scrolled.
	 */
	private static View row(PrefixerRulesListActivity activity, int position) {
		shadowOf(activity.getListView()).populateItems();
		return activity.getListView().getChildAt(position);
	}

	/** The rule id of the editor the screen started last. */
	static int editedRule(PrefixerRulesListActivity activity) {
		Intent editor = shadowOf(activity).getNextStartedActivity();
		assertEquals(PrefixRuleEditor.class.getName(), editor.getComponent().getClassName());
		return editor.getIntExtra("ruleNo", -1);
	}

	/** Clicks the button of the dialog shown last. */
	static void click(int button) {
		// Draining the main looper runs work the button handler posted, so list and storage
		// changes are visible to the next assert.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Long-presses the row and picks the action. */
	private static void act(PrefixerRulesListActivity activity, int position, int action) {
		// The long press must be handled and start an action mode; the chosen action is then
		// passed to the activity's action-mode callback with the matching item of that mode's
		// menu.
		assertTrue(row(activity, position).performLongClick());
		activity.actionModeCallback.onActionItemClicked(activity.actionMode,
				activity.actionMode.getMenu().findItem(action));
	}
}
