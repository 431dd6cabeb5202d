/*
 * Stand-in for bluetoothcompat's ScanSettingsCompat (com.forkingcode.bluetoothcompat), which is
 * not served here: BLE scan settings (the scan mode), handed on as framework
 * android.bluetooth.le.ScanSettings.
 */
package com.forkingcode.bluetoothcompat;

import android.bluetooth.le.ScanSettings;

public class ScanSettingsCompat {
    public static final int SCAN_MODE_LOW_LATENCY = ScanSettings.SCAN_MODE_LOW_LATENCY;

    private final int mScanMode;

    private ScanSettingsCompat(int scanMode) {
        mScanMode = scanMode;
    }

    ScanSettings toFramework() {
        return new ScanSettings.Builder().setScanMode(mScanMode).build();
    }

    public static class Builder {
        private int mScanMode = ScanSettings.SCAN_MODE_LOW_POWER;

        public Builder setScanMode(int scanMode) {
            mScanMode = scanMode;
            return this;
        }

        public ScanSettingsCompat build() {
            return new ScanSettingsCompat(mScanMode);
        }
    }
}
