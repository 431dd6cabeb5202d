/*
 * Stand-in for bluetoothcompat's BluetoothLeScannerCompat (com.forkingcode.bluetoothcompat), which
 * is not served here: starts and stops a BLE scan on the framework android.bluetooth.le scanner of
 * the given adapter, with the compat filters and settings turned into framework ones and a
 * framework ScanCallback that passes each result on to the compat callback.
 */
package com.forkingcode.bluetoothcompat;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BluetoothLeScannerCompat {
    private static final String TAG = "BluetoothLeScannerCompat";

    /** The framework callback of each running scan, by the compat callback that started it. */
    private static final Map<ScanCallbackCompat, ScanCallback> sCallbacks = new HashMap<>();

    private BluetoothLeScannerCompat() {
    }

    public static void startScan(BluetoothAdapter adapter, List<ScanFilterCompat> filters,
                                 ScanSettingsCompat settings, final ScanCallbackCompat callback) {
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner == null) {
            Log.e(TAG, "No BLE scanner (Bluetooth off?); scan not started");
            return;
        }
        List<ScanFilter> frameworkFilters = new ArrayList<>();
        if (filters != null) {
            for (ScanFilterCompat filter : filters) {
                frameworkFilters.add(filter.toFramework());
            }
        }
        ScanCallback frameworkCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                callback.onScanResult(callbackType, new ScanResultCompat(result));
            }

            @Override
            public void onScanFailed(int errorCode) {
                Log.e(TAG, "Scan failed: " + errorCode);
            }
        };
        synchronized (sCallbacks) {
            ScanCallback previous = sCallbacks.put(callback, frameworkCallback);
            if (previous != null) {
                scanner.stopScan(previous);
            }
        }
        scanner.startScan(frameworkFilters, settings.toFramework(), frameworkCallback);
    }

    public static void stopScan(BluetoothAdapter adapter, ScanCallbackCompat callback) {
        ScanCallback frameworkCallback;
        synchronized (sCallbacks) {
            frameworkCallback = sCallbacks.remove(callback);
        }
        if (frameworkCallback == null) {
            return;
        }
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner != null) {
            scanner.stopScan(frameworkCallback);
        }
    }
}
