/*
 * When run for a given position, scrolls the file list so that an item below the visible rows
 * lands in the last row slot.
 */
package app.core;

import com.welderio.valrato.TIVFileListActivity;

public class ListScrollRunnable implements Runnable {
    public final TIVFileListActivity.FileListTask parent;
    public final int position;

    public ListScrollRunnable(TIVFileListActivity.FileListTask fileListTask, int i) {
        this.parent = fileListTask;
        this.position = i;
    }

    public void run() {
        try {
            int i = 0;
            // Nothing happens if the item is at or above the last visible row. Otherwise the
            // offset assumes rows of equal height: a 1000 px list showing rows 0-9 gives 1000/10*9
            // = 900.
            if (this.position > this.parent.activity.listView.getLastVisiblePosition()) {
                int lastVisiblePosition = this.parent.activity.listView.getLastVisiblePosition() + 1;
                if (lastVisiblePosition > 0) {
                    i = this.parent.activity.listView.getHeight() / lastVisiblePosition * (lastVisiblePosition - 1);
                    if (i < 0) {
                        i = 0;
                    }
                }
                this.parent.activity.listView.setSelectionFromTop(this.position, i);
            }
        } catch (Exception e) {
        }
    }
}
