package com.tordabex.prefixer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.PhoneNumberUtils;

import com.tordabex.prefixer.data.PrefixerRuleItem;
import com.tordabex.prefixer.utils.PhoneUtils;

import java.util.List;

/**
 * Rewrites outgoing numbers via the ordered ACTION_NEW_OUTGOING_CALL broadcast.
 */
public class PrefixerOutgoing extends Prefixer
{

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if(intent.getAction().equalsIgnoreCase(Intent.ACTION_NEW_OUTGOING_CALL))
		{
			// Read preferences
			SharedPreferences prefServiceAccess = getPreferences(context);
			if(prefServiceAccess.getBoolean("prefixerActive", true) == false)
			{
				return;
			}

			// Read number
			String number = getResultData();
			// Fall back to the dialed number if no result data is present
			if(number == null)
			{
				number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
			}

			// If Emergency number
			if(PhoneNumberUtils.isEmergencyNumber(number))
			{
				// Do not try anything; make the emergency call directly
			}
			// Normal phone number
			else
			{
				// If the dialing fix is not active
				if(prefServiceAccess.getBoolean("dialingFixActive", false) == false)
				{
					// Retrieve the outgoing rules
					List rules = getRules(context, 0);
					int ruleCount = rules.size();
					// Unpaid users only get the first rule
					if(MyApplication.isPaidUser(context) == false)
					{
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
						if(shouldApplyRule(context, rule, number, intent))
						{
							MyApplication.incrementRuleTriggered();

							// If the dialing fix is needed
							if(prefServiceAccess.getBoolean("dialingFixNeeded", false))
							{
								// Cancels the original call before applyRule places it again
								// through the dialing fix.
								setResultData(null);
								applyRule(context, rule, number, true);
							}
							else
							{
								applyRule(context, rule, number, false);
							}
							ruleTriggered = true;
							break; // exit the rules processing loop
						}
					}
					if(!ruleTriggered)
					{
						MyApplication.incrementRuleNotTriggered();
					}
				}
				// If the dialing fix is active
				else
				{
					PhoneUtils.deactivateDialingFix(context);
				}
			}
		}
	}

}
