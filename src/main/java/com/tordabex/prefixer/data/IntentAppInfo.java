/*
 * Parcelable description of an activity as a label, a package name and a class name. The class
 * name is the last dot-separated segment of the full activity name, and the package name is
 * everything before it. An instance can be built from a resolved activity, from a parcel, or by
 * parsing the label (package.Class) form that getDisplayName produces.
 */
package com.tordabex.prefixer.data;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Intent app info 
 * 
 */
public class IntentAppInfo implements Parcelable {

	/**
	 * Fields start empty rather than null, so getDisplayName's length check works on a default
	 * instance.
	 */
	private String label = "";
	private String packageName = "";
	private String className = "";

	public IntentAppInfo() {
		super();
	}
	
	IntentAppInfo(Parcel in) {
		this();
		label = in.readString();
		packageName = in.readString();
		className = in.readString();		
	}
	
	public IntentAppInfo(PackageManager manager, ResolveInfo info) {
		this();
		setLabel(info.loadLabel(manager).toString());
		String activityFullname = info.activityInfo.name;
		// For com.example.app.MainActivity this gives package com.example.app and class
		// MainActivity; a name without a dot makes lastIndexOf return -1, and substring then
		// throws.
		setPackageName(activityFullname.substring(0, activityFullname.lastIndexOf(".")));
		setClassName(activityFullname.substring(activityFullname.lastIndexOf(".")+1));
	}
	
	public IntentAppInfo(String displayName) {
		this();
		// Only strings shaped like Mail (com.example.Main) are parsed: a letters-only label, a
		// space, then parentheses around lowercase segments ending in a class name of two or more
		// letters that starts with a capital. Anything else, including null, leaves all three
		// fields empty.
		if ((displayName != null) && (displayName.matches("([a-zA-Z])+ \\((([a-z])+.)+[A-Z]([A-Za-z])+\\)")))
		{
			setLabel(displayName.substring(0, displayName.indexOf(" (")));
			setPackageName(displayName.substring(displayName.indexOf("(")+1, displayName.lastIndexOf(".")));
			setClassName(displayName.substring(displayName.lastIndexOf(".")+1));
		}
	}
	
	public String getLabel() {
		return label;
	}
	
	public void setLabel(String label) {
		this.label= label;
	}

	public String getPackageName() {
		return packageName;
	}
	
	public void setPackageName(String packageName) {
		this.packageName= packageName;
	}

	public String getClassName() {
		return className;
	}
	
	public void setClassName(String className) {
		this.className= className;
	}

	
	public String getDisplayName() {
		// An info with no label, e.g. from the default constructor, gives an empty name.
		return getLabel().length() < 1 ? "" : getLabel()+" ("+getPackageName()+"."+getClassName()+")";
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * CREATOR for this interface
	 */
	public static final Parcelable.Creator CREATOR =                 
		                 new IntentAppInfoCreator();
	

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the Parcel constructor's read order: label, package, class.
		dest.writeString(label);
		dest.writeString(packageName);
		dest.writeString(className);
	}
	

}
