/*
 * Runs a full-screen viewer for the pages of one image file, archive, folder or URI cache copy,
 * driving a ComicBook that loads pages on background threads and a TIVImageView that draws them.
 * In vertical-scroll mode the pages are instead shown inside a WebView page that this activity
 * writes to app storage and feeds through javascript: calls. Keys, the options menu and several
 * dialogs (page move, file info, read next or previous sibling, auto read) steer navigation, and
 * an auto-read countdown runs through messageHandler messages. Settings come from the "common"
 * preferences and the default preferences in onCreate and are re-read in onResume. The reading
 * position is saved to the database in onPause and onDestroy, and the database helper is opened in
 * onCreate and onResume and closed in onPause.
 */
package com.welderio.valrato.activity;

import A0.DatabaseHelper;

import B.ContextColors;

import E0.WebSettingsHelper;

import I.DialogBuilder;

import L.BrightnessController;

import Q3.ActionHandler;
import Q3.ComicBook;
import Q3.DeviceChecker;
import Q3.DeviceSettings;
import Q3.DialogClickListener;
import Q3.EditorActionListener;
import Q3.ItemClickListener;
import Q3.MessageHandler;
import Q3.PageWebViewClient;
import Q3.PositionStore;
import Q3.PressEffectListener;
import Q3.ReadingPosition;
import Q3.ToggleButtonStyler;
import Q3.ViewerCallback;
import Q3.ViewerController;
import Q3.ViewerWebChromeClient;

import R3.AnimationEndListener;
import R3.DialogButtonListener;
import R3.LongClickListener;
import R3.PageChangeListener;
import R3.PageListAdapter;
import R3.PageLoadTask;
import R3.ReloadTask;
import R3.SeekBarListener;
import R3.SpinnerSelectListener;
import R3.ThumbnailLoadTask;
import R3.TouchListener;
import R3.ViewClickListener;

import U3.ArchiveEntry;

import W3.ImageGroup;

import android.app.Dialog;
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
import android.opengl.GLES20;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import c0.PreferenceHelper;

import c5.DialogFactory;

import com.welderio.valrato.R;
import com.welderio.valrato.StrokeTextView;
import com.welderio.valrato.TIVImageCutView;
import com.welderio.valrato.TIVImageView;
import com.welderio.valrato.TIVSettingPrefActivity;

import e.AppDialog;
import e.f;

import e0.StringUtil;

import l2.StringConcat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;
import java.util.zip.ZipFile;

import z0.DeferredTask;

/**
 * Passed as the listener to ComicBook (book.listener) and to PageListAdapter, so both call back
 * into this activity through ViewerCallback.
 */
public class ImageViewerActivity extends ADActivity implements ViewerCallback {
    /**
     * Zero serves here as a visibility value, as a preference default and as the brightness start
     * value, so changing this constant changes all of those uses at once.
     */
    public static final int DEFAULT_FLAG = 0;
    public View timerPanel;
    /**
     * Full countdown length in seconds, minute * 60 + second; handleKeyCode copies it back into
     * autoReadRemainingSeconds when the user steps back a page.
     */
    public int autoReadTotalSeconds;
    /**
     * Seconds left in the current auto-read countdown; handleKeyCode sets it to zero and fires
     * message 16385 at once to skip the rest of the wait.
     */
    public int autoReadRemainingSeconds;
    public PageListAdapter pageListAdapter;
    public ListView pageListView;
    /**
     * Minute and second of the auto-read interval; they double as spinner positions in the
     * auto-read dialog, which clamps them to the spinner size, and they load with defaults 0 and
     * 30.
     */
    public int autoReadMinute;
    public int autoReadSecond;
    public View menuContainer;
    public View menuIcon;
    public View menuPanel;
    public ComicBook comicBook;
    public TIVImageView pageView;
    public TIVImageView imageView;
    public View cutPanel;
    public TIVImageCutView cutView;
    public CheckBox cutUseCheck;
    public CheckBox cutMsgCheck;
    public boolean cutUseEnabled;
    public boolean cutMsgEnabled;
    public EditText pageInputField;
    public String filePath;
    public String startPosition;
    public TextView pageMoveLabel;
    /**
     * Orientation setting from PositionStore; modes 1 to 4 are turned into requested orientations
     * 1, 0, 9 and 8, and any other value unlocks orientation (-1) in setCutMode and onResume but
     * is left untouched in onCreate.
     */
    public int orientationMode;
    public long keepScreenOnSetting;
    public StrokeTextView pageInfoText;
    public boolean buttonBacklightOn;
    public StrokeTextView timerText;
    public boolean reversePages;
    public ViewerController viewerController;
    public String uriString;
    public String uriCachePath;
    public WebView webView;
    public ImageView closeButton;
    /**
     * Tells how the next file should open: 1 by default, 2 after a read-next prompt and 3 after a
     * read-previous prompt, forced back to 1 unless pref_set_read_more_first_page is on.
     */
    public int pageStartMode = 1;
    /**
     * The four cut arrays share one index order: 0 left, 1 right, 2 top, 3 bottom, matching the
     * IMAGE_CUT_* keys written in setCutMode and read in onCreate.
     */
    public final TextView[] cutValueLabels = new TextView[4];
    public final View[] cutPlusButtons = new View[4];
    public final View[] cutMinusButtons = new View[4];
    public final String[] cutLabelFormats = new String[4];
    public final int[] cutValues = {0, 0, 0, 0};
    public boolean cutModeActive = false;
    /**
     * A 4 x 4 grid of touch-area values flattened row by row, so row r, column c sits at index r *
     * 4 + c; onResume fills it.
     */
    public final int[] touchAreaValues = new int[16];
    public boolean volumeKeysEnabled = true;
    public boolean landscapeAutoSplit = true;
    public boolean portraitAutoSplit = true;
    public boolean webtoonMode = false;
    public boolean annunSupport = false;
    public boolean verticalScroll = false;
    /**
     * Image URLs waiting to be pushed into the WebView page; sendImageInfo sends them as image
     * indices 1, 2, … after index 0 and then empties the vector.
     */
    public final Vector pendingImageUrls = new Vector<>();
    public AppDialog pageDialog = null;
    public LinearLayout loadingBar = null;
    public boolean touchEnabled = false;
    public boolean initialized = false;
    /**
     * When true, onPause and onDestroy neither save the reading position, and onPause also leaves
     * the database helper open.
     */
    public boolean skipHistorySave = false;
    public boolean hasPendingFlag = false;
    public boolean autoReadActive = false;
    public boolean reopenAutoRead = false;
    /**
     * Set in onBackPressed just before the activity closes; onPause hides the brightness overlay
     * only while this is false, and onDestroy only while it is true.
     */
    public boolean finishing = false;
    public boolean firstTime = false;
    /**
     * Stored brightness value; the brightness label and seek bar show 100 minus it, so a stored 20
     * appears as 80%.
     */
    public int screenBrightness = DEFAULT_FLAG;
    public Vector siblingList = null;
    public Vector archiveEntries = null;
    public boolean archiveFlag = false;
    public String archivePath = null;
    public String currentEntryName = null;
    public String folderName = null;
    public String targetPath = null;
    public boolean controlsVisible = false;
    public Animation menuIconShowAnim = null;
    public Animation menuIconHideAnim = null;
    public Animation menuPanelShowAnim = null;
    public Animation menuPanelHideAnim = null;
    public Animation cutPanelShowAnim = null;
    public Animation cutPanelHideAnim = null;
    public DatabaseHelper dbHelper = null;
    public ToggleButtonStyler pageMoveLeftToggle = null;
    public ToggleButtonStyler pageMoveRightToggle = null;
    public View seekBarContainer = null;
    public int pageMoveType = 0;
    public SeekBar pageSeekBar = null;
    /**
     * True once brightnessController.apply has reported the overlay as shown; applyBrightness does
     * nothing while it stays true, and onPause, onDestroy and onMultiWindowChanged reset it when
     * they hide the overlay.
     */
    public boolean brightnessOverlayShown = false;
    public DeviceSettings deviceSettings = null;
    public boolean wtzFile = false;
    public boolean uriMode = false;
    public boolean showNavHint = true;
    public BrightnessController brightnessController = null;
    /**
     * Handler on the main looper that carries the timed messages used here, such as 16385 for auto
     * read, 4097 after the controls toggle and 20482 for the gesture hint.
     */
    public final MessageHandler messageHandler = new MessageHandler(this, Looper.getMainLooper(), 13);
    public Bitmap cachedBitmap = null;
    public String cachedText = null;
    /**
     * Three ReloadTask instances run on new threads: mode 0 after vertical scroll is toggled in
     * onResume, mode 1 from goToNextPage and mode 2 from goToPrevPage.
     */
    public final ReloadTask webtoonReloadTask = new ReloadTask(this, 0);
    public final ReloadTask nextPageTask = new ReloadTask(this, 1);
    public final ReloadTask prevPageTask = new ReloadTask(this, 2);
    public final AnimationEndListener animationEndListener = new AnimationEndListener(this, 1);
    /**
     * webReady gates the WebView calls: until it is true, sendImageInfo only records the newest
     * image name in pendingImageName, and setPageListVisible does nothing.
     */
    public boolean webReady = false;
    public String pendingImageName = null;
    public boolean animationShowing = false;
    public boolean pageListShowing = false;

    /**
     * Shows a decoded page bitmap and refreshes the 1-based counter; for example, current page 0
     * of 12 pages shows "1 / 12". The bitmap is drawn with the book's splitMode, so one image can
     * be shown as half pages.
     */
    public static void showImageBitmap(ImageViewerActivity imageViewerActivity, Bitmap bitmap, int pageIndex) {
        imageViewerActivity.imageView.setImage(bitmap, pageIndex, imageViewerActivity.comicBook.splitMode);
        imageViewerActivity.imageView.setVisibility(0);
        TextView textView = imageViewerActivity.pageInfoText;
        if (textView != null && imageViewerActivity.comicBook != null) {
            textView.setText((imageViewerActivity.comicBook.getCurrentPage() + 1) + " / " + imageViewerActivity.comicBook.getPageCount());
        }
    }

    /**
     * Fills the WebView page for the current group: setImagesInfo first builds one loading
     * placeholder per image, and each setImageUrl call then replaces the placeholder with the same
     * index. The order matters, because setImageUrl looks up 'loadingImg' + index and finds
     * nothing before setImagesInfo has run.
     */
    public static void sendImageInfo(ImageViewerActivity imageViewerActivity, String imagePath) {
        WebView webView = imageViewerActivity.webView;
        if (webView == null) {
            return;
        }
        if (imagePath == null) {
            // A null path still yields a call, so placeholder 0 is replaced by an image that
            // points at "error.jpg" instead of staying a loading icon.
            imagePath = "error.jpg";
        }
        if (!imageViewerActivity.webReady) {
            imageViewerActivity.pendingImageName = imagePath;
            return;
        }
        // The group title is HTML-escaped and then JS-escaped, because the page assigns it to
        // innerHTML and the value travels inside a double-quoted JavaScript literal.
        StringBuilder infoUrl = new StringBuilder("javascript:setImagesInfo(\"").append(jsString(htmlString(imageViewerActivity.comicBook.getGroupTitle()))).append("\",");
        ComicBook comic = imageViewerActivity.comicBook;
        // Guards a group index at or past the end of imageGroups, so a book with no groups sends
        // an image count of 0 instead of failing.
        int imageCount = comic.currentGroupIndex >= comic.imageGroups.size() ? 0 : ((ImageGroup) comic.imageGroups.get(comic.currentGroupIndex)).images.size();
        infoUrl.append(imageCount).append(", ").append(imageViewerActivity.comicBook.currentGroupIndex).append(", ").append(imageViewerActivity.comicBook.imageGroups.size()).append(", true, true)");
        webView.loadUrl(infoUrl.toString());
        webView.loadUrl("javascript:setImageUrl(0, '" + jsString(imagePath) + "')");
        // Pending URLs go to placeholders 1 to n, after the main image at 0; with two pending
        // URLs, the calls use indices 1 and 2.
        for (int i2 = 0; i2 < imageViewerActivity.pendingImageUrls.size(); i2++) {
            webView.loadUrl("javascript:setImageUrl(" + (i2 + 1) + ", '" + jsString((String) imageViewerActivity.pendingImageUrls.get(i2)) + "')");
        }
        imageViewerActivity.pendingImageUrls.clear();
    }

    /**
     * Replaces "&" first so that the entities added by the later replacements are not escaped
     * again; "<a & b>" becomes "&lt;a &amp; b&gt;". A null value becomes the text "null".
     */
    private static String htmlString(String value) {
        return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    private static String jsString(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' || c == '"' || c == '\'' || c == '%' || c == '<' || c == '>' || c == '&' || c < 0x20 || c == 0x2028 || c == 0x2029) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Returns true only when it has started loading the next page in the background. Otherwise it
     * either offers to open the following sibling (dialog 3) or shows message9, and returns false
     * in both cases.
     */
    public final boolean goToNextPage() {
        boolean hasNextPage;
        if (verticalScroll) {
            // In vertical scroll the unit is an image group; otherwise it is a single entry. With
            // currentIndex 4 and 5 entries, 4 + 1 < 5 is false, so there is no next page.
            hasNextPage = comicBook.currentGroupIndex + 1 < comicBook.imageGroups.size();
        } else {
            hasNextPage = comicBook.currentIndex + 1 < comicBook.entryNames.size();
        }
        if (hasNextPage) {
            cancelToast();
            // Blocks input before the load thread starts, so handleKeyCode and the views ignore
            // further presses while the page changes.
            setTouchEnabled(false);
            if (PreferenceHelper.getPreferences(this).getBoolean("pref_set_show_loadingbar", true)) {
                loadingBar.setVisibility(0);
                loadingBar.bringToFront();
            }
            new Thread(nextPageTask).start();
            return true;
        }
        // URI mode has no sibling files, so it skips straight to the end-of-book message.
        if (!uriMode) {
            // For fileType 16 the sibling is the entry after currentEntryName in archiveEntries.
            // Finding the current entry last, or not at all, leaves nextEntry null and falls
            // through to the toast.
            if (comicBook.fileType == 16) {
                String nextEntry = null;
                if (archiveEntries != null && archivePath != null && currentEntryName != null) {
                    for (int i2 = 0; i2 < archiveEntries.size(); i2++) {
                        if (((ArchiveEntry) archiveEntries.get(i2)).name.equals(currentEntryName)) {
                            if (i2 < archiveEntries.size() - 1) {
                                nextEntry = ((ArchiveEntry) archiveEntries.get(i2 + 1)).name;
                            }
                            break;
                        }
                    }
                }
                if (nextEntry != null) {
                    // folderName is set here because dialog 3 builds its prompt text from
                    // folderName when the file type is 16.
                    folderName = nextEntry;
                    showDialogType(3);
                    return false;
                }
            } else if (PositionStore.findSibling(siblingList, filePath, true) != null) {
                showDialogType(3);
                return false;
            }
        }
        showResToast(R.string.message9, 0);
        return false;
    }

    /**
     * Mirror of goToNextPage: a page load starts only when the current group or entry index is
     * above 0; otherwise it offers the previous sibling with dialog 13 or shows message7.
     */
    public final boolean goToPrevPage() {
        if (verticalScroll ? comicBook.currentGroupIndex != 0 : comicBook.currentIndex != 0) {
            cancelToast();
            setTouchEnabled(false);
            if (PreferenceHelper.getPreferences(this).getBoolean("pref_set_show_loadingbar", true)) {
                loadingBar.setVisibility(0);
                loadingBar.bringToFront();
            }
            new Thread(prevPageTask).start();
            return true;
        }
        if (!uriMode) {
            if (comicBook.fileType == 16) {
                // Despite its name, this holds the entry just before the current one in
                // archiveEntries; the first entry has none.
                String nextEntry = null;
                if (archiveEntries != null && archivePath != null && currentEntryName != null) {
                    for (int i2 = 0; i2 < archiveEntries.size(); i2++) {
                        if (((ArchiveEntry) archiveEntries.get(i2)).name.equals(currentEntryName)) {
                            if (i2 > 0) {
                                nextEntry = ((ArchiveEntry) archiveEntries.get(i2 - 1)).name;
                            }
                            break;
                        }
                    }
                }
                if (nextEntry != null) {
                    folderName = nextEntry;
                    showDialogType(13);
                    return false;
                }
            } else if (PositionStore.findSibling(siblingList, filePath, false) != null) {
                showDialogType(13);
                return false;
            }
        }
        showResToast(R.string.message7, 0);
        return false;
    }

    /**
     * Lazily builds the controller around layout_brightness and stores whether apply reports the
     * overlay as shown.
     */
    public final void applyBrightness(int brightness) {
        if (this.brightnessOverlayShown) {
            return;
        }
        if (this.brightnessController == null) {
            this.brightnessController = new BrightnessController(findViewById(R.id.layout_brightness));
        }
        this.brightnessOverlayShown = this.brightnessController.apply(brightness);
    }

    /**
     * Dispatches menu ids: 0 opens the settings activity with CALL_TYPE 3, 2 opens the page-move
     * dialog, 3 opens the auto-read dialog, 5 switches viewerController to mode 1 (refused with
     * message25 in webtoon mode) and 6 opens the file-info dialog. Any other id is ignored.
     */
    public final void handleMenuItem(int menuItemId) {
        if (menuItemId != 0) {
            if (menuItemId != 2) {
                if (menuItemId != 3) {
                    if (menuItemId != 5) {
                        if (menuItemId != 6) {
                            return;
                        }
                        showDialogType(2);
                        return;
                    } else if (webtoonMode) {
                        showResToast(R.string.message25, 0);
                        return;
                    } else {
                        viewerController.setMode(1);
                        return;
                    }
                }
                showDialogType(4);
                return;
            }
            showDialogType(1);
            return;
        }
        Intent settingsIntent = new Intent(this, TIVSettingPrefActivity.class);
        settingsIntent.putExtra("CALL_TYPE", 3);
        startActivity(settingsIntent);
    }

    /**
     * Returns false only when input is enabled and the key is outside the six handled codes. While
     * input is disabled, every key, including keys outside that set, is reported as handled. The
     * six codes are also swallowed whenever viewerController.mode is not 0.
     */
    public final boolean handleKeyCode(int keyCode) {
        boolean isNavKey = keyCode == 19 || keyCode == 20 || keyCode == 24 || keyCode == 25 || keyCode == 66 || keyCode == 160;
        if (touchEnabled && (!isNavKey || viewerController.mode == 0)) {
            // While the controls are shown, the first press of any of the six keys only hides them
            // and does not turn the page.
            if (controlsVisible && isNavKey) {
                setControlsVisible(false);
                return true;
            }
            Handler handler = messageHandler;
            // Codes 20, 25, 66 and 160 move forward; 19 and 24 move back.
            if (keyCode == 20 || keyCode == 25 || keyCode == 66 || keyCode == 160) {
                if (verticalScroll) {
                    goToNextPage();
                    return true;
                }
                // During auto read, a forward key ends the current wait: remaining time is set to
                // 0 and message 16385 is sent at once. removeMessages runs first so that no second
                // pending tick stays queued.
                if (autoReadActive) {
                    autoReadRemainingSeconds = DEFAULT_FLAG;
                    handler.removeMessages(16385);
                    handler.sendEmptyMessage(16385);
                    return true;
                }
                imageView.movePage(true);
                return true;
            }
            if (keyCode != 19 && keyCode != 24) {
                return false;
            }
            if (verticalScroll) {
                goToPrevPage();
                return true;
            }
            imageView.movePage(false);
            if (autoReadActive && touchEnabled) {
                // Stepping back restarts the full countdown; minute 0 and second 30 show "00:30"
                // and wait 30 seconds again.
                timerText.setText(String.format("%02d:%02d", Integer.valueOf(autoReadMinute), Integer.valueOf(autoReadSecond)));
                autoReadRemainingSeconds = autoReadTotalSeconds;
                handler.removeMessages(16385);
                handler.sendEmptyMessageDelayed(16385, 1000L);
            }
        }
        return true;
    }

    /**
     * Turning auto read on needs a non-zero interval. With 0:00 it only shows message6 and leaves
     * the state unchanged. For example, 1 minute 15 seconds gives a total of 75 seconds, with the
     * first tick one second later.
     */
    public final void setAutoRead(boolean autoReadEnabled) {
        Handler handler = messageHandler;
        if (autoReadEnabled) {
            if (autoReadMinute == 0 && autoReadSecond == 0) {
                showResToast(R.string.message6, 0);
                return;
            }
            autoReadActive = autoReadEnabled;
            autoReadTotalSeconds = (autoReadMinute * 60) + autoReadSecond;
            autoReadRemainingSeconds = autoReadTotalSeconds;
            timerText.setVisibility(0);
            timerText.setText(String.format("%02d:%02d", Integer.valueOf(autoReadMinute), Integer.valueOf(autoReadSecond)));
            timerPanel.setVisibility(0);
            timerPanel.bringToFront();
            handler.removeMessages(16385);
            handler.sendEmptyMessageDelayed(16385, 1000L);
            return;
        }
        // Turning off hides the timer and removes the queued tick, so the countdown cannot resume
        // without a new setAutoRead(true).
        autoReadActive = autoReadEnabled;
        timerText.setVisibility(8);
        timerPanel.setVisibility(8);
        handler.removeMessages(16385);
    }

    /**
     * Keeps the flag, the page view and the WebView in step; the WebView is skipped when its
     * creation failed in onCreate.
     */
    public final void setTouchEnabled(boolean isEnabled) {
        this.touchEnabled = isEnabled;
        this.pageView.setTouchEnable(isEnabled);
        if (this.webView != null) {
            this.webView.setEnabled(isEnabled);
        }
    }

    /**
     * Acts only when the state really changes. The cache is cleared before animation.html loads,
     * and hiding loads the blank black none.html written in onCreate. Without a WebView only the
     * flag changes.
     */
    public final void setAnimationVisible(boolean show) {
        if (this.animationShowing != show) {
            this.animationShowing = show;
            if (this.webView != null) {
                if (show) {
                    this.webView.clearCache(true);
                    this.webView.setVisibility(0);
                    this.webView.loadUrl("file://" + getFilesDir() + "/animation.html");
                    return;
                }
                this.webView.setVisibility(8);
                this.webView.loadUrl("file://" + getFilesDir() + "/none.html");
            }
        }
    }

    /**
     * Opening copies the current page bitmap into the cut editor and locks orientation 1. Closing
     * saves the four margins and both check boxes to the "common" preferences, restores the
     * orientation from orientationMode and applies the margins to the page view.
     */
    public final void setCutMode(boolean enabled) {
        if (enabled == this.cutModeActive) {
            return;
        }
        // Cut margins are not offered in webtoon mode; the request is refused with message76 and
        // cutModeActive stays false.
        if (enabled && this.webtoonMode) {
            showResToast(R.string.message76, DEFAULT_FLAG);
            return;
        }
        this.cutModeActive = enabled;
        if (enabled) {
            setRequestedOrientation(1);
            this.cutPanel.setVisibility(DEFAULT_FLAG);
            this.cutView.setImageBitmap(this.imageView.getImageBitmap());
            this.cutPanel.startAnimation(this.cutPanelShowAnim);
            return;
        }
        View panel = this.cutPanel;
        Animation hideAnim = this.cutPanelHideAnim;
        panel.startAnimation(hideAnim);
        // Drops the cut editor's reference to the page bitmap once the panel closes.
        this.cutView.setImageBitmap(null);
        this.cutUseEnabled = this.cutUseCheck.isChecked();
        this.cutMsgEnabled = this.cutMsgCheck.isChecked();
        SharedPreferences prefs = getSharedPreferences("common", 0);
        SharedPreferences.Editor editor = prefs.edit();
        String[] keys = {"IMAGE_CUT_LEFT", "IMAGE_CUT_RIGHT", "IMAGE_CUT_TOP", "IMAGE_CUT_BOTTOM"};
        for (int i2 = 0; i2 < 4; i2++) {
            editor.putInt(keys[i2], this.cutValues[i2]);
        }
        editor.putBoolean("IMAGE_CUT_USE", this.cutUseEnabled);
        editor.putBoolean("IMAGE_CUT_MSG", this.cutMsgEnabled);
        // commit writes synchronously, so the values are on disk before the orientation change
        // that follows can recreate the activity.
        editor.commit();
        if (this.orientationMode == 1) {
            setRequestedOrientation(1);
        } else if (this.orientationMode == 2) {
            setRequestedOrientation(0);
        } else if (this.orientationMode == 3) {
            setRequestedOrientation(9);
        } else if (this.orientationMode == 4) {
            setRequestedOrientation(8);
        } else {
            setRequestedOrientation(-1);
        }
        // Margins apply only if enabled and at least one side is non-zero; {0, 0, 5, 5} sums to 10
        // and is applied, while all zeros clears the margin with null. The cutValues array itself
        // is passed.
        if (this.cutUseEnabled && (this.cutValues[0] + this.cutValues[1] + this.cutValues[2] + this.cutValues[3]) > 0) {
            this.pageView.setCutMargin(this.cutValues);
        } else {
            this.pageView.setCutMargin(null);
        }
    }

    /**
     * Builds one of five dialogs: 1 page move, 2 file info, 3 and 13 read next or previous
     * sibling, 4 auto-read setup. Any other type does nothing.
     */
    public final void showDialogType(int type) {
        LayoutInflater inflater = LayoutInflater.from(this);
        if (type == 1) {
            View view = inflater.inflate(R.layout.dialog_page_move, null);
            View inputButton = view.findViewById(R.id.btn_page_input);
            inputButton.setOnClickListener(new ViewClickListener(this, 4));
            this.pageMoveLeftToggle = new ToggleButtonStyler(inputButton);
            this.pageMoveLeftToggle.setBackgroundColors(Color.rgb(40, 40, 40), Color.rgb(60, 60, 60));
            this.pageMoveLeftToggle.setTextColors(Color.rgb(255, 255, 255), Color.rgb(255, 255, 255), Color.rgb(100, 100, 100));
            View seekButton = view.findViewById(R.id.btn_page_seek);
            seekButton.setOnClickListener(new ViewClickListener(this, 5));
            this.pageMoveRightToggle = new ToggleButtonStyler(seekButton);
            this.pageMoveRightToggle.setBackgroundColors(Color.rgb(40, 40, 40), Color.rgb(60, 60, 60));
            this.pageMoveRightToggle.setTextColors(Color.rgb(255, 255, 255), Color.rgb(255, 255, 255), Color.rgb(100, 100, 100));
            this.seekBarContainer = view.findViewById(R.id.layout_page_seek);
            this.pageInputField = (EditText) view.findViewById(R.id.edit_page_number);
            this.pageInputField.setText(String.format("%d", Integer.valueOf(this.comicBook.getCurrentPage() + 1)));
            this.pageInputField.selectAll();
            // PAGE_MOVE_TYPE 0 shows the number field and hides the seek bar area; any other value
            // shows the seek bar and hides the field. Both views keep their space, because they
            // are made invisible rather than removed.
            this.pageMoveType = getSharedPreferences("common", 0).getInt("PAGE_MOVE_TYPE", 0);
            if (this.pageMoveType == 0) {
                this.pageMoveLeftToggle.setChecked(true);
                this.pageMoveRightToggle.setChecked(false);
                this.seekBarContainer.setVisibility(4);
            } else {
                this.pageMoveLeftToggle.setChecked(false);
                this.pageMoveRightToggle.setChecked(true);
                this.pageInputField.setVisibility(4);
            }
            int pageCount = this.comicBook.getPageCount();
            this.pageMoveLabel = (TextView) view.findViewById(R.id.text_page_number);
            this.pageMoveLabel.setText(this.comicBook.getCurrentPage() + 1 + " Page");
            SeekBar seekBar = (SeekBar) view.findViewById(R.id.seekbar_page);
            this.pageSeekBar = seekBar;
            // The seek bar is 0-based, so 12 pages give max 11 and progress 0 stands for page 1;
            // an empty book gets max 0.
            if (pageCount > 0) {
                seekBar.setMax(pageCount - 1);
            } else {
                seekBar.setMax(0);
            }
            this.pageSeekBar.setProgress(this.comicBook.getCurrentPage());
            DialogBuilder builder = DialogFactory.createTitledBuilder(this,
                    String.format(getResources().getString(R.string.page_move_title), Integer.valueOf(1), Integer.valueOf(this.comicBook.getPageCount())));
            ((f) builder.params).q = view;
            builder.setPositiveButton(R.string.move, new DialogButtonListener(this, 0));
            Dialog dialog = builder.create();
            // The dialog is created, focused and shown before the seek and editor listeners are
            // attached, and the dialog is stored as the field's tag.
            dialog.getWindow().setSoftInputMode(5);
            this.pageInputField.requestFocus();
            dialog.show();
            this.pageSeekBar.setOnSeekBarChangeListener(new SeekBarListener(this, 1));
            this.pageInputField.setTag(dialog);
            this.pageInputField.setOnEditorActionListener(new EditorActionListener(this, 1));
        } else if (type == 2) {
            View view = inflater.inflate(R.layout.dialog_file_info, null);
            TextView infoText = (TextView) view.findViewById(R.id.text_file_info);
            File file = new File(this.filePath);
            long fileSize;
            // In vertical scroll the size is the whole group's totalGroupSize; otherwise it is the
            // current entry's size, looked up according to the book's fileType.
            if (this.verticalScroll) {
                fileSize = this.comicBook.totalGroupSize;
            } else {
                ComicBook comic = this.comicBook;
                int size = 0;
                if (comic.opened) {
                    int index = comic.currentIndex;
                    try {
                        int fileType = comic.fileType;
                        if (fileType == 0) {
                            if (!comic.useCustomZip) {
                                ZipFile zipFile = comic.zipFile;
                                // Entry lookups lock on the ZipFile, so they are serialized with
                                // any other code that synchronizes on the same object.
                                synchronized (zipFile) {
                                    size = (int) comic.zipFile.getEntry((String) comic.entryNames.get(index)).getSize();
                                }
                            } else {
                                size = (int) comic.customZip.getEntry((String) comic.entryNames.get(index)).size;
                            }
                        } else if (fileType == 1) {
                            size = comic.singleFileSize;
                        } else if (fileType == 4 || fileType == 2 || fileType == 3 || fileType == 5) {
                            size = (Integer) comic.entrySizes.get(index);
                        } else if (fileType == 16) {
                            String entryPath = comic.basePath + "/" + (String) comic.entryNames.get(index);
                            size = (int) new File(entryPath).length();
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
                fileSize = size;
            }
            String sizeText;
            // Sizes are shown in MB above 1,048,576 bytes and in KB above 1,024. For example,
            // 3,145,728 bytes gives "3.00 MB", 2,048 gives "2.00 KB" and exactly 1,024 gives "1024
            // Byte".
            if (fileSize > 1048576L) {
                sizeText = String.format("%.2f MB", Float.valueOf(fileSize / 1048576.0F));
            } else if (fileSize > 1024L) {
                sizeText = String.format("%.2f KB", Float.valueOf(fileSize / 1024.0F));
            } else {
                sizeText = String.format("%d Byte", Long.valueOf(fileSize));
            }
            String info = "";
            int fileType = this.comicBook.fileType;
            if (fileType == 0 || fileType == 1 || fileType == 2 || fileType == 3 || fileType == 4 || fileType == 5) {
                info = String.format(getResources().getString(R.string.file_info), this.filePath,
                        this.verticalScroll ? this.comicBook.getGroupTitle() : this.comicBook.getCurrentName(), sizeText);
            } else if (fileType == 16) {
                String format = getResources().getString(R.string.folder_info);
                info = String.format(format, this.filePath.substring(0, this.filePath.length() - file.getName().length()),
                        this.verticalScroll ? this.comicBook.getGroupTitle() : this.comicBook.getCurrentName(), sizeText);
            }
            if (this.verticalScroll) {
                StringBuilder builder = StringUtil.concatToBuilder(info, "\nImage Qty : ");
                ComicBook comic = this.comicBook;
                int imageCount = comic.currentGroupIndex >= comic.imageGroups.size() ? 0 : ((ImageGroup) comic.imageGroups.get(comic.currentGroupIndex)).images.size();
                info = StringUtil.appendIntAndString(builder, imageCount, "\n");
            }
            try {
                TIVImageView currentView = this.imageView;
                // Image and screen sizes are added only in page mode; any failure while reading
                // them is ignored, so the rest of the text still shows.
                if (currentView != null && !this.verticalScroll) {
                    int[] drawSize = currentView.getDrawSize();
                    int[] imageSize = this.imageView.getImageSize();
                    info = info + "\n" + getResources().getString(R.string.image_size) + " : " + imageSize[0] + " X "
                            + imageSize[1] + "\n\n" + getResources().getString(R.string.screen_size) + " : " + drawSize[0]
                            + " X " + drawSize[1] + "\n";
                }
            } catch (Exception e2) {
            }
            infoText.setText(info);
            DialogBuilder builder = DialogFactory.createBuilder(this, R.string.file_info_title);
            ((f) builder.params).q = view;
            builder.setPositiveButton(R.string.ok, new DialogClickListener(14));
            builder.create().show();
        } else if (type == 3 || type == 13) {
            int messageId;
            // Both prompts pick targetPath with findSibling, forward for type 3 and backward for
            // type 13. The folder case names folderName in its message instead of the target file.
            if (type == 3) {
                this.pageStartMode = 2;
                this.targetPath = PositionStore.findSibling(this.siblingList, this.filePath, true);
                messageId = R.string.read_next_confirm;
            } else {
                this.pageStartMode = 3;
                this.targetPath = PositionStore.findSibling(this.siblingList, this.filePath, false);
                messageId = R.string.read_prev_confirm;
            }
            if (!PreferenceHelper.getPreferences(this).getBoolean("pref_set_read_more_first_page", false)) {
                this.pageStartMode = 1;
            }
            String message;
            if (this.comicBook.fileType == 16) {
                message = String.format(getResources().getString(messageId), "Folder Name : " + this.folderName);
            } else {
                File file = new File(this.targetPath);
                message = String.format(getResources().getString(messageId), file.getName());
            }
            // Remembers that auto read was running, so it can be restarted after the user answers
            // the prompt.
            if (this.autoReadActive) {
                this.reopenAutoRead = true;
            }
            // The prompt dialog is created once and reused; later calls only replace its message,
            // so the Yes and No listeners stay as first attached.
            if (this.pageDialog == null) {
                DialogBuilder builder = DialogFactory.createBuilder(this, R.string.read_more);
                f params = (f) builder.params;
                params.f = message;
                params.l = new ActionHandler(6, this);
                builder.setNegativeButton(R.string.no, new DialogButtonListener(this, 2));
                builder.setPositiveButton(R.string.yes, new DialogButtonListener(this, 1));
                this.pageDialog = builder.create();
            } else {
                this.pageDialog.setMessage(message);
            }
            this.pageDialog.show();
        } else if (type == 4) {
            // The auto-read dialog opens only when DeviceSettings.isActivated; otherwise
            // pro_only_message is shown.
            if (!DeviceSettings.isActivated(this)) {
                showResToast(R.string.pro_only_message, 0);
                return;
            }
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_auto_read, null);
            Spinner minuteSpinner = (Spinner) view.findViewById(R.id.spinner_minute);
            // Clamps saved values to the last spinner position before selecting them; with 60
            // items, a saved 75 becomes 59.
            if (minuteSpinner.getCount() <= this.autoReadMinute) {
                this.autoReadMinute = minuteSpinner.getCount() - 1;
            }
            minuteSpinner.setSelection(this.autoReadMinute);
            minuteSpinner.setOnItemSelectedListener(new SpinnerSelectListener(this, 0));
            Spinner secondSpinner = (Spinner) view.findViewById(R.id.spinner_second);
            if (secondSpinner.getCount() <= this.autoReadSecond) {
                this.autoReadSecond = secondSpinner.getCount() - 1;
            }
            secondSpinner.setSelection(this.autoReadSecond);
            secondSpinner.setOnItemSelectedListener(new SpinnerSelectListener(this, 1));
            DialogBuilder builder = DialogFactory.createBuilder(this, R.string.auto_read);
            ((f) builder.params).q = view;
            builder.setPositiveButton(R.string.start, new DialogButtonListener(this, 3));
            builder.setNegativeButton(R.string.cancel, null);
            builder.create().show();
        }
    }

    /**
     * Does nothing until webReady is true. Showing refreshes the adapter and scrolls the list so
     * the current group sits at the top.
     */
    public final void setPageListVisible(boolean visible) {
        if (!this.webReady) {
            return;
        }
        this.pageListShowing = visible;
        View panel = findViewById(R.id.listview_frame);
        if (visible) {
            panel.setVisibility(DEFAULT_FLAG);
            panel.bringToFront();
            this.pageListAdapter.notifyDataSetChanged();
            this.pageListView.setSelectionFromTop(this.comicBook.currentGroupIndex, DEFAULT_FLAG);
        } else {
            panel.setVisibility(8);
        }
    }

    /**
     * Ignored while the book has no pages or the loading bar is visible. Each call replaces any
     * pending message 4097 with a new one 300 ms later, and the panel and icon animate together.
     */
    public final void setControlsVisible(boolean visible) {
        if (comicBook.getPageCount() <= 0) {
            return;
        }
        if (loadingBar.getVisibility() == 0) {
            return;
        }
        Handler handler = messageHandler;
        handler.removeMessages(4097);
        handler.sendEmptyMessageDelayed(4097, 300L);
        this.controlsVisible = visible;
        if (visible) {
            menuContainer.bringToFront();
            menuPanel.startAnimation(menuPanelShowAnim);
            menuIcon.startAnimation(menuIconShowAnim);
        } else {
            menuPanel.startAnimation(menuPanelHideAnim);
            menuIcon.startAnimation(menuIconHideAnim);
        }
    }

    /**
     * File-based books save through PositionStore with a 1-based page and type 3 for folders
     * (fileType 16) or 4 otherwise. URI books are written straight to recentlist_cache. Every
     * exception is swallowed, and with neither a path nor URI mode nothing is saved.
     */
    public final void saveRecentPosition() {
        try {
            if (this.filePath != null) {
                ReadingPosition pos = new ReadingPosition();
                pos.path = this.filePath;
                pos.pageName = this.comicBook.getCurrentName();
                pos.totalPages = this.comicBook.getPageCount();
                pos.currentPage = this.comicBook.getCurrentPage() + 1;
                if (this.comicBook.fileType == 16) {
                    pos.type = 3;
                } else {
                    pos.type = 4;
                }
                PositionStore.saveRecent(this.dbHelper, pos);
                return;
            }
            if (this.uriMode) {
                Date now = Calendar.getInstance().getTime();
                // The timestamp uses the local time zone in the form yyyy-MM-dd HH:mm:ss, for
                // example "2000-01-31 09:05:00".
                String dateStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now);
                // quotes are doubled so the uri stays inside its SQL literal
                String safeUri = this.uriString == null ? null : this.uriString.replace("'", "''");
                boolean exists = false;
                String selectSql = "SELECT * FROM recentlist_cache WHERE path = '" + safeUri + "'";
                Cursor cursor = this.dbHelper.query(selectSql);
                if (cursor.getCount() > 0) {
                    exists = true;
                }
                cursor.close();
                // Deleting any existing row before the insert keeps at most one recent entry per
                // URI, and the new row always carries the current time.
                if (exists) {
                    String deleteSql = "DELETE FROM recentlist_cache WHERE path = '" + safeUri + "'";
                    this.dbHelper.execute(deleteSql);
                }
                String insertSql = "INSERT INTO recentlist_cache(viewer_type, path, file_type, rdate, position, totalpage, currentpage) VALUES(1, '" + safeUri + "', 4, '" + dateStr + "', '" + DatabaseHelper.escape(this.comicBook.getCurrentName()) + "', " + this.comicBook.getPageCount() + "," + (this.comicBook.getCurrentPage() + 1) + ")";
                this.dbHelper.execute(insertSql);
            }
        } catch (Exception e2) {
        }
    }

    /**
     * Each back press closes one layer, in this order: animation, viewer mode 2 to 1, mode 1 to 0,
     * cut mode, auto read, controls, page list. The activity finishes only when none of these is
     * open.
     */
    @Override
    public final void onBackPressed() {
        if (this.animationShowing) {
            setAnimationVisible(false);
        } else if (this.viewerController.mode == 2) {
            this.viewerController.setMode(1);
        } else if (this.viewerController.mode == 1) {
            this.viewerController.setMode(0);
        } else if (this.cutModeActive) {
            setCutMode(false);
        } else if (this.autoReadActive) {
            setAutoRead(false);
        } else if (this.controlsVisible) {
            setControlsVisible(false);
        } else if (this.pageListShowing) {
            setPageListVisible(false);
        } else {
            // finishing is set before super runs, so the onPause and onDestroy that follow already
            // know the activity is leaving.
            this.finishing = true;
            super.onBackPressed();
        }
    }

    /**
     * Re-lays out the page for the new size; false leaves the page layout unforced, unlike
     * onResume, which passes needLayout.
     */
    @Override // android.app.Activity, android.content.ComponentCallbacks
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.imageView != null) {
            this.imageView.relayout(this.imageView.getWidth(), this.imageView.getHeight(), false);
        }
    }

    /**
     * Reads the file path or URI, sets window flags from the preferences, builds an empty
     * ComicBook, sets up the WebView page and all controls, loads saved settings and finally
     * starts PageLoadTask. Returns early through finish() when there is nothing valid to open.
     */
    @Override // android.app.Activity
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String folderPath = intent.getStringExtra("PATH");
        this.filePath = intent.getStringExtra("FILEPATH");
        this.startPosition = intent.getStringExtra("POSITION");
        String htmlText = "";
        // On restore only FILEPATH is trusted: the start position is dropped, the folder path is
        // rebuilt from the file's parent plus "/", and a missing file ends the activity with a
        // toast.
        if (savedInstanceState != null) {
            this.filePath = savedInstanceState.getString("FILEPATH");
            this.startPosition = null;
            File checkFile = new File(StringUtil.appendStrings(new StringBuilder(), this.filePath, ""));
            if (!checkFile.exists()) {
                finish();
                showTextToast(0, "Can't find file");
                return;
            }
            folderPath = checkFile.getParent() + "/";
        }
        // With no file path the activity only runs in URI mode, and only if the cached copy at
        // URI_CACHE_PATH exists.
        if (this.filePath == null) {
            this.uriMode = intent.getBooleanExtra("URI_IS_CALLED", false);
            if (!this.uriMode) {
                finish();
                return;
            }
            this.startPosition = null;
            this.uriString = intent.getStringExtra("URI_STRING");
            this.uriCachePath = intent.getStringExtra("URI_CACHE_PATH");
            if (!new File(this.uriCachePath).exists()) {
                finish();
                return;
            }
        }
        requestWindowFeature(1);
        this.annunSupport = PreferenceHelper.getPreferences(this).getBoolean("pref_set_annun_support", false);
        // Without annun support the window goes full screen; onResume toggles this when the
        // preference changes.
        if (!this.annunSupport) {
            getWindow().setFlags(1024, 1024);
            setFullScreen(true);
        }
        this.reversePages = PreferenceHelper.getPreferences(this).getBoolean("pref_set_reverse", false);
        this.orientationMode = PositionStore.getOrientationMode(this);
        this.landscapeAutoSplit = PreferenceHelper.getPreferences(this).getBoolean("pref_set_landscape", false);
        this.portraitAutoSplit = PreferenceHelper.getPreferences(this).getBoolean("pref_set_portrait", true);
        this.webtoonMode = PreferenceHelper.getPreferences(this).getBoolean("pref_set_webtoon_mode", false);
        // Vertical scroll needs webtoon mode and scroll mode 1; a .WTZ file forces both on
        // regardless of the preferences.
        if (!this.webtoonMode) {
            this.verticalScroll = false;
        } else {
            this.verticalScroll = PositionStore.getWebtoonScrollMode(this) == 1;
        }
        // The length check of 5 requires at least one character before the extension; the
        // comparison ignores case, so "book.wtz" matches.
        if (this.filePath != null && this.filePath.length() >= 5 && this.filePath.substring(this.filePath.length() - 4).toUpperCase().equals(".WTZ")) {
            this.wtzFile = true;
        }
        if (this.wtzFile) {
            this.webtoonMode = true;
            this.verticalScroll = true;
        }
        if (this.orientationMode == 1) {
            setRequestedOrientation(1);
        } else if (this.orientationMode == 2) {
            setRequestedOrientation(0);
        } else if (this.orientationMode == 3) {
            setRequestedOrientation(9);
        } else if (this.orientationMode == 4) {
            setRequestedOrientation(8);
        }
        this.keepScreenOnSetting = PositionStore.getScreenTimeout(this);
        setScreenTimeout(this.keepScreenOnSetting);
        // Flag 128 is kept only while the screen-timeout setting is non-zero; the same rule
        // appears in applyScreenTimeout.
        if (this.keepScreenOnSetting != 0) {
            getWindow().addFlags(128);
        } else {
            getWindow().clearFlags(128);
        }
        this.buttonBacklightOn = PreferenceHelper.getPreferences(this).getBoolean("pref_set_button_backlight", true);
        // With the backlight preference on, buttonBrightness is set to 0.0; onResume maps on to 0
        // and off to -1 when the preference changes.
        if (this.buttonBacklightOn) {
            Window window = getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.buttonBrightness = 0.0F;
            window.setAttributes(params);
        }
        setContentView(R.layout.image_viewer_activity);
        // Opened here and reopened in onResume, because onPause closes it and sets it to null.
        this.dbHelper = new DatabaseHelper(this);
        this.dbHelper.open();
        if (this.filePath != null) {
            PositionStore.addFolderHistory(this.dbHelper, folderPath, this.filePath);
        }
        // Starts as an unopened book with fileType 255 and empty vectors; the loading tasks
        // started at the end of onCreate fill it. It holds this activity as both owner and
        // listener, and its read buffer is 102,400 bytes.
        ComicBook book = new ComicBook(1);
        book.currentGroupIndex = 0;
        book.zipFile = null;
        book.secondaryArchive = null;
        book.readBuffer = null;
        book.useCustomZip = false;
        book.prevCache = null;
        book.nextCache = null;
        book.pageCache = null;
        book.extraCache = null;
        book.singleFileSize = 0;
        book.groupTitle = null;
        book.groupPath = null;
        book.coverPath = null;
        book.webtoonPageUrl = null;
        book.loading = false;
        book.splitMode = false;
        book.pendingError = null;
        book.owner = this;
        book.fileType = 255;
        book.opened = false;
        book.entryNames = new Vector<>();
        book.subEntries = new Vector<>();
        book.entrySizes = new Vector<>();
        book.imageGroups = new Vector<>();
        book.readBuffer = new byte[102400];
        book.listener = this;
        // none.html is rewritten on each start as a blank, non-zoomable black page;
        // setAnimationVisible(false) loads it to clear the WebView. A failed write is ignored.
        File cacheFile = getFileStreamPath("none.html");
        if (cacheFile != null && cacheFile.exists()) {
            cacheFile.delete();
        }
        try {
            OutputStream fos = openFileOutput("none.html", DEFAULT_FLAG);
            fos.write("<!DOCTYPE html><html><head><meta name='viewport' content='width=device-width,initial-scale=1.0,maximum-scale=1.0,minimum-scale=1.0,user-scalable=no'>\n<style type='text/css'>html, body {    -webkit-user-select: none;    height: 100%;}</style>\n</head>\n<body style='margin: 0; background-color:black;color:white'>\n</body>\n</html>\n".getBytes());
            fos.close();
        } catch (Exception e2) {
        }
        this.comicBook = book;
        int brightnessVal = PositionStore.screenBrightness;
        // A stored brightness of 1 to 255 becomes a window fraction, for example 128 / 255 ≈ 0.50.
        // Zero or out-of-range values keep the system brightness.
        if (brightnessVal > 0 && brightnessVal <= 255) {
            Window window2 = getWindow();
            WindowManager.LayoutParams params2 = getWindow().getAttributes();
            params2.screenBrightness = brightnessVal / 255.0f;
            window2.setAttributes(params2);
        }
        setupAdFrame((FrameLayout) findViewById(R.id.bottom_ad_frame), new ViewClickListener(this, 8));
        this.closeButton = (ImageView) findViewById(R.id.btn_close);
        this.closeButton.setOnClickListener(new ViewClickListener(this, 0));
        this.menuIconShowAnim = AnimationUtils.loadAnimation(this, R.anim.show_page_icon);
        this.menuIconHideAnim = AnimationUtils.loadAnimation(this, R.anim.hide_page_icon);
        this.menuPanelShowAnim = AnimationUtils.loadAnimation(this, R.anim.show_page_btn);
        this.menuPanelHideAnim = AnimationUtils.loadAnimation(this, R.anim.hide_page_btn);
        // The shared animationEndListener (mode 1) hears only the icon animations; the cut-panel
        // hide animation gets its own listener in mode 0.
        this.menuIconShowAnim.setAnimationListener(this.animationEndListener);
        this.menuIconHideAnim.setAnimationListener(this.animationEndListener);
        this.cutPanelShowAnim = AnimationUtils.loadAnimation(this, R.anim.show_cut_panel);
        this.cutPanelHideAnim = AnimationUtils.loadAnimation(this, R.anim.hide_cut_panel);
        this.cutPanelHideAnim.setAnimationListener(new AnimationEndListener(this, 0));
        findViewById(R.id.listview_frame).setOnClickListener(new ViewClickListener(this, 7));
        this.pageListAdapter = new PageListAdapter(this, this);
        this.pageListView = (ListView) findViewById(R.id.listview);
        this.pageListView.setAdapter(this.pageListAdapter);
        this.pageListView.setOnItemClickListener(new ItemClickListener(6, this));
        this.webView = null;
        // WebView creation can fail even with an Error, so every failure leaves webView null. All
        // later uses check for null, and vertical scroll then has nothing to draw into.
        try {
            this.webView = new WebView(this);
            this.webView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
            this.webView.setVisibility(8);
            ((FrameLayout) findViewById(R.id.web_frame)).addView(this.webView);
        } catch (Exception e3) {
            e3.printStackTrace();
            this.webView = null;
        } catch (NoClassDefFoundError e4) {
            e4.printStackTrace();
            this.webView = null;
        } catch (Error e5) {
            e5.printStackTrace();
            this.webView = null;
        }
        if (this.webView != null) {
            this.webView.setBackgroundColor(-16777216);
            if (Build.VERSION.SDK_INT >= 26) {
                WebSettingsHelper.configure(this.webView.getSettings());
            }
            this.webView.getSettings().setJavaScriptEnabled(true);
            this.webView.getSettings().setAllowFileAccess(true);
            this.webView.getSettings().setCacheMode(2);
            this.webView.clearCache(true);
            this.webView.setWebChromeClient(new ViewerWebChromeClient(this, 3));
            this.webView.setWebViewClient(new PageWebViewClient(4, this));
            this.webView.setOnLongClickListener(new LongClickListener(DEFAULT_FLAG, this));
            WebView pageWebView = this.webView;
            ComicBook webtoonBook = this.comicBook;
            // The webtoon page is built at most once per book. A saved copy is reused only if it
            // reads back completely, meaning its joined lines end with "</html>", and otherwise it
            // is regenerated.
            if (webtoonBook.webtoonPageUrl == null) {
                ImageViewerActivity activity = (ImageViewerActivity) webtoonBook.owner;
                File savedHtml = activity.getFileStreamPath("webtoon_download.html");
                if (savedHtml != null && savedHtml.exists()) {
                    boolean complete = false;
                    try {
                        FileInputStream inputStream = activity.openFileInput("webtoon_download.html");
                        InputStreamReader reader = new InputStreamReader(inputStream);
                        BufferedReader bufferedReader = new BufferedReader(reader);
                        while (true) {
                            String line = bufferedReader.readLine();
                            if (line == null) {
                                break;
                            }
                            // readLine drops line breaks, so the lines are joined without
                            // separators; the text only serves the completeness check.
                            htmlText = htmlText + line;
                        }
                        complete = htmlText.endsWith("</html>");
                        bufferedReader.close();
                        reader.close();
                        inputStream.close();
                    } catch (Exception e6) {
                    }
                    if (complete) {
                        webtoonBook.webtoonPageUrl = "file://" + activity.getFilesDir() + "/webtoon_download.html";
                    }
                }
                // The generated page sets up placeholders, movePage alerts carrying 'PAGE_MOVE:' +
                // index (5 list, 2 prev, 4 improve, 3 next), setImagesInfo, setImageUrl and
                // setMargin. The loading GIF path comes from the app's files directory, and the
                // button labels come from string resources.
                if (webtoonBook.webtoonPageUrl == null) {
                    Resources resources = activity.getResources();
                    String titleHtml = StringUtil.concatToBuilder("<!DOCTYPE html><html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width,initial-scale=1.0,maximum-scale=1.0,minimum-scale=1.0,user-scalable=no'>\n<style type='text/css'>body {    -webkit-user-select: none;}body, input, textarea, select, button, table {    font-family: '\ub098\ub214\uace0\ub515',NanumGothic,'\ub9d1\uc740 \uace0\ub515','Malgun Gothic','\ub3cb\uc6c0',Dotum,'\uad74\ub9bc',Gulim,Helvetica,sans-serif;}body, input, textarea, select, button, table {    font-size: 14px;    line-height: 1.25em;}a {    color: #000;    text-decoration: none;}em, address {    font-style: normal;}.disable {    color:#606060;}div {    display: block;}#btn_area {    overflow: hidden;    width: 140px;    margin: 20px auto 0;}#page_move_frame div {    height: 50px;    padding: 10px 10px;    background: #E0E0E0;}#page_move_frame div ul {    display: table;    width: 100%;    margin: 10px 0;    padding:0;}#page_move_frame div ul li {    display: table-cell;    width:25%}#page_move_frame div ul li a {    display: inline-block;    width: 100%;    height: 30px;    border: 1px solid #909090;    border-radius: 3px;    background: #FFF;    text-align: center;}#page_move_frame ul li a span {    display: block;    height: 32px;    margin: 0;    line-height: 31px;    font-size: 12px;    font-weight: bold;    color: #000;}#writer_word_frame {    text-align:left;    border: 1px solid;    margin: 0 2% 20px;    border-width: 1px 0 0;    line-height:1.5em;    font-size: 14px;}#writer_title {    font-weight: bold;    font-size: 15px;}#writer_word {    white-space:pre-wrap;}.title_frame {    padding: 1px;    background: #E0E0E0;    color:#333;}.title_frame h1 {    height: 30px;    line-height: 30px;    font-size: 15px;    text-align: center;}.pl {    top: 11px;    left: 5px;}.pr {    top: 18px;    right: 5px;}.pl, .pr, .pr2 {    position: absolute;    white-space: nowrap;}.title_frame .pl .btn_bx {    height: 30px;    padding: 0 10px 0 10px;    line-height: 30px;}.btn_bx {    display: inline-block;    min-width: 30px;    border: 1px solid #888;    background: #fff;    font-size: 13px;    color: #444;    text-align: center;}#title_page_info {    font-size: 12px;}</style>\n<script type='text/javascript'>\n    var nImageCount = 0;\n    function movePage(index) {\n        alert('PAGE_MOVE:' + index);\n        return false;\n    }\n    function hiddenControl(id) {\n        var control = document.getElementById(id);\n        control.style.display='none';\n    }\n    function setImagesInfo(title, image_count, list_index, list_count, prev_visible, next_visible) {\n        nImageCount = image_count;\n        var idTitle = document.getElementById('title');\n        idTitle.innerHTML = title;\n        var button = document.getElementById('btn_list');\n        if(list_count > 1) {\n            button.style.visibility='visible';\n        }else{\n            button.style.visibility='hidden';\n        }\n        var frame = document.getElementById('image_frame');\n        var strImages = '';\n        for(var i=0; i<image_count; i++) {\n            //strImages += \"<img id='image_main\" + i + \"' src='"
                            + activity.getFilesDir()
                            + "/loading.gif' >\"; \n            strImages += \"<div id='loadingImg\" + i + \"' style='left:50%; top:40%; width:100%;'>\"; \n            strImages += \"<p style='text-align:center;'><img src='"
                            + activity.getFilesDir()
                            + "/loading_black.gif' style='width:30px; height:auto; border:0px'/></p>\"; \n            strImages += \"</div>\"; \n        }\n        frame.innerHTML = strImages;\n        window.scrollTo(0,0);\n        var pageInfo = document.getElementById('page_info');\n        pageInfo.innerHTML = (list_index+1) + '  /  ' + list_count;\n        pageInfo = document.getElementById('title_page_info');\n        pageInfo.innerHTML = (list_index+1) + ' of ' + list_count;\n        var frmButton = document.getElementById('page_move_frame');\n        if(prev_visible) {\n            button = document.getElementById('btn_prev');\n            button.style.visibility='visible';\n        }\n        if(next_visible) {\n            button = document.getElementById('btn_next');\n            button.style.visibility='visible';\n        }\n        button = document.getElementById('page_move_frame');\n        if(prev_visible || next_visible) button.style.visibility='visible';\n    }\n    function setImageUrl(index, url) {\n        var frame = document.getElementById('image_frame');\n        var loading = document.getElementById('loadingImg' + index);\n        var img = document.createElement('img');\n        img.src = url;\n        img.style.width = '100%';\n        img.style.display = 'block';\n        frame.replaceChild(img, loading);\n        if((index+1) >= nImageCount) {\n            var button = document.getElementById('btn_improve');\n            button.style.visibility='visible';\n        }\n    }\n    function setMargin(value) {\n        var frame = document.getElementById('image_frame');\n        frame.style.padding = '0px ' + value + 'px 0px ' + value + 'px';\n    }\n</script>\n</head>\n<body style='margin: 0; background-color:black;color:white'>\n",
                            "<div class='title_frame'>\n<h1><span id='title'></span></h1>\n<div id='btn_list' class='pl' style='visibility:hidden'><a href='javascript:movePage(5)' class='btn_bx'><span class='pv'>")
                            .append(resources.getString(R.string.webtoon_list))
                            .append("</span></a></div>\n<div id='btn_list' class='pr' ><span id='title_page_info' class='pv'>1 of 30</span></div>\n</div>")
                            .toString();
                    String bodyHtml = StringConcat.concat(StringConcat.concat(titleHtml, "<div id='image_frame'>\n"),
                            "</div>\n<div id='page_info' style='height:auto; padding:10px' align='center'>\n</div>\n");
                    String pageHtml = StringUtil.concatToBuilder(bodyHtml,
                            "<div id='page_move_frame' style='visibility:hidden;'>\n<div>\n<ul>\n<li id='btn_prev' style='visibility:hidden;'><a href='javascript:movePage(2);'><span>")
                            .append(resources.getString(R.string.webtoon_prev))
                            .append("</span></a></li>\n<li id='btn_improve' style='visibility:hidden;'><a href='javascript:movePage(4);'><span>")
                            .append(resources.getString(R.string.webtoon_improve))
                            .append("</span></a></li>\n<li id='btn_next' style='visibility:hidden;'><a href='javascript:movePage(3);'><span>")
                            .append(resources.getString(R.string.webtoon_next))
                            .append("</span></a></li>\n</ul>\n</div>\n</div>\n</body>\n</html>\n").toString();
                    // The old file is deleted before writing. A failed write is ignored and the
                    // URL is still set, so the page load then depends on what is on disk.
                    File oldHtml = activity.getFileStreamPath("webtoon_download.html");
                    if (oldHtml != null && oldHtml.exists()) {
                        oldHtml.delete();
                    }
                    try {
                        OutputStream htmlStream = activity.openFileOutput("webtoon_download.html", 0);
                        htmlStream.write(pageHtml.getBytes());
                        htmlStream.close();
                    } catch (Exception e7) {
                    }
                    webtoonBook.webtoonPageUrl = "file://" + activity.getFilesDir() + "/webtoon_download.html";
                }
            }
            pageWebView.loadUrl(webtoonBook.webtoonPageUrl);
        }
        this.menuContainer = findViewById(R.id.area_page);
        this.menuIcon = findViewById(R.id.icon_page);
        this.menuPanel = findViewById(R.id.layout_btn);
        this.pageInfoText = (StrokeTextView) findViewById(R.id.text_page_info);
        this.pageInfoText.setShowStroke(true);
        this.pageInfoText.setStrokeColor(-8355712);
        this.pageInfoText.setStrokeWidth(2.0f);
        this.timerText = (StrokeTextView) findViewById(R.id.timer_text);
        this.timerText.setShowStroke(true);
        this.timerText.setStrokeColor(-8355712);
        this.timerText.setStrokeWidth(2.0f);
        // One click listener (mode 1) serves the page area and all six menu buttons; the press
        // effect switches between main_color and dark grey.
        ViewClickListener menuClickListener = new ViewClickListener(this, 1);
        this.menuContainer.setOnClickListener(menuClickListener);
        PressEffectListener pressEffect = new PressEffectListener();
        pressEffect.pressedColor = ContextColors.getColor(this, R.color.main_color);
        pressEffect.usePressedColor = true;
        pressEffect.setNormalColor(Color.argb(255, 36, 36, 36));
        View btn0 = findViewById(R.id.btn_1);
        btn0.setOnClickListener(menuClickListener);
        btn0.setOnTouchListener(pressEffect);
        View btn1 = findViewById(R.id.btn_2);
        btn1.setOnClickListener(menuClickListener);
        btn1.setOnTouchListener(pressEffect);
        View btn2 = findViewById(R.id.btn_3);
        btn2.setOnClickListener(menuClickListener);
        btn2.setOnTouchListener(pressEffect);
        View btn3 = findViewById(R.id.btn_4);
        btn3.setOnClickListener(menuClickListener);
        btn3.setOnTouchListener(pressEffect);
        View btn4 = findViewById(R.id.btn_5);
        btn4.setOnClickListener(menuClickListener);
        btn4.setOnTouchListener(pressEffect);
        View btn5 = findViewById(R.id.btn_6);
        // Without a file path the sixth button keeps no listeners and is shown in dark grey.
        if (this.filePath == null) {
            // without a file path this button is grayed out and not clickable
            ((TextView) btn5).setTextColor(Color.DKGRAY);
        } else {
            btn5.setOnClickListener(menuClickListener);
            btn5.setOnTouchListener(pressEffect);
        }
        SharedPreferences commonPrefs = getSharedPreferences("common", DEFAULT_FLAG);
        // Creates and tears down a small EGL context; the queried max texture size is not kept
        try {
            EGLDisplay eglDisplay = EGL14.eglGetDisplay(0);
            int[] versionOut = new int[2];
            EGL14.eglInitialize(eglDisplay, versionOut, 0, versionOut, 1);
            int[] configAttribs = {12351, 12430, 12329, 0, 12352, 4, 12339, 1, 12344};
            EGLConfig[] configs = new EGLConfig[1];
            int[] numConfigs = new int[1];
            EGL14.eglChooseConfig(eglDisplay, configAttribs, 0, configs, 0, 1, numConfigs, 0);
            EGLConfig eglConfig = configs[0];
            EGLSurface eglSurface = EGL14.eglCreatePbufferSurface(eglDisplay, eglConfig, new int[]{12375, 64, 12374, 64, 12344}, 0);
            int[] contextAttribs = {12440, 2, 12344};
            EGLContext eglContext = EGL14.eglCreateContext(eglDisplay, eglConfig, EGL14.EGL_NO_CONTEXT, contextAttribs, 0);
            EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);
            int[] maxSize = new int[1];
            GLES20.glGetIntegerv(3379, maxSize, 0);
            EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(eglDisplay, eglSurface);
            EGL14.eglDestroyContext(eglDisplay, eglContext);
            EGL14.eglTerminate(eglDisplay);
        } catch (Error e8) {
        } catch (Exception e9) {
        }
        // Defaults apply when the keys are missing: first launch true, brightness 0, auto read 0
        // minutes 30 seconds, all cut margins 0, and both cut switches on.
        this.firstTime = commonPrefs.getBoolean("IMAGE_FIRST_TIME", true);
        this.screenBrightness = commonPrefs.getInt("IMAGE_SCREEN_BRIGHTNESS", DEFAULT_FLAG);
        this.autoReadMinute = commonPrefs.getInt("IMAGE_AUTO_READ_MINUTE", DEFAULT_FLAG);
        this.autoReadSecond = commonPrefs.getInt("IMAGE_AUTO_READ_SECOND", 30);
        this.cutValues[0] = commonPrefs.getInt("IMAGE_CUT_LEFT", DEFAULT_FLAG);
        this.cutValues[1] = commonPrefs.getInt("IMAGE_CUT_RIGHT", DEFAULT_FLAG);
        this.cutValues[2] = commonPrefs.getInt("IMAGE_CUT_TOP", DEFAULT_FLAG);
        this.cutValues[3] = commonPrefs.getInt("IMAGE_CUT_BOTTOM", DEFAULT_FLAG);
        this.cutUseEnabled = commonPrefs.getBoolean("IMAGE_CUT_USE", true);
        this.cutMsgEnabled = commonPrefs.getBoolean("IMAGE_CUT_MSG", true);
        TextView brightnessLabel = (TextView) findViewById(R.id.text_screen_brightness_value);
        // The label and seek bar show the inverse of the stored value, so a stored 20 gives
        // "(80%)" and progress 80.
        brightnessLabel.setText("(" + (100 - this.screenBrightness) + "%)");
        SeekBar brightnessSeekBar = (SeekBar) findViewById(R.id.seekBar_screen_brightness);
        brightnessSeekBar.setProgress(100 - this.screenBrightness);
        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBarListener(this, 0));
        this.loadingBar = (LinearLayout) findViewById(R.id.loadpage_progressBar);
        this.timerPanel = findViewById(R.id.timer_panel);
        this.timerPanel.setOnTouchListener(new TouchListener(1, this));
        // When supported but not activated, the gesture hint stays visible and message 20482 is
        // posted after 50 ms. Otherwise the hint is hidden, and onActivated runs only when the
        // device is both supported and activated.
        boolean supported = DeviceSettings.isSupported(this);
        if (supported && !DeviceSettings.isActivated(this)) {
            this.messageHandler.sendEmptyMessageDelayed(20482, 50L);
            findViewById(R.id.gesture_hint_ok_btn).setOnClickListener(new ViewClickListener(this, 2));
        } else {
            findViewById(R.id.gesture_hint).setVisibility(8);
            if (DeviceSettings.isSupported(this) && DeviceSettings.isActivated(this)) {
                onActivated();
            }
        }
        this.pageView = (TIVImageView) findViewById(R.id.image_main);
        this.pageView.setLandscapeAutoSplit(this.landscapeAutoSplit);
        this.pageView.setPortraitAutoSplit(this.portraitAutoSplit);
        this.pageView.setWebtoonMode(this.webtoonMode);
        this.pageView.setPageReverse(this.reversePages);
        // imageView and pageView refer to the same TIVImageView from here on.
        this.imageView = this.pageView;
        if (PreferenceHelper.getPreferences(this).getBoolean("pref_set_hardware_acceleration_off", false)) {
            // setLayerType(1) runs only when the preference asks for it; NoSuchMethodError and
            // other exceptions are ignored so the viewer still opens.
            try {
                this.imageView.setLayerType(1, null);
            } catch (NoSuchMethodError e10) {
            } catch (Exception e11) {
            }
        }
        this.cutLabelFormats[0] = getResources().getString(R.string.cut_left);
        this.cutLabelFormats[1] = getResources().getString(R.string.cut_right);
        this.cutLabelFormats[2] = getResources().getString(R.string.cut_top);
        this.cutLabelFormats[3] = getResources().getString(R.string.cut_bottom);
        this.cutPanel = findViewById(R.id.area_cut);
        this.cutView = (TIVImageCutView) findViewById(R.id.cut_image_view);
        try {
            this.cutView.setLayerType(1, null);
        } catch (NoSuchMethodError e12) {
        } catch (Exception e13) {
        }
        this.cutValueLabels[0] = (TextView) findViewById(R.id.left_percent_text);
        this.cutValueLabels[1] = (TextView) findViewById(R.id.right_percent_text);
        this.cutValueLabels[2] = (TextView) findViewById(R.id.top_percent_text);
        this.cutValueLabels[3] = (TextView) findViewById(R.id.bottom_percent_text);
        this.cutPlusButtons[0] = findViewById(R.id.btn_left_up);
        this.cutPlusButtons[1] = findViewById(R.id.btn_right_up);
        this.cutPlusButtons[2] = findViewById(R.id.btn_top_up);
        this.cutPlusButtons[3] = findViewById(R.id.btn_bottom_up);
        this.cutMinusButtons[0] = findViewById(R.id.btn_left_down);
        this.cutMinusButtons[1] = findViewById(R.id.btn_right_down);
        this.cutMinusButtons[2] = findViewById(R.id.btn_top_down);
        this.cutMinusButtons[3] = findViewById(R.id.btn_bottom_down);
        this.cutUseCheck = (CheckBox) findViewById(R.id.cut_use_check);
        this.cutMsgCheck = (CheckBox) findViewById(R.id.cut_msg_check);
        this.cutUseCheck.setChecked(this.cutUseEnabled);
        this.cutMsgCheck.setChecked(this.cutMsgEnabled);
        this.cutPanel.setVisibility(8);
        boolean isCutAvailable = false;
        ViewClickListener cutClickListener = new ViewClickListener(this, 6);
        // Each label shows its format filled with the margin plus "%", and all eight plus and
        // minus buttons share one listener (mode 6).
        for (int i2 = 0; i2 < 4; i2++) {
            this.cutValueLabels[i2].setText(String.format(this.cutLabelFormats[i2], Integer.valueOf(this.cutValues[i2])) + "%");
            this.cutPlusButtons[i2].setOnClickListener(cutClickListener);
            this.cutMinusButtons[i2].setOnClickListener(cutClickListener);
        }
        this.cutView.setMargin(this.cutValues);
        // Startup margins apply only outside webtoon mode, with cutting enabled and at least one
        // non-zero side. Assigning the field directly makes it refer to the same cutValues array.
        if (!this.webtoonMode && this.cutUseEnabled && (this.cutValues[0] + this.cutValues[1] + this.cutValues[2] + this.cutValues[3]) > 0) {
            this.pageView.cutMargin = this.cutValues;
            if (this.cutMsgEnabled) {
                isCutAvailable = true;
            }
        }
        this.viewerController = new ViewerController(this, this.imageView);
        // Only one startup toast appears, in this order of priority: webtoon notice, cut plus
        // saved zoom combined, cut alone, saved zoom alone.
        if (this.webtoonMode) {
            showResToast(R.string.alert4, 0);
        } else if (isCutAvailable && this.viewerController.savedZoom != 0) {
            Resources res = getResources();
            showTextToast(0, res.getString(R.string.zoom_message1) + "\n" + res.getString(R.string.alert2));
        } else if (isCutAvailable) {
            showResToast(R.string.alert2, 0);
        } else if (this.viewerController.savedZoom != 0) {
            showResToast(R.string.zoom_message1, 0);
        }
        if (this.firstTime) {
            SharedPreferences.Editor editor = getSharedPreferences("common", 0).edit();
            editor.putBoolean("IMAGE_FIRST_TIME", false);
            editor.commit();
        }
        // initialized is set before the load tasks start; the thumbnail task runs only for file
        // paths, since URI mode has none.
        this.initialized = true;
        new PageLoadTask(0, this).execute(new Void[0]);
        if (this.filePath != null) {
            new ThumbnailLoadTask(0, this).execute(new Void[0]);
        }
        this.messageHandler.sendEmptyMessageDelayed(28673, 100L);
        setPendingTask(new DeferredTask(9, this));
        ViewPager2 viewPager = (ViewPager2) findViewById(R.id.vp_image);
        // The ViewPager2 is set to orientation 0 and given a PageChangeListener.
        viewPager.setOrientation(0);
        viewPager.registerOnPageChangeCallback(new PageChangeListener());
    }

    @Override // android.app.Activity
    public final void onDestroy() {
        // The brightness overlay is hidden here only when leaving by back press; other cases are
        // handled in onPause.
        if (this.finishing && this.brightnessOverlayShown) {
            this.brightnessOverlayShown = false;
            if (this.brightnessController != null && this.brightnessController.overlay != null) {
                this.brightnessController.overlay.setVisibility(8);
            }
        }
        Handler handler = messageHandler;
        try {
            // Pending handler messages 1, 20482, 20481 and 24577 are cleared before teardown.
            handler.removeMessages(1);
            handler.removeMessages(20482);
            handler.removeMessages(20481);
            handler.removeMessages(24577);
            // onPause usually closes dbHelper first, so this save runs only if it is still open,
            // for example when skipHistorySave kept it open.
            if (this.dbHelper != null && !this.skipHistorySave && this.comicBook.getPageCount() > 0) {
                saveRecentPosition();
            }
            if (this.dbHelper != null) {
                this.dbHelper.close();
                this.dbHelper = null;
            }
            if (this.comicBook != null) {
                this.comicBook.release(true);
            }
            // The URI cache copy is deleted when the activity ends; any exception is printed, and
            // super.onDestroy always runs.
            if (this.uriMode) {
                File cacheFile = new File(this.uriCachePath);
                if (cacheFile.exists()) {
                    cacheFile.delete();
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * With volume keys off or the animation page showing, keys go straight to the default
     * handling. Otherwise handleKeyCode decides, and unhandled keys also fall back to super.
     */
    @Override // android.app.Activity
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (!this.volumeKeysEnabled) {
            return super.onKeyDown(keyCode, event);
        }
        if (this.animationShowing) {
            return super.onKeyDown(keyCode, event);
        }
        if (handleKeyCode(keyCode)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Matches onKeyDown: the six page keys and every key while input is disabled are consumed on
     * release, and only other keys with input enabled reach super.onKeyUp.
     */
    @Override // android.app.Activity
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        if (!this.volumeKeysEnabled) {
            return super.onKeyUp(keyCode, event);
        }
        if (this.touchEnabled && (keyCode != 19 && keyCode != 20 && keyCode != 24 && keyCode != 25 && keyCode != 66 && keyCode != 160 || this.viewerController.mode != 0)) {
            if (keyCode != 19 && keyCode != 20 && keyCode != 24 && keyCode != 25 && keyCode != 66 && keyCode != 160) {
                return super.onKeyUp(keyCode, event);
            }
            return true;
        }
        return true;
    }

    /**
     * Every repeated-key event is consumed, so held keys are handled only through onKeyDown.
     */
    @Override // android.app.Activity
    public final boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        return true;
    }

    @Override // android.app.Activity
    public final void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // Forwards to onMultiWindowChanged below, which shows or hides the brightness overlay.
        onMultiWindowChanged(isInMultiWindowMode);
    }

    @Override // android.app.Activity
    public final boolean onOptionsItemSelected(MenuItem item) {
        handleMenuItem(item.getItemId());
        return true;
    }

    /**
     * Stops auto read and forgets any plan to reopen it, hides the overlay unless finishing,
     * clears the keep-screen flag, and saves the position. It then closes the database unless
     * skipHistorySave is set; onResume reopens it.
     */
    @Override // android.app.Activity
    public final void onPause() {
        if (this.autoReadActive) {
            setAutoRead(false);
        }
        this.reopenAutoRead = false;
        if (!this.finishing && this.brightnessOverlayShown) {
            this.brightnessOverlayShown = false;
            if (this.brightnessController != null && this.brightnessController.overlay != null) {
                this.brightnessController.overlay.setVisibility(8);
            }
        }
        this.messageHandler.removeMessages(1);
        getWindow().clearFlags(128);
        if (this.dbHelper != null && !this.skipHistorySave && this.comicBook.getPageCount() > 0) {
            saveRecentPosition();
        }
        if (!this.skipHistorySave && this.dbHelper != null) {
            this.dbHelper.close();
            this.dbHelper = null;
        }
        super.onPause();
    }

    /**
     * Serves as a menu-key toggle and returns false, so no system menu appears. Each press closes
     * one thing (auto read, page list, controls), or opens the controls when nothing is shown. It
     * defers to super when the book is empty or the menu already has items.
     */
    @Override // android.app.Activity
    public final boolean onPrepareOptionsMenu(Menu menu) {
        // Cut mode, a non-zero viewer mode or disabled input all make the menu key do nothing.
        if (this.cutModeActive) {
            return false;
        }
        if (this.autoReadActive) {
            setAutoRead(false);
            return false;
        }
        if (this.verticalScroll && this.pageListShowing) {
            setPageListVisible(false);
            return false;
        }
        if (this.viewerController.mode != 0 || !this.touchEnabled) {
            return false;
        }
        if (this.comicBook.getPageCount() < 1 || menu.size() != 0) {
            return super.onPrepareOptionsMenu(menu);
        }
        if (this.controlsVisible) {
            setControlsVisible(false);
            return false;
        }
        if (this.filePath != null) {
            File file = new File(this.filePath);
            TextView fileNameText = (TextView) findViewById(R.id.text_filename);
            fileNameText.setText(file.getName());
        }
        setControlsVisible(true);
        return false;
    }

    @Override // android.app.Activity
    public final void onRestart() {
        super.onRestart();
    }

    @Override // android.app.Activity
    public final void onResume() {
        // Re-reads every preference that may have changed in settings, applying only those that
        // differ from the current fields. It reloads pages when vertical scroll flips and re-lays
        // out the page view when split, fullscreen or orientation settings change.
        super.onResume();
        onResumeCommon();
        SharedPreferences prefs = getSharedPreferences("common", 0);
        int index = 0;
        // Fills the 4 x 4 grid; columns 0 and 1 default to 2 and columns 2 and 3 to 1, so row 1,
        // column 3 lands at index 7 with default 1.
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 4; col++) {
                int i2 = index + 1;
                int defaultVal = col >= 2 ? 1 : 2;
                this.touchAreaValues[index] = prefs.getInt(StringUtil.indexedKey(row, col, "TA_NEW_", ""), defaultVal);
                index = i2;
            }
        }
        prefs.getBoolean("USED_TOUCH_AREA", false);
        this.volumeKeysEnabled = PreferenceHelper.getPreferences(this).getBoolean("pref_set_volumn_button", true);
        this.pageInfoText.setVisibility(PreferenceHelper.getPreferences(this).getBoolean("pref_set_show_image_page_info", true) ? DEFAULT_FLAG : 8);
        // Brightness is reapplied only outside multi-window mode; onMultiWindowChanged handles the
        // switch between modes.
        if (!DeviceChecker.isMultiWindow(this)) {
            applyBrightness(this.screenBrightness);
        }
        if (this.dbHelper == null) {
            this.dbHelper = new DatabaseHelper(this);
            this.dbHelper.open();
        }
        boolean showArrows = PreferenceHelper.getPreferences(this).getBoolean("pref_set_show_arrow_image", false);
        this.pageView.setShowArrowImage(showArrows);
        boolean reversePref = PreferenceHelper.getPreferences(this).getBoolean("pref_set_reverse", false);
        if (reversePref != this.reversePages) {
            this.reversePages = reversePref;
            this.pageView.setPageReverse(reversePref);
        }
        boolean dragMode = PreferenceHelper.getPreferences(this).getBoolean("pref_set_drag_not_support", false);
        this.pageView.setDragNotSupport(dragMode);
        boolean needLayout = false;
        boolean landscapePref = PreferenceHelper.getPreferences(this).getBoolean("pref_set_landscape", false);
        if (landscapePref != this.landscapeAutoSplit) {
            this.landscapeAutoSplit = landscapePref;
            this.pageView.setLandscapeAutoSplit(landscapePref);
            needLayout = true;
        }
        boolean portraitPref = PreferenceHelper.getPreferences(this).getBoolean("pref_set_portrait", true);
        if (portraitPref != this.portraitAutoSplit) {
            this.portraitAutoSplit = portraitPref;
            this.pageView.setPortraitAutoSplit(portraitPref);
            needLayout = true;
        }
        boolean webtoonPref = PreferenceHelper.getPreferences(this).getBoolean("pref_set_webtoon_mode", false);
        // The same rule as onCreate: scroll mode 1 counts only with webtoon on, and a .WTZ file
        // forces both.
        boolean webtoonScroll = webtoonPref && PositionStore.getWebtoonScrollMode(this) == 1;
        if (this.wtzFile) {
            webtoonPref = true;
            webtoonScroll = true;
        }
        boolean reloadTriggered = false;
        if (webtoonScroll != this.verticalScroll) {
            this.verticalScroll = webtoonScroll;
            ReloadTask reloadTask = this.webtoonReloadTask;
            // Leaving vertical scroll hides the WebView and restores the page counter, blocks
            // input and reloads through webtoonReloadTask. Entering it clears and hides the page
            // view, shows the WebView and reloads the same way.
            if (!this.verticalScroll) {
                if (this.webView != null) {
                    this.webView.setVisibility(8);
                }
                if (this.pageInfoText != null) {
                    this.pageInfoText.setVisibility(DEFAULT_FLAG);
                    this.pageInfoText.setText("");
                }
                setTouchEnabled(false);
                if (PreferenceHelper.getPreferences(this).getBoolean("pref_set_show_loadingbar", true)) {
                    this.loadingBar.setVisibility(DEFAULT_FLAG);
                    this.loadingBar.bringToFront();
                }
                new Thread(reloadTask).start();
                reloadTriggered = true;
            } else {
                this.pageView.setImageBitmap(null);
                this.pageView.setVisibility(8);
                if (this.pageInfoText != null) {
                    this.pageInfoText.setVisibility(8);
                }
                if (this.webView != null) {
                    this.webView.setVisibility(DEFAULT_FLAG);
                }
                this.closeButton.setVisibility(8);
                setTouchEnabled(false);
                if (PreferenceHelper.getPreferences(this).getBoolean("pref_set_show_loadingbar", true)) {
                    this.loadingBar.setVisibility(DEFAULT_FLAG);
                    this.loadingBar.bringToFront();
                }
                new Thread(reloadTask).start();
            }
        }
        // Webtoon and cut settings are pushed to the page view when the webtoon preference changed
        // while not scrolling vertically, or whenever the view just left vertical scroll. Entering
        // vertical scroll only updates the field.
        if ((webtoonPref != this.webtoonMode && (!this.verticalScroll || reloadTriggered)) || reloadTriggered) {
            this.webtoonMode = webtoonPref;
            this.pageView.setWebtoonMode(webtoonPref);
            // Cut margins are dropped in webtoon mode and restored otherwise, with the alert2
            // toast when the cut message is on.
            if (this.cutUseEnabled && this.cutValues[0] + this.cutValues[1] + this.cutValues[2] + this.cutValues[3] > 0) {
                if (this.webtoonMode) {
                    this.pageView.cutMargin = null;
                } else {
                    this.pageView.cutMargin = this.cutValues;
                    if (this.cutMsgEnabled) {
                        showResToast(R.string.alert2, 0);
                    }
                }
            }
            needLayout = true;
        } else {
            this.webtoonMode = webtoonPref;
        }
        boolean reloadTriggered2 = false;
        int orientationPref = PositionStore.getOrientationMode(this);
        if (orientationPref != this.orientationMode) {
            this.orientationMode = orientationPref;
            if (this.orientationMode == 1) {
                setRequestedOrientation(1);
            } else if (this.orientationMode == 2) {
                setRequestedOrientation(0);
            } else if (this.orientationMode == 3) {
                setRequestedOrientation(9);
            } else if (this.orientationMode == 4) {
                setRequestedOrientation(8);
            } else {
                setRequestedOrientation(-1);
            }
            reloadTriggered2 = true;
        }
        boolean annunPref = PreferenceHelper.getPreferences(this).getBoolean("pref_set_annun_support", false);
        if (annunPref != this.annunSupport) {
            this.annunSupport = annunPref;
            if (this.annunSupport) {
                getWindow().clearFlags(1024);
                setFullScreen(false);
            } else {
                getWindow().setFlags(1024, 1024);
                setFullScreen(true);
            }
            reloadTriggered2 = true;
            needLayout = true;
        }
        // Re-layout is skipped in vertical scroll, where the page view is hidden; needLayout is
        // passed on so split or fullscreen changes force a full layout.
        if ((reloadTriggered2 || needLayout) && !this.verticalScroll) {
            this.imageView.relayout(this.imageView.getWidth(), this.imageView.getHeight(), needLayout);
        }
        boolean buttonBacklightPref = PreferenceHelper.getPreferences(this).getBoolean("pref_set_button_backlight", true);
        if (this.buttonBacklightOn != buttonBacklightPref) {
            this.buttonBacklightOn = buttonBacklightPref;
            Window window = getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            // Backlight on sets button brightness 0, and off sets -1.
            params.buttonBrightness = this.buttonBacklightOn ? DEFAULT_FLAG : -1.0f;
            window.setAttributes(params);
        }
    }

    /**
     * Only FILEPATH is saved; onCreate refuses to restore unless that file still exists.
     */
    @Override // android.app.Activity
    public final void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            outState.putString("FILEPATH", this.filePath);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onItemEvent(Object source, int what, int arg1, int arg2) {
    }

    /**
     * Shows the gesture hint again with its OK button bound to listener mode 3 instead of 2, and
     * posts message 20482 after 50 ms.
     */
    @Override
    public final void showActivationPrompt() {
        this.showNavHint = false;
        findViewById(R.id.gesture_hint).setVisibility(0);
        this.messageHandler.sendEmptyMessageDelayed(20482, 50L);
        findViewById(R.id.gesture_hint_ok_btn).setOnClickListener(new ViewClickListener(this, 3));
    }

    /**
     * Re-reads the timeout and keeps flag 128 only while it is non-zero, the same rule onCreate
     * applies.
     */
    @Override
    public final void applyScreenTimeout() {
        this.keepScreenOnSetting = PositionStore.getScreenTimeout(this);
        setScreenTimeout(this.keepScreenOnSetting);
        if (this.keepScreenOnSetting != 0) {
            getWindow().addFlags(128);
        } else {
            getWindow().clearFlags(128);
        }
    }

    /**
     * Leaving multi-window reapplies the stored brightness. Entering it hides the overlay and
     * clears brightnessOverlayShown, so a later applyBrightness can show it again.
     */
    @Override
    public final void onMultiWindowChanged(boolean windowInMultiMode) {
        super.onMultiWindowChanged(windowInMultiMode);
        if (!windowInMultiMode) {
            applyBrightness(this.screenBrightness);
            return;
        }
        if (this.brightnessOverlayShown) {
            this.brightnessOverlayShown = false;
            if (this.brightnessController != null && this.brightnessController.overlay != null) {
                this.brightnessController.overlay.setVisibility(8);
            }
        }
    }
}
