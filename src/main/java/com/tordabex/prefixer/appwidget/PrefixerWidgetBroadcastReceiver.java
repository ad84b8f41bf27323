/*
 * Broadcast receiver that, on the enabled-state changed action, rebuilds the home screen widget
 * views so the toggle icon matches the stored enabled flag; it ignores every other action.
 */
package com.tordabex.prefixer.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class PrefixerWidgetBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals("com.tordabex.prefixer.PREFIXER_ENABLED_CHANGED")) {
			// Rebuild the views of every widget so the icon follows the new state
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			ComponentName thisAppWidget = new ComponentName(context.getPackageName(), PrefixerWidgetProvider.class.getName());

			int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);
			for (int appWidgetId : appWidgetIds) {
				// Updating by component name applies the views to every instance of the provider,
				// so each loop pass pushes identically built views to all widgets again.
				appWidgetManager.updateAppWidget(thisAppWidget,
						PrefixerWidgetProvider.buildViews(context, appWidgetId));
			}
		}
	}

}
