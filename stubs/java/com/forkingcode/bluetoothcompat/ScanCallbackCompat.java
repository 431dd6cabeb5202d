/*
 * Stand-in for bluetoothcompat's ScanCallbackCompat (com.forkingcode.bluetoothcompat), which is
 * not served here: receives the results of a scan started with BluetoothLeScannerCompat.
 */
package com.forkingcode.bluetoothcompat;

public abstract class ScanCallbackCompat {
    public void onScanResult(int callbackType, ScanResultCompat result) {
    }
}
