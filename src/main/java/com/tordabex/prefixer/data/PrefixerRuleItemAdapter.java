/*
 * Fills a list with one row per rule, showing its title and an enabled toggle, and reuses a
 * recycled row view when one is given. On API 14 and newer the toggle is a Switch with a
 * RuleItemCheckedListener, and on older devices a CheckBox with a RuleItemClickListener; both
 * listeners receive this adapter and the row's rule.
 */
package com.tordabex.prefixer.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.tordabex.prefixer.R;

import java.util.List;

public class PrefixerRuleItemAdapter extends ArrayAdapter 
{
	/**
	 * The layout inflated for each new row, taken from the constructor's resource argument, which
	 * is also passed on to ArrayAdapter.
	 */
	int layoutResourceId;
	
	public PrefixerRuleItemAdapter(Context context, int textViewResourceId, List objects) 
	{
		super(context, textViewResourceId, objects);
		this.layoutResourceId = textViewResourceId;
	}
	
	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View row = convertView;
		PrefixerRuleItem rule = (PrefixerRuleItem)this.getItem(position);
		boolean isRuleEnabled = rule.isEnabled();
		String ruleTitle = rule.getTitle();
		rule.toString();
		
		// A new row wraps the inflated layout in a LinearLayout; a recycled convertView is reused
		// as it is, so only the toggle and title are reset below.
		if(row == null)
		{
			LinearLayout parentLayout = new LinearLayout(getContext());
			
			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(layoutResourceId, parentLayout, true);
			row = parentLayout;
		}
		
		// Switch exists from API 14 on, older devices get a CheckBox
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			Switch ruleEnabled = (Switch)row.findViewById(R.id.ruleItemChecked);
			// A recycled row still holds the listener of its previous rule: drop it before
			// setChecked, then attach a fresh one for the rule at this position.
			ruleEnabled.setOnCheckedChangeListener(null);
			ruleEnabled.setChecked(isRuleEnabled);
			ruleEnabled.setOnCheckedChangeListener(new RuleItemCheckedListener(this, rule));
		}
		else
		{
			CheckBox ruleEnabled = (CheckBox)row.findViewById(R.id.ruleItemChecked);
			ruleEnabled.setChecked(isRuleEnabled);
			// setOnClickListener replaces any listener left from the rule this recycled row showed
			// before.
			ruleEnabled.setOnClickListener(new RuleItemClickListener(this, rule));
		}
		
		TextView title = (TextView)row.findViewById(R.id.ruleItemTitle);
		title.setText(ruleTitle);
		
		return row;
	}
}
