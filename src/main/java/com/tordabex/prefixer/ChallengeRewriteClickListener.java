package com.tordabex.prefixer;

import android.content.Context;
import android.widget.EditText;

import com.tordabex.prefixer.data.CallInfo;
import com.tordabex.prefixer.data.PrefixerRuleItem;

/**
 * Challenge button listener that calls the rewritten number when the answer is right.
 */
class ChallengeRewriteClickListener extends ChallengeCallClickListener {

	ChallengeRewriteClickListener(DialogActivity activity, EditText input, int difference, Context context,
			CallInfo callInfo, PrefixerRuleItem rule) {
		super(activity, input, difference, context, callInfo, rule);
	}

	/**
	 * The number to call: the one the rule rewrote.
	 */
	@Override
	String number(CallInfo callInfo) {
		return callInfo.getRewrittenNumber();
	}

}
