package com.zalvevo.park;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.zalvevo.park.api.http.ZalveVoClient;
import com.zalvevo.park.api.http.ZalveVoCookie;
import com.zalvevo.park.api.http.models.UserProfile;
import com.zalvevo.park.api.websocket.AreaPuckStatusSocketService;
import com.zalvevo.park.stubserver.ParkServer;

import io.realm.Realm;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

/**
 * What the tests share: the stand-in server, a signed-in session as the sign-in screens leave it,
 * and waiting on the main looper for the server's answers.
 */
public final class TestSupport {
    public static final String USER = "dana.driver@mail.example";

    private TestSupport() {
    }

    /**
     * Turns the server's checked exception into a failure, so tests need not declare it.
     */
    public static ParkServer server() {
        try {
            return ParkServer.shared();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        // Ten seconds of wall time, not looper time. The condition is tested after every idle, so
        // one that already holds returns after a single pass.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Answers from the server come back on other threads and are posted here, so this loop
            // idles, sleeps, then idles again until they have run.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The condition is checked before the deadline, so one met on the last pass still
            // counts.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper for the given time, for answers that may or may not come. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Runs what was posted during the last sleep. With millis of zero or less, this is the
        // only idle.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Does what Android does with the services the app asks for, which Robolectric only records:
     * each started service is created and given its start command, and a bound service hands its
     * binder to the caller.
     */
    public static void runServices() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent started;
        // Each call takes the intent off the queue, so each start is handled once. Services
        // started by a start command are picked up too, because the loop looks again.
        while ((started = app.getNextStartedService()) != null) {
            ServiceController<? extends Service> service = Robolectric.buildService(serviceClass(started), started).create();
            service.startCommand(0, 1);
        }
    }

    /** Lets bindService reach a real instance of the service, as Android would. */
    public static <T extends Service> T bindable(Class<T> serviceClass) {
        // The binder is registered for this exact intent, and only binds made after this call
        // receive it.
        T service = Robolectric.buildService(serviceClass).create().get();
        ComponentName name = new ComponentName(RuntimeEnvironment.getApplication(), serviceClass);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(RuntimeEnvironment.getApplication(), serviceClass), name, service.onBind(null));
        return service;
    }

    /**
     * The intent must name its component; an implicit one has no component and fails here with a
     * NullPointerException.
     */
    private static Class<? extends Service> serviceClass(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the launcher for the user, signed in and set up: the map with its sockets. */
    public static MainActivity openMap() throws Exception {
        // Order matters. The session comes first. The finished profile is stored before the
        // activity starts, so it goes to the map. The service is bindable before the activity
        // binds it. The activity's requested starts are run only after setup.
        signIn(USER);
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.createObject(UserProfile.class).setSetupFinished(true);
        realm.commitTransaction();
        realm.close();
        bindable(AreaPuckStatusSocketService.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        runServices();
        return main;
    }

    /** Leaves the session, token and stored address that a completed sign-in of the user leaves. */
    public static void signIn(String email) throws Exception {
        // Both calls run synchronously on the test thread; a missing body or "Token" field fails
        // with a NullPointerException.
        ZalveVoCookie.Cookie.updateSessionToken(
                ZalveVoClient.getClient().getToken().execute().body().get("Token").getAsString());
        ZalveVoCookie.Cookie.updateSessionCookie(server().signIn(email));
        OttoPilotApplication.setStoredEmailAddress(RuntimeEnvironment.getApplication(), email);
    }
}
