// Stand-in for the Samsung S Pen Remote SDK's event listener (a device that is not rebuilt): the
// callback the app implements.
package com.samsung.android.sdk.penremote;

public interface SpenEventListener {
    void onEvent(SpenEvent event);
}
