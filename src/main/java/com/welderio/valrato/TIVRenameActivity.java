/*
 * A dialog activity that, depending on the MODE extra, renames a file or folder (0), creates a
 * folder (1) or creates a .txt file (2) inside the directory given as FILEPATH. onCreate splits
 * the current name into base and extension, puts the base into the edit box and sends both the
 * Enter key and the confirm button to applyRename. applyRename builds the target path from
 * filePath, the typed name and the extension, then branches on homeItem.type. Type 0 works on the
 * local file system, either through java.io.File or through a DocumentFile, and returns the
 * outcome in the result intent. Types 1 and 2 disable the inputs and hand the job to FtpRenameTask
 * or SmbRenameTask.
 */
package com.welderio.valrato;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;

import app.core.AppUtils;
import app.core.FtpRenameTask;
import app.core.SmbRenameTask;
import app.core.model.FileOps;

import com.welderio.valrato.home.HomeItem;

import java.io.File;
import java.io.IOException;

public class TIVRenameActivity extends BaseActivity {
  /**
   * Current mode
   */
  public int mode = 0;
  /**
   * File to rename
   */
  public String fileName = null;
  /**
   * File path
   */
  public String filePath = null;
  /**
   * Base file name
   */
  public String baseName = null;
  /**
   * Current extension
   */
  public String extension = null;
  /**
   * For distinction of file and directory
   */
  public boolean isFile = false;
  /**
   * Actived item
   */
  public HomeItem homeItem;

  /**
   * Sets up the dialog from the intent extras.
   * @param savedInstanceState The saved instance
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.tiv_rename);

    // Sets the layout.
    Intent intent = getIntent();
    homeItem = intent.getParcelableExtra("HOME");
    mode = intent.getIntExtra("MODE", 0);
    fileName = intent.getStringExtra("FILENAME");
    filePath = intent.getStringExtra("FILEPATH");
    // IS_FILE defaults to true; modes 1 and 2 override it below.
    isFile = intent.getBooleanExtra("IS_FILE", true);

    setFinishOnTouchOutside(false);

    EditText edit = (EditText)findViewById(R.id.edit);
    TextView confirmButton = (TextView)findViewById(R.id.confirm_button);

    // Sets the title.
    TextView textView = (TextView) findViewById(R.id.titlebar);
    // Folder creation starts from an empty name with no extension, so the typed text becomes the
    // whole folder name.
    if (mode == 1) {
      isFile = false;
      textView.setText(R.string.STR_RENAME_FOLDER_TITLE);
      confirmButton.setText(R.string.STR_CREATE);
      baseName = "";
      extension = "";
    }
    else if (mode == 0) {
      textView.setText(R.string.STR_RENAME_TITLE);

      if (isFile) {
        if (fileName != null) {
          // Only a dot after the first character splits the name, so "a.jpg" gives "a" and ".jpg";
          // names with no dot or a leading dot, such as ".nomedia", leave baseName null and the
          // check below closes the dialog.
          int index = fileName.lastIndexOf(".");
          if (index > 0) {
            baseName = fileName.substring(0, index);
            extension = fileName.substring(index);
          }
        }
      }
      else {
        baseName = fileName;
        extension = "";
      }
    }
    else if (mode == 2) {
      isFile = true;
      textView.setText(R.string.STR_CREATE_FILE);
      confirmButton.setText(R.string.STR_CREATE);
      edit.setHint(R.string.TXT_FILENAME_HINT);
      baseName = "";
      // New files always get the .txt extension unless the typed name already ends with it.
      extension = ".txt";
    }

    // Any other mode value also leaves baseName null, so the dialog closes at once just as it does
    // for missing extras.
    if (filePath == null || fileName == null || baseName == null || extension == null) {
      finish();
      return;
    }

    edit.setText(baseName);
    edit.setFocusable(true);
    edit.selectAll();
    edit.setOnKeyListener(new View.OnKeyListener() {
      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Acting only on ACTION_DOWN runs one rename per Enter press; returning false still lets
        // the EditText handle the key.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
          if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            applyRename(TIVRenameActivity.this);
          }
        }
        return false;
      }
    });

    // Confirm button.
    confirmButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        applyRename(TIVRenameActivity.this);
      }
    });
  }

  /**
   * Apply rename
   * @param activity TIVRenameActivity
   */
  public static void applyRename(TIVRenameActivity activity) {
    EditText edit = (EditText)activity.findViewById(R.id.edit);
    // Apostrophes are stripped and surrounding whitespace trimmed, so input made only of these
    // counts as empty.
    String otherName = edit.getText().toString().replace("'", "").trim();

    if (otherName.length() <= 0) {
      activity.showResToastFor(R.string.STR_TOAST_EMPTY_FILENAME, Toast.LENGTH_SHORT);
      return;
    }

    // filePath is joined without adding a separator, so it is expected to end with one.
    String otherFile = activity.filePath + otherName + activity.extension;
    // A typed name such as "notes.TXT" has ".txt" as its lower-cased last four characters, so the
    // extension is not appended twice; the length check keeps a bare ".txt" from being used as the
    // whole name.
    if (activity.mode == 2) {
      if (otherName.length() > 4) {
        String mark = otherName.substring(otherName.length() - 4).toLowerCase();
        if (mark.equals(activity.extension))
          otherFile = activity.filePath + otherName;
      }
    }

    TextView confirmButton;

    switch (activity.homeItem.type) {
      case 0:
        File other = new File(otherFile);
        // The existence check applies to all three modes, so neither renaming nor creation
        // overwrites an existing entry.
        if (other.exists()) {
          activity.showResToastFor(R.string.STR_TOAST_EXISTING_FILENAME, Toast.LENGTH_SHORT);
          return;
        }

        FileOps.loadTreeUri(activity);
        boolean result = false;
        switch (activity.mode) {
          case 0:
            File oldFile = new File(activity.filePath + activity.fileName);
            // If the source has disappeared, the dialog closes without setting a result.
            if(!oldFile.exists()) {
              activity.showResToastFor(R.string.STR_TOAST_FILE_NOT_FOUNT, Toast.LENGTH_SHORT);
              activity.finish();
            }
            else {
              // For paths where isLollipop and isUnderRootPath are both true, the rename goes
              // through DocumentFile and passes only the new name; otherwise java.io.File renames
              // to the full target path.
              if(AppUtils.isLollipop() && AppUtils.isUnderRootPath(oldFile.getAbsolutePath())) {
                DocumentFile df = FileOps.getDocumentFile(activity, oldFile, oldFile.isDirectory());
                if(null != df)
                  result = df.renameTo(other.getName());
              }
              else {
                result = oldFile.renameTo(other);
              }
              // When isKitKat is true, a failure cancels and closes the dialog; otherwise only a
              // toast is shown and the dialog stays open for another try.
              if(result == false) {
                if(AppUtils.isKitKat()) {
                  activity.showResToastFor(R.string.STR_TOAST_NO_WRITING_STORAGE, Toast.LENGTH_LONG);
                  activity.setResult(Activity.RESULT_CANCELED, null);
                  activity.finish();
                }
                else
                  activity.showResToastFor(R.string.STR_TOAST_NO_WRITING_STORAGE, Toast.LENGTH_LONG);
              }
              else {
                // The caller gets both full paths and the file/folder flag so it can update its
                // listing.
                Intent intent = new Intent();

                intent.putExtra("OLDNAME", activity.filePath + activity.fileName);
                intent.putExtra("NEWNAME", otherFile);
                intent.putExtra("IS_FILE", activity.isFile);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.showResToastFor(R.string.STR_TOAST_RENAME_FINISH, Toast.LENGTH_SHORT);
                activity.finish();
              }
            }
            break;
          case 2: {
            try {
              if(AppUtils.isLollipop() && AppUtils.isUnderRootPath(other.getAbsolutePath())) {
                // Through the DocumentFile route, creation counts as successful when a non-null
                // document comes back for a non-directory.
                if(null != FileOps.getDocumentFile(activity, other, false))
                  result = true;
              }
              else
                result = other.createNewFile();
            }
            catch (IOException e) {
              e.printStackTrace();
            }

            if (result == true) {
              Intent intent = new Intent();

              // FILE_NAME carries the full path of the new file.
              intent.putExtra("FILE_NAME", otherFile);
              activity.setResult(Activity.RESULT_OK, intent);
              activity.finish();
            }
            else {
              if(AppUtils.isKitKat()) {
                activity.showResToastFor(R.string.STR_TOAST_NO_WRITING_STORAGE, Toast.LENGTH_LONG);
                activity.setResult(Activity.RESULT_CANCELED, null);
                activity.finish();
              }
              else {
                activity.showResToast(R.string.STR_TOAST_FAILED_CREATING_FILE);
              }
            }
            break;
          }
          case 1: {
            if(AppUtils.isLollipop() && AppUtils.isUnderRootPath(other.getAbsolutePath())) {
              if(null != FileOps.getDocumentFile(activity, other, true))
                result = true;
            }
            else
              result = other.mkdirs();
            if (result) {
              Intent intent = new Intent();
              // FOLDER carries only the typed name, not the full path.
              intent.putExtra("FOLDER", otherName);
              activity.setResult(Activity.RESULT_OK, intent);
              activity.showResToast(R.string.STR_TOAST_ADD_NEW_FOLDER);
              activity.finish();
            }
            else {
              if(AppUtils.isKitKat()) {
                activity.showResToastFor(R.string.STR_TOAST_NO_WRITING_STORAGE, Toast.LENGTH_LONG);
                activity.setResult(Activity.RESULT_CANCELED, null);
                activity.finish();
              }
              else {
                activity.showResToast(R.string.STR_TOAST_FAILED_FOLDER);
              }
            }
            break;
          }
        }
        break;
      case 1:
        confirmButton = (TextView)activity.findViewById(R.id.confirm_button);
        // Disabling the edit box and button before the task starts stops a repeated confirm from
        // launching a second task.
        edit.setEnabled(false);
        confirmButton.setEnabled(false);
        new FtpRenameTask(activity, edit, confirmButton, otherFile, otherName).execute();
        break;
      case 2:
        confirmButton = (TextView)activity.findViewById(R.id.confirm_button);
        edit.setEnabled(false);
        confirmButton.setEnabled(false);
        new SmbRenameTask(activity, edit, confirmButton, otherFile, otherName).execute();
        break;
    }
  }
}
