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
 * A single sharing or filtering rule. String fields hold short condition codes whose defaults are
 * set by the no-arg constructor, and the whole rule travels through a Parcel or a share link.
 */
public class PrefixerRuleItem implements Parcelable
{
	private int ruleId = -1;
	private int ruleOrder = -1;
	private boolean enabled = false;
	private int mode = 0;
	private String title = "";
	private String regex = "";
	private String senderType = "";
	private String callType = "";
	private String notifyLevel = "";
	private String notifyName = "";
	private String contactGroups = "";
	private String numberGroups = "";
	private String roaming = "";
	private String wifi = "";
	private String rejectCall = "";
	private String rejectReply = "";
	private String prefixText = "";
	private String suffixText = "";
	private String addressText = "";
	private String startTime = "";
	private String endTime = "";
	private String locationCode = "";
	private String contactCondition = "";
	private String lookupCondition = "";
	private String notifyCondition = "";
	private String otherNotifyCondition = "";
	private String otherNotifyNumber = "";
	private String lastCallCondition = "";
	private String lastCallNumber = "";
	private String smsCondition = "";
	private String hangupCondition = "";
	private IntentAppInfo intentAppInfo = new IntentAppInfo();
	private NotificationFormatInfo notificationFormat;
	
	public PrefixerRuleItem()
	{
		setSenderType("sn2");
		setCallType("cl0");
		setNotifyLevel("nl0");
		setRoaming("ro0");
		setWifi("wi0");
		setAddressText("D2,D3,D4,D5,D6,D7,D1");
		setStartTime("00:00");
		setEndTime("23:59");
		setLocationCode("def");
		setContactCondition("cc_no");
		setLookupCondition("lu_con");
		setHangupCondition("hc_def");
		setNotifyCondition("nc_def");
		setNotificationFormat(new NotificationFormatInfo());
		setOtherNotifyCondition("noc_ignore");
		setLastCallCondition("ylc_ignore");
		setSmsCondition("sm_any");
	}
	
	/**
	 * The read order must match writeToParcel field for field, including where the two nested
	 * parcelables sit among the strings; adding or moving a field means changing both methods
	 * together.
	 */
	PrefixerRuleItem(Parcel in)
	{
		ruleId = in.readInt();
		ruleOrder = in.readInt();
		enabled = in.readByte() == 1;
		mode = in.readInt();
		title = in.readString();
		regex = in.readString();
		senderType = in.readString();
		callType = in.readString();
		notifyLevel = in.readString();
		notifyName = in.readString();
		contactGroups = in.readString();
		numberGroups = in.readString();
		roaming = in.readString();
		wifi = in.readString();
		rejectCall = in.readString();
		rejectReply = in.readString();
		prefixText = in.readString();
		suffixText = in.readString();
		addressText = in.readString();
		startTime = in.readString();
		endTime = in.readString();
		locationCode = in.readString();
		contactCondition = in.readString();
		lookupCondition = in.readString();
		// The nested objects are read with their own class loaders, so intentAppInfo and
		// notificationFormat come back as whatever was written, including null.
		intentAppInfo = in.readParcelable(IntentAppInfo.class.getClassLoader());
		hangupCondition = in.readString();
		notifyCondition = in.readString();
		notificationFormat = in.readParcelable(NotificationFormatInfo.class.getClassLoader());
		otherNotifyCondition = in.readString();
		otherNotifyNumber = in.readString();
		lastCallCondition = in.readString();
		lastCallNumber = in.readString();
		smsCondition = in.readString();
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(ruleId);
		dest.writeInt(ruleOrder);
		dest.writeByte((byte) (enabled ? 1 : 0));
		dest.writeInt(mode);
		dest.writeString(title);
		dest.writeString(regex);
		dest.writeString(senderType);
		dest.writeString(callType);
		dest.writeString(notifyLevel);
		dest.writeString(notifyName);
		dest.writeString(contactGroups);
		dest.writeString(numberGroups);
		dest.writeString(roaming);
		dest.writeString(wifi);
		dest.writeString(rejectCall);
		dest.writeString(rejectReply);
		dest.writeString(prefixText);
		dest.writeString(suffixText);
		dest.writeString(addressText);
		dest.writeString(startTime);
		dest.writeString(endTime);
		dest.writeString(locationCode);
		dest.writeString(contactCondition);
		dest.writeString(lookupCondition);
		dest.writeParcelable(intentAppInfo, flags);
		dest.writeString(hangupCondition);
		dest.writeString(notifyCondition);
		// Unlike intentAppInfo, the format is always written with flags 0 rather than the caller's
		// flags.
		dest.writeParcelable(notificationFormat, 0);
		dest.writeString(otherNotifyCondition);
		dest.writeString(otherNotifyNumber);
		dest.writeString(lastCallCondition);
		dest.writeString(lastCallNumber);
		dest.writeString(smsCondition);
	}
	
	/**
	 * Left as a raw Creator, so readers of the CREATOR get no compile-time type for the created
	 * items.
	 */
	public static final Parcelable.Creator CREATOR = new PrefixerRuleItemCreator();
	
	// Builds a rule from a share link as produced by buildShareUrl()
	public PrefixerRuleItem(Uri uri) throws java.lang.InstantiationException
	{
		this();
		if(!uri.toString().contains("http")
				|| !uri.toString().contains("www.rule-share.example")
				|| !uri.toString().contains("prefixer/share"))
		{
			throw new java.lang.InstantiationException();
		}
		
		if(!TextUtils.isEmpty(uri.getQueryParameter("TI")))
			setTitle(uri.getQueryParameter("TI"));
		
		// A non-numeric IO value throws NumberFormatException out of the constructor, not
		// InstantiationException.
		if(!TextUtils.isEmpty(uri.getQueryParameter("IO")))
			setMode(Integer.parseInt(uri.getQueryParameter("IO")));
		
		if(!TextUtils.isEmpty(uri.getQueryParameter("RX")))
			setRegex(uri.getQueryParameter("RX"));
		
		if(!TextUtils.isEmpty(uri.getQueryParameter("SN")))
			setSenderType(uri.getQueryParameter("SN"));
		
		if(!TextUtils.isEmpty(uri.getQueryParameter("CL")))
			setCallType(uri.getQueryParameter("CL"));
		
		if(!TextUtils.isEmpty(uri.getQueryParameter("NL")))
			setNotifyLevel(uri.getQueryParameter("NL"));
		
		if(!TextUtils.isEmpty(uri.getQueryParameter("NN")))
			setNotifyName(uri.getQueryParameter("NN"));
		
		if(!TextUtils.isEmpty(uri.getQueryParameter("CG")))
			setContactGroups(uri.getQueryParameter("CG"));
			
		if(!TextUtils.isEmpty(uri.getQueryParameter("NG")))
			setNumberGroups(uri.getQueryParameter("NG"));
		
		if(!TextUtils.isEmpty(uri.getQueryParameter("RO")))
			setRoaming(uri.getQueryParameter("RO"));
		
		if(!TextUtils.isEmpty(uri.getQueryParameter("WI")))
			setWifi(uri.getQueryParameter("WI"));
		
		if(!TextUtils.isEmpty(uri.getQueryParameter("RC")))
			setRejectCall(uri.getQueryParameter("RC"));
		
		if(!TextUtils.isEmpty(uri.getQueryParameter("RR")))
			setRejectReply(uri.getQueryParameter("RR"));
		
		if(!TextUtils.isEmpty(uri.getQueryParameter("PX")))
			setPrefixText(uri.getQueryParameter("PX"));
		
		if(!TextUtils.isEmpty(uri.getQueryParameter("SX")))
			setSuffixText(uri.getQueryParameter("SX"));
		
		if(!TextUtils.isEmpty(uri.getQueryParameter("AD")))
			setAddressText(uri.getQueryParameter("AD"));
		
		// Times go through setStartTime and setEndTime, so a malformed AF or AT value is dropped
		// silently and the default stays.
		if(!TextUtils.isEmpty(uri.getQueryParameter("AF")))
			setStartTime(uri.getQueryParameter("AF"));
		
		if(!TextUtils.isEmpty(uri.getQueryParameter("AT")))
			setEndTime(uri.getQueryParameter("AT"));
		
		if(!TextUtils.isEmpty(uri.getQueryParameter("LC")))
			setLocationCode(uri.getQueryParameter("LC"));
		
		// CC and LU may come from older links, so they are mapped onto current codes before
		// storing.
		if(!TextUtils.isEmpty(uri.getQueryParameter("CC")))
			setContactCondition(normalizeCondition("CC", uri.getQueryParameter("CC")));
		
		if(!TextUtils.isEmpty(uri.getQueryParameter("LU")))
			setLookupCondition(normalizeCondition("LU", uri.getQueryParameter("LU")));
		
		if(!TextUtils.isEmpty(uri.getQueryParameter("DA")))
			setIntentApp(uri.getQueryParameter("DA"));
		
		if(!TextUtils.isEmpty(uri.getQueryParameter("HC")))
			setHangupCondition(uri.getQueryParameter("HC"));
		
		// The notification format is rebuilt from the link only when NC is present; otherwise the
		// default format from the no-arg constructor is kept.
		if(!TextUtils.isEmpty(uri.getQueryParameter("NC")))
		{
			setNotifyCondition(uri.getQueryParameter("NC"));
			setNotificationFormat(new NotificationFormatInfo(uri));
		}
		
		if(!TextUtils.isEmpty(uri.getQueryParameter("NOC")))
			setOtherNotifyCondition(uri.getQueryParameter("NOC"));
		
		if(!TextUtils.isEmpty(uri.getQueryParameter("NO")))
			setOtherNotifyNumber(uri.getQueryParameter("NO"));
		
		if(!TextUtils.isEmpty(uri.getQueryParameter("YLC")))
			setLastCallCondition(uri.getQueryParameter("YLC"));
		
		if(!TextUtils.isEmpty(uri.getQueryParameter("YL")))
			setLastCallNumber(uri.getQueryParameter("YL"));
		
		if(!TextUtils.isEmpty(uri.getQueryParameter("SM")))
			setSmsCondition(uri.getQueryParameter("SM"));
	}
	
	// Maps older share-link values onto the current condition codes
	private String normalizeCondition(String field, String value)
	{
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

	/**
	 * Runs the no-arg defaults first, then overwrites every field directly. Start and end times
	 * skip the format check their setters apply here. setRuleId also sets order, so the explicit
	 * setRuleOrder afterwards is what keeps the given order.
	 */
	public PrefixerRuleItem(int id, int order, boolean isEnabled, int mode, String title, String regex, String senderType, String callType, String notifyLevel, String notifyName, String contactGroups, String numberGroups, String roaming, String wifi, String rejectCall, String rejectReply, String prefixText, String suffixText, String addressText, String startTime, String endTime, String locationCode, String contactCondition, String lookupCondition, String intentApp, String hangupCondition, String notifyCondition, String notifyResult, String notifyUri, String notifyVibrate, String notifyPosition, int notifyWidth, int notifyHeight, int notifyXPos, int notifyYPos, int notifyBackgroundColour, int notifyFontColour, int notifyFontSize, String notifyGroup, String otherNumberCondition, String otherNumber, String lastCallCondition, String lastCallNumber, String smsCondition)
	{
		this();
		this.setRuleId(id);
		this.setRuleOrder(order);
		this.enabled = isEnabled;
		this.mode = mode;
		this.title = title;
		this.regex = regex;
		this.senderType = senderType;
		this.callType = callType;
		this.notifyLevel = notifyLevel;
		this.notifyName = notifyName;
		this.contactGroups = contactGroups;
		this.numberGroups = numberGroups;
		this.roaming = roaming;
		this.wifi = wifi;
		this.rejectCall = rejectCall;
		this.rejectReply = rejectReply;
		this.prefixText = prefixText;
		this.suffixText = suffixText;
		this.addressText = addressText;
		this.startTime = startTime;
		this.endTime = endTime;
		this.locationCode = locationCode;
		this.contactCondition = contactCondition;
		this.lookupCondition = lookupCondition;
		this.intentAppInfo = new IntentAppInfo(intentApp);
		this.hangupCondition = hangupCondition;
		this.notifyCondition = notifyCondition;
		this.notificationFormat = new NotificationFormatInfo(
				notifyResult, 
				notifyUri, 
				notifyVibrate, 
				notifyPosition, 
				notifyWidth, 
				notifyHeight, 
				notifyXPos, 
				notifyYPos, 
				notifyBackgroundColour, 
				notifyFontColour, 
				notifyFontSize, 
				notifyGroup);
		this.otherNotifyCondition = otherNumberCondition;
		this.otherNotifyNumber = otherNumber;
		this.lastCallCondition = lastCallCondition;
		this.lastCallNumber = lastCallNumber;
		this.smsCondition = smsCondition;
	}
	
	
	public int getRuleOrder()
	{
		return ruleOrder;
	}
	
	public void setRuleOrder(int id)
	{
		this.ruleOrder = id;
	}
	
	public String getContactCondition()
	{
		return contactCondition;
	}
	
	public void setContactCondition(String condition)
	{
		contactCondition = condition;
	}
	
	public String getHangupCondition()
	{
		return hangupCondition;
	}

	public void setHangupCondition(String hangupCondition)
	{
		this.hangupCondition = hangupCondition;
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
	
	public void setCallType(String type)
	{
		this.callType = type;
	}
	
	public void setContactGroups(String contactGroups)
	{
		this.contactGroups = contactGroups;
	}
	
	public void setRejectCall(String reject)
	{
		this.rejectCall = reject;
	}
	
	public void setPrefixText(String prefixText)
	{
		this.prefixText = prefixText;
	}
	
	public void setSuffixText(String suffixText)
	{
		this.suffixText = suffixText;
	}
	
	public void setAddressText(String addressText)
	{
		this.addressText = addressText;
	}
	
	// Only accepts times in H:MM / HH:MM form
	public void setStartTime(String start)
	{
		if(!start.equals("") && start.matches("[0-2]*[0-9]:[0-5]*[0-9]"))
			this.startTime = start;
	}
	
	public void setEndTime(String end)
	{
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
	
	public String getCallType()
	{
		return callType;
	}
	
	public void setNotifyLevel(String notifyLevel)
	{
		this.notifyLevel = notifyLevel;
	}
	
	public String getNotifyLevel()
	{
		return notifyLevel;
	}
	
	public void setNotifyName(String notifyName)
	{
		this.notifyName = notifyName;
	}
	
	public String getNotifyName()
	{
		return notifyName;
	}
	
	public String getContactGroups()
	{
		return contactGroups;
	}
	
	/**
	 * Splits on commas and skips empty tokens, so "a,,b" gives [a, b] and an empty string gives an
	 * empty list.
	 */
	public List getContactGroupList()
	{
		StringTokenizer st = new StringTokenizer(contactGroups, ",");
		List groups = new ArrayList();
		
		while(st.hasMoreElements())
		{
			groups.add((String)st.nextElement());
		}		
		return groups;
	}
	
	public List getNumberGroupList()
	{
		StringTokenizer st = new StringTokenizer(numberGroups, ",");
		List groups = new ArrayList();
		
		while(st.hasMoreElements())
		{
			groups.add((String)st.nextElement());
		}		
		return groups;
	}
	
	public String getRejectCall()
	{
		return rejectCall;
	}
	
	public String getPrefixText()
	{
		return prefixText;
	}
	
	public String getSuffixText()
	{
		return suffixText;
	}
	
	public String getAddressText()
	{
		return addressText;
	}
	
	public String getStartTime()
	{
		return startTime;
	}
	
	public String getEndTime()
	{
		return endTime;
	}
	
	public String getLocationCode()
	{
		return locationCode;
	}
	
	public void setLocationCode(String code)
	{
		locationCode = code;
	}
	
	// The order follows the id whenever the id is set
	public void setRuleId(int id)
	{
		this.ruleId = id;
		this.setRuleOrder(ruleId);
	}
	
	public int getRuleId()
	{
		return ruleId;
	}
	
	public String getSenderType()
	{
		return senderType;
	}
	
	public void setSenderType(String senderType)
	{
		this.senderType = senderType;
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
	
	public void setNumberGroups(String numberGroups)
	{
		this.numberGroups = numberGroups;
	}
	
	public String getNumberGroups()
	{
		return numberGroups;
	}
	
	public NotificationFormatInfo getNotificationFormat()
	{
		return notificationFormat;
	}
	
	public void setNotificationFormat(NotificationFormatInfo format)
	{
		notificationFormat = format;
	}
	
	/**
	 * Builds a one-line summary joined by " | ", listing only the settings that differ from their
	 * defaults. It needs the application context to resolve labels, so it cannot run before that
	 * context exists.
	 */
	@Override
	public String toString()
	{
		Context myContext = MyApplication.getAppContext();
		
		StringBuffer buffer = new StringBuffer();

		buffer.append(myContext.getText(2131427484) + ": " + getRegex());
		buffer.append(getSenderType().equals("sn1") ? " | " + myContext.getText(2131427486) + ": "
				+ PrefixerUtilities.getLocalizedString(getSenderType()) : "");
		buffer.append(!getCallType().equals("cl0") ? " | " + myContext.getText(2131427492) + ": "
				+ PrefixerUtilities.getLocalizedString(getCallType()) : "");
		buffer.append(!getNotifyLevel().equals("nl0") ? " | " + myContext.getText(2131427501) + ": "
				+ PrefixerUtilities.getLocalizedString(getNotifyLevel()) : "");
		// A non-default notify level always shows a name in quotes, empty quotes when none is set.
		buffer.append(!getNotifyLevel().equals("nl0") ? (getNotifyName().length() > 0 ? " \"" + getNotifyName() + "\"" : " \"\"") : "");
		// Contact and number groups are shown only when the call type is cl1.
		buffer.append(getContactGroups().length() > 0 && getCallType().equalsIgnoreCase("cl1") ? " | "
				+ myContext.getText(2131427513) + ": " + getContactGroups() : "");
		buffer.append(getNumberGroups().length() > 0 && getCallType().equalsIgnoreCase("cl1") ? " | "
				+ myContext.getText(2131427515) + ": " + getNumberGroups() : "");
		buffer.append(!getRoaming().equals("ro0") ? " | " + myContext.getText(2131427517) + ": "
				+ PrefixerUtilities.getLocalizedString(getRoaming()) : "");
		buffer.append(!getWifi().equals("wi0") ? " | " + myContext.getText(2131427525) + ": " + PrefixerUtilities.getLocalizedString(getWifi()) : "");
		buffer.append(" | " + myContext.getText(2131427533) + ": " + resolveDisplayText(getAddressText()));
		buffer.append(" | " + myContext.getText(2131427539) + ": " + getStartTime() + "-" + getEndTime());
		buffer.append(getRejectCall().length() > 0 ? " | " + myContext.getText(2131427540) + ": " + getRejectCall() : "");
		buffer.append(getRejectReply().length() > 0 ? " | " + myContext.getText(2131427542) + ": " + getRejectReply() : "");
		buffer.append(getPrefixText().length() > 0 ? " | " + myContext.getText(2131427545) + ": " + getPrefixText() : "");
		buffer.append(getSuffixText().length() > 0 ? " | " + myContext.getText(2131427547) + ": " + getSuffixText() : "");
		buffer.append(" | " + myContext.getText(2131427549) + ": " + PrefixerUtilities.getLocalizedString(getLocationCode()));

		// Lookup and hangup conditions apply only outside default mode, and the contact condition
		// only in default mode; buildShareUrl follows the same split.
		if(!isDefaultMode())
		{
			buffer.append(!getLookupCondition().equalsIgnoreCase("lu_con") ? " | " + myContext.getText(2131427578) + ": "
					+ PrefixerUtilities.getLocalizedString(getLookupCondition()) : "");
		
			buffer.append(!getHangupCondition().equalsIgnoreCase("hc_def") ? " | " + myContext.getText(2131427590) + ": "
					+ PrefixerUtilities.getLocalizedString(getHangupCondition()) : "");
		}
		
		if(isDefaultMode())
		{
			buffer.append(!getContactCondition().equalsIgnoreCase("cc_no") ? " | " + myContext.getText(2131427564) + ": "
					+ PrefixerUtilities.getLocalizedString(getContactCondition()): "");
		}
		
		buffer.append(" | " + myContext.getText(2131427602) + ": " + PrefixerUtilities.getLocalizedString(getNotifyCondition()));
		
		if(!getOtherNotifyCondition().equals("noc_ignore"))
		{
			buffer.append(" | " + myContext.getText(2131427612) + ": " + PrefixerUtilities.getLocalizedString(getOtherNotifyCondition()));
			buffer.append(getOtherNotifyNumber().length() > 0 ? " | " + myContext.getText(2131427610) + ": " + getOtherNotifyNumber() : "");
		}

		if(!getLastCallCondition().equals("ylc_ignore"))
		{
			buffer.append(" | " + myContext.getText(2131427640) + ": " + PrefixerUtilities.getLocalizedString(getLastCallCondition()));
			buffer.append(getLastCallNumber().length() > 0 ? " | " + myContext.getText(2131427638) + ": " + getLastCallNumber() : "");
		}
		
		if(!getSmsCondition().equals("sm_any"))
			buffer.append(getSmsCondition().length() > 0 ? " | " + myContext.getText(2131427643) + ": " + getSmsCondition() : "");
		
		return buffer.toString();
	}

	// Translates a comma separated list of codes into their string resources
	private String resolveDisplayText(String text)
	{
		Context myContext = MyApplication.getAppContext();
		
		int resourceId = myContext.getResources().getIdentifier(text.replaceAll(",", ""), "string", "com.tordabex.prefixer");
		
		if(resourceId > 0)
			text = myContext.getText(resourceId).toString();
		else
		{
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
	
	/**
	 * Produces the link that the Uri constructor parses back. IO, SN, CL, NL, LC and NC are always
	 * written, while other fields are written only when non-empty or different from their
	 * defaults. Format parameters are added only for nc_rul, so the parser rebuilds the format
	 * from the link whenever NC is present.
	 */
	public String buildShareUrl()
	{
		Uri.Builder builder = new Uri.Builder();
		builder.scheme("http");
		builder.authority("www.rule-share.example");
		builder.path("prefixer/share");
			
		builder.appendQueryParameter("IO", String.valueOf(mode));
		if(title.length() > 0) builder.appendQueryParameter("TI", title);
		if(regex.length() > 0) builder.appendQueryParameter("RX", regex);
		builder.appendQueryParameter("SN", String.valueOf(senderType));
		builder.appendQueryParameter("CL", String.valueOf(callType));
		builder.appendQueryParameter("NL", String.valueOf(notifyLevel));
		if(notifyName.length() > 0) builder.appendQueryParameter("NN", notifyName);
		if(contactGroups.length() > 0) builder.appendQueryParameter("CG", contactGroups);
		if(numberGroups.length() > 0) builder.appendQueryParameter("NG", numberGroups);
		if(roaming.length() > 0) builder.appendQueryParameter("RO", roaming);
		if(wifi.length() > 0) builder.appendQueryParameter("WI", wifi);
		if(prefixText.length() > 0) builder.appendQueryParameter("PX", prefixText);
		if(suffixText.length() > 0) builder.appendQueryParameter("SX", suffixText);
		if(rejectCall.length() > 0) builder.appendQueryParameter("RC", rejectCall);
		if(rejectReply.length() > 0) builder.appendQueryParameter("RR", rejectReply);
		if(addressText.length() > 0) builder.appendQueryParameter("AD", addressText);
		if(startTime.length() > 0) builder.appendQueryParameter("AF", startTime);
		if(endTime.length() > 0) builder.appendQueryParameter("AT", endTime);
		builder.appendQueryParameter("LC", locationCode);
		
		if(isDefaultMode()) builder.appendQueryParameter("CC", contactCondition);
		if(!isDefaultMode()) builder.appendQueryParameter("LU", lookupCondition);
		if(!isDefaultMode()) builder.appendQueryParameter("HC", hangupCondition);
		
		builder.appendQueryParameter("NC", notifyCondition);
		if(getNotifyCondition().equals("nc_rul"))
			notificationFormat.appendQueryParameters(builder);
		
		if(!getOtherNotifyCondition().equalsIgnoreCase("noc_ignore"))
		{
			builder.appendQueryParameter("NOC", String.valueOf(otherNotifyCondition));
			
			if(otherNotifyNumber.length() > 0) builder.appendQueryParameter("NO", otherNotifyNumber);
		}
			
		if(!getLastCallCondition().equalsIgnoreCase("ylc_ignore"))
		{
			builder.appendQueryParameter("YLC", String.valueOf(lastCallCondition));
			if(lastCallNumber.length() > 0) builder.appendQueryParameter("YL", lastCallNumber);
		}
			
		if(!getSmsCondition().equalsIgnoreCase("sm_any"))
			builder.appendQueryParameter("SM", smsCondition);
		
		return builder.build().toString();
	}
	
	// Copies everything except id and order
	public void copyTo(PrefixerRuleItem to)
	{
		to.setEnabled(this.enabled);
		to.setMode(this.mode);
		to.setTitle(this.title);
		to.setRegex(this.regex);
		to.setSenderType(this.senderType);
		to.setCallType(this.callType);
		to.setNotifyLevel(this.notifyLevel);
		to.setNotifyName(this.notifyName);
		to.setContactGroups(this.contactGroups);
		to.setNumberGroups(this.numberGroups);
		to.setRoaming(this.roaming);
		to.setWifi(this.wifi);
		to.setRejectCall(this.rejectCall);
		to.setRejectReply(this.rejectReply);
		to.setPrefixText(this.prefixText);
		to.setSuffixText(this.suffixText);
		to.setAddressText(this.addressText);
		to.setStartTime(this.startTime);
		to.setEndTime(this.endTime);
		to.setLocationCode(this.locationCode);
		to.setContactCondition(this.contactCondition);
		to.setLookupCondition(this.lookupCondition);
		to.setIntentAppInfo(this.intentAppInfo);
		to.setHangupCondition(this.hangupCondition);
		to.setNotifyCondition(this.notifyCondition);
		to.setNotificationFormat(this.notificationFormat);
		to.setLastCallCondition(this.lastCallCondition);
		to.setLastCallNumber(this.lastCallNumber);
		to.setOtherNotifyCondition(this.otherNotifyCondition);
		to.setOtherNotifyNumber(this.otherNotifyNumber);
		to.setSmsCondition(this.smsCondition);
	}
	
	public void setNotifyCondition(String condition)
	{
		this.notifyCondition = condition;
	}
	
	public String getNotifyCondition()
	{
		return this.notifyCondition;
	}

	public void setRejectReply(String rejectReply)
	{
		this.rejectReply = rejectReply;
	}

	public String getRejectReply()
	{
		return rejectReply;
	}

	public String getOtherNotifyNumber()
	{
		return otherNotifyNumber;
	}
	
	public void setOtherNotifyNumber(String otherNumber)
	{
		this.otherNotifyNumber = otherNumber;
	}

	public String getLastCallNumber()
	{
		return lastCallNumber;
	}
	
	public String getOtherNotifyCondition()
	{
		return otherNotifyCondition;
	}

	public void setOtherNotifyCondition(String otherNotifyCondition)
	{
		this.otherNotifyCondition = otherNotifyCondition;
	}

	public void setLastCallNumber(String lastCallNumber)
	{
		this.lastCallNumber = lastCallNumber;
	}
	
	public String getLastCallCondition()
	{
		return lastCallCondition;
	}

	public void setLastCallCondition(String lastCallCondition)
	{
		this.lastCallCondition = lastCallCondition;
	}

	public String getSmsCondition()
	{
		return smsCondition;
	}

	public void setSmsCondition(String smsCondition)
	{
		this.smsCondition = smsCondition;
	}
}
