package com.tordabex.prefixer.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The numbers and details of a call that a rule has rewritten, handed to the confirmation dialog
 * and the call notification.
 */
public class CallInfo implements Parcelable {

	/**
	 * String values default to empty strings, so their getters never return null when unset.
	 */
	private String originalNumber = "";
	private String changedNumber = "";
	private String ruleTitle = "";
	private ContactInfo contactInfo = null;
	private String description = "";

	public CallInfo() {
		super();
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them.
	 */
	CallInfo(Parcel in) {
		originalNumber = in.readString();
		changedNumber = in.readString();
		ruleTitle = in.readString();
		contactInfo = in.readParcelable(ContactInfo.class.getClassLoader());
		description = in.readString();
	}

	public void setOriginalNumber(String originalNumber) {
		this.originalNumber = originalNumber;
	}

	public void setChangedNumber(String changedNumber) {
		this.changedNumber = changedNumber;
	}

	public void setRuleTitle(String ruleTitle) {
		this.ruleTitle = ruleTitle;
	}

	public void setContactInfo(ContactInfo contactInfo) {
		this.contactInfo = contactInfo;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * The number as it came in, before the rule changed it.
	 */
	public String getOriginalNumber() {
		return originalNumber;
	}

	public String getIncomingNumber() {
		return originalNumber;
	}

	public String getRemoteNumber() {
		return originalNumber;
	}

	/**
	 * The number after the rule's replacement, prefix and suffix.
	 */
	public String getPrefixedNumber() {
		return changedNumber;
	}

	public String getRewrittenNumber() {
		return changedNumber;
	}

	/**
	 * The contact found for the changed number, or null.
	 */
	public ContactInfo getContact() {
		return contactInfo;
	}

	/**
	 * The description set with setDescription, or "" when none was set.
	 */
	public String getLocationText() {
		return description;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * CREATOR for this interface
	 */
	public static final Parcelable.Creator CREATOR = new CallInfoCreator();

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(originalNumber);
		dest.writeString(changedNumber);
		dest.writeString(ruleTitle);
		dest.writeParcelable(contactInfo, flags);
		dest.writeString(description);
	}
}
