/*
 * Holds one beacon's decoded fields. AdvertisementParser fills all of them when a MAC is first
 * seen; later sightings refresh only lastActiveTime, RSSI and distance.
 */
package com.NorviNia;

import android.bluetooth.BluetoothDevice;

import java.util.Date;

public class NorviNia {

    public BluetoothDevice device;

    public int major;

    public int minor;

    public int version;

    public String mac_address;

    public int battery_voltage;

    /**
     * Computed as (battery_voltage - 21) * 100 / 7 in integer math, so 28 gives 100.
     */
    public int battery_percent;

    /**
     * Values above 128 are stored as 128 minus the value, so 200 becomes -72.
     */
    public int power_offset;

    public int connectable;

    public float distance;

    public int RSSI;

    public String uuid;

    public Date lastActiveTime;

    /**
     * Requires lastActiveTime to be non-null; beacons built by the parser always have it set.
     */
    @Override
    public String toString() {
        return "===== NorviNia ========\n" +
                "macaddress:" + this.mac_address + "\n" +
                "major:" + this.major + "\n" +
                "minor:" + this.minor + "\n" +
                "uuid:" + this.uuid + "\n" +
                "voltage:" + this.battery_voltage + "\n" +
                "battery_percent:" + this.battery_percent + "\n" +
                "power offset:" + this.power_offset + "\n" +
                "connectable:" + this.connectable + "\n" +
                "RSSI:" + this.RSSI + "\n" +
                "Distance:" + this.distance + "\n" +
                "Last Update:" + this.lastActiveTime.toString() + "\n" +
                "Firmware Version:" + this.version + "\n" +
                "=====================\n";
    }
}
