/*
 * Shows a PDF as a horizontally swiped pager with a thumbnail strip, a page counter and top and
 * bottom bars that slide in and out. onCreate reads preferences and intent extras and builds the
 * shared PdfPageState, which starts with an empty page list held by its PageAdapter. It then
 * starts PdfLoadTask on a background thread. Until pdfLoaded is true, page navigation, the
 * toolbar, position saving and renderer cleanup do nothing. Keys and back presses first close an
 * open toolbar, and otherwise keys move one page through goToPage. onPause stores the current page
 * in the recent-list cache for a URI launch, or through PositionStore for a file launch.
 */
package com.welderio.valrato.activity;

import data.DatabaseHelper;
import data.PdfLoadTask;

import display.BrightnessController;

import util.BrightnessSeekListener;
import util.DeviceSettings;
import util.MessageHandler;
import util.PositionStore;
import util.ReadingPosition;

import listener.AnimationEndListener;
import listener.CheckedChangeListener;
import listener.ClickListener;
import listener.PageChangeCallback;
import listener.TouchListener;

import helper.ActivityHelper;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import pdf.PageAdapter;
import pdf.PdfPageState;
import pdf.ThumbnailAdapter;

import prefs.PreferenceHelper;

import com.welderio.valrato.R;
import com.welderio.valrato.widget.SafeCheckBox;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class PdfViewerActivity extends ADActivity {

    public static final int INITIAL_INDEX = 0;

    public View topBar;
    public View bottomBar;

    /**
     * Every navigation, toolbar, save and cleanup method in this class checks this first and does
     * nothing while it is false.
     */
    public boolean pdfLoaded = false;

    public final MessageHandler uiHandler = new MessageHandler(14, this);
    /**
     * This is a dimming level, not a brightness: the label and seek bar show 100 minus it.
     */
    public int brightnessLevel = 0;
    public boolean exitRequested = false;
    /**
     * Holds the result of BrightnessController.apply. onCreate creates the controller and applies
     * the level only while this is false.
     */
    public boolean brightnessApplied = false;
    public BrightnessController brightnessHelper = null;
    /**
     * A device-level inversion flag read from DeviceSettings, kept apart from colorReverse, which
     * is the viewer's own saved option.
     */
    public boolean colorReverseOn = false;

    /**
     * Comes from the URI_IS_CALLED extra. It picks which store saveReadingPosition writes to and
     * hides the shortcut buttons.
     */
    public boolean uriCalled;
    public String uriString;
    public String filePath;
    public String fullFilePath;
    /**
     * This number is 1-based and defaults to 1 when the caller passes no CURRENT_PAGE extra,
     * unlike the 0-based pager indices.
     */
    public int startPage;

    public PdfPageState pdfState;
    /**
     * Used only as the divisor text in the page counter, separate from pdfState.pageCount.
     */
    public int pageCount;

    public ThumbnailAdapter thumbnailAdapter;
    public RecyclerView thumbnailList;

    public TextView pageIndicator;
    public View touchArea;
    public View overlayView;

    public TextView overlayText;
    public TextView statusText;

    /**
     * Flips as soon as a hide is requested, before the hide animations finish.
     */
    public boolean toolbarVisible = false;
    public Animation showTopAnim;
    public Animation hideTopAnim;
    public Animation showBottomAnim;
    public Animation hideBottomAnim;
    public AlphaAnimation fadeAnimation;
    public int lastTapX;
    public int lastTapY;
    public int lastTapCount;

    /**
     * Zero means the window's keep-screen-on flag is cleared; any other value sets it.
     */
    public long keepScreenOnTimeout;

    /**
     * Read from the PDF preferences file. It seeds both the checkbox and the PageAdapter's
     * inversion.
     */
    public boolean colorReverse = false;
    public EditText titleInput;
    public EditText noteInput;
    public String savedTitle;
    public int initialZoom = 1;

    /**
     * Read from pref_set_volumn_button, which defaults to true. When it is false, onKeyDown skips
     * handleKeyPress entirely, so even the D-pad and Enter keys stop turning pages.
     */
    public boolean volumeKeysEnabled;
    public boolean pageChangeHandled;

    @Override
    public final void clearColorReverseFlag() {
        colorReverseOn = false;
    }

    /**
     * 설정의 화면 켜짐 유지 시간을 현재 윈도우에 적용한다.
     */
    @Override
    public final void applyKeepScreenOn() {
        // The timeout is read again here rather than taken from the field, so a changed setting
        // takes effect on each call.
        keepScreenOnTimeout = PositionStore.getKeepScreenOnTimeout(this);
        this.setKeepScreenTimer(keepScreenOnTimeout);
        if (keepScreenOnTimeout != 0) {
            getWindow().addFlags(128); // FLAG_KEEP_SCREEN_ON
        } else {
            getWindow().clearFlags(128); // FLAG_KEEP_SCREEN_ON
        }
    }

    /**
     * 지정한 페이지로 이동한다.
     * @param position 0-based 페이지 인덱스
     * @param smooth 애니메이션 효과 여부
     */
    public final void goToPage(final int position, final boolean smooth) {
        if (!pdfLoaded) {
            return;
        }
        // The equality test uses the raw position, before clamping. On the first page, a request
        // for -1 therefore passes it and is clamped to 0.
        if (pdfState.currentPage() == position) {
            return;
        }
        final PdfPageState state = pdfState;
        // A null renderer means no document is open yet, so there is no page to move to.
        if (state.renderer == null) {
            return;
        }
        // 범위 제한: 0 ~ pdfState.pageCount-1
        final int pageIndex;
        // This clamps the request into the valid range: with 10 pages, 12 becomes 9 and -3 becomes
        // 0.
        if (position < 0) {
            pageIndex = 0;
        } else if (position >= state.pageCount) {
            pageIndex = state.pageCount - 1;
        } else {
            pageIndex = position;
        }

        final ViewPager2 pager = state.pager;
        pager.b(pageIndex, smooth);
    }

    /**
     * 전달받은 페이지를 표시합니다.
     * @param pageIndex
     *            표시할 페이지(>=1)
     */
    public final void updatePageNumber(final int pageIndex) {
        if (!pdfLoaded) {
            return;
        }
        // pageIndex is 1-based here: with pageCount 20 and pageIndex 5 the text reads 5 / 20, and
        // thumbnail index 4 is selected below.
        pageIndicator.setText(pageIndex + " / " + pageCount);

        // 썸네일 선택 상태 동기화
        thumbnailList.i0(pageIndex - 1);
        // The thumbnail list and adapter are 0-based, so the 1-based number is reduced by one.
        thumbnailAdapter.selectedIndex = pageIndex - 1;
        thumbnailAdapter.d();
    }

    public final boolean handleKeyPress(int keyCode) {
        // onCreate shows the overlay before loading starts. While it is visible, no key is
        // consumed and every key passes to the system.
        if (overlayView.getVisibility() == View.VISIBLE) {

            return false;
        }

        // 툴바가 표시돼 있다면 닫고, 해당 키를 소비(consume)한다.
        if (toolbarVisible && (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                || keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER)) {
            setToolbarVisible(false);
            return true;
        }

        // Up and volume-up go back a page; down, volume-down and both Enter keys go forward. Past
        // either end, goToPage clamps the target to the edge page.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (pdfLoaded) {
                    goToPage(pdfState.currentPage() - 1, true);
                }
                // The key is consumed even when nothing is loaded, so these keys never reach the
                // system's default handling in this screen.
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_NUMPAD_ENTER:
                if (pdfLoaded) {
                    goToPage(pdfState.currentPage() + 1, true);
                }
                return true;
            default:
                return false;
        }
    }
    public final void setOverlayMessage(String message, boolean visible) {
        if (visible) {
            overlayView.setVisibility(View.VISIBLE);
            // A null message still shows the overlay but hides its text line.
            if (message == null) {
                overlayText.setVisibility(View.GONE);
            } else {
                overlayText.setVisibility(View.VISIBLE);
                overlayText.setText(message);
            }
            // This keeps the overlay drawn above the pager and the bars.
            overlayView.bringToFront();
        } else {
            overlayView.setVisibility(View.GONE);
        }
    }

    public final void setToolbarVisible(boolean visible) {
        // Showing the bars needs a loaded document; hiding is allowed at any time.
        if (visible && !pdfLoaded) {
            return;
        }
        // A repeated call with the current state returns early, so running animations are not
        // restarted.
        if (toolbarVisible == visible) {
            return;
        }
        toolbarVisible = visible;
        if (visible) {
            if (pdfLoaded) {
                // The counter and thumbnail selection are refreshed before the bars appear;
                // currentPage is 0-based, hence the +1.
                updatePageNumber(pdfState.currentPage() + 1);
            }
            bottomBar.setVisibility(View.VISIBLE);
            topBar.setVisibility(View.VISIBLE);
            touchArea.setVisibility(View.VISIBLE);

            topBar.startAnimation(showTopAnim);
            bottomBar.startAnimation(showBottomAnim);
        } else {

            // Hiding only starts the animations and leaves the views VISIBLE. hideTopAnim carries
            // the AnimationEndListener attached in onCreate.
            topBar.startAnimation(hideTopAnim);
            bottomBar.startAnimation(hideBottomAnim);
        }
    }

    /**
     * 현재 페이지 위치를 DB에 저장한다.
     * (Activity가 도중에 죽어도 마지막 페이지를 보장하기 위해 onPause에서 호출)
     */
    public final void saveReadingPosition() {
        if (!pdfLoaded) {
            return;
        }
        DatabaseHelper dbHelper = null;
        try {
            dbHelper = new DatabaseHelper(this);
            dbHelper.open();
            // A URI launch has no file path, so the URI string keys a row in recentlist_cache. The
            // row is deleted and then re-inserted, which leaves one row per path holding the
            // current time and the 1-based page.
            if (uriCalled) {
                Date date = java.util.Calendar.getInstance().getTime();
                // The pattern uses the default locale and time zone; for example, half past three
                // in the afternoon is written as 15:30:00 after the date.
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String dateStr = df.format(date);
                // SQL 문자열 리터럴 안에 들어가므로 작은따옴표를 이스케이프한다.
                String escapedUri = uriString == null ? null : uriString.replace("'", "''");
                dbHelper.execSql("DELETE FROM recentlist_cache WHERE path = '" + escapedUri + "'");
                dbHelper.execSql("INSERT INTO recentlist_cache(viewer_type, path, file_type, rdate, position, totalpage, currentpage) VALUES(2, '" + escapedUri + "', 6, '" + dateStr + "', '', " + pdfState.pageCount + "," + (pdfState.currentPage() + 1) + ")");
            } else {
                // A file launch stores an empty position text, the page count and the 1-based
                // current page, using file type 6, the same value the URI branch writes.
                ReadingPosition pos = new ReadingPosition();
                pos.path = fullFilePath;
                pos.positionText = "";
                pos.totalPages = pdfState.pageCount;
                pos.currentPage = pdfState.currentPage() + 1;
                pos.fileType = 6;
                PositionStore.save(dbHelper, pos);
            }
        } catch (Exception ex) {
        } finally {
            // Closing sits in finally, so the database is released even when a query throws.
            // Errors from saving or closing are caught here and never leave onPause.
            if (dbHelper != null) {
                try {
                    dbHelper.close();
                } catch (Exception ex) {
                }
            }
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Saving on every pause records the page each time the viewer leaves the foreground, not
        // only when it is destroyed.
        saveReadingPosition();

        // Only onCreate and applyKeepScreenOn add this flag back in this class.
        getWindow().clearFlags(128); // FLAG_KEEP_SCREEN_ON
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The renderer is closed only after a successful load and only in mode 0. Errors from
        // close are ignored.
        if (pdfLoaded && pdfState != null && pdfState.rendererMode == 0 && pdfState.renderer != null) {
            try {
                pdfState.renderer.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * 시스템 Back 키·Swipe 제스처 처리. 툴바가 열려 있으면 닫는다.
     */
    @Override
    public final void onBackPressed() {
        // Back closes an open toolbar first; a second press leaves the screen.
        if (toolbarVisible) {
            setToolbarVisible(false);
            return;
        }
        exitRequested = true;
        super.onBackPressed();
    }

    @SuppressWarnings("deprecation")
    @Override
    public final void onCreate(Bundle state) {
        super.onCreate(state);

        setContentView(R.layout.activity_pdf2);

        colorReverse = getSharedPreferences("PDF", MODE_PRIVATE).getBoolean("COLOR_REVERSE", false);

        volumeKeysEnabled = PreferenceHelper.getPrefs(this).getBoolean("pref_set_volumn_button", true);
        keepScreenOnTimeout = PositionStore.getKeepScreenOnTimeout(this);
        setKeepScreenTimer(keepScreenOnTimeout);
        if (keepScreenOnTimeout != 0) {
            getWindow().addFlags(128); // FLAG_KEEP_SCREEN_ON
        } else {
            getWindow().clearFlags(128); // FLAG_KEEP_SCREEN_ON
        }

        if (!PreferenceHelper.getPrefs(PdfViewerActivity.this).getBoolean("pref_set_annun_support_text", true)) {
            // 상태바를 감쳐서 상태바의 크기만큼 자리차지를 방지한다.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setFullScreenMode(true);
        }

        Intent topIntent = getIntent();
        uriCalled = topIntent.getBooleanExtra("URI_IS_CALLED", false);
        uriString = topIntent.getStringExtra("URI_STRING");
        filePath = topIntent.getStringExtra("PATH");
        fullFilePath = topIntent.getStringExtra("FILEPATH");
        startPage = topIntent.getIntExtra("CURRENT_PAGE", 1);

        SharedPreferences commonPref = getSharedPreferences("common", MODE_PRIVATE);

        // For example, a stored 25 shows (75%) and sets the seek bar to 75.
        brightnessLevel = commonPref.getInt("PDF_SCREEN_BRIGHTNESS", 0);
        if (!brightnessApplied) {
            if (brightnessHelper == null) {
                brightnessHelper = new BrightnessController(findViewById(R.id.activity_pdf));
            }
            brightnessApplied = brightnessHelper.apply(brightnessLevel);
        }

        statusText = (TextView) findViewById(R.id.pdf2_status_text);
        final TextView brightnessPrecent = (TextView) findViewById(R.id.pdf2_bright_percent);
        brightnessPrecent.setText("(" + (100 - brightnessLevel) + "%)");

        SeekBar brightSeekBar = (SeekBar) findViewById(R.id.seekbar);
        brightSeekBar.setProgress(100 - brightnessLevel);
        brightSeekBar.setOnSeekBarChangeListener(new BrightnessSeekListener(2, this));

        overlayView = findViewById(R.id.pdf2_overlay);
        overlayText = (TextView) findViewById(R.id.pdf2_overlay_text);
        touchArea = findViewById(R.id.pdf2_touch_area);

        topBar = findViewById(R.id.pdf2_header);
        bottomBar = findViewById(R.id.footer);
        pageIndicator = (TextView) findViewById(R.id.header_text);
        // The overlay is shown with no text before loading begins.
        setOverlayMessage(null, true);

        FrameLayout activityContainer = (FrameLayout) findViewById(2131362327);
        initAdView(activityContainer, new ClickListener(this, 2));

        // Only values from 1 to 255 are applied, scaled to the window's 0 to 1 range, so 128
        // becomes about 0.50. Zero or an out-of-range value leaves the system brightness in place.
        final int pdfScreenLux = PositionStore.lastBrightness;
        if (pdfScreenLux > 0 && pdfScreenLux <= 255) {
            // 윈도우 속성에 반영한다.
            Window window = getWindow();
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.screenBrightness = pdfScreenLux / 255f;
            window.setAttributes(params);
        }
        colorReverseOn = DeviceSettings.isColorReverse(PdfViewerActivity.this);
        // When the device has an annunciator and no inversion is active, a delayed message is
        // posted and the help toggle is wired. Otherwise the help layout is hidden, and inversion
        // starts if the annunciator is present.
        if (DeviceSettings.hasAnnunciator(PdfViewerActivity.this) && colorReverseOn == false) {
            uiHandler.sendEmptyMessageDelayed(1282, 10);
            View cancel_button4colorreverse = findViewById(R.id.togglehelp);
            cancel_button4colorreverse.setOnClickListener(new ClickListener(this, 3));
        } else {
            View layoutHide = findViewById(R.id.relativeLayout1);
            layoutHide.setVisibility(View.GONE);

            if (DeviceSettings.hasAnnunciator(PdfViewerActivity.this) && colorReverseOn) {
                startColorReverse();
            }
        }

        showTopAnim = AnimationUtils.loadAnimation(this, R.anim.top_bar_show);
        hideTopAnim = AnimationUtils.loadAnimation(this, R.anim.top_bar_hide);
        showBottomAnim = AnimationUtils.loadAnimation(this, R.anim.bottom_bar_show);
        hideBottomAnim = AnimationUtils.loadAnimation(this, R.anim.bottom_bar_hide);

        // Fades from full to 10% opacity over 1.2 seconds, and fillAfter holds the faded state
        // once it ends.
        fadeAnimation = new AlphaAnimation(1F, 0.1F);
        fadeAnimation.setDuration(1200);
        fadeAnimation.setFillAfter(true);
        fadeAnimation.setAnimationListener(new AnimationEndListener(this, 0));

        hideTopAnim.setAnimationListener(new AnimationEndListener(this, 1));

        touchArea.setOnTouchListener(new TouchListener(2, this));

        // 반전!
        SafeCheckBox colorReversedButton = (SafeCheckBox) findViewById(R.id.color_reverse);
        // The saved state is set before the listener is attached, so restoring it does not count
        // as a user change.
        colorReversedButton.setCheckedSilently(colorReverse);
        colorReversedButton.setOnCheckedChangeListener(new CheckedChangeListener(this, 0));

        // A file launch makes sure a position row exists before loading; a URI launch skips the
        // database here.
        if (!uriCalled) {
            DatabaseHelper dbInit = new DatabaseHelper(this);
            dbInit.open();
            PositionStore.ensureEntry(dbInit, filePath, fullFilePath);
            dbInit.close();
        }


        View bookmark_button = findViewById(R.id.bookmark_button);
        bookmark_button.setOnClickListener(new ClickListener(this, 4));

        final View buttonAddShortcut = findViewById(R.id.add_shortcut_button);
        final View bookmark_open_button = findViewById(R.id.bookmark_open_button);

        // Android 11 미만이거나 Uri로 호출된 경우에는 두 button을 숨긴다.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R || uriCalled) {
            buttonAddShortcut.setVisibility(View.GONE);
            bookmark_open_button.setVisibility(View.GONE);
        }

        buttonAddShortcut.setOnClickListener(new ClickListener(this, 5));
        bookmark_open_button.setOnClickListener(new ClickListener(this, 0));

        setActivityCallback(new ActivityHelper(13, this));

        /*
         * PDF Viewer 설정
         */
        pageChangeHandled = false;
        // Reset before the page-change callback is registered on the pager below.
        final ViewPager2 viewPager = (ViewPager2) findViewById(R.id.viewPageOnPage);
        viewPager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
        ((ArrayList) viewPager.c.b).add(new PageChangeCallback(this));

        // The state starts empty: no renderer, zero pages, mode 0. pdfState.pages and the adapter
        // hold the same list object, so pages added to one are the pages the adapter sees.
        PdfPageState pageState = new PdfPageState();
        pageState.renderer = null;
        pageState.pageCount = 0;
        pageState.rendererMode = 0;
        pageState.pager = viewPager;
        pageState.screenWidth = getResources().getDisplayMetrics().widthPixels;
        pageState.pages = new ArrayList<>();
        PageAdapter pageAdapter = new PageAdapter();
        pageAdapter.pages = pageState.pages;
        pageState.adapter = pageAdapter;
        viewPager.setAdapter(pageAdapter);
        pdfState = pageState;

        pageAdapter.colorReverse = colorReverse;
        if (pageAdapter.pages.size() > 0) {
            pageAdapter.d();
        }

        // 열기task
        new Thread(new PdfLoadTask(15, this)).start();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (!volumeKeysEnabled) {
            return super.onKeyDown(keyCode, event);
        }
        // Keys that handleKeyPress does not consume fall through to the default handling.
        if (handleKeyPress(keyCode)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
