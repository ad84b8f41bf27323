package com.tordabex.prefixer;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Time;
import android.widget.Toast;

import com.tordabex.prefixer.data.CallInfo;
import com.tordabex.prefixer.data.ContactAccessor;
import com.tordabex.prefixer.data.ContactInfo;
import com.tordabex.prefixer.data.PrefixerRuleDBAdapter;
import com.tordabex.prefixer.data.PrefixerRuleItem;
import com.tordabex.prefixer.utils.PhoneUtils;
import com.tordabex.prefixer.utils.TelephonyInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Base receiver for the incoming and outgoing call receivers. Rule matching, number rewriting and
 * call-log bookkeeping live here; state is kept in shared preferences because each broadcast gets
 * a fresh receiver instance.
 */
public abstract class Prefixer extends BroadcastReceiver
{

	/**
	 * Every receiver and helper reads and writes this one preferences file, so keys written here
	 * are seen by the other receivers.
	 */
	public static SharedPreferences getPreferences(Context context)
	{
		return context.getSharedPreferences("com.tordabex.prefixer_preferences", Context.MODE_PRIVATE);
	}

	protected static void setPhoneIsRinging(Context context, boolean ringing)
	{
		SharedPreferences.Editor editor = Prefixer.getPreferences(context).edit();
		editor.putBoolean("phoneIsRinging", ringing);
		editor.commit();
	}

	/**
	 * Holds one pending call-log entry until the call ends. A later save overwrites an earlier one
	 * that was never logged.
	 */
	protected void saveNumberToLog(Context context, String numberToSave, boolean wasOutgoingCall)
	{
		SharedPreferences.Editor editor = Prefixer.getPreferences(context).edit();
		editor.putString("numberToLogNumber", numberToSave);
		editor.putBoolean("numberToLogWasOutgoing", wasOutgoingCall);
		editor.commit();
	}

	protected void clearNumberToLog(Context context)
	{
		SharedPreferences.Editor editor = Prefixer.getPreferences(context).edit();
		// An empty number marks "nothing pending"; logCall only writes an entry when the stored
		// number is non-empty.
		editor.putString("numberToLogNumber", "");
		editor.putBoolean("numberToLogWasOutgoing", false);
		editor.commit();
	}

	protected void saveCallStart(Context context)
	{
		SharedPreferences.Editor editor = Prefixer.getPreferences(context).edit();
		editor.putLong("callDurationStart", getNowMillis());
		editor.commit();
	}

	protected void clearCallStart(Context context)
	{
		SharedPreferences.Editor editor = Prefixer.getPreferences(context).edit();
		// -1 marks "no call start recorded"; getCallDuration only measures when the stored value
		// is above -1.
		editor.putLong("callDurationStart", -1);
		editor.commit();
	}

	private long getNowMillis()
	{
		Time time = new Time();
		time.setToNow();
		return time.toMillis(false);
	}

	/**
	 * Builds one rule item per row of getEnabledRuleItems for the given direction (0 outgoing, 1
	 * incoming), keeping the row order. The loop checks rules in this order and stops at the first
	 * match, so the order decides which rule wins.
	 */
	protected List getRules(Context context, int inOrOut)
	{
		PrefixerRuleDBAdapter dbAdapter = new PrefixerRuleDBAdapter(context);
		dbAdapter.open();
		Cursor cursor = dbAdapter.getEnabledRuleItems(inOrOut);
		List rules = new ArrayList();

		if(cursor.moveToFirst())
		{
			do
			{
				// Read the cursor
				int id = cursor.getInt(cursor.getColumnIndex("_id"));
				int sortIndex = cursor.getInt(cursor.getColumnIndex("sortindex"));
				// Enabled is stored as text. Only "true", in any letter case, counts as enabled;
				// any other text means disabled.
				boolean enabled = cursor.getString(cursor.getColumnIndex("enabled"))
						.equalsIgnoreCase("true");
				int ruleMode = cursor.getInt(cursor.getColumnIndex("inorout"));
				String title = cursor.getString(cursor.getColumnIndex("title"));
				String matchNumberPattern = cursor.getString(cursor.getColumnIndex("regex"));
				String secretNumber = cursor.getString(cursor.getColumnIndex("secretnumber"));
				String contactList = cursor.getString(cursor.getColumnIndex("incontactlist"));
				String numberLabeled = cursor.getString(cursor.getColumnIndex("numberlabeled"));
				String numberLabel = cursor.getString(cursor.getColumnIndex("numberlabel"));
				String contactGroup = cursor.getString(cursor.getColumnIndex("contactgroup"));
				String excludedGroups = cursor.getString(cursor.getColumnIndex("notcontactgroup"));
				String roaming = cursor.getString(cursor.getColumnIndex("roaming"));
				String wifi = cursor.getString(cursor.getColumnIndex("wireless"));
				String removeCharactersPattern = cursor.getString(cursor
						.getColumnIndex("removechars"));
				String removeCharactersReplaceString = cursor.getString(cursor
						.getColumnIndex("removecharsreplacement"));
				String prefixToAdd = cursor.getString(cursor.getColumnIndex("prefix"));
				String suffixToAdd = cursor.getString(cursor.getColumnIndex("suffix"));
				String activeDays = cursor.getString(cursor.getColumnIndex("activedays"));
				String activeTimeFrom = cursor.getString(cursor.getColumnIndex("activetimefrom"));
				String activeTimeTo = cursor.getString(cursor.getColumnIndex("activetimeto"));
				String callLog = cursor.getString(cursor.getColumnIndex("logcall"));
				String callConfirmDialog = cursor.getString(cursor.getColumnIndex("callconfirm"));
				String callerLookup = cursor.getString(cursor.getColumnIndex("lookupcaller"));
				String dialingAppIntent = cursor.getString(cursor.getColumnIndex("dialingapp"));
				String autoHandleCondition = cursor.getString(cursor.getColumnIndex("autohandlecall"));
				String showNotification = cursor.getString(cursor
						.getColumnIndex("notifycall"));
				String notificationMessageText = cursor.getString(cursor
						.getColumnIndex("notifymessagetext"));
				String notificationVibrationMode = cursor.getString(cursor.getColumnIndex("notifyvibrationmode"));
				String notificationVibrationPattern = cursor.getString(cursor
						.getColumnIndex("notifyvibration"));
				String notificationPosition = cursor.getString(cursor
						.getColumnIndex("notifyposition"));
				int notificationWidth = cursor.getInt(cursor.getColumnIndex("notifywidth"));
				int notificationHeight = cursor
						.getInt(cursor.getColumnIndex("notifyheight"));
				int notificationOffsetX = cursor
						.getInt(cursor.getColumnIndex("notifyoffsetx"));
				int notificationOffsetY = cursor
						.getInt(cursor.getColumnIndex("notifyoffsety"));
				int notificationBackgroundColor = cursor.getInt(cursor
						.getColumnIndex("notifybgcolour"));
				int notificationFontColor = cursor
						.getInt(cursor.getColumnIndex("notifyfontcolour"));
				int notificationFontSize = cursor
						.getInt(cursor.getColumnIndex("notifyfontsize"));
				String notificationGravity = cursor
						.getString(cursor.getColumnIndex("notifygravity"));
				String networkOperatorCondition = cursor.getString(cursor
						.getColumnIndex("networkoperatorcondition"));
				String networkOperator = cursor.getString(cursor.getColumnIndex("networkoperator"));
				String countryLocationCondition = cursor.getString(cursor
						.getColumnIndex("countrylocationcondition"));
				String countryLocation = cursor.getString(cursor.getColumnIndex("countrylocation"));
				String simId = cursor.getString(cursor.getColumnIndex("simid"));

				// Add this rule to the list
				rules.add(new PrefixerRuleItem(id, sortIndex, enabled, ruleMode, title, matchNumberPattern, secretNumber,
						contactList, numberLabeled, numberLabel, contactGroup, excludedGroups, roaming, wifi,
						removeCharactersPattern, removeCharactersReplaceString, prefixToAdd, suffixToAdd, activeDays,
						activeTimeFrom, activeTimeTo, callLog, callConfirmDialog, callerLookup, dialingAppIntent, autoHandleCondition,
						showNotification, notificationMessageText, notificationVibrationMode, notificationVibrationPattern,
						notificationPosition, notificationWidth, notificationHeight, notificationOffsetX, notificationOffsetY,
						notificationBackgroundColor, notificationFontColor, notificationFontSize, notificationGravity,
						networkOperatorCondition, networkOperator, countryLocationCondition, countryLocation, simId));
			}
			while(cursor.moveToNext());
		}

		// Both the cursor and the adapter are closed before returning, so the caller only ever
		// holds plain items.
		cursor.close();
		dbAdapter.close();
		return rules;
	}

	/**
	 * Every criterion acts as a filter: the first one that fails returns false, and a rule that
	 * passes them all still has to be within its active days and time window.
	 */
	protected boolean shouldApplyRule(Context context, PrefixerRuleItem rule, String phoneNumber, Intent intent)
	{
		// Checks if this rule should be applied to this particular call.
		// Compile the regex
		Pattern pattern = null;
		try
		{
			pattern = Pattern.compile(rule.getRegex());
		}
		catch(PatternSyntaxException e)
		{
			// if the regex was malformed, don't match
			Toast.makeText(context, context.getText(R.string.prefixer_rule_malformed) + ": \"" + rule.getTitle() + "\"",
					Toast.LENGTH_SHORT).show();
			// A malformed match pattern shows a toast naming the rule and skips it; the call goes
			// on to the next rule.
			return false;
		}

		// Check caller number
		if(phoneNumber == null)
		{
			// Hidden number: the secret number setting decides
			if(rule.getSecretNumber().equalsIgnoreCase("sn2"))
			{
				// With a hidden number, only "sn2" rejects the rule. The number, contact, label
				// and group checks are all skipped.
				return false;
			}
		}
		else
		{
			// If the phone number does not match the match string, return
			if(pattern.matcher(phoneNumber).matches() == false)
			{
				return false;
			}
			// If the caller is not in contact list and we want to check that
			if(rule.getInContactList().equalsIgnoreCase("cl0") == false)
			{
				boolean userIsInContacts = ContactAccessor.getInstance().hasContact(context, phoneNumber);
				if((userIsInContacts && rule.getInContactList().equalsIgnoreCase("cl2"))
						|| (!userIsInContacts && rule.getInContactList().equalsIgnoreCase("cl1")))
				{
					return false;
				}
			}
			// If we want to check if the caller is in the right labels and groups
			if(rule.getInContactList().equalsIgnoreCase("cl1"))
			{
				// Read contact info
				ContactInfo contactInfo = ContactAccessor.getInstance().findContact(context, phoneNumber);
				// If we want to check labels
				if(rule.getNumberLabeled().equalsIgnoreCase("nl0") == false)
				{
					// If the number doesn't have the correct label
					List labelList = Arrays.asList(rule.getNumberLabel().split(","));
					// The labels are split on commas with no trimming, so "Home, Work" produces "
					// Work" with a leading space, which will not match "Work".
					if(rule.getNumberLabeled().equalsIgnoreCase("nl1") && !labelList.contains(contactInfo.getLabel())
							|| rule.getNumberLabeled().equalsIgnoreCase("nl2") && labelList.contains(contactInfo.getLabel()))
					{
						return false;
					}
				}
				Map groupMap = ContactAccessor.getInstance().getGroups(context);
				// If we want to check groups
				if(!TextUtils.isEmpty(rule.getContactGroups()))
				{
					boolean atLeastOneContactInGroup = false;
					for(Iterator iter = contactInfo.getGroupIds().iterator(); iter.hasNext();)
					{
						String groupId = (String)iter.next();
						// The contact's group ids are mapped through the group map before being
						// compared with the rule's group list.
						if(rule.getContactGroupList().contains(groupMap.get(groupId)))
						{
							atLeastOneContactInGroup = true;
						}
					}
					// If no contacts in the specified groups were found
					if(!atLeastOneContactInGroup)
					{
						return false;
					}
				}
				// If we want to check excluded groups
				if(!TextUtils.isEmpty(rule.getExcludedGroups()))
				{
					boolean atLeastOneContactInExcludedGroup = false;
					for(Iterator iter = contactInfo.getGroupIds().iterator(); iter.hasNext();)
					{
						String groupId = (String)iter.next();
						if(rule.getExcludedGroupList().contains(groupMap.get(groupId)))
						{
							atLeastOneContactInExcludedGroup = true;
						}
					}
					// If a contact in the specified excluded groups was found
					if(atLeastOneContactInExcludedGroup)
					{
						return false;
					}
				}
			}
		}

		// Check if we are roaming
		if(rule.getRoaming().equalsIgnoreCase("ro0") == false)
		{
			TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			// If we are roaming and the criteria wants non roaming OR if we are not roaming and the criteria wants roaming
			if((telephonyManager.isNetworkRoaming() && rule.getRoaming().equalsIgnoreCase("ro2"))
					|| (!telephonyManager.isNetworkRoaming() && rule.getRoaming().equalsIgnoreCase("ro1")))
			{
				return false;
			}
		}

		TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

		// Check if we are connected to the criteria network operator
		if(rule.getNetworkOperatorCondition().equalsIgnoreCase("noc_ignore") == false)
		{
			TelephonyInfo telephonyInfo = TelephonyInfo.getInstance(context);
			String networkOperator = "";
			// If this phone has two SIM slots
			if(telephonyInfo.isDualSim(false))
			{
				// Get the SIM slot being used (0=slot1, 1=slot2)
				int simSlot = getSimSlot(intent);
				// If we do not know which slot is being used, skip this rule silently
				if(simSlot == -1)
				{
					// On a dual-SIM phone where the intent names no slot, a rule with an operator
					// condition is skipped rather than guessed.
					return false;
				}

				// Read the network operator of the slot
				if(simSlot == 0)
				{
					networkOperator = telephonyInfo.getOperatorNameSim1();
				}
				else if(simSlot == 1)
				{
					networkOperator = telephonyInfo.getOperatorNameSim2();
				}
			}
			// If only single SIM
			else
			{
				networkOperator = telephonyManager.getNetworkOperatorName();
			}
			// If we have a network operator
			if(networkOperator != null && networkOperator.length() > 0)
			{
				// If not connected to any of the criteria operators
				// or if we are connected to an excluded operator
				if((rule.getNetworkOperatorCondition().equalsIgnoreCase("noc_yes") && !rule.getNetworkOperators().contains(networkOperator))
						|| (rule.getNetworkOperatorCondition().equalsIgnoreCase("noc_no") && rule.getNetworkOperators().contains(networkOperator)))
				{
					return false;
				}
			}
		}

		// Check if we are currently in the criteria location ISO country code
		if(rule.getCountryLocationCondition().equalsIgnoreCase("ylc_ignore") == false)
		{
			String countryISOCode = telephonyManager.getNetworkCountryIso();
			// An empty country code, for example with no network, skips the location check.
			if(countryISOCode != null && countryISOCode.length() > 0)
			{
				// If not currently in any of the criteria locations
				// or if we are currently in an excluded location
				if((rule.getCountryLocationCondition().equalsIgnoreCase("ylc_yes") && !rule.getCountryLocations().contains(countryISOCode))
						|| (rule.getCountryLocationCondition().equalsIgnoreCase("ylc_no") && rule.getCountryLocations().contains(countryISOCode)))
				{
					return false;
				}
			}
		}

		// Check which SIM is being used for the call (slot1 (0) / slot2 (1))
		if(rule.getSimSlotCondition().equalsIgnoreCase("sm_any") == false)
		{
			TelephonyInfo telephonyInfo = TelephonyInfo.getInstance(context);
			// On a single-SIM phone the slot setting is ignored.
			if(telephonyInfo.isDualSim(false))
			{
				int simSlot = getSimSlot(intent);
				// If we do not know which slot is being used, skip this rule
				if(simSlot == -1)
				{
					return false;
				}
				// If using another SIM than the criteria SIM
				if((rule.getSimSlotCondition().equalsIgnoreCase("sm_slot1") && simSlot != 0)
						|| (rule.getSimSlotCondition().equalsIgnoreCase("sm_slot2") && simSlot != 1))
				{
					return false;
				}
			}
		}

		// Check if we have a wireless connection
		if(rule.getWifi().equalsIgnoreCase("wi0") == false)
		{
			String wifi = rule.getWifi();
			if(wifi.equalsIgnoreCase("wi1") && !isWifiConnected(context))
			{
				// Not connected, but the rule wants Wi-Fi
				return false;
			}
			else if(wifi.equalsIgnoreCase("wi2") && isWifiConnected(context))
			{
				// Connected, but the rule wants no Wi-Fi
				return false;
			}
		}

		boolean shouldActivateRule = false;

		// Check the day is one of the active days
		Calendar c = Calendar.getInstance(Locale.ENGLISH);
		// The check uses Calendar DAY_OF_WEEK numbers, where 1 is Sunday and 7 is Saturday,
		// matched as text against activeDays.
		if(rule.getActiveDays().contains(String.valueOf(c.get(Calendar.DAY_OF_WEEK))))
		{
			// Check for time
			// Convert active time criteria to numbers (HHMM)
			int activeTimeFrom = Integer.parseInt(rule.getStartTime().replace(":", ""));
			int activeTimeTo = Integer.parseInt(rule.getEndTime().replace(":", ""));
			// Times are compared as HHMM numbers. For example, 14:05 becomes 1405 and "08:30"
			// becomes 830.
			int nowTime = c.get(Calendar.HOUR_OF_DAY) * 100 + c.get(Calendar.MINUTE);
			// If the times are normal (from low to high)
			if(activeTimeFrom < activeTimeTo)
			{
				if(nowTime >= activeTimeFrom && nowTime <= activeTimeTo)
				{
					shouldActivateRule = true;
				}
			}
			else
			// If we are spanning 24:00 ("from" is larger than "to")
			{
				if(nowTime >= activeTimeFrom || nowTime <= activeTimeTo)
				{
					shouldActivateRule = true;
				}
			}
		}
		return shouldActivateRule;
	}

	/**
	 * Returns which SIM slot was specified in the intent starting the current broadcast receiver.
	 * @return a number starting from 0 for (slot1, slot 2), or -1 if the intent names no SIM slot
	 */
	private int getSimSlot(Intent intent)
	{
		int simSlot = -1;
		// Checks several extras in priority order, because different platform builds put the slot
		// under different keys; the first key found wins.
		if(intent.getExtras().containsKey("simId"))
		{
			simSlot = intent.getExtras().getInt("simId");
		}
		else if(intent.getExtras().containsKey("simSlot"))
		{
			simSlot = intent.getExtras().getInt("simSlot");
		}
		else if(intent.getExtras().containsKey("com.android.phone.extra.slot"))
		{
			simSlot = intent.getExtras().getInt("com.android.phone.extra.slot");
		}
		else if(intent.getExtras().containsKey("subscription"))
		{
			simSlot = intent.getExtras().getInt("subscription");
		}
		return simSlot;
	}

	/**
	 * Rewrites the number. On an outgoing call it then confirms, re-dials or passes the number on.
	 * On an incoming call it sets up the ringer and notification. In both cases it records how the
	 * call should be logged. The changed number is returned.
	 */
	protected String applyRule(Context context, PrefixerRuleItem rule, String originalNumberInput,
			boolean cancelEntireBroadcast)
	{
		// The phone number might be null
		String originalNumber = originalNumberInput != null ? originalNumberInput : "";

		// If we are not simply passing on the changed number (or if we are using a @ sign)
		if(rule.getConfirmCondition().equalsIgnoreCase("cc_no") == false || cancelEntireBroadcast || PhoneUtils.hasAtSign(rule))
		{
			// Cancel the outgoing call
			setResultData(null);
		}

		// Build the new number
		String removeCharactersPattern = rule.getRemoveChars();
		try
		{
			// just to check if the regex is ok before passing it to String.replaceFirst()
			Pattern.compile(removeCharactersPattern);
		}
		catch(PatternSyntaxException e)
		{
			// if the regex was malformed, don't change the number
			Toast.makeText(context, context.getText(R.string.prefixer_rule_malformed) + ": \"" + rule.getTitle() + "\"",
					Toast.LENGTH_SHORT).show();
			return originalNumber;
		}
		String removeCharactersReplaceString = rule.getRemoveCharsReplacement();
		// Only the first match is replaced. For example, with pattern "^0", replacement "" and
		// prefix "+44", "0123" becomes "+44123".
		String changedNumber = originalNumber.replaceFirst(removeCharactersPattern, removeCharactersReplaceString);
		changedNumber = rule.getPrefixText() + changedNumber;
		changedNumber = changedNumber + rule.getSuffixText();

		// Prepare a call info object for the confirmation dialog
		CallInfo callInfo = new CallInfo();
		callInfo.setOriginalNumber(originalNumber);
		callInfo.setChangedNumber(changedNumber);
		callInfo.setRuleTitle(rule.getTitle());

		// Display caller info if available
		ContactInfo contactInfo = ContactAccessor.getInstance().findContact(context, changedNumber);
		if(contactInfo != null)
		{
			callInfo.setContactInfo(contactInfo);
			callInfo.setDescription(context.getString(R.string.prefixer_ongoing_call));
		}

		if(rule.getMode() == 0) // OUTGOING
		{
			// If a confirmation is configured
			if(rule.getConfirmCondition().equalsIgnoreCase("cc_no") == false)
			{
				// When the Bluetooth bypass applies, no dialog is shown: the call goes straight
				// out through the dialing fix.
				if(!isBluetoothOkToUse(context))
				{
					// Activate the dialing fix
					PhoneUtils.activateDialingFix(context, changedNumber, true);
					if(rule.getNotifyCondition().equalsIgnoreCase("nc_no") == false)
					{
						// Show notification if enabled
						NotificationToast.showNotification(context, callInfo, rule, true, true);
					}
				}
				else
				{
					if(rule.getConfirmCondition().equalsIgnoreCase("cc_yes"))
					{
						startCallPrompt(context, callInfo, rule);
					}
					else if(rule.getConfirmCondition().equalsIgnoreCase("cc_man"))
					{
						// Allow user to edit the number; the call placed from the dialer passes once
						PhoneUtils.activateDialingFix(context, changedNumber, false);
						dialNumber(context, changedNumber);
					}
					else if(rule.getConfirmCondition().equalsIgnoreCase("cc_cha"))
					{
						startCallChallenge(context, callInfo, rule);
					}
					else if(rule.getConfirmCondition().equalsIgnoreCase("cc_den"))
					{
						// Always reject call
						NotificationToast.showNotification(context, callInfo, rule, true, true);
					}
					else if(rule.getConfirmCondition().equalsIgnoreCase("cc_pwd"))
					{
						// Ask for the password before calling
						startCallPassword(context, callInfo, rule);
					}
				}

			}
			// If no confirmation is configured
			else
			{
				if(cancelEntireBroadcast || PhoneUtils.hasAtSign(rule))
				{
					// Activate the dialing fix
					PhoneUtils.activateDialingFix(context, changedNumber, true);
					if(rule.getNotifyCondition().equalsIgnoreCase("nc_no") == false)
					{
						// Show notification if enabled
						NotificationToast.showNotification(context, callInfo, rule, true, true);
					}
				}
				else
				{
					// The rewritten number is returned to the ongoing outgoing-call broadcast, so
					// the system dials it directly.
					setResultData(changedNumber);
					if(rule.getNotifyCondition().equalsIgnoreCase("nc_no") == false)
					{
						// Show notification if enabled
						NotificationToast.showNotification(context, callInfo, rule, true, true);
					}
				}
			}

			// If we want to write the originally outgoing number to the log
			if(rule.getCallLog().equalsIgnoreCase("ori"))
			{
				// Save the number to log and register the changed number's log entry for removal
				saveNumberToLog(context, originalNumber, true);
				MyApplication.registerCallLogRemoval(changedNumber);
			}
			// if we want to write the originally outgoing and the prefixed number to the log
			else if(rule.getCallLog().equalsIgnoreCase("bot"))
			{
				saveNumberToLog(context, originalNumber, true);
			}
			// if we want to write the prefixed number to the log, nothing more is needed
			else if(rule.getCallLog().equalsIgnoreCase("pfx"))
			{
			}
			// If we don't want to write anything to the log
			else if(rule.getCallLog().equalsIgnoreCase("non"))
			{
				MyApplication.registerCallLogRemoval(changedNumber);
			}
		}
		else if(rule.getMode() == 1) // INCOMING
		{
			// If we want to write the prefixed number to the log
			if(rule.getCallLog().equalsIgnoreCase("pfx"))
			{
				// Save the number to log and register the original number's log entry for removal
				saveNumberToLog(context, changedNumber, false);
				MyApplication.registerCallLogRemoval(originalNumber);
			}
			// If we want to write the prefixed and the original number to the log
			else if(rule.getCallLog().equalsIgnoreCase("bot"))
			{
				saveNumberToLog(context, changedNumber, false);
			}
			// If we want to write the original number to the log, nothing more is needed
			else if(rule.getCallLog().equalsIgnoreCase("ori"))
			{
			}
			// If we don't want to write anything to the log
			else if(rule.getCallLog().equalsIgnoreCase("non"))
			{
				MyApplication.registerCallLogRemoval(originalNumber);
			}

			if(!rule.getAutoHandleCondition().equalsIgnoreCase("hc_def")) // If we are given ringer commands
			{
				Intent serviceIntent = new Intent(context, AutoHandleCallIntentService.class);
				serviceIntent.putExtra("com.tordabex.prefixer.EXTRA_HANDLE_ACTION", rule.getAutoHandleCondition());
				context.startService(serviceIntent);
			}

			// Show notification
			if(rule.getNotifyCondition().equalsIgnoreCase("nc_no") == false)
			{
				// Show notification if enabled
				NotificationToast.showNotification(context, callInfo, rule, false, false);
			}
		}
		return changedNumber;
	}

	// ***************************************
	// Below are specific user response methods
	// ***************************************

	private void startCallChallenge(Context context, CallInfo callInfo, PrefixerRuleItem rule)
	{

		Intent intent = new Intent("com.tordabex.prefixer.CALL_CHALLENGE");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		intent.putExtra("com.tordabex.prefixer.CALL_INFO", callInfo);
		intent.putExtra("com.tordabex.prefixer.RULE", rule);
		context.startActivity(intent);
	}

	private void startCallPassword(Context context, CallInfo callInfo, PrefixerRuleItem rule)
	{
		Intent intent = new Intent("com.tordabex.prefixer.CALL_PWD");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		intent.putExtra("com.tordabex.prefixer.CALL_INFO", callInfo);
		intent.putExtra("com.tordabex.prefixer.RULE", rule);
		context.startActivity(intent);
	}

	private boolean isBluetoothOkToUse(Context context)
	{
		// Read setting
		SharedPreferences prefServiceAccess = getPreferences(context);
		// Reports Bluetooth as not OK only when the bypass setting is on and the adapter is
		// enabled. A device with no adapter never bypasses.
		if(prefServiceAccess.getBoolean("bypassBluetooth", false) && isBluetoothAvailable())
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	private boolean isBluetoothAvailable()
	{
		BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
		return (defaultAdapter != null && defaultAdapter.isEnabled());
	}

	private boolean isWifiConnected(Context context)
	{
		ConnectivityManager connManager = (ConnectivityManager)context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if(wifi.isConnected())
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	private void startCallPrompt(Context context, CallInfo callInfo, PrefixerRuleItem rule)
	{
		Intent intent = new Intent("com.tordabex.prefixer.CALL_PROMPT");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // we are not currently on any of our activities
		intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS); // remove this separate instance from recent activities
		intent.putExtra("com.tordabex.prefixer.CALL_INFO", callInfo); // add info about the call
		intent.putExtra("com.tordabex.prefixer.RULE", rule); // add info about the rule
		context.startActivity(intent);
	}

	private void dialNumber(Context context, String number)
	{
		Intent intent = new Intent(Intent.ACTION_DIAL,
				Uri.parse("tel:" + Uri.encode(number)));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // started from outside an activity
		context.startActivity(intent);
	}

	/**
	 * Runs when the call ends. It writes the pending entry, if there is one, into the system call
	 * log and then clears it so it is written only once; the call start is cleared either way.
	 */
	protected void logCall(Context context)
	{
		SharedPreferences prefs = Prefixer.getPreferences(context);
		String numberToLog = prefs.getString("numberToLogNumber", "");
		if(numberToLog.length() > 0)
		{
			boolean wasOutgoingCall = prefs.getBoolean("numberToLogWasOutgoing", false);
			ContentValues values = new ContentValues();
			ContactInfo info = ContactAccessor.getInstance().findContact(context, numberToLog);
			if(info != null)
			{
				values.put(CallLog.Calls.CACHED_NAME, info.getName());
			}
			values.put(CallLog.Calls.NUMBER, numberToLog);
			long duration = getCallDuration(context);
			// A zero duration, meaning the call was never picked up, is logged as missed whatever
			// its direction.
			if(duration == 0)
			{
				values.put(CallLog.Calls.TYPE, CallLog.Calls.MISSED_TYPE);
			}
			else
			{
				values.put(CallLog.Calls.TYPE, wasOutgoingCall ? CallLog.Calls.OUTGOING_TYPE : CallLog.Calls.INCOMING_TYPE);
			}
			values.put(CallLog.Calls.DATE, System.currentTimeMillis());
			// The call log stores whole seconds. For example, 65400 ms is stored as 65.
			values.put(CallLog.Calls.DURATION, (duration / 1000));
			values.put(CallLog.Calls.NEW, 1);
			context.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);

			clearNumberToLog(context);
		}
		clearCallStart(context);
	}

	private long getCallDuration(Context context)
	{
		long duration = 0;
		SharedPreferences prefs = Prefixer.getPreferences(context);
		long durationStart = prefs.getLong("callDurationStart", -1);
		if(durationStart > -1)
		{
			long durationEnd = getNowMillis();
			duration = durationEnd - durationStart;
			// Clears the start time so the next call cannot reuse a stale start.
			clearCallStart(context);
		}
		return duration;
	}
}
