// Stand-in for the Samsung MultiWindow SDK's entry point (a device feature that is not rebuilt):
// initializing succeeds; the window state comes from Android's own multi-window mode.
package com.samsung.android.sdk.multiwindow;

import android.content.Context;

public class SMultiWindow {
    public void initialize(Context context) {
    }
}
