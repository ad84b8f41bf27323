package com.tordabex.prefixer;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.tordabex.prefixer.data.CallInfo;
import com.tordabex.prefixer.data.PrefixerRuleItem;
import com.tordabex.prefixer.utils.PhoneUtils;

/**
 * Challenge button listener that calls the original number when the answer is right.
 */
class ChallengeCallClickListener implements DialogInterface.OnClickListener {
	final DialogActivity activity;
	private final EditText input;
	private final int sum;
	private final Context context;
	private final CallInfo callInfo;

	ChallengeCallClickListener(DialogActivity activity, EditText input, int sum, Context context,
			CallInfo callInfo, PrefixerRuleItem rule) {
		this.activity = activity;
		this.input = input;
		this.sum = sum;
		this.context = context;
		this.callInfo = callInfo;
	}

	/**
	 * Compares the typed answer with the result, tells the user, calls {@link #number}
	 * when it is right and closes the activity.
	 */
	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		boolean correct = String.valueOf(sum).equals(input.getText().toString());
		activity.showAnswerToast(context, correct);
		if (correct) {
			PhoneUtils.activateDialingFix(context, number(callInfo), true);
		}
		activity.scheduleDismiss();
	}

	/**
	 * The number to call: the one as dialled.
	 */
	String number(CallInfo callInfo) {
		return callInfo.getOriginalNumber();
	}

}
