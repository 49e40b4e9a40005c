/*
 * Runnable that closes the given popup when run; a null popup is ignored.
 */
package in.peltatia.b;

import android.widget.PopupWindow;

final class DismissPopupTask implements Runnable {
	final PopupWindow popup;

	DismissPopupTask(PopupWindow p) {
		popup = p;
	}

	@Override
	public final void run() {
		if (this.popup != null)
			this.popup.dismiss();
	}
}
