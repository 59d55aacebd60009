/*
 * Lets the user edit the storage B home path by long-pressing. A dialog with an EditText prefilled
 * from homePaths[1] is shown. On OK, a changed value is put into homePaths[1], saved as
 * PATH_EXTERNAL in the home preferences and shown in the storage B label, and then the storage
 * graphs are refreshed. Cancel closes the dialog with no change.
 */
package app.core;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.welderio.valrato.R;
import com.welderio.valrato.TIVFileListActivity;
import android.content.Context;

/**
 * Handles long-press on storage path to edit
 */
public class PathEditLongClickListener implements View.OnLongClickListener {
    public final TIVFileListActivity activity;

    public PathEditLongClickListener(TIVFileListActivity tIVFileListActivity) {
        this.activity = tIVFileListActivity;
    }

    public boolean onLongClick(View v) {
        View layout = this.activity.getLayoutInflater().inflate(R.layout.layout_path_setting, null);
        final EditText input = (EditText) layout.findViewById(R.id.et_layout_path_edit_default_page_requested);
        // Concatenating with the empty string turns a null path into the text "null".
        input.setText("" + this.activity.homePaths[1]);

        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity).setTitle(R.string.path_edit);
        builder.setView(layout);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String pathStr = input.getText().toString();
                // Comparing against the same "" + form means OK without edits saves nothing,
                // including when a null path is shown as "null".
                if (!pathStr.equals("" + PathEditLongClickListener.this.activity.homePaths[1])) {
                    PathEditLongClickListener.this.activity.homePaths[1] = pathStr;

                    SharedPreferences.Editor editor = PathEditLongClickListener.this.activity.getSharedPreferences("home", Context.MODE_PRIVATE).edit();
                    editor.putString("PATH_EXTERNAL", PathEditLongClickListener.this.activity.homePaths[1]);
                    // commit writes synchronously before the label and graphs are updated.
                    editor.commit();

                    ((TextView) PathEditLongClickListener.this.activity.findViewById(R.id.tv_label_storage_b)).setText(PathEditLongClickListener.this.activity.homePaths[1]);
                    PathEditLongClickListener.this.activity.updateStorageGraphs();
                }
            }
        });

        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
        // Returning false leaves the long press unconsumed, so on release the view's ordinary
        // click may also fire.
        return false;
    }
}
