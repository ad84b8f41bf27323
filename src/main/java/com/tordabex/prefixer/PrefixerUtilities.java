/*
 * Turns a string resource name into its localized text through the application context, falling
 * back to the name itself, and offers a varargs minimum helper.
 */
package com.tordabex.prefixer;

import android.content.Context;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class PrefixerUtilities 
{
	private final static DateFormat dateTimeFormat = SimpleDateFormat.getDateTimeInstance();
	private final static DateFormat dateFormat = SimpleDateFormat.getDateInstance();
	
	public static String getLocalizedString(String stringName)
	{
		Context context = MyApplication.getAppContext();
		String localizedString = stringName;
		// getIdentifier yields 0 when no string resource of that name exists in the package, so
		// the check below keeps the raw name.
		int resourceId = getResourceId(stringName);
		if(resourceId > 0)
		{
			localizedString = context.getText(resourceId).toString();
		}
		return localizedString;
	}
	
	/**
	 * Scans every argument once, keeping the smallest; for example min(4, 1) returns 1 and min(0,
	 * 1) returns 0.
	 */
	public static int min(int... ints)
	{
		int result = Integer.MAX_VALUE; // if ints is empty, "nothing is min"
		for (int i : ints)
		{
			result = (i < result ? i : result);
		}
		return result;
	}
	
	public static int getResourceId(String stringName)
	{
		Context context = MyApplication.getAppContext();
		return context.getResources().getIdentifier(stringName, "string", "com.tordabex.prefixer");
	}
}
