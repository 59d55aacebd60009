/*
 * Tears down the connection work of a CommonDialogActivity when a dialog button is pressed, then
 * closes the activity. It clears the active flag, closes and drops any accept thread, and marks
 * any receive thread cancelled before closing its socket.
 */
package app.core;

import android.content.DialogInterface;

import com.welderio.valrato.CommonDialogActivity;

import java.io.IOException;

public class DialogCancelListener implements DialogInterface.OnClickListener {
    public final CommonDialogActivity activity;

    public DialogCancelListener(CommonDialogActivity commonDialogActivity) {
        this.activity = commonDialogActivity;
    }

    public void onClick(DialogInterface dialog, int which) {
        this.activity.active = false;
        if (this.activity.acceptThread != null) {
            this.activity.acceptThread.close();
            this.activity.acceptThread = null;
        }
        if (this.activity.receiveThread != null) {
            this.activity.receiveThread.cancelled = true;
            if (this.activity.receiveThread.socket != null) {
                try {
                    this.activity.receiveThread.socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            this.activity.receiveThread = null;
        }
        this.activity.finish();
    }
}
