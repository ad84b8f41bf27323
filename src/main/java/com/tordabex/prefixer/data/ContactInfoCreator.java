package com.tordabex.prefixer.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator for ContactInfo; the untyped methods delegate to the typed ones so both
 * signatures give identical results.
 */
class ContactInfoCreator implements Parcelable.Creator {
	/**
	 * Creates a ContactInfo object from a parcel.
	 *
	 * @param source parcel from which to re-create object
	 */
	public Object createFromParcel(Parcel source) {
		return createContactInfo(source);
	}

	/**
	 * Creates a new array of ContactInfo objects.
	 *
	 * @param size size of the array
	 */
	public Object[] newArray(int size) {
		return newContactInfoArray(size);
	}

	/**
	 * Actual method for creating a ContactInfo object from a parcel.
	 *
	 * @param source parcel from which the object should be created
	 */
	public ContactInfo createContactInfo(Parcel source) {
		return new ContactInfo(source);
	}

	/**
	 * Actual method for creating a new array of ContactInfo objects.
	 *
	 * @param size size of the array
	 */
	public ContactInfo[] newContactInfoArray(int size) {
		// Elements are null until filled in by the caller.
		return new ContactInfo[size];
	}
}
