/*
 * Stores prompt rules in the "ruleItems" SQLite table and reads them back, through a database
 * handle the helper supplies. The constructor only builds the helper. open() must run before any
 * other method, because every read and write uses the database field, which stays null until then.
 * Writes flatten an item into ContentValues through toContentValues, including its notification
 * format. Reads either return a Cursor ordered by sortindex or rebuild one item column by column.
 * Rule order lives only in the sortindex column: insertRuleItem seeds it and moveRuleItem swaps it
 * between neighbours.
 */
package com.tordabex.prefixer.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.List;

public class PrefixerRuleDBAdapter {
	private final Context context;
	/**
	 * Null until open() assigns it, so calling close() or any query or write before open() throws
	 * a NullPointerException.
	 */
	private SQLiteDatabase database;
	private RuleDatabaseHelper dbHelper;

	public PrefixerRuleDBAdapter(final Context context) {
		this.context = context;
		// The file name and schema version 45 are fixed here, so each adapter instance gets its
		// own helper for the same database file.
		dbHelper = new RuleDatabaseHelper(this.context, "prefixer.db", null, 45);
	}

	public RuleDatabaseHelper getDbHelper() {
		return dbHelper;
	}

	public void close() {
		// Only the handle is closed, not the helper, so a later open() can obtain a new handle and
		// the adapter can be used again.
		this.database.close();
	}

	public void open() {
		try {
			// If a writable handle fails with SQLiteException, a readable one is used so queries
			// still work; an SQLiteException from that fallback is not caught and reaches the
			// caller.
			database = dbHelper.getWritableDatabase();
		}
		catch (SQLiteException ex) {
			database = dbHelper.getReadableDatabase();
		}
	}

	/**
	 * _id and sortindex are not written, so updateRuleItem keeps a row's position, and
	 * insertRuleItem sets the position in a separate step.
	 */
	private ContentValues toContentValues(final PrefixerRuleItem item) {
		final ContentValues values = new ContentValues();
		
		// Android's SQLite binding stores a Boolean as integer 1 or 0, which getRuleItem reads
		// back as the string "1" or "0".
		values.put("enabled", item.isEnabled());
		values.put("inorout", item.getMode());
		values.put("title", item.getTitle());
		values.put("regex", item.getRegex());
		values.put("secretnumber", item.getSecretNumber());
		values.put("incontactlist", item.getInContactList());
		values.put("numberlabeled", item.getNumberLabeled());
		values.put("numberlabel", item.getNumberLabel());
		values.put("contactgroup", item.getContactGroups());
		values.put("notcontactgroup", item.getExcludedGroups());
		values.put("roaming", item.getRoaming());
		values.put("wireless", item.getWifi());
		values.put("removechars", item.getRemoveChars());
		values.put("removecharsreplacement", item.getRemoveCharsReplacement());

		values.put("prefix", item.getPrefixText());
		values.put("suffix", item.getSuffixText());
		values.put("activedays", item.getActiveDays());
		values.put("activetimefrom", item.getStartTime());
		values.put("activetimeto", item.getEndTime());

		values.put("logcall", item.getCallLog());
		values.put("callconfirm", item.getConfirmCondition());

		values.put("lookupcaller", item.getLookupCondition());
		// getIntentAppInfo() must not return null, or building the values throws.
		values.put("dialingapp", item.getIntentAppInfo().getPackageName());
		values.put("autohandlecall", item.getAutoHandleCondition());
		values.put("notifycall", item.getNotifyCondition());
		// getNotificationFormat() is called once for each of the twelve notify columns, so it must
		// not return null; getRuleItem reads these columns back as separate constructor arguments.
		values.put("notifybgcolour", item.getNotificationFormat().getBackgroundColor());
		values.put("notifyfontcolour", item.getNotificationFormat().getFontColor());
		values.put("notifyfontsize", item.getNotificationFormat().getFontSize());
		values.put("notifygravity", item.getNotificationFormat().getGravity());
		values.put("notifyheight", item.getNotificationFormat().getHeight());
		values.put("notifymessagetext", item.getNotificationFormat().getMessage());
		values.put("notifyposition", item.getNotificationFormat().getPosition());
		values.put("notifyoffsetx", item.getNotificationFormat().getPositionX());
		values.put("notifyoffsety", item.getNotificationFormat().getPositionY());
		values.put("notifyvibrationmode", item.getNotificationFormat().getVibrationMode());
		values.put("notifyvibration", item.getNotificationFormat().getVibratePattern());
		values.put("notifywidth", item.getNotificationFormat().getWidth());
		values.put("networkoperatorcondition", item.getNetworkOperatorCondition());
		values.put("networkoperator", item.getNetworkOperators());
		values.put("countrylocationcondition", item.getCountryLocationCondition());
		values.put("countrylocation", item.getCountryLocations());
		// The getter is getSimSlotCondition but the column is simid, so match on the column name
		// when changing either side.
		values.put("simid", item.getSimSlotCondition());
		
		return(values);
	}

	public long insertRuleItem(final PrefixerRuleItem item) {
		final ContentValues values = toContentValues(item);

		// insert returns -1 on failure; updateSortIndex(-1, -1) then matches no row, and -1 is
		// returned to the caller.
		final long row = database.insert("ruleItems", null, values);
		
		// the new row id serves as its initial sort index
		updateSortIndex(row, row);
		
		// For example, an insert that yields row 7 also sets sortindex 7, so the new rule sorts
		// after any rule whose sortindex is below 7.
		return(row);
	}

	public boolean deleteRuleItem(final long row) {
		// Returns true only if a row with that id was removed; the other rows keep their sortindex
		// values, and the gaps do no harm because only relative order is used.
		return(database.delete("ruleItems", 
				"_id=" + row, null) > 0);
	}

	public boolean deleteAllRuleItems() {
		// The "1" clause matches every row and makes delete report how many rows it removed, so
		// the result is false when the table was already empty.
		return(database.delete("ruleItems", "1", null) > 0);
	}
	
	// swaps the sort index of the given rule with its neighbour above or below
	public boolean moveRuleItem(final List<PrefixerRuleItem> itemList, final long id, final boolean shiftDown) {
		// Only sortindex in the database changes; the list passed in is not reordered, so callers
		// must reload it to see the new order.
		for (PrefixerRuleItem itemA: itemList) {
			if (itemA.getRuleId() == id) {
				// Example: list [A (sortindex 3), B (sortindex 5)], moving B up with shiftDown
				// false gives fetchIndex 0, so B gets 3 and A gets 5.
				int fetchIndex = shiftDown ? itemList.indexOf(itemA) + 1 : itemList.indexOf(itemA) - 1;
				
				// Moving the first item up or the last item down falls outside the list, so
				// nothing is written and false is returned.
				if (fetchIndex >= 0 && fetchIndex < itemList.size()) {
					PrefixerRuleItem itemB = itemList.get(fetchIndex);
					
					// Keeps an item from being swapped with itself.
					if (!itemA.equals(itemB)) {
						// The swap uses the getRuleOrder values held in the list, so the list must
						// reflect the current sortindex values, for example as freshly loaded from
						// getRuleItems.
						updateSortIndex(id, itemB.getRuleOrder());
						updateSortIndex(itemB.getRuleId(), itemA.getRuleOrder());
						return(true);
					}
				}
			}
		}
		
		// Also reached when no item in the list has the given id.
		return(false);
	}

	/**
	 * Returns true when a row matched; the callers in this class ignore the result.
	 */
	private boolean updateSortIndex(final long row, final long sortIndex) {
		final ContentValues values = new ContentValues();
		values.put("sortindex", sortIndex);
		
		return(database.update("ruleItems", values,
				"_id=" + row, null) > 0);
	}
	
	public boolean updateRuleItem(final long row, final PrefixerRuleItem item) {
		final ContentValues values = toContentValues(item);

		// The row argument, not item.getRuleId(), chooses which row is overwritten.
		return(database.update("ruleItems", values,
				"_id=" + row, null) > 0);
	}

	public Cursor getRuleItems() {
		// The caller owns the returned cursor and must close it. The same column list appears in
		// three queries, so a new column must be added to each of them, to toContentValues and to
		// getRuleItem.
		return(database.query("ruleItems",
				new String[]{"_id", "sortindex", "enabled", "inorout", "title", "regex", "secretnumber",
				"incontactlist", "numberlabeled", "numberlabel", "contactgroup", "notcontactgroup", "roaming",
				"wireless", "removechars", "removecharsreplacement", "prefix", "suffix", "activedays", "activetimefrom",
				"activetimeto", "logcall", "callconfirm", "lookupcaller", "dialingapp", "autohandlecall", "notifycall",
				"notifybgcolour", "notifyfontcolour", "notifyfontsize", "notifygravity", "notifyheight",
				"notifymessagetext", "notifyposition", "notifyoffsetx", "notifyoffsety", "notifyvibrationmode",
				"notifyvibration", "notifywidth", "networkoperatorcondition", "networkoperator",
				"countrylocationcondition", "countrylocation", "simid"},
				null, null, null, null, "sortindex"));
	}

	public Cursor getEnabledRuleItems(int mode) {
		// Selection arguments are bound as strings; for mode 2 they are "1" and "2". Results are
		// in ascending sortindex order, as in getRuleItems.
		return(database.query("ruleItems",
				new String[]{"_id", "sortindex", "enabled", "inorout", "title", "regex", "secretnumber",
				"incontactlist", "numberlabeled", "numberlabel", "contactgroup", "notcontactgroup", "roaming",
				"wireless", "removechars", "removecharsreplacement", "prefix", "suffix", "activedays", "activetimefrom",
				"activetimeto", "logcall", "callconfirm", "lookupcaller", "dialingapp", "autohandlecall", "notifycall",
				"notifybgcolour", "notifyfontcolour", "notifyfontsize", "notifygravity", "notifyheight",
				"notifymessagetext", "notifyposition", "notifyoffsetx", "notifyoffsety", "notifyvibrationmode",
				"notifyvibration", "notifywidth", "networkoperatorcondition", "networkoperator",
				"countrylocationcondition", "countrylocation", "simid"},
				"enabled=? AND inorout=?",
				new String[]{"1", String.valueOf(mode)}, null, null, "sortindex"));
	}

	public PrefixerRuleItem getRuleItem(final long row) {
		// The id is concatenated into the where clause; at most one row is expected.
		final Cursor cursor = database.query(true, "ruleItems",
				new String[]{"_id", "sortindex", "enabled", "inorout", "title", "regex", "secretnumber",
				"incontactlist", "numberlabeled", "numberlabel", "contactgroup", "notcontactgroup", "roaming",
				"wireless", "removechars", "removecharsreplacement", "prefix", "suffix", "activedays", "activetimefrom",
				"activetimeto", "logcall", "callconfirm", "lookupcaller", "dialingapp", "autohandlecall", "notifycall",
				"notifybgcolour", "notifyfontcolour", "notifyfontsize", "notifygravity", "notifyheight",
				"notifymessagetext", "notifyposition", "notifyoffsetx", "notifyoffsety", "notifyvibrationmode",
				"notifyvibration", "notifywidth", "networkoperatorcondition", "networkoperator",
				"countrylocationcondition", "countrylocation", "simid"},
				"_id=" + row,
				null, null, null, "sortindex", null);
		
		// An unknown id closes the cursor and throws android.database.SQLException, which is
		// unchecked, so callers must pass an existing id or catch it.
		if ((cursor.getCount() == 0) || !cursor.moveToFirst()) {
			cursor.close();
			throw new SQLException("No Prefixer rule item found for row: " + row);
		}
		
		// The id and order are read as int even though the row parameter is long.
		final int rowId = cursor.getInt(cursor.getColumnIndex("_id"));
		final int rowOrder = cursor.getInt(cursor.getColumnIndex("sortindex"));
		// booleans are stored as 1/0; older rows may hold "true"
		String enabledValue = cursor.getString(cursor.getColumnIndex("enabled"));
		// For example, "1" and "TRUE" both give true, while "0" gives false.
		boolean ruleEnabled = "1".equals(enabledValue) || enabledValue.equalsIgnoreCase("true");
		int ruleMode = cursor.getInt(cursor.getColumnIndex("inorout"));
		String ruleTitle = cursor.getString(cursor.getColumnIndex("title"));
		String ruleRegex = cursor.getString(cursor.getColumnIndex("regex"));
		String secretNumber = cursor.getString(cursor.getColumnIndex("secretnumber"));
		String inContactList = cursor.getString(cursor.getColumnIndex("incontactlist"));
		String numberLabeled = cursor.getString(cursor.getColumnIndex("numberlabeled"));
		String numberLabel = cursor.getString(cursor.getColumnIndex("numberlabel"));
		String contactGroups = cursor.getString(cursor.getColumnIndex("contactgroup"));
		String excludedGroups = cursor.getString(cursor.getColumnIndex("notcontactgroup"));
		String roaming = cursor.getString(cursor.getColumnIndex("roaming"));
		String wifi = cursor.getString(cursor.getColumnIndex("wireless"));
		String removeChars = cursor.getString(cursor.getColumnIndex("removechars"));
		String removeCharsReplacement = cursor.getString(cursor.getColumnIndex("removecharsreplacement"));
		String prefix = cursor.getString(cursor.getColumnIndex("prefix"));
		String suffix = cursor.getString(cursor.getColumnIndex("suffix"));
		String activeDays = cursor.getString(cursor.getColumnIndex("activedays"));
		String activeTimeFrom = cursor.getString(cursor.getColumnIndex("activetimefrom"));
		String activeTimeTo = cursor.getString(cursor.getColumnIndex("activetimeto"));
		String callLog = cursor.getString(cursor.getColumnIndex("logcall"));
		String confirmCondition = cursor.getString(cursor.getColumnIndex("callconfirm"));
		String lookupCondition = cursor.getString(cursor.getColumnIndex("lookupcaller"));
		String dialingApp = cursor.getString(cursor.getColumnIndex("dialingapp"));
		String autoHandleCondition = cursor.getString(cursor.getColumnIndex("autohandlecall"));
		String notifyCondition = cursor.getString(cursor.getColumnIndex("notifycall"));
		// The notification fields come out as separate values here, while toContentValues reads
		// them through getNotificationFormat().
		String notifyMessageText = cursor.getString(cursor.getColumnIndex("notifymessagetext"));
		String notifyVibrationMode = cursor.getString(cursor.getColumnIndex("notifyvibrationmode"));
		String notifyVibrationPattern = cursor.getString(cursor.getColumnIndex("notifyvibration"));
		String notifyPosition = cursor.getString(cursor.getColumnIndex("notifyposition"));
		int notifyWidth = cursor.getInt(cursor.getColumnIndex("notifywidth"));
		int notifyHeight = cursor.getInt(cursor.getColumnIndex("notifyheight"));
		int notifyXOffset = cursor.getInt(cursor.getColumnIndex("notifyoffsetx"));
		int notifyYOffset = cursor.getInt(cursor.getColumnIndex("notifyoffsety"));
		int notifyBackgroundColour = cursor.getInt(cursor.getColumnIndex("notifybgcolour"));
		int notifyFontColour = cursor.getInt(cursor.getColumnIndex("notifyfontcolour"));
		int notifyFontSize = cursor.getInt(cursor.getColumnIndex("notifyfontsize"));
		String notifyGravity = cursor.getString(cursor.getColumnIndex("notifygravity"));
		String networkOperatorCondition = cursor.getString(cursor.getColumnIndex("networkoperatorcondition"));
		String networkOperators = cursor.getString(cursor.getColumnIndex("networkoperator"));
		String countryLocationCondition = cursor.getString(cursor.getColumnIndex("countrylocationcondition"));
		String countryLocations = cursor.getString(cursor.getColumnIndex("countrylocation"));
		String simId = cursor.getString(cursor.getColumnIndex("simid"));

		// Every value has already been copied into a local, so the cursor can close before the
		// item is built.
		cursor.close();

		// The argument order follows the PrefixerRuleItem constructor, not the column order; for
		// example, the message text comes before the width. Keep the two in step when adding
		// fields.
		return(new PrefixerRuleItem(
				rowId, rowOrder, ruleEnabled, ruleMode, ruleTitle, ruleRegex,
				secretNumber, inContactList, numberLabeled, numberLabel,
				contactGroups, excludedGroups, roaming, wifi,
				removeChars, removeCharsReplacement, prefix, suffix,
				activeDays, activeTimeFrom, activeTimeTo,
				callLog, confirmCondition, lookupCondition, dialingApp,
				autoHandleCondition, notifyCondition, notifyMessageText, notifyVibrationMode, notifyVibrationPattern,
				notifyPosition, notifyWidth, notifyHeight, notifyXOffset, notifyYOffset,
				notifyBackgroundColour, notifyFontColour, notifyFontSize, notifyGravity,
				networkOperatorCondition, networkOperators, countryLocationCondition, countryLocations, simId));
	}
}
