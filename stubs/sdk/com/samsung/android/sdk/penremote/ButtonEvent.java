// Stand-in for the Samsung S Pen Remote SDK's button event (a device that is not rebuilt): the
// pen button's action read from an event.
package com.samsung.android.sdk.penremote;

public class ButtonEvent {
    private final SpenEvent event;

    public ButtonEvent(SpenEvent event) {
        this.event = event;
    }

    public int getAction() {
        return event.action;
    }
}
