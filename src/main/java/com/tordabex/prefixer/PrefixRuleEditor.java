/*
 * Rule editing runs as a round trip through a preferences file. onCreate loads the rule by id and,
 * on a fresh start, writes each field into "rule_editor" with writeValues. It then inflates the
 * screen and gives every stored key a summary and the shared change listener. While the user
 * edits, the preference framework writes each change into that file. saveRule reads the file back
 * into the same ruleItem with readValues and updates the database row. Both methods use the same
 * keys, and the days and the numbers are turned into text and back on the way.
 */
package com.tordabex.prefixer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.tordabex.prefixer.data.NotificationFormatInfo;
import com.tordabex.prefixer.data.PrefixerRuleDBAdapter;
import com.tordabex.prefixer.data.PrefixerRuleItem;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Edits the stored rule whose database id comes in the extra "ruleNo". Save stores it and answers
 * RESULT_OK with "ruleOutgoing" (mode 0); Cancel and Back leave it unchanged (RESULT_CANCELED).
 * The values are kept in the preferences file "rule_editor" while editing, never in the app's
 * own preferences, and are filled from the rule only on a fresh start.
 */
public class PrefixRuleEditor extends PreferenceActivity {
	// Active days in the stored order, Monday first, as PrefixerRuleItem's default
	private static final String[] DAYS = { "D2", "D3", "D4", "D5", "D6", "D7", "D1" };

	/**
	 * Loaded from the database in every onCreate, even after a recreation, when the unsaved edits
	 * survive only in the preferences file; readValues changes it in place.
	 */
	private PrefixerRuleItem ruleItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The app theme has no platform action bar, which the Save and Cancel menu needs
		setTheme(android.R.style.Theme_DeviceDefault_Light_DarkActionBar);
		// setTheme comes before super.onCreate so that the theme is in place before any view is
		// built.
		super.onCreate(savedInstanceState);

		PrefixerRuleDBAdapter ruleDatabase = new PrefixerRuleDBAdapter(this);
		ruleDatabase.open();
		// The id is -1 when the extra is absent; writeValues and saveRule use ruleItem directly,
		// so a stored id is a precondition.
		ruleItem = ruleDatabase.getRuleItem(getIntent().getIntExtra("ruleNo", -1));
		ruleDatabase.close();

		// The name must be set before getSharedPreferences and addPreferencesFromResource, so that
		// both use rule_editor and not the default file.
		getPreferenceManager().setSharedPreferencesName("rule_editor");
		SharedPreferences values = getPreferenceManager().getSharedPreferences();
		// clear() drops the values of a rule edited earlier, since every session shares this file;
		// after a recreation the file already holds the user's edits, and rewriting it would lose
		// them.
		if (savedInstanceState == null) {
			writeValues(values.edit().clear()).commit();
		}
		// The values are written first, so each preference shows the stored value of the rule when
		// it binds.
		addPreferencesFromResource(R.xml.rule_editor);

		RuleValueChangeListener listener = new RuleValueChangeListener(this);
		// Iterates the stored keys, not the XML, so every key that writeValues puts must exist in
		// rule_editor.xml, or findPreference returns null here.
		for (Map.Entry<String, ?> value : values.getAll().entrySet()) {
			Preference preference = findPreference(value.getKey());
			preference.setOnPreferenceChangeListener(listener);
			showValue(preference, value.getValue());
		}
	}

	/**
	 * Puts every value of the rule under its key in rule_editor.xml.
	 */
	private SharedPreferences.Editor writeValues(SharedPreferences.Editor ed) {
		ed.putBoolean("EN", ruleItem.isEnabled());
		ed.putString("TI", ruleItem.getTitle());
		// Stored as text because list preferences hold strings; for example mode 1 becomes "1",
		// and readValues parses it back.
		ed.putString("IO", String.valueOf(ruleItem.getMode()));
		ed.putString("RX", ruleItem.getRegex());
		ed.putString("RC", ruleItem.getRemoveChars());
		ed.putString("RR", ruleItem.getRemoveCharsReplacement());
		ed.putString("PX", ruleItem.getPrefixText());
		ed.putString("SX", ruleItem.getSuffixText());
		ed.putString("SN", ruleItem.getSecretNumber());
		ed.putString("CL", ruleItem.getInContactList());
		ed.putString("NL", ruleItem.getNumberLabeled());
		ed.putString("NN", ruleItem.getNumberLabel());
		ed.putString("CG", ruleItem.getContactGroups());
		ed.putString("NG", ruleItem.getExcludedGroups());
		ed.putString("RO", ruleItem.getRoaming());
		ed.putString("WI", ruleItem.getWifi());
		ed.putString("NOC", ruleItem.getNetworkOperatorCondition());
		ed.putString("NO", ruleItem.getNetworkOperators());
		ed.putString("YLC", ruleItem.getCountryLocationCondition());
		ed.putString("YL", ruleItem.getCountryLocations());
		ed.putString("SM", ruleItem.getSimSlotCondition());

		// Prefixer.shouldApplyRule looks for the Calendar day number in the text
		Set<String> days = new HashSet<String>();
		for (String day : DAYS) {
			// substring(1) drops the "D" and contains is a text search; with active days "D2,D4",
			// "D2" finds "2" and "D4" finds "4", so the set is {D2, D4}.
			if (ruleItem.getActiveDays().contains(day.substring(1))) {
				days.add(day);
			}
		}
		// A string set is the value type a MultiSelectListPreference reads.
		ed.putStringSet("AD", days);
		ed.putString("AF", ruleItem.getStartTime());
		ed.putString("AT", ruleItem.getEndTime());
		ed.putString("LC", ruleItem.getCallLog());
		ed.putString("CC", ruleItem.getConfirmCondition());
		ed.putString("HC", ruleItem.getAutoHandleCondition());
		ed.putString("NC", ruleItem.getNotifyCondition());

		NotificationFormatInfo format = ruleItem.getNotificationFormat();
		ed.putString("NCMT", format.getMessage());
		ed.putString("NCVM", format.getVibrationMode());
		ed.putString("NCVP", format.getVibratePattern());
		// Eight uppercase hex digits as #AARRGGBB; %X prints an int without a sign, so opaque
		// black, 0xFF000000, becomes "#FF000000", which toColour parses back.
		ed.putString("NCBC", String.format("#%08X", format.getBackgroundColor()));
		ed.putString("NCFC", String.format("#%08X", format.getFontColor()));
		// Numbers travel as text for the text fields and come back through toInt.
		ed.putString("NCFS", String.valueOf(format.getFontSize()));
		ed.putString("NCGR", format.getGravity());
		ed.putString("NCPO", format.getPosition());
		ed.putString("NCWI", String.valueOf(format.getWidth()));
		ed.putString("NCHE", String.valueOf(format.getHeight()));
		ed.putString("NCPX", String.valueOf(format.getPositionX()));
		ed.putString("NCPY", String.valueOf(format.getPositionY()));
		return ed;
	}

	/**
	 * Copies the edited values back into the rule. A malformed time, number or colour keeps the
	 * rule's old value.
	 */
	private void readValues(SharedPreferences values) {
		ruleItem.setEnabled(values.getBoolean("EN", false));
		ruleItem.setTitle(values.getString("TI", ""));
		// Unlike the notification numbers, the mode goes through Integer.parseInt without toInt,
		// so it must hold an integer string.
		ruleItem.setMode(Integer.parseInt(values.getString("IO", "0")));
		ruleItem.setRegex(values.getString("RX", ""));
		ruleItem.setRemoveChars(values.getString("RC", ""));
		ruleItem.setRemoveCharsReplacement(values.getString("RR", ""));
		ruleItem.setPrefixText(values.getString("PX", ""));
		ruleItem.setSuffixText(values.getString("SX", ""));
		ruleItem.setSecretNumber(values.getString("SN", ""));
		ruleItem.setInContactList(values.getString("CL", ""));
		ruleItem.setNumberLabeled(values.getString("NL", ""));
		ruleItem.setNumberLabel(values.getString("NN", ""));
		ruleItem.setContactGroups(values.getString("CG", ""));
		ruleItem.setExcludedGroups(values.getString("NG", ""));
		ruleItem.setRoaming(values.getString("RO", ""));
		ruleItem.setWifi(values.getString("WI", ""));
		ruleItem.setNetworkOperatorCondition(values.getString("NOC", ""));
		ruleItem.setNetworkOperators(values.getString("NO", ""));
		ruleItem.setCountryLocationCondition(values.getString("YLC", ""));
		ruleItem.setCountryLocations(values.getString("YL", ""));
		ruleItem.setSimSlotCondition(values.getString("SM", ""));

		// An empty set stands in when the key is absent, which gives an empty day list.
		Set<String> days = values.getStringSet("AD", new HashSet<String>());
		StringBuilder dayText = new StringBuilder();
		// Walking DAYS instead of the set fixes a Monday-first order: the set {D1, D3} gives
		// "D3,D1".
		for (String day : DAYS) {
			if (days.contains(day)) {
				dayText.append(dayText.length() > 0 ? "," : "").append(day);
			}
		}
		ruleItem.setActiveDays(dayText.toString());
		ruleItem.setStartTime(values.getString("AF", ""));
		ruleItem.setEndTime(values.getString("AT", ""));
		ruleItem.setCallLog(values.getString("LC", ""));
		ruleItem.setConfirmCondition(values.getString("CC", ""));
		ruleItem.setAutoHandleCondition(values.getString("HC", ""));
		ruleItem.setNotifyCondition(values.getString("NC", ""));

		// The setters act on the object that getNotificationFormat returns, and its old getters
		// supply the fallbacks.
		NotificationFormatInfo format = ruleItem.getNotificationFormat();
		format.setMessage(values.getString("NCMT", ""));
		format.setVibrationMode(values.getString("NCVM", ""));
		format.setVibratePattern(values.getString("NCVP", ""));
		// For example "#12" is not a valid colour, so the old background colour is kept.
		format.setBackgroundColor(toColour(values.getString("NCBC", ""), format.getBackgroundColor()));
		format.setFontColor(toColour(values.getString("NCFC", ""), format.getFontColor()));
		format.setFontSize(toInt(values.getString("NCFS", ""), format.getFontSize()));
		format.setGravity(values.getString("NCGR", ""));
		format.setPosition(values.getString("NCPO", ""));
		format.setWidth(toInt(values.getString("NCWI", ""), format.getWidth()));
		format.setHeight(toInt(values.getString("NCHE", ""), format.getHeight()));
		format.setPositionX(toInt(values.getString("NCPX", ""), format.getPositionX()));
		format.setPositionY(toInt(values.getString("NCPY", ""), format.getPositionY()));
	}

	/**
	 * Any text that is no int, such as "abc", "" or "99999999999", which overflows, gives back
	 * old.
	 */
	private static int toInt(String text, int old) {
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return old;
		}
	}

	/**
	 * Color.parseColor accepts #RRGGBB, #AARRGGBB and the colour names it knows, and it throws
	 * IllegalArgumentException for other text such as "#12".
	 */
	private static int toColour(String text, int old) {
		try {
			return Color.parseColor(text);
		} catch (IllegalArgumentException e) {
			return old;
		}
	}

	/**
	 * Shows a value as the summary of its preference: the label of a choice, the text itself.
	 */
	void showValue(Preference preference, Object value) {
		if (preference instanceof ListPreference) {
			ListPreference list = (ListPreference) preference;
			// The index is -1 when no entry value matches, and then the raw text is shown.
			int index = list.findIndexOfValue((String) value);
			preference.setSummary(index >= 0 ? list.getEntries()[index] : (String) value);
		} else if (preference instanceof MultiSelectListPreference) {
			MultiSelectListPreference list = (MultiSelectListPreference) preference;
			StringBuilder summary = new StringBuilder();
			// Entries and entry values are parallel arrays, so the labels follow the order of the
			// entries and not the order of selection; for example the selection {D3, D2} reads
			// "label of D2, label of D3" when D2 is listed first.
			for (int i = 0; i < list.getEntryValues().length; i++) {
				if (((Set<String>) value).contains(list.getEntryValues()[i].toString())) {
					summary.append(summary.length() > 0 ? ", " : "").append(list.getEntries()[i]);
				}
			}
			preference.setSummary(summary);
		} else if (preference instanceof EditTextPreference) {
			// Any other preference, such as the switch holding the boolean EN, keeps the summary
			// it has.
			preference.setSummary((String) value);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.rule_editor_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_rule_save:
			saveRule();
			return true;
		case R.id.menu_rule_cancel:
			// The edited values stay in the file but are cleared at the next fresh start, so
			// cancelling discards them.
			setResult(RESULT_CANCELED);
			finish();
			return true;
		default:
			// Other items, such as the home button, go to the framework.
			return super.onOptionsItemSelected(item);
		}
	}

	private void saveRule() {
		// The file holds every edit, because each preference writes its value on change.
		readValues(getPreferenceManager().getSharedPreferences());

		PrefixerRuleDBAdapter ruleDatabase = new PrefixerRuleDBAdapter(this);
		ruleDatabase.open();
		// Overwrites the row the rule was loaded from, matched by its own id.
		ruleDatabase.updateRuleItem(ruleItem.getRuleId(), ruleItem);
		ruleDatabase.close();

		Intent result = new Intent();
		// For example mode 0 gives true and any other mode gives false.
		result.putExtra("ruleOutgoing", ruleItem.getMode() == 0);
		setResult(RESULT_OK, result);
		finish();
	}
}
