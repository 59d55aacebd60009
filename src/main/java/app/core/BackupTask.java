/*
 * AsyncTask that writes a backup file. onPreExecute shows a non-cancelable loading dialog;
 * doInBackground builds the backup JSON from three Boolean flags and writes it off the UI thread;
 * onPostExecute dismisses the dialog and reports the outcome. Data passes between the background
 * and UI phases through the backupPath and resultMessage fields, not the return value. On success
 * the new file name is put first in the activity's backupFiles and the spinner is rebound, so the
 * newest backup is listed first.
 */
package app.core;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.widget.ArrayAdapter;

import app.core.LoadingDialog;

import com.welderio.valrato.BackupActivity;
import com.welderio.valrato.R;

import java.io.File;

public class BackupTask extends AsyncTask<Object, Object, Object> {
   public final BackupActivity activity;
   public String backupPath;
   public String resultMessage;

   public BackupTask(BackupActivity activity) {
      this.activity = activity;
   }

   @Override
   public Object doInBackground(Object... param) {
      // execute must receive three Boolean values in this order; fewer, non-Boolean or null
      // arguments throw here.
      this.backupPath = BackupActivity.buildBackupJsonOf(this.activity, (Boolean)param[0], (Boolean)param[1], (Boolean)param[2]);
      this.resultMessage = this.activity.writeBackupFile(this.backupPath);
      return null;
   }

   @Override
   public void onPostExecute(Object unused) {
      this.activity.progressDialog.dismiss();
      // A null resultMessage means the file could not be written; otherwise it holds the path of
      // the written file.
      if (this.resultMessage == null) {
         this.activity.showResToast(R.string.backup_failed_to_save_file);
      } else {
         Resources res = this.activity.getResources();
         String message = res.getString(R.string.backup_was_saved_successfully) + "\n\n" + res.getString(R.string.backup_file_path) + " :\n" + this.resultMessage + "\n\n" + res.getString(R.string.backup_items) + "\n------------------------------------------------\n" + this.activity.summary;
         this.activity.showResultDialog(1, message);
         // The new array is one longer than the old list; e.g. old {"b1","b2"} plus new file "b3"
         // gives {"b3","b1","b2"}.
         String[] newArray;
         try {
            if(this.activity.backupFiles == null) {
               newArray = new String[1];
            } else {
               newArray = new String[this.activity.backupFiles.length + 1];
            }

            File f = new File(this.resultMessage);
            // Only the file name is shown in the spinner, not the full path from resultMessage.
            newArray[0] = "" + f.getName();
            if(this.activity.backupFiles != null) {
               for(int adapter = 0; adapter < this.activity.backupFiles.length; ++adapter) {
                  newArray[adapter + 1] = this.activity.backupFiles[adapter];
               }
            }

            this.activity.backupFiles = newArray;
            ArrayAdapter<String> spinnerAdapter = new ArrayAdapter(this.activity, R.layout.spinner_item, this.activity.backupFiles);
            this.activity.fileSpinner.setAdapter(spinnerAdapter);
            // The spinner is enabled because at least one backup file now exists.
            this.activity.fileSpinner.setEnabled(true);
         } catch (Exception ex) {
            ex.printStackTrace();
         }
      }

      super.onPostExecute(unused);
   }

   @Override
   public void onPreExecute() {
      // The dialog is created only once and reused by later runs.
      if(this.activity.progressDialog == null) {
         this.activity.progressDialog = new LoadingDialog(this.activity);
      }

      this.activity.progressDialog.setCancelable(false);
      this.activity.progressDialog.setMessage(this.activity.getResources().getString(R.string.saving));
      this.activity.progressDialog.show();
      super.onPreExecute();
   }
}
