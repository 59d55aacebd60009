package com.welderio.valrato;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.robolectric.RuntimeEnvironment;

import app.core.ApiClient;
import backend.BackendServer;

/** Reads what a screen shows: the text of every visible TextView, one per line; and the tests' shared waits and set-up. */
public final class Screens {
    private Screens() {
    }

    public static String text(Activity activity) {
        StringBuilder text = new StringBuilder();
        collect(activity.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /** A condition to wait for; it may throw, as the app's own calls do. */
    public interface Check {
        boolean done() throws Exception;
    }

    /** The main looper's step in waits that move the clock on, for work the app posts with a delay. */
    public static final Duration TICK = Duration.ofMillis(10);

    /** Idles the main looper in bounded steps until the condition holds; fails with "timed out" if it never does. */
    public static void waitFor(Check done) throws Exception {
        waitFor(Duration.ZERO, done);
    }

    /** The same, moving the clock on by the step each time. */
    public static void waitFor(Duration step, Check done) throws Exception {
        for (int i = 0; i < 500 && !done.done(); i++) {
            if (step.isZero()) {
                shadowOf(Looper.getMainLooper()).idle();
            } else {
                shadowOf(Looper.getMainLooper()).idleFor(step);
            }
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.done());
    }

    /** Starts the app's backend replacement on this machine and points the app's setting at it, as a fresh process. */
    public static BackendServer backend() throws Exception {
        BackendServer server = BackendServer.start(0);
        ApiClient.userData = null;
        RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).edit().putString("SERVER_ADDRESS", server.address()).commit();
        return server;
    }
}
