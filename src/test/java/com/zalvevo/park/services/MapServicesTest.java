/*
 * Starts each service through Robolectric's ServiceController and watches its effects from
 * outside. Those effects are broadcasts caught by receivers on the application context, the shadow
 * scanner's active scans, and the test server's count of open sockets. Helpers send the intents
 * the app uses for simulator messages and Bluetooth state changes, then settle briefly so the
 * service's handlers run before the next step.
 */
package com.zalvevo.park.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.ParcelUuid;
import android.os.SystemClock;

import com.zalvevo.park.AppTestRunner;
import com.zalvevo.park.TestSupport;
import com.zalvevo.park.api.http.models.PuckStatus;
import com.zalvevo.park.api.websocket.AreaPuckStatusSocketService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

/**
 * The rules of the map's services, run as Android runs them: LocationService's simulation
 * messages, the BLE scanning service's scan and its keeping Bluetooth on, and the puck socket.
 */
@RunWith(AppTestRunner.class)
public class MapServicesTest {
    /**
     * Receivers, broadcasts and built services all share this one context, so each service hears
     * the intents sent here.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void simulatedFixesReplaceRealOnesOnlyWhileSimulationIsOn() {
        List<Double> sent = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only latitude is recorded, which is why fix() varies nothing else.
                sent.add(intent.<Location>getParcelableExtra("location").getLatitude());
            }
        }, new IntentFilter("LOCATION_SERVICE_UPDATE_EVENT"));
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
        // Lets the service register for location updates before the first fix.
        TestSupport.settle(50);

        // The trace runs as follows. With simulation off, real fix 1 is sent and simulated 2 is
        // dropped. With it on, real 3 is dropped and simulated 4 is sent. Off again, 5 is sent and
        // 6 dropped. After destroy, simulated 7 is dropped although simulation was re-enabled,
        // leaving [1, 4, 5].
        real(1);
        simulated(2);
        simulation("ENABLE_SIMULATION_MODE");
        real(3);
        simulated(4);
        simulation("DISABLE_SIMULATION_MODE");
        real(5);
        simulated(6);
        simulation("ENABLE_SIMULATION_MODE");
        service.destroy();
        simulated(7);
        assertEquals(List.of(1.0, 4.0, 5.0), sent);
    }

    @Test
    public void scanningStartsOnlyWithBluetoothOnAndKeepsItOnUntilStopped() {
        // Declares BLE support so the service treats the device as able to scan.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ServiceController<ZalveVoPersistentBTService> service =
                Robolectric.buildService(ZalveVoPersistentBTService.class).create().startCommand(0, 1);
        assertFalse(adapter.isEnabled());

        shadowOf(adapter).setEnabled(true);
        // A second start with Bluetooth on begins exactly one scan, filtered on one service UUID
        // in low-latency mode.
        service.startCommand(0, 2);
        List<ShadowBluetoothLeScanner.ScanParams> scans = shadowOf(adapter.getBluetoothLeScanner()).getActiveScans();
        assertEquals(1, scans.size());
        assertEquals(ParcelUuid.fromString("0000fe94-0000-1000-8000-00805f9b34fb"), scans.get(0).scanFilters().get(0).getServiceUuid());
        assertEquals(ScanSettings.SCAN_MODE_LOW_LATENCY, scans.get(0).scanSettings().getScanMode());

        // While the service runs, Bluetooth turned off is turned back on.
        bluetoothGoesOff(adapter);
        assertTrue(adapter.isEnabled());

        // Destroying the service stops the scan, and after that Bluetooth going off stays off.
        service.destroy();
        assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().isEmpty());
        bluetoothGoesOff(adapter);
        assertFalse(adapter.isEnabled());
    }

    @Test
    public void thePuckSocketReadsEachSpotsTypeAndKeepsOneSocketUntilDestroyed() throws Exception {
        TestSupport.signIn(TestSupport.USER);
        Map<String, PuckStatus> pucks = new HashMap<>();
        // A one-element array so the anonymous receiver can change the count.
        int[] heard = {0};
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                PuckStatus puck = intent.getParcelableExtra("puckStatus");
                pucks.put(puck.getId(), puck);
                heard[0]++;
            }
        }, new IntentFilter("PUCK_STATUS_EVENT"));
        ServiceController<AreaPuckStatusSocketService> service = Robolectric.buildService(AreaPuckStatusSocketService.class).create();
        service.get().getPucksWithData(0, 0, 0f);
        // Each request yields twelve statuses, so the second call is awaited at twenty-four in
        // total. The map keeps one entry per id.
        TestSupport.waitFor(() -> heard[0] == 12);
        service.get().getPucksWithData(0, 0, 0f);
        TestSupport.waitFor(() -> heard[0] == 24);
        // Settles so any extra socket would have opened. A count of one shows the second call
        // reused the first socket.
        TestSupport.settle(200);
        assertEquals(1, TestSupport.server().openSockets("puck"));
        // Every type's flags come with the spot, all false but its own.
        assertTrue(pucks.get("PK-0005").isElectricVehicle());
        assertTrue(pucks.get("PK-0002").isValet());

        service.destroy();
        // Polled because the socket closes after destroy returns.
        TestSupport.waitFor(() -> TestSupport.server().openSockets("puck") == 0);
    }

    private void real(double lat) {
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix(lat));
        TestSupport.settle(20);
    }

    private void simulated(double lat) {
        app.sendBroadcast(new Intent("SIMULATOR_SERVICE_MESSAGE").putExtra("EventType", "SIM_LOCATION_UPDATE")
                .putExtra("Location", fix(lat)));
        TestSupport.settle(20);
    }

    private void simulation(String eventType) {
        app.sendBroadcast(new Intent("SIMULATOR_SERVICE_MESSAGE").putExtra("EventType", eventType));
        TestSupport.settle(20);
    }

    private void bluetoothGoesOff(BluetoothAdapter adapter) {
        shadowOf(adapter).setEnabled(false);
        // The shadow's setEnabled sends no broadcast, so the state change is sent here by hand.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        TestSupport.settle(20);
    }

    private static Location fix(double lat) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(-121.89);
        location.setAccuracy(5f);
        // Both clocks are set to now, so each fix carries current times and only its latitude
        // differs.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }
}
