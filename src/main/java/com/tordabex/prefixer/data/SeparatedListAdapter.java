/*
 * Joins several adapters into one list and puts a header row before each section's items. Sections
 * follow the iteration order of the keys in sections, so that order must stay the same between
 * calls. With section A of 2 items and section B of 3, position 0 is A's header, 1–2 are A's
 * items, 3 is B's header and 4–6 are B's items, for a count of 7.
 */
package com.tordabex.prefixer.data;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import java.util.Iterator;
import java.util.Map;

public class SeparatedListAdapter extends BaseAdapter {

	public Map sections;
	/**
	 * Supplies header views by section index, so its entries must follow the same order as the
	 * keys in sections.
	 */
	public ArrayAdapter headerAdapter;

	public Object getItem(int position) {
		for (Iterator i = sections.keySet().iterator(); i.hasNext();) {
			Object key = i.next();
			Adapter adapter = (Adapter) sections.get(key);
			int size = adapter.getCount() + 1;

			if (position == 0)
				return (key);
			if (position < size)
				return (adapter.getItem(position - 1));

			position -= size;
		}

		return (null);
	}

	public int getCount() {
		int total = 0;

		for (Object element : sections.values()) {
			total += ((Adapter) element).getCount() + 1;
		}

		return (total);
	}

	@Override
	public int getViewTypeCount() {
		// Type 0 is reserved for headers. Each section's own types follow, shifted by the type
		// counts of the sections before it.
		int total = 1;

		for (Object element : sections.values()) {
			total += ((Adapter) element).getViewTypeCount();
		}

		return (total);
	}

	@Override
	public int getItemViewType(int position) {
		int type = 1;
		for (Iterator i = sections.keySet().iterator(); i.hasNext();) {
			Object key = i.next();
			Adapter adapter = (Adapter) sections.get(key);
			int size = adapter.getCount() + 1;

			if (position == 0)
				return (0);
			if (position < size)
				return (type + adapter.getItemViewType(position - 1));

			position -= size;
			type += adapter.getViewTypeCount();
		}

		return (-1);
	}

	@Override
	public boolean isEnabled(int position) {
		boolean isEnabled = false;
		// Header rows, which have type 0, cannot be selected.
		if (getItemViewType(position) == 0) {
			isEnabled = false;
		} else {
			isEnabled = true;
		}
		return isEnabled;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		int sectionNumber = 0;
		for (Iterator i = sections.keySet().iterator(); i.hasNext();) {
			Object key = i.next();
			Adapter adapter = (Adapter) sections.get(key);
			int size = adapter.getCount() + 1;

			if (position == 0)
				return (headerAdapter.getView(sectionNumber, convertView, parent));
			if (position < size)
				return (adapter.getView(position - 1, convertView, parent));

			position -= size;
			sectionNumber++;
		}

		return (null);
	}

	@Override
	public long getItemId(int position) {
		return (position);
	}

}
