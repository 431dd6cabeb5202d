package com.androidmapsextensions;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the map renderer's SupportMapFragment, not the real library: a support Fragment
 * whose view is a plain light grey placeholder area where a rendered map would be. It has one
 * {@link GoogleMap}, handed to each getExtendedMapAsync callback on the main looper once the
 * fragment's view exists.
 */
public class SupportMapFragment extends Fragment {

    private static final int PLACEHOLDER_GREY = 0xFFE0E0E0;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> pendingCallbacks = new ArrayList<>();
    private GoogleMap map;

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout area = new FrameLayout(inflater.getContext());
        area.setBackgroundColor(PLACEHOLDER_GREY);
        return area;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        deliverMap();
    }

    public void getExtendedMapAsync(OnMapReadyCallback callback) {
        pendingCallbacks.add(callback);
        if (getView() != null) {
            deliverMap();
        }
    }

    private void deliverMap() {
        if (map == null) {
            map = new GoogleMap(this);
        }
        for (final OnMapReadyCallback callback : pendingCallbacks) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onMapReady(map);
                }
            });
        }
        pendingCallbacks.clear();
    }
}
