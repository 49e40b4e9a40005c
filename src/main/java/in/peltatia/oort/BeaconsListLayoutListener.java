/*
 * Places a progress bar once the layout has been measured. On a global layout pass it puts the bar
 * offset pixels left of the content view's right edge and half the offset below the top. It then
 * unregisters itself from the bar's view tree observer, so later passes leave the bar where it is.
 */
package in.peltatia.oort;

import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import in.peltatia.ui.custom.MyProgressBar;

final class BeaconsListLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener { 

	final AddBeaconsListActivity activity;
	final FrameLayout layout;
	final MyProgressBar progressBar;
	final int offset;
	
	BeaconsListLayoutListener(AddBeaconsListActivity activity, FrameLayout layout, MyProgressBar bar, int offset) {
		this.activity = activity;
		this.layout = layout;
		this.progressBar = bar;
		this.offset = offset;
	}
	
	@Override
	public final void onGlobalLayout() {
		float width = layout.findViewById(android.R.id.content).getWidth();
		
		progressBar.setX(width - offset);
        progressBar.setY(offset / 2);

        progressBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
	}
}
