/*
 * Single-child container that lays the activity content over its full bounds. When asked, it
 * intercepts every touch so the views of the content receive none; the ResideMenu animation
 * listener turns this on when an opening ends.
 */
package in.peltatia.specialmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

class TouchDisableView extends ViewGroup {
	private View contentView;
	private boolean interceptTouch = false;

	public TouchDisableView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TouchDisableView(Context context) {
		this(context, null);
	}

	/**
	 * Replaces any previous content; it must run before the first measure or layout, since both
	 * use contentView.
	 */
	public final void setContentView(View view) {
		if (contentView != null) {
			removeView(contentView);
		}
		contentView = view;
		addView(contentView);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// getDefaultSize with 0 takes the parent size for AT_MOST or EXACTLY and 0 for
		// UNSPECIFIED; the child then gets an exact spec of that same size.
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);

		int contentWidth = getChildMeasureSpec(widthMeasureSpec, 0, width);
		int contentHeight = getChildMeasureSpec(heightMeasureSpec, 0, height);
		contentView.measure(contentWidth, contentHeight);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		contentView.layout(0, 0, r - l, b - t);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While true, events go to the onTouchEvent of this view, where the click listener closes
		// the menu.
		return interceptTouch;
	}
	
	final void setInterceptTouch(boolean flag) {
		interceptTouch = flag;
	}
}
