/*
 * Contact lookup for the older, deprecated contacts provider. findContact walks every person and,
 * for each one with a positive primary phone id, queries that person's phones. It returns the
 * first person with a phone whose stored number equals the given one exactly. Group data is not
 * read: getGroups returns an empty map, and found contacts carry no group list.
 */
package com.tordabex.prefixer.data;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.Contacts;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("deprecation")
public class ContactAccessorOldAPI extends ContactAccessor {

	@SuppressLint("NewApi")
	@Override
	public ContactInfo findContact(Context context, String phoneNumber) {

		ContactInfo contact = null;

		// Null, empty or all-whitespace numbers return null without querying.
		if (phoneNumber == null || phoneNumber.trim().length() < 1) {
			return contact;
		}

	    ContentResolver cr = context.getContentResolver();
	    Cursor cur = cr.query(Contacts.People.CONTENT_URI, null, null, null, null);

	    if (cur.getCount() > 0) {
	        while (cur.moveToNext()) {
	            String id = cur.getString(cur.getColumnIndex(Contacts.People._ID));
	            String name = cur.getString(cur
	                    .getColumnIndex(Contacts.People.DISPLAY_NAME));
		        int phoneType = cur.getInt(cur.getColumnIndex("type"));
		        String customLabel = cur.getString(cur.getColumnIndex("label"));

	            // The label comes from the person row's type and label columns and is built for
	            // each person before it is known whether that person matches.
	            String label = Contacts.Phones.getDisplayLabel(context, phoneType, customLabel).toString();

	            // People with a null or non-positive primary phone id are skipped without a phone
	            // query.
	            if (!cur.isNull(cur.getColumnIndex(Contacts.People.PRIMARY_PHONE_ID))
	                    && Integer.parseInt(cur.getString(cur
	                    .getColumnIndex(Contacts.People.PRIMARY_PHONE_ID))) > 0) {
	                Cursor pCur = cr.query(Contacts.Phones.CONTENT_URI, null,
	                        Contacts.Phones.PERSON_ID + " = ?", new String[] { id }, null);
	                while (pCur.moveToNext()) {
	                    String thisnumber = pCur.getString(pCur
	                            .getColumnIndex(Contacts.Phones.NUMBER));

	                    // Matching is exact string equality, so a number stored as +1 555 0100
	                    // does not match 5550100.
	                    if (thisnumber.equals(phoneNumber)) {
	                        // Both cursors are closed here because this early return skips the
	                        // close calls further down.
	                        pCur.close();
	                        cur.close();
	                        return new ContactInfo(name, phoneNumber, label, null);
	                    }
	                }
	                pCur.close();
	            }
	        }
	    }
	    cur.close();

		return contact;
	}

	
    @Override
    public Map getGroups(Context context)
    {
		// A new, empty map on each call.
		return new HashMap();
    }
	
}
