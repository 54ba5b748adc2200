/*
 * Plays the Android system for the tests on Robolectric's paused main looper. Robolectric queues
 * the app's requests to start screens and the service; these helpers take them off the queue and
 * run them. idle and waitFor advance the looper, so posted work and messages handed over from
 * socket threads get run. Screens are read back as text through texts and rows, and the one
 * service instance lives in the service field between deliver calls until stop destroys it.
 */
package com.game.sibin.bingomultiplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.game.sibin.bingomultiplayer.services.Servbg;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Does Android's part for the tests: starts what the app asks for, delivers, idles the looper. */
public class Phone {
    public ServiceController<Servbg> service;

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static SharedPreferences prefs() {
        // ClientTest writes SERVER_HOST into this file and reads CURRENT_POSITION and G_WON from
        // it.
        return app().getSharedPreferences("binfo_game_sp_cbin", Context.MODE_PRIVATE);
    }

    public static void idle(long millis) {
        // Advances the looper's clock by millis and runs every task that falls due, delayed ones
        // included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Idles the main looper until the condition holds, as messages arrive from other threads. */
    public static void waitFor(String what, BooleanSupplier condition) {
        // Up to 250 rounds of 20 ms looper time plus 20 ms real sleep, about 5 seconds of each.
        // The real sleep gives socket threads time to post their work before the next idle.
        for (int i = 0; i < 250; i++) {
            idle(20);
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Starts the screen that the given one asked for, which must be of the given class. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        // Takes the intent off the queue, so a second call sees the next one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started from " + from.getClass().getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Waits for the screen that a message from another thread makes the given one start. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // peek leaves the intent queued for next to take.
        waitFor(expected.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from, expected);
    }

    public static <T extends Activity> T start(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** Delivers every intent the screens sent to Servbg, creating the service on the first one. */
    public Servbg deliver() {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            // The first intent only creates the service; like every later intent, it still gets
            // its own startCommand on the line below.
            if (service == null) service = Robolectric.buildService(Servbg.class, intent).create();
            service.withIntent(intent).startCommand(0, 1);
        }
        return service == null ? null : service.get();
    }

    public void stop() throws Exception {
        if (service != null) service.destroy();
        // Cleared so that the next deliver builds a new service.
        service = null;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The texts of all TextViews under a view, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Buttons are TextViews, so their labels are collected too, in depth-first order.
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /** The rows an adapter view shows, each as the texts of its row view. */
    public static List<String> rows(android.widget.AdapterView<?> list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row view is built fresh from the adapter, and its texts are joined by spaces,
            // so a row holding Sam(Admin) and 3 reads "Sam(Admin) 3".
            out.add(String.join(" ", texts(list.getAdapter().getView(i, null, list))));
        }
        return out;
    }
}
