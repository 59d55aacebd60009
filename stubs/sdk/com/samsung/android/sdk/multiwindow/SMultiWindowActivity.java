// Stand-in for the Samsung MultiWindow SDK's activity wrapper (a device feature that is not
// rebuilt): it answers from Android's own multi-window mode of the activity it wraps and keeps the
// listener the app sets.
package com.samsung.android.sdk.multiwindow;

import android.app.Activity;
import android.graphics.Rect;

public class SMultiWindowActivity {
    private final Activity activity;
    private StateChangeListener listener;

    public SMultiWindowActivity(Activity activity) {
        this.activity = activity;
    }

    public boolean isMultiWindow() {
        return activity.isInMultiWindowMode();
    }

    public void setStateChangeListener(StateChangeListener stateListener) {
        listener = stateListener;
    }

    public interface StateChangeListener {
        void onModeChanged(boolean isMultiWindow);

        void onSizeChanged(Rect rect);

        void onZoneChanged(int zone);
    }
}
