package com.tordabex.prefixer.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A contact found for a phone number: its name, the number looked up, the label of that number
 * and the ids of the contact's groups (null when the lookup gives no groups).
 */
public class ContactInfo implements Parcelable {

	private String name;
	private String number;
	private String label;
	private List groupIds;

	public ContactInfo(String name, String number, String label, List groupIds) {
		this.name = name;
		this.number = number;
		this.label = label;
		this.groupIds = groupIds;
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them.
	 */
	ContactInfo(Parcel in) {
		name = in.readString();
		number = in.readString();
		label = in.readString();
		groupIds = in.readArrayList(ContactInfo.class.getClassLoader());
	}

	public String getName() {
		return name;
	}

	public String getNumber() {
		return number;
	}

	public String getLabel() {
		return label;
	}

	public List getGroupIds() {
		return groupIds;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * CREATOR for this interface
	 */
	public static final Parcelable.Creator CREATOR = new ContactInfoCreator();

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(number);
		dest.writeString(label);
		dest.writeList(groupIds);
	}
}
