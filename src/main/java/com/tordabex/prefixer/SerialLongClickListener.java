package com.tordabex.prefixer;

import android.view.View;
import android.widget.TextView;

/**
 * Shows the serial label and value of the about dialog on a long press of the icon.
 */
class SerialLongClickListener implements View.OnLongClickListener {
	final PrefixerRulesListActivity activity;
	private final TextView serVal;
	private final TextView serLabel;

	SerialLongClickListener(PrefixerRulesListActivity activity, TextView serVal, TextView serLabel) {
		this.activity = activity;
		this.serVal = serVal;
		this.serLabel = serLabel;
	}

	@Override
	public boolean onLongClick(View v) {
		serVal.setVisibility(View.VISIBLE);
		serLabel.setVisibility(View.VISIBLE);
		return true;
	}
}
