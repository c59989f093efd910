/*
 * Receives a manager's scan start and end, beacon additions, removals and refreshes.
 */
package com.NorviNia;

public interface BeaconManagerListener {

    void onScanStart();

    void onDeviceAdd(NorviNia b);

    void onRefresh();

    void onDeviceRemoved(NorviNia b);

    void onScanEnd();

}
