package com.zalvevo.park;

import com.zalvevo.park.stubserver.ParkServer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.Sandbox;

/**
 * Runs each test as a fresh start of the app's process would: the app's bus, cookie, map cluster
 * manager and Butter Knife's click guard are new, and the stand-in server is pointed at before the
 * application builds its HTTP clients.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        // ParkServer lives in the sandbox's class loader, so it is reached by reflection; its
        // shared instance is the one this sandbox's app code talks to.
        Object server = sandbox.bootstrappedClass(ParkServer.class).getMethod("shared").invoke(null);
        // Connections the last test left open would otherwise still be answered by this server.
        server.getClass().getMethod("closeConnections").invoke(server);
        // A test of another graphics mode has a sandbox and a server of its own.
        server.getClass().getMethod("pointAppHere").invoke(server);
        Field bus = sandbox.bootstrappedClass(com.zalvevo.park.api.http.bus.BusProvider.class).getDeclaredField("sBus");
        bus.setAccessible(true);
        // A new bus built with its type's no-argument constructor, so subscribers registered by
        // the last test's activities and helpers hear nothing.
        bus.set(null, bus.getType().getConstructor().newInstance());
        sandbox.bootstrappedClass(com.zalvevo.park.api.http.ZalveVoCookie.class).getField("Cookie").set(null, null);
        Field manager = sandbox.bootstrappedClass(com.zalvevo.park.app.ZalveVoClusterManager.class).getDeclaredField("instance");
        manager.setAccessible(true);
        // Cleared so the application and map build their own on first use.
        manager.set(null, null);
        // Butter Knife takes no click until a runnable it posted runs; the last test's looper is gone.
        Field clicks = sandbox.bootstrappedClass(butterknife.internal.DebouncingOnClickListener.class).getDeclaredField("enabled");
        clicks.setAccessible(true);
        clicks.set(null, true);
        // Runs last because the application is created here, so the server address and the reset
        // statics must already be in place.
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    /**
     * Lets the test's HTTP calls still on their way answer before its looper is cleared; a new
     * process never gets the answers of the last one. OkHttp names a thread after the call it runs.
     */
    @Override
    protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
        // Waits at most 10000 ms, polling every 10 ms; after that the test is torn down with calls
        // still running.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && Thread.getAllStackTraces().keySet().stream()
                .anyMatch(thread -> thread.getName().startsWith("OkHttp http"))) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early and teardown goes on.
                break;
            }
        }
        super.afterTest(method, bootstrappedMethod);
    }
}
