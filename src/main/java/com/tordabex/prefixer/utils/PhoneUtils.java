package com.tordabex.prefixer.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.tordabex.prefixer.Prefixer;
import com.tordabex.prefixer.data.PrefixerRuleItem;

/**
 * Helpers for placing calls past the outgoing rules.
 */
public class PhoneUtils {

	/**
	 * Tells whether the number rewritten by the rule would hold an '@' (from its replacement,
	 * prefix or suffix). Such a number cannot be handed back through the outgoing-call broadcast,
	 * so it has to be dialed anew.
	 */
	public static boolean hasAtSign(PrefixerRuleItem rule) {
		return rule.getRemoveCharsReplacement().contains("@") || rule.getPrefixText().contains("@")
				|| rule.getSuffixText().contains("@");
	}

	/**
	 * Sets dialingFixActive, so PrefixerOutgoing lets the next outgoing call through untouched
	 * (and clears the flag again), and with placeCall true places that call to the number.
	 * With placeCall false the caller places the call itself.
	 */
	public static void activateDialingFix(Context context, String number, boolean placeCall) {
		SharedPreferences.Editor editor = Prefixer.getPreferences(context).edit();
		editor.putBoolean("dialingFixActive", true);
		editor.commit();
		if (placeCall) {
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Uri.encode(number)));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // started from outside an activity
			context.startActivity(intent);
		}
	}

	/**
	 * Clears dialingFixActive, so the outgoing rules apply to the next call again.
	 */
	public static void deactivateDialingFix(Context context) {
		SharedPreferences.Editor editor = Prefixer.getPreferences(context).edit();
		editor.putBoolean("dialingFixActive", false);
		editor.commit();
	}
}
