/*
 * Sets a one-shot wakeup alarm that starts the service two seconds ahead, records the time in the
 * service's lastRestartTime, then sends itself another message after one second. Once the first
 * message arrives, it keeps re-arming the alarm every second.
 */
package in.peltatia.ble;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

final class AlarmRescheduler extends Handler {
	final BleService service;
	final Intent intent;
	final AlarmManager alarmManager;

	AlarmRescheduler(final BleService service, final Intent intent, final AlarmManager alarmManager) {
		this.service = service;
		this.intent = intent;
		this.alarmManager = alarmManager;
	}

	@SuppressWarnings("deprecation") @Override public final void handleMessage(final Message msg) {
		final long now = SystemClock.elapsedRealtime();
		final PendingIntent pendingIntent = PendingIntent.getService(service.getApplicationContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);
		// The PendingIntent is the same on each call, so AlarmManager replaces the earlier alarm.
		// The alarm fires only if this handler stops running for about two seconds.
		alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 2000, pendingIntent);
		service.lastRestartTime = now;
		sendEmptyMessageDelayed(0, 1000);
	}
}
