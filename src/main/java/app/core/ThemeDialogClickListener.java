/*
 * A dialog click listener that does nothing: its constructor ignores the ThemeActivity, and
 * onClick is empty.
 */
package app.core;

import android.content.DialogInterface;

import com.welderio.valrato.ThemeActivity;

    public class ThemeDialogClickListener implements DialogInterface.OnClickListener {
        public ThemeDialogClickListener(ThemeActivity outer) {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    }
