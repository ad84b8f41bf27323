/*
 * Stand-in for the StandOut floating window library: the window flag that NotificationToast sets.
 */
package wei.mark.standout.constants;

public class StandOutFlags {
	/** The window takes no key focus. */
	public static final int FLAG_WINDOW_FOCUSABLE_DISABLE = 1;
}
