package com.zalvevo.park.app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androidmapsextensions.GoogleMap;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.zalvevo.park.MainActivity;
import com.zalvevo.park.TestSupport;
import com.zalvevo.park.api.http.models.FavoriteCluster;
import com.zalvevo.park.api.http.models.SpotType;
import com.zalvevo.park.api.http.models.UserProfile;
import com.zalvevo.park.api.websocket.AreaPuckStatusSocketService;

import io.realm.Realm;

import java.lang.reflect.Field;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The map screen of a signed-in user who has finished setup (no spot type checked), with location
 * allowed and both lots of the stand-in server drawn, as the favourites and voice tests drive it.
 */
final class MapScreen {
    /**
     * Same latitude as WEST, 0.000175° further east.
     */
    static final LatLng MARKET = new LatLng(37.33525, -121.89265);
    static final LatLng WEST = new LatLng(37.33525, -121.892825);
    static final LatLng ALMADEN = new LatLng(37.331, -121.889);
    static final String MARKET_ID = "7f150524-34b9-45df-9e77-69b10f4205b4";

    final Application app = RuntimeEnvironment.getApplication();
    final Realm realm;
    final ActivityController<MainActivity> controller;
    final MainActivity activity;
    final ZalveVoMapFragment fragment;
    final GoogleMap map;

    MapScreen() throws Exception {
        // Granted before any activity starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        TestSupport.signIn(TestSupport.USER);
        realm = Realm.getDefaultInstance();
        // The cluster manager is a process-wide singleton; a new process starts without one.
        ZalveVoClusterManager.getInstance(app, null, null).clearManager();
        // Made bindable before the first start, since that start binds too.
        TestSupport.bindable(AreaPuckStatusSocketService.class);
        // A first start stores the spot types and sends the user to setup, since finished.
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.waitFor(() -> realm.where(SpotType.class).findFirst() != null);
        // The first activity's requested services are dropped, so runServices starts only those of
        // the second.
        first.pause().stop().destroy();
        shadowOf(app).clearStartedServices();
        // Relies on the first start having stored a profile; findFirst would otherwise be null.
        realm.executeTransaction(r -> r.where(UserProfile.class).findFirst().setSetupFinished(true));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        TestSupport.runServices();
        fragment = (ZalveVoMapFragment) activity.getSupportFragmentManager().findFragmentByTag(ZalveVoMapFragment.TAG);
        // Reads a private field by name, so renaming mMap breaks this. The map arrives
        // asynchronously, so this waits for it.
        Field field = ZalveVoMapFragment.class.getDeclaredField("mMap");
        field.setAccessible(true);
        TestSupport.waitFor(() -> get(field) != null);
        map = (GoogleMap) field.get(fragment);
        // The manager redraws the lots every half second until one has arrived; a lot arriving
        // later shows at the next move of the camera, as the user moves the map.
        TestSupport.waitFor(() -> {
            // Each check advances the looper clock by 500 ms, matching the redraw period. The
            // ten-second limit of waitFor is still wall time.
            idle(500);
            return map.getPolygons().size() == 2;
        });
        // Leaves every test at zoom 10, where a long press picks a whole lot.
        zoom(10);
    }

    private Object get(Field field) {
        try {
            return field.get(fragment);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    void idle(long millis) {
        // Advances the looper's clock by millis and runs the tasks due by then; zero runs only
        // those already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    void zoom(float zoom) {
        // Always centred on MARKET; only the zoom changes.
        map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(MARKET).zoom(zoom).build()));
        idle(0);
    }

    void longPress(LatLng at) {
        // Calls the listener directly, with no touch events; it must already be set.
        map.getOnMapLongClickListener().onMapLongClick(at);
    }

    /**
     * The shown snackbar's view with that text: caught as it appears, since idling the looper runs
     * its animations and so its whole time on screen.
     */
    View snackbar(String text) {
        // Runs one task at a time, up to 1000, stopping once the text shows; it still returns null
        // if it never does.
        for (int i = 0; i < 1000 && withText(fragment.getView(), text) == null; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        return withText(fragment.getView(), text);
    }

    FavoriteCluster favorite(String title) {
        // The first favourite with that title, or null if there is none.
        return realm.where(FavoriteCluster.class).equalTo("title", title).findFirst();
    }

    /** Puts the device at the point, as a GPS fix. */
    void moveTo(LatLng at) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(at.latitude);
        location.setLongitude(at.longitude);
        // Accuracy and time are set, as on a real GPS fix.
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE)).simulateLocation(location);
        idle(0);
    }

    void close() {
        // The activity is destroyed before this instance of the database is closed.
        controller.pause().stop().destroy();
        realm.close();
    }

    /** The shown view under root whose text is the given one, or null. */
    static View withText(View root, String text) {
        // Only visible views match, and an invisible group hides its whole subtree. The search is
        // depth-first, and the first match in child order wins.
        if (root.getVisibility() == View.VISIBLE && root instanceof TextView
                && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup && root.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
