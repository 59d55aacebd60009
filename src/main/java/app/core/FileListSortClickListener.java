/*
 * Shows a list dialog built from the item_order array and passes the chosen row to editHomeItem as
 * a mode code with the current home item count.
 */
package app.core;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.welderio.valrato.R;
import com.welderio.valrato.TIVFileListActivity;

public class FileListSortClickListener implements View.OnClickListener
{
    public final TIVFileListActivity activity;

    public FileListSortClickListener(TIVFileListActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        AlertDialog.Builder db = new AlertDialog.Builder(activity);
        DialogInterface.OnClickListener li = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int pos) {
                // Rows map to codes out of order: row 0 sends 0, row 1 sends 2 and row 2 sends 1.
                // Any other position does nothing.
                switch (pos) {
                    case 0:
                        // homeItems.size() is read when a row is tapped, not when the dialog
                        // opens.
                        activity.editHomeItem(true, 0, activity.homeItems.size());
                        break;
                    case 1:
                        activity.editHomeItem(true, 2, activity.homeItems.size());
                        break;
                    case 2:
                        activity.editHomeItem(true, 1, activity.homeItems.size());
                        break;
                }
            }
        };
        db.setItems(R.array.item_order, li).create().show();
    }
}
