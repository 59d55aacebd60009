/*
 * Dialog button listener with no action of its own; it keeps no reference to the activity it is
 * given.
 */
package app.core;

import android.content.DialogInterface;

import com.welderio.valrato.WebBoardViewerActivity;

public class NoOpDialogListener implements DialogInterface.OnClickListener {
	public NoOpDialogListener(WebBoardViewerActivity activity) {}

	@Override
	public void onClick(DialogInterface dialog, int which) {}
}
