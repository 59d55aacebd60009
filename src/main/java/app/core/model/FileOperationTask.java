/*
 * Runs a delete, copy or move over a batch of FileItem entries off the UI thread while a progress
 * dialog shows "(n/total)". onPreExecute opens the dialog, doInBackground handles one item per
 * step through FileOps and sorts each into doneItems or failedItems, onProgressUpdate refreshes
 * the counter, and onPostExecute closes the dialog and reports to the listener. Cancelling, from
 * the dialog's key listener or onCancelled, only sets the cancelled flag, which is read between
 * items. Item paths are built by plain concatenation, so sourcePath and targetPath must end with a
 * separator.
 */
package app.core.model;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.KeyEvent;

import app.core.DbManager;
import app.core.ReaderSettings;
import app.core.ResultCallback;
import app.core.LoadingDialog;

import java.io.File;
import java.util.Vector;

public class FileOperationTask extends AsyncTask {
    public byte[] buffer = null;
    /**
     * Set on the UI thread by the key listener or onCancelled and read by doInBackground before
     * each item.
     */
    public boolean cancelled = false;
    public Context context;
    /**
     * Items that succeeded; together with failedItems it accounts for every item when the
     * operation is DELETE, COPY or CUT.
     */
    public Vector doneItems = new Vector();
    /**
     * When false, DELETE refuses a folder unless canDeleteFolder approves it.
     */
    public boolean forceDelete = false;
    public Vector failedItems = new Vector();
    /**
     * FileItem entries named relative to sourcePath; null makes the task skip the dialog, the work
     * and the callback.
     */
    public Vector files = null;
    public ResultCallback listener = null;
    public ClipOperation operation;
    /**
     * Filled with the current item number and the total, so item 3 of 10 shows "(3/10)".
     */
    public String progressFormat = "(%d/%d)";
    public LoadingDialog progressDialog;
    public String sourcePath;
    public String targetPath;

    public FileOperationTask(Context context2, String sourcePath2, String targetPath2, Vector files2, ClipOperation operation2) {
        this.context = context2;
        this.sourcePath = sourcePath2;
        this.targetPath = targetPath2;
        this.files = files2;
        this.operation = operation2;
    }

    // A folder may only be deleted when it holds nothing but known file types (and .nomedia markers)
    public static boolean canDeleteFolder(String path) {
        // Returns false when the folder is missing or cannot be listed; subfolders are checked
        // recursively and the first rejection ends the scan.
        File folder = new File(path);
        if (!folder.exists()) {
            return false;
        }
        File[] children = folder.listFiles();
        if (children == null) {
            return false;
        }
        boolean ret = true;
        for (int i = 0; i < children.length && (ret = true); i++) {
            File file = children[i];
            if (file == null) {
                return false;
            }
            if (file.isDirectory()) {
                ret = canDeleteFolder(file.getAbsolutePath());
                if (!ret) {
                    return ret;
                }
            }
            if (file.isFile()) {
                String childExt = file.getName().toUpperCase();
                // Names of four characters or fewer are rejected, as are names FileTypes maps to
                // defaultType, unless the name is exactly ".nomedia"; for example "A.PDF" passes
                // while "NOTES" does not.
                if (childExt.length() <= 4 || FileTypes.getFileType(childExt) == FileTypes.defaultType) {
                    if (!file.getName().equals(".nomedia")) {
                        return false;
                    }
                }
            }
        }
        return ret;
    }

    @Override
    public Object doInBackground(Object[] params) {
        // Each branch publishes i+1 before handling item i so the dialog shows the item being
        // worked on; NONE does no work and returns at once.
        int i = 0;
        if (this.files == null) {
            return null;
        }
        if (this.operation == ClipOperation.DELETE) {
            while (i < this.files.size()) {
                publishProgress(Integer.valueOf(i + 1));
                FileItem item = (FileItem) this.files.get(i);
                // Once cancelled, every remaining item is listed as failed rather than dropped, so
                // the listener still sees the whole batch.
                if (this.cancelled) {
                    this.failedItems.add(item);
                } else if (!this.forceDelete && !item.isFile && !canDeleteFolder(this.sourcePath + item.name)) {
                    this.failedItems.add(item);
                } else {
                    File srcFile = new File(this.sourcePath + item.name);
                    // A source that has vanished since it was listed counts as a failure.
                    if (!srcFile.exists() || !FileOps.deleteTree(this.context, srcFile)) {
                        this.failedItems.add(item);
                    } else {
                        this.doneItems.add(item);
                        Context context2 = this.context;
                        StringBuilder sb = new StringBuilder();
                        sb.append("file://");
                        sb.append(this.sourcePath);
                        // Asks the media scanner to rescan the deleted path so the system media
                        // store sees the change.
                        context2.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.parse(sb.append(item.name).toString())));
                    }
                }
                i++;
            }
        } else if (this.operation == ClipOperation.COPY) {
            while (i < this.files.size()) {
                publishProgress(Integer.valueOf(i + 1));
                FileItem item2 = (FileItem) this.files.get(i);
                if (this.cancelled) {
                    this.failedItems.add(item2);
                } else {
                    File srcFile2 = new File(this.sourcePath + item2.name);
                    File dstFile = new File(this.targetPath + item2.name);
                    // Copies with deleteTree false, so the source stays; moveOrCopy fails rather
                    // than overwrite an existing destination file.
                    if (!srcFile2.exists() || !FileOps.moveOrCopy(this.context, srcFile2, dstFile, false, null)) {
                        this.failedItems.add(item2);
                    } else {
                        this.doneItems.add(item2);
                        Context context3 = this.context;
                        StringBuilder sb2 = new StringBuilder();
                        sb2.append("file://");
                        sb2.append(this.targetPath);
                        context3.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.parse(sb2.append(item2.name).toString())));
                    }
                }
                i++;
            }
        } else if (this.operation == ClipOperation.CUT) {
            // One database connection serves the whole loop for updating recent paths and is
            // closed after it.
            DbManager dbManager = new DbManager(this.context);
            dbManager.open();
            while (i < this.files.size()) {
                publishProgress(Integer.valueOf(i + 1));
                FileItem item3 = (FileItem) this.files.get(i);
                if (this.cancelled) {
                    this.failedItems.add(item3);
                } else {
                    File srcFile3 = new File(this.sourcePath + item3.name);
                    File dstFile2 = new File(this.targetPath + item3.name);
                    // Recorded before the move, since the source no longer exists afterwards.
                    boolean isFile = srcFile3.isFile();
                    boolean result = false;
                    // An existing destination counts as failure, so a move never overwrites.
                    if (srcFile3.exists() && !dstFile2.exists()) {
                        // Fall back to copy-and-delete when a plain rename is not possible
                        result = srcFile3.renameTo(dstFile2);
                        if (!result) {
                            result = FileOps.moveOrCopy(this.context, srcFile3, dstFile2, true, null);
                        }
                    }
                    if (!result) {
                        this.failedItems.add(item3);
                    } else {
                        this.doneItems.add(item3);
                        // Rewrites stored recent-path records from the old location to the new
                        // one.
                        ReaderSettings.renameRecentPath(this.context, dbManager, this.sourcePath + item3.name, this.targetPath + item3.name, isFile);
                        Context context4 = this.context;
                        StringBuilder sb3 = new StringBuilder();
                        sb3.append("file://");
                        sb3.append(this.sourcePath);
                        // Both the old and the new path are rescanned, one broadcast each.
                        context4.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.parse(sb3.append(item3.name).toString())));
                        Context context5 = this.context;
                        StringBuilder sb4 = new StringBuilder();
                        sb4.append("file://");
                        sb4.append(this.targetPath);
                        context5.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.parse(sb4.append(item3.name).toString())));
                    }
                }
                i++;
            }
            dbManager.close();
        }
        return null;
    }

    @Override
    public void onCancelled() {
        // Only flags the loop; the item in progress is not interrupted, since this flag is
        // separate from FileOps.cancelled.
        this.cancelled = true;
        super.onCancelled();
    }

    @Override
    public void onPostExecute(Object result) {
        try {
            // Dismissal errors are swallowed so the callback below still runs.
            if (this.progressDialog != null && this.progressDialog.isShowing()) {
                this.progressDialog.cancel();
            }
        } catch (Exception e) {
        }
        if (this.buffer != null) {
            this.buffer = null;
        }
        // The listener receives the original list, the done and failed subsets, and whether the
        // batch was cancelled.
        if (this.files != null && this.listener != null) {
            this.listener.onResult(this.operation, this.sourcePath, this.files, this.doneItems, this.failedItems, this.cancelled);
        }
        super.onPostExecute(result);
    }

    @Override
    public void onPreExecute() {
        if (this.files != null) {
            this.progressDialog = new LoadingDialog(this.context);
            this.progressDialog.setProgressText(String.format(this.progressFormat, new Object[]{Integer.valueOf(1), Integer.valueOf(this.files.size())}));
            // Not cancelable, so the key listener below is the only way to request a stop, and it
            // does so without closing the dialog.
            this.progressDialog.setCancelable(false);
            this.progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                    // Back key released: request cancellation
                    if (event.getKeyCode() == 4 && event.getAction() == 1) {
                        FileOperationTask.this.cancelled = true;
                    }
                    // Returning false leaves the key event to the dialog's normal handling.
                    return false;
                }
            });
            this.progressDialog.show();
        }
        super.onPreExecute();
    }

    @Override
    public void onProgressUpdate(Object[] updates) {
        Object[] num = updates;
        try {
            if (this.progressDialog != null && this.progressDialog.isShowing()) {
                // num[0] is the 1-based item number published by doInBackground.
                this.progressDialog.setProgressText(String.format(this.progressFormat, new Object[]{num[0], Integer.valueOf(this.files.size())}));
            }
        } catch (Exception e) {
        }
        super.onProgressUpdate(updates);
    }
}
