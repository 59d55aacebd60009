// Stand-in for the Samsung S Pen Remote SDK's event (a device that is not rebuilt): what one pen
// input carries; a button event carries its action.
package com.samsung.android.sdk.penremote;

public class SpenEvent {
    final int action;

    public SpenEvent(int action) {
        this.action = action;
    }
}
