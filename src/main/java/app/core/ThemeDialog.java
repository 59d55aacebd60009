package app.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

/**
 * The readers' screen dimmer: a see-through black layer in its own overlay window over the whole
 * screen, system bars included. level runs from 0 (no dimming) to 100 (darkest). The callers show
 * it only with the draw-over-apps permission (AppUtils.canDrawOverlay).
 */
public class ThemeDialog {
    public View overlay = null;
    public int level = 0;

    public void show(Activity activity, int level) {
        this.level = level;
        if (overlay == null) {
            overlay = new View(activity.getApplicationContext());
            int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_PHONE;
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, type,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    PixelFormat.TRANSLUCENT);
            try {
                windowManager(activity).addView(overlay, params);
            } catch (Exception e) {
                e.printStackTrace();
                overlay = null;
                return;
            }
        }
        setBrightness(level);
    }

    public void setBrightness(int level) {
        this.level = level;
        if (overlay == null) return;
        if (level < 0) level = 0;
        else if (level > 100) level = 100;
        overlay.setBackgroundColor(Color.argb((int) (2.55 * level), 0, 0, 0));
    }

    public void hide(Activity activity) {
        if (overlay == null) return;
        try {
            windowManager(activity).removeView(overlay);
        } catch (Exception e) {
            e.printStackTrace();
        }
        overlay = null;
    }

    private static WindowManager windowManager(Activity activity) {
        return (WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    }
}
