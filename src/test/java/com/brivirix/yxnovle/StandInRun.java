package com.brivirix.yxnovle;

import android.os.Looper;

import java.io.InputStream;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the main looper until the app's requests to the stand-in (stubs/) have come back, and reads
 * what the stand-in was asked.
 */
public class StandInRun {

    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** What the stand-in has been asked so far, an absolute URL a line. */
    public static String requests() {
        return get("/stand-in/requests");
    }

    /** Asks the stand-in directly, as the tests' own client. */
    public static String get(String path) {
        try {
            URL url = new URL("http://127.0.0.1:" + System.getProperty("standin.port") + path);
            try (InputStream in = url.openConnection(Proxy.NO_PROXY).getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
