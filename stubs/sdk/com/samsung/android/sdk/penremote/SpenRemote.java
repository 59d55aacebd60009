// Stand-in for the Samsung S Pen Remote SDK's entry point (a device that is not rebuilt): the
// button feature is there and connecting succeeds at once, handing the callback the unit manager
// through which a test sends pen events (see SpenUnit.send). Each getInstance starts unconnected,
// so a screen that resumes connects and registers its listener again.
package com.samsung.android.sdk.penremote;

import android.content.Context;

public class SpenRemote {
    private boolean connected;

    public static SpenRemote getInstance() {
        return new SpenRemote();
    }

    public boolean isFeatureEnabled(int type) {
        return type == SpenUnit.TYPE_BUTTON;
    }

    public boolean isConnected() {
        return connected;
    }

    public void connect(Context context, ConnectionResultCallback callback) {
        connected = true;
        callback.onSuccess(new SpenUnitManager());
    }

    public void disconnect(Context context) {
        connected = false;
    }

    public interface ConnectionResultCallback {
        void onSuccess(SpenUnitManager manager);

        void onFailure(int error);
    }
}
