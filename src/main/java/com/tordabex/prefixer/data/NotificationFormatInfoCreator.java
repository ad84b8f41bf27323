package com.tordabex.prefixer.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator for NotificationFormatInfo; the untyped methods delegate to the typed ones so both
 * signatures give identical results.
 */
class NotificationFormatInfoCreator implements Parcelable.Creator {
	/**
	 * Creates a NotificationFormatInfo object from a parcel.
	 *
	 * @param source parcel from which to re-create object
	 */
	public Object createFromParcel(Parcel source) {
		return createNotificationFormatInfo(source);
	}

	/**
	 * Creates a new array of NotificationFormatInfo objects.
	 *
	 * @param size size of the array
	 */
	public Object[] newArray(int size) {
		return newNotificationFormatInfoArray(size);
	}

	/**
	 * Actual method for creating a NotificationFormatInfo object from a parcel.
	 *
	 * @param source parcel from which the object should be created
	 */
	public NotificationFormatInfo createNotificationFormatInfo(Parcel source) {
		return new NotificationFormatInfo(source);
	}

	/**
	 * Actual method for creating a new array of NotificationFormatInfo objects.
	 *
	 * @param size size of the array
	 */
	public NotificationFormatInfo[] newNotificationFormatInfoArray(int size) {
		// Elements are null until filled in by the caller.
		return new NotificationFormatInfo[size];
	}
}
