// Stand-in for appcompat-v7's android.support.v7.app.ActionBarActivity (not served by any registry
// these machines reach): support-v4's FragmentActivity plus the platform action bar, under the
// names the app calls.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.view.Window;

public class ActionBarActivity extends FragmentActivity {

	private ActionBar supportActionBar;

	/** Asks for the window's action bar; call before any content is set. */
	public void f_() {
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
	}

	/** The platform action bar wrapped once; null when the window has none. */
	public ActionBar getSupportActionBar() {
		if (supportActionBar == null && getActionBar() != null) {
			supportActionBar = new ActionBar(getActionBar());
		}
		return supportActionBar;
	}
}
