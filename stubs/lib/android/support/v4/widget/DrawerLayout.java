// Stand-in for support-v4's android.support.v4.widget.DrawerLayout (not in the served support-v4
// r7): a FrameLayout whose children with a left or right layout_gravity are drawers, hidden until
// opened.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A FrameLayout that hides its children with a left or right gravity as GONE drawers and shows one
 * at once on open, with no slide animation, unlike the support library's DrawerLayout.
 */
public class DrawerLayout extends FrameLayout {

	public DrawerLayout(Context context) {
		super(context);
	}

	public DrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		closeDrawers();
	}

	public boolean isDrawerOpen(int gravity) {
		View drawer = findDrawer(gravity);
		return drawer != null && drawer.getVisibility() == VISIBLE;
	}

	public void openDrawer(int gravity) {
		View drawer = findDrawer(gravity);
		if (drawer == null) {
			throw new IllegalArgumentException("No drawer view found with gravity " + gravity);
		}
		drawer.setVisibility(VISIBLE);
		drawer.bringToFront();
	}

	public void closeDrawers() {
		for (int i = 0; i < getChildCount(); i++) {
			if (drawerSide(getChildAt(i)) != 0) {
				getChildAt(i).setVisibility(GONE);
			}
		}
	}

	private int drawerSide(View child) {
		int gravity = ((LayoutParams) child.getLayoutParams()).gravity;
		int side = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
		return side == Gravity.LEFT || side == Gravity.RIGHT ? side : 0;
	}

	private View findDrawer(int gravity) {
		int side = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
		for (int i = 0; i < getChildCount(); i++) {
			if (drawerSide(getChildAt(i)) == side) {
				return getChildAt(i);
			}
		}
		return null;
	}
}
