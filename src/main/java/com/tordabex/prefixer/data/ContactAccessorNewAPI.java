/*
 * Contact lookup for the newer contacts provider. findContact queries the phone lookup filter for
 * the number and reads the first matching row's name, phone type and custom label. It turns type
 * and label into a readable label and gathers the contact's group ids with a second query on the
 * data table. getGroups lists non-deleted groups, sorted by title, as a map from id to title.
 */
package com.tordabex.prefixer.data;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.PhoneLookup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactAccessorNewAPI extends ContactAccessor {

	@Override
	@SuppressLint("NewApi")
	public ContactInfo findContact(Context context, String phoneNumber) {

		ContactInfo contact = null;

		// Null, empty or all-whitespace numbers return null at once, without querying the
		// provider.
		if (phoneNumber == null || phoneNumber.trim().length() < 1) {
			return contact;
		}

		ContentResolver cr = context.getContentResolver();
		// The number is URI-encoded and appended to the filter URI, so the provider does its own
		// number matching instead of an exact string compare.
		Uri lookupUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
		Cursor phonesCursor = cr.query(lookupUri, new String[] { PhoneLookup._ID, PhoneLookup.DISPLAY_NAME,
				PhoneLookup.TYPE, PhoneLookup.LABEL }, null, null, null);

		// Only the first match is used.
		if (phonesCursor.moveToFirst()) {
			// Column indexes follow the projection order: 0 id, 1 display name, 2 type, 3 label.
			long contactId = phonesCursor.getLong(0);
			String contactName = phonesCursor.getString(1);

			int phoneType = phonesCursor.getInt(2);
			String customLabel = phonesCursor.getString(3);

			List groupIds = getContactGroups(context, contactId);

			// getTypeLabel uses the custom label only for the custom type; other types map to the
			// platform's localized label for that type.
			String label = ContactsContract.CommonDataKinds.Phone.getTypeLabel(context.getResources(), phoneType,
					customLabel).toString();

			contact = new ContactInfo(contactName, phoneNumber, label, groupIds);
		}
		// Closed on both paths, whether or not a row matched.
		phonesCursor.close();

		return contact;
	}

	@SuppressLint("NewApi")
	private List getContactGroups(Context context, long contactId) {
		List groupIds;
		String [] projection = {ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID};
		String [] whereArgs = 
			{Long.toString(contactId), ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE};
		Cursor c = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
				projection,
				"contact_id = ? AND mimetype = ?",
				whereArgs,
				null);
		
		groupIds = new ArrayList();

		if(c != null)
		{
			// On an empty cursor isAfterLast is true at once, so the loop adds nothing.
			c.moveToFirst();
			while(!c.isAfterLast())
			{
				groupIds.add(c.getString(0));
				c.moveToNext();
			}
			c.close();
		
		}
		return groupIds;
	}

    /**
     * Get a key/value list of groups
     * 
     * @param context The caller context
     * @return A map containing groups:
     * 		key = group id
     * 		value = group name (title)
     */
    @SuppressLint("NewApi")
	@Override
    public Map getGroups(Context context)
    {
    	Uri groupsUri = ContactsContract.Groups.CONTENT_URI;
    	Cursor c = context.getContentResolver().query(groupsUri,
    			new String[]{ContactsContract.Groups._ID, ContactsContract.Groups.TITLE, ContactsContract.Groups.NOTES},
    			ContactsContract.Groups.DELETED + "=0",
    			null,
    			ContactsContract.Groups.TITLE + " COLLATE LOCALIZED ASC");

    	
    	HashMap groups = new HashMap();
    	if (c != null && c.moveToFirst())
		{
			do
			{
				String groupId = c.getString(0);
				String groupTitle = c.getString(1);

				// Ids are kept as strings, the same form getContactGroups returns, so a contact's
				// group ids can be looked up directly in this map.
				groups.put(groupId, groupTitle);				
			}
			while(c.moveToNext());
    		
		}
		if (c != null) {
			c.close();
		}
		return groups;
    }
}
