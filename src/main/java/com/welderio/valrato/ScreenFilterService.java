/*
 * Keeps a full-screen overlay view on top of other apps for as long as the service runs. Each
 * start command clamps the VALUE1 extra to 0–100 and adds a ColorView built from twice that value,
 * but only if no overlay exists yet. Later starts do not change an existing view. The views are
 * held in static fields so that onDestroy can remove them from the window manager.
 */
package com.welderio.valrato;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.view.WindowManager;

import app.core.ColorView;

public class ScreenFilterService extends Service {
    /**
     * Static and shared with onDestroy. It stays null if adding the view failed.
     */
    public static ColorView primaryFilterView;
    public static ColorView secondaryFilterView;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        WindowManager windowMgr = (WindowManager) getSystemService("window");
        try {
            if (primaryFilterView != null) {
                windowMgr.removeView(primaryFilterView);
                primaryFilterView = null;
            }
            if (secondaryFilterView != null) {
                windowMgr.removeView(secondaryFilterView);
                secondaryFilterView = null;
            }
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // Example: 150 is clamped to 100 and becomes 200 below, and -5 becomes 0.
            int alpha = intent.getIntExtra("VALUE1", 0);
            intent.getIntExtra("VALUE2", 0);
            intent.getIntExtra("VALUE3", 0);
            if (alpha < 0) {
                alpha = 0;
            }
            if (alpha > 100) {
                alpha = 100;
            }
            // Width and height -1 are MATCH_PARENT. Type 2038 is TYPE_APPLICATION_OVERLAY, which
            // API 26 and later require; 2006 is TYPE_SYSTEM_OVERLAY for older versions. Flags 280
            // combine not focusable (8), not touchable (16) and layout in screen (256), so touches
            // pass through. -3 is a translucent pixel format.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(-1, -1, Build.VERSION.SDK_INT >= 26 ? 2038 : 2006, 280, -3);
            WindowManager windowMgr = (WindowManager) getSystemService("window");
            try {
                if (primaryFilterView == null) {
                    primaryFilterView = new ColorView(this, alpha * 2, 0, 0, 0);
                    windowMgr.addView(primaryFilterView, params);
                }
            } catch (Exception e) {
                // Reset so that a later start command tries to add the view again.
                primaryFilterView = null;
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
