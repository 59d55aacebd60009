/*
 * Shows a comic book one page at a time as bitmaps in a TIVImageView or, in webtoon scroll mode,
 * as a generated HTML page in a WebView that the activity fills through javascript: calls to
 * setImagesInfo and setImageUrl. The navigation methods check the book's bounds, turn touch off,
 * show the loading bar and start one of the PageLoader runnables on a new thread; loaded pages
 * come back through showImage or showWebtoonImages. Settings are read in onCreate and read again
 * in onResume, which applies only the values that differ from the fields. The reading position is
 * written to the database in onPause and onDestroy unless skipSave is set.
 */
package com.welderio.valrato.activity;

import data.DatabaseHelper;

import web.WebSettingsHelper;

import alert.DialogBuilder;

import brightness.BrightnessController;

import core.ActionHandler;
import core.ComicBook;
import core.DeviceChecker;
import core.DeviceSettings;
import core.DialogClickListener;
import core.EditorActionListener;
import core.ImageEntry;
import core.ItemClickListener;
import core.MessageHandler;
import core.PageWebViewClient;
import core.PositionStore;
import core.PressEffectListener;
import core.ReadingPosition;
import core.ToggleButtonStyler;
import core.ViewerCallback;
import core.ViewerController;
import core.ViewerWebChromeClient;

import ui.AnimationListener;
import ui.DialogButtonListener;
import ui.LongClickListener;
import ui.PageListAdapter;
import ui.PageLoadTask;
import ui.PageLoader;
import ui.SeekBarListener;
import ui.SpinnerSelectionListener;
import ui.ThumbnailLoadTask;
import ui.TouchListener;
import ui.ViewClickListener;

import model.ArchiveEntry;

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
import android.text.TextUtils;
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
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import prefs.PreferenceHelper;

import dialogutil.DialogFactory;

import helper.ActivityHelper;

import support.ColorHelper;

import strings.StringUtil;

import text.StringUtils;

import com.welderio.valrato.StrokeTextView;
import com.welderio.valrato.TIVImageCutView;
import com.welderio.valrato.TIVImageView;
import com.welderio.valrato.TIVSettingPrefActivity;

import dialogbase.AppAlertDialog;
import dialogbase.DialogParams;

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

/**
 * onCreate assigns this instance to the book's owner and callback fields, so ComicBook reaches the
 * activity through them.
 */
public class TIVImageViewerActivity extends ADActivity implements ViewerCallback {
    public static final int DEFAULT_STATE;
    public ImageView menuButton;
    public View autoReadOverlay;
    /**
     * Auto-read period in seconds, computed in setAutoRead as minute * 60 + second; 1 minute 30
     * seconds gives 90.
     */
    public int autoReadInterval;
    /**
     * Seconds left before the next automatic turn. A manual backward turn resets it to
     * autoReadInterval, and a forward key sets it to 0 so the next tick fires at once.
     */
    public int autoReadRemaining;
    /**
     * The minute and second chosen in the auto-read dialog, stored as spinner positions and loaded
     * from the common preferences with defaults 0 and 30.
     */
    public int autoReadMinute;
    public int autoReadSecond;
    public PageListAdapter pageListAdapter;
    public View controlLayout;
    public ListView pageListView;
    public View topPanel;
    public View bottomPanel;
    public ComicBook comicBook;
    public TIVImageView imageView;
    public TIVImageView largeImageView;
    /**
     * Points to whichever of imageView or largeImageView is showing; showImage switches it, and
     * page turns, relayouts and the cut editor go through it.
     */
    public TIVImageView currentImageView;
    public View imageCutPanel;
    public TIVImageCutView imageCutView;
    public CheckBox imageCutUseCheck;
    public CheckBox imageCutMessageCheck;
    public boolean imageCutEnabled;
    public boolean imageCutMessage;
    public EditText pageEdit;
    public String filePath;
    public String startPosition;
    public TextView pageLabel;
    /**
     * Orientation code from PositionStore, mapped to setRequestedOrientation values: 1 to portrait
     * (1), 2 to landscape (0), 3 to reverse portrait (9), 4 to reverse landscape (8).
     */
    public int orientation;
    /**
     * A non-zero value keeps the window's keep-screen-on flag set; zero clears it.
     */
    public long screenTimeout;
    public StrokeTextView pageInfoText;
    public boolean buttonBacklight;
    public StrokeTextView autoReadTimeText;
    /**
     * When true, getTouchAreaType swaps its left and right half results, and the value is passed
     * to both image views.
     */
    public boolean pageReverse;
    public ViewerController viewerController;
    public WebView webView;
    public String uriString;
    public String uriCachePath;
    /**
     * How the file opened from the read-more dialog starts: 2 when going forward, 3 when going
     * back, and 1 whenever the read-more-first-page setting is off.
     */
    public int openMode = 1;
    /**
     * These four arrays share one index order, taken from the preference keys: 0 left, 1 right, 2
     * top, 3 bottom.
     */
    public final TextView[] cutMarginLabels = new TextView[4];
    public final View[] cutPlusButtons = new View[4];
    public final View[] cutMinusButtons = new View[4];
    public final String[] cutMarginFormats = new String[4];
    /**
     * Cut margins in percent; a sum of zero means no cut is applied. The array object itself is
     * assigned to the image views, so later changes to its elements are seen by them without
     * another call.
     */
    public final int[] cutMargins = {0, 0, 0, 0};
    public boolean imageCutMode = false;
    /**
     * Sixteen touch-area types for a 4 x 4 grid in row-major order, loaded in onResume; cells with
     * no stored value default to 2 in the two left columns and 1 in the two right ones.
     */
    public final int[] touchAreas = new int[16];
    public boolean useTouchArea = false;
    public boolean useVolumeButton = true;
    public boolean landscapeAutoSplit = true;
    public boolean portraitAutoSplit = true;
    public boolean webtoonMode = false;
    public boolean showStatusBar = false;
    public boolean webtoonScroll = false;
    /**
     * Image URLs for slots 1 and up of the current webtoon list; showWebtoonImages sends them
     * after slot 0 and then clears the vector.
     */
    public final Vector pendingImageUrls = new Vector<>();
    public AppAlertDialog readMoreDialog = null;
    public LinearLayout loadingBar = null;
    public boolean touchEnabled = false;
    public boolean initialized = false;
    /**
     * When set, onPause and onDestroy skip saving the position, and onPause leaves the database
     * open.
     */
    public boolean skipSave = false;
    public boolean reloadRequested = false;
    public boolean autoReading = false;
    public boolean autoReadPaused = false;
    /**
     * Set only when back finishes the activity; it moves the hiding of the brightness overlay from
     * onPause to onDestroy.
     */
    public boolean backPressed = false;
    public boolean firstTime = false;
    public int screenBrightness = 0;
    public Vector fileList = null;
    public Vector folderList = null;
    public boolean listLoaded = false;
    public String folderRoot = null;
    public String currentFolder = null;
    public String nextFolder = null;
    public String nextFile = null;
    public boolean controlsVisible = false;
    public Animation topShowAnim = null;
    public Animation topHideAnim = null;
    public Animation bottomShowAnim = null;
    public Animation bottomHideAnim = null;
    public Animation cutShowAnim = null;
    public Animation cutHideAnim = null;
    public DatabaseHelper database = null;
    public ToggleButtonStyler pageNumberToggle = null;
    public ToggleButtonStyler seekToggle = null;
    public View seekLayout = null;
    public int pageMoveType = 0;
    public SeekBar pageSeekBar = null;
    public boolean useLargeImageView = false;
    /**
     * Largest texture edge reported by GL, measured in onCreate, with 4096 kept if the query
     * throws. showImage sends bitmaps whose width or height reaches it to largeImageView.
     */
    public int maxTextureSize = 0;
    public boolean showAd = true;
    /**
     * True once the controller applied the level; applyBrightness does nothing while it is set,
     * and it is cleared each time the overlay is hidden.
     */
    public boolean brightnessApplied = false;
    public DeviceSettings deviceSettings = null;
    public boolean wtzFile = false;
    public boolean uriCalled = false;
    public boolean adsHidden = true;
    public BrightnessController brightnessController = null;
    /**
     * Bound to the main looper, so delayed messages such as the 16385 auto-read tick and the 4097
     * message from setControlsVisible are handled on the UI thread.
     */
    public final MessageHandler handler = new MessageHandler(this, Looper.getMainLooper(), 17);
    public Bitmap pendingBitmap = null;
    public String pendingPath = null;
    /**
     * Three loader runnables told apart by their second argument. moveNext and movePrevious run
     * the next and previous ones, and onResume runs the reload one when scroll mode is switched;
     * each run is on a fresh Thread.
     */
    public final PageLoader reloadLoader = new PageLoader(this, 0);
    public final PageLoader nextLoader = new PageLoader(this, 1);
    public final PageLoader prevLoader = new PageLoader(this, 2);
    public final AnimationListener panelAnimationListener = new AnimationListener(this, 1);
    /**
     * Until true, showWebtoonImages keeps the first URL in pendingImageUrl instead of calling into
     * the page, and setPageListVisible does nothing.
     */
    public boolean webPageReady = false;
    public String pendingImageUrl = null;
    public boolean animationShown = false;
    public boolean pageListShown = false;

    static {
        DEFAULT_STATE = 0;
    }

    /**
     * Backslashes are escaped first, then both quote kinds, so the text can sit inside a
     * JavaScript string with either quote; doing backslashes first keeps the added ones from being
     * doubled. For example, it's becomes it\'s.
     */
    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("'", "\\'");
    }

    public static void showImage(TIVImageViewerActivity activity, Bitmap bitmap, int page) {
        // Only when largeImageView exists is a view chosen per bitmap; otherwise the current view
        // takes every bitmap, null included.
        if (activity.useLargeImageView && bitmap != null) {
            // Bitmaps larger than the GL texture limit go to the software-layer view
            if (bitmap.getHeight() < activity.maxTextureSize && bitmap.getWidth() < activity.maxTextureSize) {
                activity.imageView.setImage(bitmap, page, activity.comicBook.keepZoom);
                activity.imageView.setVisibility(0);
                activity.largeImageView.setVisibility(8);
                // The hidden view's bitmap is dropped, so only the visible view keeps a page
                // bitmap.
                activity.largeImageView.setImageBitmap(null);
                activity.currentImageView = activity.imageView;
            } else {
                activity.largeImageView.setImage(bitmap, page, activity.comicBook.keepZoom);
                activity.largeImageView.setVisibility(0);
                activity.imageView.setVisibility(8);
                activity.imageView.setImageBitmap(null);
                activity.currentImageView = activity.largeImageView;
            }
            ViewerController controller = activity.viewerController;
            ImageView view = activity.currentImageView;
            // The colour filter follows the view ViewerController targets, so after a swap the
            // target moves to the new view and the active filter is applied to it again.
            if (!controller.targetView.equals(view)) {
                controller.targetView = view;
                view.setColorFilter(controller.colorFilters[controller.filterIndex].toColorFilter());
            }
        } else {
            activity.currentImageView.setImage(bitmap, page, activity.comicBook.keepZoom);
            activity.currentImageView.setVisibility(0);
        }
        TextView pageInfo = activity.pageInfoText;
        if (pageInfo != null && activity.comicBook != null) {
            // Shows a 1-based position: index 4 of 20 pages gives "5 / 20".
            pageInfo.setText(activity.comicBook.getPageIndex() + 1 + " / " + activity.comicBook.getPageCount());
        }
    }

    public static void showWebtoonImages(TIVImageViewerActivity activity, String url) {
        WebView webView = activity.webView;
        if (webView == null) {
            return;
        }
        // A null URL becomes error.jpg, so the first placeholder is still replaced.
        if (url == null) {
            url = "error.jpg";
        }
        // Before the page is ready only the first URL is kept; the pending vector stays untouched
        // for a later call.
        if (!activity.webPageReady) {
            activity.pendingImageUrl = url;
            return;
        }
        String title = activity.comicBook.getListTitle();
        // The title is HTML-encoded because the page writes it into innerHTML, then JS-escaped
        // because it sits inside a double-quoted argument.
        StringBuilder builder = new StringBuilder("javascript:setImagesInfo(\"").append(escapeJs(title == null ? null : TextUtils.htmlEncode(title))).append("\",");
        ComicBook book = activity.comicBook;
        int listIndex = book.listIndex;
        Vector lists = book.webtoonLists;
        int size = lists.size();
        int i = 0;
        // The image count tells the page how many loading placeholders to build and is 0 when
        // listIndex is past the last list; both trailing arguments ask the page to show its prev
        // and next buttons.
        webView.loadUrl(builder.append(listIndex >= size ? 0 : ((ImageEntry) lists.get(book.listIndex)).images.size()).append(", ").append(activity.comicBook.listIndex)
                .append(", ").append(activity.comicBook.webtoonLists.size()).append(", true, true)").toString());
        // Slot 0 gets the given URL, and pending URL i then fills slot i + 1, so the page must
        // already hold that many placeholders from the setImagesInfo call above.
        activity.webView.loadUrl("javascript:setImageUrl(0, '" + escapeJs(url) + "')");
        Vector pending;
        while (true) {
            pending = activity.pendingImageUrls;
            if (i >= pending.size()) {
                break;
            }
            WebView view = activity.webView;
            int next = i + 1;
            view.loadUrl("javascript:setImageUrl(" + next + ", '" + escapeJs((String) pending.get(i)) + "')");
            i = next;
        }
        // Clearing here means each pending batch is sent to the page once.
        pending.clear();
    }

    /**
     * Returns true only when a load was started. In scroll mode the bound is the number of webtoon
     * lists, otherwise the number of files: with 10 files, index 9 is the end.
     */
    public final boolean moveNext() {
        ComicBook book = comicBook;
        if (webtoonScroll ? book.listIndex + 1 >= book.webtoonLists.size() : book.currentIndex + 1 >= book.fileNames.size()) {
            // At the end, books not opened from a URI look for something to continue with before
            // the end toast is shown.
            if (!uriCalled) {
                if (comicBook.sourceType == 16) {
                    String name = null;
                    // For folder books (source type 16) the next folder is the entry after
                    // currentFolder in folderList: with A, B, C and B current, C is chosen; the
                    // last folder or a name not in the list gives nothing.
                    if (folderList != null && folderRoot != null && currentFolder != null) {
                        for (int i = 0; i < folderList.size(); i++) {
                            if (((ArchiveEntry) folderList.get(i)).name.equals(currentFolder)) {
                                if (i < folderList.size() - 1) {
                                    name = ((ArchiveEntry) folderList.get(i + 1)).name;
                                }
                                break;
                            }
                        }
                    }
                    if (name != null) {
                        nextFolder = name;
                        // Dialog type 3 asks whether to open the next item; nothing is loaded
                        // here.
                        showViewerDialog(3);
                        return false;
                    }
                } else if (PositionStore.findSiblingFile(fileList, filePath, true) != null) {
                    showViewerDialog(3);
                    return false;
                }
            }
            showResToast(2131951921, 0);
            return false;
        }
        // Touch is turned off before the thread starts, and handleKey ignores keys while it is
        // off.
        cancelToast();
        setTouchEnabled(false);
        // The loading bar is shown unless the pref_set_show_loadingbar flag is false, and it is
        // raised above the other views.
        if (PreferenceHelper.a(this).getBoolean("pref_set_show_loadingbar", true)) {
            loadingBar.setVisibility(0);
            loadingBar.bringToFront();
        }
        new Thread(nextLoader).start();
        return true;
    }

    /**
     * Mirror of moveNext for the start of the book: index 0 of the list or file vector is the
     * bound, the previous folder or sibling file is offered through dialog 13, and otherwise the
     * previous loader runs.
     */
    public final boolean movePrevious() {
        ComicBook book = comicBook;
        if (webtoonScroll ? book.listIndex == 0 : book.currentIndex == 0) {
            if (!uriCalled) {
                if (book.sourceType == 16) {
                    String name = null;
                    if (folderList != null && folderRoot != null && currentFolder != null) {
                        for (int i = 0; i < folderList.size(); i++) {
                            if (((ArchiveEntry) folderList.get(i)).name.equals(currentFolder)) {
                                // The first folder has no predecessor, so name stays null and the
                                // start toast is shown.
                                if (i > 0) {
                                    name = ((ArchiveEntry) folderList.get(i - 1)).name;
                                }
                                break;
                            }
                        }
                    }
                    if (name != null) {
                        nextFolder = name;
                        showViewerDialog(13);
                        return false;
                    }
                } else if (PositionStore.findSiblingFile(fileList, filePath, false) != null) {
                    showViewerDialog(13);
                    return false;
                }
            }
            showResToast(2131951855, 0);
            return false;
        }
        cancelToast();
        setTouchEnabled(false);
        if (PreferenceHelper.a(this).getBoolean("pref_set_show_loadingbar", true)) {
            loadingBar.setVisibility(0);
            loadingBar.bringToFront();
        }
        new Thread(prevLoader).start();
        return true;
    }

    /**
     * Creates largeImageView at most once, and only when imageView is hardware accelerated and the
     * texture limit is at least 1024.
     */
    public final void initLargeImageView() {
        View view = imageView;
        boolean accelerated = false;
        // The catch covers platforms where isHardwareAccelerated is missing, leaving accelerated
        // false.
        try {
            accelerated = view.isHardwareAccelerated();
        } catch (NoSuchMethodError | Exception e) {}
        if (accelerated && maxTextureSize >= 1024 && largeImageView == null) {
            useLargeImageView = true;
            largeImageView = (TIVImageView) findViewById(2131362359);
            // The new view gets the same book and the same split, webtoon and reverse settings as
            // imageView, so showImage can switch views without changing behaviour.
            largeImageView.init(this, comicBook, adEnabled, false);
            largeImageView.setLandscapeAutoSplit(landscapeAutoSplit);
            largeImageView.setPortraitAutoSplit(portraitAutoSplit);
            largeImageView.setWebtoonMode(webtoonMode);
            largeImageView.setPageReverse(pageReverse);
            // Layer type 1 is the software layer, so bitmaps past the GL texture limit can still
            // be drawn.
            largeImageView.setLayerType(1, null);
            // Cut margins are shared only outside webtoon mode with cutting on and at least one
            // non-zero margin.
            if (!webtoonMode && imageCutEnabled) {
                int[] margins = this.cutMargins;
                if (margins[0] + margins[1] + margins[2] + margins[3] > 0) {
                    largeImageView.cutMargins = margins;
                }
            }
        }
    }

    /**
     * Once applied, later calls return at once. The controller is created lazily on the overlay
     * view, and the flag takes the result of apply, so a failed apply is tried again on the next
     * call.
     */
    public final void applyBrightness(int brightness) {
        if (brightnessApplied) {
            return;
        }
        if (brightnessController == null) {
            brightnessController = new BrightnessController(findViewById(2131362240));
        }
        brightnessApplied = brightnessController.apply(brightness);
    }

    /**
     * Menu ids 0, 2, 3, 5 and 6 open the settings screen with CALL_TYPE 3, the page-move dialog,
     * the auto-read dialog, the controller's menu at level 1 and the info dialog; any other id
     * does nothing.
     */
    public final void doMenuAction(int menuId) {
        Intent intent;
        switch (menuId) {
            case 0:
                intent = new Intent(this, TIVSettingPrefActivity.class);
                intent.putExtra("CALL_TYPE", 3);
                startActivity(intent);
                break;
            case 2:
                showViewerDialog(1);
                break;
            case 3:
                showViewerDialog(4);
                break;
            case 5:
                // Webtoon mode blocks the controller's menu and shows a toast instead.
                if (webtoonMode) {
                    showResToast(2131952145, 0);
                    break;
                }
                this.viewerController.showMenu(1);
                break;
            case 6:
                showViewerDialog(2);
                break;
        }
    }

    /**
     * Returns the type configured for a touch point. With the grid off, the left half gives 2 and
     * the right half 1, swapped when pageReverse is on.
     */
    public final int getTouchAreaType(int width, int height, int x, int y) {
        if (useTouchArea) {
            // The screen is split into a 4 x 4 grid of configurable areas
            int index = y / (height / 4) * 4 + x / (width / 4);
            // A point on the right or bottom edge yields column or row 4, so the index is clamped
            // to 0..15.
            if (index >= 16) {
                index = 15;
            }
            if (index < 0) {
                index = 0;
            }
            return touchAreas[index];
        }
        int type;
        if (width / 2 > x) {
            type = 2;
        } else {
            type = 1;
        }
        if (pageReverse) {
            if (type == 1) {
                return 2;
            }
            return 1;
        }
        return type;
    }

    /**
     * Key codes 19, 20, 24, 25, 66 and 160 are DPAD up, DPAD down, volume up, volume down, Enter
     * and numpad Enter. The method returns false only for other keys while touch is on; everything
     * else counts as consumed.
     */
    public final boolean handleKey(int keyCode) {
        boolean navigationKey = keyCode == 19 || keyCode == 20 || keyCode == 24 || keyCode == 25 || keyCode == 66
                || keyCode == 160;
        // While touch is off, or a controller menu is open, navigation keys are swallowed without
        // action.
        if (touchEnabled && (!navigationKey || viewerController.menuDepth == 0)) {
            // With the controls showing, a navigation key only hides them.
            if (controlsVisible && navigationKey) {
                setControlsVisible(false);
                return true;
            }
            Handler handler = this.handler;
            // Up and volume up go back: scroll mode moves to the previous list, otherwise the view
            // turns back one page.
            if (keyCode == 19 || keyCode == 24) {
                if (webtoonScroll) {
                    movePrevious();
                    return true;
                }
                currentImageView.turnPage(false);
                // A manual turn during auto read restarts the countdown from the full interval and
                // posts the one-second tick again, replacing any queued one.
                if (autoReading && touchEnabled) {
                    autoReadTimeText.setText(String.format("%02d:%02d", Integer.valueOf(autoReadMinute), Integer.valueOf(autoReadSecond)));
                    autoReadRemaining = autoReadInterval;
                    handler.removeMessages(16385);
                    handler.sendEmptyMessageDelayed(16385, 1000L);
                }
            } else if (keyCode == 20 || keyCode == 25 || keyCode == 66 || keyCode == 160) {
                if (webtoonScroll) {
                    moveNext();
                    return true;
                }
                // During auto read a forward key zeroes the countdown and sends the tick at once,
                // so the turn goes through the auto-read handling.
                if (autoReading) {
                    autoReadRemaining = 0;
                    handler.removeMessages(16385);
                    handler.sendEmptyMessage(16385);
                    return true;
                }
                currentImageView.turnPage(true);
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Turning on needs a non-zero time; 0:00 shows a toast and leaves auto read off.
     */
    public final void setAutoRead(boolean enable) {
        Handler handler = this.handler;
        if (enable) {
            int minute = autoReadMinute;
            if (minute == 0 && autoReadSecond == 0) {
                showResToast(2131951809, 0);
                return;
            }
            autoReading = enable;
            // Example: 1 minute 30 seconds sets both the interval and the remaining time to 90.
            autoReadRemaining = autoReadInterval = minute * 60 + autoReadSecond;
            autoReadTimeText.setVisibility(0);
            autoReadTimeText.setText(String.format("%02d:%02d", Integer.valueOf(autoReadMinute), Integer.valueOf(autoReadSecond)));
            autoReadOverlay.setVisibility(0);
            autoReadOverlay.bringToFront();
            // Removing queued ticks before posting keeps a single tick chain even if auto read is
            // turned on twice.
            handler.removeMessages(16385);
            handler.sendEmptyMessageDelayed(16385, 1000L);
            return;
        }
        autoReading = enable;
        autoReadTimeText.setVisibility(8);
        autoReadOverlay.setVisibility(8);
        handler.removeMessages(16385);
    }

    /**
     * The flag goes to both image views and, when it exists, the WebView.
     */
    public final void setTouchEnabled(boolean enable) {
        touchEnabled = enable;
        imageView.setTouchEnable(enable);
        if (useLargeImageView) {
            largeImageView.setTouchEnable(touchEnabled);
        }
        View view = this.webView;
        if (view != null) {
            view.setEnabled(enable);
        }
    }

    /**
     * Acts only on a change. Showing clears the WebView cache and loads animation.html from the
     * files folder; hiding loads the blank none.html written in onCreate into the same WebView
     * that carries the webtoon page.
     */
    public final void setAnimationVisible(boolean visible) {
        if (animationShown != visible) {
            animationShown = visible;
            WebView view = this.webView;
            if (view != null) {
                if (visible) {
                    view.clearCache(true);
                    this.webView.setVisibility(0);
                    this.webView.loadUrl("file://" + getFilesDir() + "/animation.html");
                    return;
                }
                view.setVisibility(8);
                this.webView.loadUrl("file://" + getFilesDir() + "/none.html");
            }
        }
    }

    /**
     * Acts only on a change; turning the editor on in webtoon mode is refused with a toast.
     */
    public final void setImageCutMode(boolean enable) {
        if (enable != imageCutMode) {
            if (enable && webtoonMode) {
                showResToast(2131952144, 0);
                return;
            }
            imageCutMode = enable;
            if (enable) {
                // The cut editor is held in portrait while open.
                setRequestedOrientation(1);
                imageCutPanel.setVisibility(0);
                // The editor works on the bitmap currently shown.
                imageCutView.setImageBitmap(currentImageView.getImageBitmap());
                imageCutPanel.startAnimation(cutShowAnim);
                return;
            }
            imageCutPanel.startAnimation(cutHideAnim);
            imageCutView.setImageBitmap(null);
            // Closing the editor reads both checkboxes and commits margins and flags to the common
            // preferences, where onCreate loads them.
            imageCutEnabled = imageCutUseCheck.isChecked();
            imageCutMessage = imageCutMessageCheck.isChecked();
            SharedPreferences.Editor editor = getSharedPreferences("common", 0).edit();
            int[] margins = this.cutMargins;
            editor.putInt("IMAGE_CUT_LEFT", margins[0]);
            editor.putInt("IMAGE_CUT_RIGHT", margins[1]);
            editor.putInt("IMAGE_CUT_TOP", margins[2]);
            editor.putInt("IMAGE_CUT_BOTTOM", margins[3]);
            editor.putBoolean("IMAGE_CUT_USE", imageCutEnabled);
            editor.putBoolean("IMAGE_CUT_MSG", imageCutMessage);
            editor.commit();
            // The portrait lock set when the editor opened is replaced by the saved orientation.
            int orientation = this.orientation;
            // Saved orientations 1 to 4 are restored here. Anything else becomes unspecified (-1).
            if (orientation == 1) {
                setRequestedOrientation(1);
            } else if (orientation == 2) {
                setRequestedOrientation(0);
            } else if (orientation == 3) {
                setRequestedOrientation(9);
            } else if (orientation == 4) {
                setRequestedOrientation(8);
            } else {
                setRequestedOrientation(-1);
            }
            // Margins reach the views only with cutting on and a non-zero sum; otherwise both
            // views get null.
            if (imageCutEnabled && margins[0] + margins[1] + margins[2] + margins[3] > 0) {
                imageView.setCutMargins(margins);
                if (useLargeImageView) {
                    TIVImageView view = largeImageView;
                    if (view != null) {
                        view.setCutMargins(margins);
                    }
                }
            } else {
                imageView.setCutMargins(null);
                if (useLargeImageView) {
                    TIVImageView view = largeImageView;
                    if (view != null) {
                        view.setCutMargins(null);
                    }
                }
            }
        }
    }

    /**
     * Dispatches by type: 1 page move, 2 info, 3 and 13 read-more forward and back, 4 auto-read
     * setup; other values do nothing.
     */
    public final void showViewerDialog(int type) {
        LayoutInflater inflater = LayoutInflater.from(this);
        if (type == 1) {
            showPageMoveDialog(inflater);
        } else if (type == 2) {
            showInfoDialog(inflater);
        } else if (type == 3 || type == 13) {
            showReadMoreDialog(type);
        } else if (type == 4) {
            // The auto-read dialog needs a purchase; without one only a toast is shown.
            if (!DeviceSettings.isPurchased(this)) {
                showResToast(2131952047, 0);
                return;
            }
            View view = LayoutInflater.from(this).inflate(2131558465, null);
            AdapterView minuteSpinner = (Spinner) view.findViewById(2131362702);
            // Spinner positions equal the minute or second values, so a saved value past the last
            // item is clamped: 70 with 60 items becomes 59.
            if (minuteSpinner.getCount() <= autoReadMinute) {
                autoReadMinute = minuteSpinner.getCount() - 1;
            }
            minuteSpinner.setSelection(autoReadMinute);
            minuteSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(this, 0));
            AdapterView secondSpinner = (Spinner) view.findViewById(2131362707);
            if (secondSpinner.getCount() <= autoReadSecond) {
                autoReadSecond = secondSpinner.getCount() - 1;
            }
            secondSpinner.setSelection(autoReadSecond);
            secondSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(this, 1));
            DialogBuilder builder = DialogFactory.createBuilder(this, 2131951977);
            ((DialogParams) builder.params).view = view;
            builder.setPositiveButton(2131952377, new DialogButtonListener(this, 3));
            builder.setNegativeButton(2131951728, null);
            builder.create().show();
        }
    }

    /**
     * Type 3 searches for the next sibling file and type 13 for the previous one. The search also
     * runs for folder books, whose message names nextFolder instead.
     */
    private void showReadMoreDialog(int type) {
        int messageId;
        if (type == 3) {
            openMode = 2;
            nextFile = PositionStore.findSiblingFile(fileList, this.filePath, true);
            messageId = 2131952315;
        } else {
            openMode = 3;
            nextFile = PositionStore.findSiblingFile(fileList, this.filePath, false);
            messageId = 2131952316;
        }
        // Unless the read-more-first-page flag is on, the chosen file opens in mode 1 in either
        // direction.
        if (!PreferenceHelper.a(this).getBoolean("pref_set_read_more_first_page", false)) {
            openMode = 1;
        }
        String message;
        if (comicBook.sourceType == 16) {
            message = String.format(getResources().getString(messageId), "Folder Name : " + nextFolder);
        } else {
            // Callers open this dialog for non-folder books only after the same search returned a
            // file.
            File file = new File(nextFile);
            message = String.format(getResources().getString(messageId), file.getName());
        }
        // autoReadPaused marks auto read as held while the dialog is up; onPause clears it.
        if (autoReading) {
            autoReadPaused = true;
        }
        // The dialog is built on first use and reused, with only its message replaced on later
        // calls.
        AppAlertDialog dialog = this.readMoreDialog;
        if (dialog == null) {
            DialogBuilder builder = DialogFactory.createBuilder(this, 2131952314);
            DialogParams params = (DialogParams) builder.params;
            params.message = message;
            params.onCancelListener = new ActionHandler(9, this);
            builder.setNegativeButton(2131951786, new DialogButtonListener(this, 2));
            builder.setPositiveButton(2131951788, new DialogButtonListener(this, 1));
            this.readMoreDialog = builder.create();
        } else {
            dialog.setMessage(message);
        }
        this.readMoreDialog.show();
    }

    /**
     * Builds text with location, name and size, the image count in scroll mode, and the image and
     * drawn sizes otherwise, then shows it in a dialog.
     */
    private void showInfoDialog(LayoutInflater inflater) {
        View view = inflater.inflate(2131558475, null);
        TextView infoText = (TextView) view.findViewById(2131362220);
        File file = new File(this.filePath);
        long size;
        // Size is the whole webtoon size in scroll mode or the current entry's size; it stays 0
        // when the book is not opened or the lookup throws.
        if (webtoonScroll) {
            size = comicBook.webtoonSize;
        } else {
            ComicBook book = comicBook;
            int entrySize = 0;
            if (book.opened) {
                int index = book.currentIndex;
                try {
                    int sourceType = book.sourceType;
                    if (sourceType == 0) {
                        if (!book.useArchiveReader) {
                            ZipFile zipFile = book.zipFile;
                            // The entry is read while holding the ZipFile's monitor, serialising
                            // it with other code that locks the same object.
                            synchronized (zipFile) {
                                entrySize = (int) book.zipFile.getEntry((String) book.fileNames.get(index)).getSize();
                            }
                        } else {
                            entrySize = (int) book.archiveReader.getEntry((String) book.fileNames.get(index)).size;
                        }
                    } else if (sourceType == 1) {
                        entrySize = book.singleFileSize;
                    } else if (sourceType == 4 || sourceType == 2 || sourceType == 3 || sourceType == 5) {
                        entrySize = (Integer) book.fileSizes.get(index);
                    } else if (sourceType == 16) {
                        // Folder books use the length of the file on disk.
                        String path = book.folderPath + "/" + (String) book.fileNames.get(index);
                        entrySize = (int) new File(path).length();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            size = entrySize;
        }
        String sizeText;
        // Examples: 2,621,440 gives "2.50 MB", 1,536 gives "1.50 KB", and 1,024 or less is shown
        // in bytes because both tests are strictly greater.
        if (size > 1048576L) {
            sizeText = String.format("%.2f MB", Float.valueOf(size / 1.048576E06F));
        } else if (size > 1024L) {
            sizeText = String.format("%.2f KB", Float.valueOf(size / 1024.0F));
        } else {
            sizeText = String.format("%d Byte", Long.valueOf(size));
        }
        String info = "";
        int sourceType = comicBook.sourceType;
        // Source types 0 to 5 show the full path; folder books show only the directory, got by
        // cutting the file name off the end of filePath; any other type starts from empty text.
        if (sourceType != 0 && sourceType != 1 && sourceType != 2 && sourceType != 3 && sourceType != 4 && sourceType != 5) {
            if (sourceType == 16) {
                String format = getResources().getString(2131951835);
                String path = this.filePath;
                info = String.format(format, path.substring(0, path.length() - file.getName().length()),
                        webtoonScroll ? comicBook.getListTitle() : comicBook.getCurrentName(), sizeText);
            }
        } else {
            info = String.format(getResources().getString(2131951838), this.filePath,
                    webtoonScroll ? comicBook.getListTitle() : comicBook.getCurrentName(), sizeText);
        }
        if (webtoonScroll) {
            // In scroll mode the image count of the current list is appended, 0 when listIndex is
            // out of range.
            StringBuilder builder = StringUtil.builder(info, "\nImage Qty : ");
            ComicBook book = comicBook;
            int listIndex = book.listIndex;
            Vector lists = book.webtoonLists;
            info = StringUtil.appendIntAndBuild(builder, listIndex >= lists.size() ? 0 : ((ImageEntry) lists.get(book.listIndex)).images.size(), "\n");
        }
        // Sizes read from the view are optional; an exception leaves the text without them.
        try {
            TIVImageView current = currentImageView;
            if (current != null && !webtoonScroll) {
                int[] drawSize = current.getDrawSize();
                int[] imageSize = currentImageView.getImageSize();
                info = info + "\n" + getResources().getString(2131951913) + " : " + imageSize[0] + " X "
                        + imageSize[1] + "\n\n" + getResources().getString(2131952352) + " : " + drawSize[0]
                        + " X " + drawSize[1] + "\n";
            }
        } catch (Exception e) {}
        infoText.setText(info);
        DialogBuilder builder = DialogFactory.createBuilder(this, 2131951837);
        ((DialogParams) builder.params).view = view;
        builder.setPositiveButton(2131951790, new DialogClickListener(18));
        builder.create().show();
    }

    /**
     * Builds the go-to-page dialog with two modes, page number entry or seek bar, chosen by
     * PAGE_MOVE_TYPE in the common preferences, where 0 means number entry.
     */
    private void showPageMoveDialog(LayoutInflater inflater) {
        View view = inflater.inflate(2131558478, null);
        View pageNumberButton = view.findViewById(2131362965);
        pageNumberButton.setOnClickListener(new ViewClickListener(this, 4));
        pageNumberToggle = new ToggleButtonStyler(pageNumberButton);
        pageNumberToggle.setBackgroundColors(Color.rgb(40, 40, 40), Color.rgb(60, 60, 60));
        pageNumberToggle.setTextColors(Color.rgb(255, 255, 255), Color.rgb(255, 255, 255), Color.rgb(100, 100, 100));
        View seekButton = view.findViewById(2131362966);
        seekButton.setOnClickListener(new ViewClickListener(this, 5));
        this.seekToggle = new ToggleButtonStyler(seekButton);
        this.seekToggle.setBackgroundColors(Color.rgb(40, 40, 40), Color.rgb(60, 60, 60));
        this.seekToggle.setTextColors(Color.rgb(255, 255, 255), Color.rgb(255, 255, 255), Color.rgb(100, 100, 100));
        seekLayout = view.findViewById(2131362277);
        pageEdit = (EditText) view.findViewById(2131362492);
        // The field starts with the 1-based page, selected so typing replaces it.
        pageEdit.setText(String.format("%d", Integer.valueOf(comicBook.getPageIndex() + 1)));
        pageEdit.selectAll();
        // The control for the other mode is made invisible rather than gone, so it keeps its place
        // in the layout.
        if ((pageMoveType = getSharedPreferences("common", 0).getInt("PAGE_MOVE_TYPE", 0)) == 0) {
            pageNumberToggle.setChecked(true);
            this.seekToggle.setChecked(false);
            seekLayout.setVisibility(4);
        } else {
            pageNumberToggle.setChecked(false);
            this.seekToggle.setChecked(true);
            pageEdit.setVisibility(4);
        }
        int pageCount = comicBook.getPageCount();
        pageLabel = (TextView) view.findViewById(2131362870);
        pageLabel.setText(comicBook.getPageIndex() + 1 + " Page");
        SeekBar bar = (SeekBar) view.findViewById(2131362642);
        pageSeekBar = bar;
        // The bar covers 0-based indexes: 30 pages give 0..29, and an empty book gives a maximum
        // of 0.
        if (pageCount > 0) {
            bar.setMax(pageCount - 1);
        } else {
            bar.setMax(0);
        }
        pageSeekBar.setProgress(comicBook.getPageIndex());
        DialogBuilder builder = DialogFactory.createBuilderWithTitle(this,
                String.format(getResources().getString(2131952170), Integer.valueOf(1), Integer.valueOf(comicBook.getPageCount())));
        ((DialogParams) builder.params).view = view;
        builder.setPositiveButton(2131952171, new DialogButtonListener(this, 0));
        Dialog dialog = builder.create();
        // Soft input mode 5 asks for the keyboard to be shown when the dialog opens, for the
        // focused page field.
        dialog.getWindow().setSoftInputMode(5);
        pageEdit.requestFocus();
        dialog.show();
        // The listener is set after the initial progress, so that setProgress call does not reach
        // it.
        pageSeekBar.setOnSeekBarChangeListener(new SeekBarListener(this, 1));
        // The dialog is stored as the field's tag, so the editor-action listener, which gets the
        // view, can reach it.
        pageEdit.setTag(dialog);
        pageEdit.setOnEditorActionListener(new EditorActionListener(this, 2));
    }

    /**
     * Works only once the webtoon page is ready. Showing refreshes the adapter and scrolls so the
     * current list index sits at the top.
     */
    public final void setPageListVisible(boolean visible) {
        if (!webPageReady) {
            return;
        }
        pageListShown = visible;
        View view = findViewById(2131362272);
        if (visible) {
            view.setVisibility(0);
            view.bringToFront();
            pageListAdapter.notifyDataSetChanged();
            pageListView.setSelectionFromTop(comicBook.listIndex, 0);
            return;
        }
        view.setVisibility(8);
    }

    /**
     * Ignored when the book has no pages or the loading bar is visible. Each call posts message
     * 4097 again 300 ms later, dropping any earlier one, and starts the show or hide animations on
     * both panels.
     */
    public final void setControlsVisible(boolean visible) {
        if (comicBook.getPageCount() <= 0 || loadingBar.getVisibility() == 0) {
            return;
        }
        Handler handler = this.handler;
        handler.removeMessages(4097);
        handler.sendEmptyMessageDelayed(4097, 300L);
        controlsVisible = visible;
        if (visible) {
            controlLayout.bringToFront();
            bottomPanel.startAnimation(bottomShowAnim);
            topPanel.startAnimation(topShowAnim);
            return;
        }
        bottomPanel.startAnimation(bottomHideAnim);
        topPanel.startAnimation(topHideAnim);
    }

    /**
     * File books are saved through PositionStore with a 1-based page and file type 3 for folder
     * books, 4 otherwise. URI books are written to recentlist_cache directly. Any exception is
     * swallowed.
     */
    public final void saveRecentPosition() {
        try {
            if (filePath != null) {
                ReadingPosition position = new ReadingPosition();
                position.path = filePath;
                position.position = comicBook.getCurrentName();
                position.totalPage = comicBook.getPageCount();
                position.currentPage = comicBook.getPageIndex() + 1;
                if (comicBook.sourceType == 16) {
                    position.fileType = 3;
                } else {
                    position.fileType = 4;
                }
                PositionStore.saveRecent(database, position);
                return;
            }
            if (uriCalled) {
                Date time = Calendar.getInstance().getTime();
                String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(time);
                // Single quotes are doubled for the SQL literal, so it's becomes it''s.
                String path = uriString == null ? null : uriString.replace("'", "''");
                String query = "SELECT * FROM recentlist_cache WHERE path = '" + path + "'";
                Cursor cursor = database.query(query);
                boolean exists = cursor.getCount() > 0;
                cursor.close();
                // An existing row for the path is deleted first, so each URI keeps one row with
                // its latest position.
                if (exists) {
                    String delete = "DELETE FROM recentlist_cache WHERE path = '" + path + "'";
                    database.execute(delete);
                }
                // viewer_type 1 and file_type 4 are fixed; rdate is the yyyy-MM-dd HH:mm:ss text
                // built above.
                String insert = "INSERT INTO recentlist_cache(viewer_type, path, file_type, rdate, position, totalpage, currentpage) VALUES(1, '"
                        + path + "', 4, '" + date + "', '" + DatabaseHelper.encode(comicBook.getCurrentName()) + "', " + comicBook.getPageCount() + "," + (comicBook.getPageIndex() + 1) + ")";
                database.execute(insert);
            }
        } catch (Exception e) {}
    }

    /**
     * Each back press closes one layer, in this order: the animation page, the controller menu
     * (depth 2 to 1, then 1 to 0), the cut editor, auto read, the controls and the page list. Only
     * when none is open is backPressed set and the activity finished.
     */
    @Override
    public final void onBackPressed() {
        if (animationShown) {
            setAnimationVisible(false);
            return;
        }
        ViewerController controller = this.viewerController;
        int depth = controller.menuDepth;
        if (depth == 2) {
            controller.showMenu(1);
            return;
        }
        if (depth == 1) {
            controller.showMenu(0);
            return;
        }
        if (imageCutMode) {
            setImageCutMode(false);
            return;
        }
        if (autoReading) {
            setAutoRead(false);
            return;
        }
        if (controlsVisible) {
            setControlsVisible(false);
            return;
        }
        if (pageListShown) {
            setPageListVisible(false);
            return;
        }
        backPressed = true;
        super.onBackPressed();
    }

    /**
     * Refits the shown view to its current size, passing false as the third argument, which
     * onResume sets to true when layout settings change.
     */
    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        TIVImageView view = currentImageView;
        if (view != null) {
            view.relayout(view.getWidth(), view.getHeight(), false);
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Intent intent = getIntent();
        // PATH is the folder passed to registerRecentFile; on a restore it is rebuilt from the
        // saved file's parent plus a slash.
        String stringExtra = intent.getStringExtra("PATH");
        this.filePath = intent.getStringExtra("FILEPATH");
        startPosition = intent.getStringExtra("POSITION");
        String content = "";
        // On restore the saved FILEPATH wins over the intent and the start position is dropped; a
        // file that no longer exists finishes the activity with a toast.
        if (bundle != null) {
            this.filePath = bundle.getString("FILEPATH");
            startPosition = null;
            File file = new File(StringUtil.appendAndBuild(new StringBuilder(), this.filePath, ""));
            if (!file.exists()) {
                finish();
                showTextToast(0, "Can't find file");
                return;
            }
            stringExtra = file.getParent() + "/";
        }
        // Without a file path the activity continues only for a URI call whose cache file exists;
        // otherwise it finishes.
        if (this.filePath == null) {
            if (!(uriCalled = intent.getBooleanExtra("URI_IS_CALLED", false))) {
                finish();
                return;
            }
            startPosition = null;
            uriString = intent.getStringExtra("URI_STRING");
            uriCachePath = intent.getStringExtra("URI_CACHE_PATH");
            if (!new File(uriCachePath).exists()) {
                finish();
                return;
            }
        }
        // Feature 1 (no title) must be requested before setContentView, which comes later.
        requestWindowFeature(1);
        // Unless the status-bar setting is on, flag 1024 makes the window fullscreen.
        if (!(showStatusBar = PreferenceHelper.a(this).getBoolean("pref_set_annun_support", false))) {
            getWindow().setFlags(1024, 1024);
            setFullScreen(true);
        }
        pageReverse = PreferenceHelper.a(this).getBoolean("pref_set_reverse", false);
        this.orientation = PositionStore.getOrientation(this);
        this.landscapeAutoSplit = PreferenceHelper.a(this).getBoolean("pref_set_landscape", false);
        portraitAutoSplit = PreferenceHelper.a(this).getBoolean("pref_set_portrait", true);
        // Scroll mode needs webtoon mode plus view mode 1 from PositionStore.
        if (!(webtoonMode = PreferenceHelper.a(this).getBoolean("pref_set_webtoon_mode", false))) {
            webtoonScroll = false;
        } else {
            webtoonScroll = PositionStore.getViewMode(this) == 1;
        }
        String path = this.filePath;
        // The length check leaves at least one character before the extension, and the comparison
        // ignores case, so book.wtz and BOOK.WTZ both match.
        if (path != null && path.length() >= 5) {
            if (path.substring(path.length() - 4).toUpperCase().equals(".WTZ")) {
                wtzFile = true;
            }
        }
        // A .wtz file always opens in webtoon scroll mode whatever the settings say; onResume
        // applies the same override.
        if (wtzFile) {
            webtoonMode = true;
            webtoonScroll = true;
        }
        // Codes outside 1..4 leave the requested orientation untouched here, while onResume and
        // setImageCutMode request -1 for them.
        int orientation = this.orientation;
        if (orientation == 1) {
            setRequestedOrientation(1);
        } else if (orientation == 2) {
            setRequestedOrientation(0);
        } else if (orientation == 3) {
            setRequestedOrientation(9);
        } else if (orientation == 4) {
            setRequestedOrientation(8);
        }
        // Flag 128 keeps the screen on while the timeout is non-zero; the value also goes to
        // setScreenTimeout.
        setScreenTimeout(screenTimeout = PositionStore.getScreenTimeout(this));
        if (screenTimeout != 0L) {
            getWindow().addFlags(128);
        } else {
            getWindow().clearFlags(128);
        }
        // With the backlight setting on, button brightness 0 turns the key backlight off; onResume
        // changes it to -1, the system default, if the setting is switched off.
        if (buttonBacklight = PreferenceHelper.a(this).getBoolean("pref_set_button_backlight", true)) {
            Window window = getWindow();
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.buttonBrightness = 0.0F;
            window.setAttributes(attributes);
        }
        setContentView(2131558440);
        // The database is opened before the recent-file registration and reopened in onResume
        // after onPause closes it.
        database = new DatabaseHelper(this);
        database.open();
        String currentPath = this.filePath;
        if (currentPath != null) {
            PositionStore.registerRecentFile(database, stringExtra, currentPath);
        }
        // Every field of the new book is set explicitly, its source type starts at 255, and a
        // 102,400-byte read buffer is allocated.
        ComicBook book = new ComicBook(0);
        book.listIndex = 0;
        book.zipFile = null;
        book.zipEntries = null;
        book.readBuffer = null;
        book.useArchiveReader = false;
        book.entryStream = null;
        book.entryName = null;
        book.entryData = null;
        book.decoder = null;
        book.singleFileSize = 0;
        book.decodeOptions = null;
        book.previewBitmap = null;
        book.nextBitmap = null;
        book.webtoonPageUrl = null;
        book.loading = false;
        book.keepZoom = false;
        book.currentBitmap = null;
        book.owner = this;
        book.sourceType = 255;
        book.opened = false;
        book.fileNames = new Vector<>();
        book.entryNames = new Vector<>();
        book.fileSizes = new Vector<>();
        book.webtoonLists = new Vector<>();
        book.readBuffer = new byte[102400];
        book.callback = this;
        // none.html, a blank black page, is rewritten on each start; setAnimationVisible loads it
        // to blank the WebView.
        File fileStreamPath = getFileStreamPath("none.html");
        if (fileStreamPath != null && fileStreamPath.exists()) {
            fileStreamPath.delete();
        }
        try {
            OutputStream stream = openFileOutput("none.html", 0);
            stream.write("<!DOCTYPE html><html><head><meta name='viewport' content='width=device-width,initial-scale=1.0,maximum-scale=1.0,minimum-scale=1.0,user-scalable=no'>\n<style type='text/css'>html, body {    -webkit-user-select: none;    height: 100%;}</style>\n</head>\n<body style='margin: 0; background-color:black;color:white'>\n</body>\n</html>\n"
                    .getBytes());
            stream.close();
        } catch (Exception e) {}
        comicBook = book;
        // A stored level of 1..255 is scaled to the window's 0..1 range, 128 giving about 0.50; 0
        // or out-of-range values leave the window brightness alone.
        int brightnessLevel = PositionStore.brightnessLevel;
        if (brightnessLevel > 0 && brightnessLevel <= 255) {
            Window window = getWindow();
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.screenBrightness = brightnessLevel / 255.0F;
            window.setAttributes(attributes);
        }
        setupAdLayout((FrameLayout) findViewById(2131362327), new ViewClickListener(this, 8));
        menuButton = (ImageView) findViewById(2131362377);
        menuButton.setOnClickListener(new ViewClickListener(this, 0));
        this.topShowAnim = AnimationUtils.loadAnimation(this, 2130771983);
        topHideAnim = AnimationUtils.loadAnimation(this, 2130771984);
        bottomShowAnim = AnimationUtils.loadAnimation(this, 2130771985);
        bottomHideAnim = AnimationUtils.loadAnimation(this, 2130771986);
        Animation showAnim = this.topShowAnim;
        // Only the top panel animations report to panelAnimationListener; the bottom ones have no
        // listener and the cut hide animation gets its own.
        AnimationListener listener = panelAnimationListener;
        showAnim.setAnimationListener(listener);
        topHideAnim.setAnimationListener(listener);
        this.cutShowAnim = AnimationUtils.loadAnimation(this, 2130772023);
        cutHideAnim = AnimationUtils.loadAnimation(this, 2130772026);
        cutHideAnim.setAnimationListener(new AnimationListener(this, 0));
        findViewById(2131362272).setOnClickListener(new ViewClickListener(this, 7));
        pageListAdapter = new PageListAdapter(this, this);
        pageListView = (ListView) findViewById(2131362431);
        pageListView.setAdapter(pageListAdapter);
        pageListView.setOnItemClickListener(new ItemClickListener(8, this));
        this.webView = null;
        // Creating a WebView can throw errors as well as exceptions; any failure leaves webView
        // null, and the code after this checks for null before use.
        try {
            this.webView = new WebView(this);
            this.webView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
            this.webView.setVisibility(8);
            ((FrameLayout) findViewById(2131362329)).addView(this.webView);
        } catch (Exception e) {
            e.printStackTrace();
            this.webView = null;
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
            this.webView = null;
        } catch (Error e) {
            e.printStackTrace();
            this.webView = null;
        }
        WebView webView = this.webView;
        if (webView != null) {
            webView.setBackgroundColor(-16777216);
            if (Build.VERSION.SDK_INT >= 26) {
                WebSettingsHelper.applyDefaults(this.webView.getSettings());
            }
            // JavaScript is needed because the page is driven through javascript: URLs, and file
            // access because the page and its loading images are file: URLs. Cache mode 2 loads
            // without the cache.
            this.webView.getSettings().setJavaScriptEnabled(true);
            this.webView.getSettings().setAllowFileAccess(true);
            this.webView.getSettings().setCacheMode(2);
            this.webView.clearCache(true);
            this.webView.setWebChromeClient(new ViewerWebChromeClient(this, 5));
            this.webView.setWebViewClient(new PageWebViewClient(5, this));
            this.webView.setOnLongClickListener(new LongClickListener(2, this));
            WebView pageView = this.webView;
            ComicBook webtoonBook = comicBook;
            // The page URL is built once per book; an existing copy in the files folder is reused
            // only if it ends with </html>, so a partly written file is rebuilt.
            if (webtoonBook.webtoonPageUrl == null) {
                TIVImageViewerActivity activity = (TIVImageViewerActivity) webtoonBook.owner;
                // Reuse the generated page if a complete copy already exists
                File savedPage = activity.getFileStreamPath("webtoon_download.html");
                if (savedPage != null && savedPage.exists()) {
                    boolean complete = false;
                    try {
                        FileInputStream stream = activity.openFileInput("webtoon_download.html");
                        InputStreamReader reader = new InputStreamReader(stream);
                        BufferedReader bufferedReader = new BufferedReader(reader);
                        while (true) {
                            String line = bufferedReader.readLine();
                            if (line == null) {
                                break;
                            }
                            // readLine drops line ends, so the joined text of a complete page,
                            // which ends with </html> and a newline, still ends with </html>.
                            content = content + line;
                        }
                        complete = content.endsWith("</html>");
                        bufferedReader.close();
                        reader.close();
                        stream.close();
                    } catch (Exception e) {}
                    if (complete) {
                        webtoonBook.webtoonPageUrl = "file://" + activity.getFilesDir() + "/webtoon_download.html";
                    }
                }
                if (webtoonBook.webtoonPageUrl == null) {
                    Resources resources = activity.getResources();
                    // The page defines setImagesInfo, setImageUrl and setMargin for the activity
                    // to call, and movePage, which reports a button press as an alert reading
                    // PAGE_MOVE: plus 5 for the list button, 2 for prev, 4 for btn_improve and 3
                    // for next. setImageUrl swaps a loading placeholder for the image and reveals
                    // btn_improve after the last one.
                    String html = StringUtil.builder(StringUtils.concat(StringUtils.concat(StringUtil.builder("<!DOCTYPE html><html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width,initial-scale=1.0,maximum-scale=1.0,minimum-scale=1.0,user-scalable=no'>\n<style type='text/css'>body {    -webkit-user-select: none;}body, input, textarea, select, button, table {    font-family: '\ub098\ub214\uace0\ub515',NanumGothic,'\ub9d1\uc740 \uace0\ub515','Malgun Gothic','\ub3cb\uc6c0',Dotum,'\uad74\ub9bc',Gulim,Helvetica,sans-serif;}body, input, textarea, select, button, table {    font-size: 14px;    line-height: 1.25em;}a {    color: #000;    text-decoration: none;}em, address {    font-style: normal;}.disable {    color:#606060;}div {    display: block;}#btn_area {    overflow: hidden;    width: 140px;    margin: 20px auto 0;}#page_move_frame div {    height: 50px;    padding: 10px 10px;    background: #E0E0E0;}#page_move_frame div ul {    display: table;    width: 100%;    margin: 10px 0;    padding:0;}#page_move_frame div ul li {    display: table-cell;    width:25%}#page_move_frame div ul li a {    display: inline-block;    width: 100%;    height: 30px;    border: 1px solid #909090;    border-radius: 3px;    background: #FFF;    text-align: center;}#page_move_frame ul li a span {    display: block;    height: 32px;    margin: 0;    line-height: 31px;    font-size: 12px;    font-weight: bold;    color: #000;}#writer_word_frame {    text-align:left;    border: 1px solid;    margin: 0 2% 20px;    border-width: 1px 0 0;    line-height:1.5em;    font-size: 14px;}#writer_title {    font-weight: bold;    font-size: 15px;}#writer_word {    white-space:pre-wrap;}.title_frame {    padding: 1px;    background: #E0E0E0;    color:#333;}.title_frame h1 {    height: 30px;    line-height: 30px;    font-size: 15px;    text-align: center;}.pl {    top: 11px;    left: 5px;}.pr {    top: 18px;    right: 5px;}.pl, .pr, .pr2 {    position: absolute;    white-space: nowrap;}.title_frame .pl .btn_bx {    height: 30px;    padding: 0 10px 0 10px;    line-height: 30px;}.btn_bx {    display: inline-block;    min-width: 30px;    border: 1px solid #888;    background: #fff;    font-size: 13px;    color: #444;    text-align: center;}#title_page_info {    font-size: 12px;}</style>\n<script type='text/javascript'>\n    var nImageCount = 0;\n    function movePage(index) {\n        alert('PAGE_MOVE:' + index);\n        return false;\n    }\n    function hiddenControl(id) {\n        var control = document.getElementById(id);\n        control.style.display='none';\n    }\n    function setImagesInfo(title, image_count, list_index, list_count, prev_visible, next_visible) {\n        nImageCount = image_count;\n        var idTitle = document.getElementById('title');\n        idTitle.innerHTML = title;\n        var button = document.getElementById('btn_list');\n        if(list_count > 1) {\n            button.style.visibility='visible';\n        }else{\n            button.style.visibility='hidden';\n        }\n        var frame = document.getElementById('image_frame');\n        var strImages = '';\n        for(var i=0; i<image_count; i++) {\n            //strImages += \"<img id='image_main\" + i + \"' src='"
                            + activity.getFilesDir()
                            + "/loading.gif' >\"; \n            strImages += \"<div id='loadingImg\" + i + \"' style='left:50%; top:40%; width:100%;'>\"; \n            strImages += \"<p style='text-align:center;'><img src='"
                            + activity.getFilesDir()
                            + "/loading_black.gif' style='width:30px; height:auto; border:0px'/></p>\"; \n            strImages += \"</div>\"; \n        }\n        frame.innerHTML = strImages;\n        window.scrollTo(0,0);\n        var pageInfo = document.getElementById('page_info');\n        pageInfo.innerHTML = (list_index+1) + '  /  ' + list_count;\n        pageInfo = document.getElementById('title_page_info');\n        pageInfo.innerHTML = (list_index+1) + ' of ' + list_count;\n        var frmButton = document.getElementById('page_move_frame');\n        if(prev_visible) {\n            button = document.getElementById('btn_prev');\n            button.style.visibility='visible';\n        }\n        if(next_visible) {\n            button = document.getElementById('btn_next');\n            button.style.visibility='visible';\n        }\n        button = document.getElementById('page_move_frame');\n        if(prev_visible || next_visible) button.style.visibility='visible';\n    }\n    function setImageUrl(index, url) {\n        var frame = document.getElementById('image_frame');\n        var loading = document.getElementById('loadingImg' + index);\n        var img = document.createElement('img');\n        img.src = url;\n        img.style.width = '100%';\n        img.style.display = 'block';\n        frame.replaceChild(img, loading);\n        if((index+1) >= nImageCount) {\n            var button = document.getElementById('btn_improve');\n            button.style.visibility='visible';\n        }\n    }\n    function setMargin(value) {\n        var frame = document.getElementById('image_frame');\n        frame.style.padding = '0px ' + value + 'px 0px ' + value + 'px';\n    }\n</script>\n</head>\n<body style='margin: 0; background-color:black;color:white'>\n",
                            "<div class='title_frame'>\n<h1><span id='title'></span></h1>\n<div id='btn_list' class='pl' style='visibility:hidden'><a href='javascript:movePage(5)' class='btn_bx'><span class='pv'>")
                            .append(resources.getString(2131952450))
                            .append("</span></a></div>\n<div id='btn_list' class='pr' ><span id='title_page_info' class='pv'>1 of 30</span></div>\n</div>")
                            .toString(), "<div id='image_frame'>\n"),
                            "</div>\n<div id='page_info' style='height:auto; padding:10px' align='center'>\n</div>\n"),
                            "<div id='page_move_frame' style='visibility:hidden;'>\n<div>\n<ul>\n<li id='btn_prev' style='visibility:hidden;'><a href='javascript:movePage(2);'><span>")
                            .append(resources.getString(2131952452))
                            .append("</span></a></li>\n<li id='btn_improve' style='visibility:hidden;'><a href='javascript:movePage(4);'><span>")
                            .append(resources.getString(2131952449))
                            .append("</span></a></li>\n<li id='btn_next' style='visibility:hidden;'><a href='javascript:movePage(3);'><span>")
                            .append(resources.getString(2131952451))
                            .append("</span></a></li>\n</ul>\n</div>\n</div>\n</body>\n</html>\n").toString();
                    // The old file is deleted before writing; if the write fails the URL is still
                    // set.
                    File oldPage = activity.getFileStreamPath("webtoon_download.html");
                    if (oldPage != null && oldPage.exists()) {
                        oldPage.delete();
                    }
                    try {
                        OutputStream stream = activity.openFileOutput("webtoon_download.html", 0);
                        stream.write(html.getBytes());
                        stream.close();
                    } catch (Exception e) {}
                    webtoonBook.webtoonPageUrl = "file://" + activity.getFilesDir() + "/webtoon_download.html";
                }
            }
            // The page is loaded at start whenever a WebView exists, in any mode.
            pageView.loadUrl(webtoonBook.webtoonPageUrl);
        }
        controlLayout = findViewById(2131362238);
        topPanel = findViewById(2131362237);
        bottomPanel = findViewById(2131362235);
        pageInfoText = (StrokeTextView) findViewById(2131362934);
        // Both stroke texts get the same look: stroke shown, colour -8355712, width 2.
        pageInfoText.setShowStroke(true);
        pageInfoText.setStrokeColor(-8355712);
        pageInfoText.setStrokeWidth(2.0F);
        autoReadTimeText = (StrokeTextView) findViewById(2131362842);
        autoReadTimeText.setShowStroke(true);
        autoReadTimeText.setStrokeColor(-8355712);
        autoReadTimeText.setStrokeWidth(2.0F);
        ViewClickListener clickListener = new ViewClickListener(this, 1);
        controlLayout.setOnClickListener(clickListener);
        // One press-effect listener serves the menu items, switching to the pressed colour while
        // touched.
        PressEffectListener pressEffect = new PressEffectListener();
        pressEffect.normalColor = ColorHelper.getColor(this, 2131099793);
        pressEffect.pressEnabled = true;
        pressEffect.setPressedColor(Color.argb(255, 36, 36, 36));
        View menuItem1 = findViewById(2131362800);
        menuItem1.setOnClickListener(clickListener);
        menuItem1.setOnTouchListener(pressEffect);
        View menuItem2 = findViewById(2131362801);
        menuItem2.setOnClickListener(clickListener);
        menuItem2.setOnTouchListener(pressEffect);
        View menuItem3 = findViewById(2131362802);
        menuItem3.setOnClickListener(clickListener);
        menuItem3.setOnTouchListener(pressEffect);
        View menuItem4 = findViewById(2131362803);
        menuItem4.setOnClickListener(clickListener);
        menuItem4.setOnTouchListener(pressEffect);
        View menuItem5 = findViewById(2131362804);
        menuItem5.setOnClickListener(clickListener);
        menuItem5.setOnTouchListener(pressEffect);
        View menuItem6 = findViewById(2131362805);
        // The sixth item needs a file path, so for URI books it is greyed and gets no listeners.
        if (this.filePath == null) {
            ((TextView) menuItem6).setTextColor(-12303292);
        } else {
            menuItem6.setOnClickListener(clickListener);
            menuItem6.setOnTouchListener(pressEffect);
        }
        SharedPreferences sharedPreferences = getSharedPreferences("common", 0);
        // Query GL_MAX_TEXTURE_SIZE with a temporary EGL context
        int textureSize = 4096;
        try {
            EGLDisplay display = EGL14.eglGetDisplay(0);
            int[] version = new int[2];
            // The context is made current on a small pbuffer surface only long enough to read the
            // limit, then released and destroyed, and the display is terminated.
            EGL14.eglInitialize(display, version, 0, version, 1);
            int[] configAttributes = {12351, 12430, 12329, 0, 12352, 4, 12339, 1, 12344};
            EGLConfig[] configs = new EGLConfig[1];
            EGL14.eglChooseConfig(display, configAttributes, 0, configs, 0, 1, new int[1], 0);
            EGLConfig config = configs[0];
            EGLSurface surface = EGL14.eglCreatePbufferSurface(display, config, new int[]{12375, 64, 12374, 64, 12344},
                    0);
            int[] contextAttributes = {12440, 2, 12344};
            EGLContext context = EGL14.eglCreateContext(display, config, EGL14.EGL_NO_CONTEXT, contextAttributes, 0);
            EGL14.eglMakeCurrent(display, surface, surface, context);
            int[] maxSize = new int[1];
            GLES20.glGetIntegerv(3379, maxSize, 0);
            EGLSurface noSurface = EGL14.EGL_NO_SURFACE;
            EGL14.eglMakeCurrent(display, noSurface, noSurface, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(display, surface);
            EGL14.eglDestroyContext(display, context);
            EGL14.eglTerminate(display);
            textureSize = maxSize[0];
        } catch (Exception | Error e) {}
        maxTextureSize = textureSize;
        // Defaults: first run true, brightness 0, auto read 0 minutes 30 seconds, margins 0,
        // cutting and its message both on.
        firstTime = sharedPreferences.getBoolean("IMAGE_FIRST_TIME", true);
        screenBrightness = sharedPreferences.getInt("IMAGE_SCREEN_BRIGHTNESS", 0);
        autoReadMinute = sharedPreferences.getInt("IMAGE_AUTO_READ_MINUTE", 0);
        autoReadSecond = sharedPreferences.getInt("IMAGE_AUTO_READ_SECOND", 30);
        int left = sharedPreferences.getInt("IMAGE_CUT_LEFT", 0);
        int[] margins = this.cutMargins;
        margins[0] = left;
        margins[1] = sharedPreferences.getInt("IMAGE_CUT_RIGHT", 0);
        margins[2] = sharedPreferences.getInt("IMAGE_CUT_TOP", 0);
        margins[3] = sharedPreferences.getInt("IMAGE_CUT_BOTTOM", 0);
        imageCutEnabled = sharedPreferences.getBoolean("IMAGE_CUT_USE", true);
        imageCutMessage = sharedPreferences.getBoolean("IMAGE_CUT_MSG", true);
        ((TextView) findViewById(2131362815)).setText("(" + (100 - screenBrightness) + "%)");
        // The stored brightness is shown inverted: 30 puts the bar at 70 and the label above reads
        // (70%).
        SeekBar bar = (SeekBar) findViewById(2131362636);
        bar.setProgress(100 - screenBrightness);
        bar.setOnSeekBarChangeListener(new SeekBarListener(this, 0));
        loadingBar = (LinearLayout) findViewById(2131362582);
        autoReadOverlay = findViewById(2131363004);
        autoReadOverlay.setOnTouchListener(new TouchListener(3, this));
        boolean billingAvailable = DeviceSettings.isBillingAvailable(this);
        Handler handler = this.handler;
        // Without a purchase where billing exists, message 20482 is posted after 50 ms and view
        // 2131362820 gets a click listener; otherwise view 2131361865 is hidden, showAd turns
        // false and applyPremium runs when a purchase exists.
        if (billingAvailable && !DeviceSettings.isPurchased(this)) {
            handler.sendEmptyMessageDelayed(20482, 50L);
            findViewById(2131362820).setOnClickListener(new ViewClickListener(this, 2));
        } else {
            findViewById(2131361865).setVisibility(8);
            showAd = false;
            if (DeviceSettings.isBillingAvailable(this) && DeviceSettings.isPurchased(this)) {
                applyPremium();
            }
        }
        imageView = (TIVImageView) findViewById(2131362358);
        // showAd is passed to the view here, so the decision above has to come first.
        imageView.init(this, comicBook, showAd, true);
        imageView.setLandscapeAutoSplit(this.landscapeAutoSplit);
        imageView.setPortraitAutoSplit(portraitAutoSplit);
        imageView.setWebtoonMode(webtoonMode);
        imageView.setPageReverse(pageReverse);
        currentImageView = imageView;
        // With the hardware-acceleration-off setting on, the view gets layer type 1, the software
        // layer.
        if (PreferenceHelper.a(this).getBoolean("pref_set_hardware_acceleration_off", false)) {
            try {
                currentImageView.setLayerType(1, null);
            } catch (NoSuchMethodError | Exception e) {}
        }
        // Formats, labels and buttons follow the margin index order.
        String format = getResources().getString(2131951906);
        String[] formats = this.cutMarginFormats;
        formats[0] = format;
        formats[1] = getResources().getString(2131951908);
        formats[2] = getResources().getString(2131951909);
        formats[3] = getResources().getString(2131951905);
        imageCutPanel = findViewById(2131362267);
        TIVImageCutView cutView = imageCutView = (TIVImageCutView) findViewById(2131362370);
        try {
            cutView.setLayerType(1, null);
        } catch (NoSuchMethodError | Exception e) {}
        TextView leftLabel = (TextView) findViewById(2131362901);
        TextView[] labels = cutMarginLabels;
        labels[0] = leftLabel;
        labels[1] = (TextView) findViewById(2131362904);
        labels[2] = (TextView) findViewById(2131362907);
        labels[3] = (TextView) findViewById(2131362898);
        View leftPlus = findViewById(2131362902);
        View[] plusButtons = this.cutPlusButtons;
        plusButtons[0] = leftPlus;
        plusButtons[1] = findViewById(2131362905);
        plusButtons[2] = findViewById(2131362908);
        plusButtons[3] = findViewById(2131362899);
        View leftMinus = findViewById(2131362903);
        View[] minusButtons = this.cutMinusButtons;
        minusButtons[0] = leftMinus;
        minusButtons[1] = findViewById(2131362906);
        minusButtons[2] = findViewById(2131362909);
        minusButtons[3] = findViewById(2131362900);
        imageCutUseCheck = (CheckBox) findViewById(2131362069);
        imageCutMessageCheck = (CheckBox) findViewById(2131362068);
        imageCutUseCheck.setChecked(imageCutEnabled);
        imageCutMessageCheck.setChecked(imageCutMessage);
        imageCutPanel.setVisibility(8);
        ViewClickListener cutListener = new ViewClickListener(this, 6);
        for (int i = 0; i < 4; i++) {
            // Each label is its format filled with the margin plus a percent sign; a left margin
            // of 5 fills the left format with 5 and appends %.
            labels[i].setText(String.format(formats[i], Integer.valueOf(margins[i])).concat("%"));
            plusButtons[i].setOnClickListener(cutListener);
            minusButtons[i].setOnClickListener(cutListener);
        }
        imageCutView.setMargin(margins);
        boolean showCutMessage;
        // Initial cutting follows the same rule used elsewhere: not webtoon, cutting on and a
        // non-zero margin sum; only then can the cut message be shown.
        if (!webtoonMode && imageCutEnabled && margins[0] + margins[1] + margins[2] + margins[3] > 0) {
            imageView.cutMargins = margins;
            showCutMessage = imageCutMessage;
        } else {
            showCutMessage = false;
        }
        ViewerController controller = new ViewerController(this, currentImageView);
        viewerController = controller;
        // One toast at most: the webtoon notice first, then cut and filter messages together, then
        // either one alone.
        if (webtoonMode) {
            showResToast(2131951673, 0);
        } else if (showCutMessage && controller.activeFilter != 0) {
            Resources resources = getResources();
            showTextToast(0, resources.getString(2131951911) + "\n" + resources.getString(2131951672));
        } else if (showCutMessage) {
            showResToast(2131951672, 0);
        } else if (controller.activeFilter != 0) {
            showResToast(2131951911, 0);
        }
        // The first-run flag is cleared on the first start.
        if (firstTime) {
            SharedPreferences.Editor editor = getSharedPreferences("common", 0).edit();
            editor.putBoolean("IMAGE_FIRST_TIME", false);
            editor.commit();
        }
        // initialized is set before the start-up tasks run; thumbnails are loaded only for file
        // books.
        initialized = true;
        new PageLoadTask(1, this).executeTask(new Void[0]);
        if (this.filePath != null) {
            new ThumbnailLoadTask(1, this).executeTask(new Void[0]);
        }
        handler.sendEmptyMessageDelayed(28673, 100L);
        scheduleStartupTask(new ActivityHelper(15, this));
    }

    @Override
    public final void onDestroy() {
        // When the activity ends through back, onPause skipped hiding the brightness overlay, so
        // it is hidden here.
        if (backPressed && brightnessApplied) {
            brightnessApplied = false;
            BrightnessController controller = brightnessController;
            if (controller != null) {
                View overlay = controller.overlay;
                if (overlay != null) {
                    overlay.setVisibility(8);
                }
            }
        }
        Handler handler = this.handler;
        try {
            // Queued messages are removed so they do not run after teardown.
            handler.removeMessages(1);
            handler.removeMessages(20482);
            handler.removeMessages(20481);
            handler.removeMessages(24577);
            // Same saving rule as onPause; when onPause already closed the database with skipSave
            // off, database is null and this save is skipped.
            if (this.database != null && !skipSave && comicBook.getPageCount() > 0) {
                saveRecentPosition();
            }
            DatabaseHelper database = this.database;
            if (database != null) {
                database.close();
                this.database = null;
            }
            ComicBook book = comicBook;
            if (book != null) {
                // The book is closed with argument true before the URI cache copy is handled.
                book.close(true);
            }
            // A URI book's cache file is deleted when the activity ends.
            if (uriCalled) {
                File file = new File(uriCachePath);
                if (file.exists()) {
                    file.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // super.onDestroy runs even when cleanup threw, since the catch only logs.
        super.onDestroy();
    }

    /**
     * With the volume setting off or the animation page showing, keys go straight to the default
     * handling; otherwise handleKey decides first.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (!useVolumeButton) {
            return super.onKeyDown(keyCode, event);
        }
        if (animationShown) {
            return super.onKeyDown(keyCode, event);
        }
        if (handleKey(keyCode)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        if (!useVolumeButton) {
            return super.onKeyUp(keyCode, event);
        }
        // Consumes every key while touch is off and the six navigation keys always, so their
        // release never reaches the default handling.
        if (!touchEnabled || (keyCode == 19 || keyCode == 20 || keyCode == 24 || keyCode == 25 || keyCode == 66 || keyCode == 160) && viewerController.menuDepth != 0 || keyCode == 19
                || keyCode == 20 || keyCode == 24 || keyCode == 25 || keyCode == 66 || keyCode == 160) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public final void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        onMultiWindowChange(isInMultiWindowMode);
    }

    /**
     * Every item id goes to doMenuAction, and the selection always counts as handled.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        doMenuAction(item.getItemId());
        return true;
    }

    @Override
    public final void onPause() {
        // Auto read is stopped and its pause mark cleared.
        if (autoReading) {
            setAutoRead(false);
        }
        autoReadPaused = false;
        // Unless leaving through back, the overlay is hidden now; onResume applies the level again
        // outside multi-window.
        if (!backPressed && brightnessApplied) {
            brightnessApplied = false;
            BrightnessController controller = brightnessController;
            if (controller != null) {
                View overlay = controller.overlay;
                if (overlay != null) {
                    overlay.setVisibility(8);
                }
            }
        }
        handler.removeMessages(1);
        // Flag 128, keep screen on, is cleared while paused.
        getWindow().clearFlags(128);
        if (this.database != null && !skipSave && comicBook.getPageCount() > 0) {
            saveRecentPosition();
        }
        // The database is closed unless skipSave; onResume reopens it when null.
        if (!skipSave) {
            DatabaseHelper database = this.database;
            if (database != null) {
                database.close();
                this.database = null;
            }
        }
        super.onPause();
    }

    /**
     * The menu key toggles the viewer's own controls instead of a system menu: it first ends auto
     * read or closes the page list, then hides visible controls or shows them with the file name
     * in the title view. Returning false keeps the menu closed in these cases, and in cut mode
     * nothing happens.
     */
    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        if (!imageCutMode) {
            if (autoReading) {
                setAutoRead(false);
                return false;
            }
            if (webtoonScroll && pageListShown) {
                setPageListVisible(false);
                return false;
            }
            if (viewerController.menuDepth == 0 && touchEnabled) {
                // Needs at least one page and an empty menu; otherwise the default handling runs.
                if (comicBook.getPageCount() >= 1 && menu.size() == 0) {
                    if (controlsVisible) {
                        setControlsVisible(false);
                        return false;
                    }
                    if (filePath != null) {
                        File file = new File(filePath);
                        ((TextView) findViewById(2131362982)).setText(file.getName());
                    }
                    setControlsVisible(true);
                    return false;
                }
                return super.onPrepareOptionsMenu(menu);
            }
        }
        return false;
    }

    @Override
    public final void onRestart() {
        super.onRestart();
    }

    @Override
    public final void onResume() {
        super.onResume();
        onResumeBase();
        SharedPreferences sharedPreferences = getSharedPreferences("common", 0);
        int index = 0;
        // Cell row * 4 + column gets its stored type, defaulting to 2 for columns 0-1 and 1 for
        // 2-3, which matches getTouchAreaType's half-screen result without reverse.
        for (int row = 0; row < 4; row++) {
            int column = 0;
            while (column < 4) {
                int next = index + 1;
                int type = sharedPreferences.getInt(StringUtil.indexKey(row, column, "TA_NEW_", ""), column >= 2 ? 1 : 2);
                touchAreas[index] = type;
                column++;
                index = next;
            }
        }
        useTouchArea = sharedPreferences.getBoolean("USED_TOUCH_AREA", false);
        useVolumeButton = PreferenceHelper.a(this).getBoolean("pref_set_volumn_button", true);
        this.pageInfoText.setVisibility(PreferenceHelper.a(this).getBoolean("pref_set_show_image_page_info", true) ? 0 : 8);
        // Brightness is applied only outside multi-window; onMultiWindowChange applies it when
        // that mode ends.
        if (!DeviceChecker.isInMultiWindow(this)) {
            applyBrightness(screenBrightness);
        }
        // onPause closes the database unless skipSave, so it is reopened here.
        if (database == null) {
            database = new DatabaseHelper(this);
            database.open();
        }
        boolean showArrow = PreferenceHelper.a(this).getBoolean("pref_set_show_arrow_image", false);
        imageView.setShowArrowImage(showArrow);
        if (useLargeImageView) {
            largeImageView.setShowArrowImage(showArrow);
        }
        // Each setting is compared with its field and pushed to the views only when changed; split
        // changes mark the layout as changed.
        boolean reverse = PreferenceHelper.a(this).getBoolean("pref_set_reverse", false);
        if (reverse != pageReverse) {
            pageReverse = reverse;
            imageView.setPageReverse(reverse);
            if (useLargeImageView) {
                largeImageView.setPageReverse(pageReverse);
            }
        }
        boolean dragNotSupport = PreferenceHelper.a(this).getBoolean("pref_set_drag_not_support", false);
        imageView.setDragNotSupport(dragNotSupport);
        if (useLargeImageView) {
            largeImageView.setDragNotSupport(dragNotSupport);
        }
        boolean landscape = PreferenceHelper.a(this).getBoolean("pref_set_landscape", false);
        boolean layoutChanged;
        if (landscape != landscapeAutoSplit) {
            landscapeAutoSplit = landscape;
            imageView.setLandscapeAutoSplit(landscape);
            if (useLargeImageView) {
                largeImageView.setLandscapeAutoSplit(landscapeAutoSplit);
            }
            layoutChanged = true;
        } else {
            layoutChanged = false;
        }
        boolean portrait = PreferenceHelper.a(this).getBoolean("pref_set_portrait", true);
        if (portrait != portraitAutoSplit) {
            portraitAutoSplit = portrait;
            imageView.setPortraitAutoSplit(portrait);
            if (useLargeImageView) {
                largeImageView.setPortraitAutoSplit(portraitAutoSplit);
            }
            layoutChanged = true;
        }
        boolean webtoon = PreferenceHelper.a(this).getBoolean("pref_set_webtoon_mode", false);
        boolean scroll;
        // Scroll mode needs both the webtoon setting and view mode 1, and a .wtz file forces both,
        // as in onCreate.
        if (!webtoon || PositionStore.getViewMode(this) != 1) {
            scroll = false;
        } else {
            scroll = true;
        }
        if (wtzFile) {
            webtoon = true;
            scroll = true;
        }
        boolean leftScroll;
        // Switching scroll mode reloads through reloadLoader on a new thread with touch off.
        // Leaving it hides the WebView and shows empty page info; entering it clears and hides
        // both image views, hides page info and the menu button, and shows the WebView.
        if (scroll != webtoonScroll) {
            webtoonScroll = scroll;
            PageLoader loader = reloadLoader;
            if (!scroll) {
                View view = this.webView;
                if (view != null) {
                    view.setVisibility(8);
                }
                View pageInfo = this.pageInfoText;
                if (pageInfo != null) {
                    pageInfo.setVisibility(0);
                    this.pageInfoText.setText("");
                }
                setTouchEnabled(false);
                if (PreferenceHelper.a(this).getBoolean("pref_set_show_loadingbar", true)) {
                    loadingBar.setVisibility(0);
                    loadingBar.bringToFront();
                }
                new Thread(loader).start();
                // leftScroll makes the webtoon-mode block below run after leaving scroll mode.
                leftScroll = true;
            } else {
                imageView.setImageBitmap(null);
                imageView.setVisibility(8);
                if (useLargeImageView) {
                    largeImageView.setImageBitmap(null);
                    largeImageView.setVisibility(8);
                }
                View pageInfo = this.pageInfoText;
                if (pageInfo != null) {
                    pageInfo.setVisibility(8);
                }
                View view = this.webView;
                if (view != null) {
                    view.setVisibility(0);
                }
                menuButton.setVisibility(8);
                setTouchEnabled(false);
                if (PreferenceHelper.a(this).getBoolean("pref_set_show_loadingbar", true)) {
                    loadingBar.setVisibility(0);
                    loadingBar.bringToFront();
                }
                new Thread(loader).start();
                leftScroll = false;
            }
        } else {
            leftScroll = false;
        }
        // Outside scroll mode, a changed webtoon setting or leaving scroll mode updates the views'
        // webtoon mode and cut margins: webtoon mode clears the cuts, otherwise enabled non-zero
        // margins are shared again and the cut message may show.
        if (webtoon != webtoonMode && !webtoonScroll || leftScroll) {
            webtoonMode = webtoon;
            imageView.setWebtoonMode(webtoon);
            if (useLargeImageView) {
                largeImageView.setWebtoonMode(webtoonMode);
            }
            if (imageCutEnabled) {
                int[] margins = this.cutMargins;
                if (margins[0] + margins[1] + margins[2] + margins[3] > 0) {
                    if (webtoonMode) {
                        imageView.cutMargins = null;
                        if (useLargeImageView) {
                            largeImageView.cutMargins = null;
                        }
                    } else {
                        imageView.cutMargins = margins;
                        if (useLargeImageView) {
                            largeImageView.cutMargins = margins;
                        }
                        if (imageCutMessage) {
                            showResToast(2131951672, 0);
                        }
                    }
                }
            }
            layoutChanged = true;
        } else {
            // Otherwise the field just follows the setting, for example while scrolling.
            webtoonMode = webtoon;
        }
        // A changed orientation code is requested again, with -1 for codes outside 1..4.
        int newOrientation = PositionStore.getOrientation(this);
        boolean orientationChanged;
        if (newOrientation != orientation) {
            orientation = newOrientation;
            if (newOrientation == 1) {
                setRequestedOrientation(1);
            } else if (newOrientation == 2) {
                setRequestedOrientation(0);
            } else if (newOrientation == 3) {
                setRequestedOrientation(9);
            } else if (newOrientation == 4) {
                setRequestedOrientation(8);
            } else {
                setRequestedOrientation(-1);
            }
            orientationChanged = true;
        } else {
            orientationChanged = false;
        }
        // Toggling the status bar changes the window size, so it marks both layout and orientation
        // as changed.
        boolean statusBar = PreferenceHelper.a(this).getBoolean("pref_set_annun_support", false);
        if (statusBar != showStatusBar) {
            showStatusBar = statusBar;
            if (statusBar) {
                getWindow().clearFlags(1024);
                setFullScreen(false);
            } else {
                getWindow().setFlags(1024, 1024);
                setFullScreen(true);
            }
            layoutChanged = true;
            orientationChanged = true;
        }
        // The shown view is refitted only outside scroll mode, since in scroll mode the WebView
        // shows the pages.
        if ((orientationChanged || layoutChanged) && !webtoonScroll) {
            TIVImageView view = currentImageView;
            view.relayout(view.getWidth(), view.getHeight(), layoutChanged);
        }
        boolean backlight = PreferenceHelper.a(this).getBoolean("pref_set_button_backlight", true);
        if (buttonBacklight != backlight) {
            buttonBacklight = backlight;
            Window window = getWindow();
            WindowManager.LayoutParams attributes = window.getAttributes();
            // Setting on gives button brightness 0, off; setting off gives -1, the system default.
            attributes.buttonBrightness = !backlight ? -1.0F : 0.0F;
            window.setAttributes(attributes);
        }
    }

    /**
     * The path saved here is what onCreate reads back on restore.
     */
    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        if (bundle != null) {
            bundle.putString("FILEPATH", filePath);
        }
        super.onSaveInstanceState(bundle);
    }

    /**
     * Swipe callbacks are ignored.
     */
    @Override
    public final void doSwipe(Object source, int value1, int value2, int value3) {}

    /**
     * Shows view 2131361865 again, posts message 20482 after 50 ms as onCreate does, and gives
     * view 2131362820 listener 3 instead of 2.
     */
    @Override
    public final void showAdView() {
        adsHidden = false;
        findViewById(2131361865).setVisibility(0);
        showAd = true;
        handler.sendEmptyMessageDelayed(20482, 50L);
        findViewById(2131362820).setOnClickListener(new ViewClickListener(this, 3));
    }

    /**
     * Reads the timeout again and applies it as onCreate does.
     */
    @Override
    public final void onScreenTimeoutChanged() {
        setScreenTimeout(screenTimeout = PositionStore.getScreenTimeout(this));
        if (screenTimeout != 0L) {
            getWindow().addFlags(128);
            return;
        }
        getWindow().clearFlags(128);
    }

    /**
     * Entering multi-window hides the brightness overlay and clears the flag, so applyBrightness
     * can run again when the mode ends.
     */
    @Override
    public final void onMultiWindowChange(boolean multiWindow) {
        super.onMultiWindowChange(multiWindow);
        if (multiWindow) {
            if (brightnessApplied) {
                brightnessApplied = false;
                BrightnessController controller = brightnessController;
                if (controller != null) {
                    View overlay = controller.overlay;
                    if (overlay != null) {
                        overlay.setVisibility(8);
                    }
                }
            }
            return;
        }
        applyBrightness(screenBrightness);
    }

    /**
     * Repeated key events are all consumed.
     */
    @Override
    public final boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        return true;
    }
}
