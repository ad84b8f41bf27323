/*
 * Stand-in for the StandOut floating window library: the view of one floating window, filled by
 * its StandOutWindow, with an editor that moves and sizes it.
 */
package wei.mark.standout.ui;

import android.view.WindowManager;
import android.widget.FrameLayout;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.StandOutWindow.StandOutLayoutParams;

public class Window extends FrameLayout {
	private final StandOutLayoutParams params;

	/**
	 * Lets the service fill the window with its content and takes the service's layout parameters.
	 */
	public Window(StandOutWindow context, int id) {
		super(context);
		context.createAndAttachView(id, this);
		params = context.getParams(id, this);
	}

	/**
	 * Returns an editor of the window's position and size.
	 */
	public Editor edit() {
		return new Editor();
	}

	/**
	 * Returns the window's layout parameters.
	 */
	@Override
	public StandOutLayoutParams getLayoutParams() {
		return params;
	}

	/**
	 * Changes the layout parameters; {@link Editor#commit()} applies them to the shown window.
	 */
	public class Editor {

		/** Moves the window to x, y. */
		public Editor setPosition(int x, int y) {
			params.x = x;
			params.y = y;
			return this;
		}

		/** Sizes the window to w by h. */
		public Editor setSize(int w, int h) {
			params.width = w;
			params.height = h;
			return this;
		}

		/** Applies the changes. */
		public void commit() {
			((WindowManager) getContext().getSystemService(android.content.Context.WINDOW_SERVICE))
					.updateViewLayout(Window.this, params);
		}
	}
}
