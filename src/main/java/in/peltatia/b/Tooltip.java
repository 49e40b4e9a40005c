package in.peltatia.b;

import android.app.ActionBar;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import in.peltatia.oort.R;

/**
 * Utility class for displaying "pop up" window
 * 
 * Shows a tip for approx 20 seconds
 * It can be dismissed by touching the tip text or the "Dismiss Tips" button
 */
public final class Tooltip {
	
	/**
	 * Displays informational tip text as an overlay
	 * 
	 * @param messageText
	 * @param rootView
	 * @param inflater
	 */
	public static void showTip(String messageText, View rootView, LayoutInflater inflater) {
		
		// handler used to schedule the dismissal
		Handler handler = new Handler();
		// initialize the pop-up window and link in the action for dismissing it
		View popupView = inflater.inflate(R.layout.transparent_view, null);
		// The final true makes the window focusable, so touches outside it can close it.
		final PopupWindow popup = new PopupWindow(popupView, ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT, true);
		// user can dismiss the pop up manually
		final TextView text = (TextView)popupView.findViewById(R.id.transparent_text);
		text.setText(messageText);
		text.setOnClickListener(new TextDismissListener(popup));
		final Button dismiss = (Button)popupView.findViewById(R.id.dismiss);
		dismiss.setOnClickListener(new ButtonDismissListener(popup));
		
		// show the pop up through the root view's message queue
		rootView.post(new ShowTipTask(popup, rootView));
		// schedule the pop window for dismissal
		handler.postDelayed(new DismissTimerTask(popup), 20000);
	}
}
