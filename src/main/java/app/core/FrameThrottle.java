/*
 * Collapses repeated schedule() calls into at most one queued run of action per animation frame of
 * view, guarded by the pending flag.
 */
package app.core;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;

public class FrameThrottle {
    public final View view;
    public final Runnable action;
    public boolean pending;

    public FrameThrottle(View view, Runnable action) {
        this.view = view;
        this.action = action;
        pending = false;
    }

    @SuppressLint("NewApi")
    public void schedule() {
        if (!pending) {
            pending = true;
            int sdk = Build.VERSION.SDK_INT;
            view.postOnAnimation(new Runnable() {
                @Override
                public void run() {
                    // Cleared before action runs, so the action itself can schedule the next
                    // frame.
                    pending = false;
                    action.run();
                }
            });
        }
    }
}
