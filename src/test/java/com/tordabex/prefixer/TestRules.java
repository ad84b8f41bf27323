package com.tordabex.prefixer;

import com.tordabex.prefixer.data.PrefixerRuleDBAdapter;
import com.tordabex.prefixer.data.PrefixerRuleItem;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * Test data: rules stored the way the editor stores them.
 */
final class TestRules {

	private TestRules() {
	}

	/** An enabled rule for the direction (0 outgoing, 1 incoming) with the default conditions. */
	static PrefixerRuleItem rule(int mode, String regex) {
		PrefixerRuleItem rule = new PrefixerRuleItem();
		rule.setEnabled(true);
		rule.setMode(mode);
		rule.setTitle("Rule " + regex);
		rule.setRegex(regex);
		return rule;
	}

	/** Stores the rule in the app's database and returns it with its new id. */
	static PrefixerRuleItem store(PrefixerRuleItem rule) {
		PrefixerRuleDBAdapter db = new PrefixerRuleDBAdapter(RuntimeEnvironment.getApplication());
		db.open();
		rule.setRuleId((int) db.insertRuleItem(rule));
		db.close();
		return rule;
	}

	/** The rule as the database holds it now. */
	static PrefixerRuleItem load(int ruleId) {
		PrefixerRuleDBAdapter db = new PrefixerRuleDBAdapter(RuntimeEnvironment.getApplication());
		db.open();
		PrefixerRuleItem rule = db.getRuleItem(ruleId);
		db.close();
		return rule;
	}

	/** The phone's contacts provider, with no contacts: applying a rule looks the number up. */
	static void noContacts() {
		ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new EmptyProvider());
	}

	/** A provider of the phone's with no rows; the test providers override what they serve. */
	static class EmptyProvider extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return new MatrixCursor(projection);
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
