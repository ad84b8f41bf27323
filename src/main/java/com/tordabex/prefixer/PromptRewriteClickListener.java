package com.tordabex.prefixer;

import android.content.Context;

import com.tordabex.prefixer.data.CallInfo;
import com.tordabex.prefixer.data.PrefixerRuleItem;

/**
 * Call prompt button listener that calls the rewritten number.
 */
class PromptRewriteClickListener extends PromptCallClickListener {

	PromptRewriteClickListener(DialogActivity activity, CallInfo callInfo, Context context, PrefixerRuleItem rule) {
		super(activity, callInfo, context, rule);
	}

	/**
	 * The number to call: the one the rule rewrote.
	 */
	@Override
	String number(CallInfo callInfo) {
		return callInfo.getRewrittenNumber();
	}

}
