/*
 * Base activity that keeps at most one toast on screen: each show call cancels the toast held in
 * currentToast before creating and showing a new one, and cancelToast dismisses it. Toast errors
 * are swallowed. A back press that throws IllegalStateException falls back to finishing the
 * activity.
 */
package com.welderio.valrato.activity;

import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
    /**
     * Last toast shown; null until the first show call.
     */
    public Toast currentToast;

    public final void cancelToast() {
        try {
            if (currentToast != null) {
                currentToast.cancel();
            }
        } catch (Exception e) {
        }
    }

    public final void showResToast(int resId, int duration) {
        try {
            if (currentToast != null) {
                currentToast.cancel();
            }
            currentToast = Toast.makeText(this, resId, duration);
            currentToast.show();
        } catch (Exception e) {
        }
    }

    public final void showTextToast(int duration, String text) {
        try {
            if (currentToast != null) {
                currentToast.cancel();
            }
            currentToast = Toast.makeText(this, text, duration);
            currentToast.show();
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        try {
            super.onBackPressed();
        } catch (IllegalStateException e) {
            finish();
        }
    }
}
