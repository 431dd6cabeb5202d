/*
 * Opens the map as a returning, signed-in user would and checks what the map fragment draws and
 * does: lots and sections as polygons with count markers, spot markers by zoom, counts of vacant
 * spots of the shown types, the type filter, icon files, the socket indicator, the kept camera,
 * location and BLE scanning. openMap stores a finished profile and the server's spot types in
 * Realm, then visit() builds MainActivity, reads the fragment's mMap field by reflection and waits
 * for all twelve pucks and both lot polygons. A receiver counts PUCK_STATUS_EVENT broadcasts in
 * pucksHeard, which setVacant and the waits use to know that a server change has arrived. Every
 * test calls openMap before any map helper, and leaveMap destroys whatever activity is still
 * alive.
 */
package com.zalvevo.park.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.graphics.Bitmap;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.Polygon;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.squareup.otto.Subscribe;
import com.zalvevo.park.MainActivity;
import com.zalvevo.park.R;
import com.zalvevo.park.AppTestRunner;
import com.zalvevo.park.TestSupport;
import com.zalvevo.park.api.http.ZalveVoDataClient;
import com.zalvevo.park.api.http.bus.BusProvider;
import com.zalvevo.park.api.http.models.BLEUpdateRequest;
import com.zalvevo.park.api.http.models.ClusterData;
import com.zalvevo.park.api.http.models.MarkerData;
import com.zalvevo.park.api.http.models.PuckStatus;
import com.zalvevo.park.api.http.models.SpotType;
import com.zalvevo.park.api.http.models.SpotTypeAttributes;
import com.zalvevo.park.api.http.models.UserProfile;
import com.zalvevo.park.api.http.request.GetClusterRequest;
import com.zalvevo.park.api.websocket.AreaPuckStatusSocketService;

import io.realm.Realm;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

/**
 * The map jobs as a signed-in user who finished setup runs them from the launcher, against the
 * stand-in server: lots and pucks from the socket by zoom, icons, counts, the filter, the socket
 * indicator, the camera across visits, marker taps, the user's location and BLE scanning.
 */
@RunWith(AppTestRunner.class)
public class ZalveVoMapFragmentTest {
    private static final String MARKET = "Market Street Lot";
    private static final String EV = "Electric Vehicle";
    private final Context app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> main;
    /**
     * Number of PUCK_STATUS_EVENT broadcasts heard since openMap registered its receiver; it only
     * grows, so waits compare it with a value taken before an action.
     */
    private int pucksHeard;

    @After
    public void leaveMap() {
        // main is null if openMap failed before building the activity, and an activity the test
        // already destroyed is left alone.
        if (main != null && !main.get().isDestroyed()) {
            main.pause().stop().destroy();
        }
    }

    @Test
    public void pucksBringTheirLotsOnceAndShowByZoomWithFetchedIcons() throws Exception {
        List<String> lotRequests = new ArrayList<>();
        // Registered before the map opens so that every lot request made during the first load is
        // caught through the Otto bus.
        BusProvider.getInstance().register(new Object() {
            @Subscribe
            public void onLotRequest(GetClusterRequest request) {
                lotRequests.add(request.getClusterId());
            }
        });
        GoogleMap map = openMap();

        // Twelve pucks of two unknown lots waited in limbo while each lot was fetched once.
        assertEquals(2, lotRequests.size());
        // Two requests with two distinct ids show that each unknown lot was requested once, even
        // though twelve pucks point at the two lots.
        assertEquals(2, new HashSet<>(lotRequests).size());
        assertEquals(set(MARKET, "Almaden Lot"), shownLots(map));
        // Before any zoom, Market Street Lot counts two vacant spots of the shown types, and at
        // zoom 10 no spot marker is displayed.
        assertEquals(2, lot(map, MARKET).getSpotCount());
        assertEquals(0, spotMarkers(map, true).size());

        // A lot's count marker zooms to its threshold, where its sections take its place.
        Marker count = countMarker(map, MARKET);
        // Tapping the count marker moves to the lot's threshold of 15 × 1.05 = 15.75, centred on
        // the marker; the float comparison is exact because the same product is used.
        map.getOnMarkerClickListener().onMarkerClick(count);
        TestSupport.waitFor(() -> map.getCameraPosition().zoom == 15 * 1.05f);
        assertEquals(count.getPosition(), map.getCameraPosition().target);
        // At the threshold the lot's three sections are shown in its place.
        assertEquals(set("West Section", "East Section", "Front Row"), shownLots(map));

        // Past the sections' threshold the spots show, each once its icon is fetched and saved (here
        // the valet's vacant icon, and the occupied one that both accessible spots waited on).
        zoomTo(map, 18);
        // All twelve spot markers show once their icons are saved, and at zoom 18 no lot or
        // section is shown any more.
        TestSupport.waitFor(() -> spotMarkers(map, true).size() == 12);
        assertEquals(set(), shownLots(map));
        // The two icons named above each have a PNG file on disk.
        assertTrue(iconFile("8d116ece-1738-47d9-bd9c-172411e20b8f").exists());
        assertTrue(iconFile("92276658-1e27-41c0-8a6a-63ec24ede6a4").exists());

        // A valet's or a spot's tap opens its info window; a spot's info window opens feedback.
        Marker valet = spotMarker(map, "PK-0001");
        map.getOnMarkerClickListener().onMarkerClick(valet);
        assertTrue(valet.isInfoWindowShown());
        // Tapping PK-0003 opens its info window, and clicking that window brings up the feedback
        // fragment, found by its tag.
        map.getOnMarkerClickListener().onMarkerClick(spotMarker(map, "PK-0003"));
        assertTrue(spotMarker(map, "PK-0003").isInfoWindowShown());
        map.getOnInfoWindowClickListener().onInfoWindowClick(spotMarker(map, "PK-0003"));
        TestSupport.waitFor(() -> main.get().getSupportFragmentManager().findFragmentByTag(FeedbackFragment.TAG) != null);
    }

    /**
     * Native graphics make the marker bitmaps carry real pixels, so two drawn counts can be
     * compared with sameAs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void countsFollowVacantPucksOfShownTypesAndTheFilterTogglesAType() throws Exception {
        GoogleMap map = openMap();
        ClusterData market = lot(map, MARKET);
        // getNodes() gives the lot's sections; the test takes index 0 as West Section, and index 1
        // has no vacant spot of the shown types.
        ClusterData west = market.getNodes().get(0);
        // Vacant: valet A1 and normal A3 (shown types), charger B2 and C1 (types not shown).
        assertEquals(2, market.getSpotCount());
        assertEquals(2, west.getSpotCount());
        assertEquals(0, market.getNodes().get(1).getSpotCount());
        // The count is drawn on the section's marker, and redrawn when a puck changes it.
        zoomTo(map, 16);
        // The bitmap of the section's count marker while it reads two.
        Bitmap two = countMarker(map, "West Section").getIcon().getBitmap();
        // The finally puts the puck back even if an assertion fails, so the later counts start
        // from the same state.
        try {
            // PK-0004 turning vacant raises West Section from 2 to 3; the 200 ms idle lets the
            // marker be redrawn before its bitmap is compared.
            setVacant("PK-0004", true);
            assertEquals(3, west.getSpotCount());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            assertFalse(two.sameAs(countMarker(map, "West Section").getIcon().getBitmap()));
        } finally {
            setVacant("PK-0004", false);
        }
        zoomTo(map, 18);
        TestSupport.waitFor(() -> spotMarkers(map, true).size() == 12);

        // Opens the bottom sheet that holds the filter list of the five stored spot types.
        main.get().findViewById(R.id.bottom_sheet_button).performClick();
        RecyclerView list = (RecyclerView) main.get().findViewById(R.id.filter_recyclerview);
        assertEquals(5, list.getAdapter().getItemCount());
        // Valet starts checked and Electric Vehicle unchecked, as openMap stored them.
        assertTrue(toggle(list, "Valet").isChecked());
        assertFalse(toggle(list, EV).isChecked());
        View evItem = filterItem(list, EV);
        // One click both stores the type as checked and updates the counts: the lot and West
        // Section go from 2 to 3.
        evItem.performClick();
        assertTrue(stored(EV).isChecked());
        assertTrue(toggle(list, EV).isChecked());
        assertEquals(3, market.getSpotCount());
        assertEquals(3, west.getSpotCount());
        // The shown charger now has its vacant icon, fetched for it.
        TestSupport.waitFor(() -> iconFile("0cb1e29c-658c-4a14-95e6-0af593bd04cf").exists()
                && spotMarker(map, "PK-0005").isVisible());
        // Unchecking the type brings the lot back to 2.
        evItem.performClick();
        assertFalse(stored(EV).isChecked());
        assertEquals(2, market.getSpotCount());

        try {
            // PK-0003 turning occupied drops West Section and the lot from 2 to 1.
            setVacant("PK-0003", false);
            assertEquals(1, west.getSpotCount());
            assertEquals(1, market.getSpotCount());
            // A repeated occupied report for the same puck must not lower the count a second time,
            // and PK-0006 turning vacant leaves the lot at 1.
            setVacant("PK-0003", false);
            assertEquals(1, market.getSpotCount());
            setVacant("PK-0006", true);
            assertEquals(1, market.getSpotCount());
        } finally {
            // Both pucks are set back in the reverse order of the changes, which returns the lot
            // to 2.
            setVacant("PK-0006", false);
            setVacant("PK-0003", true);
        }
        assertEquals(2, market.getSpotCount());
        // Valet A1 reported under the other vacant id is still one vacant spot.
        app.sendBroadcast(new Intent("PUCK_STATUS_EVENT").putExtra("puckStatus",
                withStatus(west.spots.get("PK-0001"), PuckStatus.VACANT)));
        // The 50 ms settle lets the broadcast be handled before the counts are read.
        TestSupport.settle(50);
        assertEquals(2, west.getSpotCount());
        assertEquals(2, market.getSpotCount());
    }

    @Test
    public void anIconWhoseDownloadFailedIsFetchedWhenItsSpotShowsAgain() throws Exception {
        GoogleMap map = openMap();
        zoomTo(map, 18);
        TestSupport.waitFor(() -> spotMarkers(map, true).size() == 12);
        main.get().findViewById(R.id.bottom_sheet_button).performClick();
        View evItem = filterItem((RecyclerView) main.get().findViewById(R.id.filter_recyclerview), EV);
        // The server cuts short its next answer, which is the charger icon download that checking
        // Electric Vehicle asks for, so no file is written.
        TestSupport.server().cutShortNext(1);
        evItem.performClick();
        TestSupport.settle(300);
        assertFalse(iconFile("0cb1e29c-658c-4a14-95e6-0af593bd04cf").exists());

        // Unchecking and checking again makes the charger show again, and showing it asks for the
        // missing icon a second time.
        evItem.performClick();
        evItem.performClick();
        TestSupport.waitFor(() -> iconFile("0cb1e29c-658c-4a14-95e6-0af593bd04cf").exists()
                && spotMarker(map, "PK-0005").isVisible());
    }

    @Test
    public void iconsArrivingAfterTheManagerIsClearedAreStillSaved() throws Exception {
        openMap();
        ZalveVoClusterManager manager = ZalveVoClusterManager.getInstance(app, null, null);
        // loadMapUI(18) requests the spot icons for zoom 18; the manager is then cleared before
        // the answers run, and the file must still be written.
        manager.loadMapUI(18);
        // Cleared before the main looper runs the answers of the icon downloads just asked for.
        manager.clearManager();
        TestSupport.waitFor(() -> iconFile("8d116ece-1738-47d9-bd9c-172411e20b8f").exists());
        // Lets the rest of the download answers run against the cleared manager.
        TestSupport.settle(300);
    }

    @Test
    public void socketIndicatorShowsALostSocketAndATapReconnects() throws Exception {
        openMap();
        View indicator = main.get().findViewById(R.id.websocket_indicator);
        assertEquals(View.GONE, indicator.getVisibility());

        // Closing the server's connections drops the puck socket, and the indicator then shows the
        // disconnected drawable.
        TestSupport.server().closeConnections();
        TestSupport.waitFor(() -> indicator.getVisibility() == View.VISIBLE);
        assertEquals(R.drawable.disconnected, shadowOf(((ImageView) indicator).getDrawable()).getCreatedFromResId());

        // A tap reconnects: the indicator hides again and the new socket delivers the twelve pucks
        // once more.
        int before = pucksHeard;
        indicator.performClick();
        TestSupport.waitFor(() -> indicator.getVisibility() == View.GONE && pucksHeard >= before + 12);
    }

    @Test
    public void cameraIsKeptBetweenVisitsAndSpotsHideBelowTheirZoom() throws Exception {
        GoogleMap first = openMap();
        // The first visit starts at this centre and zoom 10.
        assertEquals(new LatLng(37.318886, -122.030102), first.getCameraPosition().target);
        assertEquals(10f, first.getCameraPosition().zoom, 0f);
        CameraPosition left = new CameraPosition(new LatLng(37.3352, -121.8927), 18f, 0f, 0f);
        first.moveCamera(CameraUpdateFactory.newCameraPosition(left));
        TestSupport.waitFor(() -> spotMarkers(first, true).size() == 12);
        // The camera set above must survive destroying this activity and be restored in the next
        // one.
        main.pause().stop().destroy();

        GoogleMap map = visit();
        assertEquals(left, map.getCameraPosition());
        // The icons are on disk now: the spots show at once.
        assertEquals(12, spotMarkers(map, true).size());
        // Back at zoom 10 the spots hide and the two top-level lots show again.
        zoomTo(map, 10);
        assertEquals(0, spotMarkers(map, true).size());
        assertEquals(set(MARKET, "Almaden Lot"), shownLots(map));
    }

    @Test
    public void locationFixesReachTheMapAndTheButtonCentresOnThem() throws Exception {
        // Location permission is granted before the map opens, so the fragment can receive
        // location updates.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        GoogleMap map = openMap();
        Location here = fix(37.331, -121.889);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        // The settle lets the simulated position reach the fragment before the button is pressed.
        TestSupport.settle(100);

        main.get().findViewById(R.id.location_button).performClick();
        // The button centres on the last position and keeps zoom 10.
        TestSupport.waitFor(() -> map.getCameraPosition().target.equals(new LatLng(37.331, -121.889)));
        assertEquals(10f, map.getCameraPosition().zoom, 0f);
    }

    @Test
    public void bluetoothAskedForOnLoadStartsScanningAndResultsReachTheServerWithTheUsersLocation() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The device reports BLE support, so loading the map asks for Bluetooth to be turned on.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        List<BLEUpdateRequest> heard = new ArrayList<>();
        // Collects each BLE_EVENT reading that the scanner broadcasts, whether or not it then goes
        // on to the server.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.<BLEUpdateRequest>getParcelableExtra("ble_data"));
            }
        }, new IntentFilter("BLE_EVENT"));
        openMap();

        // The map's load started the system request to enable Bluetooth; the test turns the
        // adapter on and answers RESULT_OK as the user would.
        Intent ask = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(main.get()).receiveResult(ask, Activity.RESULT_OK, null);
        // Runs the services that the OK answer started; the scan callback read below is registered
        // by them.
        TestSupport.runServices();
        android.bluetooth.le.ScanCallback scan = shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next();

        // A puck advertising the app's service, heard before any location fix, then after one.
        ScanResult puck = new ScanResult(adapter.getRemoteDevice("00:11:22:33:44:55"),
                ScanRecord.parseFromBytes(new byte[]{3, 3, (byte) 0x94, (byte) 0xfe}), -67, SystemClock.elapsedRealtimeNanos());
        // Server-side count of BLE readings before this scan, used as the baseline.
        int sent = TestSupport.server().bleReceived().size();
        // With no location yet, the result is broadcast locally but nothing reaches the server,
        // which is checked after a 300 ms settle.
        scan.onScanResult(1, puck);
        TestSupport.waitFor(() -> heard.size() == 1);
        TestSupport.settle(300);
        assertEquals(sent, TestSupport.server().bleReceived().size());

        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix(37.3354, -121.8929));
        TestSupport.settle(100);
        // After a location arrives, the same result is sent once, carrying its RSSI, its raw
        // record, the user's point and the signed-in user.
        scan.onScanResult(1, puck);
        TestSupport.waitFor(() -> TestSupport.server().bleReceived().size() == sent + 1);
        JsonObject reading = TestSupport.server().bleReceived().get(sent);
        assertEquals("-67", reading.get("RSSI").getAsString());
        assertEquals("AwOU/g==", reading.get("Raw").getAsString());
        assertEquals(37.3354, reading.getAsJsonObject("Point").get("Lat").getAsDouble(), 1e-4);
        assertEquals(-121.8929, reading.getAsJsonObject("Point").get("Long").getAsDouble(), 1e-4);
        assertEquals(TestSupport.USER, reading.get("User").getAsString());
    }

    // ---- Opening the map as the launcher does ----

    private GoogleMap openMap() throws Exception {
        TestSupport.signIn(TestSupport.USER);
        Realm realm = Realm.getDefaultInstance();
        // A single transaction stores the finished profile and every spot type the server lists.
        realm.beginTransaction();
        realm.createObject(UserProfile.class).setSetupFinished(true);
        // The spot types an earlier start stored, Valet and Normal checked as setup leaves them.
        for (Map.Entry<String, JsonElement> e : ZalveVoDataClient.getClient().getSpotTypes().execute().body().entrySet()) {
            SpotType type = new SpotType();
            // The spot types are fetched synchronously, and each JSON entry's key becomes the
            // type's id.
            type.setId(e.getKey());
            type.setAttributes(new Gson().fromJson(e.getValue(), SpotTypeAttributes.class));
            // Only types whose attribute is exactly Valet or Normal start checked, because matches
            // must cover the whole string.
            type.setIsChecked(type.getAttributes().getAttribute().matches("Valet|Normal"));
            // copyToRealmOrUpdate replaces any stored type that has the same id.
            realm.copyToRealmOrUpdate(type);
        }
        realm.commitTransaction();
        realm.close();
        TestSupport.bindable(AreaPuckStatusSocketService.class);
        // Registered on each openMap call, so pucksHeard keeps counting across both visits of the
        // camera test.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                pucksHeard++;
            }
        }, new IntentFilter("PUCK_STATUS_EVENT"));
        return visit();
    }

    private GoogleMap visit() {
        int before = pucksHeard;
        // setup() takes the activity through create, start and resume.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // The fragment's map arrives asynchronously, so this polls mMap until it is set.
        TestSupport.waitFor(() -> map() != null);
        TestSupport.runServices();
        // onStart and loadMap each ask for the twelve pucks; the later socket takes the other's place.
        TestSupport.waitFor(() -> pucksHeard >= before + 12 && TestSupport.server().openSockets("puck") == 1
                && map().getPolygons().size() == 2);
        // The settle and the check that follows make sure no second puck socket reopens after the
        // replacement.
        TestSupport.settle(500);
        assertEquals(1, TestSupport.server().openSockets("puck"));
        // Lots loaded after the first camera change show on the map's next retry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Returns the map after the one-second idle, which lets the retry draw lots that arrived
        // late.
        return map();
    }

    private GoogleMap map() {
        Object fragment = main.get().getSupportFragmentManager().findFragmentByTag(ZalveVoMapFragment.TAG);
        try {
            Field map = ZalveVoMapFragment.class.getDeclaredField("mMap");
            map.setAccessible(true);
            // Gives null while the fragment is not yet added, so the waits can keep polling.
            return fragment == null ? null : (GoogleMap) map.get(fragment);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    // ---- What the map shows ----

    private static void zoomTo(GoogleMap map, float zoom) {
        // Keeps the current centre but sets tilt and bearing back to zero.
        CameraPosition now = map.getCameraPosition();
        map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(now.target, zoom, 0f, 0f)));
        // The 50 ms settle lets the camera change redraw the markers.
        TestSupport.settle(50);
    }

    private static Set<String> shownLots(GoogleMap map) {
        Set<String> shown = new HashSet<>();
        for (Polygon polygon : map.getPolygons()) {
            // A lot counts as shown only when both its polygon and its count marker are visible; a
            // polygon whose title has no count marker throws.
            if (polygon.isVisible() && countMarker(map, polygon.<ClusterData>getData().getTitle()).isVisible()) {
                shown.add(polygon.<ClusterData>getData().getTitle());
            }
        }
        return shown;
    }

    private static ClusterData lot(GoogleMap map, String title) {
        return countMarker(map, title).<MarkerData>getData().getClusterData();
    }

    private static Marker countMarker(GoogleMap map, String title) {
        for (Marker marker : map.getMarkers()) {
            MarkerData data = marker.getData();
            // Returns the first count marker whose cluster has this title.
            if (data.getMarkerType() == MarkerData.COUNT_MARKER && data.getClusterData().getTitle().equals(title)) {
                return marker;
            }
        }
        throw new AssertionError("no lot " + title);
    }

    private static List<Marker> spotMarkers(GoogleMap map, boolean shownOnly) {
        List<Marker> spots = new ArrayList<>();
        // With shownOnly, only displayed markers are read, so spots hidden by zoom or by the
        // filter are left out; any marker that is not a count marker counts as a spot.
        for (Marker marker : shownOnly ? map.getDisplayedMarkers() : map.getMarkers()) {
            if (marker.<MarkerData>getData().getMarkerType() != MarkerData.COUNT_MARKER) {
                spots.add(marker);
            }
        }
        return spots;
    }

    private static Marker spotMarker(GoogleMap map, String hardwareId) {
        for (Marker marker : spotMarkers(map, false)) {
            if (marker.<MarkerData>getData().getPuckID().equals(hardwareId)) {
                return marker;
            }
        }
        throw new AssertionError("no spot " + hardwareId);
    }

    private static View filterItem(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only the items the RecyclerView has laid out are searched, and the label must match
            // exactly.
            if (((TextView) list.getChildAt(i).findViewById(R.id.text)).getText().toString().equals(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no filter " + name);
    }

    private static ToggleButton toggle(RecyclerView list, String name) {
        // The item's icon is the ToggleButton that reflects the type's checked state.
        return (ToggleButton) filterItem(list, name).findViewById(R.id.icon);
    }

    private static SpotType stored(String name) {
        // Queries through the nested attributes.displayName field of the stored type.
        return Realm.getDefaultInstance().where(SpotType.class).equalTo("attributes.displayName", name).findFirst();
    }

    private File iconFile(String iconId) {
        // Icons are saved as "<id>.png" in a fixed subfolder of the app's files directory.
        return new File(new File(app.getFilesDir(), "77"), iconId + ".png");
    }

    private void setVacant(String hardwareId, boolean vacant) {
        int before = pucksHeard;
        // Waits for exactly one more puck broadcast; a change that sends none, or that sends two
        // before the check runs, would keep this waiting.
        TestSupport.server().setPuckVacant(hardwareId, vacant);
        TestSupport.waitFor(() -> pucksHeard == before + 1);
    }

    /** The spot's status as the socket would send it again, under another status id. */
    private static PuckStatus withStatus(PuckStatus puck, String statusId) throws Exception {
        // A Parcel round trip builds a separate PuckStatus, so the spot held by the lot keeps its
        // own status.
        Parcel parcel = Parcel.obtain();
        puck.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        PuckStatus copy = PuckStatus.CREATOR.createFromParcel(parcel);
        // The status id is written on the copy by reflection.
        Field status = PuckStatus.class.getDeclaredField("currentStatusTypeId");
        status.setAccessible(true);
        status.set(copy, statusId);
        return copy;
    }

    private static Location fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(5f);
        location.setTime(System.currentTimeMillis());
        // Elapsed-realtime is set as well as wall-clock time, so the position carries both
        // timestamps.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    private static Set<String> set(String... titles) {
        return new HashSet<>(Arrays.asList(titles));
    }
}
