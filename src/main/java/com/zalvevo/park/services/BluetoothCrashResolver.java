package com.zalvevo.park.services;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

/**
 * Keeps Bluetooth on while BLE scanning runs: between start() and stop() it watches the adapter's
 * state broadcasts and switches the adapter back on whenever it goes off.
 */
public class BluetoothCrashResolver {
    private static final String TAG = "BluetoothCrashResolver";

    private final Context mContext;
    private boolean mStarted = false;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                return;
            }
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            if (state == BluetoothAdapter.STATE_OFF) {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if (adapter != null) {
                    Log.w(TAG, "Bluetooth went off; turning it back on");
                    adapter.enable();
                }
            }
        }
    };

    public BluetoothCrashResolver(Context context) {
        mContext = context.getApplicationContext();
    }

    public void start() {
        if (mStarted) {
            return;
        }
        mContext.registerReceiver(mReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        mStarted = true;
    }

    public void stop() {
        if (!mStarted) {
            return;
        }
        mContext.unregisterReceiver(mReceiver);
        mStarted = false;
    }
}
