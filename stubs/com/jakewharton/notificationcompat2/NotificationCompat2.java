/*
 * Stand-in for the NotificationCompat2 library: only the builder members that MyApplication calls,
 * handed on to the platform's Notification.Builder.
 */
package com.jakewharton.notificationcompat2;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

public class NotificationCompat2 {

	/**
	 * Builds a notification; on Android 8 and above it goes to the app's one notification channel.
	 */
	public static class Builder {
		private static final String CHANNEL_ID = "default";
		private final Notification.Builder builder;

		public Builder(Context context) {
			if (Build.VERSION.SDK_INT >= 26) {
				NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
						context.getApplicationInfo().loadLabel(context.getPackageManager()),
						NotificationManager.IMPORTANCE_DEFAULT));
				builder = new Notification.Builder(context, CHANNEL_ID);
			}
			else {
				builder = new Notification.Builder(context);
			}
		}

		/** Small icon. */
		public Builder setSmallIcon(int icon) {
			builder.setSmallIcon(icon);
			return this;
		}

		/** Title. */
		public Builder setContentTitle(CharSequence title) {
			builder.setContentTitle(title);
			return this;
		}

		/** Text. */
		public Builder setContentText(CharSequence text) {
			builder.setContentText(text);
			return this;
		}

		/** Info, shown as the sub text. */
		public Builder setContentInfo(CharSequence info) {
			builder.setSubText(info);
			return this;
		}

		/** Intent sent when the notification is clicked. */
		public Builder setContentIntent(PendingIntent intent) {
			builder.setContentIntent(intent);
			return this;
		}

		/** Builds the notification. */
		public Notification build() {
			return builder.build();
		}
	}
}
