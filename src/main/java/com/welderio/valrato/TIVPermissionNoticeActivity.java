/*
 * Shows a notice screen about storage access and returns RESULT_OK once all-files access is held.
 * On Android 11 and later it swaps in alternative description texts. The button's action is
 * delegated to a shared click listener.
 */
package com.welderio.valrato;

import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import listeners.ButtonClickListener;

public class TIVPermissionNoticeActivity extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131558445);
        setTitle(2131952196);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            ((TextView) findViewById(R.id.permission_desc)).setText(2131952195);
            ((TextView) findViewById(R.id.permission_button_desc)).setText(2131952194);
        }
        ((TextView)findViewById(R.id.permission_checker_button)).setOnClickListener(new ButtonClickListener(9, this));
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Checked on every resume, so coming back to this screen after access is granted reports
        // success and closes it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Environment.isExternalStorageManager()) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
