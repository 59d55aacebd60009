/*
 * Works on an SMB share off the UI thread for TIVRenameActivity, chosen by activity.mode: 0
 * renames, 1 creates a directory, 2 creates an empty file. doInBackground sets the ok flag, a
 * result code and the activity's result Intent. onPostExecute reads the flag and code on the UI
 * thread to re-enable input and show an error, or to finish the activity on success. Codes are 0
 * for none, 1 when the name exists, 2 when the original is gone, and 999 on an exception.
 */
package app.core;

import android.content.Intent;
import android.os.AsyncTask;
import android.widget.EditText;
import android.widget.TextView;

import app.valrato.file.SmbSource;

import com.welderio.valrato.R;
import com.welderio.valrato.TIVRenameActivity;

import java.io.File;
import android.widget.Toast;
import android.app.Activity;

public class SmbRenameTask extends AsyncTask<Object, Object, Object> {
   public final TIVRenameActivity activity;
   public final EditText edit_name;
   public boolean ok;
   public final String parentPath;
   public int result;
   public final TextView text_ok;
   public final String the_new_name;

   public SmbRenameTask(TIVRenameActivity act, EditText editText, TextView textView, String newName, String path) {
      this.ok = false;
      this.result = 0;
      this.activity = act;
      this.edit_name = editText;
      this.text_ok = textView;
      this.the_new_name = newName;
      this.parentPath = path;
   }

   @Override
   public Object doInBackground(Object... params) {
      try {
         // For folders a separator is appended, so "photos" becomes "photos/" and the path is
         // treated as a directory.
         jcifs.smb.SmbFile smbFile = SmbSource.createSmbFile(this.activity.homeItem, this.the_new_name + (this.activity.isFile?"":File.separator));
         // When the new name already exists, nothing is changed and code 1 is reported.
         if (smbFile.exists()) {
            this.result = 1;
         } else {
            Intent data = new Intent();
            int mode = this.activity.mode;
            // Mode values other than 0, 1 and 2 change nothing but still reach ok = true.
            if(mode != 0) {
               if (mode != 1) {
                  if(mode == 2) {
                     smbFile.createNewFile();
                     data.putExtra("FILE_NAME", this.the_new_name);
                     this.activity.setResult(Activity.RESULT_OK, data);
                  }
               } else {
                  // Mode 1 returns lastModified() as LAST_MODIFIED, plus the folder, to the caller.
                  smbFile.mkdir();
                  data.putExtra("LAST_MODIFIED", smbFile.lastModified());
                  data.putExtra("FOLDER", this.parentPath);
                  this.activity.setResult(Activity.RESULT_OK, data);
               }
            } else {
               // Mode 0 renames filePath + fileName to the new name. If the old
               // file does not exist, code 2 is reported and nothing is renamed.
               jcifs.smb.SmbFile oldFile = SmbSource.createSmbFile(this.activity.homeItem, this.activity.filePath + this.activity.fileName);
               if (!oldFile.exists()) {
                  this.result = 2;
                  return null;
               }

               // Any exception thrown by the rename ends in the 999 path, leaving ok false.
               oldFile.renameTo(smbFile);
               data.putExtra("OLDNAME", this.activity.filePath + this.activity.fileName);
               data.putExtra("NEWNAME", this.the_new_name);
               data.putExtra("IS_FILE", this.activity.isFile);
               this.activity.setResult(Activity.RESULT_OK, data);
            }

            this.ok = true;
         }
      } catch (Exception e) {
         // After an exception ok stays false, even if setResult was already called.
         this.result = 999;
      }

      return null;
   }

   @Override
   public void onPostExecute(Object o) {
      super.onPostExecute(o);
      if (!this.ok) {
         // On failure the name field and OK button are enabled again so the user can retry.
         this.edit_name.setEnabled(true);
         this.text_ok.setEnabled(true);
         int code = this.result;
         switch (code) {
         case 0:
         default:
            break;
         case 1:
            this.activity.showResToastFor(R.string.txt_exist_name, Toast.LENGTH_SHORT);
            break;
         case 2:
            // Code 2 closes the screen, since the item to rename no longer exists.
            this.activity.finish();
            this.activity.showResToastFor(R.string.no_longer_name, Toast.LENGTH_SHORT);
            break;
         case 999:
            TIVRenameActivity act = this.activity;
            // Each mode has its own error message; mode 0 uses fixed text instead of a string
            // resource.
            if (act.mode == 0) {
               act.showTextToast("rename error");
            } else {
               act = this.activity;
               if (act.mode == 1) {
                  act.showResToast(R.string.time_update_failure);
               } else {
                  act = this.activity;
                  if (act.mode == 2) {
                     act.showResToast(R.string.txt_error_rename);
                  }
               }
            }
         }
      } else {
         // Success always finishes the activity; mode 2 shows no success toast.
         this.activity.finish();
         TIVRenameActivity act = this.activity;
         if (act.mode == 0) {
            act.showResToast(R.string.rename_success);
         } else {
            act = this.activity;
            if (act.mode == 1) {
               act.showResToast(R.string.time_update_success);
            }
         }
      }

   }
}
