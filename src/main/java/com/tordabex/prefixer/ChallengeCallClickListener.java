package com.tordabex.prefixer;

import android.content.Context;
import android.widget.EditText;

import com.tordabex.prefixer.data.CallInfo;
import com.tordabex.prefixer.data.PrefixerRuleItem;

/**
 * Challenge button listener that calls the original number when the answer is right: the typed
 * answer is checked against the difference as a typed password is against the stored one.
 */
class ChallengeCallClickListener extends PasswordCallClickListener {

	ChallengeCallClickListener(DialogActivity activity, EditText input, int difference, Context context,
			CallInfo callInfo, PrefixerRuleItem rule) {
		super(activity, String.valueOf(difference), input, context, callInfo, rule);
	}

}
