/*
 * Posts SplashLaunchRunnable to a main-thread Handler with zero delay, so it runs after onCreate
 * returns.
 */
package in.peltatia.oort;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

public class SplashActivity extends Activity {

	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		handler.postDelayed(launchRunnable, 0);
	}

	Handler handler = new Handler();
	
	private Runnable launchRunnable = new SplashLaunchRunnable(this); 
}
