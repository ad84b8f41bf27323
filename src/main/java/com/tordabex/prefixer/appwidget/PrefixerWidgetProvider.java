/*
 * Home screen widget provider with one toggle button that flips a stored prefixerActive flag in a
 * private shared preferences file and shows the flag as an active or inactive image. A tap fires a
 * broadcast back to this provider with the alternative category and data custom:0. onReceive
 * parses that button number and toggles the flag for button 0. Then, for every broadcast it
 * handles, it rebuilds one views object and applies it to all widget instances. onEnabled and
 * onDisabled switch the separate state-change receiver on with the first widget and off after the
 * last.
 */
package com.tordabex.prefixer.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.tordabex.prefixer.R;

public class PrefixerWidgetProvider extends AppWidgetProvider {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Delete broadcasts skip the superclass here, and only the single widget id found in the
		// extras is forwarded to onDeleted.
		if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(intent.getAction())) {
			// When one or more than one widget is deleted
			final int appWidgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
			if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
				this.onDeleted(context, new int[] { appWidgetId });
			}
		} else {
			// The superclass dispatches the standard widget actions to onUpdate, onEnabled,
			// onDisabled and the rest before the button check below runs.
			super.onReceive(context, intent);
			if (intent.hasCategory(Intent.CATEGORY_ALTERNATIVE)) {
				Uri data = intent.getData();
				// The data has the form custom:<n>, so the scheme-specific part is the button
				// number, for example custom:0 gives 0; a non-numeric part would throw
				// NumberFormatException.
				int buttonId = Integer.parseInt(data.getSchemeSpecificPart());
				if (buttonId == 0) {
					toggleEnabled(context);
				}
			}
		}

		// Refresh each installed widget
		refreshAll(context);
	}

	/**
	 * Refresh ALL appWidgets by rebuilding the views.
	 * 
	 * @param context
	 *            The caller context
	 */
	public static void refreshAll(Context context) {
		// -1 stands for no particular widget, because the views are identical for every instance:
		// the toggle intent carries only the button number.
		RemoteViews updateViews = buildViews(context, -1);
		ComponentName thisWidget = new ComponentName(context, PrefixerWidgetProvider.class);
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		// Updating by component name replaces the views of every instance of this provider in one
		// call.
		manager.updateAppWidget(thisWidget, updateViews);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// Views are only built here; onReceive applies them to all widgets afterwards
		for (int appWidgetId : appWidgetIds) {
			buildViews(context, appWidgetId);
		}
	}

	/**
	 * Builds the broadcast fired by a tap: an explicit intent to this provider, tagged with the
	 * alternative category that onReceive checks, with data custom:<buttonId>.
	 */
	private static PendingIntent buildToggleIntent(Context context, int appWidgetId, int buttonId) {
		Intent intent = new Intent();
		intent.setClass(context, PrefixerWidgetProvider.class);
		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		intent.setData(Uri.parse("custom:" + buttonId));
		// With request code 0 and no flags, equal intents map to the same pending intent, so all
		// widgets share one per button number.
		return PendingIntent.getBroadcast(context, 0 /* no requestCode */, intent, 0 /* no flags */);
	}

	/**
	 * Flips the stored flag and shows a short toast naming the new state.
	 */
	private void toggleEnabled(Context context) {
		if (isPrefixerActive(context)) {
			Toast.makeText(context, R.string.widget_disable_toast, Toast.LENGTH_SHORT).show();
			setPrefixerActive(context, false);
		} else {
			Toast.makeText(context, R.string.widget_enabled_toast, Toast.LENGTH_SHORT).show();
			setPrefixerActive(context, true);
		}
	}

	private void setPrefixerActive(Context context, boolean enabled) {
		final SharedPreferences.Editor editor = getPrefs(context).edit();
		editor.putBoolean("prefixerActive", enabled);
		// commit writes synchronously, so the refreshAll that follows in onReceive already reads
		// the new value.
		editor.commit();
	}

	/**
	 * Package-private so the state-change receiver can rebuild views too; each call inflates a
	 * fresh layout and sets the toggle's click action and image from the current flag.
	 */
	static RemoteViews buildViews(Context context, int appWidgetId) {
		// For each currently configured widget, update its contents and add
		// listeners to manage interactions.
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_prefixer);
		views.setOnClickPendingIntent(R.id.btnToggle, buildToggleIntent(context, appWidgetId, 0));

		if (isPrefixerActive(context)) {
			views.setImageViewResource(R.id.btnToggle, R.drawable.widget_active);
		} else {
			views.setImageViewResource(R.id.btnToggle, R.drawable.widget_not_active);
		}
		return views;
	}

	private static SharedPreferences getPrefs(Context context) {
		// Reading and writing the flag both go through this one file name, which keeps them in
		// step.
		return context.getSharedPreferences("com.tordabex.prefixer_preferences", Context.MODE_PRIVATE);
	}

	private static boolean isPrefixerActive(Context context) {
		// A missing key counts as active, so before the first write the widget shows the active
		// image and a tap disables it.
		return getPrefs(context).getBoolean("prefixerActive", true);
	}

	/**
	 * Called when the first instance of this widget is added.
	 */
	@Override
	public void onEnabled(Context context) {
		PackageManager pm = context.getPackageManager();
		// The receiver that follows state changes only runs while at least one widget exists.
		pm.setComponentEnabledSetting(new ComponentName(context, PrefixerWidgetBroadcastReceiver.class),
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
	}

	@Override
	public void onDisabled(Context context) {
		// Once the last widget is removed, the state-change receiver is switched off;
		// DONT_KILL_APP keeps the app's process running through the change.
		PackageManager pm = context.getPackageManager();
		pm.setComponentEnabledSetting(new ComponentName(context, PrefixerWidgetBroadcastReceiver.class),
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
	}
}
