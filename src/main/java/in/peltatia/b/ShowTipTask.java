/*
 * Runnable that shows the popup over the anchor view's window, so it can be posted to that view's
 * message queue.
 */
package in.peltatia.b;

import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

// Runnable for showing a popup over the anchor view
final class ShowTipTask implements Runnable {
	final PopupWindow popup;
	final View anchor;
	
	ShowTipTask(PopupWindow popup, View rootView) {
		this.popup = popup;
		this.anchor = rootView;
	}
	
	@Override
	public final void run() {
		if (this.popup != null) {
			// With NO_GRAVITY the offsets count from the window's top-left, so the popup sits 80
			// pixels down.
			this.popup.showAtLocation(this.anchor, Gravity.NO_GRAVITY, 0, 80);
		}
	}
}
