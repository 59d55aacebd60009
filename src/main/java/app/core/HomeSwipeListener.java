/*
 * Handles the actions for a swiped home item, using the home adapter's selectedPosition as the
 * target row. Action value 8 opens the editor for that item. Action value 4 asks for confirmation
 * before removing the item from the list and the database. The cancel button and dismissing the
 * dialog both notify the adapter that the row changed, so the row is redrawn in place.
 */
package app.core;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AlertDialog;

import com.welderio.valrato.R;
import com.welderio.valrato.TIVFileListActivity;
import com.welderio.valrato.home.HomeItem;

public class HomeSwipeListener
    implements AdapterView.OnItemClickListener
{
    public final TIVFileListActivity activity;

    public HomeSwipeListener(TIVFileListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // The position argument is used as an action code, not as a row index; the row comes from
        // selectedPosition.
        if (arg2 == 8) {
            activity.editHomeItem(false,
                    activity.homeItems.get(activity.homeAdapter.selectedPosition).type,
                    activity.homeAdapter.selectedPosition);
        }
        else if (arg2 == 4) {
            AlertDialog.Builder db = new AlertDialog.Builder(activity.activityContext).setTitle(R.string.delete);
            db.setMessage(R.string.delete_home_item_msg);
            db.setNegativeButton(R.string.alert_cancel,new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    activity.homeAdapter.notifyItemChanged(activity.homeAdapter.selectedPosition);
                }
            });
            db.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    // A database helper is opened just for this delete and closed right after.
                    DbManager dbHelper = new DbManager(activity.activityContext);
                    dbHelper.open();
                    // The item is removed from the in-memory list first, its row is deleted, and
                    // the adapter is told of the removal at the same position. selectedPosition
                    // must keep pointing at that row throughout.
                    HomeItem item = activity.homeItems.remove(activity.homeAdapter.selectedPosition);
                    item.delete(dbHelper);
                    dbHelper.close();
                    activity.homeAdapter.notifyItemRemoved(activity.homeAdapter.selectedPosition);
                }
            });
            DialogInterface.OnCancelListener ocl = new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
                    activity.homeAdapter.notifyItemChanged(activity.homeAdapter.selectedPosition);
                }
            };
            db.setOnCancelListener(ocl);
            db.show();
        }
    }
}
