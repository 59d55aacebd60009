/*
 * Base activity that keeps at most one toast on screen: each show method cancels the toast held in
 * the shared field before making and showing a new one, and the short-duration variants delegate
 * to the explicit-duration ones. Toast errors are swallowed, and a back press that throws
 * IllegalStateException finishes the activity instead.
 */
package com.welderio.valrato;

import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
    /**
     * Last toast shown, kept so the next show call or cancelToast can dismiss it.
     */
    public Toast toast;

    public void showResToast(int _id) {
        showResToastFor(_id, Toast.LENGTH_SHORT);
    }

    public void cancelToast() {
        try {
            if (toast != null) {
                toast.cancel();
            }
        } catch (Exception e) {}
    }

    @Override
    public void onBackPressed() {
        try {
            super.onBackPressed();
        } catch (IllegalStateException e) {
            finish();
        }
    }

    public void showTextToast(String _msg) {
        showTextToastFor(_msg, Toast.LENGTH_SHORT);
    }

    public void showTextToastFor(String _msg, int duration) {
        try {
            if (toast != null) {
                toast.cancel();
            }
            toast = Toast.makeText(BaseActivity.this, _msg, duration);
            toast.show();
        } catch (Exception e) {}
    }

    public void showResToastFor(int _id, int duration) {
        try {
            if (toast != null) { toast.cancel(); }
            toast = Toast.makeText(BaseActivity.this, _id, duration);
            toast.show();
        } catch (Exception e) {}
    }
}
