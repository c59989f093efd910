/*
 * Decodes one BLE advertisement on the manager's scanHandler thread and merges it into the
 * manager's beacon list. A record is accepted only when its first 7 or 11 bytes match one of three
 * fixed prefixes. The bytes after the prefix, plus the device MAC, go to the native parse, and the
 * result is read as JSON. An unknown macaddr becomes a new NorviNia that is added to the list and
 * reported through onDeviceAdd, while a known one only has its last-seen time, RSSI and distance
 * refreshed. Records that match no prefix or fail to decode are dropped silently.
 */
package com.NorviNia;

import android.bluetooth.BluetoothDevice;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

class AdvertisementParser implements Runnable {

    /**
     * Kept only to reach its manager, which owns the beacon list, the listener and the native
     * parse.
     */
    final BeaconScanCallback callback;

    private final BluetoothDevice device;
    private final byte[] scanRecord;
    private final int rssi;


    AdvertisementParser(BeaconScanCallback callback, byte[] scanRecord, BluetoothDevice bluetoothDevice, int rssi) {
        this.callback = callback;
        this.scanRecord = scanRecord;
        this.device = bluetoothDevice;
        this.rssi = rssi;
    }

    @Override
    public void run() {
        byte[] parsedBytes = null;
        // copyOfRange pads with zero bytes when the record is shorter than the range, so a short
        // record fails the comparisons below instead of throwing.
        byte[] bytesBefore7 = Arrays.copyOfRange(scanRecord,0,7);
        byte[] bytesBefore11 = Arrays.copyOfRange(scanRecord,0,11);

        // Both 7-byte patterns hold 0x19 at index 3, so forcing it here makes the 7-byte
        // comparison ignore whatever the record has at that position; bytesBefore11 is a separate
        // copy and is left as received.
        bytesBefore7[3] = (byte)0x19;
        byte[] ebeacon = new byte[]{(byte)0x02,(byte)0x01,(byte)0x06,(byte)0x03,(byte)0x03,(byte)0x01,(byte)0xA0,(byte)0x17,(byte)0xFF,(byte)0x88,(byte)0x88};
        byte[] bebeacon = new byte[]{(byte)0x02,(byte)0x01,(byte)0x06,(byte)0x19,(byte)0xFF,(byte)0x88,(byte)0x88};
        byte[] bebeacon2 = new byte[]{(byte)0x02,(byte)0x01,(byte)0x04,(byte)0x19,(byte)0xFF,(byte)0x88,(byte)0x88};

        if(Arrays.equals(bytesBefore7,bebeacon) || Arrays.equals(bytesBefore7,bebeacon2) || Arrays.equals(bytesBefore11,ebeacon)) {
            // The colon-free MAC string gives six bytes, passed to parse alongside the payload.
            byte[] macaddress = BeaconManager.hexToBytes(device.getAddress().replaceAll(":", ""));
            parsedBytes = new byte[1];
            if (Arrays.equals(bytesBefore7, bebeacon) || Arrays.equals(bytesBefore7, bebeacon2)) {
                // For the 7-byte prefixes the payload is bytes 7 to 30, 24 bytes in all.
                byte[] advertisingData = Arrays.copyOfRange(scanRecord, 7, 31);
                parsedBytes = callback.manager.parse(advertisingData, macaddress);
            }
            if (Arrays.equals(bytesBefore11, ebeacon)) {
                // For the 11-byte prefix the payload is bytes 11 to 30, 20 bytes in all.
                byte[] advertisingData = Arrays.copyOfRange(scanRecord, 11, 31);
                parsedBytes = callback.manager.parse(advertisingData, macaddress);
            }
            String jsonText = null;
            try {
                // ISO-8859-1 maps each byte to exactly one char, so no byte of the parse result is
                // rejected or merged while building the JSON text.
                jsonText = new String(parsedBytes, "ISO-8859-1");
                JSONObject jsonRootObject = new JSONObject(jsonText);
                // A result with no macaddr, or a null one, is ignored, so it neither adds nor
                // refreshes a beacon.
                if(!jsonRootObject.isNull("macaddr")) {
                    NorviNia beacon = callback.manager.getBeaconByMacAddress(jsonRootObject.getString("macaddr"));
                    // Only a new beacon has its fields filled. A known one gets a new
                    // lastActiveTime, RSSI and distance.
                    if (beacon == null) {
                        NorviNia b = new NorviNia();
                        b.device = device;
                        b.mac_address = jsonRootObject.getString("macaddr");
                        b.lastActiveTime = new Date();
                        b.major = jsonRootObject.getInt("major");
                        b.minor = jsonRootObject.getInt("minor");
                        b.uuid = jsonRootObject.getString("uuid");
                        b.RSSI = rssi;
                        b.version = jsonRootObject.getInt("version");
                        b.battery_voltage = jsonRootObject.getInt("battery");
                        // Integer arithmetic with no clamping: battery 28 gives 100, 21 gives 0,
                        // and 24 gives 300 / 7 = 42.
                        b.battery_percent = (b.battery_voltage - 21) * 100 / 7;
                        b.power_offset = jsonRootObject.getInt("pwr_offset");
                        // Values above 128 become negative: 200 gives 128 - 200 = -72, while 128
                        // and below are kept as received.
                        if (b.power_offset > 128) {
                            b.power_offset = 128 - b.power_offset;
                        }
                        b.distance = callback.manager.calculateDistance(b.power_offset, b.RSSI);
                        b.connectable = jsonRootObject.getInt("connectable");
                        // The beacon is in the list before onDeviceAdd fires, so the listener can
                        // already find it by index or MAC; the listener is null-checked here.
                        callback.manager.beacons.add(b);
                        if (callback.manager.mListener != null) {
                            callback.manager.mListener.onDeviceAdd(b);
                        }
                    } else {
                        beacon.lastActiveTime = new Date();
                        beacon.RSSI = rssi;
                        // The power_offset stored at first sighting is reused, so only the new
                        // RSSI changes the estimate.
                        beacon.distance = callback.manager.calculateDistance(beacon.power_offset, beacon.RSSI);
                    }
                }
            } catch (UnsupportedEncodingException | JSONException e) {
            }
        }
    }
}
