package com.tordabex.prefixer.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator for IntentAppInfo; the untyped methods delegate to the typed ones so both
 * signatures give identical results.
 */
class IntentAppInfoCreator implements Parcelable.Creator {
	/**
	 * Creates a IntentAppInfo object from a parcel.
	 *
	 * @param source parcel from which to re-create object
	 */
	public Object createFromParcel(Parcel source) {
		return createIntentAppInfo(source);
	}

	/**
	 * Creates a new array of IntentAppInfo objects.
	 *
	 * @param size size of the array
	 */
	public Object[] newArray(int size) {
		return newIntentAppInfoArray(size);
	}

	/**
	 * Actual method for creating a IntentAppInfo object from a parcel.
	 *
	 * @param source parcel from which the object should be created
	 */
	public IntentAppInfo createIntentAppInfo(Parcel source) {
		return new IntentAppInfo(source);
	}

	/**
	 * Actual method for creating a new array of IntentAppInfo objects.
	 *
	 * @param size size of the array
	 */
	public IntentAppInfo[] newIntentAppInfoArray(int size) {
		// Elements are null until filled in by the caller.
		return new IntentAppInfo[size];
	}
}
