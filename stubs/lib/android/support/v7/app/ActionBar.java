// Stand-in for appcompat-v7's android.support.v7.app.ActionBar (not served by any registry these
// machines reach): wraps the platform android.app.ActionBar under the names the app calls.
package android.support.v7.app;

import android.graphics.drawable.Drawable;
import android.view.View;

public class ActionBar {

	public static class LayoutParams extends android.app.ActionBar.LayoutParams {
		/** The custom view fills the bar's width, the whole of it a title can be centred in. */
		public LayoutParams(int gravity) {
			// The width is MATCH_PARENT here, where the platform's one-argument constructor gives
			// WRAP_CONTENT.
			super(MATCH_PARENT, MATCH_PARENT, gravity);
		}
	}

	private final android.app.ActionBar bar;

	ActionBar(android.app.ActionBar bar) {
		this.bar = bar;
	}

	public void setDisplayShowCustomEnabled(boolean showCustom) {
		bar.setDisplayShowCustomEnabled(showCustom);
	}

	public void setDisplayShowTitleEnabled(boolean showTitle) {
		bar.setDisplayShowTitleEnabled(showTitle);
	}

	public void show() {
		bar.show();
	}

	public void hide() {
		bar.hide();
	}

	public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
		bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
	}

	public void setTitle(CharSequence title) {
		bar.setTitle(title);
	}

	public void setElevation(float elevation) {
		bar.setElevation(elevation);
	}

	public void setBackgroundDrawable(Drawable background) {
		bar.setBackgroundDrawable(background);
	}

	public void setCustomView(View view, LayoutParams params) {
		bar.setCustomView(view, params);
	}
}
