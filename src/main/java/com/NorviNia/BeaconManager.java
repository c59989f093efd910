/*
 * Owns the BLE scan, the list of beacons seen during it, and the periodic removal of stale
 * entries. startScan clears the list, starts the adapter's LE scan with a BeaconScanCallback, and
 * schedules a ScanRefreshTask every updateInterval ms. Advertisements and expiry passes are both
 * posted to Handlers built with the manager, so they run one at a time on that thread's looper.
 * Listener events report scan start, additions, removals, refreshes and scan end. Decoding itself
 * happens in the native parse method; distance and hex helpers support the parser.
 */
package com.NorviNia;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

public class BeaconManager {

    /**
     * Each manager has its own timer, so one manager's start or stop leaves another's scan
     * running. Each start or stop cancels it and creates a fresh one, because a cancelled Timer
     * cannot schedule again.
     */
    Timer scanTimer;

    private boolean scanning;

    private Context context;

    private BluetoothAdapter bluetoothAdapter;

    public BeaconManagerListener mListener;

    /**
     * Period in ms between expiry passes; only startScan reads it, so a new value takes effect at
     * the next start.
     */
    private long updateInterval = 5000;

    private BluetoothAdapter.LeScanCallback scanCallback =
            new BeaconScanCallback(this);
    /**
     * new Handler() binds to the looper of the constructing thread, so the manager must be built
     * on a thread that has one; scanHandler and timerHandler share it, which keeps parsing and
     * expiry from running at the same time.
     */
    private Handler handler = new Handler();
    final Handler scanHandler = new Handler();
    final Handler timerHandler = new Handler();

    /**
     * Raw list of NorviNia, appended by AdvertisementParser and pruned by removeExpiredBeacons.
     */
    ArrayList beacons = new ArrayList();

    /**
     * Below API 18, or with no adapter, bluetoothAdapter stays null and only a log line is
     * written; the scan and isServiceEnabled methods need it non-null.
     */
    public BeaconManager(Context context){
        scanTimer = new Timer(true);
        this.context = context;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Log.e("ble", "NorviNia Library require API 18 or above");
        } else {

            if (!this.context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)){
                Log.e("ble", "BLE service not available");
            }

            BluetoothManager bluetoothManager =
                    (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);

            bluetoothAdapter = bluetoothManager.getAdapter();
            // Checks if Bluetooth is supported on the device.
            if (bluetoothAdapter == null) {
                Log.e("ble", "BLE not supported");
            }else{
                scanTimer.cancel();
                scanTimer = new Timer(true);
            }
        }
    }

    /**
     * Two lowercase hex digits per byte; & 255 drops sign extension, so (byte) 0xA0, which is -96,
     * becomes 160 and prints as a0.
     */
    public static String byteArrayToHex(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(String.format("%02x", b & 255));
        }
        return sb.toString();
    }


    /**
     * A positive timeout stops any running scan, and the new interval applies from the next
     * startScan; zero or a negative timeout is ignored and the scan keeps running.
     */
    public void changeBeaconUpdateInterval(long timeout){

        if(timeout > 0){
            stopScan();

            // set refresh interval
            updateInterval = timeout;
        }
    }

    /**
     * For rssi -50 and txPower -59 the ratio 0.847 is below 1, giving 0.847^10 ≈ 0.19; for rssi
     * -60 the ratio 1.017 gives 0.89976 * 1.017^7.7095 + 0.111 ≈ 1.13. An rssi of 0 returns -1.
     */
    final float calculateDistance(int txPower, int rssi) {
        if (rssi == 0) {
            return -1.0f; // if we cannot determine accuracy, return -1.
        }

        float ratio = rssi*1.0f/txPower;
        if (ratio < 1.0) {
            return (float) Math.pow(ratio,10);
        }
        else {
            return (float) ((0.89976)*Math.pow(ratio,7.7095) + 0.111);
        }
    }

    /**
     * The age is truncated to whole seconds and must exceed the limit strictly: with 15, a beacon
     * last seen 15.9 s ago counts as 15 and stays. A limit of 0 or less skips the pass and
     * onRefresh. mListener is called without a null check, so it must be set.
     */
    void removeExpiredBeacons(int seconds){
        if(seconds > 0) {
            for(int i = 0; i < beacons.size(); i++){
                NorviNia b = (NorviNia) beacons.get(i);
                Date now = new Date();
                Date recordTime = b.lastActiveTime;
                long diff = now.getTime() - recordTime.getTime();
                long diffseconds = TimeUnit.MILLISECONDS.toSeconds(diff);
                if(diffseconds > seconds){
                    beacons.remove(i);
                    // the next beacon has moved into this index
                    i--;
                    mListener.onDeviceRemoved(b);
                }
            }
            mListener.onRefresh();
        }
    }


    public void clear() {
        this.beacons.clear();
    }

    /**
     * Linear search with case-sensitive equals against the macaddr string from the parser; returns
     * null when none matches.
     */
    public NorviNia getBeaconByMacAddress(String macaddress){
        for(int i = 0; i < beacons.size(); i++){
            NorviNia b = (NorviNia) beacons.get(i);
            if(b.mac_address.equals(macaddress)){
                return b;
            }
        }
        return null;
    }

    /**
     * Returns the live list, so callers see later additions and removals.
     */
    public ArrayList getBeacons(){
        return beacons;
    }

    public int getCount() {
        return this.beacons.size();
    }

    public NorviNia getDeviceAtIndex(int i) {
        return (NorviNia) this.beacons.get(i);
    }

    public Boolean isScanning(){
        return this.scanning;
    }

    public Boolean isServiceEnabled(){
        return this.bluetoothAdapter.isEnabled();
    }

    /**
     * mListener is called without a null check, so it must be set before any start or stop.
     */
    private void setScanning(boolean enable){
        if(enable){
            clear();
            scanning = true;
            this.bluetoothAdapter.startLeScan(this.scanCallback);
            mListener.onScanStart();
        }else{
            scanning = false;
            this.bluetoothAdapter.stopLeScan(this.scanCallback);
            mListener.onScanEnd();
        }
    }

    /**
     * The task is scheduled with zero delay, so the first expiry pass is posted at once and then
     * every updateInterval ms, each dropping beacons unseen for more than seconds.
     */
    public void startScan(final int seconds){
        clear();
        setScanning(true);
        scanTimer.cancel();
        scanTimer = new Timer(true);
        scanTimer.scheduleAtFixedRate(new ScanRefreshTask(this,seconds), 0, updateInterval);
    }

    static{
        System.loadLibrary("BeaconCubeParserV101");
    }
    /**
     * The library is loaded in the static block above, so this class fails to initialise if it is
     * absent. AdvertisementParser reads the returned bytes as JSON text.
     */
    final native byte[] parse(byte[] advData, byte[] macaddress);

    /**
     * setScanning(false) runs only while scanning, so onScanEnd fires once per scan, but the timer
     * is replaced on every call, which stops the expiry passes.
     */
    public void stopScan(){
        if(scanning) setScanning(false);
        scanTimer.cancel();
        scanTimer = new Timer(true);
    }

    /**
     * Expects an even number of hex digits; each pair forms one byte, e.g. "a0" gives (10 << 4) +
     * 0 = 160, stored as -96.
     */
    static byte[] hexToBytes(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i+1), 16));
        }
        return data;
    }
}
