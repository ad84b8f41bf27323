/*
 * Creates and upgrades the SQLite table ruleItems, which holds one row per rule. onCreate builds
 * the full current schema from createTableSql in one statement. onUpgrade brings an older table to
 * the same shape: it reads the existing column set once, adds each missing column with a default,
 * and fills in values for new columns that need them. It then rewrites legacy option codes to
 * their current forms. The context saved by the constructor is used only during upgrades, for the
 * contact group lookup and a localized default text.
 */
package com.tordabex.prefixer.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;

import com.tordabex.prefixer.MyApplication;
import com.tordabex.prefixer.R;

import java.util.Map;
import java.util.StringTokenizer;

public class RuleDatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Kept for onUpgrade, which needs it for ContactAccessor's group lookup and for the
	 * notification text resource.
	 */
	private Context context = null;

	/**
	 * Built once when the class initializes, so MyApplication.getAppContext() must already return
	 * a usable context at that point. Colour defaults are written as signed ints, so Color.BLACK
	 * becomes default -16777216. Every insert must supply the columns declared not null without a
	 * default, while the upgrade path adds those columns with explicit defaults.
	 */
	private static final String createTableSql =
			"create table ruleItems "
					+ "(_id integer primary key autoincrement, sortindex integer, enabled text default '1', inorout integer default 0, title text not null, regex text not null, "
					+ "secretnumber text not null, incontactlist text default 'cl0', "
					+ "numberlabeled text not null, numberlabel text not null, contactgroup text not null, notcontactgroup text not null, "
					+ "roaming text not null, wireless text not null, "
					+ "removechars text not null, removecharsreplacement text not null, "
					+ "prefix text not null, suffix text not null, activedays text not null, "
					+ "activetimefrom text not null, activetimeto text not null, "
					+ "logcall text default 'def', callconfirm text default 'cc_no', lookupcaller text default 'lu_con', dialingapp text not null, autohandlecall text default 'hc_def', "
					+ "notifycall text default 'nc_def', "
					+ "notifybgcolour integer default "
					+ Color.BLACK
					+ ", "
					+ "notifyfontcolour integer default "
					+ Color.WHITE
					+ ", "
					+ "notifyfontsize integer default 12, "
					+ "notifygravity text default '" + MyApplication.gravityCenterHorizontal + "', "
					+ "notifyheight integer default 200, "
					+ "notifymessagetext text default '"
					+ MyApplication.getAppContext().getString(R.string.notify_call_text) + "', "
					+ "notifyposition text default '" + MyApplication.gravityCenter + "', "
					+ "notifyoffsetx integer default -70, "
					+ "notifyoffsety integer default 0, notifyvibrationmode text default 'vm_not', notifyvibration text default '0,20,100,20,1000', "
					+ "notifywidth integer default 400, "
					+ "networkoperatorcondition text default 'noc_ignore', networkoperator text not null, "
					+ "countrylocationcondition text default 'ylc_ignore', countrylocation text not null, "
					+ "simid text default 'sm_any'"
					+ ");";

	/**
	 * The name and version go to SQLiteOpenHelper, which calls onCreate for a new database or
	 * onUpgrade when the stored version is lower than this one.
	 */
	public RuleDatabaseHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// A fresh database gets every column here at once, so none of the upgrade steps apply to
		// it.
		db.execSQL(createTableSql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Adds every column that an older table lacks, then migrates old values.
		Cursor cur = db.query("ruleItems", null, null, null, null, null, null);

		if (cur.getColumnIndex("inorout") < 0) {
			db.execSQL("ALTER TABLE ruleItems ADD COLUMN inorout integer default 0;");
		}
		if (cur.getColumnIndex("incontactlist") < 0) {
			db.execSQL("ALTER TABLE ruleItems ADD COLUMN incontactlist text default 'cl0';");
		}
		if (cur.getColumnIndex("contactgroup") < 0) {
			db.execSQL("ALTER TABLE ruleItems ADD COLUMN contactgroup text default '';");
		}
		if (cur.getColumnIndex("logcall") < 0) {
			db.execSQL("ALTER TABLE ruleItems ADD COLUMN logcall text default 'def';");
		}
		if (cur.getColumnIndex("callconfirm") < 0) {
			db.execSQL("ALTER TABLE ruleItems ADD COLUMN callconfirm text default 'cc_no';");
		}
		if (cur.getColumnIndex("sortindex") < 0) {
			db.execSQL("ALTER TABLE ruleItems ADD COLUMN sortindex integer;");
			// Now set existing preference rules so that they are sorted as they previously would have been.
			Cursor sortIndexCursor = db.query("ruleItems", new String[] { "_id", "sortindex" }, null, null, null, null, null);
			if (sortIndexCursor.moveToFirst()) {
				do {
					// Each row's sortindex becomes its own _id, so rows with ids 3 and 8 get
					// sortindex 3 and 8 and keep their relative order.
					int _id = sortIndexCursor.getInt(sortIndexCursor.getColumnIndex("_id"));
					ContentValues newSortIndex = new ContentValues();
					newSortIndex.put("sortindex", _id);
					db.update("ruleItems", newSortIndex, "_id=" + _id, null);
				} while (sortIndexCursor.moveToNext());
			}
			sortIndexCursor.close();
		}
		if (cur.getColumnIndex("roaming") < 0) {
			db.execSQL("ALTER TABLE ruleItems ADD COLUMN roaming text default 'ro0';");
		}
		if (cur.getColumnIndex("lookupcaller") < 0) {
			db.execSQL("ALTER TABLE ruleItems ADD COLUMN lookupcaller text default 'lu_con';");
		}
		// Runs for any database older than version 25. A contactgroup column that was just added
		// above holds '' and is skipped by the length check.
		if (oldVersion < 25) {
			// convert existing contactgroup settings from group names to group ids.
			Map<String, String> groupNameIdMap = ContactAccessor.getInstance().getGroups(context);
			Cursor groupCursor = db.query("ruleItems", new String[] { "_id", "contactgroup" }, null, null, null, null, null);
			if (groupCursor.moveToFirst()) {
				do {
					int rowId = groupCursor.getInt(groupCursor.getColumnIndex("_id"));
					String oldListOfNames = (groupCursor.getString(groupCursor.getColumnIndex("contactgroup"))).trim();
					if (oldListOfNames.length() > 0) {
						StringTokenizer st = new StringTokenizer(oldListOfNames, ",");
						StringBuffer newListOfIds = new StringBuffer();
						while (st.hasMoreElements()) {
							// Each comma-separated name is looked up exactly as written, and names
							// with no matching group are dropped. With Family mapped to 3 and Work
							// to 7, 'Family,Work' becomes '3,7' and 'Family,Unknown' becomes '3'.
							String thisId = groupNameIdMap.get(st.nextElement());
							if (thisId != null) {
								newListOfIds.append(thisId + ",");
							}
						}
						// If no name matched, the row is not updated and keeps its old list of
						// names.
						if (newListOfIds.length() > 0) {
							// remove final comma
							newListOfIds.deleteCharAt(newListOfIds.length() - 1);
							// save
							ContentValues cv = new ContentValues();
							cv.put("contactgroup", newListOfIds.toString());
							db.update("ruleItems", cv, "_id=" + rowId, null);
						}
					}
				} while (groupCursor.moveToNext());
			}
			groupCursor.close();
		}

		if (cur.getColumnIndex("dialingapp") < 0) {
			db.execSQL("ALTER TABLE ruleItems ADD COLUMN dialingapp text default '';");
		}
		if (cur.getColumnIndex("autohandlecall") < 0) {
			db.execSQL("ALTER TABLE ruleItems ADD COLUMN autohandlecall text default 'hc_def';");
		}

		if (cur.getColumnIndex("wireless") < 0) {
			db.execSQL("ALTER TABLE ruleItems ADD COLUMN wireless text default 'wi0';");
		}

		if (cur.getColumnIndex("notcontactgroup") < 0) {
			db.execSQL("ALTER TABLE ruleItems ADD COLUMN notcontactgroup text default '';");
		}
		if (cur.getColumnIndex("numberlabeled") < 0) {
			db.execSQL("ALTER TABLE ruleItems ADD COLUMN numberlabeled text default 'nl0';");
		}
		if (cur.getColumnIndex("numberlabel") < 0) {
			db.execSQL("ALTER TABLE ruleItems ADD COLUMN numberlabel text default '';");
		}

		if (cur.getColumnIndex("secretnumber") < 0) {
			db.execSQL("ALTER TABLE ruleItems ADD COLUMN secretnumber text default 'sn2';");
		}

		if (cur.getColumnIndex("notifycall") < 0) {
			db.execSQL("ALTER TABLE ruleItems ADD COLUMN notifycall text default 'nc_def';");
		}
		// notifybgcolour alone decides whether all eleven notification columns below are added, so
		// they are assumed to be present or absent together; notifyvibrationmode is checked
		// separately further down.
		if (cur.getColumnIndex("notifybgcolour") < 0) {
			db.execSQL("ALTER TABLE ruleItems ADD COLUMN notifybgcolour integer default " + Color.BLACK + ";");
			db.execSQL("ALTER TABLE ruleItems ADD COLUMN notifyfontcolour integer default " + Color.WHITE + ";");
			db.execSQL("ALTER TABLE ruleItems ADD COLUMN notifyfontsize integer default 12;");
			db.execSQL("ALTER TABLE ruleItems ADD COLUMN notifygravity text default '" + MyApplication.gravityCenterHorizontal + "';");
			db.execSQL("ALTER TABLE ruleItems ADD COLUMN notifyheight integer default 200;");
			// The localized text is placed between single quotes inside the SQL statement.
			db.execSQL("ALTER TABLE ruleItems ADD COLUMN notifymessagetext text default '" + context.getText(R.string.notify_call_text).toString()
					+ "';");
			db.execSQL("ALTER TABLE ruleItems ADD COLUMN notifyposition text default '" + MyApplication.gravityCenter + "';");
			db.execSQL("ALTER TABLE ruleItems ADD COLUMN notifyoffsetx integer default -70;");
			db.execSQL("ALTER TABLE ruleItems ADD COLUMN notifyoffsety integer default 0;");
			db.execSQL("ALTER TABLE ruleItems ADD COLUMN notifyvibration text default '0,20,100,20,1000';");
			db.execSQL("ALTER TABLE ruleItems ADD COLUMN notifywidth integer default 400;");
		}

		if (cur.getColumnIndex("removecharsreplacement") < 0) {
			db.execSQL("ALTER TABLE ruleItems ADD COLUMN removecharsreplacement text default '';");
		}
		// updating old settings/options to new ones
		ContentValues lcvL = new ContentValues();
		// These rewrites run on every upgrade but match only legacy codes, so running them again
		// on a converted table changes nothing.
		lcvL.put("lookupcaller", "lu_con");
		db.update("ruleItems", lcvL, "lookupcaller= 'lu_no'", null);

		// The legacy callconfirm values yes, no, man and cha map onto cc_yes, cc_no, cc_man and
		// cc_cha; rows that already use cc_ values do not match.
		ContentValues cv1 = new ContentValues();
		cv1.put("callconfirm", "cc_yes");
		db.update("ruleItems", cv1, "callconfirm= 'yes'", null);

		ContentValues cv0 = new ContentValues();
		cv0.put("callconfirm", "cc_no");
		db.update("ruleItems", cv0, "callconfirm= 'no'", null);
		cv0.clear();

		ContentValues cv2 = new ContentValues();
		cv2.put("callconfirm", "cc_man");
		db.update("ruleItems", cv2, "callconfirm= 'man'", null);
		cv2.clear();

		ContentValues cv3 = new ContentValues();
		cv3.put("callconfirm", "cc_cha");
		db.update("ruleItems", cv3, "callconfirm= 'cha'", null);
		cv3.clear();

		if (cur.getColumnIndex("notifyvibrationmode") < 0) {
			db.execSQL("ALTER TABLE ruleItems ADD COLUMN notifyvibrationmode text default 'vm_not';");
		}

		// networkoperator alone decides whether five columns are added: the operator and country
		// conditions, their values, and simid.
		if (cur.getColumnIndex("networkoperator") < 0) {
			db.execSQL("ALTER TABLE ruleItems ADD COLUMN networkoperatorcondition text default 'noc_ignore';");
			db.execSQL("ALTER TABLE ruleItems ADD COLUMN networkoperator text default '';");
			db.execSQL("ALTER TABLE ruleItems ADD COLUMN countrylocationcondition text default 'ylc_ignore';");
			db.execSQL("ALTER TABLE ruleItems ADD COLUMN countrylocation text default '';");
			db.execSQL("ALTER TABLE ruleItems ADD COLUMN simid text default 'sm_any';");

		}
		// Closed only after the last check, because every getColumnIndex call above reads this
		// cursor.
		cur.close();
	}

}
