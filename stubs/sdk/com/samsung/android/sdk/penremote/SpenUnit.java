// Stand-in for the Samsung S Pen Remote SDK's pen unit (a device that is not rebuilt). There is no
// pen here: a test calls send to pass an event to the listener registered on this unit.
package com.samsung.android.sdk.penremote;

public class SpenUnit {
    public static final int TYPE_BUTTON = 0;

    SpenEventListener listener;

    public void send(SpenEvent event) {
        if (listener != null) listener.onEvent(event);
    }
}
