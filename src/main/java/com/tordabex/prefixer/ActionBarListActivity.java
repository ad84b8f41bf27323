/*
 * Gives action-bar activities the list helpers of a list activity; the list view is found lazily
 * by the platform list id, so a layout holding that id must be set first.
 */
package com.tordabex.prefixer;

import android.support.v7.app.ActionBarActivity;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

public abstract class ActionBarListActivity extends ActionBarActivity {
    private ListView listView;
        
    protected ListView getListView () {
        if (this.listView == null) {
            this.listView = (ListView) this.findViewById(android.R.id.list);
        }
        return this.listView;
    }
    
    protected void setListAdapter (ListAdapter adapter) {
       this.getListView ().setAdapter (adapter);
    }
    
    protected ListAdapter getListAdapter () {
        ListAdapter adapter = this.getListView ().getAdapter ();
        // Unwraps the adapter the list wraps when headers or footers exist, so callers get back
        // the adapter they set.
        if (adapter instanceof HeaderViewListAdapter) {
            return ((HeaderViewListAdapter) adapter).getWrappedAdapter ();
        }
        return adapter;
    }
}
