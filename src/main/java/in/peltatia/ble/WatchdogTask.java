/*
 * Polls the socket's readout chain from its main-looper handler: once the last request has gone
 * 1700 ms without a reply, it resends that step while its retry counter is below 3; otherwise it
 * marks initialisation done, notifies completion and stops reposting.
 */
package in.peltatia.ble;

import android.util.Log;

final class WatchdogTask implements Runnable {
    final SocketDevice device;

    WatchdogTask(SocketDevice device) {
        this.device = device;
    }

    @Override
    public final void run() {
        boolean rerun = true;
        // Nothing happens until 1700 ms after the last request; e.g. unanswered standby is resent
        // about 1.7 s and 3.4 s after the first try, then initialisation ends.
        if (System.currentTimeMillis() - this.device.lastSendTime > 1700L) {
            if (this.device.lastCommand == 20 && this.device.standbyRetries < 3) {
                this.device.standbyRetries++;
                Log.i(SocketDevice.TAG2, "Watchdog re-requesting Standby");
                this.device.requestStandby();
            } else if (this.device.lastCommand == 22 && this.device.overloadRetries < 3) {
                this.device.overloadRetries++;
                Log.i(SocketDevice.TAG2, "Watchdog re-requesting Overload");
                this.device.requestOverload();
            } else if (this.device.lastCommand == 23 && this.device.totalKwhRetries < 3) {
                this.device.totalKwhRetries++;
                Log.i(SocketDevice.TAG2, "Watchdog re-requesting TotalKWH");
                this.device.requestTotalKwh();
            } else if (this.device.lastCommand == 14 && this.device.scheduleRetries < 3) {
                this.device.scheduleRetries++;
                Log.i(SocketDevice.TAG2, "Watchdog re-requesting Schedule");
                // The schedule walk restarts from slot 0.
                this.device.requestSchedule((byte) 0);
            } else if (this.device.lastCommand != 1 || this.device.historyRetries >= 3) {
                Log.w(SocketDevice.TAG2, "Watch dog signalling initialization end");
                this.device.initialized = true;
                this.device.notifyInitCompleted();
                rerun = false;
            } else {
                this.device.historyRetries++;
                Log.i(SocketDevice.TAG2, "Watchdog re-requesting History");
                // History paging restarts at offset 0.
                this.device.requestHistory((short) 0);
            }
        }
        // Reposts every 100 ms until initialisation ends.
        if (rerun) {
            this.device.handler.postDelayed(this, 100);
        }
    }
}
