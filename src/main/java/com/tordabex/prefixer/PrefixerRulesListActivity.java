/*
 * Lists the stored call rules in two action-bar tabs, one list and adapter per tab, and lets the
 * user create, edit, duplicate, reorder, import, export and share them. onCreate opens the rule
 * database, copies legacy rules across once, builds the tabs and fills both lists through
 * loadRules. loadRules rebuilds both lists from the database and is called again after each change
 * and on each resume. Editing is handed to an editor activity under request code 100, and the
 * pending edit is saved to shared preferences on pause so that a later start can reopen it. Most
 * dialog buttons are handled by separate listener classes that receive this activity.
 */
package com.tordabex.prefixer;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBar.Tab;
import android.support.v7.view.ActionMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tordabex.prefixer.data.PrefixerRuleDBAdapter;
import com.tordabex.prefixer.data.PrefixerRuleItem;
import com.tordabex.prefixer.data.PrefixerRuleItemAdapter;
import com.tordabex.prefixer.data.old.PrefixerRule;
import com.tordabex.prefixer.data.old.PrefixerRuleAndSettingsHandler;
import com.tordabex.prefixer.utils.FileDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Main screen listing call rules in two tabs: tab 0 shows outgoing rules (inorout 0) and tab 1
 * shows incoming rules (any other inorout value). Each tab has its own list and adapter, and the
 * ListView is switched between the two adapters.
 */
public class PrefixerRulesListActivity extends ActionBarListActivity implements
		ActionBar.TabListener {
	/**
	 * Raw list backing outgoingAdapter. It is cleared and refilled through the adapter in
	 * loadRules, so it must stay the same instance the adapter was built with.
	 */
	private ArrayList outgoingRules;
	/**
	 * Raw list backing incomingAdapter, holding every rule whose inorout is not 0. Like
	 * outgoingRules, it must stay the instance the adapter was built with.
	 */
	private ArrayList incomingRules;

	/**
	 * Each adapter wraps one of the two lists, and setListAdapter swaps between them whenever the
	 * tab changes and at the end of loadRules.
	 */
	private PrefixerRuleItemAdapter outgoingAdapter;
	private PrefixerRuleItemAdapter incomingAdapter;

	/**
	 * Opened in onCreate and returned by getPrefs, so preference reads made before onCreate would
	 * see null.
	 */
	private SharedPreferences prefs;
	/**
	 * Set by editRule and cleared by resetEditingState, then written in onPause under
	 * EDITING_ITEM_KEY and read back by restoreEditingState.
	 */
	private boolean editingItem = false;
	/**
	 * Holds the id passed to editRule, which is a database rule id in createRule and importRule.
	 * -1 means no rule.
	 */
	private int editingIndex = -1;

	/**
	 * Created and connected in onResume and disconnected in onPause, so it exists only while the
	 * activity is in the foreground. exportRules scans a file only if it is connected.
	 */
	private MediaScannerConnection mediaScanner;

	/**
	 * Opened in onCreate and closed in onDestroy, and used by every load, insert, move and delete.
	 */
	PrefixerRuleDBAdapter ruleDatabase;

	/**
	 * Latest cursor from getRuleItems. It is replaced on each loadRules call and handed to
	 * startManagingCursor.
	 */
	Cursor cursor;

	ActionMode actionMode = null;
	boolean importing = false;
	/**
	 * The callback is built with this activity, so action-mode handling can reach the lists and
	 * the database.
	 */
	ActionMode.Callback actionModeCallback = new ActionModeCallback(this);

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme has to be applied before super.onCreate and setContentView so the inflated
		// views use it.
		setTheme(MyApplication.getThemeResourceId());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_prefixer_rules_list);

		prefs = getSharedPreferences(
				"com.tordabex.prefixer_preferences",
				MODE_PRIVATE);
		
		((MyApplication)this.getApplication()).updateLocale();
		// Single choice mode keeps at most one row checked in whichever list is shown.
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		outgoingRules = new ArrayList();
		incomingRules = new ArrayList();

		ruleDatabase = new PrefixerRuleDBAdapter(this);
		// The database must be open before importOldRules and loadRules run below.
		ruleDatabase.open();

		// Legacy rules are copied in before the first loadRules, so upgraded rules appear in the
		// first listing.
		importOldRules();

		// Both adapters are built over the lists created above. adapter.add in loadRules therefore
		// fills these same lists.
		outgoingAdapter = new PrefixerRuleItemAdapter(this,
				R.layout.item_list_row, outgoingRules);
		incomingAdapter = new PrefixerRuleItemAdapter(this,
				R.layout.item_list_row, incomingRules);
		// The inorout 0 adapter is the default because tab 0 is added first and is the tab selected at
		// start.
		setListAdapter(outgoingAdapter);

		final ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		ActionBar.Tab tab = actionBar.newTab();
		tab.setText(R.string.label_outgoing_tab);
		// Tab listeners are set before addTab so that selection changes reach onTabSelected, which
		// swaps the adapter.
		tab.setTabListener(this);

		actionBar.addTab(tab, 0);

		ActionBar.Tab tab2 = actionBar.newTab();
		tab2.setText(R.string.label_incoming_tab);
		tab2.setTabListener(this);
		actionBar.addTab(tab2, 1);

		// Both listeners receive this activity so they can call back into it, for example editRule
		// or moveRule.
		getListView().setOnItemLongClickListener(new ItemLongClickListener(this));
		getListView().setOnItemClickListener(new ItemClickListener(this));

		// loadRules reads getSelectedTab, so it must run only after both tabs have been added.
		loadRules();

		// checkReleaseVersion returns true when it showed the update dialog. Only otherwise is a
		// pending edit reopened, so the editor does not open on top of that dialog.
		if (!checkReleaseVersion()) {
			restoreEditingState();
		}

		// A rule file or a rule link passed in with the intent
		if (getIntent().getData() != null) {
			Uri uri = getIntent().getData();
			// A URI without a query string is treated as a path to a rule file and is confirmed
			// before import. A URI with a query is one rule link, which is inserted and opened
			// straight in the editor, or reported with a toast if parsing fails.
			if (uri.getQuery() == null) {

				confirmImport(new File(uri.getPath()));

			} else if (!importRule(getIntent().getData(), true)) {

				Toast.makeText(this, getText(R.string.err_import_failed),
						Toast.LENGTH_SHORT).show();

			}
		}

	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Key handling is left entirely to the superclass.
		return super.onKeyDown(keyCode, event);

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {						
		// The application locale is applied again after a configuration change, so later text
		// lookups use it.
		super.onConfigurationChanged(newConfig);
		((MyApplication)this.getApplication()).updateLocale();		
	}
	
	/**
	 * Seeds preferences and checks whether the app version changed. The stored version code
	 * defaults to 0, so a first install counts as an update. For example, with stored 0 and
	 * current 42, the dialing preference is re-evaluated, the update dialog is shown, 42 is stored
	 * and true is returned. On the next start 42 is not less than 42, so false is returned.
	 */
	private boolean checkReleaseVersion() {

		boolean helpShown = false;
		int thisVersion = MyApplication.getVersionCode();
		int knownVersion = getPrefs().getInt("readReleaseVersionCode", 0);
		SharedPreferences.Editor ed = getPrefs().edit();

		// prefixerActive is written back with its own value, defaulting to true, so the key exists
		// after the first run.
		ed.putBoolean("prefixerActive",
				getPrefs().getBoolean("prefixerActive", true));
		ed.commit();

		// Call-presentation defaults for incoming and outgoing calls are written only once,
		// guarded by the callPresSetup flag set at the end of this block. Values the user changes
		// later are not overwritten.
		if (!getPrefs().getBoolean("callPresSetup", false)) {
			ed = getPrefs().edit();
			ed.putBoolean("callPresInShowExample", true);
			ed.putString("callPresInLookupcaller", "lu_con");
			ed.putInt("callPresInBGColour", Color.BLACK);
			ed.putInt("callPresInFontColour", Color.WHITE);
			ed.putInt("callPresInFontSize", 12);
			ed.putString("callPresInMessageText", getText(R.string.call_pres_msg_in_default).toString());
			ed.putString("callPresInPosition", MyApplication.gravityCenter);
			ed.putInt("callPresInWidth", 400);
			ed.putInt("callPresInHeight", 200);
			ed.putInt("callPresInPositionXOffset", -70);
			ed.putInt("callPresInPositionYOffset", 0);
			ed.putString("callPresInVibrationMode", "vm_not");
			ed.putString("callPresInVibrationPattern", "0,0");
			ed.putString("callPresInGravity", MyApplication.gravityCenterHorizontal);

			ed.putBoolean("callPresOutShowExample", true);
			ed.putString("callPresOutLookupcaller", "lu_con");
			ed.putInt("callPresOutBGColour", Color.BLACK);
			ed.putInt("callPresOutFontColour", Color.WHITE);
			ed.putInt("callPresOutFontSize", 12);
			ed.putString("callPresOutMessageText", getText(R.string.call_pres_msg_out_default).toString());
			ed.putString("callPresOutPosition", MyApplication.gravityCenter);
			ed.putInt("callPresOutWidth", 400);
			ed.putInt("callPresOutHeight", 200);
			ed.putInt("callPresOutPositionXOffset", -70);
			ed.putInt("callPresOutPositionYOffset", 0);
			ed.putString("callPresOutVibrationMode", "vm_not");
			ed.putString("callPresOutVibrationPattern", "0,20,100,20,1000");
			ed.putString("callPresOutGravity", MyApplication.gravityCenterHorizontal);
			
			ed.putBoolean("callPresSetup", true);
			ed.commit();
		}

		if (knownVersion < thisVersion) {
			updateDialingFix();

			// The trial message is requested only when the stored serial is not valid.
			showUpdateDialog(!MyApplication.isSerialValid(this));
			helpShown = true;
			// The editor is committed again here. If the defaults block ran, this is a fresh
			// editor, and it now holds only the version code.
			ed.putInt("readReleaseVersionCode", thisVersion);
			ed.commit();
		}

		return helpShown;
	}

	/**
	 * Re-evaluates dialingFixNeeded unless the user set it manually. It becomes true only when
	 * Build.MODEL matches one entry of the fixed model list and the kernel version string lacks
	 * "cm6". In every other case false is written, so a previous true is overwritten.
	 */
	private void updateDialingFix() {
		if (!getPrefs().getBoolean("dialingFixManuallySet", false)) {
			boolean dialingFixNeeded = false;

			if (Build.MODEL.contains("HTC Desire")
					|| Build.MODEL.equalsIgnoreCase("X10 mini")
					|| Build.MODEL.equalsIgnoreCase("PC36100")
					|| Build.MODEL.equalsIgnoreCase("ADR6300")
					|| Build.MODEL.equalsIgnoreCase("ADR6350")
					|| Build.MODEL.contains("HTC Wildfire")
					|| Build.MODEL.contains("HTC Ace")
					|| Build.MODEL.startsWith("Droid")
					|| Build.MODEL.contains("ADR6400L")
					|| Build.MODEL.contains("PG86100")
					|| Build.MODEL.contains("HTC One")) {
				if (!MyApplication.getKernelVersion().contains("cm6")) {
					dialingFixNeeded = true;
				}
			}

			SharedPreferences.Editor ed = getPrefs().edit();
			ed.putBoolean("dialingFixNeeded", dialingFixNeeded);
			ed.commit();
		}
	}

	/**
	 * Returns the preferences opened in onCreate. Other classes in the package use it to read and
	 * write the same file.
	 */
	final SharedPreferences getPrefs() {
		return prefs;
	}

	/**
	 * Runs once, guarded by oldRulesImported. Only legacy rules with a non-empty regex are
	 * inserted. Titles are numbered by position in the legacy list, so skipped rules leave gaps:
	 * with the second rule empty, the titles are #1 and #3.
	 */
	private void importOldRules() {
		if (!getPrefs().getBoolean("oldRulesImported", false)) {
			PrefixerRuleAndSettingsHandler handler = new PrefixerRuleAndSettingsHandler(
					this);
			List<PrefixerRule> rules = handler.getRules(this);
			for (int i = 0; i < rules.size(); i++) {
				PrefixerRule rule = rules.get(i);
				if (rule.getRegex().length() > 0) {
					PrefixerRuleItem item = new PrefixerRuleItem();
					item.setEnabled(rule.isEnabled());
					item.setTitle(getText(R.string.rule_name).toString() + " #"
							+ (i + 1));
					item.setPrefixText(rule.getPrefix());
					item.setSuffixText(rule.getSuffix());
					item.setRemoveChars(rule.getRemoveChars());
					item.setRegex(rule.getRegex());
					ruleDatabase.insertRuleItem(item);
				}
			}

			SharedPreferences.Editor ed = getPrefs().edit();
			// The flag is set even when no legacy rules exist, so this import is not attempted
			// again.
			ed.putBoolean("oldRulesImported", true);
			ed.commit();

			// The toast depends on the legacy list size, not on how many rules were inserted, so
			// it also appears when every legacy rule was skipped.
			if (rules.size() > 0) {
				Toast.makeText(this,
						"Your previous Prefixer rules have been upgraded",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Rebuilds both lists from the database and then re-attaches the adapter that matches the
	 * selected tab. Rules are split by inorout alone: 0 goes to the outgoing list (tab 0) and
	 * anything else to the incoming list (tab 1).
	 */
	final void loadRules() {
		// A new cursor is fetched on every call and given to startManagingCursor, which ties its
		// lifecycle to this activity.
		cursor = ruleDatabase.getRuleItems();
		startManagingCursor(cursor);
		outgoingRules.clear();
		incomingRules.clear();

		// On an empty table moveToFirst is false, so both lists stay empty after the clears above.
		if (cursor.moveToFirst()) {
			do {

				int ruleId = cursor.getInt(cursor.getColumnIndex("_id"));
				int sortindex = cursor.getInt(cursor.getColumnIndex("sortindex"));
				// enabled is read as text. "true" or "1", in any letter case, means enabled, and
				// any other value means disabled.
				String _enabled = cursor.getString(cursor.getColumnIndex("enabled"));
				boolean enabled = _enabled.equalsIgnoreCase("true")
						|| _enabled.equalsIgnoreCase("1");
				int inorout = cursor.getInt(cursor.getColumnIndex("inorout"));
				String title = cursor.getString(cursor.getColumnIndex("title"));
				String regex = cursor.getString(cursor.getColumnIndex("regex"));
				String secretnumber = cursor.getString(cursor
						.getColumnIndex("secretnumber"));
				String incontactlist = cursor.getString(cursor
						.getColumnIndex("incontactlist"));
				String numberlabeled = cursor.getString(cursor
						.getColumnIndex("numberlabeled"));
				String numberlabel = cursor.getString(cursor
						.getColumnIndex("numberlabel"));
				String contactgroup = cursor.getString(cursor
						.getColumnIndex("contactgroup"));
				String notcontactgroup = cursor.getString(cursor
						.getColumnIndex("notcontactgroup"));
				String roaming = cursor.getString(cursor
						.getColumnIndex("roaming"));
				String wireless = cursor.getString(cursor
						.getColumnIndex("wireless"));
				String removechars = cursor.getString(cursor
						.getColumnIndex("removechars"));
				String removecharsreplacement = cursor.getString(cursor
						.getColumnIndex("removecharsreplacement"));
				String prefix = cursor.getString(cursor.getColumnIndex("prefix"));
				String postfix = cursor.getString(cursor.getColumnIndex("suffix"));
				String activedays = cursor.getString(cursor
						.getColumnIndex("activedays"));
				String activetimefrom = cursor.getString(cursor
						.getColumnIndex("activetimefrom"));
				String activetimeto = cursor.getString(cursor
						.getColumnIndex("activetimeto"));
				String logcall = cursor
						.getString(cursor.getColumnIndex("logcall"));
				String callconfirm = cursor.getString(cursor
						.getColumnIndex("callconfirm"));
				String lookupcaller = cursor.getString(cursor
						.getColumnIndex("lookupcaller"));
				String dialingapp = cursor.getString(cursor
						.getColumnIndex("dialingapp"));
				String autoHandleCall = cursor.getString(cursor
						.getColumnIndex("autohandlecall"));
				String notifyCall = cursor.getString(cursor
						.getColumnIndex("notifycall"));
				String notifyMessageText = cursor.getString(cursor
						.getColumnIndex("notifymessagetext"));
				String notifyVibrationMode = cursor.getString(cursor
						.getColumnIndex("notifyvibrationmode"));
				String notifyVibration = cursor.getString(cursor
						.getColumnIndex("notifyvibration"));
				String notifyPosition = cursor.getString(cursor
						.getColumnIndex("notifyposition"));
				int notifyWidth = cursor.getInt(cursor
						.getColumnIndex("notifywidth"));
				int notifyHeight = cursor.getInt(cursor
						.getColumnIndex("notifyheight"));
				int notifyOffsetX = cursor.getInt(cursor
						.getColumnIndex("notifyoffsetx"));
				int notifyOffsetY = cursor.getInt(cursor
						.getColumnIndex("notifyoffsety"));
				int notifyBGColour = cursor.getInt(cursor
						.getColumnIndex("notifybgcolour"));
				int notifyFontColour = cursor.getInt(cursor
						.getColumnIndex("notifyfontcolour"));
				int notifyFontSize = cursor.getInt(cursor
						.getColumnIndex("notifyfontsize"));
				String notifyGravity = cursor.getString(cursor
						.getColumnIndex("notifygravity"));
				String networkOperatorCondition = cursor.getString(cursor.getColumnIndex("networkoperatorcondition"));
				String networkOperator = cursor.getString(cursor.getColumnIndex("networkoperator"));
				String countryLocationCondition = cursor.getString(cursor.getColumnIndex("countrylocationcondition"));
				String countryLocation = cursor.getString(cursor.getColumnIndex("countrylocation"));
				String simId = cursor.getString(cursor.getColumnIndex("simid"));
				

				// The arguments are positional, so this order must match the PrefixerRuleItem
				// constructor exactly.
				PrefixerRuleItem ruleItem = new PrefixerRuleItem(ruleId,
						sortindex, enabled, inorout, title, regex,
						secretnumber, incontactlist, numberlabeled, numberlabel,
						contactgroup, notcontactgroup, roaming, wireless,
						removechars, removecharsreplacement, prefix, postfix,
						activedays, activetimefrom, activetimeto, logcall,
						callconfirm, lookupcaller, dialingapp,autoHandleCall,
						notifyCall, notifyMessageText, notifyVibrationMode,
						notifyVibration, notifyPosition, notifyWidth,
						notifyHeight, notifyOffsetX, notifyOffsetY,
						notifyBGColour, notifyFontColour, notifyFontSize,
						notifyGravity,networkOperatorCondition,networkOperator,countryLocationCondition,countryLocation,simId);
				
				// Adding through the adapter also appends to its backing list, which is how
				// outgoingRules and incomingRules get refilled.
				if (inorout == 0) {
					outgoingAdapter.add(ruleItem);
				} else {
					incomingAdapter.add(ruleItem);
				}
			} while (cursor.moveToNext());
		}

		// The adapter matching the selected tab is attached again, so the shown list stays in step
		// after a reload.
		if (getSupportActionBar().getSelectedTab().getPosition() == 1) {
			setListAdapter(incomingAdapter);
		} else {
			setListAdapter(outgoingAdapter);
		}

		// Both adapters are notified because either list may have changed, including the one that
		// is not shown.
		outgoingAdapter.notifyDataSetChanged();
		incomingAdapter.notifyDataSetChanged();

	}

	/**
	 * The stored id defaults to -1 if missing, but it is read only when EDITING_ITEM_KEY is true.
	 */
	private void restoreEditingState() {

		SharedPreferences prefs = getPrefs();
		if (prefs.getBoolean("EDITING_ITEM_KEY", false)) {
			editRule(prefs.getInt("EDITING_INDEX_KEY", -1));
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {

		// No state goes into the bundle. The pending edit lives in shared preferences instead.
		super.onSaveInstanceState(savedInstanceState);

	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {

		super.onRestoreInstanceState(savedInstanceState);

	}

	@Override
	protected void onPause() {
		super.onPause();

		// The scanner connection opened in onResume is released on every pause.
		mediaScanner.disconnect();

		// This is the same preferences file that prefs holds, opened again by name. The current
		// editing flag and id are saved so restoreEditingState can reopen the editor.
		SharedPreferences.Editor ed = getSharedPreferences("com.tordabex.prefixer_preferences",MODE_PRIVATE).edit();
		ed.putBoolean("EDITING_ITEM_KEY",editingItem);
		ed.putInt("EDITING_INDEX_KEY",editingIndex);
		ed.commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on each resume picks up changes made in the editor or other screens. A new
		// scanner connection is made because the previous one was disconnected in onPause.
		loadRules();

		mediaScanner = new MediaScannerConnection(this, null);
		mediaScanner.connect();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.prefixer_menu, menu);
		return true;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only id 0, the About dialog, is built. Any other id returns null.
		Dialog dialog = null;
		TextView tv;
		switch (id) {
		// Create dialog for "About"
		case 0:
			dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setContentView(R.layout.dlg_about);
			tv = (TextView) dialog.findViewById(R.id.version);
			tv.setText(getText(R.string.str_version) + " "
					+ MyApplication.getVersionName());
			TextView serLabel = (TextView) dialog.findViewById(R.id.serLabel);
			TextView serVal = (TextView) dialog.findViewById(R.id.snumb);
			// The serial and its label are shown only when a serial has been saved. Otherwise the
			// value view shows just the label string.
			String serNo = getPrefs().getString("serNo", "");
			if (serNo.length() > 0) {
				serVal.setText(serNo + "\n" + getText(R.string.str_serno));
				serVal.setVisibility(View.VISIBLE);
				serLabel.setVisibility(View.VISIBLE);
			} else {
				serVal.setText(R.string.str_serno);
			}

			serVal.setOnClickListener(new CopySerialClickListener(this));

			ImageView ism = (ImageView) dialog.findViewById(R.id.prefixerIcon);
			// A long press on the icon gets both serial views, so the listener can change what
			// they show.
			ism.setOnLongClickListener(new SerialLongClickListener(this,serVal, serLabel));
			
			tv = (TextView) dialog.findViewById(R.id.stats);
			tv.setText(
							getString(R.string.rule_notification_stats,
									MyApplication.getRuleTriggeredCount(),
									MyApplication.getRuleNotTriggeredCount()));

			tv = (TextView) dialog.findViewById(R.id.trigger_percent);
			double percent = MyApplication.getTriggeredPercentage();
			DecimalFormat wholeNumberFormat = new DecimalFormat("0");
			// Pattern "0" formats with no decimals, so a percentage of 66.7 appears as "67".
			tv.setText(getString(R.string.triggered_percent,wholeNumberFormat.format(percent)));
		}

		return dialog;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection

		switch (item.getItemId()) {
		case R.id.menu_new_rule:
			// Tab 0 lists the rules of mode 0, which createRule(true) makes.
			createRule(getSupportActionBar().getSelectedTab().getPosition() == 0);
			break;
		case R.id.menu_export_all:
			// The number passed through to exportRules picks the filter: 0 for all rules, 1 for
			// enabled rules, 2 for disabled rules.
			showExportNameDialog(0);
			break;
		case R.id.menu_export_enabled:
			showExportNameDialog(1);
			break;
		case R.id.menu_export_disabled:
			showExportNameDialog(2);
			break;
		case R.id.menu_options:
			showOptionsDialog();
			break;
		case R.id.menu_settings:
			startActivity(new Intent(PrefixerRulesListActivity.this,PrefixerPreferences.class));
			break;
		case R.id.reset_rules:
			showResetDialog();
			break;
		case R.id.import_rules:
			showImportDialog();
			break;
		case R.id.clear_rules:
			showClearAllDialog();
			break;
		case R.id.menu_about:
			removeDialog(0); // filled anew with the current statistics
			showDialog(0);
			break;
		case R.id.menu_help:
			startActivity(new Intent(PrefixerRulesListActivity.this, HelpActivity.class));
			break;
		case R.id.menu_email_developer:
			Intent i = new Intent(Intent.ACTION_SEND);
			// Plain-text share whose body holds the long app name and the store link from
			// resources.
			i.setType("text/plain");

			i.putExtra(Intent.EXTRA_SUBJECT, getText(R.string.app_name));
			i.putExtra(Intent.EXTRA_TEXT, "\n"
					+ getText(R.string.app_name_long) + "\n\n"
					+ getText(R.string.app_market_uri));

			startActivity(Intent.createChooser(i, getText(R.string.share_chooser_title)));
			break;
		case R.id.menu_visit_market:
			MyApplication.openStore(this);
			break;

		case R.id.menu_google_plus:
			openUrl("https://plus.google.com/communities/100000000000000000000");
			break;

		case R.id.menu_show_update_help:
			showUpdateDialog(false);
			break;

		default:
			// Unhandled items go to the superclass, whose result is returned. Every handled item
			// returns true.
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Closing after super.onDestroy ends database use together with the activity.
		ruleDatabase.close();
	}

	private void resetEditingState() {
		// Clearing both fields makes the next onPause store no pending edit.
		editingItem = false;
		editingIndex = -1;
	}

	final void setEditingIndex(int index) {
		// Changes only the id, leaving editingItem as it is.
		editingIndex = index;
	}

	/**
	 * A new rule is created with mode 0 (tab 0, outgoing calls) when outgoing is true, else 1, a
	 * match-all regex ".*", and a title numbered one past the current count. It is inserted at once,
	 * so cancelling the editor still leaves the rule stored.
	 */
	private void createRule(boolean outgoing) {
		// Create rule item
		PrefixerRuleItem ruleItem = new PrefixerRuleItem();
		ruleItem.setEnabled(true);

		if (outgoing) {
			ruleItem.setMode(0);
			ruleItem.setTitle(getText(R.string.rule_name).toString() + " #"
					+ (outgoingRules.size() + 1));
		} else {
			ruleItem.setMode(1);
			ruleItem.setTitle(getText(R.string.rule_name).toString() + " #"
					+ (incomingRules.size() + 1));
		}

		ruleItem.setRegex(".*");

		// Get index
		int ruleId = Long.valueOf(ruleDatabase.insertRuleItem(ruleItem))
				.intValue();
		ruleItem.setRuleId(ruleId);

		editRule(ruleId);
	}

	/**
	 * Returns false without touching the database when the rule constructor throws any exception
	 * for the URI. An imported rule is switched to enabled before it is inserted. The lists are
	 * not reloaded here, so callers rely on loadRules, either in importRules or after the editor
	 * returns.
	 */
	private boolean importRule(Uri uri, boolean edit) {
		PrefixerRuleItem ruleItem;

		try {
			ruleItem = new PrefixerRuleItem(uri);

		} catch (Exception e) {
			return false;
		}
		ruleItem.setEnabled(true);

		int ruleId = Long.valueOf(ruleDatabase.insertRuleItem(ruleItem))
				.intValue();
		ruleItem.setRuleId(ruleId);

		if (edit) {
			editRule(ruleId);
		}
		return true;
	}

	/**
	 * The flags are set before the editor starts so that onPause, which runs as the editor opens,
	 * saves them. The result arrives in onActivityResult under request code 100.
	 */
	void editRule(int index) {
		editingItem = true;
		editingIndex = index;

		Intent intent = new Intent(this, PrefixRuleEditor.class);
		intent.putExtra("ruleNo", index);

		startActivityForResult(intent, 100);

	}

	void duplicateRule(PrefixerRuleItem ruleItem) {
		// Create rule item

		PrefixerRuleItem newRuleItem = new PrefixerRuleItem();
		// The source's fields are copied into a fresh item. Its id is then replaced with the new
		// row id from the insert.
		ruleItem.copyTo(newRuleItem);

		// Get index

		newRuleItem.setRuleId(Long.valueOf(ruleDatabase.insertRuleItem(newRuleItem)).intValue());

		loadRules();

	}

	void moveRule(PrefixerRuleItem prefixerRuleItem, boolean shiftDown) {
		// The list handed to the database is chosen by mode, so the reorder uses the order of the
		// rule's own tab.
		ArrayList rules = prefixerRuleItem.getMode() == 1 ? incomingRules : outgoingRules;
		ruleDatabase.moveRuleItem(rules, prefixerRuleItem.getRuleId(), shiftDown);
		loadRules();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent i) {
		Log.d("Prefixer", "onActivityResult(" + requestCode + ","
				+ resultCode + "," + i);

		// Editor results: RESULT_OK switches to the tab named by the ruleOutgoing extra (default
		// true, meaning tab 0) and reloads. RESULT_CANCELED only clears the editing state. Code 88
		// reopens the editor for the ruleNo extra when it is 0 or more, and the editing state
		// stays set.
		if (requestCode == 100) {
			if (resultCode == RESULT_OK) {

				// Move to the appropriate tab if necessary.
				if (i.getBooleanExtra("ruleOutgoing", true)) {
					if (getSupportActionBar().getSelectedTab().getPosition() == 1) {
						selectTab(0);
					}
				} else {
					if (getSupportActionBar().getSelectedTab().getPosition() == 0) {
						selectTab(1);
					}
				}

				loadRules();

				// For users who have not paid, more than one rule in the shown tab triggers the
				// notice. For example, two rules on tab 0 call notifyUser, one rule does not.
				if (!MyApplication.isPaidUser(this)) {
					if (getSupportActionBar().getSelectedTab().getPosition() == 1) {
						if (incomingRules.size() > 1) {
							MyApplication.notifyUser(this, true, true);
						}
					} else {
						if (outgoingRules.size() > 1) {
							MyApplication.notifyUser(this, true, true);
						}
					}
				}

				resetEditingState();
			} else if (resultCode == RESULT_CANCELED) {
				resetEditingState();
			} else if (resultCode == 88) {
				int ruleNo = i.getIntExtra("ruleNo", -1);
				if (ruleNo > -1) {
					editRule(ruleNo);
				}
			}
		} else if (requestCode == 200) {

			if (resultCode == RESULT_OK) {
				String contents = i.getStringExtra("SCAN_RESULT");

				if (contents != null && contents.length() > 0
						&& contents.indexOf("http") > -1) {
					PrefixerRuleItem ruleItem;

					try {
						ruleItem = new PrefixerRuleItem(Uri.parse(contents
								.substring(contents.indexOf("http"))));
					} catch (Exception e) {

						Toast.makeText(this, getText(R.string.err_import_failed),
								Toast.LENGTH_LONG).show();
						return;
					}
					ruleItem.setEnabled(true);

					int ruleId = Long.valueOf(ruleDatabase.insertRuleItem(ruleItem))
							.intValue();
					ruleItem.setRuleId(ruleId);

					editRule(ruleId);
				} else {
					Toast.makeText(this, getText(R.string.err_import_failed),
							Toast.LENGTH_LONG).show();
				}
			}
		} else {
			super.onActivityResult(requestCode, resultCode, i);
		}
	}

	private void selectTab(int index) {

		// Nothing changes if the tab is already selected. Otherwise the adapter is set here as
		// well as in onTabSelected.
		if (getSupportActionBar().getSelectedTab().getPosition() != index) {
			getSupportActionBar().getTabAt(index).select();

			if (index == 0) {
				setListAdapter(outgoingAdapter);
			} else {
				setListAdapter(incomingAdapter);
			}
		}
	}

	void confirmImport(final File file) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getText(R.string.str_import_ruleset));
		builder.setMessage(R.string.str_are_you_sure_import);
		// The file goes to both listeners, so either choice can act on the chosen file.
		builder.setPositiveButton(R.string.btn_import_yes, new ImportConfirmListener(this,file));

		builder.setNegativeButton(R.string.btn_import_no, new ImportCancelListener(this,file));
		builder.show();

	}

	protected void clearAndReload() {

		// Every rule is deleted, then the reload leaves both lists empty.
		ruleDatabase.deleteAllRuleItems();
		loadRules();
	}

	/**
	 * Reads one rule URI per line. Lines that fail to parse are skipped and not counted, and the
	 * count picks the plural form of the toast. Any exception, such as an unreadable file, shows
	 * the error toast, and rules inserted before it stay in the database.
	 */
	protected void importRules(File file) {
		try {
			int importedRules = 0;

			Log.d("import", file.getPath());

			BufferedReader br = new BufferedReader(new FileReader(file));
			for (String line; (line = br.readLine()) != null;) {
				if (importRule(Uri.parse(line), false)) {
					importedRules++;
				}
			}
			br.close();

			Toast.makeText(
					this,
					getResources().getQuantityString(
							R.plurals.prefixer_msg_rules_imported,
							importedRules, importedRules), Toast.LENGTH_LONG)
					.show();

			loadRules();
		} catch (Exception e) {
			Toast.makeText(this, R.string.err_import_rules, Toast.LENGTH_LONG)
					.show();
			e.printStackTrace();
		}

	}

	/**
	 * mode 0 exports all rules, 1 only enabled rules, and 2 only disabled rules. Tab 0 rules
	 * are written before tab 1 ones, one share URL per line.
	 */
	void exportRules(File file, int mode) {
		FileOutputStream fout = null;
		try {
			int exportedNo = 0;
			fout = new FileOutputStream(file);
			Iterator iterator = outgoingRules.iterator();

			while (iterator.hasNext()) {
				PrefixerRuleItem ruleItem = (PrefixerRuleItem) iterator.next();
				if (mode == 0) {
					fout.write((ruleItem.buildShareUrl() + "\n").getBytes());
					exportedNo++;
				} else if (mode == 1 && ruleItem.isEnabled()) {
					fout.write((ruleItem.buildShareUrl() + "\n").getBytes());
					exportedNo++;
				}
				if (mode == 2 && !ruleItem.isEnabled()) {
					fout.write((ruleItem.buildShareUrl() + "\n").getBytes());
					exportedNo++;
				}
			}

			iterator = incomingRules.iterator();

			while (iterator.hasNext()) {
				PrefixerRuleItem ruleItem = (PrefixerRuleItem) iterator.next();
				if (mode == 0) {
					fout.write((ruleItem.buildShareUrl() + "\n").getBytes());
					exportedNo++;
				} else if (mode == 1 && ruleItem.isEnabled()) {
					fout.write((ruleItem.buildShareUrl() + "\n").getBytes());
					exportedNo++;
				}
				if (mode == 2 && !ruleItem.isEnabled()) {
					fout.write((ruleItem.buildShareUrl() + "\n").getBytes());
					exportedNo++;
				}
			}

			fout.flush();
			fout.close();

			// Scanning the written file registers it with the media store.
			if (mediaScanner.isConnected()) {
				mediaScanner.scanFile(file.getPath(), null);
			}

			Toast.makeText(
					this,
					getResources().getQuantityString(
							R.plurals.prefixer_msg_rules_exported, exportedNo,
							exportedNo, file.getPath()), Toast.LENGTH_LONG)
					.show();

		} catch (FileNotFoundException e) {
			// Nothing was written if the file could not be opened, so only the error toast is
			// shown.
			Toast.makeText(this, getText(R.string.err_export_rules), Toast.LENGTH_LONG)
					.show();
		} catch (IOException e) {
			Toast.makeText(this, getText(R.string.err_export_rules), Toast.LENGTH_LONG)
					.show();
			try {
				fout.close();
			} catch (IOException closeError) {
			}
		}

	}

	final void confirmDelete(final int ruleNo) {
		// Delegates to the dialog, whose OK button passes ruleNo on to its listener.
		showDeleteDialog(ruleNo);
	}

	private AlertDialog showDeleteDialog(final int ruleNo) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.str_delete);
		builder.setMessage(R.string.str_are_you_sure_delete);
		builder.setPositiveButton(R.string.btn_ok, new DeleteConfirmListener(this,ruleNo));

		builder.setNegativeButton(R.string.btn_no, new DeleteCancelListener(this));

		return builder.show();
	}

	private AlertDialog showResetDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.reset_title);
		builder.setMessage(R.string.reset_confirm);
		// The OK button's listener receives this activity, and the No button's listener only
		// cancels.
		builder.setPositiveButton(R.string.btn_ok, new ActionClickListener(this));

		builder.setNegativeButton(R.string.btn_no, new CancelClickListener(this));

		return builder.show();
	}

	private AlertDialog showOptionsDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.menu_options);
		builder.setMessage(R.string.options_msg);
		// Three choices: toggle the tab, open the community page, or start a code scan, which
		// returns under request code 200.
		builder.setPositiveButton(R.string.menu_toggle_tab, new ToggleTabClickListener(this));
		builder.setNeutralButton(R.string.menu_open_plus_page, new OpenCommunityClickListener(this));
		builder.setNegativeButton(R.string.btn_scan, new ScanQrClickListener(this));

		return builder.show();
	}

	protected void openUrl(String uri) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		// Opens the URI in whatever activity handles ACTION_VIEW for it.
		startActivity(browserIntent);
	}

	Intent buildShareIntent(PrefixerRuleItem ruleItem) {

		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain");

		// The subject quotes the rule title, and the body ends with the rule's share URL, the same
		// form exportRules writes.
		i.putExtra(Intent.EXTRA_SUBJECT,getText(R.string.rule_share_subject) + ": \"" + ruleItem.getTitle()+ "\"");
		i.putExtra(Intent.EXTRA_TEXT, "\n"+ getText(R.string.rule_share_message_pre)+ ":\n\n" + ruleItem.buildShareUrl());

		return i;
	}

	final AlertDialog showConfirmDialog(final String url, CharSequence title, CharSequence message, CharSequence confirmedText, CharSequence ignoreText) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(title);
		builder.setMessage(message);

		// Only the positive button opens the given url.
		builder.setPositiveButton(confirmedText,new OpenUrlClickListener(this,url));

		builder.setNegativeButton(ignoreText, new IgnoreClickListener(this));

		return builder.show();
	}

	private void showClearAllDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.clear_all_title);
		String msg = getText(R.string.clear_all_msg).toString();
		builder.setMessage(msg);
		// Three buttons handled by separate listeners: clear, both, or cancel.
		builder.setPositiveButton(R.string.clear_all_clear, new ResetClickListener(this));
		builder.setNeutralButton(R.string.clear_all_both, new ClearAllNeutralClickListener(this));
		builder.setNegativeButton(R.string.clear_all_cancel, new ClearAllCancelClickListener(this));

		builder.show();
	}

	final void showExportNameDialog(final int mode) {
		View layout = getLayoutInflater().inflate(R.layout.dlg_export_name,(ViewGroup) findViewById(R.id.layout_root));
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(R.string.export_set_title);
		builder.setMessage(R.string.exportsetmsg);
		builder.setView(layout);

		EditText editField = (EditText) layout.findViewById(R.id.exportfilename);
		SharedPreferences prefs = getPrefs();
		// The directory comes from the exportRulesDirectory preference, falling back to the public
		// downloads folder.
		String directory = prefs.getString("exportRulesDirectory",getExportDirectory());

		editField.setText("myruleset.prfxr");
		editField.requestFocus();
		// The selection covers characters 0 to 9, the "myruleset" part, so typing replaces the
		// base name and keeps ".prfxr".
		editField.setSelection(0, "myruleset.prfxr".indexOf(".prfxr"));

		builder.setPositiveButton(R.string.btn_ok,new ExportPositiveClickListener(this,editField,directory, mode));
		builder.setNeutralButton(R.string.btn_no,new ExportCancelClickListener(this));

		builder.show();
	}

	final void confirmExport(final File file, final int mode) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(getText(R.string.export_file_confirm_title));
		String confirmMessage = getText(R.string.export_file_confirm_msg)
				.toString();
		// The file name is put into the message through String.format.
		confirmMessage = String.format(confirmMessage, file.getName());
		builder.setMessage(confirmMessage);

		builder.setPositiveButton(R.string.btn_ok,new ExportConfirmClickListener(this,file, mode));

		builder.setNegativeButton(R.string.btn_no,new ExportConfirmCancelClickListener(this));

		builder.show();
	}

	/**
	 * Build.VERSION.SDK is a string and is parsed to compare with FROYO. From FROYO on, the public
	 * downloads directory is used. Below it, a Download folder under the external storage root is
	 * used.
	 */
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	private String getExportDirectory() {
		String downloadDirectory;

		// Find the best folder for exported rules.

		if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.FROYO) {
			// Above FroYo we can use a public directory.

			downloadDirectory = Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_DOWNLOADS).getPath();
		} else {
			// Below it, fall back to a Download folder at the external
			// storage root.

			downloadDirectory = Environment.getExternalStorageDirectory()
					+ "/Download/";
		}

		return downloadDirectory;
	}

	private void showImportDialog() {
		// Browsing starts in the public downloads directory and lists only .prfxr and .pfx files.
		File mPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		FileDialog fileDialog = new FileDialog(this, mPath);

		List<String> importRulesExtensionFilter = new ArrayList<String>();
		importRulesExtensionFilter.add(".prfxr");
		importRulesExtensionFilter.add(".pfx");

		fileDialog.setExtensionFilter(importRulesExtensionFilter);

		fileDialog.addFileSelectedListener(new ImportFileSelectedListener(this));
		fileDialog.showDialog();

	}

	/**
	 * The dialog cannot be cancelled, so it closes only through its OK button. The version history
	 * is HTML from a string resource, shown in a WebView whose client is built with this activity.
	 */
	void showUpdateDialog(boolean showTrialMessage) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setIcon(R.drawable.ic_launcher)
				.setTitle(
						MyApplication.getVersionName() + " - "
								+ getText(R.string.str_update_title))
				.setCancelable(false)
				.setNeutralButton(R.string.btn_ok, new UpdateDialogClickListener(this,showTrialMessage));

		String newVersionHistory = getString(R.string.str_new_version_history);
		WebView wv = new WebView(this);
		wv.loadDataWithBaseURL(null, newVersionHistory, "text/html", "utf-8",null);
		wv.setWebViewClient(new UpdateWebViewClient(this));
		builder.setView(wv);
		builder.show();
	}

	final void showAboutDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// Like the update dialog, it is not cancellable and shows HTML from a resource, but no
		// WebView client is set.
		builder.setIcon(R.drawable.ic_launcher)
				.setTitle(
						MyApplication.getVersionName() + " - "
								+ getText(R.string.about_title))
				.setCancelable(false)
				.setNeutralButton(R.string.btn_ok, new AboutDialogClickListener(this));

		String aboutText = getString(R.string.str_about_text);
		WebView wv = new WebView(this);
		wv.loadDataWithBaseURL(null, aboutText, "text/html", "utf-8",
				null);
		builder.setView(wv);
		builder.show();
	}

	@Override
	public void onTabReselected(Tab tab, FragmentTransaction ft) {

	}

	@Override
	public void onTabSelected(Tab tab, FragmentTransaction ft) {
		// Position 0 shows the inorout 0 list, and any other position shows the other list.
		if (tab.getPosition() == 0) {
			setListAdapter(outgoingAdapter);
		} else {
			setListAdapter(incomingAdapter);
		}
	}

	@Override
	public void onTabUnselected(Tab tab, FragmentTransaction ft) {

	}

}
