package com.tordabex.prefixer;

import android.content.Context;
import android.widget.EditText;

import com.tordabex.prefixer.data.CallInfo;
import com.tordabex.prefixer.data.PrefixerRuleItem;

/**
 * Password button listener that calls the rewritten number when the password is right.
 */
class PasswordRewriteClickListener extends PasswordCallClickListener {

	PasswordRewriteClickListener(DialogActivity activity, String password, EditText input, Context context,
			CallInfo callInfo, PrefixerRuleItem rule) {
		super(activity, password, input, context, callInfo, rule);
	}

	/**
	 * The number to call: the one the rule rewrote.
	 */
	@Override
	String number(CallInfo callInfo) {
		return callInfo.getRewrittenNumber();
	}

}
