/*
 * Runnable that shows the popup at offset 0,0 in the anchor's window, with no gravity; a null
 * popup is ignored.
 */
package in.peltatia.b;

import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

final class ShowPopupTask implements Runnable {
	final PopupWindow popup;
	final View anchor;

	ShowPopupTask(PopupWindow p, View v) {
		popup = p;
		anchor = v;
	}

	@Override
	public final void run() {
		if (this.popup != null)
			this.popup.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0);
	}
}
