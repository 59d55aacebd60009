/*
 * A click handler for dialog buttons that does nothing; the activity argument is ignored.
 */
package app.core;

import android.content.DialogInterface;

import com.welderio.valrato.TIVFileListActivity;

public class EmptyClickListener implements DialogInterface.OnClickListener{

	public EmptyClickListener(final TIVFileListActivity activity){
	}
	
	@Override
	public void onClick(DialogInterface dialog, int value) {
	}
}
