package in.peltatia.oort.thermostat;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * Shows the temperature popup at the bottom of the activity and dims what lies behind it.
 */
final class ShowPickerClickListener
	implements View.OnClickListener
{
	final DeviceSettingsFragment owner;

	ShowPickerClickListener(DeviceSettingsFragment fragment)
	{
		this.owner = fragment;
	}

	@Override
	public final void onClick(View view)
	{
		ViewGroup rootView = (ViewGroup) owner.getActivity()
				.findViewById(android.R.id.content);
		// Anchors the popup to the first child of the content frame, so the activity must already
		// have set its content.
		rootView = (ViewGroup) rootView.getChildAt(0);

		owner.popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
		owner.popupWindow.setFocusable(true);

		WindowManager wm = (WindowManager) owner.getActivity()
				.getSystemService(owner.getActivity().getBaseContext().WINDOW_SERVICE);
		// The popup's root view holds WindowManager params once showAtLocation has attached it.
		WindowManager.LayoutParams p = (WindowManager.LayoutParams) owner.popupView
				.getRootView().getLayoutParams();
		// FLAG_DIM_BEHIND replaces all other flags, and the view is re-laid out so the 0.3 dim
		// takes effect.
		p.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		p.dimAmount = 0.3F;
		wm.updateViewLayout(owner.popupView.getRootView(), p);
	}
}
