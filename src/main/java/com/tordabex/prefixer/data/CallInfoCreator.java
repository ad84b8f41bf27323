package com.tordabex.prefixer.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator for CallInfo; the untyped methods delegate to the typed ones so both
 * signatures give identical results.
 */
class CallInfoCreator implements Parcelable.Creator {
	/**
	 * Creates a CallInfo object from a parcel.
	 *
	 * @param source parcel from which to re-create object
	 */
	public Object createFromParcel(Parcel source) {
		return createCallInfo(source);
	}

	/**
	 * Creates a new array of CallInfo objects.
	 *
	 * @param size size of the array
	 */
	public Object[] newArray(int size) {
		return newCallInfoArray(size);
	}

	/**
	 * Actual method for creating a CallInfo object from a parcel.
	 *
	 * @param source parcel from which the object should be created
	 */
	public CallInfo createCallInfo(Parcel source) {
		return new CallInfo(source);
	}

	/**
	 * Actual method for creating a new array of CallInfo objects.
	 *
	 * @param size size of the array
	 */
	public CallInfo[] newCallInfoArray(int size) {
		// Elements are null until filled in by the caller.
		return new CallInfo[size];
	}
}
