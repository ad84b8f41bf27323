package com.tordabex.prefixer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;

import com.tordabex.prefixer.data.PrefixerRuleItem;

import java.util.List;

/**
 * Handles phone state changes: rules run on ringing, the call is timed from off-hook, and the log
 * is written on idle.
 */
public class PrefixerIncomingAndState extends Prefixer
{

	@Override
	public void onReceive(Context context, Intent intent)
	{
		SharedPreferences prefs = Prefixer.getPreferences(context);
		// The master switch defaults to on when it has never been set.
		if(prefs.getBoolean("prefixerActive", true) == false)
		{
			return;
		}

		if(intent.getAction().equalsIgnoreCase(TelephonyManager.ACTION_PHONE_STATE_CHANGED))
		{
			if(intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_RINGING))
			{
				String incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
				// If we don't know the caller phone number
				// OR if the incoming number is a "normal" phone number
				if(incomingNumber == null || (incomingNumber != null && PhoneNumberUtils.isGlobalPhoneNumber(incomingNumber)))
				{
					// Save that the phone is ringing
					setPhoneIsRinging(context, true);
					// Retrieve the incoming rules
					List rules = getRules(context, 1);
					int ruleCount = rules.size();
					// Unpaid users only get the first rule
					if(MyApplication.isPaidUser(context) == false)
					{
						// Limits the rule count to 1, and shows the upgrade notice only when more
						// rules exist.
						ruleCount = PrefixerUtilities.min(rules.size(), 1);
						if(ruleCount < rules.size())
						{
							MyApplication.notifyUser(context, true, false);
						}
					}

					boolean ruleTriggered = false;
					for(int i = 0; i < ruleCount; i++)
					{
						PrefixerRuleItem rule = (PrefixerRuleItem)rules.get(i);
						if(shouldApplyRule(context, rule, incomingNumber, intent))
						{
							MyApplication.incrementRuleTriggered();
							applyRule(context, rule, incomingNumber, false);
							ruleTriggered = true;
							// Only the first matching rule is applied, so earlier rules take
							// priority.
							break; // exit the rules processing loop
						}
					}
					if(!ruleTriggered)
					{
						MyApplication.incrementRuleNotTriggered();
					}
				}
			}
			// If the call has ended
			else if(intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_IDLE))
			{
				// The phone no longer rings; release notification and ringer settings, then write the call log
				setPhoneIsRinging(context, false);
				NotificationToast.dismissNotification(context);
				AutoHandleCallIntentService.restoreRingerMode();
				logCall(context);
			}
			// If the call was picked up
			else if(intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_OFFHOOK))
			{
				// The phone no longer rings; release notification and ringer settings, then start timing the call
				setPhoneIsRinging(context, false);
				NotificationToast.dismissNotification(context);
				AutoHandleCallIntentService.restoreRingerMode();
				saveCallStart(context);
			}
		}
	}
}
