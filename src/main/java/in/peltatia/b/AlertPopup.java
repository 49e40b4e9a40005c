package in.peltatia.b;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import in.peltatia.oort.R;

public final class AlertPopup {
	
	public static AlertListener listener;
	
	/**
	 * The listener is stored in a static field, so a second popup replaces the first one's
	 * listener.
	 */
	public static void showAlert(View parent, LayoutInflater inflater, AlertListener l) {
		listener = l;
		View alertView = inflater.inflate(R.layout.alert_view, null);
		final PopupWindow popup = new PopupWindow(alertView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		
		Button dismiss = (Button) alertView.findViewById(R.id.dismiss);
        Button okButton = (Button) alertView.findViewById(R.id.okButton);        
        
        
        dismiss.setOnClickListener(new DismissListener(popup));
        okButton.setOnClickListener(new OkListener(popup));
         
        // The popup is shown through post on the (attached) parent so it opens once the view is
        // handled by the UI thread.
        parent.post(new ShowPopupTask(popup, parent));
        // The task is never posted or run, so the popup closes only through its buttons.
        new DismissPopupTask(popup);
	}
	
}
