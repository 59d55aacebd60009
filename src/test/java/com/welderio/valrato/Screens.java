package com.welderio.valrato;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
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

    /**
     * A user's tap on a view: a scrolling parent first brings it into view, as the user would
     * scroll; then the view must show, inside a window that fits the screen, and the touch goes
     * to that window at the middle of the view's visible part, so a view that is off screen, cut
     * off or covered does not get it.
     */
    public static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        View window = view.getRootView();
        DisplayMetrics screen = view.getResources().getDisplayMetrics();
        Rect shown = new Rect();
        String name = view.getId() == View.NO_ID ? view.toString() : view.getResources().getResourceName(view.getId());
        assertTrue(name + " does not show", view.isShown() && view.getGlobalVisibleRect(shown) && !shown.isEmpty());
        assertTrue(name + "'s window is larger than the screen",
                window.getWidth() <= screen.widthPixels && window.getHeight() <= screen.heightPixels);
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, shown.exactCenterX(), shown.exactCenterY(), 0);
            window.dispatchTouchEvent(event);
            event.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws a view's window to target/screens/NAME.png, to look at (needs @GraphicsMode(NATIVE)). */
    public static void png(View view, String name) throws IOException {
        View window = view.getRootView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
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
