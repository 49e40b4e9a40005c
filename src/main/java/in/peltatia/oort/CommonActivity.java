/*
 * Base screen that hides the action button on creation and returns a null title.
 */
package in.peltatia.oort;

import android.os.Bundle;

public class CommonActivity extends ApplicationSessionActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	hideActionButton();
	}
    @Override
    protected String getTitleText() {
        return null;
    }
}
