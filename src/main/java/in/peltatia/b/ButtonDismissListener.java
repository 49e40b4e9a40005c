package in.peltatia.b;

import android.view.View;
import android.widget.PopupWindow;

//
// dismisses the popup when the dismiss button is clicked
//
final class ButtonDismissListener implements View.OnClickListener {
	final PopupWindow popup;
	
	ButtonDismissListener(PopupWindow popup) {
		this.popup = popup;
	}
	
	@Override
	public final void onClick(View v) {
		// Same action as clicking the text; dismissing an already closed popup does nothing.
		this.popup.dismiss();
	}
}
