/*
 * start points the app's ApiConfig.baseUrl at a new BackendServer, so requests built afterwards go
 * to it. await polls a condition while running the main looper, so work posted back from
 * background requests gets delivered.
 */
package testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import backend.BackendServer;
import lib.core.classroom.config.ApiConfig;

/** Starts the backend stand-in for a test and lets the main looper run until a condition holds. */
public final class Backend {
    private Backend() {
    }

    /**
     * baseUrl is a static field, so the server started last is the one every request uses until
     * another test starts its own.
     */
    public static BackendServer start() throws Exception {
        BackendServer backend = BackendServer.start();
        ApiConfig.baseUrl = backend.url();
        return backend;
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        // The limit is 5 seconds from the call. Each round sleeps 10 ms so background threads make
        // progress, then runs the main looper's queued tasks. A condition that is already true
        // returns at once without running the looper.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
