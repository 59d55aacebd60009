/*
 * Loads a backup JSON file off the UI thread for BackupActivity while a non-cancelable loading
 * dialog is shown. onPreExecute shows the dialog, doInBackground stores readJsonFile's result in
 * activity.pendingBackup, and onPostExecute dismisses the dialog and then either reports a read
 * failure or passes the object to showResultDialog.
 */
package app.core;

import android.os.AsyncTask;

import app.core.LoadingDialog;

import com.welderio.valrato.BackupActivity;
import com.welderio.valrato.R;

import org.json.JSONObject;

public class BackupLoadTask extends AsyncTask<Object, Object, Object> {

	public final BackupActivity activity;
	
	public BackupLoadTask(BackupActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public Object doInBackground(Object... params) {
		// Cleared first, so a null after the read means this read returned nothing and is never
		// left over from an earlier backup.
		activity.pendingBackup = null;
		activity.pendingBackup = activity.readJsonFile((String) params[0]);
		return null;
	}

	@Override
	public void onPostExecute(Object result) {
		activity.progressDialog.dismiss();
		
		if (activity.pendingBackup == null) {
			activity.showResToast(R.string.message_file_read_failed);
		} else {
			activity.showResultDialog(2, activity.pendingBackup);
		}

		super.onPostExecute(result);
	}

	@Override
	public void onPreExecute() {
		
		if (activity.progressDialog == null) {
			activity.progressDialog = new LoadingDialog(activity);
		}
		activity.progressDialog.setCancelable(false);
		activity.progressDialog.setMessage(activity.getResources().getString(R.string.message_loading));
		activity.progressDialog.show();

		super.onPreExecute();
	}

	
}
