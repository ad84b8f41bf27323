/*
 * Shows one alert dialog for an outgoing call that matched a rule, chosen by the intent action: a
 * plain prompt, a subtraction challenge or a password question. Each dialog shows the contact, or
 * the unknown label with the dialled number, and adds the rewritten number and a second call
 * button when the rule changed the number. The button listeners receive this activity, the call
 * info and the rule. The helpers below finish the activity after a delay and show result toasts.
 */
package com.tordabex.prefixer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.PasswordTransformationMethod;
import android.view.ContextThemeWrapper;
import android.widget.EditText;
import android.widget.Toast;

import com.tordabex.prefixer.data.CallInfo;
import com.tordabex.prefixer.data.PrefixerRuleItem;

import java.util.Random;

/**
 * Activity used to show the dialogs when a rule is triggered for an outgoing call.
 * 
 */
public class DialogActivity extends Activity {
	
	/**
	 * Activity life cycle method handling and showing all the dialogs used
	 * when an outgoing call number matches a rule.
	 * 
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// callInfo must be present for any of the three actions, since each branch dereferences
		// it.
		CallInfo callInfo = (CallInfo)this.getIntent().getParcelableExtra("com.tordabex.prefixer.CALL_INFO");
		final PrefixerRuleItem rule = (PrefixerRuleItem)this.getIntent().getParcelableExtra("com.tordabex.prefixer.RULE");
		
		// Wraps this activity in the Holo dialog theme, so the dialog is styled by it whatever the
		// activity's own theme is.
		ContextThemeWrapper cMenu = new ContextThemeWrapper(this,
				android.R.style.Theme_Holo_Dialog);
		AlertDialog.Builder builder = new AlertDialog.Builder(cMenu);
		builder.setIcon(R.drawable.ic_launcher);
		// Cancelling the dialog also finishes the activity, which exists only to host it.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {				
				finish();			
			}	
		});
		
		// getAction() must be non-null; an intent with any other action shows no dialog and leaves
		// the activity open.
		if (this.getIntent().getAction().equals("com.tordabex.prefixer.CALL_PROMPT")) {
			this.setTitle(R.string.call_prompt);
			builder.setTitle(R.string.call_prompt);
			// The message starts with two lines, name then number, e.g. the unknown label on one
			// line and 0701234 on the next.
			String nameAndNumber = "";
			if (callInfo.getContact() != null) {
				nameAndNumber += callInfo.getContact().getName() + "\n" + callInfo.getContact().getNumber(); 
			}
			else {
				nameAndNumber += this.getText(R.string.call_unknown) + "\n" + callInfo.getIncomingNumber();
			}
			builder.setPositiveButton(R.string.call_prompt_ask_call, new PromptCallClickListener(this, callInfo, this, rule));
			// The rewrite line and neutral button appear only when the numbers differ; equals
			// compares exactly, so any change in formatting also counts.
			if (!callInfo.getIncomingNumber().equals(callInfo.getRewrittenNumber())) {
				nameAndNumber += "\n\n" + String.format(this.getText(R.string.call_rewrite).toString(), callInfo.getRewrittenNumber());
				builder.setNeutralButton(R.string.call_rewrite_call, new PromptRewriteClickListener(this, callInfo, this, rule));
			}
			builder.setNegativeButton(R.string.call_prompt_ignore_call, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					finish();
				}
			});
			builder.setMessage(nameAndNumber);
			builder.show();
		}
		else if (this.getIntent().getAction().equals("com.tordabex.prefixer.CALL_CHALLENGE")) {
			this.setTitle(R.string.call_challenge);
			builder.setTitle(R.string.call_challenge);
			String nameAndNumber = "";
			if (callInfo.getContact() != null) {
				nameAndNumber += callInfo.getContact().getName() + "\n" + callInfo.getContact().getNumber(); 
			}
			else {
				nameAndNumber += this.getText(R.string.call_unknown) + "\n" + callInfo.getIncomingNumber();
			}
			if (!callInfo.getIncomingNumber().equals(callInfo.getRewrittenNumber())) {
				nameAndNumber += "\n\n" + String.format(this.getText(R.string.call_rewrite).toString(), callInfo.getRewrittenNumber());
			}
			// Subtraction challenge
			int firstDigit = this.randomInt(100);
			int secondDigit = this.randomInt(100);
			int difference = firstDigit - secondDigit;
			
			// The format string receives three arguments: the first operand, the minus sign and
			// the second operand.
			nameAndNumber += "\n\n" + String.format(this.getText(R.string.call_challenge_message).toString(), firstDigit, "-", secondDigit);
			builder.setMessage(nameAndNumber);
			final EditText input = new EditText(this);
			builder.setView(input);
			// The call and rewrite listeners receive the input field and the expected difference.
			builder.setPositiveButton(R.string.call_prompt_ask_call, new ChallengeCallClickListener(this, input, difference, this, callInfo, rule));
			if (!callInfo.getIncomingNumber().equals(callInfo.getRewrittenNumber())) {
				builder.setNeutralButton(R.string.call_rewrite_call, new ChallengeRewriteClickListener(this, input, difference, this, callInfo, rule));
			}
			// In this dialog the ignore button uses a retry listener instead of finishing
			// directly.
			builder.setNegativeButton(R.string.call_prompt_ignore_call, new DialogRetryListener(this));
			
			// Finally show all
			builder.show();
		}
		else if (this.getIntent().getAction().equals("com.tordabex.prefixer.CALL_PWD")) {
			this.setTitle(R.string.call_question_pwd);
			builder.setTitle(R.string.call_question_pwd);
			String nameAndNumber = "";
			if (callInfo.getContact() != null) {
				nameAndNumber += callInfo.getContact().getName() + "\n" + callInfo.getContact().getNumber(); 
			}
			else {
				nameAndNumber += this.getText(R.string.call_unknown) + "\n" + callInfo.getIncomingNumber();
			}
			if (!callInfo.getIncomingNumber().equals(callInfo.getRewrittenNumber())) {
				nameAndNumber += "\n\n" + String.format(this.getText(R.string.call_rewrite).toString(), callInfo.getRewrittenNumber());
			}
			int firstDigit = this.randomInt(100);
			int secondDigit = this.randomInt(100);
			int difference = firstDigit - secondDigit;
			
			nameAndNumber += "\n\n" + this.getText(R.string.call_question_pwd_message);
			builder.setMessage(nameAndNumber);
			final EditText input = new EditText(this);
			// Masks the typed text as a password.
			input.setTransformationMethod(new PasswordTransformationMethod());
			builder.setView(input);
			// The expected password is read once from the secure preferences file when the dialog
			// is built.
			final String confirmCallPwd = MyApplication.getInstance().getSecurePreferences().getString("callConfirmPassword", "");
			builder.setPositiveButton(R.string.call_prompt_ask_call, new PasswordCallClickListener(this, confirmCallPwd, input, this, callInfo, rule));
			if (!callInfo.getIncomingNumber().equals(callInfo.getRewrittenNumber())) {
				builder.setNeutralButton(R.string.call_rewrite_call, new PasswordRewriteClickListener(this, confirmCallPwd, input, this, callInfo, rule));
			}
			builder.setNegativeButton(R.string.call_prompt_ignore_call, new PasswordRetryListener(this));
			
			// Finally show all
			builder.show();
		}
		
	}
	
	/**
	 * Generates a random integer below the specified value
	 * @param max Exclusive upper bound
	 * @return Random value from 0 to max - 1
	 */
	private int randomInt(int max) {
		// nextInt(max) needs max greater than zero and returns 0 to max - 1, e.g. 100 gives 0 to
		// 99.
		Random generator = new Random();
		return generator.nextInt(max);
	}
	
	protected void scheduleDismiss() {
		// The Handler binds to the calling thread's looper, so this must run on a thread that has
		// one, such as the main thread; the activity finishes 2.5 seconds later.
		Handler h = new Handler();
		h.postDelayed (new Runnable () {
			public void run() {
				DialogActivity.this.finish();
			} 				
		}, 2500);
	}
	
	/**
	 * Chooses the correct or incorrect challenge text and shows it through the given context.
	 */
	final void showAnswerToast(Context ctx, boolean correct) {
		if (correct)
			Toast.makeText(ctx, ctx.getText(R.string.call_challenge_correct), Toast.LENGTH_LONG).show ();
		else
			Toast.makeText(ctx, ctx.getText(R.string.call_challenge_incorrect), Toast.LENGTH_LONG).show ();
	}
	
	/**
	 * Chooses the text for whether the call record was deleted.
	 */
	final void showDeleteToast(Context ctx, boolean correct) {
		if (correct)
			Toast.makeText(ctx, ctx.getText(R.string.call_record_deleted), Toast.LENGTH_LONG).show ();
		else
			Toast.makeText(ctx, ctx.getText(R.string.call_record_cannot_deleted), Toast.LENGTH_LONG).show ();
	}
	
	/**
	 * Finishes this activity
	 */
	@Override
	public void finish() {
		super.finish();
	}
	
	/**
	 * Invoked when the back button is pressed, closes this activity.
	 */
	@Override
	public void onBackPressed() {
	    // Finishes explicitly, then lets the default back handling run as well.
	    this.finish();
	    super.onBackPressed();  
	}
}
