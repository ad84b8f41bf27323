package com.tordabex.prefixer;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.tordabex.prefixer.data.CallInfo;
import com.tordabex.prefixer.data.PrefixerRuleItem;
import com.tordabex.prefixer.utils.PhoneUtils;

/**
 * Password button listener that calls the original number when the password is right.
 */
class PasswordCallClickListener implements DialogInterface.OnClickListener {
	final DialogActivity activity;
	private final String password;
	private final EditText input;
	private final Context context;
	private final CallInfo callInfo;

	PasswordCallClickListener(DialogActivity activity, String password, EditText input, Context context,
			CallInfo callInfo, PrefixerRuleItem rule) {
		this.activity = activity;
		this.password = password;
		this.input = input;
		this.context = context;
		this.callInfo = callInfo;
	}

	/**
	 * Compares the typed password with the stored one, tells the user, calls {@link #number}
	 * when it is right and closes the activity.
	 */
	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		boolean correct = password.equals(input.getText().toString());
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
