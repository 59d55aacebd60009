/*
 * Confirms leaving the text editor: when the text was modified, the editor's current content is
 * passed to backupToTemp before the activity finishes; unmodified text just finishes.
 */
package app.core;

import android.content.DialogInterface;

import com.welderio.valrato.TIVTextEditActivity;

public class TextEditConfirmListener implements DialogInterface.OnClickListener {
	public final TIVTextEditActivity activity;

	public TextEditConfirmListener(TIVTextEditActivity act) {
		activity = act;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (activity.modified)
			activity.backupToTemp(activity.editText.getText().toString());
		activity.finish();
	}
}
