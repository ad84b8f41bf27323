/*
 * Abstract contact lookup with one shared, lazily created instance. getInstance picks one of two
 * subclasses by class name, based on the device's SDK level, and builds it through reflection, so
 * the class using the newer contacts API is only loaded on devices that have that API. Subclasses
 * supply findContact and getGroups, and hasContact is true exactly when findContact returns
 * non-null.
 */
package com.tordabex.prefixer.data;

import android.content.Context;
import android.os.Build;

import java.util.Map;

/**
 * Determines the appropriate contact lookup at runtime.
 */
public abstract class ContactAccessor {

	private static ContactAccessor instance;
	
    public abstract ContactInfo findContact(Context context, String phoneNumber);
    
    public boolean hasContact(Context context, String phoneNumber) {
    	return (this.findContact(context, phoneNumber) != null);
    }

    public abstract Map getGroups(Context context);
    
    /**
     * Gets an appropriate ContactAccessor instance for this sdk APIlevel
     * Singleton
     * 
     * @return The ContactAccessor 
     */
    public static ContactAccessor getInstance() {
    	
        if (instance == null)
        {
            // Build.VERSION.SDK is a string, so it is parsed before comparing with the ECLAIR
            // level.
            String className =
            	(Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.ECLAIR) 
                ? "com.tordabex.prefixer.data.ContactAccessorOldAPI"
                : "com.tordabex.prefixer.data.ContactAccessorNewAPI";

            try
            {
            	instance = Class.forName(className).asSubclass(ContactAccessor.class).newInstance();
            }            
            catch(Exception e)
            {
                // A reflection failure, such as a missing class or no accessible no-argument
                // constructor, surfaces as an unchecked IllegalStateException wrapping the cause.
                throw new IllegalStateException(e);
            }        
        }
    	
    	return instance;
    }    
    
}
