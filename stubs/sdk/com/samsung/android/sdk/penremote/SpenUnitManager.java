// Stand-in for the Samsung S Pen Remote SDK's unit manager (a device that is not rebuilt): it
// hands out one unit per type and keeps the listener the app registers on it.
package com.samsung.android.sdk.penremote;

import android.util.SparseArray;

public class SpenUnitManager {
    private final SparseArray<SpenUnit> units = new SparseArray<>();

    public SpenUnit getUnit(int type) {
        SpenUnit unit = units.get(type);
        if (unit == null) {
            unit = new SpenUnit();
            units.put(type, unit);
        }
        return unit;
    }

    public void registerSpenEventListener(SpenEventListener listener, SpenUnit unit) {
        unit.listener = listener;
    }

    public void unregisterSpenEventListener(SpenUnit unit) {
        unit.listener = null;
    }
}
