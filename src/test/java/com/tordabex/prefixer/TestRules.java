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
		ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return new MatrixCursor(p); }
			public String getType(Uri u) { return null; }
			public Uri insert(Uri u, ContentValues v) { return null; }
			public int delete(Uri u, String s, String[] a) { return 0; }
			public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		});
	}
}
