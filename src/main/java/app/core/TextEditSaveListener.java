/*
 * Saves the edited text to activity.filePath when the dialog button is clicked. On success it
 * returns RESULT_OK with FILE_UPDATE=true, and the activity finishes whether or not the save
 * worked.
 */
package app.core;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.welderio.valrato.TIVTextEditActivity;

public class TextEditSaveListener implements DialogInterface.OnClickListener {

	public final TIVTextEditActivity activity;
	
	public TextEditSaveListener(TIVTextEditActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (activity.saveFile(activity.filePath, activity.editText.getText().toString())) {
			Intent result = new Intent();
			result.putExtra("FILE_UPDATE", true);
			activity.setResult(Activity.RESULT_OK, result);
		}
		activity.finish();
	}

}
