package com.tordabex.prefixer;

import android.content.Context;
import android.content.DialogInterface;

import com.tordabex.prefixer.data.CallInfo;
import com.tordabex.prefixer.data.PrefixerRuleItem;
import com.tordabex.prefixer.utils.PhoneUtils;

/**
 * Call prompt button listener that calls the original number.
 */
class PromptCallClickListener implements DialogInterface.OnClickListener {
	final DialogActivity activity;
	private final CallInfo callInfo;
	private final Context context;

	PromptCallClickListener(DialogActivity activity, CallInfo callInfo, Context context, PrefixerRuleItem rule) {
		this.activity = activity;
		this.callInfo = callInfo;
		this.context = context;
	}

	/**
	 * Calls {@link #number}, past the outgoing rules, and closes the activity.
	 */
	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		PhoneUtils.activateDialingFix(context, number(callInfo), true);
		activity.scheduleDismiss();
	}

	/**
	 * The number to call: the one as dialled.
	 */
	String number(CallInfo callInfo) {
		return callInfo.getOriginalNumber();
	}

}
