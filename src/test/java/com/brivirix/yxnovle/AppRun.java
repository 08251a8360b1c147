/*
 * Test helpers that drive Robolectric's main looper and talk to a local HTTP test server whose
 * port comes from the standin.port system property. Tests wait with waitUntil or runFor while the
 * app's network answers come in, read the server's request log through requests and asked, and can
 * hold and later release answers to act as a slow server. newDevice and newTourist change the
 * shared DeviceInfo singleton, so every later request in the same process carries the new idfa.
 */
package com.brivirix.yxnovle;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brivirix.yxnovle.utils.DeviceInfo;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the main looper until the app's requests to the stand-in (stubs/) have come back, reads
 * what the stand-in was asked, and scrolls and pulls lists as a user does.
 */
public class AppRun {

    /** Runs the main looper until the condition holds, for 15 s at most. */
    public static void waitUntil(BooleanSupplier condition) {
        // The deadline is measured in real time, so the 15 s limit holds however the looper's
        // clock moves.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Idling runs whatever the app's background callbacks have posted to the main thread;
            // the sleep then gives those threads time to deliver more.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Opens a screen through the app's own start method, called from another screen, and sets it up. */
    public static <T extends Activity> ActivityController<T> open(Class<T> screen, Consumer<Activity> start) {
        // A plain activity acts as the caller so that the screen's start method can build and fire
        // its intent.
        Activity host = Robolectric.buildActivity(Activity.class).create().get();
        start.accept(host);
        // Builds the screen from the intent that was fired and runs it through create to resume.
        return Robolectric.buildActivity(screen, shadowOf(host).getNextStartedActivity()).setup();
    }

    /** Gives the device an idfa of its own, so the stand-in meets a new tourist; gives the idfa. */
    public static String newDevice(String name) {
        // The lock waits out the app's own first look-up, which fills in the device's fields.
        synchronized (DeviceInfo.class) {
            // The nanoTime suffix keeps each idfa unique across tests and runs.
            DeviceInfo.getDeviceInfo().idfa = name + "-" + System.nanoTime();
            return DeviceInfo.getDeviceInfo().idfa;
        }
    }

    /** Gives the device a new idfa and has the stand-in make its tourist; gives the tourist's tid. */
    public static int newTourist(String name) {
        // Asking for the bookrack with an unknown idfa has the server create a tourist; the answer
        // is expected to begin with {"tid":N,.
        String rack = get("/KDYD/bookrack?idfa=" + newDevice(name));
        // Cuts the tid digits from the start of the JSON; if the answer does not start that way
        // the whole text is kept and parseInt throws NumberFormatException.
        return Integer.parseInt(rack.replaceFirst("^\\{\"tid\":(\\d+),.*", "$1"));
    }

    /** Runs the main looper for a while, so what is under way arrives. */
    public static void runFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        // Reuses waitUntil so that the looper keeps idling; a duration above 15000 ms fails with a
        // timeout.
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    /** Scrolls a list to a row and gives its view. */
    public static View row(RecyclerView list, int position) {
        // Scrolling alone does not bind the row; idling lets the list lay it out before the holder
        // is looked up, and a row that is still unbound makes this throw NullPointerException.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Pulls a list down: runs the listener that its SwipeRefreshLayout holds. */
    public static void pull(RecyclerView list) throws ReflectiveOperationException {
        // Reads SwipeRefreshLayout's private listener by reflection, so the list must be the
        // layout's direct child and the field must keep this name.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(list.getParent())).onRefresh();
    }

    /** How often the stand-in has been asked for a URL holding a text. */
    public static int asked(String part) {
        // Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one is the
        // match count; e.g. "a?x\nb?x" split on "?x" gives 3 pieces, so 2. Pattern.quote makes ?
        // and & match literally.
        return requests().split(Pattern.quote(part), -1).length - 1;
    }

    /** Has the stand-in hold its answers to URLs holding a text, as a slow server, until release. */
    public static void hold(String part) {
        get("/stand-in/hold?part=" + URLEncoder.encode(part, StandardCharsets.UTF_8));
    }

    /** Lets the held requests go, answered with a status (200: their ordinary answer). */
    public static void release(int status) {
        get("/stand-in/hold?status=" + status);
    }

    /** What the stand-in has been asked so far, an absolute URL a line. */
    public static String requests() {
        return get("/stand-in/requests");
    }

    /** Asks the stand-in directly, as the tests' own client. */
    public static String get(String path) {
        try {
            // NO_PROXY keeps a system proxy out of loopback requests; without the standin.port
            // property the URL has "null" as its port and the request fails.
            URL url = new URL("http://127.0.0.1:" + System.getProperty("standin.port") + path);
            try (InputStream in = url.openConnection(Proxy.NO_PROXY).getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            // Any failure, including a status of 400 or more, which makes getInputStream throw,
            // becomes an AssertionError so the test fails at the call.
            throw new AssertionError(e);
        }
    }
}
