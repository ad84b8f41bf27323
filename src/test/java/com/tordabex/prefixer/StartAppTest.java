/*
 * Starts the app as the launcher does, taking the launch intent from the manifest, and prints a
 * text summary of the first screen: its title, both tabs and the selected one, any dialog shown,
 * the rules in the selected tab and the options menu with nested submenus. Only the tab count and
 * labels are asserted; the rest is printed output.
 */
package com.tordabex.prefixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListAdapter;
import android.widget.PopupMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the launcher does and prints what its first screen shows (the README's start
 * command runs this test alone).
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

	@Test
	public void launcherIntentOpensRulesListWithBothTabs() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertNotNull("no launcher activity in the manifest", launch);
		// The class named by the launch intent must be the rules list or a subclass of it;
		// otherwise asSubclass throws and the test fails before printing.
		Class<?> screen = Class.forName(launch.getComponent().getClassName());
		PrefixerRulesListActivity activity = (PrefixerRulesListActivity) Robolectric
				.buildActivity(screen.asSubclass(PrefixerRulesListActivity.class), launch).setup().get();

		ActionBar bar = activity.getSupportActionBar();
		assertEquals(2, bar.getTabCount());
		assertEquals("Outgoing", bar.getTabAt(0).getText().toString());
		assertEquals("Incoming", bar.getTabAt(1).getText().toString());

		StringBuilder out = new StringBuilder("== " + activity.getTitle() + " ==\n");
		out.append("Tabs: ").append(bar.getTabAt(0).getText()).append(" | ").append(bar.getTabAt(1).getText())
				.append("  (selected: ").append(bar.getSelectedTab().getText()).append(")\n");
		// On a first start this is the release-notes dialog, as RulesListTest checks.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			out.append("Dialog: ").append(shadowOf(dialog).getTitle()).append('\n');
		}
		ListAdapter rules = activity.getListAdapter();
		out.append("Rules in the selected tab: ").append(rules.getCount()).append('\n');
		for (int i = 0; i < rules.getCount(); i++) {
			// Each rule prints through its toString.
			out.append("  ").append(rules.getItem(i)).append('\n');
		}
		// The popup menu only supplies an empty Menu, which onCreateOptionsMenu fills with the
		// screen's items.
		Menu menu = new PopupMenu(activity, activity.getListView()).getMenu();
		activity.onCreateOptionsMenu(menu);
		out.append("Menu:\n");
		appendMenu(out, menu, "  ");
		System.out.println(out);
	}

	/**
	 * Prints each item's title and recurses into submenus, adding two spaces of indent per level.
	 */
	private static void appendMenu(StringBuilder out, Menu menu, String indent) {
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			out.append(indent).append(item.getTitle()).append('\n');
			if (item.hasSubMenu()) {
				appendMenu(out, item.getSubMenu(), indent + "  ");
			}
		}
	}
}
