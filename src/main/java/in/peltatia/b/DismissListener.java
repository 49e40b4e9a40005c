/*
 * Dismiss button handler: tells the current AlertPopup listener, if set, then closes the popup.
 */
package in.peltatia.b;

import android.view.View;
import android.widget.PopupWindow;

final class DismissListener implements View.OnClickListener {
	final PopupWindow popup;

	DismissListener(PopupWindow p) {
		popup = p;
	}

	@Override
	public final void onClick(View v) {
		if (AlertPopup.listener != null) {
			AlertPopup.listener.onDismiss();			
		}
		popup.dismiss();
	}
}
