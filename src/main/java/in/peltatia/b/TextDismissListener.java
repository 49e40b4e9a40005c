package in.peltatia.b;

import android.view.View;
import android.widget.PopupWindow;

//
// dismisses the popup when the tip text is clicked
//
final class TextDismissListener implements View.OnClickListener {
	final PopupWindow popup;
	
	TextDismissListener(PopupWindow popup) {
		// The popup it closes is fixed when it is built.
		this.popup = popup;
	}
	
	@Override
	public final void onClick(View v) {
		this.popup.dismiss();
	}
}
