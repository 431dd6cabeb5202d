/*
 * Runs a continuous Bluetooth LE scan for advertisements that carry one service UUID, and
 * rebroadcasts each result inside the app. onCreate looks up the Bluetooth manager and adapter and
 * starts the crash resolver. Every start command then tries startScan, which goes ahead only when
 * the adapter is enabled and the device has the LE feature. Each scan result becomes a BLE_EVENT
 * broadcast with the signal strength and the raw advertisement, and onDestroy stops both the scan
 * and the resolver.
 */
package com.zalvevo.park.services;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.ParcelUuid;
import android.util.Base64;
import android.util.Log;

import com.forkingcode.bluetoothcompat.BluetoothLeScannerCompat;
import com.forkingcode.bluetoothcompat.ScanCallbackCompat;
import com.forkingcode.bluetoothcompat.ScanFilterCompat;
import com.forkingcode.bluetoothcompat.ScanResultCompat;
import com.forkingcode.bluetoothcompat.ScanSettingsCompat;
import com.zalvevo.park.api.http.models.BLEUpdateRequest;

import java.util.ArrayList;
import java.util.UUID;

public class ZalveVoPersistentBTService extends Service {
    private static final String TAG = "OttoQBTService";
    private String ZALVEVO_UUID = "0000fe94-0000-1000-8000-00805f9b34fb";
    private BluetoothManager mBluetoothManager = null;
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Started in onCreate and stopped in stopScan.
     */
    private BluetoothCrashResolver mCrashResolver = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        initialize();

        mCrashResolver = new BluetoothCrashResolver(this);
        mCrashResolver.start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        startScan();

        return super.onStartCommand(intent, flags, startId);
    }

    public boolean initialize() {

        // Below API 18 (JELLY_BEAN_MR2) the BluetoothManager service does not exist, so this
        // reports false and leaves the fields null. Fields that are already set are kept, so
        // calling this again does no harm.
        if (mBluetoothManager == null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                return false;
            }
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Log.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        if (mBluetoothAdapter == null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                return false;
            }
            mBluetoothAdapter = mBluetoothManager.getAdapter();
            if (mBluetoothAdapter == null) {
                Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
                return false;
            }

        }

        Log.d(TAG, "Initialzed scanner.");
        return true;
    }

    protected boolean isInitialized() {
        // Also requires the adapter to be switched on, so no scan starts while Bluetooth is off,
        // even after a successful initialize.
        return mBluetoothManager != null && mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
    }

    protected boolean isReady() {
        return isInitialized() && isBleReady();
    }

    protected boolean isBleReady() {
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    private Handler getMainHandler() {
        // Builds a new Handler on the main looper on every call.
        return new Handler(getMainLooper());
    }

    public boolean startScan() {
        boolean scanning = false;

        // Returns false without scanning unless the adapter is enabled and LE is supported. The
        // return value is the only way a caller learns the outcome.
        if (!isReady()){
            return scanning;
        }

        if(mBluetoothAdapter != null) {
            Log.d(TAG, "Started scan.");

            /* Filter out unwanted advertisements */
            ScanFilterCompat ottoFilter = new ScanFilterCompat.Builder()
                    .setServiceUuid(new ParcelUuid(UUID.fromString(ZALVEVO_UUID))).build();

            ArrayList<ScanFilterCompat> filters = new ArrayList<>();

            filters.add(ottoFilter);


            // Low-latency mode scans most aggressively, which trades battery for faster detection.
            ScanSettingsCompat settings = new ScanSettingsCompat.Builder().setScanMode(ScanSettingsCompat.SCAN_MODE_LOW_LATENCY).build();

            // Results arrive in mLeScanCallback, and stopScan must pass that same callback object
            // to end this scan.
            BluetoothLeScannerCompat.startScan(mBluetoothAdapter, filters, settings, mLeScanCallback);

            scanning = true;
        }else {
            Log.d(TAG, "BluetoothAdapter is null.");
        }
        return scanning;
    }

    public void stopScan() {

        // When the adapter is not ready, no scan is stopped, but the crash resolver is still
        // stopped.
        if (!isReady()){
            mCrashResolver.stop();
            return;
        }

        if(mBluetoothAdapter != null){
            BluetoothLeScannerCompat.stopScan(mBluetoothAdapter, mLeScanCallback);
            mCrashResolver.stop();
        }else {
            Log.d(TAG, "BluetoothAdapter is null.");
        }
    }

    private ScanCallbackCompat mLeScanCallback = new ScanCallbackCompat() {
        @Override
        public void onScanResult(int callbackType, ScanResultCompat result) {
            super.onScanResult(callbackType, result);

            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("BLE_EVENT");
            broadcastIntent.setPackage(getPackageName());

            BLEUpdateRequest bleUpdateRequest = new BLEUpdateRequest();

            // RSSI is sent as text, so a reading of -67 dBm becomes "-67".
            bleUpdateRequest.setRssi(String.valueOf(result.getRssi()));

            if (result.getScanRecord() != null) {
                // The advertisement bytes are Base64-encoded without line breaks; for example, the
                // bytes 02 01 06 become AgEG. A result without a scan record leaves the raw string
                // unset.
                bleUpdateRequest.setRawString(Base64.encodeToString(result.getScanRecord().getBytes(), Base64.NO_WRAP));
            }

            broadcastIntent.putExtra("ble_data", bleUpdateRequest);

            sendBroadcast(broadcastIntent);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The scan is stopped after the base class cleanup, which also stops the crash resolver.
        stopScan();
    }

}
