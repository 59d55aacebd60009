/*
 * Handles a tap on the drawer item. It closes every open drawer if the layout is found, then calls
 * the activity's static openWebLogin with false.
 */
package app.core;

import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.welderio.valrato.R;
import com.welderio.valrato.TIVFileListActivity;

/**
 * Drawer item click listener: closes the drawer, then opens the web login.
 */
public class FileListDrawerListener implements View.OnClickListener {
    public final TIVFileListActivity activity;

    public FileListDrawerListener(TIVFileListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The drawer is looked up on each click, and the login still opens when it is missing.
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        if (drawer != null) {
            drawer.closeDrawers();
        }
        TIVFileListActivity.openWebLogin(activity, false);
    }
}
