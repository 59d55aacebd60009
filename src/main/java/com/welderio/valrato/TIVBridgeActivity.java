/*
 * Takes a VIEW intent for a text file or an archive and forwards it to the text or image viewer.
 * Local file URIs are checked and routed at once, and the recent-files entry restores the last
 * position. Content URIs are first copied on a worker thread into a cache file under tempDir. The
 * recentlist_cache table is then queried, and a message with what 100 goes to messageHandler,
 * which starts the viewer and finishes. handleViewIntent runs only when storage permissions are
 * held, called either from onCreate or from the permission result; a true return tells the caller
 * to finish.
 */
package com.welderio.valrato;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import androidx.appcompat.app.AppCompatActivity;

import app.core.AppUtils;
import app.core.ArchiveExtractTask;
import app.core.DbManager;
import app.core.ReaderSettings;
import app.core.RecentEntry;
import app.core.model.FileOps;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class TIVBridgeActivity extends AppCompatActivity {
    public DbManager dbHelper;
    public Intent launchIntent;
    /**
     * Fixed folder on external storage. Copies of content URIs go here, and its path is passed to
     * viewers as PATH.
     */
    public static final String tempDir = ((Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "ValraTo") + File.separator + "Temp");
    /**
     * There is one cache file per extension, so each new content URI of the same type overwrites
     * the previous copy.
     */
    public static final String cacheFilePrefix = (tempDir + File.separator + "cache4236t435222452.");
    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may start activities and finish.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what 100 is acted on. arg1 0 means the text viewer and any other value the
            // image viewer, matching the fileType set by the copy thread.
            if (msg.what == 100) {
                try {
                    Intent intent;
                    if (msg.arg1 == 0) {
                        intent = new Intent(TIVBridgeActivity.this, TIVTextViewerActivity.class);
                    } else {
                        intent = new Intent(TIVBridgeActivity.this, TIVImageViewerActivity.class);
                    }
                    String cacheFilePath = msg.getData().getString("FILE_PATH");
                    intent.putExtra("PATH", TIVBridgeActivity.tempDir + File.separator);
                    intent.putExtra("URI_CACHE_PATH", cacheFilePath);
                    intent.putExtra("URI_IS_CALLED", true);
                    intent.putExtra("POSITION", msg.getData().getString("POSITION"));
                    // The original URI string is passed along with the cache path; it is the same
                    // key used for the recent-list lookup.
                    intent.putExtra("URI_STRING", msg.getData().getString("URI_STRING"));
                    intent.putExtra("URI_IS_ZIP", msg.getData().getBoolean("IS_ZIP"));
                    TIVBridgeActivity.this.startActivity(intent);
                } catch (Exception e) {
                }
                // finish() runs whether or not the viewer started.
                TIVBridgeActivity.this.finish();
            }
        }
    };

    // Returns false only while a content URI is still being copied; the handler finishes the activity then
    public final boolean handleViewIntent() {
        try {
            if ("android.intent.action.VIEW".equals(this.launchIntent.getAction())) {
                final String extension;
                final Uri uri = this.launchIntent.getData();
                String targetPath;
                boolean canRead;
                File targetFile;
                Intent viewerIntent;
                // A URI with no data or no scheme throws here, and the outer catch returns true.
                if (uri.getScheme().equals("file")) {
                    targetPath = Uri.decode(uri.getEncodedPath());
                    canRead = false;
                    targetFile = null;
                    if (targetPath != null) {
                        String lowerPath = targetPath.toLowerCase();
                        targetFile = new File(targetPath);
                        // Only existing files ending in one of these five extensions are opened.
                        // The test uses the lower-cased path, so "Book.TXT" passes.
                        if (targetFile.exists() && (lowerPath.endsWith(".txt") || lowerPath.endsWith(".zip") || lowerPath.endsWith(".rar") || lowerPath.endsWith(".cbr") || lowerPath.endsWith(".cbz"))) {
                            canRead = true;
                        }
                    }
                    if (canRead) {
                        String fileExt = FileOps.getExtension(targetPath);
                        // When no extension is found nothing is opened, and true still lets
                        // onCreate finish.
                        if (fileExt == null) {
                            return true;
                        }
                        if (fileExt.equals("txt")) {
                            viewerIntent = new Intent(this, TIVTextViewerActivity.class);
                            viewerIntent.putExtra("FILEPATH", targetFile.getAbsolutePath());
                            viewerIntent.putExtra("PATH", targetFile.getParentFile().getAbsolutePath() + File.separator);
                            startActivity(viewerIntent);
                            return true;
                        }
                        // Only archive formats coded 0 to 5 go on. Any other code returns here
                        // without opening a viewer.
                        int archiveType = ArchiveExtractTask.formatOf(targetFile.getAbsolutePath());
                        if (archiveType != 0 && archiveType != 1 && archiveType != 4 && archiveType != 2 && archiveType != 5 && archiveType != 3) {
                            return true;
                        }
                        int zipType = ArchiveExtractTask.scanArchive(targetFile.getAbsolutePath());
                        // A scan result of 257 sends the archive to the text viewer and anything
                        // else to the image viewer. The content branch below uses the same rule.
                        if (zipType == 257) {
                            viewerIntent = new Intent(this, TIVTextViewerActivity.class);
                        } else {
                            viewerIntent = new Intent(this, TIVImageViewerActivity.class);
                        }
                        String lastPosition = null;
                        RecentEntry entry = ReaderSettings.getRecentEntry(targetFile.getAbsolutePath());
                        if (entry != null) {
                            lastPosition = entry.position;
                        }
                        if (lastPosition != null) {
                            viewerIntent.putExtra("POSITION", lastPosition);
                        }
                        // Reused to hold the suffix that is appended to FILEPATH.
                        targetPath = "";
                        if (zipType == 257 && entry != null) {
                            // Example: a recent path "/books/a.zip?ch1.txt" appends "?ch1.txt" to
                            // FILEPATH. A '?' at index 0, or no '?' at all, appends nothing.
                            int slashPos = entry.path.lastIndexOf("?");
                            if (slashPos > 0) {
                                targetPath = entry.path.substring(slashPos);
                            }
                        }
                        viewerIntent.putExtra("FILEPATH", targetFile.getAbsolutePath() + targetPath);
                        viewerIntent.putExtra("PATH", targetFile.getParent() + File.separator);
                        startActivity(viewerIntent);
                    }
                    return true;
                } else if (uri.getScheme().equals("content")) {
                    final String extension2;
                    // Only these five MIME types are accepted. A null type throws in equals and is
                    // caught below, which returns true just as an unknown type does.
                    String mime = getContentResolver().getType(uri);
                    if (mime.equals("text/plain")) {
                        extension2 = "txt";
                    } else if (mime.equals("application/zip")) {
                        extension2 = "zip";
                    } else if (mime.equals("application/rar")) {
                        extension2 = "rar";
                    } else if (mime.equals("application/cbz")) {
                        extension2 = "cbz";
                    } else if (mime.equals("application/cbr")) {
                        extension2 = "cbr";
                    } else {
                        return true;
                    }
                    // Created before the thread starts so the FileOutputStream has a parent
                    // folder.
                    File outDir = new File(tempDir);
                    if (!outDir.exists()) {
                        outDir.mkdirs();
                    }
                    // Copied to a final variable so the anonymous Runnable can use it.
                    extension = extension2;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Any earlier copy with this extension is removed before writing.
                                File f = new File(TIVBridgeActivity.cacheFilePrefix + extension);
                                if (f.exists()) {
                                    f.delete();
                                }
                                try (InputStream is = TIVBridgeActivity.this.getContentResolver().openInputStream(uri);
                                     OutputStream os = new FileOutputStream(f)) {
                                    // Copies in 10 KB chunks until read reports no more bytes.
                                    // Both streams close when the try block ends, including on
                                    // error.
                                    byte[] buffer = new byte[10240];
                                    while (true) {
                                        int bytesRead = is.read(buffer);
                                        if (bytesRead <= 0) {
                                            break;
                                        }
                                        os.write(buffer, 0, bytesRead);
                                    }
                                }
                                int fileType = 0;
                                String lastPos = null;
                                String filePath = TIVBridgeActivity.cacheFilePrefix + extension;
                                // Plain text skips the archive scan and the recent-list lookup, so
                                // it always opens with no saved position.
                                if (extension.equals("txt")) {
                                    fileType = 0;
                                } else {
                                    int zipType = ArchiveExtractTask.scanArchive(filePath);
                                    if (zipType == 257) {
                                        fileType = 0;
                                    } else {
                                        fileType = 1;
                                    }
                                    // Single quotes are doubled for the SQL literal. For the LIKE
                                    // form, backslash, % and _ are also escaped with a backslash
                                    // to match the ESCAPE clause, so only the appended "?%" acts
                                    // as a wildcard.
                                    String quotedUri = uri.toString().replace("'", "''");
                                    String likeUri = quotedUri.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
                                    // An archive opened as text is stored as its URI plus "?" and
                                    // an inner name, so it is found by prefix; other archives are
                                    // matched by the exact URI. Example: URI u matches the stored
                                    // path "u?a.txt".
                                    String query = zipType == 257 ? ("SELECT position, path FROM recentlist_cache WHERE path LIKE '" + likeUri + "?%' ESCAPE '\\'") : ("SELECT position FROM recentlist_cache WHERE path = '" + quotedUri + "'");
                                    Cursor c = TIVBridgeActivity.this.dbHelper.query(query);
                                    // When several rows match, only the first one is used.
                                    if (c.getCount() > 0) {
                                        c.moveToFirst();
                                        lastPos = c.getString(0);
                                        if (zipType == 257) {
                                            String recentPath = c.getString(1);
                                            int slashPos = recentPath.lastIndexOf("?");
                                            if (slashPos > 0) {
                                                // Same suffix rule as the file branch: the part from
                                                // the last '?' onward is appended to the cache path.
                                                filePath = filePath + recentPath.substring(slashPos);
                                            }
                                        }
                                    }
                                    c.close();
                                }
                                Message msg = new Message();
                                msg.what = 100;
                                msg.arg1 = fileType;
                                msg.getData().putString("FILE_PATH", filePath);
                                msg.getData().putString("POSITION", lastPos);
                                msg.getData().putString("URI_STRING", uri.toString());
                                // Any non-text extension counts as an archive here, including
                                // archives routed to the text viewer.
                                msg.getData().putBoolean("IS_ZIP", !extension.equals("txt"));
                                TIVBridgeActivity.this.messageHandler.sendMessage(msg);
                            } catch (Exception e) {
                                // Any failure in the copy or the lookup closes the activity on the
                                // UI thread without opening a viewer.
                                TIVBridgeActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        TIVBridgeActivity.this.finish();
                                    }
                                });
                            }
                        }
                    }).start();
                    return false;
                }
            }
            return true;
        } catch (Exception e2) {
            return true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bridge);
        this.launchIntent = getIntent();
        this.dbHelper = new DbManager(this);
        this.dbHelper.open();
        // Called before handleViewIntent, which looks up recent entries through ReaderSettings.
        ReaderSettings.loadLastPaths(this, this.dbHelper);
        // Request code 500 links this request to onRequestPermissionsResult. The intent is handled
        // here only when the permission helper returns true; otherwise handling waits for the
        // result callback.
        if (AppUtils.requestMissingPermissions(this, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, 500) && handleViewIntent()) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.dbHelper.close();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 500) {
            boolean isAllGranted = true;
            // 0 is PERMISSION_GRANTED. Any denial leaves the activity open without handling the
            // intent.
            for (int grantResult : grantResults) {
                if (grantResult != 0) {
                    isAllGranted = false;
                    break;
                }
            }
            if (isAllGranted && handleViewIntent()) {
                finish();
            }
        }
    }
}
