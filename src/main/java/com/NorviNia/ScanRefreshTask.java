/*
 * Fires on the manager's Timer thread every updateInterval and posts the expiry work to
 * timerHandler, so the beacon list is pruned on the looper thread instead of the timer thread.
 */
package com.NorviNia;

import java.util.TimerTask;

class ScanRefreshTask extends TimerTask {

    final BeaconManager manager;

    private final int timeoutSeconds;

    ScanRefreshTask(BeaconManager manager, int timeoutSeconds) {
        this.manager = manager;
        this.timeoutSeconds = timeoutSeconds;
    }

    @Override
    public void run() {
        manager.timerHandler.post(new ScanRefreshRunnable(this,timeoutSeconds));
    }

}
