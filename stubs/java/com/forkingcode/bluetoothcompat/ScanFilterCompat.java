/*
 * Stand-in for bluetoothcompat's ScanFilterCompat (com.forkingcode.bluetoothcompat), which is not
 * served here: a BLE scan filter by service UUID, handed on as a framework
 * android.bluetooth.le.ScanFilter.
 */
package com.forkingcode.bluetoothcompat;

import android.bluetooth.le.ScanFilter;
import android.os.ParcelUuid;

public class ScanFilterCompat {
    private final ParcelUuid mServiceUuid;

    private ScanFilterCompat(ParcelUuid serviceUuid) {
        mServiceUuid = serviceUuid;
    }

    ScanFilter toFramework() {
        ScanFilter.Builder builder = new ScanFilter.Builder();
        if (mServiceUuid != null) {
            builder.setServiceUuid(mServiceUuid);
        }
        return builder.build();
    }

    public static class Builder {
        private ParcelUuid mServiceUuid;

        public Builder setServiceUuid(ParcelUuid serviceUuid) {
            mServiceUuid = serviceUuid;
            return this;
        }

        public ScanFilterCompat build() {
            return new ScanFilterCompat(mServiceUuid);
        }
    }
}
