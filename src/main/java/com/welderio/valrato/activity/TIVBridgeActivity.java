/*
 * Receives VIEW intents, hands each supported document to a viewer activity, and then finishes.
 * For a file URI it requires an existing file with an accepted extension, then starts the text,
 * EPUB or image viewer, adding the saved page, chapter or position from PositionStore. For a
 * content URI it maps the MIME type to an extension and starts OpenFileTask on a thread, and the
 * activity stays open. handleViewIntent returns true when the activity should finish, and false
 * only after that task has started.
 */
package com.welderio.valrato.activity;

import data.DatabaseHelper;

import task.OpenFileTask;

import util.EpubExtractor;
import util.MessageHandler;
import util.PositionStore;
import util.ReadingPosition;

import files.FileUtils;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.welderio.valrato.R;

import java.io.File;

import strings.StringUtils;

public class TIVBridgeActivity extends AppCompatActivity {
    /**
     * The temp directory lives under the external storage root, in ValraTo/Temp.
     */
    public static final String tempDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "ValraTo" + File.separator + "Temp";
    public static final String tempFilePrefix = StringUtils.join(tempDirectory, File.separator, "cache4236t435222452.");
    public Intent intent;

    public final MessageHandler mainHandler = new MessageHandler(this, Looper.getMainLooper(), 15);

    /**
     * Opened in onCreate, closed on every pause, and closed early when onCreate finishes right
     * away.
     */
    public DatabaseHelper dbHelper;

    public final boolean handleViewIntent() {
        try {
            // A non-VIEW intent falls through to the final return true, so the activity simply
            // finishes.
            if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                Uri uri = intent.getData();
                // A URI without data or scheme throws here; the catch below turns that into a
                // finish.
                if (uri.getScheme().equals("file")) {
                    String filePath = uri.getEncodedPath();
                    // The path is decoded so escapes such as %20 become plain characters before
                    // the File is built.
                    filePath = Uri.decode(filePath);
                    File file = null;
                    if (filePath != null) {
                        // Lowercasing is used only for the extension test, so Book.PDF is accepted
                        // while the File keeps the original case.
                        String tempPath = filePath.toLowerCase();
                        file = new File(filePath);
                        // A missing file, or one with another extension, leaves file null and
                        // falls through to finishing.
                        if (!(file.exists() && (tempPath.endsWith(".txt") || tempPath.endsWith(".zip") || tempPath.endsWith(".rar") || tempPath.endsWith(".cbr") || tempPath.endsWith(".cbz") || tempPath.endsWith(".pdf") || tempPath.endsWith(".epub")))) {
                            file = null;
                        }
                    }
                    if (file != null) {
                        String extension = FileUtils.getExtension(filePath.toLowerCase());
                        if (extension != null) {
                            if (extension.equals("txt")) {
                                Intent textViewerIntent = new Intent(this, TIVTextViewerActivity.class);
                                textViewerIntent.putExtra("FILEPATH", file.getAbsolutePath());
                                // PATH is the parent directory with a trailing separator appended.
                                textViewerIntent.putExtra("PATH", file.getParentFile().getAbsolutePath() + File.separator);
                                startActivity(textViewerIntent);

                                return true;
                            } else  if (extension.equals("pdf")) {
                                Intent textViewerIntent = new Intent(this, TIVTextViewerActivity.class);
                                textViewerIntent.putExtra("FILEPATH", file.getAbsolutePath());
                                textViewerIntent.putExtra("PATH", file.getParentFile().getAbsolutePath() + File.separator);
                                // The saved page is passed as CURRENT_PAGE only when a stored
                                // position exists.
                                ReadingPosition position = PositionStore.findPosition(file.getAbsolutePath());
                                if (position != null) {
                                    textViewerIntent.putExtra("CURRENT_PAGE", position.currentPage);
                                }

                                startActivity(textViewerIntent);
                                return true;
                            }  else if (extension.equals("epub")) {
                                final Intent epubViewerIntent = new Intent(TIVBridgeActivity.this, EpubViewerActivity.class);
                                epubViewerIntent.putExtra("FILEPATH", file.getAbsolutePath());
                                epubViewerIntent.putExtra("PATH", file.getParentFile().getAbsolutePath() + File.separator);
                                ReadingPosition position = PositionStore.findPosition(file.getAbsolutePath());
                                if (position != null) {
                                    // For EPUB files, the saved position text and the page number
                                    // are passed as POSITION and CHAPTER_NO.
                                    epubViewerIntent.putExtra("POSITION", "" + position.positionText);
                                }
                                if (position != null) {
                                    epubViewerIntent.putExtra("CHAPTER_NO", position.currentPage);
                                }
                                startActivity(epubViewerIntent);
                                return true;
                            } else {
                                // zip, rar, cbz and cbr files reach this branch. Only getFormat
                                // results 0 to 5 start a viewer; any other result just finishes.
                                int kind = EpubExtractor.getFormat(file.getAbsolutePath());
                                if (kind == 0 ||
                                        kind == 1 ||
                                        kind == 4 ||
                                        kind == 2 ||
                                        kind == 5 ||
                                        kind == 3) {
                                    final Intent innerViewerIntent;
                                    // kind is reused for the getKind result. 257 routes to the
                                    // text viewer and any other value to the image viewer.
                                    kind = EpubExtractor.getKind(file.getAbsolutePath());
                                    if (kind == 257) {
                                        innerViewerIntent = new Intent(TIVBridgeActivity.this, TIVTextViewerActivity.class);
                                    } else {
                                        innerViewerIntent = new Intent(TIVBridgeActivity.this, TIVImageViewerActivity.class);
                                    }
                                    ReadingPosition position = PositionStore.findPosition(file.getAbsolutePath());

                                    String startFilePathName = null;
                                    if (position != null) {
                                        startFilePathName = position.positionText;
                                    }
                                    if (startFilePathName != null) {
                                        innerViewerIntent.putExtra("POSITION", startFilePathName);
                                    }
                                    if (kind == 257 && position != null) {
                                        String nodeURI = position.path;
                                        // The query part of the stored path is carried over: a
                                        // stored /a/b.zip?x.txt appends ?x.txt to FILEPATH. With
                                        // no ? present, or a ? at index 0, nothing is appended.
                                        int startPos = nodeURI.lastIndexOf("?");
                                        String paramStr = "";
                                        if (startPos > 0) {
                                            paramStr = nodeURI.substring(startPos);
                                        }
                                        innerViewerIntent.putExtra("FILEPATH", file.getAbsolutePath() + paramStr);
                                        innerViewerIntent.putExtra("PATH", file.getParent() + File.separator);
                                    } else {
                                        innerViewerIntent.putExtra("FILEPATH", file.getAbsolutePath());
                                        innerViewerIntent.putExtra("PATH", file.getParent() + File.separator);
                                    }
                                    startActivity(innerViewerIntent);
                                    return true;
                                }
                            }
                        }

                    }

                } else if (uri.getScheme().equals("content")) {
                    // A null MIME type throws on the comparison below and ends up in the catch,
                    // which finishes.
                    String mimeType = getContentResolver().getType(uri);

                    String extension;
                    if (mimeType.equals("text/plain")) {
                        extension = "txt";
                    } else if (mimeType.equals("application/zip")) {
                        extension = "zip";
                    } else if (mimeType.equals("application/rar")) {
                        extension = "rar";
                    } else if (mimeType.equals("application/cbz")) {
                        extension = "cbz";
                    } else if (mimeType.equals("application/cbr")) {
                        extension = "cbr";
                    } else if (mimeType.equals("application/pdf")) {
                        extension = "pdf";
                    } else if (mimeType.equals("application/epub+zip")) {
                        extension = "epub";
                    }  else {
                        // An unsupported MIME type starts nothing and finishes.
                        return true;
                    }

                    // The temp directory is created before the copy task starts.
                    File tempdir = new File(tempDirectory);
                    if (!tempdir.exists()) {
                        tempdir.mkdirs();
                    }

                    OpenFileTask copyFileTask = new OpenFileTask(16, this, uri, extension);
                    (new Thread(copyFileTask)).start();
                    // Returning false keeps the activity open while the background copy runs.
                    return false;
                }
            }
        } catch (Exception e) {
            return true;
        }
        return true;
    }
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intent = getIntent();
        setContentView(R.layout.activity_tivbridge);
        dbHelper = new DatabaseHelper(this);
        dbHelper.open();
        // Tables are initialised on every start, before any PositionStore lookup in
        // handleViewIntent.
        PositionStore.initTables(dbHelper);

        // The database is closed before finishing; if the copy task started, it stays open.
        if (handleViewIntent()) {
            dbHelper.close();
            finish();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        dbHelper.close();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The intent is retried only for request code 500, and a single denied permission blocks
        // the retry.
        if (requestCode == 500) {
            boolean confirmed = true;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    confirmed = false;
                }
            }

            if (confirmed) {
                // The retry finishes the activity on the same true result as onCreate.
                if (handleViewIntent()) {
                    finish();
                }
            }
        }
    }
}
