/*
 * Holds one rule's settings, mostly as short string codes, and moves them between four forms: an
 * Android Parcel, a share link written by buildShareUrl and read back by the Uri constructor, a
 * localized one-line summary from toString, and a field-by-field copy through copyTo. The
 * no-argument constructor sets the default codes. The Uri and all-fields constructors start from
 * it, and toString and buildShareUrl leave out most fields that still hold their default code. The
 * Parcel constructor and writeToParcel must stay in the same field order. Mode 0 decides whether
 * the confirm condition or the lookup and auto-handle conditions are shown and shared.
 */
package com.tordabex.prefixer.data;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.tordabex.prefixer.MyApplication;
import com.tordabex.prefixer.PrefixerUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Fields start as empty strings rather than null, so the length() checks in toString and
 * buildShareUrl work on a new item; the two int ids start at -1 until setRuleId is called.
 */
public class PrefixerRuleItem implements Parcelable
{
	/**
	 * -1 marks a rule with no id yet; setRuleId also overwrites ruleOrder with the same value.
	 */
	private int ruleId = -1;
	private int ruleOrder = -1;
	private boolean enabled = false;
	/**
	 * Mode 0 is what isDefaultMode tests; it decides which of the confirm, lookup and auto-handle
	 * conditions toString shows and buildShareUrl writes.
	 */
	private int mode = 0;
	private String title = "";
	private String regex = "";
	private String secretNumber = "";
	private String inContactList = "";
	private String numberLabeled = "";
	private String numberLabel = "";
	private String contactGroups = "";
	private String excludedGroups = "";
	private String roaming = "";
	private String wifi = "";
	private String removeChars = "";
	private String removeCharsReplacement = "";
	private String prefixText = "";
	private String suffixText = "";
	private String activeDays = "";
	private String startTime = "";
	private String endTime = "";
	private String callLog = "";
	private String confirmCondition = "";
	private String lookupCondition = "";
	private String notifyCondition = "";
	private String networkOperatorCondition = "";
	private String networkOperators = "";
	private String countryLocationCondition = "";
	private String countryLocations = "";
	private String simSlotCondition = "";
	private String autoHandleCondition = "";
	private IntentAppInfo intentAppInfo = new IntentAppInfo();
	/**
	 * Field initialisation leaves this null; the no-argument constructor fills it, so every
	 * constructor that chains through this() ends up with a format object.
	 */
	private NotificationFormatInfo notificationFormat;
	
	/**
	 * Sets the default codes that toString and buildShareUrl compare against, such as cl0, ro0,
	 * noc_ignore and sm_any, so those fields stay out of a new rule's summary and share link. The
	 * start and end times go through the validating setters, and both 00:00 and 23:59 pass their
	 * pattern.
	 */
	public PrefixerRuleItem()
	{
		setSecretNumber("sn2");
		setInContactList("cl0");
		setNumberLabeled("nl0");
		setRoaming("ro0");
		setWifi("wi0");
		setActiveDays("D2,D3,D4,D5,D6,D7,D1");
		setStartTime("00:00");
		setEndTime("23:59");
		setCallLog("def");
		setConfirmCondition("cc_no");
		setLookupCondition("lu_con");
		setAutoHandleCondition("hc_def");
		setNotifyCondition("nc_def");
		setNotificationFormat(new NotificationFormatInfo());
		setNetworkOperatorCondition("noc_ignore");
		setCountryLocationCondition("ylc_ignore");
		setSimSlotCondition("sm_any");
	}
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them; adding or moving a field in one
	 * method without the other makes every later value come from the wrong place. This constructor
	 * does not call this(), so no defaults apply and every field comes from the parcel.
	 */
	PrefixerRuleItem(Parcel in)
	{
		ruleId = in.readInt();
		ruleOrder = in.readInt();
		// The flag travels as one byte: 1 reads as true and any other byte as false.
		enabled = in.readByte() == 1;
		mode = in.readInt();
		title = in.readString();
		regex = in.readString();
		secretNumber = in.readString();
		inContactList = in.readString();
		numberLabeled = in.readString();
		numberLabel = in.readString();
		contactGroups = in.readString();
		excludedGroups = in.readString();
		roaming = in.readString();
		wifi = in.readString();
		removeChars = in.readString();
		removeCharsReplacement = in.readString();
		prefixText = in.readString();
		suffixText = in.readString();
		activeDays = in.readString();
		startTime = in.readString();
		endTime = in.readString();
		callLog = in.readString();
		confirmCondition = in.readString();
		lookupCondition = in.readString();
		// The two nested parcelables sit between lookupCondition and autoHandleCondition in the
		// stream, matching writeToParcel.
		intentAppInfo = in.readParcelable(IntentAppInfo.class.getClassLoader());
		autoHandleCondition = in.readString();
		notifyCondition = in.readString();
		notificationFormat = in.readParcelable(NotificationFormatInfo.class.getClassLoader());
		networkOperatorCondition = in.readString();
		networkOperators = in.readString();
		countryLocationCondition = in.readString();
		countryLocations = in.readString();
		simSlotCondition = in.readString();
	}
	
	@Override
	public int describeContents()
	{
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// This write order is the read order of the Parcel constructor.
		dest.writeInt(ruleId);
		dest.writeInt(ruleOrder);
		dest.writeByte((byte) (enabled ? 1 : 0));
		dest.writeInt(mode);
		dest.writeString(title);
		dest.writeString(regex);
		dest.writeString(secretNumber);
		dest.writeString(inContactList);
		dest.writeString(numberLabeled);
		dest.writeString(numberLabel);
		dest.writeString(contactGroups);
		dest.writeString(excludedGroups);
		dest.writeString(roaming);
		dest.writeString(wifi);
		dest.writeString(removeChars);
		dest.writeString(removeCharsReplacement);
		dest.writeString(prefixText);
		dest.writeString(suffixText);
		dest.writeString(activeDays);
		dest.writeString(startTime);
		dest.writeString(endTime);
		dest.writeString(callLog);
		dest.writeString(confirmCondition);
		dest.writeString(lookupCondition);
		dest.writeParcelable(intentAppInfo, flags);
		dest.writeString(autoHandleCondition);
		dest.writeString(notifyCondition);
		dest.writeParcelable(notificationFormat, 0);
		dest.writeString(networkOperatorCondition);
		dest.writeString(networkOperators);
		dest.writeString(countryLocationCondition);
		dest.writeString(countryLocations);
		dest.writeString(simSlotCondition);
	}
	
	/**
	 * Android finds the creator through this public static field named CREATOR when unparcelling,
	 * so its name and modifiers must stay as they are.
	 */
	public static final Parcelable.Creator CREATOR = new PrefixerRuleItemCreator();
	
	// Builds a rule from a share link as produced by buildShareUrl()
	public PrefixerRuleItem(Uri uri) throws java.lang.InstantiationException
	{
		// Starting from the defaults means any parameter that is missing or empty in the link
		// leaves that field's default code in place.
		this();
		// The link text is only searched for three substrings anywhere in it, not split into
		// scheme, host and path; if any substring is absent, InstantiationException is thrown
		// before any field is read.
		if(!uri.toString().contains("http")
				|| !uri.toString().contains("www.rule-share.example")
				|| !uri.toString().contains("prefixer/share"))
		{
			throw new java.lang.InstantiationException();
		}
		
		if(!TextUtils.isEmpty(uri.getQueryParameter("TI")))
			setTitle(uri.getQueryParameter("TI"));
		
		// A non-numeric IO value makes Integer.parseInt throw NumberFormatException, which this
		// constructor does not catch.
		if(!TextUtils.isEmpty(uri.getQueryParameter("IO")))
			setMode(Integer.parseInt(uri.getQueryParameter("IO")));
		
		if(!TextUtils.isEmpty(uri.getQueryParameter("RX")))
			setRegex(uri.getQueryParameter("RX"));
		
		if(!TextUtils.isEmpty(uri.getQueryParameter("SN")))
			setSecretNumber(uri.getQueryParameter("SN"));
		
		if(!TextUtils.isEmpty(uri.getQueryParameter("CL")))
			setInContactList(uri.getQueryParameter("CL"));
		
		if(!TextUtils.isEmpty(uri.getQueryParameter("NL")))
			setNumberLabeled(uri.getQueryParameter("NL"));
		
		if(!TextUtils.isEmpty(uri.getQueryParameter("NN")))
			setNumberLabel(uri.getQueryParameter("NN"));
		
		if(!TextUtils.isEmpty(uri.getQueryParameter("CG")))
			setContactGroups(uri.getQueryParameter("CG"));
			
		if(!TextUtils.isEmpty(uri.getQueryParameter("NG")))
			setExcludedGroups(uri.getQueryParameter("NG"));
		
		if(!TextUtils.isEmpty(uri.getQueryParameter("RO")))
			setRoaming(uri.getQueryParameter("RO"));
		
		if(!TextUtils.isEmpty(uri.getQueryParameter("WI")))
			setWifi(uri.getQueryParameter("WI"));
		
		if(!TextUtils.isEmpty(uri.getQueryParameter("RC")))
			setRemoveChars(uri.getQueryParameter("RC"));
		
		if(!TextUtils.isEmpty(uri.getQueryParameter("RR")))
			setRemoveCharsReplacement(uri.getQueryParameter("RR"));
		
		if(!TextUtils.isEmpty(uri.getQueryParameter("PX")))
			setPrefixText(uri.getQueryParameter("PX"));
		
		if(!TextUtils.isEmpty(uri.getQueryParameter("SX")))
			setSuffixText(uri.getQueryParameter("SX"));
		
		if(!TextUtils.isEmpty(uri.getQueryParameter("AD")))
			setActiveDays(uri.getQueryParameter("AD"));
		
		// AF and AT go through setStartTime and setEndTime, which ignore values that fail the time
		// pattern, so a bad value keeps 00:00 or 23:59.
		if(!TextUtils.isEmpty(uri.getQueryParameter("AF")))
			setStartTime(uri.getQueryParameter("AF"));
		
		if(!TextUtils.isEmpty(uri.getQueryParameter("AT")))
			setEndTime(uri.getQueryParameter("AT"));
		
		if(!TextUtils.isEmpty(uri.getQueryParameter("LC")))
			setCallLog(uri.getQueryParameter("LC"));
		
		// CC and LU pass through normalizeCondition, so older values such as yes or lu_no become
		// current codes before they are stored.
		if(!TextUtils.isEmpty(uri.getQueryParameter("CC")))
			setConfirmCondition(normalizeCondition("CC", uri.getQueryParameter("CC")));
		
		if(!TextUtils.isEmpty(uri.getQueryParameter("LU")))
			setLookupCondition(normalizeCondition("LU", uri.getQueryParameter("LU")));
		
		if(!TextUtils.isEmpty(uri.getQueryParameter("DA")))
			setIntentApp(uri.getQueryParameter("DA"));
		
		if(!TextUtils.isEmpty(uri.getQueryParameter("HC")))
			setAutoHandleCondition(uri.getQueryParameter("HC"));
		
		// A notification format is parsed from the same link only when NC is present; otherwise
		// the default format from this() remains.
		if(!TextUtils.isEmpty(uri.getQueryParameter("NC")))
		{
			setNotifyCondition(uri.getQueryParameter("NC"));
			setNotificationFormat(new NotificationFormatInfo(uri));
		}
		
		if(!TextUtils.isEmpty(uri.getQueryParameter("NOC")))
			setNetworkOperatorCondition(uri.getQueryParameter("NOC"));
		
		if(!TextUtils.isEmpty(uri.getQueryParameter("NO")))
			setNetworkOperators(uri.getQueryParameter("NO"));
		
		if(!TextUtils.isEmpty(uri.getQueryParameter("YLC")))
			setCountryLocationCondition(uri.getQueryParameter("YLC"));
		
		if(!TextUtils.isEmpty(uri.getQueryParameter("YL")))
			setCountryLocations(uri.getQueryParameter("YL"));
		
		if(!TextUtils.isEmpty(uri.getQueryParameter("SM")))
			setSimSlotCondition(uri.getQueryParameter("SM"));
	}
	
	// Maps older share-link values onto the current condition codes
	private String normalizeCondition(String field, String value)
	{
		// Field names compare case-insensitively. For CC, yes, no, man and cha become cc_yes,
		// cc_no, cc_man and cc_cha, and any other value, such as an already current cc_man, is
		// returned unchanged. For LU only lu_no changes, to lu_con, and other fields pass through
		// as given.
		if(field.equalsIgnoreCase("CC"))
		{
			if(value.equalsIgnoreCase("yes"))
				value = "cc_yes";
			else if(value.equalsIgnoreCase("no"))
				value = "cc_no";
			else if(value.equalsIgnoreCase("man"))
				value = "cc_man";
			else if(value.equalsIgnoreCase("cha"))
				value = "cc_cha";
		}
		else if(field.equalsIgnoreCase("LU"))
		{
			if(value.equalsIgnoreCase("lu_no"))
				value = "lu_con";
		}
		
		return value;
	}

	public PrefixerRuleItem(int id, int order, boolean isEnabled, int mode, String title, String regex, String secretNumber, String inContactList, String numberLabeled, String numberLabel, String contactGroups, String excludedGroups, String roaming, String wifi, String removeChars, String removeCharsReplacement, String prefixText, String suffixText, String activeDays, String startTime, String endTime, String callLog, String confirmCondition, String lookupCondition, String intentApp, String autoHandleCondition, String notifyCondition, String notifyMessageText, String notifyVibrationMode, String notifyVibrationPattern, String notifyPosition, int notifyWidth, int notifyHeight, int notifyXPos, int notifyYPos, int notifyBackgroundColour, int notifyFontColour, int notifyFontSize, String notifyGravity, String networkOperatorCondition, String networkOperators, String countryLocationCondition, String countryLocations, String simSlotCondition)
	{
		// Applies the defaults through this(), then overwrites every field directly, bypassing the
		// setters, so startTime and endTime are not pattern-checked here.
		this();
		// setRuleId must run before setRuleOrder because it copies the id into the order;
		// reversed, the id would overwrite the given order.
		this.setRuleId(id);
		this.setRuleOrder(order);
		this.enabled = isEnabled;
		this.mode = mode;
		this.title = title;
		this.regex = regex;
		this.secretNumber = secretNumber;
		this.inContactList = inContactList;
		this.numberLabeled = numberLabeled;
		this.numberLabel = numberLabel;
		this.contactGroups = contactGroups;
		this.excludedGroups = excludedGroups;
		this.roaming = roaming;
		this.wifi = wifi;
		this.removeChars = removeChars;
		this.removeCharsReplacement = removeCharsReplacement;
		this.prefixText = prefixText;
		this.suffixText = suffixText;
		this.activeDays = activeDays;
		this.startTime = startTime;
		this.endTime = endTime;
		this.callLog = callLog;
		this.confirmCondition = confirmCondition;
		this.lookupCondition = lookupCondition;
		// The intent app and the notification values are wrapped in new IntentAppInfo and
		// NotificationFormatInfo objects rather than stored as given.
		this.intentAppInfo = new IntentAppInfo(intentApp);
		this.autoHandleCondition = autoHandleCondition;
		this.notifyCondition = notifyCondition;
		this.notificationFormat = new NotificationFormatInfo(
				notifyMessageText, 
				notifyVibrationMode, 
				notifyVibrationPattern, 
				notifyPosition, 
				notifyWidth, 
				notifyHeight, 
				notifyXPos, 
				notifyYPos, 
				notifyBackgroundColour, 
				notifyFontColour, 
				notifyFontSize, 
				notifyGravity);
		this.networkOperatorCondition = networkOperatorCondition;
		this.networkOperators = networkOperators;
		this.countryLocationCondition = countryLocationCondition;
		this.countryLocations = countryLocations;
		this.simSlotCondition = simSlotCondition;
	}
	
	
	public int getRuleOrder()
	{
		return ruleOrder;
	}
	
	public void setRuleOrder(int id)
	{
		this.ruleOrder = id;
	}
	
	public String getConfirmCondition()
	{
		return confirmCondition;
	}
	
	public void setConfirmCondition(String condition)
	{
		confirmCondition = condition;
	}
	
	public String getAutoHandleCondition()
	{
		return autoHandleCondition;
	}

	public void setAutoHandleCondition(String autoHandleCondition)
	{
		this.autoHandleCondition = autoHandleCondition;
	}

	public String getLookupCondition()
	{
		return this.lookupCondition;
	}
	
	public void setLookupCondition(String condition)
	{
		this.lookupCondition = condition;
	}
	
	public void setEnabled(boolean isEnabled)
	{
		enabled = isEnabled;
	}
	
	public void setTitle(String title)
	{
		this.title = title;
	}
	
	public void setRegex(String regex)
	{
		this.regex = regex;
	}
	
	public void setInContactList(String type)
	{
		this.inContactList = type;
	}
	
	public void setContactGroups(String contactGroups)
	{
		this.contactGroups = contactGroups;
	}
	
	public void setRemoveChars(String removeChars)
	{
		this.removeChars = removeChars;
	}
	
	public void setPrefixText(String prefixText)
	{
		this.prefixText = prefixText;
	}
	
	public void setSuffixText(String suffixText)
	{
		this.suffixText = suffixText;
	}
	
	public void setActiveDays(String activeDays)
	{
		this.activeDays = activeDays;
	}
	
	// Only accepts times in H:MM / HH:MM form
	public void setStartTime(String start)
	{
		// An empty or non-matching value is ignored and the previous time kept: 7:05 and 23:59 are
		// stored, while 7.05 leaves startTime unchanged.
		if(!start.equals("") && start.matches("[0-2]*[0-9]:[0-5]*[0-9]"))
			this.startTime = start;
	}
	
	public void setEndTime(String end)
	{
		// Uses the same check as setStartTime: a value such as 18:30 replaces endTime, and
		// anything that does not match keeps the old one.
		if(!end.equals("") && end.matches("[0-2]*[0-9]:[0-5]*[0-9]"))
			this.endTime = end;
	}
	
	public boolean isEnabled()
	{
		return enabled;
	}
	
	public int getMode()
	{
		return mode;
	}
	
	public void setMode(int mode)
	{
		this.mode = mode;
	}
	
	public boolean isDefaultMode()
	{
		// Only mode 0 counts as default; every other value, negatives included, takes the
		// non-default branches.
		return mode==0;
	}
	
	public String getTitle()
	{
		return title;
	}
	
	public String getRegex()
	{
		return regex;
	}
	
	public String getInContactList()
	{
		return inContactList;
	}
	
	public void setNumberLabeled(String numberLabeled)
	{
		this.numberLabeled = numberLabeled;
	}
	
	public String getNumberLabeled()
	{
		return numberLabeled;
	}
	
	public void setNumberLabel(String numberLabel)
	{
		this.numberLabel = numberLabel;
	}
	
	public String getNumberLabel()
	{
		return numberLabel;
	}
	
	public String getContactGroups()
	{
		return contactGroups;
	}
	
	public List getContactGroupList()
	{
		// Splits on commas and skips empty tokens, so a,,b gives [a, b] and an empty string gives
		// an empty list. Each call builds a new list, and changing it leaves contactGroups as it
		// was.
		StringTokenizer st = new StringTokenizer(contactGroups, ",");
		List groups = new ArrayList();
		
		while(st.hasMoreElements())
		{
			groups.add((String)st.nextElement());
		}		
		return groups;
	}
	
	public List getExcludedGroupList()
	{
		// Splits excludedGroups the same way getContactGroupList splits contactGroups.
		StringTokenizer st = new StringTokenizer(excludedGroups, ",");
		List groups = new ArrayList();
		
		while(st.hasMoreElements())
		{
			groups.add((String)st.nextElement());
		}		
		return groups;
	}
	
	public String getRemoveChars()
	{
		return removeChars;
	}
	
	public String getPrefixText()
	{
		return prefixText;
	}
	
	public String getSuffixText()
	{
		return suffixText;
	}
	
	public String getActiveDays()
	{
		return activeDays;
	}
	
	public String getStartTime()
	{
		return startTime;
	}
	
	public String getEndTime()
	{
		return endTime;
	}
	
	public String getCallLog()
	{
		return callLog;
	}
	
	public void setCallLog(String code)
	{
		callLog = code;
	}
	
	// The order follows the id whenever the id is set
	public void setRuleId(int id)
	{
		// To give a rule an order different from its id, call setRuleOrder after this.
		this.ruleId = id;
		this.setRuleOrder(ruleId);
	}
	
	public int getRuleId()
	{
		return ruleId;
	}
	
	public String getSecretNumber()
	{
		return secretNumber;
	}
	
	public void setSecretNumber(String secretNumber)
	{
		this.secretNumber = secretNumber;
	}
	
	public String getRoaming()
	{
		return roaming;
	}
	
	public void setRoaming(String roaming)
	{
		this.roaming = roaming;
	}
	
	public void setWifi(String wifi)
	{
		this.wifi = wifi;
	}
	
	public String getWifi()
	{
		return wifi;
	}
	
	public void setIntentApp(String intentApp)
	{
		// Replaces the whole IntentAppInfo with one built from the string form; setIntentAppInfo
		// stores a given object instead.
		intentAppInfo = new IntentAppInfo(intentApp);
	}
	
	public void setIntentAppInfo(IntentAppInfo appInfo)
	{
		intentAppInfo = appInfo;
	}
	
	public IntentAppInfo getIntentAppInfo()
	{
		return intentAppInfo;
	}
	
	public void setExcludedGroups(String excludedGroups)
	{
		this.excludedGroups = excludedGroups;
	}
	
	public String getExcludedGroups()
	{
		return excludedGroups;
	}
	
	public NotificationFormatInfo getNotificationFormat()
	{
		return notificationFormat;
	}
	
	public void setNotificationFormat(NotificationFormatInfo format)
	{
		notificationFormat = format;
	}
	
	@Override
	public String toString()
	{
		// Builds a single line of segments joined by " | ", each a resource label, a colon and a
		// value. Regex, active days, time window, call log and notify condition always appear;
		// most other segments appear only when their value differs from its default code or is
		// non-empty. For example, a rule fresh from the no-argument constructor shows only those
		// five segments, with the window as 00:00-23:59. Reads labels through the context from
		// MyApplication.
		Context myContext = MyApplication.getAppContext();
		
		StringBuffer buffer = new StringBuffer();

		buffer.append(myContext.getText(2131427484) + ": " + getRegex());
		// The secret number segment appears only for sn1, not for every non-default value, so the
		// default sn2 and any other code are left out.
		buffer.append(getSecretNumber().equals("sn1") ? " | " + myContext.getText(2131427486) + ": "
				+ PrefixerUtilities.getLocalizedString(getSecretNumber()) : "");
		buffer.append(!getInContactList().equals("cl0") ? " | " + myContext.getText(2131427492) + ": "
				+ PrefixerUtilities.getLocalizedString(getInContactList()) : "");
		buffer.append(!getNumberLabeled().equals("nl0") ? " | " + myContext.getText(2131427501) + ": "
				+ PrefixerUtilities.getLocalizedString(getNumberLabeled()) : "");
		// A non-default label condition always shows the labels in quotes, empty quotes when none is set.
		buffer.append(!getNumberLabeled().equals("nl0") ? (getNumberLabel().length() > 0 ? " \"" + getNumberLabel() + "\"" : " \"\"") : "");
		// Contact and excluded groups are shown only when the contact list condition is cl1.
		buffer.append(getContactGroups().length() > 0 && getInContactList().equalsIgnoreCase("cl1") ? " | "
				+ myContext.getText(2131427513) + ": " + getContactGroups() : "");
		buffer.append(getExcludedGroups().length() > 0 && getInContactList().equalsIgnoreCase("cl1") ? " | "
				+ myContext.getText(2131427515) + ": " + getExcludedGroups() : "");
		buffer.append(!getRoaming().equals("ro0") ? " | " + myContext.getText(2131427517) + ": "
				+ PrefixerUtilities.getLocalizedString(getRoaming()) : "");
		buffer.append(!getWifi().equals("wi0") ? " | " + myContext.getText(2131427525) + ": " + PrefixerUtilities.getLocalizedString(getWifi()) : "");
		// Active days go through resolveDisplayText, which replaces the code list with localized
		// text where resources exist.
		buffer.append(" | " + myContext.getText(2131427533) + ": " + resolveDisplayText(getActiveDays()));
		buffer.append(" | " + myContext.getText(2131427539) + ": " + getStartTime() + "-" + getEndTime());
		buffer.append(getRemoveChars().length() > 0 ? " | " + myContext.getText(2131427540) + ": " + getRemoveChars() : "");
		buffer.append(getRemoveCharsReplacement().length() > 0 ? " | " + myContext.getText(2131427542) + ": " + getRemoveCharsReplacement() : "");
		buffer.append(getPrefixText().length() > 0 ? " | " + myContext.getText(2131427545) + ": " + getPrefixText() : "");
		buffer.append(getSuffixText().length() > 0 ? " | " + myContext.getText(2131427547) + ": " + getSuffixText() : "");
		buffer.append(" | " + myContext.getText(2131427549) + ": " + PrefixerUtilities.getLocalizedString(getCallLog()));

		// Lookup and auto-handle conditions apply only outside default mode, and the confirm condition
		// only in default mode; buildShareUrl follows the same split.
		if(!isDefaultMode())
		{
			buffer.append(!getLookupCondition().equalsIgnoreCase("lu_con") ? " | " + myContext.getText(2131427578) + ": "
					+ PrefixerUtilities.getLocalizedString(getLookupCondition()) : "");
		
			buffer.append(!getAutoHandleCondition().equalsIgnoreCase("hc_def") ? " | " + myContext.getText(2131427590) + ": "
					+ PrefixerUtilities.getLocalizedString(getAutoHandleCondition()) : "");
		}
		
		if(isDefaultMode())
		{
			buffer.append(!getConfirmCondition().equalsIgnoreCase("cc_no") ? " | " + myContext.getText(2131427564) + ": "
					+ PrefixerUtilities.getLocalizedString(getConfirmCondition()): "");
		}
		
		buffer.append(" | " + myContext.getText(2131427602) + ": " + PrefixerUtilities.getLocalizedString(getNotifyCondition()));
		
		// Operators are listed only when the operator condition is not noc_ignore; country
		// locations follow the same pattern with ylc_ignore below, as in buildShareUrl.
		if(!getNetworkOperatorCondition().equals("noc_ignore"))
		{
			buffer.append(" | " + myContext.getText(2131427612) + ": " + PrefixerUtilities.getLocalizedString(getNetworkOperatorCondition()));
			buffer.append(getNetworkOperators().length() > 0 ? " | " + myContext.getText(2131427610) + ": " + getNetworkOperators() : "");
		}

		if(!getCountryLocationCondition().equals("ylc_ignore"))
		{
			buffer.append(" | " + myContext.getText(2131427640) + ": " + PrefixerUtilities.getLocalizedString(getCountryLocationCondition()));
			buffer.append(getCountryLocations().length() > 0 ? " | " + myContext.getText(2131427638) + ": " + getCountryLocations() : "");
		}
		
		// The SIM slot code is printed as stored, not passed through getLocalizedString like the
		// other conditions.
		if(!getSimSlotCondition().equals("sm_any"))
			buffer.append(getSimSlotCondition().length() > 0 ? " | " + myContext.getText(2131427643) + ": " + getSimSlotCondition() : "");
		
		return buffer.toString();
	}

	// Translates a comma separated list of codes into their string resources
	private String resolveDisplayText(String text)
	{
		Context myContext = MyApplication.getAppContext();
		
		// First looks up one string resource named after the whole list with commas removed, so
		// D2,D3 looks for D2D3; getIdentifier gives 0 when there is none.
		int resourceId = myContext.getResources().getIdentifier(text.replaceAll(",", ""), "string", "com.tordabex.prefixer");
		
		if(resourceId > 0)
			text = myContext.getText(resourceId).toString();
		else
		{
			// Otherwise each token that PrefixerUtilities.getResourceId resolves is replaced by
			// its text at its first occurrence in the string; unresolved tokens stay as written.
			StringTokenizer st = new StringTokenizer(text, ",");
			
			while(st.hasMoreElements())
			{
				String temp = (String)st.nextElement();
				resourceId = PrefixerUtilities.getResourceId(temp);
				
				if(PrefixerUtilities.getResourceId(temp) > 0)
					text = text.replaceFirst(temp, myContext.getText(resourceId).toString());
			}
		}
		return text;
	}
	
	public String buildShareUrl()
	{
		// Builds the link that the Uri constructor parses, with the same parameter keys;
		// Uri.Builder encodes each value. IO, SN, CL, NL, LC and NC are always written, and most
		// text fields only when non-empty.
		Uri.Builder builder = new Uri.Builder();
		builder.scheme("http");
		builder.authority("www.rule-share.example");
		builder.path("prefixer/share");
			
		builder.appendQueryParameter("IO", String.valueOf(mode));
		if(title.length() > 0) builder.appendQueryParameter("TI", title);
		if(regex.length() > 0) builder.appendQueryParameter("RX", regex);
		builder.appendQueryParameter("SN", String.valueOf(secretNumber));
		builder.appendQueryParameter("CL", String.valueOf(inContactList));
		builder.appendQueryParameter("NL", String.valueOf(numberLabeled));
		if(numberLabel.length() > 0) builder.appendQueryParameter("NN", numberLabel);
		if(contactGroups.length() > 0) builder.appendQueryParameter("CG", contactGroups);
		if(excludedGroups.length() > 0) builder.appendQueryParameter("NG", excludedGroups);
		if(roaming.length() > 0) builder.appendQueryParameter("RO", roaming);
		if(wifi.length() > 0) builder.appendQueryParameter("WI", wifi);
		if(prefixText.length() > 0) builder.appendQueryParameter("PX", prefixText);
		if(suffixText.length() > 0) builder.appendQueryParameter("SX", suffixText);
		if(removeChars.length() > 0) builder.appendQueryParameter("RC", removeChars);
		if(removeCharsReplacement.length() > 0) builder.appendQueryParameter("RR", removeCharsReplacement);
		if(activeDays.length() > 0) builder.appendQueryParameter("AD", activeDays);
		if(startTime.length() > 0) builder.appendQueryParameter("AF", startTime);
		if(endTime.length() > 0) builder.appendQueryParameter("AT", endTime);
		builder.appendQueryParameter("LC", callLog);
		
		// Mode 0 writes only CC, other modes write LU and HC, the same split toString uses; on
		// import an absent key keeps its default code.
		if(isDefaultMode()) builder.appendQueryParameter("CC", confirmCondition);
		if(!isDefaultMode()) builder.appendQueryParameter("LU", lookupCondition);
		if(!isDefaultMode()) builder.appendQueryParameter("HC", autoHandleCondition);
		
		builder.appendQueryParameter("NC", notifyCondition);
		// Notification format parameters are added only for nc_rul, while the Uri constructor
		// rebuilds a format whenever NC is present.
		if(getNotifyCondition().equals("nc_rul"))
			notificationFormat.appendQueryParameters(builder);
		
		// NOC and NO are left out while the condition is noc_ignore, so importing the link keeps
		// that default; YLC with YL and SM with sm_any follow the same rule.
		if(!getNetworkOperatorCondition().equalsIgnoreCase("noc_ignore"))
		{
			builder.appendQueryParameter("NOC", String.valueOf(networkOperatorCondition));
			
			if(networkOperators.length() > 0) builder.appendQueryParameter("NO", networkOperators);
		}
			
		if(!getCountryLocationCondition().equalsIgnoreCase("ylc_ignore"))
		{
			builder.appendQueryParameter("YLC", String.valueOf(countryLocationCondition));
			if(countryLocations.length() > 0) builder.appendQueryParameter("YL", countryLocations);
		}
			
		if(!getSimSlotCondition().equalsIgnoreCase("sm_any"))
			builder.appendQueryParameter("SM", simSlotCondition);
		
		return builder.build().toString();
	}
	
	// Copies everything except id and order
	public void copyTo(PrefixerRuleItem to)
	{
		// Goes through the setters, so startTime and endTime reach the target only when they pass
		// the time pattern; otherwise the target keeps its own. intentAppInfo and
		// notificationFormat are passed as the same object references, so both rules share those
		// objects afterwards.
		to.setEnabled(this.enabled);
		to.setMode(this.mode);
		to.setTitle(this.title);
		to.setRegex(this.regex);
		to.setSecretNumber(this.secretNumber);
		to.setInContactList(this.inContactList);
		to.setNumberLabeled(this.numberLabeled);
		to.setNumberLabel(this.numberLabel);
		to.setContactGroups(this.contactGroups);
		to.setExcludedGroups(this.excludedGroups);
		to.setRoaming(this.roaming);
		to.setWifi(this.wifi);
		to.setRemoveChars(this.removeChars);
		to.setRemoveCharsReplacement(this.removeCharsReplacement);
		to.setPrefixText(this.prefixText);
		to.setSuffixText(this.suffixText);
		to.setActiveDays(this.activeDays);
		to.setStartTime(this.startTime);
		to.setEndTime(this.endTime);
		to.setCallLog(this.callLog);
		to.setConfirmCondition(this.confirmCondition);
		to.setLookupCondition(this.lookupCondition);
		to.setIntentAppInfo(this.intentAppInfo);
		to.setAutoHandleCondition(this.autoHandleCondition);
		to.setNotifyCondition(this.notifyCondition);
		to.setNotificationFormat(this.notificationFormat);
		to.setCountryLocationCondition(this.countryLocationCondition);
		to.setCountryLocations(this.countryLocations);
		to.setNetworkOperatorCondition(this.networkOperatorCondition);
		to.setNetworkOperators(this.networkOperators);
		to.setSimSlotCondition(this.simSlotCondition);
	}
	
	public void setNotifyCondition(String condition)
	{
		this.notifyCondition = condition;
	}
	
	public String getNotifyCondition()
	{
		return this.notifyCondition;
	}

	public void setRemoveCharsReplacement(String removeCharsReplacement)
	{
		this.removeCharsReplacement = removeCharsReplacement;
	}

	public String getRemoveCharsReplacement()
	{
		return removeCharsReplacement;
	}

	public String getNetworkOperators()
	{
		return networkOperators;
	}
	
	public void setNetworkOperators(String networkOperators)
	{
		this.networkOperators = networkOperators;
	}

	public String getCountryLocations()
	{
		return countryLocations;
	}
	
	public String getNetworkOperatorCondition()
	{
		return networkOperatorCondition;
	}

	public void setNetworkOperatorCondition(String networkOperatorCondition)
	{
		this.networkOperatorCondition = networkOperatorCondition;
	}

	public void setCountryLocations(String countryLocations)
	{
		this.countryLocations = countryLocations;
	}
	
	public String getCountryLocationCondition()
	{
		return countryLocationCondition;
	}

	public void setCountryLocationCondition(String countryLocationCondition)
	{
		this.countryLocationCondition = countryLocationCondition;
	}

	public String getSimSlotCondition()
	{
		return simSlotCondition;
	}

	public void setSimSlotCondition(String simSlotCondition)
	{
		this.simSlotCondition = simSlotCondition;
	}
}
