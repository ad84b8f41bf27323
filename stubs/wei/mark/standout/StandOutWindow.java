/*
 * Stand-in for the StandOut floating window library: a service that shows real overlay windows
 * through the WindowManager, with only the members that NotificationToast calls or overrides.
 * No dragging, no animations, no window decorations.
 */
package wei.mark.standout;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;

import wei.mark.standout.constants.StandOutFlags;
import wei.mark.standout.ui.Window;

public abstract class StandOutWindow extends Service {
	static final String ACTION_SHOW = "wei.mark.standout.SHOW";
	static final String ACTION_CLOSE_ALL = "wei.mark.standout.CLOSE_ALL";
	static final String ACTION_SEND_DATA = "wei.mark.standout.SEND_DATA";
	static final String CHANNEL_ID = "standout";
	/** Id of the service's notification, apart from the app's own ids. */
	static final int NOTIFICATION_ID = 0x5700;

	/** The shown windows of this service by id. */
	private final SparseArray<Window> windows = new SparseArray<Window>();

	/**
	 * Closes all windows of the service class.
	 */
	public static void closeAll(Context context, Class<?> cls) {
		context.startService(new Intent(context, cls).setAction(ACTION_CLOSE_ALL));
	}

	/**
	 * Shows the window with the given id.
	 */
	public static void show(Context context, Class<?> cls, int id) {
		context.startService(getShowIntent(context, cls, id));
	}

	/**
	 * Sends data to the window with the given id; the service gets it in
	 * {@link #onReceiveData(int, int, Bundle, Class, int)}.
	 */
	public static void sendData(Context context, Class<?> cls, int id, int requestCode,
			Bundle data, Class<?> fromCls, int fromId) {
		context.startService(new Intent(context, cls).setAction(ACTION_SEND_DATA)
				.putExtra("id", id)
				.putExtra("requestCode", requestCode)
				.putExtra("data", data)
				.putExtra("fromCls", fromCls)
				.putExtra("fromId", fromId));
	}

	/**
	 * Returns the intent that shows the window with the given id.
	 */
	public static Intent getShowIntent(Context context, Class<?> cls, int id) {
		return new Intent(context, cls).setAction(ACTION_SHOW).putExtra("id", id);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent != null ? intent.getAction() : null;
		int id = intent != null ? intent.getIntExtra("id", 0) : 0;
		if (ACTION_SHOW.equals(action)) {
			show(id);
		}
		else if (ACTION_CLOSE_ALL.equals(action)) {
			closeAll();
		}
		else if (ACTION_SEND_DATA.equals(action)) {
			onReceiveData(id, intent.getIntExtra("requestCode", 0), intent.getBundleExtra("data"),
					(Class<?>) intent.getSerializableExtra("fromCls"),
					intent.getIntExtra("fromId", 0));
		}
		return START_NOT_STICKY;
	}

	/**
	 * Creates the window, lets the subclass fill it and adds it to the window manager; the
	 * service then runs in the foreground with the notification of {@link #getPersistentNotification(int)}.
	 */
	private void show(int id) {
		if (windows.get(id) != null)
			return;
		Window window = new Window(this, id);
		if (onShow(id, window))
			return;
		if ((getFlags(id) & StandOutFlags.FLAG_WINDOW_FOCUSABLE_DISABLE) != 0)
			window.getLayoutParams().flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		((WindowManager) getSystemService(WINDOW_SERVICE)).addView(window, window.getLayoutParams());
		windows.put(id, window);

		Notification notification = getPersistentNotification(id);
		if (Build.VERSION.SDK_INT >= 26) {
			NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getAppName(),
					NotificationManager.IMPORTANCE_MIN));
			notification = Notification.Builder.recoverBuilder(this, notification)
					.setChannelId(CHANNEL_ID).build();
		}
		startForeground(NOTIFICATION_ID, notification);
	}

	/**
	 * Removes all windows and leaves the foreground. The service is not stopped: a show sent right
	 * after the close would reach an instance that the platform destroys next.
	 */
	private void closeAll() {
		WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		for (int i = 0; i < windows.size(); i++)
			windowManager.removeView(windows.valueAt(i));
		windows.clear();
		stopForeground(true);
	}

	/**
	 * Returns the shown window with the given id, or null.
	 */
	public Window getWindow(int id) {
		return windows.get(id);
	}

	/**
	 * Title of the notification.
	 */
	public String getPersistentNotificationTitle(int id) {
		return getAppName();
	}

	/**
	 * Text of the notification.
	 */
	public String getPersistentNotificationMessage(int id) {
		return "";
	}

	/**
	 * Intent of the notification: shows the window again.
	 */
	public Intent getPersistentNotificationIntent(int id) {
		return getShowIntent(this, getClass(), id);
	}

	/**
	 * Called before the window is shown; true cancels the show.
	 */
	public boolean onShow(int id, Window window) {
		return false;
	}

	/**
	 * Flags of the window, from {@link StandOutFlags}.
	 */
	public int getFlags(int id) {
		return 0;
	}

	/**
	 * Receives the data sent with {@link #sendData(Context, Class, int, int, Bundle, Class, int)}.
	 */
	public void onReceiveData(int id, int requestCode, Bundle data, Class<?> fromCls, int fromId) {
	}

	/** Name of the app, shown in the notification. */
	public abstract String getAppName();

	/** Icon of the notification. */
	public abstract int getAppIcon();

	/** Notification shown while the service runs. */
	public abstract Notification getPersistentNotification(int id);

	/** Fills the window's frame with the content. */
	public abstract void createAndAttachView(int id, FrameLayout frame);

	/** Layout parameters of the window: size and position. */
	public abstract StandOutLayoutParams getParams(int id, Window window);

	/**
	 * The layout parameters of a floating window of this service.
	 */
	public class StandOutLayoutParams extends WindowManager.LayoutParams {

		/**
		 * An overlay window of w by h pixels at x, y from the top left of the screen; a coordinate
		 * of Integer.MIN_VALUE centres the window on that axis. Touches outside the window go on to
		 * the windows behind it.
		 */
		@SuppressWarnings("deprecation")
		public StandOutLayoutParams(int id, int w, int h, int x, int y) {
			super(w, h, Build.VERSION.SDK_INT >= 26 ? TYPE_APPLICATION_OVERLAY : TYPE_PHONE,
					FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			gravity = Gravity.TOP | Gravity.LEFT;
			this.x = x == Integer.MIN_VALUE ? (metrics.widthPixels - w) / 2 : x;
			this.y = y == Integer.MIN_VALUE ? (metrics.heightPixels - h) / 2 : y;
		}
	}
}
