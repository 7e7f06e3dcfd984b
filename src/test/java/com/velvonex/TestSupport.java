/*
 * startServer creates the stub lazily and resets the server property on each call; await
 * alternates idling the main looper, checking the condition and sleeping.
 */
package com.velvonex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.velvonex.base.network.HttpHelper;
import com.velvonex.stubs.VelvonexServerStub;

import java.io.IOException;
import java.util.function.BooleanSupplier;

/**
 * Shared by the tests: the server stand-in, started once per JVM, and waiting for callbacks that
 * come back on the paused main looper.
 */
public final class TestSupport {
    private static VelvonexServerStub sServer;

    private TestSupport() {
    }

    public static synchronized VelvonexServerStub startServer() throws IOException {
        if (sServer == null) {
            sServer = VelvonexServerStub.start(0);
        }
        // Set on each call, not only the first, so a test that changed the property gets it back.
        System.setProperty(HttpHelper.SERVER_PROPERTY, "http://127.0.0.1:" + sServer.port());
        return sServer;
    }

    public static void await(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling first runs callbacks queued from background threads before the condition is
            // read.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Checked after the condition, so a condition that holds on the last poll still
            // passes; at 20 ms per sleep that is about 500 polls.
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("condition not met within 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
