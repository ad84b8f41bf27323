package com.tordabex.prefixer.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator for PrefixerRuleItem; the untyped methods delegate to the typed ones so both
 * signatures give identical results.
 */
class PrefixerRuleItemCreator implements Parcelable.Creator {
	/**
	 * Creates a PrefixerRuleItem object from a parcel.
	 *
	 * @param source parcel from which to re-create object
	 */
	public Object createFromParcel(Parcel source) {
		return createPrefixerRuleItem(source);
	}

	/**
	 * Creates a new array of PrefixerRuleItem objects.
	 *
	 * @param size size of the array
	 */
	public Object[] newArray(int size) {
		return newPrefixerRuleItemArray(size);
	}

	/**
	 * Actual method for creating a PrefixerRuleItem object from a parcel.
	 *
	 * @param source parcel from which the object should be created
	 */
	public PrefixerRuleItem createPrefixerRuleItem(Parcel source) {
		return new PrefixerRuleItem(source);
	}

	/**
	 * Actual method for creating a new array of PrefixerRuleItem objects.
	 *
	 * @param size size of the array
	 */
	public PrefixerRuleItem[] newPrefixerRuleItemArray(int size) {
		// Elements are null until filled in by the caller.
		return new PrefixerRuleItem[size];
	}
}
