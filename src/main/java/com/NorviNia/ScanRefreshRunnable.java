/*
 * Runs one expiry pass on the manager's timerHandler thread, dropping beacons unseen for longer
 * than timeoutSeconds and then firing onRefresh.
 */
package com.NorviNia;

class ScanRefreshRunnable implements Runnable {

    final ScanRefreshTask task;
    private final int timeoutSeconds;

    ScanRefreshRunnable(ScanRefreshTask task, int timeoutSeconds) {
        this.task = task;
        this.timeoutSeconds = timeoutSeconds;
    }

    @Override
    public void run() {
        if(task.manager.scanTimer != null)
            task.manager.removeExpiredBeacons(timeoutSeconds);
    }
}
