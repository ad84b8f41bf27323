/*
 * Stand-in for the StandOut floating window library: the layout parameters of a floating window,
 * written as a top-level class because NotificationToast imports it by this name.
 */
package wei.mark.standout;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;

public class StandOutWindow$StandOutLayoutParams extends WindowManager.LayoutParams {

	/**
	 * An overlay window of w by h pixels at x, y from the top left of the screen; a coordinate of
	 * Integer.MIN_VALUE centres the window on that axis. Touches outside the window go on to the
	 * windows behind it.
	 */
	@SuppressWarnings("deprecation")
	public StandOutWindow$StandOutLayoutParams(Context context, int id, int w, int h, int x, int y) {
		super(w, h, Build.VERSION.SDK_INT >= 26 ? TYPE_APPLICATION_OVERLAY : TYPE_PHONE,
				FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		gravity = Gravity.TOP | Gravity.LEFT;
		this.x = x == Integer.MIN_VALUE ? (metrics.widthPixels - w) / 2 : x;
		this.y = y == Integer.MIN_VALUE ? (metrics.heightPixels - h) / 2 : y;
	}
}
