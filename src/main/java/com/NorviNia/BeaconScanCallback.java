/*
 * Posts each received advertisement as an AdvertisementParser to the manager's scanHandler, so
 * parsing runs on that handler's looper thread rather than in the scan callback.
 */
package com.NorviNia;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

class BeaconScanCallback implements BluetoothAdapter.LeScanCallback {

    final BeaconManager manager;

    BeaconScanCallback(BeaconManager manager) {
        this.manager = manager;
    }

    @Override
    public void onLeScan(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
        manager.scanHandler.post(new AdvertisementParser(this,scanRecord,bluetoothDevice,rssi));
    }
}
