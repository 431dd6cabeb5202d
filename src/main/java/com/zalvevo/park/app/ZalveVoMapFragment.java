/*
 * Runs the parking map screen. It hosts a map in a child fragment, draws markers through
 * ZalveVoClusterManager, and filters them by spot types whose checked flags are stored in Realm.
 * Location, puck-status and BLE broadcasts, plus Otto bus events, update the markers, the user's
 * position and a valet recommendation banner. A long press on a lot toggles a Realm favourite, and
 * voice-enabled favourites become Play services geofences whose PendingIntent carries cluster data
 * to GeofenceTransitionsIntentService. onCreate opens Realm and the api client, onStart registers
 * receivers and binds the puck socket service, onResume creates the map, onMapReady runs loadMap
 * to build the manager, and onStop and onDestroy undo these steps in turn.
 */
package com.zalvevo.park.app;

import android.Manifest;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.OnMapReadyCallback;
import com.androidmapsextensions.Polygon;
import com.androidmapsextensions.SupportMapFragment;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.maps.android.PolyUtil;
import com.neovisionaries.ws.client.WebSocketState;
import com.zalvevo.park.R;
import com.zalvevo.park.api.http.bus.BusProvider;
import com.zalvevo.park.api.http.event.FavoriteSelectedEvent;
import com.zalvevo.park.api.http.event.GetClusterResponseEvent;
import com.zalvevo.park.api.http.event.ShowFeedbackFragmentEvent;
import com.zalvevo.park.api.http.event.ShowNearestValetEvent;
import com.zalvevo.park.api.http.event.ShowSocketIndicatorEvent;
import com.zalvevo.park.api.http.event.ToggleFavoriteEvent;
import com.zalvevo.park.api.http.models.BLEUpdateRequest;
import com.zalvevo.park.api.http.models.ClusterData;
import com.zalvevo.park.api.http.models.FavoriteCluster;
import com.zalvevo.park.api.http.models.MarkerData;
import com.zalvevo.park.api.http.models.ZalveVoPoint;
import com.zalvevo.park.api.http.models.PuckStatus;
import com.zalvevo.park.api.http.models.SimpleGeofence;
import com.zalvevo.park.api.http.models.SpotType;
import com.zalvevo.park.api.http.models.UserProfile;
import com.zalvevo.park.api.websocket.AreaPuckStatusSocketService;
import com.zalvevo.park.services.GeofenceTransitionsIntentService;
import com.zalvevo.park.services.LocationService;
import com.zalvevo.park.services.ZalveVoPersistentBTService;
import com.zalvevo.park.ui.dialogs.ZalvevoAlertDialog;
import com.zalvevo.park.util.QLog;
import com.zalvevo.park.util.Utils;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Receives GoogleApiClient connection callbacks so geofences can be registered once connected. It
 * is also the ResultCallback for the removal started by disableGeofences.
 */
public class ZalveVoMapFragment extends Fragment implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        ResultCallback<Status> {

    /**
     * Used as the log tag, as the name registered with QLog, and as the tag of the child map
     * fragment placed in R.id.fragment_mapfragment.
     */
    public static final String TAG = "ZalveVoMapFragment";

    @Bind(R.id.coordinator_layout)
    CoordinatorLayout coordinatorLayout;

    @Bind(R.id.valet_name_text)
    TextView valetNameTextView;

    @Bind(R.id.valet_recommended_container)
    View valetRecommendedContainer;

    @Bind(R.id.bottom_sheet)
    View bottomSheet;
    /**
     * Obtained in onCreateView from bottomSheet, which must sit inside the CoordinatorLayout for
     * the behavior to be found.
     */
    private BottomSheetBehavior behavior;

    @Bind(R.id.websocket_indicator)
    ImageView websocketIndicator;

    @Bind(R.id.location_button)
    FloatingActionButton locationButton;

    @Bind(R.id.filter_recyclerview)
    RecyclerView filterRecyclerView;
    /**
     * Replaced with a new FilterAdapter on every loadMap. The horizontal layout manager is set
     * once in onCreateView.
     */
    RecyclerView.Adapter adapter;
    RecyclerView.LayoutManager layoutManager;

    /**
     * Null until onMapReady. processLocationUpdate drops fixes until it is set, and
     * zoomToLocation, getCalculatedRadius and adjustCameraToBounds all expect it to be set.
     */
    private GoogleMap mMap;
    /**
     * Built in loadMap from the checked filter ids. Every use is guarded by a null check, and
     * onDestroy clears it and drops it.
     */
    private ZalveVoClusterManager mManager;
    /**
     * Best fix seen so far. A new fix replaces it only when Utils.isBetterLocation prefers the new
     * one. locationClicked and the BLE receiver read it.
     */
    private Location mUserLocation;
    private Realm mRealm;
    private Bus mBus = BusProvider.getInstance();
    /**
     * Parsed from the "lat,lng" centre string of ShowNearestValetEvent. getClosestValet measures
     * distances from this point.
     */
    private LatLng favoritedLatLng;


    //toptool geofence
    private GoogleApiClient mApiClient;
    /**
     * The last PendingIntent built by updateGeofenceList, kept so onConnectionSuspended can remove
     * the geofences registered under it.
     */
    private PendingIntent mGeofenceRequestIntent;

    /**
     * Last camera position reported by the map. It stays null until the first camera change, and
     * both locationClicked and getCalculatedRadius depend on it.
     */
    private CameraPosition mCameraPosition;

    /**
     * Spot types that have a filter icon, loaded from Realm on first need and then kept. Their
     * checked flags drive both marker filtering and the "types" extra sent to the geofence
     * service.
     */
    ArrayList<SpotType> filterListSpotTypes;

    /**
     * All three receivers are created in onCreate. The location receiver stays registered from
     * onActivityCreated to onDestroy, while the puck and BLE receivers are registered only between
     * onStart and onStop.
     */
    private BroadcastReceiver mLocationUpdateReceiver;
    private BroadcastReceiver mPuckUpdateReceiver;
    private BroadcastReceiver mBLEUpdateReceiver;

    /**
     * Removes the geofences registered under the transition PendingIntent, through
     * disableGeofences.
     */
    @OnClick(R.id.testButton)
    public void testClicked(Button view) {
        disableGeofences();
    }

    @OnClick(R.id.dismiss_button)
    public void dismissClicked(Button view) {
        hideValetRecommendedView();
    }

    /**
     * Finds the valet nearest to favoritedLatLng, opens its info window, animates the camera to it
     * at zoom 17.5 and hides the banner. Without a manager the tap does nothing.
     */
    @OnClick(R.id.go_to_button)
    public void goToClicked(View view) {
        if (mManager != null) {
            PuckStatus ps = mManager.getClosestValet(favoritedLatLng);
            mManager.showMarkerInfoWindow(ps);
            zoomToLocation(ps.getPoint().getLatitude(), ps.getPoint().getLongitude(), 17.5f);
            hideValetRecommendedView();
        }
    }

    /**
     * Recentres on the user and keeps the current zoom. Nothing happens until both a location fix
     * and a camera position exist.
     */
    @OnClick(R.id.location_button)
    public void locationClicked(FloatingActionButton view) {
        if (mUserLocation != null && mCameraPosition != null) {
            zoomToLocation(mUserLocation.getLatitude(), mUserLocation.getLongitude(), mCameraPosition.zoom);
        }
    }

    /**
     * Toggles the sheet between expanded and collapsed only. In the dragging, settling or hidden
     * states the tap does nothing.
     */
    @OnClick(R.id.bottom_sheet_button)
    public void bottomSheetButtonClicked(ImageButton view) {
        if (behavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else if (behavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    /**
     * Set in onServiceConnected and cleared in onStop. While it is non-null, callers ask it for
     * pucks directly instead of binding again.
     */
    AreaPuckStatusSocketService puckService;

    /**
     * The receivers are built here because onActivityCreated and onStart register them. The api
     * client connects asynchronously, and onConnected then registers the geofences. startTime
     * marks the start of the load time that the puck timer logs after the first burst of pucks.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QLog.RegisterLogger(TAG);
        Log.i(TAG, "onCreate");

        initializeLocationUpdateReceiver();
        initializePuckUpdateReceiver();
        initializeBLEReceiver();

        // Kept open until onDestroy, since the filter list keeps objects read through it.
        mRealm = Realm.getDefaultInstance();

        //location mangagement for google maps
        mApiClient = new GoogleApiClient.Builder(getActivity())
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        mApiClient.connect();

        //FIXME: For performance evaluation
        startTime = new Date();

        // Needed so that onPrepareOptionsMenu runs and shows the search, favourites and feedback
        // items.
        setHasOptionsMenu(true);
    }

    /**
     * Inflates the layout and binds its views, then sets up the bottom sheet and the horizontal
     * filter list. The filter adapter is attached later in loadMap, once spot types have been
     * read.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_map_pilot, container, false);
        ButterKnife.bind(this, v);

        // Assign BottomSheetBehavior for Design Support lib
        behavior = BottomSheetBehavior.from(bottomSheet);
        // Both callbacks are empty. The sheet state is read only on demand, in
        // bottomSheetButtonClicked.
        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {

            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });

        // Adapter changes never resize the RecyclerView itself, so it can skip a full relayout
        // when items change.
        filterRecyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        filterRecyclerView.setLayoutManager(layoutManager);

        return v;
    }


    /**
     * Re-registers geofences first, so the transition intent carries the new checked types. It
     * then rebuilds the visible ids from the checked filters plus the "Normal" type, which is
     * always shown, and asks the manager to filter. For example, with A checked and B unchecked
     * the list is [A, normalId]. The filter adapter passes the id of the type just toggled as
     * filterString.
     */
    private void updateShowList(String filterString) {

        updateGeofenceList();
        ArrayList<String> filterList = new ArrayList<>();

        for (SpotType spotType : filterListSpotTypes) {
            if (spotType.isChecked()) {
                filterList.add(spotType.getId());
            }
        }

        SpotType normal = mRealm.where(SpotType.class).equalTo("attributes.attribute", "Normal").findFirst();

        if (normal != null) {
            filterList.add(normal.getId());
        }

        if (mManager != null) {
            mManager.filterMarkers(filterList, filterString);
        }
    }


    /**
     * Acts only while mMap is null. It puts a new SupportMapFragment in the container under TAG
     * and waits for onMapReady, which stores the map, installs the listeners and calls loadMap. It
     * is called on every onResume and does nothing once a map exists. It always returns true.
     */
    private boolean initMap() {

        if (mMap == null) {
            SupportMapFragment frag = (SupportMapFragment) getChildFragmentManager().findFragmentByTag(TAG);
            SupportMapFragment mapFragment = SupportMapFragment.newInstance();
            getChildFragmentManager().beginTransaction().replace(R.id.fragment_mapfragment, mapFragment, TAG).commit();
            // The extensions library's async call yields its own GoogleMap wrapper, whose markers
            // and polygons carry the data objects read by the listeners below.
            mapFragment.getExtendedMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap map) {
                    Log.e(TAG, "onMapReady");
                    // Get a handle to the GoogleMap object.
                    mMap = map;
                    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

                    // The fragment's location button replaces the built-in one. Tilt gestures and
                    // the map toolbar are turned off.
                    map.getUiSettings().setMyLocationButtonEnabled(false);
                    map.setBuildingsEnabled(true);
                    map.getUiSettings().setTiltGesturesEnabled(false);
                    map.getUiSettings().setMapToolbarEnabled(false);

                    // MARKER CLICK
                    map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                        @Override
                        public boolean onMarkerClick(Marker marker) {
                            MarkerData markerData = marker.getData();

                            if (markerData != null) {
                                switch (markerData.getMarkerType()) {
                                    case MarkerData.COUNT_MARKER:
                                        zoomToLocation(marker.getPosition().latitude, marker.getPosition().longitude, markerData.getThreshold());
                                        break;
                                    case MarkerData.NORMAL_MARKER:
                                    case MarkerData.SPECIAL_MARKER:
                                        marker.showInfoWindow();
                                        break;
                                    default:
                                        Toast.makeText(getActivity(), "Unknown Marker Type", Toast.LENGTH_SHORT).show();
                                        break;

                                }
                            }

                            return true;
                        }
                    });

                    // The play-services overload frames the tapped polygon's vertices through
                    // adjustCameraToBounds. The extensions overload does nothing.
                    map.setOnPolygonClickListener(new GoogleMap.OnPolygonClickListener() {

                        @Override
                        public void onPolygonClick(com.androidmapsextensions.Polygon polygon) {

                        }

                        @Override
                        public void onPolygonClick(com.google.android.gms.maps.model.Polygon polygon) {
                            adjustCameraToBounds(polygon.getPoints());
                        }
                    });

                    // Only normal markers react to an info window tap: they post
                    // ShowFeedbackFragmentEvent with the marker's data. Count and special markers
                    // are ignored.
                    map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                        @Override
                        public void onInfoWindowClick(Marker marker) {
                            MarkerData markerData = marker.getData();

                            if (markerData != null) {
                                switch (markerData.getMarkerType()) {
                                    case MarkerData.COUNT_MARKER:
                                        break;
                                    case MarkerData.SPECIAL_MARKER:
                                        break;
                                    case MarkerData.NORMAL_MARKER:
                                        mBus.post(new ShowFeedbackFragmentEvent(markerData));
                                        break;
                                    default:
                                        Toast.makeText(getActivity(), "Unknown Marker Type", Toast.LENGTH_SHORT).show();
                                        break;
                                }
                            }

                        }
                    });

                    // Each camera move stores the new position and lets the manager reload its UI
                    // for the new zoom.
                    mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                        @Override
                        public void onCameraChange(CameraPosition cameraPosition) {
                            mCameraPosition = cameraPosition;
                            if (mManager != null) {
                                mManager.loadMapUI(cameraPosition.zoom);
                            }
                        }
                    });

                    // A long press toggles the favourite for the visible lot polygon under the
                    // finger.
                    map.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {

                        @Override
                        public void onMapLongClick(LatLng latLng) {

                            longPressPolygonHack(latLng, mMap);
                        }
                    });

                    // Passing false makes loadMap check the location permission and request it if
                    // needed.
                    loadMap(map, false);
                }
            });
        }

        // Open map focuses on last active position using camera state.
        return true;
    }

    /**
     * The location receiver is registered once per fragment instance and unregistered only in
     * onDestroy, so its registration spans stops and restarts.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        IntentFilter statusIntentFilter = new IntentFilter(
                "LOCATION_SERVICE_UPDATE_EVENT");

        getActivity().registerReceiver(mLocationUpdateReceiver,
                statusIntentFilter);
    }

    /**
     * Registers the puck and BLE receivers and the bus, which onStop reverses. If the socket
     * service is unbound, it binds and onServiceConnected fetches pucks; otherwise pucks are
     * fetched at once.
     */
    @Override
    public void onStart() {
        super.onStart();

        // Attach BroadcastReceiver here
        IntentFilter statusIntentFilter = new IntentFilter(
                "PUCK_STATUS_EVENT");

        getActivity().registerReceiver(mPuckUpdateReceiver,
                statusIntentFilter);

        IntentFilter bleFilter = new IntentFilter(
                "BLE_EVENT");

        getActivity().registerReceiver(mBLEUpdateReceiver,
                bleFilter);

        mBus.register(this);

        if (puckService == null) {
            Intent intent = new Intent(getActivity(), AreaPuckStatusSocketService.class);
            // Bound from here on, so onStop unbinds even before the connection is made.
            mBound = getActivity().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        } else { //Get pucks
            puckService.getPucksWithData(0,0,0.0f);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        initMap();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * Undoes onStart. It unregisters the receivers, stops the location and BLE services, saves the
     * camera through MapStateManager for the next loadMap, leaves the bus and unbinds the socket
     * service. Clearing puckService makes the next onStart bind again.
     */
    @Override
    public void onStop() {
        super.onStop();

        getActivity().unregisterReceiver(mPuckUpdateReceiver);

        getActivity().unregisterReceiver(mBLEUpdateReceiver);

        stopLocationService();
        stopBLEService();

        MapStateManager mgr = new MapStateManager(getActivity());
        mgr.saveMapState(mMap);

        mBus.unregister(this);

        if (mBound) {
            getActivity().unbindService(mConnection);
            puckService = null;
            mBound = false;
        }
    }

    /**
     * Releases what onCreate and onActivityCreated acquired. The manager is cleared before Realm
     * is closed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mManager != null) {
            mManager.clearManager();
            mManager = null;
        }

        getActivity().unregisterReceiver(mLocationUpdateReceiver);

        mApiClient.disconnect();
        mRealm.close();
    }

    private CountDownTimer timer;

    /**
     * Shows the socket indicator only if a connection attempt outlasts the 3 s timer. CONNECTING
     * starts the countdown unless it is already running, OPEN cancels it and hides the icon, and
     * CLOSED shows the disconnected icon at once. For example, CONNECTING then OPEN after 1 s
     * leaves the icon hidden, while no OPEN within 3 s makes onFinish show the spinning connecting
     * icon.
     */
    private void toggleIndicator(WebSocketState newState) {

        if (timer == null) {
            // Created once and reused: it runs 3000 ms in total with 1000 ms ticks, and the ticks
            // only mark it as running.
            timer = new CountDownTimer(3000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    isTimerRunning = true;
                }

                @Override
                public void onFinish() {
                    showIndicator(websocketIndicator, false);
                    isTimerRunning = false;
                }
            };
        }

        if (newState == WebSocketState.CONNECTING) {
            if (!isTimerRunning) {
                timer.start();
                // Set here because the first onTick arrives asynchronously. Without it, a second
                // CONNECTING before that tick would call start again.
                isTimerRunning = true;
            }
        } else if (newState == WebSocketState.OPEN) {
            timer.cancel();
            isTimerRunning = false;
            hideIndicator(websocketIndicator);
        } else if (newState == WebSocketState.CLOSED) {
            showIndicator(websocketIndicator, true);
        }
    }

    //region MENU
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the favourites item is handled here, by anchoring the popup at that item's view in
        // the activity. Other items go to the superclass.
        boolean handled = false;
        // Handle selection
        switch (item.getItemId()) {
            case R.id.action_favorites: {
                View menuItemView = getActivity().findViewById(R.id.action_favorites);
                showPopup(menuItemView);
                handled = true;
                break;
            }
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Makes the three items visible each time the menu is prepared and reapplies the tutorial
     * animation to the favourites item.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        final MenuItem favoriteItem = menu.findItem(R.id.action_favorites);
        MenuItem feedbackItem = menu.findItem(R.id.action_feedback);

        searchItem.setVisible(true);
        favoriteItem.setVisible(true);
        feedbackItem.setVisible(true);

        animateFavoriteMenuItem(favoriteItem);
    }

    /**
     * Ensures one UserProfile exists, creating an empty one in its own transaction on first run.
     * Until the tutorial is finished, the favourites item gets an animated image as its action
     * view. Tapping it stops the animation, restores the plain item and opens the popup, which
     * then shows the tutorial.
     */
    private void animateFavoriteMenuItem(final MenuItem favoriteItem) {
        UserProfile userProfile = mRealm.where(UserProfile.class).findFirst();
        if (userProfile == null) {
            mRealm.beginTransaction();

            userProfile = mRealm.createObject(UserProfile.class);

            mRealm.commitTransaction();
        }

        if (!userProfile.isTutorialFinished()) {
            AppCompatImageView imageView = new AppCompatImageView(getActivity());
            imageView.setImageResource(R.drawable.animated_favorite);
            favoriteItem.setActionView(imageView);

            Drawable drawable = imageView.getDrawable();

            // The animation runs only if the resource yields an Animatable drawable; otherwise the
            // image is static.
            if (drawable instanceof Animatable) {
                Animatable animatable = (Animatable) drawable;
                animatable.start();
            }

            favoriteItem.getActionView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    view.clearAnimation();
                    favoriteItem.setActionView(null);
                    showPopup(view);
                }
            });
        }
    }

    //region POPUP
    public void showPopup(View v) {

        // Bootstraps the profile the same way as animateFavoriteMenuItem, so the tutorial flag can
        // be read on a fresh database. An unfinished tutorial shows TutorialDialogFragment in
        // place of the favourites dialog. v is not used to position either dialog.
        UserProfile userProfile = mRealm.where(UserProfile.class).findFirst();
        if (userProfile == null) {
            mRealm.beginTransaction();

            userProfile = mRealm.createObject(UserProfile.class);

            mRealm.commitTransaction();
        }

        if (!userProfile.isTutorialFinished()) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            TutorialDialogFragment tutorialFragment = TutorialDialogFragment.newInstance();
            tutorialFragment.show(ft, "TutorialDialogFragment");
        } else {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            FavoriteDialogFragment favoriteDialogFragment = FavoriteDialogFragment.newInstance();
            favoriteDialogFragment.show(ft, "FavoriteDialogFragment");
        }
    }
    //endregion
    //endregion

    boolean isTimerRunning = false;

    /**
     * Works only while the fragment is attached, since it reads resources through the activity.
     * With disconnected true it shows a static icon whose tap binds the socket service or, if
     * already bound, fetches pucks again. With false it shows the connecting icon spinning with
     * the rotate animation and no tap action.
     */
    public void showIndicator(ImageView view, boolean disconnected) {
        if (isAdded()) {
            // A lost socket replaces the connecting spinner that may already be shown.
            if (view.getVisibility() != View.VISIBLE || disconnected) {
                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate);
                if (disconnected) {
                    animation.cancel();
                    view.clearAnimation();
                    view.setImageDrawable(getResources().getDrawable(R.drawable.disconnected));
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (puckService == null) {
                                Intent intent = new Intent(getActivity(), AreaPuckStatusSocketService.class);
                                // Once the bind completes, onServiceConnected stores the service
                                // and fetches pucks.
                                getActivity().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
                            } else {
                                puckService.getPucksWithData(0,0,0.0f);
                            }
                        }
                    });
                } else {
                    view.setImageDrawable(getResources().getDrawable(R.drawable.connecting));
                    view.setOnClickListener(null);
                    view.startAnimation(animation);
                    animation.start();
                }
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Changes the visibility only when the view is not already GONE, so repeated OPEN states leave
     * it as it is.
     */
    public void hideIndicator(View view) {
        if (view.getVisibility() != View.GONE) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the horizontal distance in kilometres from the camera target to the left edge of the
     * visible region, measured along the target's latitude. For example, Location.distanceTo gives
     * 2500 m, which returns 2.5. It needs both mMap and mCameraPosition.
     */
    private float getCalculatedRadius() {
        VisibleRegion visibleRegion = mMap.getProjection().getVisibleRegion();
        Location leftBorderLocation = new Location("leftBorder");
        leftBorderLocation.setLatitude(mCameraPosition.target.latitude);
        leftBorderLocation.setLongitude(visibleRegion.latLngBounds.southwest.longitude);

        Location centerLocation = new Location("center");
        centerLocation.setLatitude(mCameraPosition.target.latitude);
        centerLocation.setLongitude(mCameraPosition.target.longitude);

        return leftBorderLocation.distanceTo(centerLocation) / 1000;
    }

    /**
     * Frames all given points with a 50-pixel margin. LatLngBounds.Builder.build throws on an
     * empty list, so callers must pass at least one point, which polygon vertices satisfy.
     */
    private void adjustCameraToBounds(List<LatLng> latLngs) {

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng ll : latLngs) {
            builder.include(ll);
        }

        LatLngBounds bounds = builder.build();

        int padding = 50; // offset from edges of the map in pixels
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);

        mMap.animateCamera(cu);
    }

    /**
     * Stamps the request with the user's position, narrowed from double to float, and posts the
     * request itself on the bus.
     */
    private void relayBLEDataToServer(Location location, BLEUpdateRequest request) {
        request.setPoint(new ZalveVoPoint((float)location.getLatitude(), (float)location.getLongitude()));
        mBus.post(request);
    }

    /**
     * Drops fixes while the map is not ready. After that the first fix is taken as it is, and
     * later ones replace it only when Utils.isBetterLocation says so.
     */
    public void processLocationUpdate(Location location) {
        if (mMap == null) {
            Log.d(TAG, "Map is null onLocationChanged - ignore...");
        } else if (mUserLocation == null) {
            mUserLocation = location;
        } else if (Utils.isBetterLocation(location, mUserLocation)) {
            mUserLocation = location;
        }
    }

    /**
     * Runs from onMapReady and again after the answer to permission request 5. It then restores
     * the saved camera or a fixed default at zoom 10, builds the filter adapter, and creates the
     * cluster manager with the checked ids plus Normal.
     */
    private void loadMap(GoogleMap map, boolean userDeclinedGPS) {
        Log.i(TAG, "loadMap");

        /* Map is ready*/
        if (!userDeclinedGPS) {
            int permissionCheck = ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION);

            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                startLocationService();
                // Request code 9 is matched in onActivityResult, which starts
                // ZalveVoPersistentBTService.
                startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 9);
                map.setMyLocationEnabled(true);
            } else {
                // Request code 5 returns through onRequestPermissionsResult, which calls loadMap
                // again with userDeclinedGPS set from the answer, so a denial skips this block
                // instead of asking again.
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        5);
            }
        }

        //Bind to puck socket in case it was turned off earlier in onStop()
        if (puckService == null) {
            Intent intent = new Intent(getActivity(), AreaPuckStatusSocketService.class);
            getActivity().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        } else { //Get pucks
            puckService.getPucksWithData(0,0,0.0f);
        }

        // Reads the position that onStop saved. On a first run with none saved, it falls back to
        // fixed coordinates at zoom 10.
        MapStateManager mgr = new MapStateManager(getActivity());
        CameraPosition position = mgr.getSavedCameraPosition();
        if (position != null) {
            CameraUpdate update = CameraUpdateFactory.newCameraPosition(position);
            map.moveCamera(update);
        } else {
            zoomToLocation(37.318886, -122.030102, 10.0f);
        }

        // Kept across reloads so that checked states toggled in the adapter are not read again.
        // getGeofenceTransitionPendingIntent may already have loaded it.
        if (filterListSpotTypes == null) {
            filterListSpotTypes = getFilterListSpotTypes();
        }

        adapter = new FilterAdapter(getActivity(), filterListSpotTypes, FilterAdapter.VERTICAL_MODE, new FilterAdapter.OnSpotTypeClickListener() {
            @Override
            public void onSpotTypeClick(final SpotType spotType) {
                // The flag is flipped inside a Realm transaction because SpotType objects from
                // mRealm can only be changed in one. copyToRealmOrUpdate then stores the change.
                mRealm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        spotType.setIsChecked(!spotType.isChecked());
                        realm.copyToRealmOrUpdate(spotType);
                    }
                });

                // Passes the id of the toggled type as the filter string, after its checked flag
                // has changed.
                updateShowList(spotType.getId());
            }
        });
        filterRecyclerView.setAdapter(adapter);

        // Builds the ids the same way as updateShowList: the checked types first, then Normal
        // whenever it exists.
        ArrayList<String> filterList = new ArrayList<>();

        for (SpotType spotType : filterListSpotTypes) {
            if (spotType.isChecked()) {
                filterList.add(spotType.getId());
            }
        }

        SpotType normal = mRealm.where(SpotType.class).equalTo("attributes.attribute", "Normal").findFirst();

        if (normal != null) {
            filterList.add(normal.getId());
        }

        // Every later manager call in the fragment goes through mManager, which is set here.
        mManager = ZalveVoClusterManager.getInstance(getActivity(), map, filterList);
    }

    /**
     * Copies the query results into an ArrayList in query order, so the adapter and the loops
     * share one list object. Only types with a filter icon are included.
     */
    private ArrayList<SpotType> getFilterListSpotTypes() {
        RealmResults<SpotType> spotTypes = mRealm.where(SpotType.class).isNotNull("attributes.filterIconID").findAll();
        return new ArrayList<>(spotTypes.subList(0, spotTypes.size()));
    }

    /**
     * Acts on the first visible polygon that contains the press, then stops. A favouritable
     * cluster is toggled directly, or, if favouriting it would override a favourite parent or
     * children, after the user confirms. A cluster that cannot be a favourite instead gets a toast
     * listing the favouritable lots under its main cluster. Any hit gives haptic feedback.
     */
    private void longPressPolygonHack(LatLng latLng, GoogleMap map) {

        for (Polygon polygon : map.getPolygons()) {
            // Passing false tests containment with rhumb-line edges between the vertices, not
            // geodesic ones.
            if (polygon.isVisible() && PolyUtil.containsLocation(latLng, polygon.getPoints(), false)) {
                final ClusterData clusterData = polygon.getData();
                if (clusterData.isFavoritable()) {
                    final ArrayList<ClusterData> overrideList = clusterData.getFavoriteChildrenToOverride();
                    final ClusterData overrideParent = clusterData.getFavoriteParentToOverride();

                    if (overrideParent != null) {
                        overrideList.add(overrideParent);
                    }

                    // For example, with children A and B to override, the dialog reads "X" will
                    // override "A", "B". Confirming then toggles X, A and B without snackbars.
                    if (overrideList.size() > 0) {
                        showCustomErrorDialog("Override", getOverrideText(clusterData.getTitle(), overrideList), "YES", "CANCEL", new ZalvevoAlertDialog
                                .NotificationListener() {
                            @Override
                            public void onPositiveButtonClicked() {

                                toggleFavoriteCluster(clusterData, false);

                                for (ClusterData cd : overrideList) {
                                    toggleFavoriteCluster(cd, false);
                                }
                            }
                        });
                    } else {
                        toggleFavoriteCluster(clusterData, true);
                    }
                } else {
                    final ArrayList<ClusterData> favoritableClusters = getFavoritableClusters(clusterData.getMainCluster());
                    List<String> favTitles = new ArrayList<>();

                    for (ClusterData cd : favoritableClusters) {
                        favTitles.add(cd.getTitle());
                    }

                    String buildingsStr = TextUtils.join(", ", favTitles);

                    if (favoritableClusters.size() > 0) {
                        Toast.makeText(getActivity(), "This lot cannot be a favorite. These lots can: " + buildingsStr, Toast.LENGTH_SHORT).show();

                    } else {
                        Toast.makeText(getActivity(), "No lots here can be favorites.", Toast.LENGTH_SHORT).show();
                    }
                }

                if (getView() != null) {
                    getView().performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                }
                break;
            }
        }
    }


    /**
     * Quotes each title, separates them with commas and ends the list with a full stop.
     * longPressPolygonHack calls it only with a non-empty list.
     */
    public String getOverrideText(String currentClusterTitle, ArrayList<ClusterData> clusters) {
        StringBuilder sb = new StringBuilder();

        sb.append("\"").append(currentClusterTitle).append("\"").append(" will override ");

        for (int i = 0; i < clusters.size(); i++) {
            ClusterData cd = clusters.get(i);
            sb.append("\"").append(cd.getTitle()).append("\"");
            if (i == clusters.size() - 1) {
                sb.append(".");
            } else {
                sb.append(", ");
            }
        }

        sb.append(" Would you like to proceed?");

        return sb.toString();
    }

    /**
     * Removes any fragment tagged "dialog" and adds the alert, untagged, on the back stack.
     * commitAllowingStateLoss lets the commit go through even after the activity state is saved,
     * and the dialog may then be lost on restore.
     */
    public void showCustomErrorDialog(String title, String message, String positiveButtonTitle, String negativeButtonTitle, final ZalvevoAlertDialog
            .NotificationListener listener) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }

        ft.addToBackStack(null);

        // Create and show the dialog.
        ZalvevoAlertDialog newFragment = ZalvevoAlertDialog.newInstance(title, message, positiveButtonTitle, negativeButtonTitle, listener);
        ft.add(newFragment, null);
        ft.commitAllowingStateLoss();
    }


    /**
     * Walks the tree depth-first, parent before children. For example, a favouritable main cluster
     * M with children C1 (not favouritable) and C2 (favouritable) returns [M, C2].
     */
    private ArrayList<ClusterData> getFavoritableClusters(ClusterData clusterData) {
        ArrayList<ClusterData> favoritableClusters = new ArrayList<>();

        if (clusterData.isFavoritable()) {
            favoritableClusters.add(clusterData);
        }

        for (ClusterData childCluster : clusterData.getNodes()) {
            favoritableClusters.addAll(getFavoritableClusters(childCluster));
        }

        return favoritableClusters;
    }

    /**
     * In one Realm transaction, either deletes the stored FavoriteCluster for this id along with
     * its geofence, or creates one copied from ClusterData with voice on and registers geofences
     * again. The manager then redraws the cluster. The snackbar's UNDO calls this method again,
     * which flips the favourite back.
     */
    private void toggleFavoriteCluster(final ClusterData clusterData, boolean showSnackbar) {
        mRealm.beginTransaction();

        FavoriteCluster retrievedCluster = mRealm.where(FavoriteCluster.class).equalTo("clusterId", clusterData.getClusterId()).findFirst();

        String snackString;

        if (retrievedCluster != null) {
            clusterData.setFavorite(false);
            snackString = " removed from Favorites";
            retrievedCluster.deleteFromRealm();
            // removeGeofence works only while the api client is connected; otherwise it just logs.
            removeGeofence(clusterData.getClusterId());
        } else {
            clusterData.setFavorite(true);
            snackString = " added to Favorites";
            FavoriteCluster newCluster = mRealm.createObject(FavoriteCluster.class);
            newCluster.setClusterId(clusterData.getClusterId());
            newCluster.setVoiceActivated(true);
            newCluster.setTitle(clusterData.getTitle());
            // Only the Android radius is stored. getUpdatedGeofences skips favourites whose radius
            // is 0.
            newCluster.setGeofenceRadius(clusterData.getGeofenceRadius().getAndroid());
            newCluster.setClusterInfo(clusterData.getClusterInfo());
            newCluster.setParentTitle(clusterData.getParentTitle());
            newCluster.setThreshold(clusterData.getThreshold());
            newCluster.setLatitude(clusterData.getCenterPoint().getLatitude());
            newCluster.setLongitude(clusterData.getCenterPoint().getLongitude());
            newCluster.setValetSuggestionPrompt(clusterData.getValetSuggestionPrompt());
            newCluster.setValetSuggestionSpotCount(clusterData.getValetSuggestionSpotCount());
            // Rows are stored as one comma-joined string, which later goes to the geofence service
            // in the "rows" extra.
            newCluster.setRowsString(TextUtils.join(",", clusterData.getRows()));
            if (clusterData.getMainCluster().getClusterImage().getIconID() != null) {
                newCluster.setMainClusterIconId(clusterData.getMainCluster().getClusterImage().getIconID());
            }
            mRealm.copyToRealmOrUpdate(newCluster);

            if (newCluster.isVoiceActivated()) {
                // Voice was just set on, so this branch runs. It runs inside the same write
                // transaction, so the query in getUpdatedGeofences already sees the new favourite.
                updateGeofenceList();
            }
        }
        mRealm.commitTransaction();

        // Redraws the cluster on the map with the favourite flag set above.
        if (mManager != null) {
            mManager.setClusterToFavorite(clusterData);
        }

        if (showSnackbar) {
            Snackbar snackbar = Snackbar.make(coordinatorLayout, clusterData.getTitle() + snackString, Snackbar.LENGTH_LONG)
                    .setAction("UNDO", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The undo passes false, so it shows no snackbar and cannot be undone
                            // in turn.
                            toggleFavoriteCluster(clusterData, false);
                        }
                    });

            snackbar.show();
        }

    }

    /**
     * Flips the voice flag in a transaction. Turning it on registers geofences when location
     * permission is held; otherwise it requests permission with code 6, showing an explanation
     * toast first when the system asks for one. Turning it off removes this cluster's geofence.
     */
    private void toggleVoiceNotification(final FavoriteCluster favoriteCluster) {
        mRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {

                favoriteCluster.setVoiceActivated(!favoriteCluster.isVoiceActivated());
                realm.copyToRealmOrUpdate(favoriteCluster);
            }
        });

        if (favoriteCluster.isVoiceActivated()) {
            updateGeofenceList();
        }

        if (favoriteCluster.isVoiceActivated()) {

            int permissionCheck = ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION);

            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                updateGeofenceList();
            } else {
                if (shouldShowRequestPermissionRationale(
                        Manifest.permission.ACCESS_FINE_LOCATION)) {
                    Toast.makeText(getActivity(), "Location permission is required for voice guidance.", Toast.LENGTH_SHORT).show();
                }
                requestPermissions(
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        6);
            }
        } else {
            removeGeofence(favoriteCluster.getClusterId());

        }
    }

    /**
     * Walks the cluster tree and marks as favourite, in the manager, each cluster that has a
     * stored FavoriteCluster, so newly loaded cluster data shows the saved favourites. Without a
     * manager nothing is marked, but the walk still runs.
     */
    public void attemptAddClusterToFavorite(final ClusterData clusterData) {
        FavoriteCluster retrievedCluster = mRealm.where(FavoriteCluster.class).equalTo("clusterId", clusterData.getClusterId()).findFirst();

        if (retrievedCluster != null && mManager != null) {
            clusterData.setFavorite(true);
            mManager.setClusterToFavorite(clusterData);
        }

        for (ClusterData cd : clusterData.getNodes()) {
            attemptAddClusterToFavorite(cd);
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {

        // Code 5 comes from loadMap and reloads the map; a denial or an empty result array from a
        // cancelled request passes userDeclinedGPS true. Code 6 comes from toggleVoiceNotification
        // and either registers the geofences or removes them all.
        switch (requestCode) {
            case 5: {

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadMap(mMap, false);
                } else {
                    loadMap(mMap, true);
                }
                return;
            }

            case 6: {

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    updateGeofenceList();
                } else {
                    disableGeofences();
                }
                return;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Code 9 answers the Bluetooth enable request made in loadMap. Other codes, including 6
        // from the resolution in onConnectionFailed, go only to the superclass.
        switch (requestCode) {
            case 9:
                //TODO: BLE Enable Intent starts the service
                //TODO: needs error handling in case the ble request is denied
                Intent btservice = new Intent(getActivity(), ZalveVoPersistentBTService.class);
                getActivity().startService(btservice);
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //region SERVICES


    protected void startLocationService() {
        // loadMap starts this service once permission is held, and onStop stops both this service
        // and the BLE service.
        Intent i = new Intent(getActivity(), LocationService.class);
        getActivity().startService(i);
    }

    protected void stopLocationService() {
        Intent i = new Intent(getActivity(), LocationService.class);
        getActivity().stopService(i);
    }

    protected void stopBLEService() {
        Intent i = new Intent(getActivity(), ZalveVoPersistentBTService.class);
        getActivity().stopService(i);
    }

    //endregion

    //region GOOGLE PLAY SERVICE GEOFENCING-CALLBACKS

    @Override
    public void onConnected(Bundle bundle) {
        // addGeofences needs a connected client, so the geofences of voice-enabled favourites are
        // registered as soon as the connection is made.
        updateGeofenceList();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // mGeofenceRequestIntent stays null until updateGeofenceList has run, in which case there
        // is nothing to remove.
        if (mGeofenceRequestIntent != null) {
            LocationServices.GeofencingApi.removeGeofences(mApiClient, mGeofenceRequestIntent);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // A resolvable failure launches the resolution activity with request code 6. An
        // unresolvable one is only logged.
        if (connectionResult.hasResolution()) {
            try {
                // Start an Activity that tries to resolve the error
                connectionResult.startResolutionForResult(getActivity(), 6);
            } catch (IntentSender.SendIntentException e) {
                Log.e(TAG, "Exception while resolving connection error.", e);
            }
        } else {
            int errorCode = connectionResult.getErrorCode();
            Log.e(TAG, "Connection to Google Play services failed with error code " + errorCode);
        }
    }
    //endregion


    // builds geofence request object from "SimpleGeofence" objects
    private GeofencingRequest getGeofencingRequest() {
        // Runs a fresh getUpdatedGeofences query, so the request reflects the Realm state at the
        // time of the call.
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        //Indicates that geofences should be triggered if the device is already inside that geofence.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
        builder.addGeofences(getUpdatedGeofences());

        return builder.build();
    }

    /**
     * Refreshes mGeofenceRequestIntent first, even without permission, so its extras hold the
     * current checked types and cluster maps. Geofences are added only when location permission is
     * held and at least one favourite qualifies.
     */
    private void updateGeofenceList() {

        mGeofenceRequestIntent = getGeofenceTransitionPendingIntent();

        //location permission check
        int permissionCheck = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION);

        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            ArrayList<Geofence> geofenceList = getUpdatedGeofences();

            if (geofenceList != null && geofenceList.size() > 0) {
                LocationServices.GeofencingApi.addGeofences(mApiClient, getGeofencingRequest(),
                        mGeofenceRequestIntent);
            }
        }
    }

    /**
     * Turns each voice-enabled favourite with a non-zero radius into a dwell geofence that never
     * expires, keyed by cluster id and ordered by id. For example, three voice-enabled favourites,
     * one with radius 0, yield two geofences.
     */
    public ArrayList<Geofence> getUpdatedGeofences() {
        ArrayList<Geofence> geofenceList = new ArrayList<Geofence>();

        RealmResults<FavoriteCluster> clusterModels = mRealm.where(FavoriteCluster.class)
                .equalTo("isVoiceActivated", true)
                .findAllSorted("clusterId");

        for (FavoriteCluster favCluster : clusterModels.subList(0, clusterModels.size())) {
            if (favCluster.getGeofenceRadius() != 0) {

                SimpleGeofence geofence = new SimpleGeofence(
                        favCluster.getClusterId(),
                        favCluster.getLatitude(),
                        favCluster.getLongitude(),
                        favCluster.getGeofenceRadius(),
                        com.google.android.gms.location.Geofence.NEVER_EXPIRE,
                        Geofence.GEOFENCE_TRANSITION_DWELL);

                geofenceList.add(geofence.toGeofence());
            }
        }

        return geofenceList;
    }

    /**
     * Removes by request id, which is the cluster id used when the geofences were built.
     */
    private void removeGeofence(String geofenceId) {
        if (mApiClient != null && mApiClient.isConnected()) {
            LocationServices.GeofencingApi.removeGeofences(mApiClient, Arrays.asList(geofenceId));
        } else {
            Log.d(TAG, "removeGeofence() - WARNING - Unable to remove; client is not connected or null");
        }
    }

    /**
     * A freshly built PendingIntent still matches the one used for adding, because PendingIntent
     * matching ignores extras and the class and request code are the same.
     */
    public void disableGeofences() {
        // check for active client connection, then remove geofences to prevent
        // further events
        if (mApiClient.isConnected()) {
            LocationServices.GeofencingApi.removeGeofences(
                    mApiClient,
                    // This is the same pending intent that was used in addGeofences().
                    getGeofenceTransitionPendingIntent()
            ).setResultCallback(this);
            // Result processed in onResult().
        }
    }

    /**
     * Receives the outcome of disableGeofences; the status is not used.
     */
    @Override
    public void onResult(@NonNull Status status) {

    }

    // Create a PendingIntent that triggers GeofenceTransitionsIntentService when a geofence
    // transition occurs.
    private PendingIntent getGeofenceTransitionPendingIntent() {
        // Puts into the service intent the "types" list: checked filter ids plus Normal, minus
        // Valet. It also adds per-cluster maps of info, valet spot count, rows, title and centre
        // for every stored favourite, whether or not voice is on. Request code 0 with
        // FLAG_UPDATE_CURRENT makes each call return the same PendingIntent with its extras
        // replaced.
        Intent intent = new Intent(getActivity(), GeofenceTransitionsIntentService.class);

        final ArrayList<String> spotTypeIds = new ArrayList<>();

        SpotType normal = mRealm.where(SpotType.class).equalTo("attributes.attribute", "Normal").findFirst();
        SpotType valet = mRealm.where(SpotType.class).equalTo("attributes.attribute", "Valet").findFirst();

        if(normal != null) {
            spotTypeIds.add(normal.getId());
        }

        if(filterListSpotTypes == null) {
            filterListSpotTypes = getFilterListSpotTypes();
        }

        for (SpotType spotType : filterListSpotTypes) {
            if (spotType.isChecked()) {
                spotTypeIds.add(spotType.getId());
            }
        }

        // Valet is dropped even when it is checked. For example, with Normal n and checked types v
        // (Valet) and c, the list goes from [n, v, c] to [n, c].
        if (valet != null && spotTypeIds.contains(valet.getId())) {
            spotTypeIds.remove(valet.getId());
        }

            // "types" is left out when no filter spot types exist, even if Normal was collected.
            if(filterListSpotTypes != null && filterListSpotTypes.size() > 0) {
                intent.putStringArrayListExtra("types", spotTypeIds);
            }

            HashMap<String, String> clusterInfoMap = new HashMap<>();
            HashMap<String, Integer> valetSuggestionSpotCountMap = new HashMap<>();
            HashMap<String, String> rowsMap = new HashMap<>();
            HashMap<String, String> titleMap = new HashMap<>();
            HashMap<String, String> centerMap = new HashMap<>();

            RealmResults<FavoriteCluster> clusterModels = mRealm.where(FavoriteCluster.class).findAllSorted("clusterId");

            for (FavoriteCluster favCluster : clusterModels.subList(0, clusterModels.size())) {

                String clusterInfo = favCluster.getClusterInfo();
                Integer valetSuggestionSpotCount = favCluster.getValetSuggestionSpotCount();
                clusterInfoMap.put(favCluster.getClusterId(), clusterInfo);
                valetSuggestionSpotCountMap.put(favCluster.getClusterId(), valetSuggestionSpotCount);
                rowsMap.put(favCluster.getClusterId(), favCluster.getRowsString());
                titleMap.put(favCluster.getClusterId(), favCluster.getTitle());
                // Written as "latitude,longitude", the same comma format that
                // onShowNearestValetEvent splits.
                centerMap.put(favCluster.getClusterId(), favCluster.getLatitude() + "," + favCluster.getLongitude());
            }

            intent.putExtra("clusterinfo", clusterInfoMap);
            intent.putExtra("valetSuggestionSpotCount", valetSuggestionSpotCountMap);
            intent.putExtra("rows", rowsMap);
            intent.putExtra("clusterTitle", titleMap);
            intent.putExtra("centerPoint", centerMap);


        return PendingIntent.getService(getActivity(), 0, intent, PendingIntent
                .FLAG_UPDATE_CURRENT);
    }


    /**
     * Only target and zoom are set, so bearing and tilt take the builder's default of zero and a
     * rotated map turns back north.
     */
    public void zoomToLocation(double latitude, double longitude, float zoom) {

        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(new LatLng(latitude, longitude))
                .zoom(zoom)
                .build();

        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

    }

    //region SERVICE BINDING for the Puck Status Socket Service

    boolean mBound = false;

    /**
     * onServiceConnected stores the service, fetches pucks and marks the fragment bound.
     * onServiceDisconnected only clears mBound.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // We've bound to LocalService, cast the IBinder and get LocalService instance
            AreaPuckStatusSocketService.LocalBinder binder = (AreaPuckStatusSocketService.LocalBinder) service;
            puckService = binder.getService();
            puckService.getPucksWithData(0,0,0.0f);
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            mBound = false;
        }
    };
    //endregion

    //region BroadcastReceivers

    private void initializeLocationUpdateReceiver() {

        // Handles LOCATION_SERVICE_UPDATE_EVENT broadcasts and ignores intents without a
        // "location" extra.
        mLocationUpdateReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                Location location = intent.getParcelableExtra("location");

                if (location != null) {
                    processLocationUpdate(location);
                }
            }
        };
    }

    /**
     * True until the first puck timer task runs on the main thread; afterwards every run leaves it
     * false and does nothing else.
     */
    boolean initialLoad = true;
    /**
     * Counts puck broadcasts; the total is logged once, together with the load time.
     */
    int pucksReceived = 0;

    private Date startTime;

    final Handler handler = new Handler();
    Timer puckStatusTimer;
    TimerTask puckStatusTimerTask;

    /**
     * The TimerTask runs on the Timer's own thread and posts to handler. Only the first run logs
     * the time since onCreate and offers the valet recommendation.
     */
    public void initializeTimerTask() {
        puckStatusTimerTask = new TimerTask() {
            public void run() {
                //use a handler to run the check on the main thread
                handler.post(new Runnable() {
                    public void run() {
                        if(initialLoad) {
                            Date done = new Date();
                            long timeToLoad = done.getTime() - startTime.getTime();
                            Log.e(TAG, "Initial pucksReceived: " + pucksReceived);
                            Log.e(TAG, "timeToLoad: " + timeToLoad + " MS");

                            shouldShowValetRecommendedView();
                        }

                        initialLoad = false;
                    }
                });
            }
        };
    }

    /**
     * Together with the puck receiver, this debounces: each puck cancels the pending timer and
     * schedules a new one 150 ms ahead, so the task runs only after a 150 ms gap. For example,
     * pucks at 0, 100 and 200 ms make it run once, at 350 ms.
     */
    public void startTimer() {
        puckStatusTimer = new Timer();
        initializeTimerTask();
        puckStatusTimer.schedule(puckStatusTimerTask, 150);
    }

    /**
     * Cancelling the Timer discards its scheduled task, and the next startTimer creates a new
     * Timer.
     */
    public void stopTimer() {
        //stop the timer, if it's not already null
        if (puckStatusTimer != null) {
            puckStatusTimer.cancel();
            puckStatusTimer = null;
        }
    }

    private void initializePuckUpdateReceiver() {

        // Each PUCK_STATUS_EVENT updates the markers when a manager exists and restarts the 150 ms
        // quiet timer.
        mPuckUpdateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                PuckStatus puckStatus = intent.getParcelableExtra("puckStatus");

                if (mManager != null) {
                    mManager.attemptUpdateMarkers(puckStatus);
                }

                stopTimer();
                pucksReceived++;
                startTimer();

            }
        };
    }



    private void initializeBLEReceiver() {
        mBLEUpdateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Sends the "ble_data" request on together with the latest user fix.
                BLEUpdateRequest result = intent.getParcelableExtra("ble_data");

                // no location fix yet
                if (mUserLocation == null) {
                    return;
                }

                Log.e(TAG, mUserLocation.toString());

                relayBLEDataToServer(mUserLocation, result);
            }
        };
    }

    //endregion

    //region EVENTBUS

    @Subscribe
    public void onShowSocketIndicatorEvent(ShowSocketIndicatorEvent indicatorEvent) {
        // Posted socket state changes drive the indicator. Otto calls this only while the fragment
        // is registered, from onStart to onStop.
        toggleIndicator(indicatorEvent.getNewState());
    }

    @Subscribe
    public void onGetClusterResponseEvent(GetClusterResponseEvent event) {
        // Adds the new cluster data to the manager's table, retries the markers waiting for that
        // cluster, then marks the saved favourites in its tree.
        if (event != null && mManager != null) {
            ClusterData clusterData = event.getClusterData();
            mManager.populateClusterDataTable(clusterData, null);
            mManager.attemptUpdateLimboMarkers(clusterData.getClusterId());
            attemptAddClusterToFavorite(clusterData);
        }
    }

    @Subscribe
    public void onShowNearestValetEvent(ShowNearestValetEvent event) {
        if (event != null) {
            // Expects "lat,lng". The banner is shown only if it is not already visible.
            String[] favoriteLocationString = event.getCenterPoint().split(",");
            favoritedLatLng = new LatLng(Double.parseDouble(favoriteLocationString[0]), Double.parseDouble(favoriteLocationString[1]));
            shouldShowValetRecommendedView();
        }
    }

    @Subscribe
    public void onFavoriteSelectedEvent(FavoriteSelectedEvent event) {
        if (event != null) {
            String clusterId = event.getFavorite().getClusterId();
            // Zooms to the stored favourite's centre, using its threshold as the zoom level.
            FavoriteCluster favCluster = mRealm.where(FavoriteCluster.class).equalTo("clusterId", clusterId).findFirst();
            zoomToLocation(favCluster.getLatitude(), favCluster.getLongitude(), favCluster.getThreshold());
        }
    }

    @Subscribe
    public void onToggleFavoriteEvent(ToggleFavoriteEvent event) {

        if (event != null) {
            // Flips voice guidance for the stored favourite with the event's cluster id.
            FavoriteCluster favoriteCluster = mRealm.where(FavoriteCluster.class).equalTo("clusterId", event.getClusterId()).findFirst();

            toggleVoiceNotification(favoriteCluster);
        }
    }

    /**
     * Shows the banner once a favourite point is known and the banner is hidden. Its text names
     * the nearest valet's TooltipSubtitle attribute, or "Valet" if there is none. The location
     * button hides while the banner shows, and hideValetRecommendedView swaps them back. Without a
     * manager the banner appears with its previous text.
     */
    private void shouldShowValetRecommendedView() {
        if (favoritedLatLng != null && valetRecommendedContainer.getVisibility() != View
                .VISIBLE) {

            if (mManager != null) {

                PuckStatus ps = mManager.getClosestValet(favoritedLatLng);
                Object toolTipSubtitle = ps.getAttributes().get("TooltipSubtitle");
                if (toolTipSubtitle != null) {
                    valetNameTextView.setText(getString(R.string.go_to_valet, toolTipSubtitle.toString()));
                } else {
                    valetNameTextView.setText("Valet");
                }
            }

            valetRecommendedContainer.setVisibility(View.VISIBLE);
            locationButton.setVisibility(View.GONE);

        }
    }

    private void hideValetRecommendedView() {


        valetRecommendedContainer.setVisibility(View.GONE);
        locationButton.setVisibility(View.VISIBLE);

    }

    //endregion
}
