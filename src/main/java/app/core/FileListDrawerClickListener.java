/*
 * Opens the left navigation drawer on click. It first leaves multi-select mode, then loads the
 * header image for the saved user id once, and hides the soft keyboard from the search field.
 */
package app.core;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.drawerlayout.widget.DrawerLayout;

import com.welderio.valrato.R;
import com.welderio.valrato.TIVFileListActivity;

public class FileListDrawerClickListener implements View.OnClickListener
{
    public final TIVFileListActivity activity;

    public FileListDrawerClickListener(TIVFileListActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        DrawerLayout drawer = (DrawerLayout)activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(Gravity.LEFT);
        drawer.requestFocus();

        // Any mode other than LIST_NORMAL is switched off before the drawer is used.
        if(activity.listMode != ListMode.LIST_NORMAL)
            activity.setMultiSelectMode(false, -1);

        // Errors here are swallowed, so a failed image load or keyboard lookup never undoes the
        // drawer, which is already open by this point.
        try
        {
            // userIdSent becomes true only when a non-empty saved id exists. A click without an id
            // therefore tries again on the next open.
            if(activity.userIdSent == false && activity.savedUserId != null && !activity.savedUserId.isEmpty())
            {
                activity.headerImage.setImageUrl(activity.savedUserId, activity.webImageLoader);
                activity.userIdSent = true;
            }

            if(activity.searchField != null)
            {
                InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(activity.searchField.getWindowToken(), 0);
            }
        }
        catch (Exception e)
        {}
    }
}
