// Stand-in for appcompat-v7's android.support.v7.app.ActionBar (not served by any registry these
// machines reach): wraps the platform android.app.ActionBar under the names the app calls.
package android.support.v7.app;

import android.graphics.drawable.Drawable;
import android.view.View;

public class ActionBar {

	public static class LayoutParams extends android.app.ActionBar.LayoutParams {
		/** The custom view fills the bar's width, the whole of it a title can be centred in. */
		public LayoutParams(int gravity) {
			super(MATCH_PARENT, MATCH_PARENT, gravity);
		}
	}

	private final android.app.ActionBar bar;

	ActionBar(android.app.ActionBar bar) {
		this.bar = bar;
	}

	/** setDisplayShowCustomEnabled(true) */
	public void a() {
		bar.setDisplayShowCustomEnabled(true);
	}

	/** setDisplayShowTitleEnabled(false) */
	public void b() {
		bar.setDisplayShowTitleEnabled(false);
	}

	/** show() */
	public void d() {
		bar.show();
	}

	/** hide() */
	public void e() {
		bar.hide();
	}

	public void show() {
		bar.show();
	}

	public void hide() {
		bar.hide();
	}

	/** setDisplayHomeAsUpEnabled */
	public void a(boolean showHomeAsUp) {
		bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
	}

	public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
		bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
	}

	/** setTitle */
	public void a(CharSequence title) {
		bar.setTitle(title);
	}

	/** setElevation */
	public void a(float elevation) {
		bar.setElevation(elevation);
	}

	/** setBackgroundDrawable */
	public void a(Drawable background) {
		bar.setBackgroundDrawable(background);
	}

	/** setCustomView */
	public void a(View view, LayoutParams params) {
		bar.setCustomView(view, params);
	}
}
