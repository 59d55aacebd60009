/*
 * Removes bookmarks for local files that no longer exist and deletes old entries in a temp folder
 * under external storage. onPreExecute loads each distinct bookmark path into entries with the
 * keep flag set, and records the temp folder and a start time. doInBackground clears the flag for
 * missing local paths and deletes temp entries older than 30 days. onPostExecute deletes the
 * bookmark rows of every cleared entry inside one database transaction.
 */
package app.core;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Environment;

import app.core.model.FileItem;
import com.welderio.valrato.TIVFileListActivity;

import java.io.File;
import java.util.Date;
import java.util.Vector;

public class TempCleanupTask
    extends AsyncTask<Object, Object, Object>
{
    public Vector<FileItem> entries;
    public String tempDirPath;
    public long startTime;
    public final TIVFileListActivity activity;

    public TempCleanupTask(TIVFileListActivity activity) {
        this.activity = activity;
    }

    @Override
    public Object doInBackground(Object... arg0) {
        try {
            // With no bookmark paths the method returns here, so the temp folder is not cleaned on
            // that run either.
            if (entries == null) {
                return null;
            }
            if (entries.size() <= 0) {
                return null;
            }
            for (int i = 0; i < entries.size(); i++) {
                FileItem si = entries.get(i);
                // Here isFile is a keep flag, not a file type. It is set true on load and
                // cleared to mark a bookmark for deletion.
                File f = new File(si.name);
                // missing local files (not URLs) get their bookmarks removed
                if (!f.exists() && si.name.indexOf("?") < 0) {
                    si.isFile = false;
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        try {
            File rootfldr = new File(tempDirPath);
            if (rootfldr.exists()) {
                File[] partDir = rootfldr.listFiles();
                for (int i = 0; i < partDir.length; i++) {
                    File p = partDir[i];
                    // Age is measured from the time captured in onPreExecute. A file modified 31
                    // days before it is deleted, while one from 29 days before stays.
                    long time = startTime - p.lastModified() ;
                    // temp files older than 30 days are deleted
                    if (time > 30L * 24 * 3600 * 1000) {
                        p.delete();
                    }
                }
            }
        }
        catch (Exception e) {
        }
        return null;
    }

    @Override
    public void onPostExecute(Object result) {
        // onPostExecute runs on the UI thread, so these deletes happen there.
        DbManager dbHelper = new DbManager(activity);
        dbHelper.open();
        dbHelper.beginTransaction();
        try {
            if (entries != null) {
                for (int i = 0; i < entries.size(); i++) {
                    FileItem no = entries.get(i);
                    if (!no.isFile) {
                        // Each entry whose keep flag was cleared has its bookmark rows deleted by
                        // path, with quotes escaped through escapeQuotes.
                        String query = "delete from bookmark where path = '" + DbManager.escapeQuotes(no.name) + "'";
                        dbHelper.execute(query);
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The transaction is ended with false whether or not a delete threw. An error while
            // ending it is ignored and the helper is still closed.
            dbHelper.endTransaction(false);
        }
        catch (Exception e) {
        }
        dbHelper.close();
        super.onPostExecute(result);
    }

    @Override
    public void onPreExecute() {
        // entries is created before the try, so it is non-null even when the query fails.
        entries = new Vector<FileItem>();
        try {
            tempDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ValraTo/temp";
            startTime = new Date().getTime();
            DbManager dbHelper = new DbManager(activity);
            dbHelper.open();
            // DISTINCT yields one entry per path even when a file has several bookmarks.
            Cursor cursor = dbHelper.query("select DISTINCT path from bookmark");
            if (cursor.getCount() > 0) {
                int count = cursor.getCount();
                cursor.moveToFirst();
                for (int ii = 0; ii < count; ii++) {
                    FileItem g_no = new FileItem();
                    // Paths are unescaped on read, and each entry starts with its keep flag true.
                    g_no.name = DbManager.unescapeQuotes(cursor.getString(0));
                    g_no.isFile = true;
                    entries.add(g_no);
                    cursor.moveToNext();
                }
            }
            cursor.close();
            dbHelper.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        super.onPreExecute();
    }
}
