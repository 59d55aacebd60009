/*
 * Fragment activity whose back press finishes it when default handling throws
 * IllegalStateException.
 */
package com.welderio.valrato;

import androidx.fragment.app.FragmentActivity;

public class BaseFragmentActivity extends FragmentActivity {
    @Override
    public void onBackPressed() {
        try {
            super.onBackPressed();
        } catch (IllegalStateException e) {
            finish();
        }
    }
}
