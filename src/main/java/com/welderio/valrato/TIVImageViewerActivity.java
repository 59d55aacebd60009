/*
 * Shows the pages of an image archive, an image folder or a cached URI file, either as bitmaps in
 * one of two TIVImageView instances or as a generated webtoon HTML page inside a WebView. onCreate
 * reads the intent, preferences and window settings, builds the views, then starts PageLoadTask to
 * open pageSource and show the start page, and FolderScanTask to list neighbouring image folders.
 * Page turns run loadPageTask, nextPageTask or prevPageTask on plain threads; these leave their
 * result in pendingBitmap or pendingPath and post a message to viewerHandler, which shows it on
 * the UI thread, re-enables touch and restarts the auto-read countdown. The same handler drives
 * the one-second auto-read tick, the delayed save of the recent-list entry, the menu overlay and
 * the ad banner. The busy flag, set by both tasks and cleared when a page load completes, decides
 * whether onPause and onDestroy may save the position and close the database.
 */
package com.welderio.valrato;


import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES10;
import android.opengl.GLES20;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import app.core.ApiClient;
import app.core.AppUtils;
import app.core.DataCallback;
import app.core.DbManager;
import app.core.ImageFilterPanel;
import app.core.ImageItemClickListener;
import app.core.ImageViewerAutoReadListener;
import app.core.ImageViewerClickListener;
import app.core.ImageViewerSecondsSpinnerListener;
import app.core.ImageViewerSpinnerListener;
import app.core.MarginClickListener;
import app.core.PageInfoListener;
import app.core.PageSource;
import app.core.ReaderSettings;
import app.core.RecentEntry;
import app.core.ThemeDialog;
import app.core.TouchHighlightListener;
import app.core.TouchHighlighter;
import app.core.ViewerState;
import app.core.WebAlertClient;
import app.core.WebLongClickListener;
import app.core.WebPageClient;
import app.core.model.FileItem;
import app.core.model.FileItemComparator;
import app.core.model.FileTypes;

import com.samsung.android.sdk.penremote.ButtonEvent;
import com.samsung.android.sdk.penremote.SpenEvent;
import com.samsung.android.sdk.penremote.SpenEventListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Vector;

import javax.microedition.khronos.egl.EGL10;
import android.widget.Toast;
import android.content.pm.ActivityInfo;

public class TIVImageViewerActivity extends ADActivity implements DataCallback, PageInfoListener {
    /**
     * Minutes part of the auto-read interval, loaded from IMAGE_AUTO_READ_MINUTE (default 0) and
     * clamped to the minute spinner's range when the auto-read dialog opens.
     */
    public int autoReadMinute;
    /**
     * Seconds part of the auto-read interval, loaded from IMAGE_AUTO_READ_SECOND (default 30);
     * with the minutes it forms autoReadTotal in setAutoRead.
     */
    public int autoReadSecond;
    public View overlayView;
    public PageAdapter pageAdapter;
    public View bottomBar;
    public ListView pageList;
    public View topBar;
    public PageSource pageSource;
    /**
     * Image view used for bitmaps whose width and height are both below maxTextureSize; it is also
     * the only view when dualView is false.
     */
    public TIVImageView primaryImageView;
    /**
     * Created lazily by refreshHardwareView and used by showBitmap for bitmaps at or above
     * maxTextureSize; stays null unless dualView is true.
     */
    public TIVImageView secondaryImageView;
    /**
     * Whichever of the two image views is showing the page; showBitmap switches it, and page
     * turns, crop preview and the filter panel act on it.
     */
    public TIVImageView currentImageView;
    public View cutLayout;
    public TIVImageCutView cutView;
    public CheckBox useCutCheck;
    public CheckBox showCutMsgCheck;
    public boolean cutEnabled;
    public boolean cutMessageEnabled;
    public EditText pageInput;
    public String filePath;
    /**
     * Page name to open first, taken from the POSITION extra; it is cleared on state restore, in
     * URI mode and before loading another book, so only the first load of an intent uses it.
     */
    public String savedPosition;
    public TextView pageLabel;
    /**
     * Orientation choice from ReaderSettings; values 1 to 4 request portrait, landscape, reverse
     * portrait and reverse landscape, and onResume and setCutMode request unspecified for any
     * other value.
     */
    public int orientationSetting;
    /**
     * Screen-off timeout from settings; a nonzero value adds window flag 128 and zero clears it,
     * both in onCreate and in reloadAds.
     */
    public long screenOffMillis;
    public StrokeTextView pageInfoText;
    public boolean buttonBrightnessOn;
    public StrokeTextView timerText;
    public boolean reverseReading;
    public ImageFilterPanel pageController;
    public WebView webView;
    public String uriString;
    public String uriCachePath;
    public ImageView arrowImage;
    public View timerPanel;
    /**
     * Auto-read interval in seconds, minutes times 60 plus seconds; for 1 minute 30 seconds it is
     * 90.
     */
    public int autoReadTotal;
    /**
     * Seconds left before the next automatic page turn; the 16385 tick counts it down and several
     * paths reset it to autoReadTotal.
     */
    public int autoReadRemaining;
    /**
     * Decides where PageLoadTask starts when it opens another book; set by the next/previous
     * confirmation dialog and only read on loads after the first.
     */
    public ViewerState.StartMode pageStart = ViewerState.StartMode.SAVED;
    /**
     * The four cut arrays share one index order, taken from the preference keys: 0 left, 1 right,
     * 2 top, 3 bottom, so entry i of each array belongs to cutMargins[i].
     */
    public TextView[] cutValueTexts = new TextView[4];
    public View[] cutPlusButtons = new View[4];
    public View[] cutMinusButtons = new View[4];
    public String[] cutLabels = new String[4];
    /**
     * Crop margins as whole percentages (the labels append "%"); cropping is applied only when
     * cutEnabled is set and the four values sum to more than zero.
     */
    public int[] cutMargins = {0, 0, 0, 0};
    public boolean cutMode = false;
    /**
     * Action for each cell of a 4 by 4 screen grid, stored row by row, so row r and column c sit
     * at index r*4+c; onResume reloads it from the TA_NEW_ preferences.
     */
    public int[] touchAreaMap = new int[16];
    public boolean useTouchArea = false;
    public boolean keysEnabled = true;
    public boolean landscapeAutoSplit = true;
    public boolean portraitAutoSplit = true;
    public boolean webtoonMode = false;
    public boolean fullScreen = false;
    public boolean useWebView = false;
    /**
     * Image URLs that arrive through message 24577 before pageReady is set; showPageImage sends
     * them to the page as slots 1, 2 and so on in arrival order and then clears the list.
     */
    public Vector<String> pendingUrls = new Vector<>();
    public AlertDialog pageDialog = null;
    public LinearLayout loadingLayout = null;
    public boolean touchEnabled = false;
    /**
     * True from onCreate until the first PageLoadTask finishes; it lets PageLoadTask use the
     * intent position and skip the folder-name rewrite on that first load.
     */
    public boolean initialLoad = false;
    /**
     * Set while PageLoadTask or FolderScanTask is running; while set, onPause and onDestroy
     * neither save the position nor close the database, which the background work still reads.
     */
    public boolean busy = false;
    /**
     * Records that the user accepted the "move to stored page" prompt while the load was still
     * running, so PageLoadTask.onPostExecute performs the jump.
     */
    public boolean pendingJump = false;
    public boolean autoReadRunning = false;
    /**
     * Asks PageLoadTask.onPostExecute to restart auto-read after the next book loads; set when the
     * next/previous dialog opens during auto-read and cleared by cancel, No and onPause.
     */
    public boolean resumePending = false;
    /**
     * Set only by onBackPressed just before finishing; worker threads stop posting results and the
     * handler stops showing pages once it is true.
     */
    public boolean finishing = false;
    public boolean firstTime = false;
    public int brightnessLevel = 0;
    /**
     * Files in the current file's directory, built once by PageLoadTask and searched by
     * findNextFile and findPreviousFile to offer the neighbouring book.
     */
    public Vector<FileItem> siblingFiles = null;
    /**
     * Sibling folders of the current folder that contain at least one image, built by
     * FolderScanTask and searched by name when folder-mode reading passes the first or last page.
     */
    public Vector<FileItem> folderEntries = null;
    /**
     * Ensures siblingFiles is filled only on the first PageLoadTask that has a filePath.
     */
    public boolean listLoaded = false;
    /**
     * Directory that holds the current folder, ending in a separator; a chosen neighbouring folder
     * name is appended to it to form the next filePath.
     */
    public String parentPath = null;
    public String folderName = null;
    public String subFolderName = null;
    /**
     * Path of the neighbouring file offered by the next/previous dialog; used as the new filePath
     * when the user accepts.
     */
    public String nextFilePath = null;
    public boolean menuVisible = false;
    public Animation showBottomAnim = null;
    public Animation hideBottomAnim = null;
    public Animation showTopAnim = null;
    public Animation hideTopAnim = null;
    public Animation showCutAnim = null;
    public Animation hideCutAnim = null;
    public DbManager dbHelper = null;
    public TouchHighlighter pageInputToggleLeft = null;
    public TouchHighlighter pageInputToggleRight = null;
    public View pageInputPanel = null;
    public int pageMoveType = 0;
    public SeekBar pageSeekBar = null;
    /**
     * True once refreshHardwareView has set up secondaryImageView; every access to
     * secondaryImageView in this class is guarded by this flag.
     */
    public boolean dualView = false;
    /**
     * Largest texture size reported by GL, measured in onCreate; it decides whether the secondary
     * view is created and which view receives a bitmap.
     */
    public int maxTextureSize = 0;
    /**
     * False when the ad banner is hidden at start; passed to both image views in init.
     */
    public boolean adShown2 = true;
    /**
     * True between startAd and releaseAd; it makes both calls idempotent and tells the brightness
     * slider whether the overlay must be updated.
     */
    public boolean adLoading = false;
    public ApiClient hintHelper = null;
    /**
     * Whether the app may draw an overlay; brightness changes are applied through setDimOpacity
     * only while this is true.
     */
    public boolean brightnessManaged = true;
    /**
     * True when filePath ends in .WTZ; such books force webtoon mode with WebView rendering
     * regardless of settings.
     */
    public boolean wtzFile = false;
    /**
     * True when the viewer shows a cached copy of a content URI instead of a file; recent-list
     * rows then go to recentlist_cache keyed by uriString.
     */
    public boolean uriMode = false;
    public boolean adAllowed = true;
    public ThemeDialog adHelper = null;
    /**
     * A Handler built with no looper attaches to the thread that creates the activity, the main
     * thread, so every case below may touch views; worker threads only post to it.
     */
    public Handler viewerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Starts the banner, then schedules message 20481 to stop it after the server's
                // time limit, but only when that limit exceeds 10 seconds; a 30000 ms limit stops
                // ads after 30 seconds, a 5000 ms limit leaves them running.
                case 20482: {
                    TIVImageViewerActivity.this.initAds(R.id.ad_layout, "serverdata.txt", 2);
                    TIVImageViewerActivity.this.showAd(TIVImageViewerActivity.this.adAllowed);
                    int refreshDelay = ApiClient.getTimeLimitMillis(TIVImageViewerActivity.this, 1);
                    if (refreshDelay > 10000) {
                        TIVImageViewerActivity.this.viewerHandler.sendEmptyMessageDelayed(20481, refreshDelay);
                    }
                    return;
                }
                // Stops ads, then either hides the banner or shows the server's ad message (AD_MSG).
                case 20481:
                    TIVImageViewerActivity.this.stopAds();
                    if (ApiClient.isAfterHide(TIVImageViewerActivity.this, 1)) {
                        View adLayout = TIVImageViewerActivity.this.findViewById(R.id.ad_layout);
                        if (adLayout != null) {
                            adLayout.setVisibility(View.GONE);
                        }
                        return;
                    }
                    TextView adCountText = (TextView) TIVImageViewerActivity.this.findViewById(R.id.ad_count_text);
                    adCountText.setText("" + ApiClient.getUserData(TIVImageViewerActivity.this).memoText);
                    return;
                // Creates the ApiClient on first use and requests the reading statistic; onCreate
                // and the next-book dialog post this after a short delay.
                case 28673:
                    if (TIVImageViewerActivity.this.hintHelper == null) {
                        TIVImageViewerActivity.this.hintHelper = new ApiClient(TIVImageViewerActivity.this, TIVImageViewerActivity.this);
                    }
                    TIVImageViewerActivity.this.hintHelper.requestReadStat(1);
                    return;
                // Delayed save of the current position, posted 500 ms after each page change by
                // resetHideTimer.
                case 1:
                    TIVImageViewerActivity.saveRecentEntry(TIVImageViewerActivity.this);
                    return;
                case 24577:
                    if (!TIVImageViewerActivity.this.finishing && TIVImageViewerActivity.this.pageSource != null && TIVImageViewerActivity.this.pageSource.opened) {
                        // arg1 is read as the list index the image belongs to. The image is
                        // dropped unless that index still equals pageSource.folderIndex, so images
                        // for a list entry the user has already left are discarded. arg2 is the
                        // image slot.
                        if (!TIVImageViewerActivity.this.useWebView || msg.arg1 != TIVImageViewerActivity.this.pageSource.folderIndex) {
                            return;
                        }
                        // A queued URL keeps no slot number; showPageImage later gives queued URLs
                        // slots 1, 2 and so on in the order they arrived.
                        if (TIVImageViewerActivity.this.pageReady) {
                            if (TIVImageViewerActivity.this.webView != null) {
                                TIVImageViewerActivity.this.webView.loadUrl("javascript:setImageUrl(" + msg.arg2 + ", '" + escapeJs(msg.getData().getString("URL")) + "')");
                                return;
                            }
                            return;
                        }
                        TIVImageViewerActivity.this.pendingUrls.add(msg.getData().getString("URL"));
                        return;
                    }
                    return;
                // One-second auto-read tick; it decrements autoReadRemaining and reposts itself
                // until the count reaches zero, then turns the page.
                case 16385:
                    TIVImageViewerActivity.this.autoReadRemaining--;
                    if (TIVImageViewerActivity.this.autoReadRemaining <= 0) {
                        TIVImageViewerActivity.this.resetIdleTimer();
                        // turnPage(true) returning false ends auto-read at the last page; a true
                        // result means the page moved or a load started.
                        boolean goasWebMode = TIVImageViewerActivity.this.currentImageView.turnPage(true);
                        if (goasWebMode) {
                            // If touch is still enabled the turn happened at once, so the
                            // countdown restarts here; otherwise a background load is running, the
                            // timer shows 00:00 and the 12289 handler restarts the tick when the
                            // page arrives.
                            if (TIVImageViewerActivity.this.touchEnabled) {
                                TIVImageViewerActivity.this.timerText.setText(String.format("%02d:%02d", Integer.valueOf(TIVImageViewerActivity.this.autoReadMinute), Integer.valueOf(TIVImageViewerActivity.this.autoReadSecond)));
                                TIVImageViewerActivity.this.autoReadRemaining = TIVImageViewerActivity.this.autoReadTotal;
                                TIVImageViewerActivity.this.viewerHandler.removeMessages(16385);
                                TIVImageViewerActivity.this.viewerHandler.sendEmptyMessageDelayed(16385, 1000L);
                                return;
                            }
                            TIVImageViewerActivity.this.autoReadRemaining = TIVImageViewerActivity.this.autoReadTotal;
                            TIVImageViewerActivity.this.timerText.setText("00:00");
                            return;
                        }
                        TIVImageViewerActivity.this.setAutoRead(false);
                        return;
                    }
                    // Shows the remaining time as minutes and seconds, e.g. 75 seconds left
                    // becomes 01:15.
                    TIVImageViewerActivity.this.timerText.setText(String.format("%02d:%02d", Integer.valueOf(TIVImageViewerActivity.this.autoReadRemaining / 60), Integer.valueOf(TIVImageViewerActivity.this.autoReadRemaining % 60)));
                    TIVImageViewerActivity.this.viewerHandler.sendEmptyMessageDelayed(16385, 1000L);
                    return;
                // Result of loadPageTask or nextPageTask: shows the bitmap (direction 1) or the
                // WebView page, lets pageSource recycle, schedules a position save and reopens
                // input.
                case 12289:
                    if (!TIVImageViewerActivity.this.finishing) {
                        if (TIVImageViewerActivity.this.useWebView) {
                            TIVImageViewerActivity.showPageImage(TIVImageViewerActivity.this, TIVImageViewerActivity.this.pendingPath);
                        } else {
                            TIVImageViewerActivity.showBitmap(TIVImageViewerActivity.this, TIVImageViewerActivity.this.pendingBitmap, 1, true);
                        }
                        TIVImageViewerActivity.this.pageSource.recycleBitmap();
                        TIVImageViewerActivity.this.resetHideTimer();
                        TIVImageViewerActivity.this.pendingBitmap = null;
                        TIVImageViewerActivity.this.setTouchEnabled(true);
                        TIVImageViewerActivity.this.loadingLayout.setVisibility(View.GONE);
                        // The page-move seek bar disables itself when a drag ends; it is enabled
                        // again here once the chosen page is on screen.
                        if (TIVImageViewerActivity.this.pageSeekBar != null) {
                            TIVImageViewerActivity.this.pageSeekBar.setEnabled(true);
                        }
                        // Restarting the countdown here gives every auto-read page a full interval
                        // measured from when it became visible, not from when the load started.
                        if (TIVImageViewerActivity.this.autoReadRunning) {
                            TIVImageViewerActivity.this.timerText.setText(String.format("%02d:%02d", Integer.valueOf(TIVImageViewerActivity.this.autoReadMinute), Integer.valueOf(TIVImageViewerActivity.this.autoReadSecond)));
                            TIVImageViewerActivity.this.autoReadRemaining = TIVImageViewerActivity.this.autoReadTotal;
                            TIVImageViewerActivity.this.viewerHandler.removeMessages(16385);
                            TIVImageViewerActivity.this.viewerHandler.sendEmptyMessageDelayed(16385, 1000L);
                            return;
                        }
                        return;
                    }
                    return;
                // Result of prevPageTask; identical to 12289 except that the bitmap is shown with
                // direction 2 and the seek bar is left alone.
                case 12290:
                    if (!TIVImageViewerActivity.this.finishing) {
                        if (TIVImageViewerActivity.this.useWebView) {
                            TIVImageViewerActivity.showPageImage(TIVImageViewerActivity.this, TIVImageViewerActivity.this.pendingPath);
                        } else {
                            TIVImageViewerActivity.showBitmap(TIVImageViewerActivity.this, TIVImageViewerActivity.this.pendingBitmap, 2, true);
                        }
                        TIVImageViewerActivity.this.pageSource.recycleBitmap();
                        TIVImageViewerActivity.this.resetHideTimer();
                        TIVImageViewerActivity.this.pendingBitmap = null;
                        TIVImageViewerActivity.this.setTouchEnabled(true);
                        TIVImageViewerActivity.this.loadingLayout.setVisibility(View.GONE);
                        if (TIVImageViewerActivity.this.autoReadRunning) {
                            TIVImageViewerActivity.this.timerText.setText(String.format("%02d:%02d", Integer.valueOf(TIVImageViewerActivity.this.autoReadMinute), Integer.valueOf(TIVImageViewerActivity.this.autoReadSecond)));
                            TIVImageViewerActivity.this.autoReadRemaining = TIVImageViewerActivity.this.autoReadTotal;
                            TIVImageViewerActivity.this.viewerHandler.removeMessages(16385);
                            TIVImageViewerActivity.this.viewerHandler.sendEmptyMessageDelayed(16385, 1000L);
                            return;
                        }
                        return;
                    }
                    return;
                // Posted 300 ms after setMenuVisible to settle the overlay once the bar animation
                // has run; a visible menu also brings the overlay to the front.
                case 4097:
                    if (TIVImageViewerActivity.this.menuVisible) {
                        TIVImageViewerActivity.this.overlayView.setVisibility(View.VISIBLE);
                        TIVImageViewerActivity.this.overlayView.bringToFront();
                        return;
                    }
                    TIVImageViewerActivity.this.overlayView.setVisibility(View.GONE);
                    return;
                default:
                    return;
            }
        }
    };
    /**
     * Result handed from a worker thread to the handler; it is written before the message is
     * posted and cleared after showing.
     */
    public Bitmap pendingBitmap = null;
    /**
     * WebView counterpart of pendingBitmap: the URL of the first image of the current list entry,
     * or null when there is nothing to show.
     */
    public String pendingPath = null;
    // Reloads the current page
    public Runnable loadPageTask = new Runnable() {
        @Override
        public void run() {
            // In bitmap mode a source that is not open yields a null bitmap, which the 12289
            // handler still passes on to showBitmap.
            Bitmap bitmap = null;
            if (TIVImageViewerActivity.this.useWebView) {
                TIVImageViewerActivity.this.pendingPath = TIVImageViewerActivity.this.pageSource.loadFolderStart();
            } else {
                PageSource source = TIVImageViewerActivity.this.pageSource;
                if (source.opened) {
                    bitmap = source.decodeBitmap(source.currentIndex, 1);
                }
            }
            TIVImageViewerActivity.this.pendingBitmap = bitmap;
            if (!TIVImageViewerActivity.this.finishing) {
                TIVImageViewerActivity.this.viewerHandler.sendEmptyMessage(12289);
            }
        }
    };
    /**
     * Moves forward one page off the UI thread and posts 12289; in WebView mode it moves to the
     * next list entry instead of the next image.
     */
    public Runnable nextPageTask = new Runnable() {
        @Override
        public void run() {
            Bitmap bitmap = null;
            if (TIVImageViewerActivity.this.useWebView) {
                PageSource source = TIVImageViewerActivity.this.pageSource;
                String url;
                // WebView mode steps folderIndex and sets currentIndex to that entry's first page;
                // at the last entry pendingPath becomes null, which showPageImage turns into
                // error.jpg.
                if (!source.opened || source.folderIndex + 1 >= source.folders.size()) {
                    url = null;
                } else {
                    source.folderIndex++;
                    source.currentIndex = source.folders.get(source.folderIndex).pageAt(0);
                    url = source.getPageUri(source.currentIndex, true);
                }
                TIVImageViewerActivity.this.pendingPath = url;
            } else {
                PageSource source = TIVImageViewerActivity.this.pageSource;
                // The next page is decoded before currentIndex moves, so the index changes only
                // when a next page exists; with 10 names and currentIndex 3 it decodes 4 and sets
                // 4, at 9 it yields null and keeps 9.
                if (source.opened && source.currentIndex + 1 < source.names.size()) {
                    bitmap = source.decodeBitmap(source.currentIndex + 1, 1);
                }
                PageSource source2 = TIVImageViewerActivity.this.pageSource;
                if (source2.opened && source2.currentIndex + 1 < source2.names.size()) {
                    source2.currentIndex++;
                }
            }
            TIVImageViewerActivity.this.pendingBitmap = bitmap;
            if (!TIVImageViewerActivity.this.finishing) {
                TIVImageViewerActivity.this.viewerHandler.sendEmptyMessage(12289);
            }
        }
    };
    /**
     * Mirror of nextPageTask going backwards; it posts 12290 so the handler shows the bitmap with
     * direction 2.
     */
    public Runnable prevPageTask = new Runnable() {
        @Override
        public void run() {
            Bitmap bitmap = null;
            if (TIVImageViewerActivity.this.useWebView) {
                PageSource source = TIVImageViewerActivity.this.pageSource;
                String url;
                // At the first entry (folderIndex 0) nothing changes and pendingPath becomes null.
                if (source.opened && source.folderIndex > 0) {
                    source.folderIndex = source.folderIndex - 1;
                    source.currentIndex = source.folders.get(source.folderIndex).pageAt(0);
                    url = source.getPageUri(source.currentIndex, true);
                } else {
                    url = null;
                }
                TIVImageViewerActivity.this.pendingPath = url;
            } else {
                PageSource source = TIVImageViewerActivity.this.pageSource;
                if (source.opened && source.currentIndex > 0) {
                    bitmap = source.decodeBitmap(source.currentIndex - 1, 1);
                }
                PageSource source2 = TIVImageViewerActivity.this.pageSource;
                if (source2.opened && source2.currentIndex > 0) {
                    source2.currentIndex = source2.currentIndex - 1;
                }
            }
            TIVImageViewerActivity.this.pendingBitmap = bitmap;
            if (!TIVImageViewerActivity.this.finishing) {
                TIVImageViewerActivity.this.viewerHandler.sendEmptyMessage(12290);
            }
        }
    };
    /**
     * Shared by the bottom bar's show and hide animations only; it keeps the overlay's visibility
     * in step with the menu bars.
     */
    public Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationEnd(Animation animation) {
            // Only the end of the bottom bar's hide animation hides the overlay, so it stays
            // clickable while the bars slide out.
            if (!animation.equals(TIVImageViewerActivity.this.showBottomAnim) && animation.equals(TIVImageViewerActivity.this.hideBottomAnim)) {
                TIVImageViewerActivity.this.overlayView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onAnimationStart(Animation animation) {
            // Cancels a pending 4097 so the delayed overlay update cannot undo the state this
            // animation is setting.
            TIVImageViewerActivity.this.viewerHandler.removeMessages(4097);
            if (animation.equals(TIVImageViewerActivity.this.showBottomAnim)) {
                TIVImageViewerActivity.this.overlayView.setVisibility(View.VISIBLE);
            } else {
                animation.equals(TIVImageViewerActivity.this.hideBottomAnim);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };
    /**
     * Gates every JavaScript call into the webtoon page: while false, showPageImage stores its URL
     * in pendingImage, 24577 queues URLs and setFolderListVisible does nothing.
     */
    public boolean pageReady = false;
    /**
     * Last URL handed to showPageImage before the page was ready.
     */
    public String pendingImage = null;
    /**
     * True while the WebView shows animation.html over the viewer; back and key handling treat it
     * as a separate layer.
     */
    public boolean htmlMode = false;
    /**
     * Whether the webtoon list overlay is open; back and the menu key close it first.
     */
    public boolean pageListShown = false;

    /**
     * The static forwarders below give the handler, listeners and inner tasks one-line access to
     * instance state and methods.
     */
    public static void saveRecentEntry(TIVImageViewerActivity activity) {
        activity.saveRecent();
    }

    public static String setFolderName(TIVImageViewerActivity activity, String name) {
        activity.folderName = name;
        return name;
    }

    public static boolean isUriMode(TIVImageViewerActivity activity) {
        return activity.uriMode;
    }

    public static String getSubFolderName(TIVImageViewerActivity activity) {
        return activity.subFolderName;
    }

    public static TIVImageView getPrimaryView(TIVImageViewerActivity activity) {
        return activity.primaryImageView;
    }

    public static TIVImageView getSecondaryView(TIVImageViewerActivity activity) {
        return activity.secondaryImageView;
    }

    /**
     * Creates the secondary image view once, and only when the primary view is hardware
     * accelerated and maxTextureSize is at least 1024; it copies the primary view's split,
     * webtoon, reverse and crop settings.
     */
    public void refreshHardwareView() {
        View view = this.primaryImageView;
        int sdkVersion = Build.VERSION.SDK_INT;
        boolean accelerated = false;
        // isHardwareAccelerated is guarded so a missing method or any failure counts as not
        // accelerated.
        try {
            accelerated = view.isHardwareAccelerated();
        } catch (NoSuchMethodError | Exception e) {
        }
        if (accelerated && this.maxTextureSize >= 1024 && this.secondaryImageView == null) {
            this.dualView = true;
            this.secondaryImageView = (TIVImageView) findViewById(R.id.secondary_image_view);
            this.secondaryImageView.init(this, this.pageSource, this.adShown2, false);
            this.secondaryImageView.setLandscapeAutoSplit(this.landscapeAutoSplit);
            this.secondaryImageView.setPortraitAutoSplit(this.portraitAutoSplit);
            this.secondaryImageView.setWebtoonMode(this.webtoonMode);
            this.secondaryImageView.setPageReverse(this.reverseReading);
            // The secondary view receives bitmaps too large for a texture, so it gets layer type 1
            // while the primary keeps the default.
            this.secondaryImageView.setLayerType(1, null);
            if (!this.webtoonMode && this.cutEnabled && this.cutMargins[0] + this.cutMargins[1] + this.cutMargins[2] + this.cutMargins[3] > 0) {
                this.secondaryImageView.setCropRatios(this.cutMargins, false);
            }
        }
    }

    /**
     * Measures the GL texture limit by creating a throwaway EGL display, config, pbuffer surface
     * and GLES 2 context, reading one integer and then releasing everything in reverse order.
     */
    public int queryMaxTextureSize() {
        int max = 4096;
        try {
            EGLDisplay display = EGL14.eglGetDisplay(0);
            int[] version = new int[2];
            EGL14.eglInitialize(display, version, 0, version, 1);
            int[] attribList = {12351, 12430, 12329, 0, 12352, 4, 12339, 1, 12344};
            EGLConfig[] configs = new EGLConfig[1];
            int[] numConfigs = new int[1];
            EGL14.eglChooseConfig(display, attribList, 0, configs, 0, 1, numConfigs, 0);
            int configCount = numConfigs[0];
            EGLConfig config = configs[0];
            EGLSurface surface = EGL14.eglCreatePbufferSurface(display, config, new int[]{12375, 64, 12374, 64, 12344}, 0);
            int[] contextAttribs = {12440, 2, 12344};
            EGLContext context = EGL14.eglCreateContext(display, config, EGL14.EGL_NO_CONTEXT, contextAttribs, 0);
            // glGetIntegerv needs a current context, so the context is made current first and
            // unbound before the surface and context are destroyed.
            EGL14.eglMakeCurrent(display, surface, surface, context);
            int[] maxTexture = new int[1];
            GLES20.glGetIntegerv(3379, maxTexture, 0);
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(display, surface);
            EGL14.eglDestroyContext(display, context);
            EGL14.eglTerminate(display);
            // Any exception or error leaves the default 4096; if the query silently writes
            // nothing, 0 is returned, which keeps dualView off.
            max = maxTexture[0];
        } catch (Exception | Error e) {
        }
        return max;
    }

    /**
     * Opens the menu only; it does nothing while a load has input disabled, when the long-press
     * menu setting is off, or when the menu is already open.
     */
    public void showMenuIfTapEnabled() {
        if (!this.touchEnabled) {
            return;
        }
        if (!ReaderSettings.isLongPressMenu(this)) {
            return;
        }
        if (!this.menuVisible) {
            setMenuVisible(true);
        }
    }

    /**
     * Releases the overlay only if startAd showed it, so repeated calls from onPause, onDestroy
     * and setDimmed are harmless.
     */
    public final void releaseAd() {
        if (!this.adLoading) {
            return;
        }
        this.adLoading = false;
        if (this.adHelper != null) {
            this.adHelper.hide(this);
        }
    }

    /**
     * Debounces position saving: each call cancels the pending save and schedules a new one, so
     * fast page turns produce one write 500 ms after the last turn.
     */
    public void resetHideTimer() {
        this.viewerHandler.removeMessages(1);
        this.viewerHandler.sendEmptyMessageDelayed(1, 500L);
    }

    /**
     * Writes the current page to the recent list: file books go through
     * ReaderSettings.addRecentEntry, URI books go straight into recentlist_cache; any exception is
     * swallowed and that save is lost.
     */
    public final void saveRecent() {
        try {
            if (this.filePath != null) {
                RecentEntry record = new RecentEntry();
                record.path = this.filePath;
                record.position = this.pageSource.getCurrentName();
                record.pageCount = this.pageSource.getCount();
                // Stored page numbers are 1-based, so index 0 is written as 1; PageLoadTask
                // subtracts 1 when it reads currentpage back.
                record.index = this.pageSource.getCurrentIndex() + 1;
                // archiveType 16 is stored as type 3; every other type is stored as 4.
                if (this.pageSource.archiveType == 16) {
                    record.type = 3;
                } else {
                    record.type = 4;
                }
                ReaderSettings.addRecentEntry(this.dbHelper, record);
            } else if (this.uriMode) {
                Date date = Calendar.getInstance().getTime();
                String dateString = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
                // Doubling each apostrophe keeps the URI inside the single-quoted SQL literal;
                // String.valueOf turns a null URI into the text "null".
                String escapedUri = String.valueOf(this.uriString).replace("'", "''");
                String sql = "SELECT * FROM recentlist_cache WHERE path = '" + escapedUri + "'";
                Cursor cursor = this.dbHelper.query(sql);
                boolean hasData = cursor.getCount() > 0;
                cursor.close();
                // Deleting an existing row before inserting keeps one row per URI and gives it a
                // fresh rdate.
                if (hasData) {
                    String sql2 = "DELETE FROM recentlist_cache WHERE path = '" + escapedUri + "'";
                    this.dbHelper.execute(sql2);
                }
                String sql3 = "INSERT INTO recentlist_cache(viewer_type, path, file_type, rdate, position, totalpage, currentpage) VALUES(1, '"
                        + escapedUri + "', 4, '" + dateString + "', '" + DbManager.escapeQuotes(this.pageSource.getCurrentName()) + "', " + this.pageSource.getCount() + "," + (this.pageSource.getCurrentIndex() + 1) + ")";
                this.dbHelper.execute(sql3);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Enabling requires a nonzero interval and shows an error toast otherwise; the first tick
     * fires one second later, and removing pending ticks first keeps two countdowns from running
     * at once.
     */
    public final void setAutoRead(boolean enable) {
        if (enable) {
            if (this.autoReadMinute == 0 && this.autoReadSecond == 0) {
                showResToast(R.string.error_auto_read_time_0_0);
                return;
            }
            this.autoReadRunning = enable;
            // For 2 minutes 5 seconds the total is 125 seconds and the timer first shows 02:05.
            this.autoReadTotal = (this.autoReadMinute * 60) + this.autoReadSecond;
            this.autoReadRemaining = this.autoReadTotal;
            this.timerText.setVisibility(View.VISIBLE);
            this.timerText.setText(String.format("%02d:%02d", Integer.valueOf(this.autoReadMinute), Integer.valueOf(this.autoReadSecond)));
            this.timerPanel.setVisibility(View.VISIBLE);
            this.timerPanel.bringToFront();
            this.viewerHandler.removeMessages(16385);
            this.viewerHandler.sendEmptyMessageDelayed(16385, 1000L);
            return;
        }
        // Disabling hides the timer and drops any pending tick, so a countdown in progress is
        // discarded.
        this.autoReadRunning = enable;
        this.timerText.setVisibility(View.GONE);
        this.timerPanel.setVisibility(View.GONE);
        this.viewerHandler.removeMessages(16385);
    }

    /**
     * true writes 0.0 to buttonBrightness and false writes -1.0, the negative value that returns
     * button lighting to the system default.
     */
    public final void setButtonBrightness(boolean enableMode) {
        int apiVersion = Build.VERSION.SDK_INT;
        Window w = getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.buttonBrightness = enableMode ? 0.0f : -1.0f;
        w.setAttributes(lp);
    }

    /**
     * Input lock used around every load: false blocks taps on both image views and the WebView,
     * and also keys through handleKeyCode and onKeyUp; the secondary view is only touched when
     * dualView is set.
     */
    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
        this.primaryImageView.setTouchEnable(this.touchEnabled);
        if (this.dualView) {
            this.secondaryImageView.setTouchEnable(this.touchEnabled);
        }
        if (this.webView != null) {
            this.webView.setEnabled(enabled);
        }
    }

    /**
     * Recomputes webtoon and WebView flags, either forced on for .WTZ books or from settings,
     * where webtoon style 1 selects WebView rendering, then switches visible views and crop to
     * match.
     */
    public final void applyReadingMode(boolean forceWebtoon) {
        if (forceWebtoon) {
            this.webtoonMode = true;
            this.useWebView = true;
        } else {
            this.webtoonMode = ReaderSettings.isWebtoonMode(this);
            if (this.webtoonMode) {
                this.useWebView = ReaderSettings.getWebtoonStyle(this) == 1;
            } else {
                this.useWebView = false;
            }
        }
        if (this.useWebView) {
            this.primaryImageView.setImageBitmap(null);
            this.primaryImageView.setVisibility(View.GONE);
            if (this.dualView) {
                this.secondaryImageView.setImageBitmap(null);
                this.secondaryImageView.setVisibility(View.GONE);
            }
            if (this.pageInfoText != null) {
                this.pageInfoText.setVisibility(View.GONE);
            }
            if (this.webView != null) {
                this.webView.setVisibility(View.VISIBLE);
            }
            this.arrowImage.setVisibility(View.GONE);
        } else {
            this.currentImageView.setVisibility(View.VISIBLE);
            if (this.webView != null) {
                this.webView.setVisibility(View.GONE);
            }
            if (this.pageInfoText != null) {
                this.pageInfoText.setVisibility(View.VISIBLE);
                this.pageInfoText.setText("");
            }
        }
        // useWebtoon means webtoon layout drawn by the image views; there the crop is cleared,
        // while plain paging gets the margins back, and neither happens when the margins sum to
        // zero.
        boolean useWebtoon = this.webtoonMode && !this.useWebView;
        this.primaryImageView.setWebtoonMode(useWebtoon);
        if (this.dualView) {
            this.secondaryImageView.setWebtoonMode(useWebtoon);
        }
        if (this.cutEnabled && this.cutMargins[0] + this.cutMargins[1] + this.cutMargins[2] + this.cutMargins[3] > 0) {
            if (useWebtoon) {
                this.primaryImageView.setCropRatios(null, false);
                if (this.dualView) {
                    this.secondaryImageView.setCropRatios(null, false);
                }
                return;
            }
            this.primaryImageView.setCropRatios(this.cutMargins, false);
            if (this.dualView) {
                this.secondaryImageView.setCropRatios(this.cutMargins, false);
            }
        }
    }

    /**
     * The flag changes even when webView is null, but nothing is loaded in that case.
     */
    public final void setHtmlMode(boolean htmlModeOn) {
        if (this.htmlMode == htmlModeOn) {
            return;
        }
        this.htmlMode = htmlModeOn;
        if (this.webView == null) {
            return;
        }
        if (this.htmlMode) {
            // The cache is cleared before loading animation.html so a rewritten file is read
            // afresh; leaving loads none.html so the animation does not keep running hidden.
            this.webView.clearCache(true);
            this.webView.setVisibility(View.VISIBLE);
            this.webView.loadUrl("file://" + getFilesDir() + "/animation.html");
        } else {
            this.webView.setVisibility(View.GONE);
            this.webView.loadUrl("file://" + getFilesDir() + "/none.html");
        }
    }

    /**
     * Switches to the fallback banner: adAllowed false makes message 20482 call showAd(false), and
     * a tap on the count text hides the banner.
     */
    @Override
    public void onAdFallback() {
        this.adAllowed = false;
        findViewById(R.id.ad_layout).setVisibility(View.VISIBLE);
        this.adShown2 = true;
        this.viewerHandler.sendEmptyMessageDelayed(20482, 50L);
        findViewById(R.id.ad_count_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TIVImageViewerActivity.this.findViewById(R.id.ad_layout).setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back unwinds one layer per press in a fixed order: animation page, filter panel (mode 2 to
     * 1, then 1 to 0), cut editor, auto-read, menu, webtoon list, and only then leaves.
     */
    @Override
    public void onBackPressed() {
        if (this.htmlMode) {
            setHtmlMode(false);
            return;
        }
        ImageFilterPanel panel = this.pageController;
        int mode = panel.mode;
        if (mode == 2) {
            panel.setMode(1);
            return;
        }
        if (mode == 1) {
            panel.setMode(0);
            return;
        }
        if (this.cutMode) {
            setCutMode(false);
            return;
        }
        if (this.autoReadRunning) {
            setAutoRead(false);
            return;
        }
        if (this.menuVisible) {
            setMenuVisible(false);
            return;
        }
        if (this.pageListShown) {
            setFolderListVisible(false);
            return;
        }
        // finishing is set before super so worker threads stop posting pages and onDestroy
        // releases the ad overlay.
        this.finishing = true;
        super.onBackPressed();
    }

    /**
     * The current image view re-lays out its bitmap for the new screen size.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.currentImageView != null) {
            this.currentImageView.refreshLayout(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A normal start supplies PATH (folder), FILEPATH (book) and POSITION (page name);
        // FILEPATH missing means URI mode.
        String folderPath = intent.getStringExtra("PATH");
        this.filePath = intent.getStringExtra("FILEPATH");
        this.savedPosition = intent.getStringExtra("POSITION");
        String html = "";
        // After process death only FILEPATH is restored; the position is dropped so PageLoadTask
        // looks it up in the database, and the folder is rebuilt from the file's parent.
        if (savedInstanceState != null) {
            this.filePath = savedInstanceState.getString("FILEPATH");
            this.savedPosition = null;
            // Appending "" turns a null path into the text "null", so a missing entry also fails
            // the existence check and finishes the activity.
            File file = new File(this.filePath + "");
            if (!file.exists()) {
                finish();
                showTextToastFor("Can't find file", Toast.LENGTH_SHORT);
                return;
            }
            folderPath = file.getParent() + "/";
        }
        // Without a file path the activity runs only for a URI handoff with an existing cache
        // file; anything else finishes at once.
        if (this.filePath == null) {
            this.uriMode = intent.getBooleanExtra("URI_IS_CALLED", false);
            if (!this.uriMode) {
                finish();
                return;
            }
            this.savedPosition = null;
            this.uriString = intent.getStringExtra("URI_STRING");
            this.uriCachePath = intent.getStringExtra("URI_CACHE_PATH");
            if (!new File(this.uriCachePath).exists()) {
                finish();
                return;
            }
        }
        requestWindowFeature(1);
        // When the status-bar setting is off, the window gets flag 1024 and the base class enters
        // fullscreen; onResume toggles both when the setting changes.
        this.fullScreen = ReaderSettings.isAnnunciationSupported(this);
        if (!this.fullScreen) {
            getWindow().setFlags(1024, 1024);
            setFullscreenMode(true);
        }
        this.reverseReading = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_set_reverse", false);
        this.orientationSetting = ReaderSettings.getImageDirection(this);
        this.landscapeAutoSplit = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_set_landscape", false);
        this.portraitAutoSplit = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_set_portrait", true);
        this.webtoonMode = ReaderSettings.isWebtoonMode(this);
        if (!this.webtoonMode) {
            this.useWebView = false;
        } else {
            this.useWebView = ReaderSettings.getWebtoonStyle(this) == 1;
        }
        String str = this.filePath;
        // The check needs at least five characters and compares the last four without case, so
        // "a.wtz" and "/x/B.WTZ" both force webtoon WebView mode.
        if (str != null && str.length() >= 5) {
            String ext = this.filePath.substring(this.filePath.length() - 4).toUpperCase();
            if (ext.equals(".WTZ")) {
                this.wtzFile = true;
            }
        }
        if (this.wtzFile) {
            this.webtoonMode = true;
            this.useWebView = true;
        }
        // Values 1 to 4 lock the orientation here; any other value leaves the manifest default,
        // while onResume requests unspecified for those values.
        int i = this.orientationSetting;
        if (i == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (i == 2) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (i == 3) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        } else if (i == 4) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        }
        this.screenOffMillis = ReaderSettings.getScreenOffTimeMillis(this);
        initIdleTimeout(this.screenOffMillis);
        if (this.screenOffMillis != 0) {
            getWindow().addFlags(128);
        } else {
            getWindow().clearFlags(128);
        }
        this.buttonBrightnessOn = ReaderSettings.isButtonBacklightEnabled(this);
        if (this.buttonBrightnessOn) {
            setButtonBrightness(true);
        }
        setContentView(R.layout.activity_image_viewer);
        this.dbHelper = new DbManager(this);
        this.dbHelper.open();
        // Last paths are recorded only for files; URI mode has no folder path to save.
        if (this.filePath != null) {
            ReaderSettings.saveLastPaths(this.dbHelper, folderPath, this.filePath);
        }
        this.pageSource = new PageSource(this, this);
        // A brightness of 1 to 255 is scaled to 0..1, e.g. 128 gives about 0.502; 0 or
        // out-of-range values leave the window's brightness alone.
        int brightnessSetting = ReaderSettings.brightness;
        if (brightnessSetting > 0 && brightnessSetting <= 255) {
            Window window = getWindow();
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.screenBrightness = ((float) brightnessSetting) / 255.0f;
            window.setAttributes(layoutParams);
        }
        // The floating button opens the menu but cannot close it, and is ignored while a load has
        // touch disabled.
        initFloatingButton((FrameLayout) findViewById(R.id.view_0181), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TIVImageViewerActivity.this.touchEnabled) {
                    return;
                }
                if (!TIVImageViewerActivity.this.menuVisible) {
                    TIVImageViewerActivity.this.setMenuVisible(true);
                }
            }
        });
        // The arrow image opens the animation page only for an animated source and only while
        // input is enabled.
        this.arrowImage = (ImageView) findViewById(R.id.arrow_image);
        this.arrowImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TIVImageViewerActivity.this.touchEnabled) {
                    return;
                }
                if (!TIVImageViewerActivity.this.pageSource.animated) {
                    return;
                }
                TIVImageViewerActivity.setHtmlModeStatic(TIVImageViewerActivity.this, true);
            }
        });
        this.showBottomAnim = AnimationUtils.loadAnimation(this, R.anim.bottom_show);
        this.hideBottomAnim = AnimationUtils.loadAnimation(this, R.anim.bottom_hide);
        this.showTopAnim = AnimationUtils.loadAnimation(this, R.anim.top_show);
        this.hideTopAnim = AnimationUtils.loadAnimation(this, R.anim.top_hide);
        this.showBottomAnim.setAnimationListener(this.animationListener);
        this.hideBottomAnim.setAnimationListener(this.animationListener);
        this.showCutAnim = AnimationUtils.loadAnimation(this, R.anim.cut_panel_show);
        this.hideCutAnim = AnimationUtils.loadAnimation(this, R.anim.cut_panel_hide);
        // The cut panel is hidden only when its slide-out animation ends, so it stays visible
        // while animating.
        this.hideCutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                try {
                    TIVImageViewerActivity.this.findViewById(R.id.cut_layout).setVisibility(View.GONE);
                } catch (Exception ignored) {}
            }
        });
        findViewById(R.id.page_list_layout).setOnClickListener(new ImageViewerClickListener(this));
        this.pageAdapter = new PageAdapter(this);
        this.pageList = (ListView) findViewById(R.id.page_list);
        this.pageList.setAdapter(this.pageAdapter);
        this.pageList.setOnItemClickListener(new ImageItemClickListener(this));
        // Any exception or error while creating the WebView leaves webView null, and the later
        // uses in this class check for null before touching it.
        this.webView = null;
        try {
            this.webView = new WebView(this);
            this.webView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
            this.webView.setVisibility(View.GONE);
            ((FrameLayout) findViewById(R.id.view_0183)).addView(this.webView);
        } catch (Exception ignored) {
            ignored.printStackTrace();
            this.webView = null;
        } catch (NoClassDefFoundError error) {
            error.printStackTrace();
            this.webView = null;
        } catch (Error e2) {
            e2.printStackTrace();
            this.webView = null;
        }
        if (this.webView != null) {
            this.webView.setBackgroundColor(-16777216);
            if (Build.VERSION.SDK_INT >= 26) {
                this.webView.getSettings().setSafeBrowsingEnabled(false);
            }
            // JavaScript is required because the page is driven entirely through javascript: URLs.
            this.webView.getSettings().setJavaScriptEnabled(true);
            this.webView.getSettings().setCacheMode(2);
            this.webView.clearCache(true);
            this.webView.setWebChromeClient(new WebAlertClient(this));
            this.webView.setWebViewClient(new WebPageClient(this));
            this.webView.setOnLongClickListener(new WebLongClickListener(this));
            WebView pageView = this.webView;
            PageSource source = this.pageSource;
            // Reuse a previously written webtoon page if it is complete, otherwise write it again
            if (source.webtoonPageUrl == null) {
                File pageFile = source.context.getFileStreamPath("webtoon_download.html");
                if (pageFile != null && pageFile.exists()) {
                    boolean complete = false;
                    try {
                        FileInputStream stream = source.context.openFileInput("webtoon_download.html");
                        InputStreamReader reader = new InputStreamReader(stream);
                        BufferedReader bufferedReader = new BufferedReader(reader);
                        while (true) {
                            String line = bufferedReader.readLine();
                            if (line == null) {
                                break;
                            }
                            html = html + line;
                        }
                        // readLine drops line breaks, so the test is whether the joined text ends
                        // in "</html>"; a truncated file fails it and is rewritten below.
                        complete = html.endsWith("</html>");
                        bufferedReader.close();
                        reader.close();
                        stream.close();
                    } catch (Exception e) {
                    }
                    if (complete) {
                        source.webtoonPageUrl = "file://" + source.context.getFilesDir() + "/" + "webtoon_download.html";
                    }
                }
                if (source.webtoonPageUrl == null) {
                    Resources resources = source.context.getResources();
                    // The generated page exposes movePage, which reports through alert() to the
                    // WebChromeClient set above, setImagesInfo, which builds one loading
                    // placeholder per image, setImageUrl, which replaces placeholder index with an
                    // img, and setMargin; a repeated index finds no placeholder left to replace.
                    String pageHtml = "<!DOCTYPE html><html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width,initial-scale=1.0,maximum-scale=1.0,minimum-scale=1.0,user-scalable=no'>\n<style type='text/css'>body {    -webkit-user-select: none;}body, input, textarea, select, button, table {    font-family: '\ub098\ub214\uace0\ub515',NanumGothic,'\ub9d1\uc740 \uace0\ub515','Malgun Gothic','\ub3cb\uc6c0',Dotum,'\uad74\ub9bc',Gulim,Helvetica,sans-serif;}body, input, textarea, select, button, table {    font-size: 14px;    line-height: 1.25em;}a {    color: #000;    text-decoration: none;}em, address {    font-style: normal;}.disable {    color:#606060;}div {    display: block;}#btn_area {    overflow: hidden;    width: 140px;    margin: 20px auto 0;}#page_move_frame div {    height: 50px;    padding: 10px 10px;    background: #E0E0E0;}#page_move_frame div ul {    display: table;    width: 100%;    margin: 10px 0;    padding:0;}#page_move_frame div ul li {    display: table-cell;    width:25%}#page_move_frame div ul li a {    display: inline-block;    width: 100%;    height: 30px;    border: 1px solid #909090;    border-radius: 3px;    background: #FFF;    text-align: center;}#page_move_frame ul li a span {    display: block;    height: 32px;    margin: 0;    line-height: 31px;    font-size: 12px;    font-weight: bold;    color: #000;}#writer_word_frame {    text-align:left;    border: 1px solid;    margin: 0 2% 20px;    border-width: 1px 0 0;    line-height:1.5em;    font-size: 14px;}#writer_title {    font-weight: bold;    font-size: 15px;}#writer_word {    white-space:pre-wrap;}.title_frame {    padding: 1px;    background: #E0E0E0;    color:#333;}.title_frame h1 {    height: 30px;    line-height: 30px;    font-size: 15px;    text-align: center;}.pl {    top: 11px;    left: 5px;}.pr {    top: 18px;    right: 5px;}.pl, .pr, .pr2 {    position: absolute;    white-space: nowrap;}.title_frame .pl .btn_bx {    height: 30px;    padding: 0 10px 0 10px;    line-height: 30px;}.btn_bx {    display: inline-block;    min-width: 30px;    border: 1px solid #888;    background: #fff;    font-size: 13px;    color: #444;    text-align: center;}#title_page_info {    font-size: 12px;}</style>\n<script type='text/javascript'>\n    var nImageCount = 0;\n    function movePage(index) {\n        alert('PAGE_MOVE:' + index);\n        return false;\n    }\n    function hiddenControl(id) {\n        var control = document.getElementById(id);\n        control.style.display='none';\n    }\n    function setImagesInfo(title, image_count, list_index, list_count, prev_visible, next_visible) {\n        nImageCount = image_count;\n        var idTitle = document.getElementById('title');\n        idTitle.innerHTML = title;\n        var button = document.getElementById('btn_list');\n        if(list_count > 1) {\n            button.style.visibility='visible';\n        }else{\n            button.style.visibility='hidden';\n        }\n        var frame = document.getElementById('image_frame');\n        var strImages = '';\n        for(var i=0; i<image_count; i++) {\n            //strImages += \"<img id='image_main\" + i + \"' src='"
                            + source.context.getFilesDir()
                            + "/loading.gif' >\"; \n            strImages += \"<div id='loadingImg\" + i + \"' style='left:50%; top:40%; width:100%;'>\"; \n            strImages += \"<p style='text-align:center;'><img src='"
                            + source.context.getFilesDir()
                            + "/loading_black.gif' style='width:30px; height:auto; border:0px'/></p>\"; \n            strImages += \"</div>\"; \n        }\n        frame.innerHTML = strImages;\n        window.scrollTo(0,0);\n        var pageInfo = document.getElementById('page_info');\n        pageInfo.innerHTML = (list_index+1) + '  /  ' + list_count;\n        pageInfo = document.getElementById('title_page_info');\n        pageInfo.innerHTML = (list_index+1) + ' of ' + list_count;\n        var frmButton = document.getElementById('page_move_frame');\n        if(prev_visible) {\n            button = document.getElementById('btn_prev');\n            button.style.visibility='visible';\n        }\n        if(next_visible) {\n            button = document.getElementById('btn_next');\n            button.style.visibility='visible';\n        }\n        button = document.getElementById('page_move_frame');\n        if(prev_visible || next_visible) button.style.visibility='visible';\n    }\n    function setImageUrl(index, url) {\n        var frame = document.getElementById('image_frame');\n        var loading = document.getElementById('loadingImg' + index);\n        var img = document.createElement('img');\n        img.src = url;\n        img.style.width = '100%';\n        img.style.display = 'block';\n        frame.replaceChild(img, loading);\n        if((index+1) >= nImageCount) {\n            var button = document.getElementById('btn_improve');\n            button.style.visibility='visible';\n        }\n    }\n    function setMargin(value) {\n        var frame = document.getElementById('image_frame');\n        frame.style.padding = '0px ' + value + 'px 0px ' + value + 'px';\n    }\n</script>\n</head>\n<body style='margin: 0; background-color:black;color:white'>\n"
                            + "<div class='title_frame'>\n<h1><span id='title'></span></h1>\n<div id='btn_list' class='pl' style='visibility:hidden'><a href='javascript:movePage(5)' class='btn_bx'><span class='pv'>"
                            + resources.getString(R.string.webtoon_list)
                            + "</span></a></div>\n<div id='btn_list' class='pr' ><span id='title_page_info' class='pv'>1 of 30</span></div>\n</div>"
                            + "<div id='image_frame'>\n"
                            + "</div>\n<div id='page_info' style='height:auto; padding:10px' align='center'>\n</div>\n"
                            + "<div id='page_move_frame' style='visibility:hidden;'>\n<div>\n<ul>\n<li id='btn_prev' style='visibility:hidden;'><a href='javascript:movePage(2);'><span>"
                            + resources.getString(R.string.webtoon_prev)
                            + "</span></a></li>\n<li id='btn_improve' style='visibility:hidden;'><a href='javascript:movePage(4);'><span>"
                            + resources.getString(R.string.webtoon_improve_image)
                            + "</span></a></li>\n<li id='btn_next' style='visibility:hidden;'><a href='javascript:movePage(3);'><span>"
                            + resources.getString(R.string.webtoon_next)
                            + "</span></a></li>\n</ul>\n</div>\n</div>\n</body>\n</html>\n";
                    // An existing file is deleted and rewritten; webtoonPageUrl is set afterwards
                    // whether or not the write succeeded.
                    File oldFile = source.context.getFileStreamPath("webtoon_download.html");
                    if (oldFile != null && oldFile.exists()) {
                        oldFile.delete();
                    }
                    try {
                        OutputStream stream = source.context.openFileOutput("webtoon_download.html", 0);
                        stream.write(pageHtml.getBytes());
                        stream.close();
                    } catch (Exception e) {
                    }
                    source.webtoonPageUrl = "file://" + source.context.getFilesDir() + "/" + "webtoon_download.html";
                }
            }
            pageView.loadUrl(source.webtoonPageUrl);
        }
        this.overlayView = findViewById(R.id.overlay_view);
        this.bottomBar = findViewById(R.id.bottom_bar);
        this.topBar = findViewById(R.id.top_bar);
        this.pageInfoText = (StrokeTextView) findViewById(R.id.page_info_text);
        this.pageInfoText.setShowStroke(true);
        this.pageInfoText.setStrokeColor(-8355712);
        this.pageInfoText.setStrokeWidth(2.0f);
        this.timerText = (StrokeTextView) findViewById(R.id.timer_text);
        this.timerText.setShowStroke(true);
        this.timerText.setStrokeColor(-8355712);
        this.timerText.setStrokeWidth(2.0f);
        // Maps each menu button to an action and hides the menu: back opens settings (command 0),
        // list opens the webtoon list or the page-move dialog (2), timer is 3, page opens the
        // filter panel (5), info shows file details (6).
        View.OnClickListener menuClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.overlay_view:
                        if (TIVImageViewerActivity.this.menuVisible) {
                            TIVImageViewerActivity.this.setMenuVisible(false);
                        }
                        return;
                    case R.id.back_btn:
                        TIVImageViewerActivity.handleMenuStatic(TIVImageViewerActivity.this, 0);
                        TIVImageViewerActivity.this.setMenuVisible(false);
                        return;
                    case R.id.list_btn:
                        if (TIVImageViewerActivity.this.useWebView) {
                            TIVImageViewerActivity.this.setFolderListVisible(true);
                        } else {
                            TIVImageViewerActivity.this.handleMenuCommand(2);
                        }
                        TIVImageViewerActivity.this.setMenuVisible(false);
                        return;
                    case R.id.cut_btn:
                        TIVImageViewerActivity.setCutModeStatic(TIVImageViewerActivity.this, true);
                        TIVImageViewerActivity.this.setMenuVisible(false);
                        return;
                    case R.id.timer_btn:
                        TIVImageViewerActivity.handleMenuStatic(TIVImageViewerActivity.this, 3);
                        TIVImageViewerActivity.this.setMenuVisible(false);
                        return;
                    case R.id.page_btn:
                        TIVImageViewerActivity.handleMenuStatic(TIVImageViewerActivity.this, 5);
                        TIVImageViewerActivity.this.setMenuVisible(false);
                        return;
                    case R.id.info_btn:
                        TIVImageViewerActivity.handleMenuStatic(TIVImageViewerActivity.this, 6);
                        TIVImageViewerActivity.this.setMenuVisible(false);
                        return;
                    default:
                        return;
                }
            }
        };
        this.overlayView.setOnClickListener(menuClickListener);
        TouchHighlightListener touchListener = new TouchHighlightListener();
        touchListener.setPressedBackground(ContextCompat.getColor(this, R.color.pressed_background));
        touchListener.setNormalBackground(Color.argb(255, 36, 36, 36));
        View backBtn = findViewById(R.id.back_btn);
        backBtn.setOnClickListener(menuClickListener);
        backBtn.setOnTouchListener(touchListener);
        View listBtn = findViewById(R.id.list_btn);
        listBtn.setOnClickListener(menuClickListener);
        listBtn.setOnTouchListener(touchListener);
        View cutBtn = findViewById(R.id.cut_btn);
        cutBtn.setOnClickListener(menuClickListener);
        cutBtn.setOnTouchListener(touchListener);
        View timerBtn = findViewById(R.id.timer_btn);
        timerBtn.setOnClickListener(menuClickListener);
        timerBtn.setOnTouchListener(touchListener);
        View pageBtn = findViewById(R.id.page_btn);
        pageBtn.setOnClickListener(menuClickListener);
        pageBtn.setOnTouchListener(touchListener);
        View infoBtn = findViewById(R.id.info_btn);
        // File details need filePath (dialog type 2 builds a File from it), so in URI mode the
        // info button is greyed and gets no listeners.
        if (this.filePath == null) {
            ((TextView) infoBtn).setTextColor(-12303292);
        } else {
            infoBtn.setOnClickListener(menuClickListener);
            infoBtn.setOnTouchListener(touchListener);
        }
        SharedPreferences preferences = getSharedPreferences("common", Context.MODE_PRIVATE);
        // Below SDK 17 the EGL14 classes are unavailable, so the same measurement is done through
        // EGL10 with a GLES 1 context; it keeps the 4096 default on failure.
        if (Build.VERSION.SDK_INT < 17) {
            int max = 4096;
            try {
                EGL10 egl = (EGL10) javax.microedition.khronos.egl.EGLContext.getEGL();
                javax.microedition.khronos.egl.EGLDisplay dpy = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
                egl.eglInitialize(dpy, new int[2]);
                int[] attribList = {12351, 12430, 12329, 0, 12339, 1, 12344};
                javax.microedition.khronos.egl.EGLConfig[] configs = new javax.microedition.khronos.egl.EGLConfig[1];
                int[] numConfig = new int[1];
                egl.eglChooseConfig(dpy, attribList, configs, 1, numConfig);
                int configCount = numConfig[0];
                javax.microedition.khronos.egl.EGLConfig config = configs[0];
                javax.microedition.khronos.egl.EGLSurface surface = egl.eglCreatePbufferSurface(dpy, config, new int[]{12375, 64, 12374, 64, 12344});
                int[] contextAttribs = {12440, 1, 12344};
                javax.microedition.khronos.egl.EGLContext context = egl.eglCreateContext(dpy, config, EGL10.EGL_NO_CONTEXT, contextAttribs);
                egl.eglMakeCurrent(dpy, surface, surface, context);
                int[] maxTexture = new int[1];
                GLES10.glGetIntegerv(3379, maxTexture, 0);
                egl.eglMakeCurrent(dpy, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
                egl.eglDestroySurface(dpy, surface);
                egl.eglDestroyContext(dpy, context);
                egl.eglTerminate(dpy);
                max = maxTexture[0];
            } catch (Exception | Error ignored) {
            }
            this.maxTextureSize = max;
        } else {
            this.maxTextureSize = queryMaxTextureSize();
        }
        this.firstTime = preferences.getBoolean("IMAGE_FIRST_TIME", true);
        this.brightnessLevel = preferences.getInt("IMAGE_SCREEN_BRIGHTNESS", 0);
        this.autoReadMinute = preferences.getInt("IMAGE_AUTO_READ_MINUTE", 0);
        this.autoReadSecond = preferences.getInt("IMAGE_AUTO_READ_SECOND", 30);
        this.cutMargins[0] = preferences.getInt("IMAGE_CUT_LEFT", 0);
        this.cutMargins[1] = preferences.getInt("IMAGE_CUT_RIGHT", 0);
        this.cutMargins[2] = preferences.getInt("IMAGE_CUT_TOP", 0);
        this.cutMargins[3] = preferences.getInt("IMAGE_CUT_BOTTOM", 0);
        this.cutEnabled = preferences.getBoolean("IMAGE_CUT_USE", true);
        this.cutMessageEnabled = preferences.getBoolean("IMAGE_CUT_MSG", true);
        TextView brightText = (TextView) findViewById(R.id.bright_text);
        // Brightness is stored as dimming: level 0 shows 100%, and a stored 30 sets the slider to
        // 70 and the label to "(70%)".
        brightText.setText("(" + (100 - this.brightnessLevel) + "%)");
        SeekBar brightnessBar = (SeekBar) findViewById(R.id.brightness_bar);
        brightnessBar.setProgress(100 - this.brightnessLevel);
        brightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // A slider value of 80 stores level 20, updates the label, and pushes the
                    // level to the overlay and the dim layer when they are active.
                    TIVImageViewerActivity.this.brightnessLevel = 100 - progress;
                    ((TextView) TIVImageViewerActivity.this.findViewById(R.id.bright_text)).setText("(" + progress + "%)");
                    if (TIVImageViewerActivity.this.adLoading && TIVImageViewerActivity.this.adHelper != null) {
                        TIVImageViewerActivity.this.adHelper.setBrightness(TIVImageViewerActivity.this.brightnessLevel);
                    }
                    if (TIVImageViewerActivity.this.brightnessManaged) {
                        TIVImageViewerActivity.this.setDimOpacity(TIVImageViewerActivity.this.brightnessLevel);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (!TIVImageViewerActivity.this.brightnessManaged) {
                    // Permission is checked again when a drag starts, in case it was granted since
                    // onResume.
                    TIVImageViewerActivity.this.brightnessManaged = AppUtils.canDrawOverlay((Context) TIVImageViewerActivity.this);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int newBrightness = TIVImageViewerActivity.this.brightnessLevel;
                SharedPreferences.Editor editor = TIVImageViewerActivity.this.getSharedPreferences("common", Context.MODE_PRIVATE).edit();
                editor.putInt("IMAGE_SCREEN_BRIGHTNESS", newBrightness);
                editor.commit();
                // The level is saved on release, and overlay permission is requested then.
                AppUtils.requestOverlayPermission(TIVImageViewerActivity.this);
            }
        });
        this.loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        this.timerPanel = findViewById(R.id.timer_panel);
        // While auto-read runs, pressing the timer pauses the countdown and releasing it resumes
        // the tick without resetting autoReadRemaining; returning true consumes the touch.
        this.timerPanel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (!TIVImageViewerActivity.this.autoReadRunning) {
                    return false;
                }
                if (motionEvent.getPointerCount() == 1) {
                    int action = motionEvent.getAction();
                    if (action == MotionEvent.ACTION_DOWN) {
                        TIVImageViewerActivity.this.viewerHandler.removeMessages(16385);
                    } else if (action == MotionEvent.ACTION_UP) {
                        if (TIVImageViewerActivity.this.touchEnabled) {
                            TIVImageViewerActivity.this.viewerHandler.removeMessages(16385);
                            TIVImageViewerActivity.this.viewerHandler.sendEmptyMessageDelayed(16385, 1000L);
                        }
                    }
                }
                return true;
            }
        });
        // The banner is hidden when the flag check fails or the user is premium; the keep-alive
        // runs only when both hold, otherwise the banner starts after 50 ms.
        if (!ApiClient.isAdFlagBelow2000(this) || ApiClient.isPremium(this)) {
            findViewById(R.id.ad_layout).setVisibility(View.GONE);
            this.adShown2 = false;
            if (ApiClient.isAdFlagBelow2000(this) && ApiClient.isPremium(this)) {
                scheduleKeepAlive();
            }
        } else {
            this.viewerHandler.sendEmptyMessageDelayed(20482, 50L);
            findViewById(R.id.ad_count_text).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TIVImageViewerActivity.this.findViewById(R.id.ad_layout).setVisibility(View.GONE);
                }
            });
        }
        this.primaryImageView = (TIVImageView) findViewById(R.id.primary_image_view);
        // The primary view starts as the current view and takes its split, webtoon and reverse
        // settings from the values just read.
        this.primaryImageView.init(this, this.pageSource, this.adShown2, true);
        this.primaryImageView.setLandscapeAutoSplit(this.landscapeAutoSplit);
        this.primaryImageView.setPortraitAutoSplit(this.portraitAutoSplit);
        this.primaryImageView.setWebtoonMode(this.webtoonMode);
        this.primaryImageView.setPageReverse(this.reverseReading);
        this.currentImageView = this.primaryImageView;
        // When hardware acceleration is switched off in settings, the current view gets layer type
        // 1; a missing method or failure is ignored.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_set_hardware_acceleration_off", false)) {
            try {
                int sdkVersion = Build.VERSION.SDK_INT;
                this.currentImageView.setLayerType(1, null);
            } catch (NoSuchMethodError | Exception e9) {
            }
        }
        this.cutLabels[0] = getResources().getString(R.string.image_cut_left);
        this.cutLabels[1] = getResources().getString(R.string.image_cut_right);
        this.cutLabels[2] = getResources().getString(R.string.image_cut_top);
        this.cutLabels[3] = getResources().getString(R.string.image_cut_bottom);
        this.cutLayout = findViewById(R.id.cut_layout);
        this.cutView = (TIVImageCutView) findViewById(R.id.cut_view);
        try {
            int sdkVersion = Build.VERSION.SDK_INT;
            this.cutView.setLayerType(1, null);
        } catch (NoSuchMethodError | Exception ignored) {
        }
        this.cutValueTexts[0] = (TextView) findViewById(R.id.cut_value_texts_2);
        this.cutValueTexts[1] = (TextView) findViewById(R.id.cut_value_texts_3);
        this.cutValueTexts[2] = (TextView) findViewById(R.id.cut_value_texts_4);
        this.cutValueTexts[3] = (TextView) findViewById(R.id.cut_value_texts);
        this.cutPlusButtons[0] = findViewById(R.id.cut_plus_buttons_2);
        this.cutPlusButtons[1] = findViewById(R.id.cut_plus_buttons_3);
        this.cutPlusButtons[2] = findViewById(R.id.cut_plus_buttons_4);
        this.cutPlusButtons[3] = findViewById(R.id.cut_plus_buttons);
        this.cutMinusButtons[0] = findViewById(R.id.cut_minus_buttons_2);
        this.cutMinusButtons[1] = findViewById(R.id.cut_minus_buttons_3);
        this.cutMinusButtons[2] = findViewById(R.id.cut_minus_buttons_4);
        this.cutMinusButtons[3] = findViewById(R.id.cut_minus_buttons);
        this.useCutCheck = (CheckBox) findViewById(R.id.use_cut_check);
        this.showCutMsgCheck = (CheckBox) findViewById(R.id.show_cut_msg_check);
        this.useCutCheck.setChecked(this.cutEnabled);
        this.showCutMsgCheck.setChecked(this.cutMessageEnabled);
        this.cutLayout.setVisibility(View.GONE);
        View.OnClickListener cutClickListener = new MarginClickListener(this);
        // Each label is a format string filled with its margin and followed by "%"; the same click
        // listener serves all eight buttons.
        for (int i2 = 0; i2 < 4; i2++) {
            this.cutValueTexts[i2].setText(String.format(this.cutLabels[i2], Integer.valueOf(this.cutMargins[i2])) + "%");
            this.cutPlusButtons[i2].setOnClickListener(cutClickListener);
            this.cutMinusButtons[i2].setOnClickListener(cutClickListener);
        }
        this.cutView.setMargin(this.cutMargins);
        boolean appliedCut = false;
        // Cropping at start is skipped in webtoon mode and when all margins are zero; appliedCut
        // only chooses which toast is shown.
        if (!this.webtoonMode && this.cutEnabled && this.cutMargins[0] + this.cutMargins[1] + this.cutMargins[2] + this.cutMargins[3] > 0) {
            this.primaryImageView.setCropRatios(this.cutMargins, false);
            if (this.cutMessageEnabled) {
                appliedCut = true;
            }
        }
        // A nonzero selectedIndex means a colour filter is active, which adds the filter notice to
        // the start toast.
        this.pageController = new ImageFilterPanel(this, this.currentImageView);
        if (this.webtoonMode) {
            showResToast(R.string.apply_webtoon);
        } else if (appliedCut && this.pageController.selectedIndex != 0) {
            Resources res = getResources();
            showTextToast(res.getString(R.string.image_filter_apply) + "\n" + res.getString(R.string.apply_image_cut));
        } else if (appliedCut) {
            showResToast(R.string.apply_image_cut);
        } else if (this.pageController.selectedIndex != 0) {
            showResToast(R.string.image_filter_apply);
        }
        if (this.firstTime) {
            SharedPreferences.Editor editor = getSharedPreferences("common", Context.MODE_PRIVATE).edit();
            editor.putBoolean("IMAGE_FIRST_TIME", false);
            editor.commit();
        }
        // initialLoad is set before the task starts so its doInBackground sees the first-load
        // path; the folder scan needs a real file, so it is skipped in URI mode.
        this.initialLoad = true;
        new PageLoadTask().execute();
        if (this.filePath != null) {
            new FolderScanTask().execute();
        }
        this.viewerHandler.sendEmptyMessageDelayed(28673, 100L);
        // An S Pen button event with action 1 is treated as key code 25, which handleKeyCode
        // counts as a forward page turn.
        setPenListener(new SpenEventListener() {
            @Override
            public void onEvent(SpenEvent event) {
                ButtonEvent button = new ButtonEvent(event);
                if (button.getAction() == 1) {
                    TIVImageViewerActivity.handleKeyStatic(TIVImageViewerActivity.this, 25);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // The overlay is released here only when back finished the activity; other exits release
        // it in onPause.
        if (this.finishing) {
            releaseAd();
        }
        try {
            // Pending saves and ad messages are removed so they cannot run after the database and
            // views are gone.
            this.viewerHandler.removeMessages(1);
            this.viewerHandler.removeMessages(20482);
            this.viewerHandler.removeMessages(20481);
            this.viewerHandler.removeMessages(24577);
            // The final save is skipped while a task is busy and when the source has no pages.
            if (!(this.dbHelper == null || this.busy || this.pageSource.getCount() <= 0)) {
                saveRecent();
            }
            if (this.dbHelper != null) {
                this.dbHelper.close();
                this.dbHelper = null;
            }
            if (this.pageSource != null) {
                this.pageSource.close(true);
            }
            // In URI mode the cached copy belongs to this viewer and is deleted on destroy.
            if (this.uriMode) {
                File uriFile = new File(this.uriCachePath);
                if (uriFile.exists()) {
                    uriFile.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (!this.keysEnabled) {
            return super.onKeyDown(keyCode, event);
        }
        // In htmlMode the key is reported as handled without any action; otherwise handleKeyCode
        // decides and unhandled keys reach the default handling.
        if (!this.htmlMode && !handleKeyCode(keyCode)) {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (!this.keysEnabled) {
            return super.onKeyUp(keyCode, event);
        }
        if (!this.touchEnabled) {
            return true;
        }
        // Key-ups for the six paging codes are consumed whether or not the filter panel is open,
        // and every key-up is consumed while touch is disabled.
        if ((keyCode == 19 || keyCode == 20 || keyCode == 24 || keyCode == 25 || keyCode == 66 || keyCode == 160) && this.pageController.mode != 0) {
            return true;
        }
        if (keyCode == 19 || keyCode == 20 || keyCode == 24 || keyCode == 25 || keyCode == 66 || keyCode == 160) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // Entering multi-window dims the viewer, which also releases the ad overlay through
        // setDimmed.
        setDimmed(isInMultiWindowMode);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        handleMenuCommand(item.getItemId());
        return true;
    }

    @Override
    public void onPause() {
        // Auto-read is stopped, not paused; it is not restarted on resume.
        if (this.autoReadRunning) {
            setAutoRead(false);
        }
        this.resumePending = false;
        if (!this.finishing) {
            releaseAd();
        }
        // The delayed save is cancelled and the save is done immediately, then the database is
        // closed unless a task still uses it; onResume reopens it.
        this.viewerHandler.removeMessages(1);
        getWindow().clearFlags(128);
        if (!(this.dbHelper == null || this.busy || this.pageSource.getCount() <= 0)) {
            saveRecent();
        }
        if (!this.busy && this.dbHelper != null) {
            this.dbHelper.close();
            this.dbHelper = null;
        }
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu key toggles the custom overlay instead of the system menu: it first closes
        // auto-read or the webtoon list, is ignored in cut, filter or locked states, and returns
        // false so no system menu opens.
        if (this.cutMode) {
            return false;
        }
        if (this.autoReadRunning) {
            setAutoRead(false);
            return false;
        } else if (this.useWebView && this.pageListShown) {
            setFolderListVisible(false);
            return false;
        } else if (this.pageController.mode != 0) {
            return false;
        } else {
            if (!this.touchEnabled) {
                return false;
            }
            // With no pages, or when the menu already has items, the default behaviour runs
            // instead of the overlay.
            if (this.pageSource.getCount() < 1 || menu.size() != 0) {
                return super.onPrepareOptionsMenu(menu);
            }
            if (this.menuVisible) {
                setMenuVisible(false);
            } else {
                if (this.filePath != null) {
                    File file = new File(this.filePath);
                    ((TextView) findViewById(R.id.report_title_text)).setText(file.getName());
                }
                setMenuVisible(true);
            }
            return false;
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateFloatingButton();
        SharedPreferences preferences = getSharedPreferences("common", Context.MODE_PRIVATE);
        // Reads the grid in row-major order; key TA_NEW_21 (row 2, column 1) lands at index 9, and
        // defaults are 2 for the left two columns and 1 for the right two.
        int i = 0;
        for (int row = 0; row < 4; row++) {
            int col = 0;
            while (col < 4) {
                this.touchAreaMap[i] = preferences.getInt("TA_NEW_" + row + col, col < 2 ? 2 : 1);
                col++;
                i++;
            }
        }
        this.useTouchArea = preferences.getBoolean("USED_TOUCH_AREA", false);
        this.keysEnabled = ReaderSettings.isVolumeButtonEnabled(this);
        this.pageInfoText.setVisibility(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_set_show_image_page_info", true) ? View.VISIBLE : View.GONE);
        this.brightnessManaged = AppUtils.canDrawOverlay((Context) this);
        // In multi-window the dim layer and ad overlay are not applied; setDimmed handles that
        // state.
        if (!AppUtils.isInMultiWindow(this)) {
            if (this.brightnessManaged) {
                setDimOpacity(this.brightnessLevel);
            }
            startAd(this.brightnessLevel);
        }
        // onPause may have closed the database, so it is reopened here before any save or lookup.
        if (this.dbHelper == null) {
            this.dbHelper = new DbManager(this);
            this.dbHelper.open();
        }
        boolean showArrow = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_set_show_arrow_image", true);
        this.primaryImageView.setShowArrowImage(showArrow);
        if (this.dualView) {
            this.secondaryImageView.setShowArrowImage(showArrow);
        }
        // Each setting below is compared with the stored value and applied only when it changed;
        // refresh collects changes that need the image view to re-lay out.
        boolean reverse = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_set_reverse", false);
        if (reverse != this.reverseReading) {
            this.reverseReading = reverse;
            this.primaryImageView.setPageReverse(this.reverseReading);
            if (this.dualView) {
                this.secondaryImageView.setPageReverse(this.reverseReading);
            }
        }
        boolean dragNotSupport = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_set_drag_not_support", false);
        this.primaryImageView.setDragNotSupport(dragNotSupport);
        if (this.dualView) {
            this.secondaryImageView.setDragNotSupport(dragNotSupport);
        }
        boolean landscape = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_set_landscape", false);
        boolean refresh = false;
        if (landscape != this.landscapeAutoSplit) {
            this.landscapeAutoSplit = landscape;
            this.primaryImageView.setLandscapeAutoSplit(this.landscapeAutoSplit);
            if (this.dualView) {
                this.secondaryImageView.setLandscapeAutoSplit(this.landscapeAutoSplit);
            }
            refresh = true;
        }
        boolean portrait = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_set_portrait", true);
        if (portrait != this.portraitAutoSplit) {
            this.portraitAutoSplit = portrait;
            this.primaryImageView.setPortraitAutoSplit(this.portraitAutoSplit);
            if (this.dualView) {
                this.secondaryImageView.setPortraitAutoSplit(this.portraitAutoSplit);
            }
            refresh = true;
        }
        boolean webtoonMode = ReaderSettings.isWebtoonMode(this);
        boolean useWebView = webtoonMode && ReaderSettings.getWebtoonStyle(this) == 1;
        if (this.wtzFile) {
            webtoonMode = true;
            useWebView = true;
        }
        // A change between WebView and image rendering reloads the current page on a worker
        // thread, with input locked until the 12289 handler shows it.
        if (useWebView != this.useWebView) {
            this.useWebView = useWebView;
            if (this.useWebView) {
                this.primaryImageView.setImageBitmap(null);
                this.primaryImageView.setVisibility(View.GONE);
                if (this.dualView) {
                    this.secondaryImageView.setImageBitmap(null);
                    this.secondaryImageView.setVisibility(View.GONE);
                }
                if (this.pageInfoText != null) {
                    this.pageInfoText.setVisibility(View.GONE);
                }
                if (this.webView != null) {
                    this.webView.setVisibility(View.VISIBLE);
                }
                this.arrowImage.setVisibility(View.GONE);
                setTouchEnabled(false);
                if (ReaderSettings.isLoadingBarShown(this)) {
                    this.loadingLayout.setVisibility(View.VISIBLE);
                    this.loadingLayout.bringToFront();
                }
                new Thread(this.loadPageTask).start();
            } else {
                if (this.webView != null) {
                    this.webView.setVisibility(View.GONE);
                }
                if (this.pageInfoText != null) {
                    this.pageInfoText.setVisibility(View.VISIBLE);
                    this.pageInfoText.setText("");
                }
                setTouchEnabled(false);
                if (ReaderSettings.isLoadingBarShown(this)) {
                    this.loadingLayout.setVisibility(View.VISIBLE);
                    this.loadingLayout.bringToFront();
                }
                new Thread(this.loadPageTask).start();
                // Inverting the field guarantees the next block sees a change, so after leaving
                // WebView mode the webtoon flag and crop ratios are reapplied to the image views.
                webtoonMode = !this.webtoonMode;
            }
        }
        // Webtoon layout changes only matter for the image views, so this is skipped while the
        // WebView renders.
        if (webtoonMode != this.webtoonMode && !this.useWebView) {
            this.webtoonMode = webtoonMode;
            this.primaryImageView.setWebtoonMode(this.webtoonMode);
            if (this.dualView) {
                this.secondaryImageView.setWebtoonMode(this.webtoonMode);
            }
            if (this.cutEnabled && this.cutMargins[0] + this.cutMargins[1] + this.cutMargins[2] + this.cutMargins[3] > 0) {
                if (this.webtoonMode) {
                    this.primaryImageView.setCropRatios(null, false);
                    if (this.dualView) {
                        this.secondaryImageView.setCropRatios(null, false);
                    }
                } else {
                    this.primaryImageView.setCropRatios(this.cutMargins, false);
                    if (this.dualView) {
                        this.secondaryImageView.setCropRatios(this.cutMargins, false);
                    }
                    if (this.cutMessageEnabled) {
                        showResToast(R.string.apply_image_cut);
                    }
                }
            }
            refresh = true;
        }
        // Orientation 1 to 4 is locked again and any other value becomes unspecified; a change
        // forces a re-layout.
        int currentOrientation = ReaderSettings.getImageDirection(this);
        boolean orientationChanged = false;
        if (currentOrientation != this.orientationSetting) {
            this.orientationSetting = currentOrientation;
            int i4 = this.orientationSetting;
            if (i4 == 1) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (i4 == 2) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if (i4 == 3) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
            } else if (i4 == 4) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
            orientationChanged = true;
        }
        // Toggling the status-bar setting flips the fullscreen flag and also forces a re-layout
        // with refresh.
        boolean isFullScreen = ReaderSettings.isAnnunciationSupported(this);
        if (isFullScreen != this.fullScreen) {
            this.fullScreen = isFullScreen;
            if (this.fullScreen) {
                getWindow().clearFlags(1024);
                setFullscreenMode(false);
            } else {
                getWindow().setFlags(1024, 1024);
                setFullscreenMode(true);
            }
            refresh = true;
            orientationChanged = true;
        }
        // refreshLayout runs only for the image views; the WebView lays itself out.
        if ((orientationChanged || refresh) && !this.useWebView) {
            this.currentImageView.refreshLayout(refresh);
        }
        boolean isButtonLight = ReaderSettings.isButtonBacklightEnabled(this);
        if (this.buttonBrightnessOn != isButtonLight) {
            this.buttonBrightnessOn = isButtonLight;
            setButtonBrightness(this.buttonBrightnessOn);
        }
    }

    /**
     * Only FILEPATH is saved; onCreate rebuilds everything else from settings and the database.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            outState.putString("FILEPATH", this.filePath);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Does nothing until the webtoon page is ready; opening refreshes the adapter and scrolls so
     * the current list entry is the first row.
     */
    public final void setFolderListVisible(boolean visible) {
        if (!this.pageReady) {
            return;
        }
        this.pageListShown = visible;
        View pageListLayout = findViewById(R.id.page_list_layout);
        if (visible) {
            pageListLayout.setVisibility(View.VISIBLE);
            pageListLayout.bringToFront();
            this.pageAdapter.notifyDataSetChanged();
            this.pageList.setSelectionFromTop(this.pageSource.folderIndex, 0);
        } else {
            pageListLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Ignored while there are no pages or the loading panel is showing; the delayed 4097 settles
     * overlay visibility after the bar animations.
     */
    public final void setMenuVisible(boolean visible) {
        if (this.pageSource.getCount() <= 0) {
            return;
        }
        if (this.loadingLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        this.viewerHandler.removeMessages(4097);
        this.viewerHandler.sendEmptyMessageDelayed(4097, 300L);
        this.menuVisible = visible;
        if (visible) {
            this.overlayView.bringToFront();
            this.topBar.startAnimation(this.showTopAnim);
            this.bottomBar.startAnimation(this.showBottomAnim);
        } else {
            this.topBar.startAnimation(this.hideTopAnim);
            this.bottomBar.startAnimation(this.hideBottomAnim);
        }
    }

    /**
     * Returns true only when a background load to the next page started; at the end it offers the
     * neighbouring folder or file through dialog 3, or shows the last-page toast.
     */
    public final boolean goNextPage() {
        PageSource source = this.pageSource;
        boolean notFound = true;
        // WebView mode counts list entries and image mode counts pages; with 10 pages and
        // currentIndex 9 the book is at its end.
        boolean atEnd = this.useWebView ? source.folderIndex + 1 >= source.folders.size() : source.currentIndex + 1 >= source.names.size();
        if (!atEnd) {
            cancelToast();
            setTouchEnabled(false);
            if (ReaderSettings.isLoadingBarShown(this)) {
                this.loadingLayout.setVisibility(View.VISIBLE);
                this.loadingLayout.bringToFront();
            }
            new Thread(this.nextPageTask).start();
            return true;
        }
        if (!this.uriMode) {
            // In folder mode the current folder is looked up by name in folderEntries; with
            // entries A, B, C and folderName B, C is offered, and with C nothing is.
            if (this.pageSource.archiveType == 16) {
                String path = null;
                if (this.folderEntries != null && this.parentPath != null && this.folderName != null) {
                    for (int i = 0; i < this.folderEntries.size(); i++) {
                        if (this.folderEntries.get(i).name.equals(this.folderName)) {
                            if (i < this.folderEntries.size() - 1) {
                                path = this.folderEntries.get(i + 1).name;
                            }
                            break;
                        }
                    }
                }
                if (path != null) {
                    this.subFolderName = path;
                    showDialogOfType(3);
                    notFound = false;
                }
            } else if (ReaderSettings.findNextFile(this.siblingFiles, this.filePath) != null) {
                showDialogOfType(3);
                notFound = false;
            }
        }
        if (notFound) {
            showResToast(R.string.last_page);
        }
        return false;
    }

    /**
     * Returns true only when a background load to the previous page started; at the start it
     * offers the previous folder or file through dialog 13.
     */
    public final boolean goPrevPage() {
        boolean notFound = true;
        if (this.pageSource.currentIndex != 0) {
            cancelToast();
            setTouchEnabled(false);
            if (ReaderSettings.isLoadingBarShown(this)) {
                this.loadingLayout.setVisibility(View.VISIBLE);
                this.loadingLayout.bringToFront();
            }
            new Thread(this.prevPageTask).start();
            return true;
        }
        if (!this.uriMode) {
            if (this.pageSource.archiveType == 16) {
                String path = null;
                if (this.folderEntries != null && this.parentPath != null && this.folderName != null) {
                    for (int i = 0; i < this.folderEntries.size(); i++) {
                        if (this.folderEntries.get(i).name.equals(this.folderName)) {
                            if (i > 0) {
                                path = this.folderEntries.get(i - 1).name;
                            }
                            break;
                        }
                    }
                }
                if (path != null) {
                    this.subFolderName = path;
                    showDialogOfType(13);
                    notFound = false;
                }
            } else if (ReaderSettings.findPreviousFile(this.siblingFiles, this.filePath) != null) {
                showDialogOfType(13);
                notFound = false;
            }
        }
        if (notFound) {
            showResToast(R.string.first_page);
        }
        return false;
    }

    /**
     * While a load has input disabled the request is reported as handled without moving; otherwise
     * the result of goNextPage is returned.
     */
    public boolean isNextAllowed() {
        if (!this.touchEnabled) {
            return true;
        }
        return goNextPage();
    }

    public boolean isPrevAllowed() {
        if (!this.touchEnabled) {
            return true;
        }
        return goPrevPage();
    }

    public static void setHtmlModeStatic(TIVImageViewerActivity activity, boolean enabled) {
        activity.setHtmlMode(enabled);
    }

    public static Vector getFolderEntries(TIVImageViewerActivity activity) {
        return activity.folderEntries;
    }

    public static void setCutModeStatic(TIVImageViewerActivity activity, boolean visible) {
        activity.setCutMode(visible);
    }

    /**
     * Command ids: 0 opens settings with CALL_TYPE 3, 1 does nothing, 2 page-move dialog, 3
     * auto-read dialog, 5 colour filter panel (refused in webtoon mode), 6 file info; menu items
     * are also routed here by id.
     */
    public final void handleMenuCommand(int id) {
        if (id != 0) {
            if (id == 1) {
            } else if (id == 2) {
                showDialogOfType(1);
            } else if (id == 3) {
                showDialogOfType(4);
            } else if (id == 5) {
                if (this.webtoonMode) {
                    showResToast(R.string.not_support_image_filter_in_webtoon);
                } else {
                    this.pageController.setMode(1);
                }
            } else if (id == 6) {
                showDialogOfType(2);
            }
        } else {
            Intent intent = new Intent(this, TIVSettingPrefActivity.class);
            intent.putExtra("CALL_TYPE", 3);
            startActivity(intent);
        }
    }

    /**
     * Returns true when the key was consumed; while loading, every key is swallowed so no second
     * page load starts.
     */
    public final boolean handleKeyCode(int keyCode) {
        if (!this.touchEnabled) {
            return true;
        }
        if ((keyCode == 19 || keyCode == 20 || keyCode == 24 || keyCode == 25 || keyCode == 66 || keyCode == 160) && this.pageController.mode != 0) {
            return true;
        }
        // With the menu open, the first paging key only closes it.
        if (this.menuVisible && (keyCode == 19 || keyCode == 20 || keyCode == 24 || keyCode == 25 || keyCode == 66 || keyCode == 160)) {
            setMenuVisible(false);
            return true;
        }
        switch (keyCode) {
            case 19:
            case 24:
                if (this.useWebView) {
                    goPrevPage();
                } else {
                    // A backward turn restarts a running auto-read countdown so the previous page
                    // also gets a full interval.
                    this.currentImageView.turnPage(false);
                    if (this.autoReadRunning && this.touchEnabled) {
                        this.timerText.setText(String.format("%02d:%02d", Integer.valueOf(this.autoReadMinute), Integer.valueOf(this.autoReadSecond)));
                        this.autoReadRemaining = this.autoReadTotal;
                        this.viewerHandler.removeMessages(16385);
                        this.viewerHandler.sendEmptyMessageDelayed(16385, 1000L);
                    }
                }
                return true;
            case 20:
            case 25:
            case 66:
            case 160:
                if (this.useWebView) {
                    goNextPage();
                } else if (this.autoReadRunning) {
                    this.autoReadRemaining = 0;
                    this.viewerHandler.removeMessages(16385);
                    this.viewerHandler.sendEmptyMessage(16385);
                } else {
                    this.currentImageView.turnPage(true);
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Builds one of the viewer's dialogs: 1 page move, 2 file info, 3 and 13 offers of the next or
     * previous book, 4 auto-read setup.
     */
    public final void showDialogOfType(int type) {
        LayoutInflater inflater = LayoutInflater.from(this);
        if (type == 1) {
            View page = inflater.inflate(R.layout.dialog_image_page_move, null);
            View directToggle = page.findViewById(R.id.direct_toggle);
            directToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TIVImageViewerActivity.this.pageInputToggleLeft.setActive(true);
                    TIVImageViewerActivity.this.pageInputToggleRight.setActive(false);
                    if (TIVImageViewerActivity.this.pageInput != null) {
                        TIVImageViewerActivity.this.pageInput.setVisibility(View.VISIBLE);
                    }
                    if (TIVImageViewerActivity.this.pageInputPanel != null) {
                        TIVImageViewerActivity.this.pageInputPanel.setVisibility(View.INVISIBLE);
                    }
                    TIVImageViewerActivity.this.pageMoveType = 0;
                }
            });
            this.pageInputToggleLeft = new TouchHighlighter(directToggle);
            this.pageInputToggleLeft.setBackgroundColors(Color.rgb(40, 40, 40), 0, Color.rgb(60, 60, 60));
            this.pageInputToggleLeft.setTextColors(Color.rgb(255, 255, 255), Color.rgb(255, 255, 255), Color.rgb(100, 100, 100));
            View seekToggle = page.findViewById(R.id.seek_toggle);
            seekToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TIVImageViewerActivity.this.pageInputToggleLeft.setActive(false);
                    TIVImageViewerActivity.this.pageInputToggleRight.setActive(true);
                    if (TIVImageViewerActivity.this.pageInput != null) {
                        TIVImageViewerActivity.this.pageInput.setVisibility(View.INVISIBLE);
                    }
                    if (TIVImageViewerActivity.this.pageInputPanel != null) {
                        TIVImageViewerActivity.this.pageInputPanel.setVisibility(View.VISIBLE);
                    }
                    TIVImageViewerActivity.this.pageMoveType = 1;
                }
            });
            this.pageInputToggleRight = new TouchHighlighter(seekToggle);
            this.pageInputToggleRight.setBackgroundColors(Color.rgb(40, 40, 40), 0, Color.rgb(60, 60, 60));
            this.pageInputToggleRight.setTextColors(Color.rgb(255, 255, 255), Color.rgb(255, 255, 255), Color.rgb(100, 100, 100));
            this.pageInputPanel = page.findViewById(R.id.page_input_panel);
            this.pageInput = (EditText) page.findViewById(R.id.page_input);
            // The input is prefilled with the 1-based current page and selected so typing replaces
            // it.
            this.pageInput.setText(String.format("%d", Integer.valueOf(this.pageSource.getCurrentIndex() + 1)));
            this.pageInput.selectAll();
            // The last chosen mode is restored: 0 shows the number field, any other value the seek
            // bar panel.
            this.pageMoveType = getSharedPreferences("common", Context.MODE_PRIVATE).getInt("PAGE_MOVE_TYPE", 0);
            if (this.pageMoveType == 0) {
                this.pageInputToggleLeft.setActive(true);
                this.pageInputToggleRight.setActive(false);
                this.pageInputPanel.setVisibility(View.INVISIBLE);
            } else {
                this.pageInputToggleLeft.setActive(false);
                this.pageInputToggleRight.setActive(true);
                this.pageInput.setVisibility(View.INVISIBLE);
            }
            int pageCount = this.pageSource.getCount();
            this.pageLabel = (TextView) page.findViewById(R.id.page_label);
            this.pageLabel.setText(this.pageSource.getCurrentIndex() + 1 + " Page");
            this.pageSeekBar = (SeekBar) page.findViewById(R.id.page_seek_bar);
            // The seek bar runs over 0-based page indexes, so 24 pages give a maximum of 23; an
            // empty source gets a maximum of 0.
            if (pageCount > 0) {
                this.pageSeekBar.setMax(pageCount - 1);
            } else {
                this.pageSeekBar.setMax(0);
            }
            this.pageSeekBar.setProgress(this.pageSource.getCurrentIndex());
            AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(String.format(getResources().getString(R.string.page_move), Integer.valueOf(1), Integer.valueOf(this.pageSource.getCount())));
            builder.setView(page);
            builder.setPositiveButton(R.string.page_move_title, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    TIVImageViewerActivity.this.pageLabel = null;
                    TIVImageViewerActivity.this.pageSeekBar = null;
                    // Typed numbers are 1-based, so "12" opens index 11; an empty field or a
                    // number outside 1..count leaves the page unchanged.
                    if (TIVImageViewerActivity.this.pageMoveType == 0) {
                        if (TIVImageViewerActivity.this.pageInput.getText().toString().length() == 0) {
                            return;
                        }
                        int target = Integer.parseInt(TIVImageViewerActivity.this.pageInput.getText().toString()) - 1;
                        if (target < 0 || target >= TIVImageViewerActivity.this.pageSource.getCount()) {
                            return;
                        }
                        if (TIVImageViewerActivity.this.pageSource.setCurrentIndex(target)) {
                            TIVImageViewerActivity.this.setTouchEnabled(false);
                            if (ReaderSettings.isLoadingBarShown(TIVImageViewerActivity.this)) {
                                TIVImageViewerActivity.this.loadingLayout.setVisibility(View.VISIBLE);
                                TIVImageViewerActivity.this.loadingLayout.bringToFront();
                            }
                            new Thread(TIVImageViewerActivity.this.loadPageTask).start();
                        }
                    } else {
                        TIVImageViewerActivity.this.pageLabel = null;
                        TIVImageViewerActivity.this.pageSeekBar = null;
                    }
                    // The mode is saved even when the jump was rejected, so the dialog reopens in
                    // the same mode.
                    SharedPreferences.Editor editor = TIVImageViewerActivity.this.getSharedPreferences("common", Context.MODE_PRIVATE).edit();
                    editor.putInt("PAGE_MOVE_TYPE", TIVImageViewerActivity.this.pageMoveType);
                    editor.commit();
                }
            });
            Dialog dialog = builder.create();
            dialog.show();
            this.pageSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    TIVImageViewerActivity.this.pageLabel.setText(progress + 1 + " Page");
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // The bar is disabled when the drag ends so another drag cannot start a second
                    // load; the 12289 handler enables it again once the page is shown.
                    seekBar.setEnabled(false);
                    int progress = seekBar.getProgress();
                    if (progress >= 0 && progress < TIVImageViewerActivity.this.pageSource.getCount()
                            && TIVImageViewerActivity.this.pageSource.setCurrentIndex(progress)) {
                        TIVImageViewerActivity.this.setTouchEnabled(false);
                        if (ReaderSettings.isLoadingBarShown(TIVImageViewerActivity.this)) {
                            TIVImageViewerActivity.this.loadingLayout.setVisibility(View.VISIBLE);
                            TIVImageViewerActivity.this.loadingLayout.bringToFront();
                        }
                        new Thread(TIVImageViewerActivity.this.loadPageTask).start();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }
            });
            // The dialog is kept in the field's tag so the focus and editor listeners can reach it
            // to show the keyboard or close it.
            this.pageInput.setTag(dialog);
            if (this.pageMoveType == 0) {
                this.pageInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (hasFocus) {
                            Dialog tag = (AlertDialog) view.getTag();
                            if (tag == null) {
                                return;
                            }
                            tag.getWindow().setSoftInputMode(5);
                        }
                    }
                });
            }
            this.pageInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                    // The editor action jumps like the positive button and then cancels the
                    // dialog; the input is left unchanged when the number is out of range.
                    if (actionId == 6 || event != null && event.getKeyCode() == 66) {
                        if (view.getText().toString().length() == 0) {
                            return false;
                        }
                        int target = Integer.parseInt(view.getText().toString()) - 1;
                        if (target >= 0 && target < TIVImageViewerActivity.this.pageSource.getCount()) {
                            if (TIVImageViewerActivity.this.pageSource.setCurrentIndex(target)) {
                                TIVImageViewerActivity.this.setTouchEnabled(false);
                                if (ReaderSettings.isLoadingBarShown(TIVImageViewerActivity.this)) {
                                    TIVImageViewerActivity.this.loadingLayout.setVisibility(View.VISIBLE);
                                    TIVImageViewerActivity.this.loadingLayout.bringToFront();
                                }
                                new Thread(TIVImageViewerActivity.this.loadPageTask).start();
                            }
                            Dialog tag = (AlertDialog) view.getTag();
                            if (tag != null) {
                                tag.cancel();
                            }
                            SharedPreferences.Editor editor = TIVImageViewerActivity.this.getSharedPreferences("common", Context.MODE_PRIVATE).edit();
                            editor.putInt("PAGE_MOVE_TYPE", TIVImageViewerActivity.this.pageMoveType);
                            editor.commit();
                        }
                    }
                    return false;
                }
            });
        } else if (type == 2) {
            View page3 = inflater.inflate(R.layout.dialog_image_file_info, null);
            TextView configText = (TextView) page3.findViewById(R.id.config_text);
            File file = new File(this.filePath);
            long fileSize;
            // The size shown is the cached size of the list entry in WebView mode and the current
            // page's size otherwise, or 0 for a closed source.
            if (this.useWebView) {
                fileSize = this.pageSource.cacheBytes;
            } else {
                PageSource source = this.pageSource;
                fileSize = !source.opened ? 0 : source.getPageSize(source.currentIndex);
            }
            String sizeText;
            // Sizes above 1048576 bytes print as MB and above 1024 as KB, so 3145728 gives "3.00
            // MB", 2048 gives "2.00 KB", and exactly 1024 gives "1024 Byte".
            if (fileSize > 1048576L) {
                sizeText = String.format("%.2f MB", Float.valueOf(((float) fileSize) / 1048576.0f));
            } else if (fileSize > 1024L) {
                sizeText = String.format("%.2f KB", Float.valueOf(((float) fileSize) / 1024.0f));
            } else {
                sizeText = String.format("%d Byte", Long.valueOf(fileSize));
            }
            int fileType = this.pageSource.archiveType;
            String message;
            // Types 0 to 5 use the archive text with the full path; type 16 uses the folder text;
            // any other type gets an empty message.
            if (fileType != 0 && fileType != 1 && fileType != 2 && fileType != 3 && fileType != 4 && fileType != 5) {
                if (fileType != 16) {
                    message = "";
                } else {
                    String folderString = getResources().getString(R.string.file_info);
                    Object[] objArr = new Object[3];
                    String str = this.filePath;
                    // Removes the file name from the path, so "/a/b/c.jpg" becomes "/a/b/".
                    objArr[0] = str.substring(0, str.length() - file.getName().length());
                    objArr[1] = this.useWebView ? this.pageSource.getFolderName() : this.pageSource.getCurrentName();
                    objArr[2] = sizeText;
                    message = String.format(folderString, objArr);
                }
            } else {
                message = String.format(getResources().getString(R.string.file_info_zip), this.filePath, this.useWebView ? this.pageSource.getFolderName() : this.pageSource.getCurrentName(), sizeText);
            }
            if (this.useWebView) {
                message = message + "\nImage Qty : " + this.pageSource.getFolderPageCount() + "\n";
            }
            // Image and screen sizes are added in image mode only; a failure there still leaves
            // the rest of the message.
            try {
                if (this.currentImageView != null && !this.useWebView) {
                    int[] drawSize = this.currentImageView.getDrawSize();
                    int[] imageSize = this.currentImageView.getImageSize();
                    message = message + "\n" + getResources().getString(R.string.image_size) + " : " + imageSize[0] + " X " + imageSize[1] + "\n\n" + getResources().getString(R.string.screen_size) + " : " + drawSize[0] + " X " + drawSize[1] + "\n";
                }
            } catch (Exception e) {
            }
            configText.setText(message);
            AlertDialog.Builder builder2 = new AlertDialog.Builder(this).setTitle(R.string.file_info_title);
            builder2.setView(page3);
            builder2.setPositiveButton(R.string.dialog_close, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder2.create().show();
        } else if (type == 3 || type == 13) {
            int titleRes;
            // Next opens on the first page and previous on the last, unless the
            // read-more-from-first-page setting is off, in which case the saved position is used.
            if (type == 3) {
                titleRes = R.string.read_next_page_question;
                this.pageStart = ViewerState.StartMode.FIRST;
                this.nextFilePath = ReaderSettings.findNextFile(this.siblingFiles, this.filePath);
            } else {
                titleRes = R.string.read_prev_page_question;
                this.pageStart = ViewerState.StartMode.LAST;
                this.nextFilePath = ReaderSettings.findPreviousFile(this.siblingFiles, this.filePath);
            }
            if (!ReaderSettings.isReadMoreOnFirstPage(this)) {
                this.pageStart = ViewerState.StartMode.SAVED;
            }
            String message;
            if (this.pageSource.archiveType == 16) {
                message = String.format(getResources().getString(titleRes), "Folder Name : " + this.subFolderName);
            } else {
                File nextFile = new File(this.nextFilePath);
                message = String.format(getResources().getString(titleRes), nextFile.getName());
            }
            // If auto-read was running it resumes after the new book loads; cancel and No clear
            // the request.
            if (this.autoReadRunning) {
                this.resumePending = true;
            }
            // The dialog is built once and later only its message changes; its listeners read the
            // activity's fields when clicked, so they act on the newest offer.
            if (this.pageDialog == null) {
                AlertDialog.Builder builder6 = new AlertDialog.Builder(this).setTitle(R.string.read_more);
                builder6.setMessage(message);
                builder6.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        TIVImageViewerActivity.this.resumePending = false;
                    }
                });
                builder6.setNegativeButton(R.string.delete_recent_question_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TIVImageViewerActivity.this.resumePending = false;
                    }
                });
                builder6.setPositiveButton(R.string.delete_recent_question_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The pending delayed save is replaced by an immediate one, and busy is
                        // set so onPause cannot close the database before PageLoadTask starts.
                        TIVImageViewerActivity.this.viewerHandler.removeMessages(1);
                        TIVImageViewerActivity.this.saveRecent();
                        TIVImageViewerActivity.this.busy = true;
                        if (TIVImageViewerActivity.this.pageSource.archiveType == 16) {
                            // For folders the new path is the parent plus the folder name and a
                            // separator, e.g. "/sd/comics/" and "Vol2" give "/sd/comics/Vol2/";
                            // PageLoadTask appends the page name afterwards.
                            TIVImageViewerActivity.this.filePath = TIVImageViewerActivity.this.parentPath + TIVImageViewerActivity.this.subFolderName + File.separator;
                        } else {
                            TIVImageViewerActivity.this.filePath = TIVImageViewerActivity.this.nextFilePath;
                            boolean isWTZ = true;
                            if (TIVImageViewerActivity.this.filePath == null || TIVImageViewerActivity.this.filePath.length() < 5 || !TIVImageViewerActivity.this.filePath.substring(TIVImageViewerActivity.this.filePath.length() - 4).toUpperCase().equals(".WTZ")) {
                                isWTZ = false;
                            }
                            // Moving between .WTZ and other books switches reading mode before the
                            // new book loads.
                            if (TIVImageViewerActivity.this.wtzFile != isWTZ) {
                                TIVImageViewerActivity.this.wtzFile = isWTZ;
                                TIVImageViewerActivity.this.applyReadingMode(TIVImageViewerActivity.this.wtzFile);
                            }
                        }
                        TIVImageViewerActivity.this.savedPosition = null;
                        TIVImageViewerActivity.this.currentImageView.setImageBitmap(null);
                        TIVImageViewerActivity.this.pageInfoText.setText("");
                        new PageLoadTask().execute();
                        TIVImageViewerActivity.this.viewerHandler.sendEmptyMessageDelayed(28673, 50L);
                    }
                });
                this.pageDialog = builder6.create();
            } else {
                this.pageDialog.setMessage(message);
            }
            this.pageDialog.show();
        } else if (type == 4) {
            if (!ApiClient.isPremium(this)) {
                showResToast(R.string.msg_function_for_premium_version);
                return;
            }
            View page5 = LayoutInflater.from(this).inflate(R.layout.dialog_image_auto_read, null);
            Spinner spinner = (Spinner) page5.findViewById(R.id.spinner);
            if (spinner.getCount() <= this.autoReadMinute) {
                this.autoReadMinute = spinner.getCount() - 1;
            }
            spinner.setSelection(this.autoReadMinute);
            spinner.setOnItemSelectedListener(new ImageViewerSpinnerListener(this));
            Spinner secondsSpinner = (Spinner) page5.findViewById(R.id.seconds_spinner);
            if (secondsSpinner.getCount() <= this.autoReadSecond) {
                this.autoReadSecond = secondsSpinner.getCount() - 1;
            }
            secondsSpinner.setSelection(this.autoReadSecond);
            secondsSpinner.setOnItemSelectedListener(new ImageViewerSecondsSpinnerListener(this));
            AlertDialog.Builder builder5 = new AlertDialog.Builder(this).setTitle(R.string.menu_file_auto_read);
            builder5.setView(page5);
            builder5.setPositiveButton(R.string.start, new ImageViewerAutoReadListener(this));
            builder5.setNegativeButton(R.string.cancel, null);
            builder5.create().show();
        }
    }

    public static void handleMenuStatic(TIVImageViewerActivity activity, int id) {
        activity.handleMenuCommand(id);
    }

    public static void setPageListStatic(TIVImageViewerActivity activity, boolean visible) {
        activity.setFolderListVisible(visible);
    }

    /**
     * Needs overlay permission and does nothing if already showing; the helper is created on first
     * use and kept for later calls.
     */
    public final void startAd(int brightness) {
        if (!AppUtils.canDrawOverlay((Context) this)) {
            return;
        }
        if (this.adLoading) {
            return;
        }
        if (this.adHelper == null) {
            this.adHelper = new ThemeDialog();
        }
        this.adHelper.show(this, brightness);
        this.adLoading = true;
    }

    /**
     * With dualView, a bitmap whose width and height are both below maxTextureSize goes to the
     * primary view and a larger one to the secondary, e.g. 3000x5000 with a 4096 limit; the other
     * view is hidden and emptied.
     */
    public static void showBitmap(TIVImageViewerActivity activity, Bitmap bitmap, int direction, boolean animate) {
        if (activity.dualView && bitmap != null) {
            if (bitmap.getHeight() < activity.maxTextureSize && bitmap.getWidth() < activity.maxTextureSize) {
                activity.primaryImageView.setImage(bitmap, direction, animate, activity.pageSource.animated);
                activity.primaryImageView.setVisibility(View.VISIBLE);
                activity.secondaryImageView.setVisibility(View.GONE);
                activity.secondaryImageView.setImageBitmap(null);
                activity.currentImageView = activity.primaryImageView;
            } else {
                activity.secondaryImageView.setImage(bitmap, direction, animate, activity.pageSource.animated);
                activity.secondaryImageView.setVisibility(View.VISIBLE);
                activity.primaryImageView.setVisibility(View.GONE);
                activity.primaryImageView.setImageBitmap(null);
                activity.currentImageView = activity.secondaryImageView;
            }
            // The filter panel follows the visible view, and the selected colour filter is applied
            // to it when it changes.
            ImageFilterPanel panel = activity.pageController;
            TIVImageView view = activity.currentImageView;
            if (!panel.preview.equals(view)) {
                panel.preview = view;
                panel.preview.setColorFilter(panel.filters[panel.selectedIndex].getColorFilter());
            }
        } else {
            activity.currentImageView.setImage(bitmap, direction, animate, activity.pageSource.animated);
            activity.currentImageView.setVisibility(View.VISIBLE);
        }
        // Page info is 1-based, e.g. index 4 of 20 shows "5 / 20".
        if (activity.pageInfoText != null && activity.pageSource != null) {
            activity.pageInfoText.setText(activity.pageSource.getCurrentIndex() + 1 + " / " + activity.pageSource.getCount());
        }
    }

    public static boolean handleKeyStatic(TIVImageViewerActivity activity, int keyCode) {
        return activity.handleKeyCode(keyCode);
    }

    /**
     * Entering the cut editor is refused in webtoon mode, locks portrait and copies the current
     * bitmap into the editor; leaving saves margins and checkboxes, restores orientation and
     * applies or clears the crop on both views.
     */
    public final void setCutMode(boolean visible) {
        if (visible == this.cutMode) {
            return;
        }
        if (visible && this.webtoonMode) {
            showResToast(R.string.not_support_image_cut_in_webtoon);
            return;
        }
        this.cutMode = visible;
        if (visible) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            this.cutLayout.setVisibility(View.VISIBLE);
            this.cutView.setImageBitmap(this.currentImageView.getImageBitmap());
            this.cutLayout.startAnimation(this.showCutAnim);
        } else {
            this.cutLayout.startAnimation(this.hideCutAnim);
            this.cutView.setImageBitmap(null);
            this.cutEnabled = this.useCutCheck.isChecked();
            this.cutMessageEnabled = this.showCutMsgCheck.isChecked();
            SharedPreferences.Editor editor = getSharedPreferences("common", Context.MODE_PRIVATE).edit();
            editor.putInt("IMAGE_CUT_LEFT", this.cutMargins[0]);
            editor.putInt("IMAGE_CUT_RIGHT", this.cutMargins[1]);
            editor.putInt("IMAGE_CUT_TOP", this.cutMargins[2]);
            editor.putInt("IMAGE_CUT_BOTTOM", this.cutMargins[3]);
            editor.putBoolean("IMAGE_CUT_USE", this.cutEnabled);
            editor.putBoolean("IMAGE_CUT_MSG", this.cutMessageEnabled);
            editor.commit();
            // Settings 1 to 4 are re-applied on leaving the editor; any other value requests -1.
            int i = this.orientationSetting;
            if (i == 1) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (i == 2) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if (i == 3) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
            } else if (i == 4) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
            // The crop is applied only when enabled with a positive margin sum; otherwise both
            // views get null, which removes any earlier crop.
            if (this.cutEnabled && this.cutMargins[0] + this.cutMargins[1] + this.cutMargins[2] + this.cutMargins[3] > 0) {
                this.primaryImageView.setCropRatios(this.cutMargins, true);
                if (this.dualView && this.secondaryImageView != null) {
                    this.secondaryImageView.setCropRatios(this.cutMargins, true);
                }
                return;
            }
            this.primaryImageView.setCropRatios(null, true);
            if (this.dualView && this.secondaryImageView != null) {
                this.secondaryImageView.setCropRatios(null, true);
            }
        }
    }

    /**
     * The ad overlay follows the dimmed state: dimming releases it and undimming starts it again
     * with the current brightness.
     */
    @Override
    public void setDimmed(boolean dimmed) {
        super.setDimmed(dimmed);
        if (dimmed) {
            releaseAd();
        } else {
            startAd(this.brightnessLevel);
        }
    }

    @Override
    public void reloadAds() {
        // Re-reads the screen-off timeout and sets or clears window flag 128 to match.
        this.screenOffMillis = ReaderSettings.getScreenOffTimeMillis(this);
        initIdleTimeout(this.screenOffMillis);
        if (this.screenOffMillis != 0) {
            getWindow().addFlags(128);
        } else {
            getWindow().clearFlags(128);
        }
    }

    /**
     * Posting to viewerHandler moves the WebView update onto the handler's thread; a null path is
     * dropped.
     */
    @Override
    public void onPageInfo(int pageIndex, int listIndex, String path) {
        if (path == null) {
            return;
        }
        Message info = new Message();
        // pageIndex goes into arg1 and listIndex into arg2. The handler compares arg1 with
        // pageSource.folderIndex and passes arg2 to setImageUrl as the slot, so callers must pass
        // values in those roles.
        info.arg1 = pageIndex;
        info.arg2 = listIndex;
        info.what = 24577;
        info.getData().putString("URL", path);
        this.viewerHandler.sendMessage(info);
    }

    /**
     * With the custom grid the screen is cut into 4 by 4 cells; on 1080x1920, x 600 and y 1000
     * give row 2 and column 2, index 10, and the result is clamped to 0..15.
     */
    public int getTouchAreaIndex(int scrWidth, int scrHeight, int x, int y) {
        if (this.useTouchArea) {
            int index = (y / (scrHeight / 4)) * 4 + (x / (scrWidth / 4));
            if (index >= 16) {
                index = 15;
            }
            if (index < 0) {
                index = 0;
            }
            return this.touchAreaMap[index];
        }
        int index;
        // Without the grid, the left half returns 2 and the right half 1, e.g. x 500 on a
        // 1080-wide screen gives 2; reverse reading swaps them.
        if (scrWidth / 2 > x) {
            index = 2;
        } else {
            index = 1;
        }
        if (this.reverseReading) {
            index = index == 1 ? 2 : 1;
        }
        return index;
    }

    /**
     * Fills the webtoon page for the current list entry: setImagesInfo builds the placeholders and
     * controls, then slot 0 gets url and queued URLs fill slots 1 onward.
     */
    public static void showPageImage(TIVImageViewerActivity activity, String url) {
        if (activity.webView != null) {
            if (url == null) {
                url = "error.jpg";
            }
            // Before the page is ready only the URL is stored; nothing is sent to the WebView.
            if (!activity.pageReady) {
                activity.pendingImage = url;
                return;
            }
            // The title is HTML-encoded for innerHTML, then escaped for the JavaScript string;
            // folderIndex is passed 0-based and the page shows it plus one.
            activity.webView.loadUrl("javascript:setImagesInfo(\"" + escapeJs(TextUtils.htmlEncode(String.valueOf(activity.pageSource.getFolderName()))) + "\","
                    + activity.pageSource.getFolderPageCount() + ", " + activity.pageSource.folderIndex + ", "
                    + activity.pageSource.getPageCount() + ", true, true)");
            activity.webView.loadUrl("javascript:setImageUrl(0, '" + escapeJs(url) + "')");
            for (int i = 0; i < activity.pendingUrls.size(); i++) {
                activity.webView.loadUrl("javascript:setImageUrl(" + (i + 1) + ", '" + escapeJs(activity.pendingUrls.get(i)) + "')");
            }
            activity.pendingUrls.clear();
        }
    }

    private static String escapeJs(String value) {
        String text = String.valueOf(value);
        StringBuilder builder = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c == '&' || c == '%'
                    || c < 0x20 || c == '\u2028' || c == '\u2029') {
                builder.append(String.format("\\u%04x", (int) c));
            } else {
                builder.append(c);
            }
        }
        return builder.toString();
    }

    @Override
    public void onCompleted(int category, int index, int dataSize, Object data) {
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        // Returning true swallows repeated-key batches so they cannot turn several pages at once.
        return true;
    }

    /**
     * Opens pageSource for the current path, fills siblingFiles once, chooses the start page, and
     * prepares the first bitmap or URL; onPreExecute and onPostExecute run on the UI thread and
     * doInBackground on a worker.
     */
    public class PageLoadTask extends AsyncTask {
        public String pageUrl;
        public int sortType = 0;
        public boolean includeHiddenFiles = true;
        public Bitmap pageBitmap = null;
        public boolean restoreFlag = false;
        public AlertDialog resumeDialog = null;

        public PageLoadTask() {
        }

        /**
         * Finds the stored page name: by URI in recentlist_cache, by exact path in recentlist, or
         * in folder mode from the newest recent entry of file type 3 whose parent folder matches;
         * null when none is found.
         */
        public final String findSavedPosition(String filePath) {
            DbManager db = TIVImageViewerActivity.this.dbHelper;
            String position = null;
            if (db == null) {
                return null;
            }
            if (TIVImageViewerActivity.this.uriMode) {
                Cursor cursor = db.query("SELECT position FROM recentlist_cache WHERE path = '"
                        + String.valueOf(TIVImageViewerActivity.this.uriString).replace("'", "''") + "'");
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    position = DbManager.unescapeQuotes(cursor.getString(0));
                }
                cursor.close();
            } else {
                if (TIVImageViewerActivity.this.pageSource.archiveType == 16) {
                    // Rows are read newest first, so the most recent visit to any image in the
                    // same folder wins.
                    Cursor cursor = db.query("select * from recentlist order by no desc");
                    if (cursor.getCount() <= 0) {
                        cursor.close();
                        return null;
                    }
                    String parentPath = new File(filePath).getParent();
                    if (parentPath == null) {
                        return null;
                    }
                    cursor.moveToFirst();
                    for (int i = 0; i < cursor.getCount(); i++) {
                        String recentPath = DbManager.unescapeQuotes(cursor.getString(cursor.getColumnIndex("path")));
                        if (FileTypes.getFileType(recentPath) == 3) {
                            String folderPath = new File(recentPath).getParent();
                            if (folderPath != null && folderPath.equals(parentPath)) {
                                position = DbManager.unescapeQuotes(cursor.getString(cursor.getColumnIndex("position")));
                                break;
                            }
                        }
                        cursor.moveToNext();
                    }
                    cursor.close();
                    return position;
                }
                Cursor cursor = db.query("SELECT position FROM recentlist WHERE path = '"
                        + filePath.replace("'", "`&##@^@^&@") + "'");
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    position = DbManager.unescapeQuotes(cursor.getString(cursor.getColumnIndex("position")));
                }
                cursor.close();
            }
            return position;
        }

        @Override
        public Object doInBackground(Object[] params) {
            if (TIVImageViewerActivity.isUriMode(TIVImageViewerActivity.this)) {
                TIVImageViewerActivity.this.pageSource.open(TIVImageViewerActivity.this.uriCachePath, this.sortType);
            } else {
                TIVImageViewerActivity.this.pageSource.open(TIVImageViewerActivity.this.filePath, this.sortType);
            }
            // On later loads in folder mode filePath is a folder ending in a separator, so the
            // opened page name is appended, e.g. "/sd/comics/Vol2/" and "001.jpg"; folderName
            // becomes the chosen subfolder.
            if (!TIVImageViewerActivity.this.initialLoad && TIVImageViewerActivity.this.pageSource.archiveType == 16) {
                TIVImageViewerActivity imageViewerActivity = TIVImageViewerActivity.this;
                imageViewerActivity.filePath = imageViewerActivity.filePath + TIVImageViewerActivity.this.pageSource.getCurrentName();
                TIVImageViewerActivity.setFolderName(TIVImageViewerActivity.this, TIVImageViewerActivity.getSubFolderName(TIVImageViewerActivity.this));
            }
            if (TIVImageViewerActivity.this.filePath != null && !TIVImageViewerActivity.this.listLoaded) {
                TIVImageViewerActivity.this.listLoaded = true;
                if (TIVImageViewerActivity.this.pageSource.archiveType != 16) {
                    File file = new File(TIVImageViewerActivity.this.filePath);
                    TIVImageViewerActivity.this.siblingFiles = new Vector<>();
                    boolean[] flags = {false, false, false, false, true, this.includeHiddenFiles, false};
                    TIVFileListActivity.fillFileList(file.getParent() + "/", TIVImageViewerActivity.this.siblingFiles, null, this.sortType, flags, false, false);
                }
            }
            // When onPreExecute asked the user about the stored page, position selection is
            // skipped here and onPostExecute performs the jump if it was accepted.
            if (!this.restoreFlag) {
                String position = null;
                // The intent's position is used only on the first load; later loads and an empty
                // position fall back to the database.
                if (TIVImageViewerActivity.this.initialLoad && TIVImageViewerActivity.this.savedPosition != null && TIVImageViewerActivity.this.savedPosition.length() > 0) {
                    position = TIVImageViewerActivity.this.savedPosition;
                }
                boolean positionFound;
                if (TIVImageViewerActivity.this.initialLoad) {
                    if (position == null) {
                        position = findSavedPosition(TIVImageViewerActivity.this.filePath);
                    }
                    positionFound = TIVImageViewerActivity.this.pageSource.selectPage(position);
                } else {
                    // These numbers are enum ordinals of ViewerState.StartMode. Ordinal 1 opens the
                    // first page, ordinal 2 opens the last page, and anything else restores the
                    // saved position. Reordering that enum's constants changes which branch runs.
                    int ordinal = TIVImageViewerActivity.this.pageStart.ordinal();
                    if (ordinal != 1) {
                        if (ordinal != 2) {
                            if (position == null) {
                                position = findSavedPosition(TIVImageViewerActivity.this.filePath);
                            }
                            positionFound = TIVImageViewerActivity.this.pageSource.selectPage(position);
                        } else {
                            positionFound = TIVImageViewerActivity.this.pageSource.setCurrentIndex(TIVImageViewerActivity.this.pageSource.getCount() - 1);
                        }
                    } else {
                        positionFound = TIVImageViewerActivity.this.pageSource.setCurrentIndex(0);
                    }
                }
                // If the stored page name no longer exists, the 1-based currentpage column is used
                // instead, e.g. 7 selects index 6; 0 or a missing row leaves the source's choice.
                if (!positionFound && TIVImageViewerActivity.this.filePath != null && TIVImageViewerActivity.this.pageSource.archiveType != 16 && position != null) {
                    int pageNumber = -1;
                    if (TIVImageViewerActivity.this.dbHelper != null) {
                        Cursor cursor = TIVImageViewerActivity.this.dbHelper.query("SELECT currentpage FROM recentlist WHERE path = '" + TIVImageViewerActivity.this.filePath.replace("'", "`&##@^@^&@") + "'");
                        if (cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            pageNumber = cursor.getInt(cursor.getColumnIndex("currentpage"));
                        }
                        cursor.close();
                    }
                    if (pageNumber > 0) {
                        TIVImageViewerActivity.this.pageSource.setCurrentIndex(pageNumber - 1);
                    }
                }
            }
            // The first bitmap or URL is prepared here on the worker so onPostExecute only has to
            // show it.
            if (TIVImageViewerActivity.this.useWebView) {
                this.pageUrl = TIVImageViewerActivity.this.pageSource.loadFolderStart();
            } else {
                this.pageBitmap = TIVImageViewerActivity.this.pageSource.getCurrentBitmap();
            }
            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            super.onPostExecute((Void) result);
            if (TIVImageViewerActivity.this.loadingLayout != null) {
                TIVImageViewerActivity.this.loadingLayout.setVisibility(View.GONE);
                TIVImageViewerActivity.this.findViewById(R.id.view_0294).setVisibility(View.GONE);
            }
            // A jump accepted while loading is done now, with the bitmap or URL reloaded on the UI
            // thread.
            if (this.restoreFlag && TIVImageViewerActivity.this.pendingJump && TIVImageViewerActivity.this.pageSource.selectPage(TIVImageViewerActivity.this.savedPosition)) {
                if (TIVImageViewerActivity.this.useWebView) {
                    this.pageUrl = TIVImageViewerActivity.this.pageSource.loadFolderStart();
                } else {
                    this.pageBitmap = TIVImageViewerActivity.this.pageSource.getCurrentBitmap();
                }
            }
            if (TIVImageViewerActivity.this.useWebView) {
                TIVImageViewerActivity.getPrimaryView(TIVImageViewerActivity.this).setImageBitmap(null);
                TIVImageViewerActivity.getPrimaryView(TIVImageViewerActivity.this).setVisibility(View.GONE);
                if (TIVImageViewerActivity.this.dualView) {
                    TIVImageViewerActivity.getSecondaryView(TIVImageViewerActivity.this).setImageBitmap(null);
                    TIVImageViewerActivity.getSecondaryView(TIVImageViewerActivity.this).setVisibility(View.GONE);
                }
                if (TIVImageViewerActivity.this.pageInfoText != null) {
                    TIVImageViewerActivity.this.pageInfoText.setVisibility(View.GONE);
                }
                if (TIVImageViewerActivity.this.webView != null) {
                    TIVImageViewerActivity.this.webView.setVisibility(View.VISIBLE);
                }
                TIVImageViewerActivity.showPageImage(TIVImageViewerActivity.this, this.pageUrl);
            } else {
                TIVImageViewerActivity.showBitmap(TIVImageViewerActivity.this, this.pageBitmap, 1, true);
            }
            // Clearing initialLoad and busy here is what lets onPause and onDestroy save and close
            // again.
            TIVImageViewerActivity.this.setTouchEnabled(true);
            TIVImageViewerActivity.this.initialLoad = false;
            TIVImageViewerActivity.this.busy = false;
            if (TIVImageViewerActivity.this.resumePending) {
                TIVImageViewerActivity.this.setAutoRead(true);
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            TIVImageViewerActivity.this.busy = true;
            // The stored-page prompt appears only on the first load of a file of type 3 with a
            // saved position, with auto-move off, in image mode, and when the opened file name
            // differs from the saved position.
            if (TIVImageViewerActivity.this.filePath != null && TIVImageViewerActivity.this.initialLoad && FileTypes.getFileType(TIVImageViewerActivity.this.filePath) == 3) {
                if (TIVImageViewerActivity.this.savedPosition != null && !ReaderSettings.isImageAutoMove(TIVImageViewerActivity.this)) {
                    if (!TIVImageViewerActivity.this.useWebView && !new File(TIVImageViewerActivity.this.filePath).getName().equals(TIVImageViewerActivity.this.savedPosition)) {
                        this.restoreFlag = true;
                        TIVImageViewerActivity.this.pendingJump = false;
                        AlertDialog.Builder builder = new AlertDialog.Builder(TIVImageViewerActivity.this).setTitle(R.string.title_move_stored_page);
                        builder.setMessage(R.string.question_move_stored_page);
                        builder.setNegativeButton(R.string.button_no, null);
                        builder.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A Yes while loading only sets pendingJump; after loading it
                                // selects the page and shows it at once.
                                if (TIVImageViewerActivity.this.busy) {
                                    TIVImageViewerActivity.this.pendingJump = true;
                                } else if (TIVImageViewerActivity.this.pageSource.selectPage(TIVImageViewerActivity.this.savedPosition)) {
                                    TIVImageViewerActivity.showBitmap(TIVImageViewerActivity.this, TIVImageViewerActivity.this.pageSource.getCurrentBitmap(), 1, true);
                                }
                            }
                        });
                        this.resumeDialog = builder.create();
                        this.resumeDialog.show();
                    }
                }
            }
            if (TIVImageViewerActivity.this.loadingLayout != null) {
                TIVImageViewerActivity.this.findViewById(R.id.view_0294).setVisibility(View.VISIBLE);
                TIVImageViewerActivity.this.loadingLayout.setVisibility(View.VISIBLE);
            }
            TIVImageViewerActivity.this.setTouchEnabled(false);
            // Sorting and hidden-file options come from the file list's preferences unless
            // next-book sort is set; they are read here, before doInBackground uses them.
            if (!ReaderSettings.isNextBookSort(TIVImageViewerActivity.this)) {
                SharedPreferences preferences = TIVImageViewerActivity.this.getSharedPreferences("common", Context.MODE_PRIVATE);
                this.sortType = preferences.getInt("SORT_TYPE", 0);
                this.includeHiddenFiles = preferences.getBoolean("FILE_SUPPORT_HIDDEN_FILE", true);
            }
        }

        @Override
        public void onProgressUpdate(Object[] values) {
            super.onProgressUpdate((Integer[]) values);
        }
    }

    /**
     * Lists folders beside the current file's folder that contain at least one image: for
     * /sd/comics/Vol1/001.jpg, folderName becomes "Vol1", parentPath "/sd/comics/", and entries
     * are qualifying folders under /sd/comics.
     */
    public class FolderScanTask extends AsyncTask {
        public int sortType = 0;
        public boolean includeHiddenFolders = false;
        public boolean includeHiddenFiles = false;

        public FolderScanTask() {
        }

        @Override
        public Object doInBackground(Object[] params) {
            File parentFolder = new File(TIVImageViewerActivity.this.filePath).getParentFile();
            if (parentFolder == null) {
                return null;
            }
            TIVImageViewerActivity.setFolderName(TIVImageViewerActivity.this, parentFolder.getName());
            File parentToFolder = parentFolder.getParentFile();
            if (parentToFolder == null) {
                return null;
            }
            TIVImageViewerActivity.this.folderEntries = new Vector<>();
            TIVImageViewerActivity.this.parentPath = parentToFolder.getAbsolutePath() + File.separator;
            File[] subFolders = parentToFolder.listFiles();
            // If the parent cannot be listed, folderEntries stays empty and unsorted.
            if (subFolders != null) {
                for (int i = 0; i < subFolders.length; i++) {
                    File file = subFolders[i];
                    if (file.isDirectory() && (this.includeHiddenFolders || !file.isHidden()) && file.canRead()) {
                        File[] listFiles2 = file.listFiles();
                        if (listFiles2 != null) {
                            boolean folderHasImages = false;
                            int j = 0;
                            while (true) {
                                if (j >= listFiles2.length) {
                                    break;
                                } else if (!listFiles2[j].isFile() || (!this.includeHiddenFiles && listFiles2[j].isHidden()) || !FileTypes.isImageFile(listFiles2[j].getName())) {
                                    j++;
                                } else {
                                    folderHasImages = true;
                                    break;
                                }
                            }
                            if (folderHasImages) {
                                FileItem item = new FileItem();
                                item.name = file.getName();
                                item.isFile = false;
                                item.lastModified = file.lastModified();
                                TIVImageViewerActivity.getFolderEntries(TIVImageViewerActivity.this).add(item);
                            }
                        }
                    }
                }
                FileItemComparator comparator = new FileItemComparator(this.sortType);
                try {
                    // Sorting errors from the comparator are printed and leave the list in its
                    // current order.
                    Collections.sort(TIVImageViewerActivity.getFolderEntries(TIVImageViewerActivity.this), comparator);
                } catch (IllegalArgumentException ex) {
                    ex.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            super.onPostExecute((Void) result);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // busy is set here; in this class only PageLoadTask.onPostExecute clears it.
            TIVImageViewerActivity.this.busy = true;
            SharedPreferences preferences = TIVImageViewerActivity.this.getSharedPreferences("common", Context.MODE_PRIVATE);
            this.includeHiddenFolders = preferences.getBoolean("FILE_SUPPORT_HIDDEN_FOLDER", true);
            this.includeHiddenFiles = preferences.getBoolean("FILE_SUPPORT_HIDDEN_FILE", true);
            if (!ReaderSettings.isNextBookSort(TIVImageViewerActivity.this)) {
                this.sortType = preferences.getInt("SORT_TYPE", 0);
            }
        }
    }

    /**
     * Lists webtoon list entries by name and colours the entry at folderIndex. The row's TextView is
     * cached in the row's tag.
     */
    public class PageAdapter extends BaseAdapter {
        /**
         * Inflater and both text colours are fetched once in the constructor and reused by
         * getView.
         */
        public LayoutInflater inflater;
        public int normalColor;
        public int selectedColor;

        public PageAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
            this.normalColor = ContextCompat.getColor(context, R.color.text_normal);
            this.selectedColor = ContextCompat.getColor(context, R.color.text_selected);
        }

        @Override
        public int getCount() {
            // The count follows the source's list entries directly, so notifyDataSetChanged is
            // enough after folderIndex or the list changes.
            return TIVImageViewerActivity.this.pageSource.folders.size();
        }

        @Override
        public Object getItem(int i) {
            // Items are identified by position only; the row's data is read from pageSource in
            // getView.
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            TextView textView;
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.page_list_item, viewGroup, false);
                textView = (TextView) convertView.findViewById(R.id.text_view);
                convertView.setTag(textView);
            } else {
                textView = (TextView) convertView.getTag();
            }
            PageSource source = TIVImageViewerActivity.this.pageSource;
            // Positions past the end show empty text instead of throwing, and the current entry
            // gets the selected colour.
            textView.setText(i >= source.folders.size() ? "" : source.folders.get(i).name);
            if (i == TIVImageViewerActivity.this.pageSource.folderIndex) {
                textView.setTextColor(this.selectedColor);
            } else {
                textView.setTextColor(this.normalColor);
            }
            return convertView;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }
    }
}
