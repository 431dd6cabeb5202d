/*
 * Stand-in for bluetoothcompat's ScanResultCompat (com.forkingcode.bluetoothcompat), which is not
 * served here: one BLE advertisement seen by the framework scanner, with its signal strength and
 * scan record (the framework android.bluetooth.le.ScanRecord, whose getBytes() gives the raw
 * advertisement).
 */
package com.forkingcode.bluetoothcompat;

import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

public class ScanResultCompat {
    private final int mRssi;
    private final ScanRecord mScanRecord;

    ScanResultCompat(ScanResult result) {
        mRssi = result.getRssi();
        mScanRecord = result.getScanRecord();
    }

    public int getRssi() {
        return mRssi;
    }

    public ScanRecord getScanRecord() {
        return mScanRecord;
    }
}
