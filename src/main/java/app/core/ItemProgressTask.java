/*
 * Writes a list of recent-file records into the history store one at a time. onPreExecute opens a
 * database helper. The background loop then publishes each record's index with a 10 ms pause.
 * onProgressUpdate, on the UI thread, turns that record into a RecentEntry and stores it.
 * onPostExecute closes the helper, clears the list, resets the history dirty flag and refreshes
 * the board view.
 */
package app.core;

import android.os.AsyncTask;

import com.welderio.valrato.TIVFileListActivity;

import java.util.Vector;

public class ItemProgressTask
    extends AsyncTask
{
    public DbManager dbHelper;
    public Vector<TIVFileListActivity.RecentFileRecord> items;
    public final TIVFileListActivity activity;

    public ItemProgressTask(TIVFileListActivity activity) {
        this.activity = activity;
    }

    @Override
    public Object doInBackground(Object[] args) {
        try {
            // The first argument must be the record Vector. Anything else throws, the exception is
            // swallowed, and no entries are written.
            items = (Vector<TIVFileListActivity.RecentFileRecord>) args[0];
            for (int i = 0; i < items.size(); i++) {
                this.publishProgress(new Integer[]{i});
                try {
                    Thread.sleep(10);
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        catch (Exception e) {
        }
        return null;
    }

    @Override
    public void onPostExecute(Object result) {
        super.onPostExecute((Void) result);
        try {
            if (dbHelper != null)
                dbHelper.close();
            if (items != null)
                items.clear();
            ReaderSettings.historyDirty = false;
            activity.boardView.notifyDataSetChanged();
        }
        catch (Exception e) {
        }
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        try {
            dbHelper = new DbManager(activity);
            dbHelper.open();
        }
        catch (Exception e) {
        }
    }

    @Override
    public void onProgressUpdate(Object[] progresses) {
        super.onProgressUpdate((Integer[]) progresses);
        try {
            // The published index selects the record. Its page number fills both position, as
            // decimal text, and index, while pageCount takes the record's offset. Any failure
            // skips just that record.
            int no = (Integer) progresses[0];
            TIVFileListActivity.RecentFileRecord item = items.get(no);
            RecentEntry ih = new RecentEntry();
            ih.path = item.filePath;
            ih.position = String.format("%d", item.pageNumber);
            ih.pageCount = item.getOffset();
            ih.index = item.pageNumber;
            ih.type = item.getFileType();
            ReaderSettings.addRecentEntry(dbHelper, ih);
        }
        catch (Exception e) {
        }
    }
}
