/*
 * Runnable that closes the given popup when run, for delayed posting; a null popup is skipped.
 */
package in.peltatia.b;

import android.widget.PopupWindow;

// Runnable for dismissing a popup
final class DismissTimerTask implements Runnable {
	final PopupWindow popup;
	
	DismissTimerTask(PopupWindow popup) {
		this.popup = popup;
	}
	
	@Override
	public final void run() {
		if (this.popup != null) {
			this.popup.dismiss();
		}
	}
}
