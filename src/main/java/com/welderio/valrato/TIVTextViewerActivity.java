/*
 * Shows a text document, either a plain file, an entry inside an archive, or a cached copy of a
 * URI, split into pages shown by either a PageView or a PagerView with a PageAdapter, both driven
 * by one shared ViewerState. The first nonzero size reported by the content view starts the open,
 * and later size changes queue handler message 512, which re-lays out the current file through
 * loadFile. The Handler is the central scheduler: it toggles the menu and search bar, syncs page
 * changes, runs the auto-read countdown, and runs the ad steps. The reading position is written to
 * the recent list and bookmark store on pause, destroy, dimming, dialogs and file switches. Menus,
 * key presses and pen buttons feed the same page, search and next/previous-file paths.
 */
package com.welderio.valrato;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;

import app.core.ApiClient;
import app.core.AppUtils;
import app.core.DataCallback;
import app.core.DbManager;
import app.core.DocumentTreeOpenListener;
import app.core.FileListLoadTask;
import app.core.IntBlockList;
import app.core.OnValuesChangedListener;
import app.core.PageAdapter;
import app.core.PageView;
import app.core.PagerView;
import app.core.ReaderSettings;
import app.core.RecentEntry;
import app.core.SpinnerSelectionListener;
import app.core.TextArchiveReader;
import app.core.TextAutoReadDialogListener;
import app.core.TextFilterConfirmListener;
import app.core.TextOpenTask;
import app.core.ViewerState;
import app.core.TextViewerCheckListener;
import app.core.TextViewerSpinnerListener;
import app.core.ThemeDialog;
import app.core.TouchHighlightListener;
import app.core.TouchHighlighter;
import app.display.DisplayOptions;
import app.core.model.FileItem;
import app.core.model.FileOps;
import app.core.model.FileTypes;

import com.samsung.android.sdk.penremote.ButtonEvent;
import com.samsung.android.sdk.penremote.SpenEvent;
import com.samsung.android.sdk.penremote.SpenEventListener;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import android.widget.Toast;

/**
 * TextOpenTask, FileListLoadTask, ApiClient and the dialog, spinner and check-box listeners all
 * receive this activity in their constructors. Its fields are public and shared with them.
 * onCompleted is the DataCallback entry.
 */
public class TIVTextViewerActivity extends ADActivity implements DataCallback {
	/**
	 * Set to this in onCreate. The dialog listeners in openDialog cast it back to call goToPage.
	 */
	public AppCompatActivity selfRef;

	// 텍스트 관련
	public ViewerState textPager = null;
	/**
	 * True when the path is an archive (FileTypes type 4) or "archive?entry" whose archive exists,
	 * or when the URI intent sets URI_IS_ZIP. It switches next/previous navigation from sibling
	 * files to archive entries.
	 */
	public boolean inArchive = false;
	/**
	 * The archive file's own path, with any "?entry" suffix removed. In URI mode it points at the
	 * cached copy, which onDestroy deletes.
	 */
	public String archivePath = "";
	public TextArchiveReader archiveReader = new TextArchiveReader();
	/**
	 * A position string from the "POSITION" extra or the saved state. Only the synchronous open of
	 * small files in openTextFile passes it to textPager.open.
	 */
	public String startPosition;
	/**
	 * Holds ReaderSettings.isTextAnnunciationSupported. The window gets FLAG_FULLSCREEN when this
	 * is false, so true means the status bar stays visible.
	 */
	public boolean fullScreen;
	/**
	 * The last seen Configuration orientation. onConfigurationChanged compares against it to
	 * detect rotation while a dialog is open.
	 */
	public int orientation;

	// 타이머
	public TextView timerText;
	public View timerView;
	/**
	 * The minute and second values are restored from preferences and used as spinner indices. The
	 * timer dialog clamps them to the last spinner item.
	 */
	public int autoReadMinute;
	public int autoReadSecond;
	/**
	 * While true, message 1025 ticks once per second and the floating button stays hidden.
	 */
	public boolean timerRunning = false;
	public boolean timerResumePending = false;
	/**
	 * Set to autoReadMinute * 60 + autoReadSecond when the timer starts, and reloaded into
	 * timerRemaining after each automatic page turn.
	 */
	public int timerTotalSeconds;
	/**
	 * Counts down by one for each 1025 message. When it reaches 0 or below, the page turns.
	 */
	public int timerRemaining;

	// 페이지 이동
	public EditText pageInput;
	/**
	 * 0 means page-number entry and 1 means seek bar. It is saved as PAGE_MOVE_TYPE whenever the
	 * page-move dialog confirms.
	 */
	public int pageMoveType = 0;
	public TextView pageLabel;
	public View seekPanel = null;
	/**
	 * Highlighters for the two mode tabs of the page-move dialog. They are rebuilt each time that
	 * dialog opens.
	 */
	public TouchHighlighter numberModeHighlighter = null;
	public TouchHighlighter seekModeHighlighter = null;
	/**
	 * showHidden is loaded from TEXT_FILTER_EMPTY_LINES_REMOVE and sortReverse from
	 * TEXT_FILTER_TRIM. onCreate assigns this same object to textPager.options.
	 */
	public DisplayOptions filterOptions = new DisplayOptions();
	/**
	 * A copy edited by the option dialog's check boxes, so cancelling leaves filterOptions
	 * untouched.
	 */
	public DisplayOptions tempFilterOptions;
	public EditText bookmarkTitleInput;

	// 검색
	public boolean searchMode = false;
	/**
	 * The hit list passed to textPager.bookmarks while searching. searchPages holds the pages with
	 * hits, and the navigation methods treat it as ascending.
	 */
	public IntBlockList searchResults = null;
	public IntBlockList searchPages = null;
	/**
	 * The page that was current when the find result came back. It picks the initial "n / total"
	 * counter.
	 */
	public int searchStartPage = 0;
	public String searchText = null;
	public FrameLayout searchBar = null;
	public TextView searchCountText = null;
	public ImageView prevButton = null;
	public ImageView nextButton = null;
	/**
	 * Slide animations for the search bar. pageFadeListener shows the bar when the slide-in starts
	 * and hides it when the slide-out ends.
	 */
	public Animation pageFadeIn = null;
	public Animation pageFadeOut = null;
	/**
	 * The start mode for the next file load, set when the next/previous-file confirmation is
	 * built.
	 */
	public ViewerState.StartMode pendingStartMode;
	/**
	 * Refreshed from settings on each resume. When false, onKeyDown and onKeyUp hand every key to
	 * the default handling.
	 */
	public boolean volumeKeysEnabled = true;

	// 페이지 로딩
	public ProgressBar loadingBar = null;
	/**
	 * False until the first valid size report. That report triggers openTextFile exactly once, and
	 * later reports go through message 512 instead.
	 */
	public boolean loadRequested = false;
	/**
	 * The content view size last reported or measured. It is copied into textPager.fixedWidth and
	 * fixedHeight before a layout.
	 */
	public int viewWidth = 0;
	public int viewHeight = 0;

	// 기타
	public String filePath;
	/**
	 * The idle timeout from settings. A nonzero value also sets FLAG_KEEP_SCREEN_ON.
	 */
	public long screenOffMillis;
	/**
	 * Passed to ViewerState. A click sends message 768 to sync the view and page indicator.
	 */
	public View.OnClickListener pageTapListener;
	public boolean buttonBacklight;
	/**
	 * 1 to 4 lock portrait, landscape, reverse portrait and reverse landscape. Other values leave
	 * the orientation unlocked.
	 */
	public int orientationSetting;
	/**
	 * The margins read at the last create or resume. onResume compares against them to force a
	 * relayout.
	 */
	public int[] lastMargins = null;
	/**
	 * The file or "archive?entry" path waiting for the user to confirm switching to it.
	 */
	public String pendingPath = null;
	/**
	 * Set by onBackPressed before finishing, so onPause leaves the theme overlay for onDestroy to
	 * remove.
	 */
	public boolean exiting = false;
	public boolean firstRun = false;
	/**
	 * The sibling file list that ReaderSettings.findNextFile and findPreviousFile search.
	 * hasFileList must be true before either is consulted.
	 */
	public Vector<FileItem> fileList = null;
	public boolean hasFileList = false;
	public boolean adsDisabled = false;
	/**
	 * The next/previous-file confirmation. It is built once, and later calls only replace its
	 * message.
	 */
	public AlertDialog bdialog = null;
	/**
	 * The page-move, info or bookmark dialog currently open. It is cancelled on rotation and
	 * before saving instance state.
	 */
	public AlertDialog currentDialog = null;
	/**
	 * True while TIVFindActivity is open. isAnyDialogShowing counts it, so size reports with an
	 * unchanged width are ignored meanwhile.
	 */
	public boolean findLaunched = false;
	/**
	 * True when the activity was opened for a URI rather than a file path. Then filePath stays
	 * null and uriCachePath names the local copy that is read.
	 */
	public boolean uriCalled = false;
	public String uriString = null;
	public String uriCachePath = null;
	/**
	 * Passed to showAd when message 1282 runs. onAdFallback clears it.
	 */
	public boolean showAdPending = true;
	public ApiClient apiClient = null;

	// 밝기, 보기 설정
	public int brightnessLevel = 0;
	public DbManager dbManager = null;
	/**
	 * True for page-arrow modes 2 and 3, which use a single PageView. Other modes use PagerView
	 * with a PageAdapter.
	 */
	public boolean usePageView = false;
	public PageView pageView;
	public PagerView pagerView;
	public PageAdapter pageAdapter;
	/**
	 * The current theme. onResume swaps in a fresh copy and passes the old one to applyTheme so
	 * only the changed parts are reapplied.
	 */
	public ThemeInfo theme = null;
	public FrameLayout backgroundFrame;
	public FrameLayout contentFrame;
	public ImageView backgroundImage = null;
	public TextView pageIndicator;
	public boolean premium = false;
	/**
	 * Tracks whether themeDialog is shown, so showThemeDialog and stopThemeDialog each act only
	 * once per state change.
	 */
	public boolean themeDialogActive = false;
	/**
	 * Mirrors AppUtils.canDrawOverlay. setDimOpacity is applied only while this is true.
	 */
	public boolean brightnessAdjustable = true;
	public ThemeDialog themeDialog = null;

	/**
	 * Decodes the theme background image off the UI thread and rotates it by its EXIF orientation.
	 * It then sets the image, scale type and alpha on the ImageView from onPostExecute. It is
	 * created with the target view, the theme, and a starting inSampleSize.
	 */
	public class BackgroundImageLoader extends AsyncTask<Object, Object, Object> {
		/**
		 * Set by loadBitmap only when decoding ran out of memory. doInBackground clears it before
		 * each retry.
		 */
		public boolean oomRetry;
		private ImageView oView;
		private Bitmap bitmap = null;
		private int sampleSize = 1;
		private int rotation = 0;
		private ThemeInfo zInfo;

		public BackgroundImageLoader(ImageView gv, ThemeInfo ti, int ss) {
			oView = gv;
			zInfo = ti;
			sampleSize = ss;
		}

		/**
		 * Decodes with the given sample size and pixel format. It returns null on any failure, but
		 * only an OutOfMemoryError sets oomRetry, so an unreadable file is not retried.
		 */
		private Bitmap loadBitmap(String path, int InSampleSize, Bitmap.Config theConfig) {
			Bitmap retBitmap = null;
			BitmapFactory.Options oOptions = new BitmapFactory.Options();

			oOptions.inPreferredConfig = theConfig;
			oOptions.inSampleSize = InSampleSize;
			try {
				retBitmap = BitmapFactory.decodeFile(path, oOptions);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			catch (OutOfMemoryError oomE) {
				oomRetry = true;
			}
			return retBitmap;
		}

		/**
		 * The result is kept in the bitmap field rather than returned, and onPostExecute reads it
		 * from there.
		 */
		@Override
		protected Object doInBackground(Object... params) {
			String filePath = zInfo.imagePath;
			int current;
			oomRetry = false;
			// Each fallback halves the memory of the one before. For a 4000x3000 image with
			// sampleSize 1, ARGB_8888 needs 48 MB, RGB_565 needs 24 MB, sample size 2 needs 6 MB,
			// and sample size 4 needs 1.5 MB.
			bitmap = loadBitmap(filePath, sampleSize, Bitmap.Config.ARGB_8888);
			if (bitmap == null && oomRetry) {
				oomRetry = false;
				bitmap = loadBitmap(filePath, sampleSize, Bitmap.Config.RGB_565);
			}
			if (bitmap == null && oomRetry) {
				oomRetry = false;
				bitmap = loadBitmap(filePath, sampleSize * 2, Bitmap.Config.RGB_565);
			}
			if (bitmap == null && oomRetry) {
				oomRetry = false;
				bitmap = loadBitmap(filePath, sampleSize * 4, Bitmap.Config.RGB_565);
			}

			// The rotation is read even when decoding failed, but it is applied only to a non-null
			// bitmap.
			rotation = readExifRotation(zInfo.imagePath);
			current = rotation;
			if (current > 0 && bitmap != null) {
				Matrix matrix = new Matrix();
				matrix.setRotate(current, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
				try {
					// createBitmap can return the source itself, so the original is recycled only
					// when a new bitmap was produced. If rotation fails, the unrotated bitmap is
					// kept.
					Bitmap rotatedBITMAP0 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
					if (rotatedBITMAP0 != bitmap) {
						bitmap.recycle();
						bitmap = rotatedBITMAP0;
					}
				}
				catch (Exception qE) {
				}
				catch (OutOfMemoryError oomRotE) {
				}
			}
			return null;
		}

		/**
		 * Returns 90, 180 or 270 for the matching EXIF orientations. It returns 0 when the file
		 * cannot be read, the tag is missing, or the value is any other orientation, such as
		 * normal or flipped.
		 */
		private synchronized int readExifRotation(String filePath0) {
			ExifInterface exif = null;
			int retRo = 0;
			try {
				exif = new ExifInterface(filePath0);
			}
			catch (IOException ignored) {
			}
			if (exif != null) {
				int current = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
				if (current != -1) {
					if (current == ExifInterface.ORIENTATION_ROTATE_90) {
						retRo = 90;
					}
					else if (current == ExifInterface.ORIENTATION_ROTATE_180) {
						retRo = 180;
					}
					else if (current == ExifInterface.ORIENTATION_ROTATE_270) {
						retRo = 270;
					}
				}
			}
			return retRo;
		}

		/**
		 * Runs on the UI thread. The image is applied only when decoding succeeded and the theme
		 * still names an image path.
		 */
		@Override
		protected void onPostExecute(Object params) {
			if (bitmap != null) {
				if (zInfo.imagePath != null && !zInfo.imagePath.isEmpty()) {
					oView.setImageBitmap(bitmap);
					oView.setScaleType(zInfo.rateFixed ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_XY);
					if (zInfo.transparency >= 0) {
						// transparency is a percentage mapped inversely onto alpha 0..255. For
						// example, 20 gives 255 / 100 * 80 = 204. The clamp handles values above
						// 100, and a negative transparency skips setAlpha.
						double dSV = 255.0 / 100.0 * (100 - zInfo.transparency);
						int iSV = (int) dSV;
						if (iSV < 0) iSV = 0;
						else if (iSV > 255) iSV = 255;
						oView.getDrawable().setAlpha(iSV);
					}
				}
			}
			super.onPostExecute(params);
		}
	}

	/**
	 * Receives the content view size. With a dialog open and the same width, for example when only
	 * the height shrinks, the report is ignored. The first valid report opens the file and queues
	 * a 512 check after 500 ms. Later reports that differ from the laid-out size queue an
	 * immediate relayout.
	 */
	public OnValuesChangedListener x_Listener = new OnValuesChangedListener() {
		@Override
		public void onValuesChanged(int wValue, int hValue) {
			if (wValue <= 0 || hValue <= 0) return;
			if (isAnyDialogShowing()) {
				if (viewWidth == wValue) {
					return;
				}
			}
			viewWidth = wValue;
			viewHeight = hValue;
			if (!loadRequested) {
				openTextFile();
				handler.sendEmptyMessageDelayed(512, 500);
			}
			else {
				if (textPager.fixedWidth != viewWidth || textPager.fixedHeight != viewHeight) {
					// Removing the pending 512 first means only one relayout check is queued.
					handler.removeMessages(512);
					handler.sendEmptyMessage(512);
				}
			}
		}
	};

	/**
	 * Created with the activity, so it handles messages on the thread that built the activity.
	 * Each case is keyed by the numeric what value that other methods send.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Message 256 saves the position.
				case 256: {   // 최근 위치 저장
					saveRecentPosition();
					break;
				}
				// Message 257 is a fallback that sets the menu's visibility. menuFadeListener
				// removes it once a menu animation starts.
				case 257: {   // 메뉴 표시 갱신
					if (menuVisible) {
						overlayView.setVisibility(View.VISIBLE);
						overlayView.bringToFront();
					}
					else {
						overlayView.setVisibility(View.GONE);
					}
					break;
				}
				// Message 258 is the matching fallback for the search bar. pageFadeListener
				// removes it when an animation starts.
				case 258: {   // 검색바 표시 갱신
					if (searchMode) {
						searchBar.setVisibility(View.VISIBLE);
						searchBar.bringToFront();
					}
					else {
						searchBar.setVisibility(View.GONE);
					}
					break;
				}
				case 512: {   // 화면 크기가 바뀌었으면 다시 로드
					// 로딩이 안되서 타이머로 실행
					if (textPager == null || !(textPager.layoutReady)) {
						// Polls every 500 ms until a layout has finished, because loadFile does
						// nothing while layoutReady is false.
						handler.sendEmptyMessageDelayed(512, 500);
						break;
					}
					View settingView;
					if (usePageView) {
						settingView = pageView;
					}
					else {
						settingView = pagerView;
					}
					// Compares the real view size with the size the text was laid out for.
					// Multi-window mode saves the position before reloading. Passing a null path
					// re-lays out the current file from its saved position.
					if (textPager.fixedHeight != settingView.getHeight() || textPager.fixedWidth != settingView.getWidth()) {
						viewWidth = settingView.getWidth();
						viewHeight = settingView.getHeight();
						if (AppUtils.isInMultiWindow(TIVTextViewerActivity.this)) {
							saveRecentPosition();
						}
						loadFile(null, ViewerState.StartMode.SAVED, false);
					}
					break;
				}
				// Message 768 syncs the visible view with textPager after a page change. PagerView
				// gets the adapter's page count and then the 0-based index of the 1-based page.
				case 768: {   // 페이지 이동
					if (usePageView) {
						pageView.invalidate();
						pageIndicator.setText(textPager.getCurrentPage() + " / " + textPager.getPageCount());
						textPager.updateBookmarkIcon();
					}
					else {
						pageAdapter.pageCount = textPager.getPageCount();
						pagerView.setDisplayedViewIndex(textPager.getCurrentPage() - 1);
					}
					// timerResumePending is set when a file-switch prompt appears while the timer
					// runs, and cleared when the prompt is declined or cancelled, or when the timer
					// resumes here.
					if (timerResumePending) {
						timerResumePending = false;
						setTimerRunning(true);
					}
					break;
				}
				// Message 1025 is the auto-read tick. With a 1:30 setting, timerRemaining starts
				// at 90 and the display goes 01:29, 01:28 and so on down to 0. Then the page turns
				// and the countdown restarts from 90. Reaching the end of the text stops the
				// timer.
				case 1025: {   // 자동 넘김 타이머
					timerRemaining--;
					if (timerRemaining <= 0) {
						handler.removeMessages(1025);
						boolean atEnd;
						if (usePageView) {
							atEnd = !pageView.nextPage();
						}
						else {
							int idx = pagerView.getDisplayedViewIndex();
							if (pageAdapter.pageCount > idx + 1) {
								pagerView.showNext();
								atEnd = false;
							}
							else {
								// openNextFile runs while timerRunning is still true. That lets
								// the confirmation dialog record timerResumePending before
								// setTimerRunning(false) below stops the timer.
								openNextFile();
								atEnd = true;
							}
						}
						if (atEnd) {
							setTimerRunning(false);
						}
						else {
							timerText.setText(String.format("%02d:%02d", autoReadMinute, autoReadSecond));
							timerRemaining = timerTotalSeconds;
							handler.removeMessages(1025);
							handler.sendEmptyMessageDelayed(1025, 1000);
						}
					}
					else {
						// Shows the remainder as mm:ss. For example, 75 seconds displays as
						// "01:15".
						String disText = String.format("%02d:%02d", timerRemaining / 60, timerRemaining % 60);
						timerText.setText(disText);
						handler.sendEmptyMessageDelayed(1025, 1000);
					}
					break;
				}
				// Message 1281 saves the position and stops the ads. It then hides the ad frame if
				// ApiClient says the hide time has passed, or shows the user's memo text in the ad
				// slot otherwise.
				case 1281: {   // 광고 다시 확인
					saveRecentPosition();
					stopAds();
					if (ApiClient.isAfterHide(TIVTextViewerActivity.this, 0)) {
						View oView = findViewById(R.id.adViewFrame);
						if (oView != null) {
							oView.setVisibility(View.GONE);
						}
					}
					else {
						TextView textView = (TextView) findViewById(R.id.TextAD);
						textView.setText("" + ApiClient.getUserData(TIVTextViewerActivity.this).memoText);
					}
					break;
				}
				// Message 1282 starts the ads in the ad frame. A recheck (1281) is scheduled only
				// when the server time limit exceeds 10 seconds.
				case 1282: {   // 광고 로드
					initAds(R.id.adViewFrame, "serverdata.txt", 1);
					showAd(showAdPending);
					int ms = ApiClient.getTimeLimitMillis(TIVTextViewerActivity.this, 0);
					if (ms > 10000) {
						handler.sendEmptyMessageDelayed(1281, ms);
					}
					break;
				}
				// The ApiClient is created lazily. This message is also sent after each confirmed
				// file switch.
				case 1537: {   // 광고 클라이언트 다시 로드
					if (apiClient == null) {
						apiClient = new ApiClient(TIVTextViewerActivity.this, TIVTextViewerActivity.this);
					}
					apiClient.requestReadStat(0);
					break;
				}
			}
		}
	};

	/**
	 * Does nothing unless the overlay is marked active, and clears the flag before hiding it.
	 */
	public void stopThemeDialog() {
		if (!themeDialogActive) return;
		themeDialogActive = false;
		if (themeDialog != null) themeDialog.hide(this);
	}

	public Animation.AnimationListener pageFadeListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation arg0) {
			// Cancels the delayed 258 toggle queued by startSearch. From then on, the bar's
			// visibility follows the animation callbacks.
			handler.removeMessages(258);
			if (arg0.equals(pageFadeIn)) {
				searchBar.setVisibility(View.VISIBLE);
				searchBar.bringToFront();
			}
			else if (arg0.equals(pageFadeOut)) {
			}
		}

		@Override
		public void onAnimationEnd(Animation arg0) {
			if (arg0.equals(pageFadeIn)) {
			}
			else if (arg0.equals(pageFadeOut)) {
				searchBar.setVisibility(View.GONE);
			}
		}

		@Override
		public void onAnimationRepeat(Animation arg0) {
		}
	};
	/**
	 * Needs a non-empty searchPages. With hits on pages [3, 8, 15], current page 8 enables both
	 * buttons. Current page 15 disables Next, and current page 3 disables Previous.
	 */
	public void updateNavButtons() {
		if (searchPages.get(searchPages.count-1) > textPager.getCurrentPage()) {
			nextButton.setEnabled(true);
		}
		else {
			nextButton.setEnabled(false);
		}
		if (searchPages.get(0) < textPager.getCurrentPage()) {
			prevButton.setEnabled(true);
		}
		else {
			prevButton.setEnabled(false);
		}
	}

	/**
	 * Scans from the last hit backward for the nearest hit page before the current one. A result
	 * of 0 means there is none, and nothing moves. With [3, 8, 15] and current page 10, it goes to
	 * page 8 and shows "2 / 3".
	 */
	public void previousSearchHit() {
		int curPage = textPager.getCurrentPage();
		int newPage = 0;
		int ij;
		for (ij = searchPages.count-1; ij >= 0; ij--) {
			int bb = searchPages.get(ij);
			if (bb < curPage) {
				newPage = bb;
				break;
			}
		}
		if (newPage > 0) {
			searchCountText.setText((ij+1) + " / " + searchPages.count);
			if (usePageView) {
				pageView.showPage(newPage);
			}
			else {
				pagerView.setDisplayedViewIndex(newPage - 1);
			}
			updateNavButtons();
		}
	}

	/**
	 * Scans forward for the first hit page after the current one. With [3, 8, 15] and current page
	 * 10, it goes to page 15 and shows "3 / 3". No later hit leaves the page unchanged.
	 */
	public void nextSearchHit() {
		int curPage = textPager.getCurrentPage();
		int newPage = 0;
		int ij;
		for (ij = 0; ij < searchPages.count; ij++) {
			int bb = searchPages.get(ij);
			if (bb > curPage) {
				newPage = bb;
				break;
			}
		}
		if (newPage > 0) {
			searchCountText.setText((ij+1) + " / " + searchPages.count);
			if (usePageView) {
				pageView.showPage(newPage);
			}
			else {
				pagerView.setDisplayedViewIndex(newPage-1);
			}
			updateNavButtons();
		}
	}

	/**
	 * Volume and D-pad keys turn pages through handleNavKey only when volume keys are enabled.
	 * Unhandled keys fall through to the default behaviour, such as changing the volume.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (!volumeKeysEnabled) return super.onKeyDown(keyCode, event);
		if (handleNavKey(keyCode)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Consumes the key-up of every navigation key while volume keys are enabled, so the system
	 * does not act on the release of a key whose key-down turned a page.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (!volumeKeysEnabled) return super.onKeyUp(keyCode, event);
		switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_UP:
			case KeyEvent.KEYCODE_VOLUME_DOWN:
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_DPAD_DOWN:
			case KeyEvent.KEYCODE_ENTER:
			case KeyEvent.KEYCODE_NUMPAD_ENTER:
				return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Needs a file path or an archive opened from a URI. A plain URI copy has no siblings to step
	 * to. In an archive the next entry follows archiveReader.index, and otherwise the next file in
	 * fileList is used. Nothing is opened until the user confirms.
	 */
	public void openNextFile() {
		if (filePath == null && !uriCalled) return;
		if (uriCalled && !inArchive) return;
		if (!hasFileList) {
			showResToast(R.string.last_document);
			return;
		}
		String fPath = null;
		if (inArchive) {
			String str = null;
			Vector<String> names = archiveReader.names;
			if (names != null) {
				int nextIndex = archiveReader.index + 1;
				if (names.size() > nextIndex) {
					// The next entry is taken from sortedNames when present, else from names.
					// The path has the form "archive?entry".
					if (archiveReader.sortedNames == null) str = archiveReader.names.get(nextIndex);
					else str = archiveReader.sortedNames.get(nextIndex);
				}
			}
			if (str != null) fPath  = archivePath + "?" + str ;
		}
		else {
			fPath = ReaderSettings.findNextFile(fileList, filePath);
		}
		if (fPath == null) {
			showResToast(R.string.reach_last_document);
			return;
		}
		showPendingFileDialog(true, fPath);
	}

	/**
	 * Plain files up to 512000 bytes open synchronously with the current view size and the saved
	 * start position. Larger files, archive entries, and URI copies (where filePath is null) go
	 * through TextOpenTask instead.
	 */
	public void openTextFile() {
		loadRequested = true;
		if (!inArchive && filePath != null && (new File(filePath).length() <= 512000L)) {
			// 작은 일반 파일은 바로 연다
			loadingBar.setVisibility(View.GONE);
			textPager.fixedWidth = viewWidth;
			textPager.fixedHeight = viewHeight;
			textPager.open(filePath, startPosition);
			return;
		}
		new TextOpenTask(TIVTextViewerActivity.this).execute();
	}
	/**
	 * Mirrors openNextFile. At archive index 0, or with no earlier file in the list, it shows the
	 * first-document toast.
	 */
	public void openPreviousFile() {
		if ((filePath == null && !uriCalled) || (uriCalled && !inArchive)) return;
		if (!hasFileList) {
			showResToast(R.string.last_document);
			return;
		}
		String fPath = null;
		if (inArchive) {
			String str = null;
			Vector<String> names = archiveReader.names;
			if (names != null && names.size() != 0) {
				int current = archiveReader.index;
				if (current != 0) {
					if (archiveReader.sortedNames == null) str = archiveReader.names.get(current - 1);
					else str = archiveReader.sortedNames.get(current - 1);
				}
			}
			if (str != null) fPath = archivePath + "?" + str;
		}
		else {
			fPath = ReaderSettings.findPreviousFile(fileList, filePath);
		}
		if (fPath == null) {
			showResToast(R.string.reach_first_document);
			return;
		}
		showPendingFileDialog(false, fPath);
	}
	/**
	 * Switches the screen back to showing ads by clearing the premium and disabled flags, showing
	 * the ad frame, and queueing message 1282. Tapping the ad text saves the position and hides
	 * the frame.
	 */
	@Override
	public void onAdFallback() {
		premium = false;
		adsDisabled = false;
		showAdPending = false;
		saveRecentPosition();
		findViewById(R.id.adViewFrame).setVisibility(View.VISIBLE);
		handler.sendEmptyMessageDelayed(1282, 50);
		findViewById(R.id.TextAD).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveRecentPosition();
				findViewById(R.id.adViewFrame).setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Counts the file-switch dialog, the current page dialog and an open find activity. An
	 * exception from isShowing leaves the result false.
	 */
	public boolean isAnyDialogShowing() {
		boolean retVal = false;
		try {
			if ((bdialog != null && bdialog.isShowing())
				|| (currentDialog != null && currentDialog.isShowing())
				|| findLaunched) {
				retVal = true;
			}
		} catch (Exception ignored) {}
		return retVal;
	}

	/**
	 * A rotation while a page dialog is open cancels that dialog. The position and bookmark are
	 * saved unless the saved position is already on the shown page. Search mode is closed, because
	 * its hit page list belongs to the layout before the change.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (isAnyDialogShowing() && orientation != newConfig.orientation) {
			if (currentDialog != null && currentDialog.isShowing()) {
				currentDialog.cancel();
				currentDialog = null;
			}
		}
		orientation = newConfig.orientation;

		if (textPager != null && textPager.layoutReady) {
			if (!(textPager.isSavedPositionOnPage())) {
				saveRecentPosition();
				textPager.saveBookmark();
			}
			if (searchMode) startSearch(false, null, null);
		}
	}
	/**
	 * requestWindowFeature must run before setContentView. The intent and saved state decide which
	 * file opens and whether the activity finishes early, before any views are built.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		selfRef = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// When isTextAnnunciationSupported is false, the window is made fullscreen.
		fullScreen = ReaderSettings.isTextAnnunciationSupported(this);
		if (!fullScreen) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setFullscreenMode(true);
		}
		premium = ApiClient.isPremium(this);

		orientationSetting = ReaderSettings.getOrientationSetting(this);
		lastMargins = ReaderSettings.getMargins(this);
		theme = ReaderSettings.getCurrentTheme(this);
		if (orientationSetting == 1) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		else if (orientationSetting == 2) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		else if (orientationSetting == 3) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		}
		else if (orientationSetting == 4) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
		}
		// Recorded after any forced orientation is requested, as the starting value for
		// onConfigurationChanged.
		orientation = getResources().getConfiguration().orientation;

		screenOffMillis = ReaderSettings.getScreenOffTimeMillis(this);
		initIdleTimeout(screenOffMillis);
		if (screenOffMillis != 0) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		buttonBacklight = ReaderSettings.isButtonBacklightEnabled(this);
		if (buttonBacklight) applyButtonBacklight(true);

		String defaultDirectory = null;
		// PATH is the default directory, FILEPATH the file, and POSITION the start point. Saved
		// state overrides the file and position. It also clears the directory so it is rebuilt
		// from the file's parent below.
		Intent openintent = getIntent();
		defaultDirectory = openintent.getStringExtra("PATH");
		filePath = openintent.getStringExtra("FILEPATH");
		startPosition = openintent.getStringExtra("POSITION");
		if (savedInstanceState != null) {
			defaultDirectory = null;
			startPosition = null;
			String filepath1 = savedInstanceState.getString("FILE_PATH");
			String filepos = savedInstanceState.getString("FILE_POSITION");
			if (filepath1 != null) filePath = filepath1;
			if (filepos != null) startPosition = filepos;
		}
		// A path such as "/books/set?ch01.txt" is split at the first '?'. It becomes an archive
		// entry only if "/books/set" is file type 4 and exists. A type-4 path without '?' opens
		// the archive itself.
		if (filePath != null) {
			int idx0 = filePath.indexOf("?");
			if (idx0 > 0) {
				String zipPath = filePath.substring(0, idx0);
				if (FileTypes.getFileType(zipPath) == 4) {
					File zFile = new File(zipPath);
					if (zFile.exists()) {
						inArchive = true;
						archivePath = zipPath;
					}
				}
			}
			else if (FileTypes.getFileType(filePath) == 4) {
				inArchive = true;
				archivePath = filePath;
			}
		}

		// With no file path, only an explicit URI launch is accepted. Missing flags or a missing
		// cached copy finish the activity before the layout is inflated.
		if (filePath == null) {
			// URI Called
			uriCalled = openintent.getBooleanExtra("URI_IS_CALLED", false);
			if (!uriCalled) {
				finish();
				return;
			}
			startPosition = null;
			inArchive = openintent.getBooleanExtra("URI_IS_ZIP", false);
			uriString = openintent.getStringExtra("URI_STRING");
			uriCachePath = openintent.getStringExtra("URI_CACHE_PATH");
			if (inArchive) {
				// The archive path is the cache path up to its last '?', so "cache?entry" yields
				// "cache". A path with no '?' is used whole.
				int idx0 = uriCachePath.lastIndexOf("?");
				archivePath = uriCachePath;
				if (idx0 > 0) archivePath = uriCachePath.substring(0, idx0);
				boolean fileExist = new File(archivePath).exists();
				if (!fileExist) {
					finish();
					return;
				}
			}
			else {
				boolean fileExist = new File(uriCachePath).exists();
				if (!fileExist) {
					finish();
					return;
				}
			}
		}

		File parent = null;
		// The directory is derived from the archive for entries and from the file otherwise,
		// always ending in "/".
		if (filePath != null && defaultDirectory == null) {
			if (inArchive) {
				parent = new File(archivePath);
			}
			else {
				parent = new File(filePath);
			}
			defaultDirectory = parent.getParent() + "/";
		}

		setContentView(R.layout.text_viewer);

		dbManager = new DbManager(this);
		dbManager.open();
		// URI launches skip this, because only real file paths are stored as the last opened path.
		if (filePath != null) ReaderSettings.saveLastPaths(dbManager, defaultDirectory, filePath);

		loadingBar = (ProgressBar) findViewById(R.id.loadingBar);

		// Converts the stored 1..255 value to the window's 0..1 brightness. For example, 128
		// becomes about 0.502. A value of 0 or anything out of range keeps the system brightness.
		int brightness = ReaderSettings.brightness;
		if (brightness > 0 && brightness <= 255) {
			Window ww = getWindow();
			WindowManager.LayoutParams wl = getWindow().getAttributes();
			float bb = ((float) brightness) / 255;
			wl.screenBrightness = bb;
			ww.setAttributes(wl);
		}

		if (TIVEasterEggActivity.isHidePageBar(this)) {
			findViewById(R.id.TextDivAD).setVisibility(View.GONE);
		}

		backgroundFrame = (FrameLayout)findViewById(R.id.backFrame);
		contentFrame = (FrameLayout)findViewById(R.id.textFrame);
		backgroundImage = (ImageView)findViewById(R.id.backgroundImgView);
		pageIndicator = (TextView)findViewById(R.id.pageIndicator);
		// Passing null as the old theme makes applyTheme load the background image whenever the
		// theme names one.
		applyTheme(backgroundImage, theme, null);

		pageFadeIn = AnimationUtils.loadAnimation(this, R.anim.slide_in_top_large);
		pageFadeOut = AnimationUtils.loadAnimation(this, R.anim.slide_out_top_large);
		pageFadeIn.setAnimationListener(pageFadeListener);
		pageFadeOut.setAnimationListener(pageFadeListener);

		// The Previous and Next buttons of the search bar step through hit pages, the same way the
		// volume keys do in search mode.
		searchBar = (FrameLayout)findViewById(R.id.searchBar);
		searchCountText = (TextView)findViewById(R.id.searchCount);
		prevButton = (ImageView)findViewById(R.id.prevButton);
		nextButton = (ImageView)findViewById(R.id.nextButton);
		prevButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				previousSearchHit();
			}
		});
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nextSearchHit();
			}
		});
		// view fade animation
		menuSlideIn = AnimationUtils.loadAnimation(this, R.anim.menu_slide_in);
		// dimFadeIn and dimFadeOut reuse the search bar animations for the dim layer. Only the
		// panel slides have menuFadeListener attached, so only they drive overlay visibility.
		menuSlideOut = AnimationUtils.loadAnimation(this, R.anim.menu_slide_out);
		dimFadeIn = AnimationUtils.loadAnimation(this, R.anim.slide_in_top_large);
		dimFadeOut = AnimationUtils.loadAnimation(this, R.anim.slide_out_top_large);
		menuSlideIn.setAnimationListener(menuFadeListener);
		menuSlideOut.setAnimationListener(menuFadeListener);

		// 메뉴 설정
		overlayView = findViewById(R.id.menu_portrait);
		// overlayView is the menu root. Clicks that land on it outside an item close the menu.
		menuPanel = findViewById(R.id.menu_panel);
		dimView = findViewById(R.id.menu_dim);
		// Maps menu items to handleMenuItem codes: font opens settings (0), color the page-move
		// dialog (2), size the find activity (6), goto add-bookmark (4), jump the bookmark list
		// (5), and find the file info dialog (3). Edit, auto-read and option are handled inline.
		View.OnClickListener menuClick = new View.OnClickListener() {
			@Override
			public void onClick(View iView) {
				switch(iView.getId()) {
					case R.id.menu_portrait:
						if (menuVisible) setMenuVisible(false);
						break;
					case R.id.menu_font: {
						handleMenuItem(0);
						setMenuVisible(false);
						break;
					}
					case R.id.menu_color: {
						handleMenuItem(2);
						setMenuVisible(false);
						break;
					}
					case R.id.menu_size: {
						handleMenuItem(6);
						setMenuVisible(false);
						break;
					}
					case R.id.menu_goto: {
						handleMenuItem(4);
						setMenuVisible(false);
						break;
					}
					case R.id.menu_jump: {
						handleMenuItem(5);
						setMenuVisible(false);
						break;
					}
					// A read-only file under the root path on Lollipop or later first tries the
					// saved tree URI. If that fails and the root exists, a dialog asks the user to
					// grant folder access; the result returns as request 4242. Otherwise a toast
					// reports whether storage is unmounted or access failed.
					case R.id.menu_edit: {
						if (!new File(filePath).canWrite()) {
							boolean handled = false;
							if (AppUtils.isLollipop() && AppUtils.isUnderRootPath(filePath)) {
								if (FileOps.loadTreeUri(TIVTextViewerActivity.this)) {
									handled = true;
								}
								else {
									String treePath = AppUtils.getRootPath();
									if (treePath != null && !treePath.isEmpty() && new File(treePath).exists()) {
										// SD 카드 폴더 접근 권한 요청 대화창
										View permissionView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.sdcard_permission_dialog, null);
										((CheckBox) permissionView.findViewById(R.id.chkDontShow)).setVisibility(View.GONE);
										AlertDialog.Builder permissionDialog = new AlertDialog.Builder(TIVTextViewerActivity.this).setTitle(R.string.sdcard_permission_required_for_file);
										permissionDialog.setView(permissionView);
										permissionDialog.setNegativeButton(R.string.menu_cancel, null);
										permissionDialog.setPositiveButton(R.string.sdcard_select, new DocumentTreeOpenListener(TIVTextViewerActivity.this));
										permissionDialog.create().show();
										return;
									}
								}
							}
							if (!handled) {
								if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
									showResToastFor(R.string.masaccess_disable_message, Toast.LENGTH_LONG);
								}
								else {
									showResToastFor(R.string.accessFailure, Toast.LENGTH_LONG);
								}
								return;
							}
						}
						Intent intent = new Intent(TIVTextViewerActivity.this, TIVTextEditActivity.class);
						intent.putExtra("FILE_PATH", filePath);
						int pageLocation = 0;
						boolean showIMM = false;
						// A document of one page or less sends -1 and opens the editor with the
						// keyboard shown.
						if (textPager.getPageCount() <= 1) {
							pageLocation = -1;
							showIMM = true;
						}
						else {
							// 현재 페이지의 시작 위치
							int textLine = textPager.currentIndex;
							// Advances by one page of lines when that stays inside lineOffsets,
							// then takes that line's character offset as the editor position.
							if (textPager.linesPerPage + textLine < textPager.lineOffsets.size()) {
								textLine += textPager.linesPerPage;
							}
							if (textLine > 0 && textLine < textPager.lineOffsets.size())
								pageLocation = textPager.lineOffsets.get(textLine);
							// 밑에 코드는 줄바꿈이 \r \n 으로 되어있는 경우에만 적용
							char[] searchData = textPager.text;
							int offset = 0;
							// Subtracts one for each CRLF pair before the offset, so the editor
							// gets a position that counts "\r\n" as one character. For example,
							// offset 100 with five pairs before it becomes 95. Requiring length >
							// pageLocation keeps ij + 1 inside the array.
							if (searchData != null && searchData.length > pageLocation) {
								for(int ij = 0; ij < pageLocation; ij++) {
									if (searchData[ij] == '\r' && searchData[ij + 1] == '\n') {
										ij++;
										offset++;
									}
								}
								pageLocation = pageLocation - offset;
								if (pageLocation < 0) pageLocation = 0;
							}
						}
						intent.putExtra("FILE_POSITION", pageLocation);

						// 현재 위치를 포함하는 줄의 시작 위치
						int linePosition = textPager.getCurrentPageStart();
						// Scans bookmarkPositions in order for the entry at or just before the
						// current page start. If the first entry is already greater, that entry is
						// used. If every entry is smaller, 0 is sent.
						int lineLocation = 0;
						for (int ii = 0; ii < textPager.bookmarkPositions.count; ii++) {
							int mm = textPager.bookmarkPositions.get(ii);
							if (linePosition == mm) {
								lineLocation = mm;
								break;
							}
							else if (linePosition < mm) {
								lineLocation = ii > 0 ? textPager.bookmarkPositions.get(ii - 1) : mm;
								break;
							}
						}
						intent.putExtra("LINE_POSITION", lineLocation);
						intent.putExtra("SHOW_KEYBOARD", showIMM);
						// Request code 4 returns in onActivityResult, which reloads the file when
						// the editor reports FILE_UPDATE.
						startActivityForResult(intent, 4);
						setMenuVisible(false);
						break;
					}
					// AutoRead
					case R.id.menu_auto: {
						// Auto-read needs premium. The saved minute and second are clamped to the
						// spinners' last items; for example, a saved 70 with 60 items becomes 59.
						// Starting is left to TextAutoReadDialogListener.
						if (!premium) {
							showResToast(R.string.premium_feature);
						}
						else {
							View NewTextView = LayoutInflater.from(TIVTextViewerActivity.this).inflate(R.layout.timer_select_dialog, null);

							Spinner cSpin = (Spinner) NewTextView.findViewById(R.id.spPanel1);
							if (cSpin.getCount() <= autoReadMinute) autoReadMinute = cSpin.getCount() - 1;
							cSpin.setSelection(autoReadMinute);
							cSpin.setOnItemSelectedListener(new SpinnerSelectionListener(TIVTextViewerActivity.this));

							cSpin = (Spinner) NewTextView.findViewById(R.id.spPanel2);
							if (cSpin.getCount() <= autoReadSecond) autoReadSecond = cSpin.getCount() - 1;
							cSpin.setSelection(autoReadSecond);
							cSpin.setOnItemSelectedListener(new TextViewerSpinnerListener(TIVTextViewerActivity.this));

							AlertDialog.Builder imgSaveDialog = new AlertDialog.Builder(TIVTextViewerActivity.this).setTitle(R.string.timer_setting);
							imgSaveDialog.setView(NewTextView);
							imgSaveDialog.setPositiveButton(R.string.timer_start, new TextAutoReadDialogListener(TIVTextViewerActivity.this));
							imgSaveDialog.setNegativeButton(R.string.menu_cancel, null);
							imgSaveDialog.create().show();
						}
						setMenuVisible(false);
						break;
					}
					case R.id.menu_option: {   // 텍스트 파일 표시 옵션 설정
						// The dialog edits a copy. Cancel discards it, and
						// TextFilterConfirmListener handles Apply.
						tempFilterOptions = new DisplayOptions(filterOptions);
						View NewTextView = LayoutInflater.from(TIVTextViewerActivity.this).inflate(R.layout.textdecoration_dialog, null);
						TextViewerCheckListener chkListener = new TextViewerCheckListener(TIVTextViewerActivity.this);
						CheckBox cBox = (CheckBox) NewTextView.findViewById(R.id.OptionCheckBox1);
						if (tempFilterOptions.showHidden) cBox.setChecked(true);
						cBox.setOnCheckedChangeListener(chkListener);
						cBox = (CheckBox) NewTextView.findViewById(R.id.OptionCheckBox2);
						if (tempFilterOptions.sortReverse) cBox.setChecked(true);
						cBox.setOnCheckedChangeListener(chkListener);
						AlertDialog.Builder imgSaveDialog = new AlertDialog.Builder(TIVTextViewerActivity.this).setTitle(R.string.filterDialog);
						imgSaveDialog.setView(NewTextView);
						imgSaveDialog.setPositiveButton(R.string.menu_apply, new TextFilterConfirmListener(TIVTextViewerActivity.this));
						imgSaveDialog.setNegativeButton(R.string.menu_cancel, null);
						imgSaveDialog.create().show();
						setMenuVisible(false);
						break;
					}
					case R.id.menu_find: {
						handleMenuItem(3);
						setMenuVisible(false);
						break;
					}
				}
			}
		};
		overlayView.setOnClickListener(menuClick);

		// One shared listener gives every menu item the same pressed and normal backgrounds.
		TouchHighlightListener tl = new TouchHighlightListener();
		tl.setPressedBackground(ContextCompat.getColor(this, R.color.dialog_item_text_color_state));
		tl.setNormalBackground(Color.argb(255, 36, 36, 36));

		View cView = findViewById(R.id.menu_font);
		cView.setOnClickListener(menuClick);
		cView.setOnTouchListener(tl);
		cView = findViewById(R.id.menu_color);
		cView.setOnClickListener(menuClick);
		cView.setOnTouchListener(tl);
		cView = findViewById(R.id.menu_size);
		cView.setOnClickListener(menuClick);
		cView.setOnTouchListener(tl);
		// Only font, color and size work without a real file path. The rest are wired only for
		// files and greyed out for URI launches. Edit is also greyed out inside archives.
		if (filePath != null) {
			cView = findViewById(R.id.menu_goto);
			cView.setOnClickListener(menuClick);
			cView.setOnTouchListener(tl);
			cView = findViewById(R.id.menu_jump);
			cView.setOnClickListener(menuClick);
			cView.setOnTouchListener(tl);
			if (inArchive) {
				((TextView) findViewById(R.id.menu_edit)).setTextColor(Color.DKGRAY);
			}
			else {
				cView = findViewById(R.id.menu_edit);
				cView.setOnClickListener(menuClick);
				cView.setOnTouchListener(tl);
			}
			cView = findViewById(R.id.menu_auto);
			cView.setOnClickListener(menuClick);
			cView.setOnTouchListener(tl);
			cView = findViewById(R.id.menu_option);
			cView.setOnClickListener(menuClick);
			cView.setOnTouchListener(tl);
			cView = findViewById(R.id.menu_find);
			cView.setOnClickListener(menuClick);
			cView.setOnTouchListener(tl);
		}
		else {
			// 저장된 파일이 아니면 접근불가 메뉴들은 색상 조절
			((TextView) findViewById(R.id.menu_goto)).setTextColor(Color.DKGRAY);
			((TextView) findViewById(R.id.menu_jump)).setTextColor(Color.DKGRAY);
			((TextView) findViewById(R.id.menu_edit)).setTextColor(Color.DKGRAY);
			((TextView) findViewById(R.id.menu_auto)).setTextColor(Color.DKGRAY);
			((TextView) findViewById(R.id.menu_option)).setTextColor(Color.DKGRAY);
			((TextView) findViewById(R.id.menu_find)).setTextColor(Color.DKGRAY);
		}

		// 밝기값
		SharedPreferences settings = getSharedPreferences("common", Context.MODE_PRIVATE);
		// Defaults: brightness level 0, an auto-read interval of 1:00, and first run true.
		brightnessLevel = settings.getInt("TEXT_SCREEN_BRIGHTNESS", 0);
		autoReadMinute = settings.getInt("TEXT_AUTO_READ_MINUTE", 1);
		autoReadSecond = settings.getInt("TEXT_AUTO_READ_SECOND", 0);
		firstRun = settings.getBoolean("TEXT_FIRST_TIME", true);
		filterOptions.showHidden = settings.getBoolean("TEXT_FILTER_EMPTY_LINES_REMOVE", false);
		filterOptions.sortReverse = settings.getBoolean("TEXT_FILTER_TRIM", false);

		timerText = (TextView) findViewById(R.id.textview_txtviewer_timer);
		timerView = findViewById(R.id.txtViewerTimerLayout);
		// While the timer runs, a finger on the timer view holds the countdown. Releasing restarts
		// ticking after one second, from the remaining time rather than a full period. Touches are
		// consumed only while the timer runs.
		timerView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (timerRunning) {
					if (motionEvent.getPointerCount() == 1) {
						int action = motionEvent.getAction();
						switch (action) {
							case MotionEvent.ACTION_DOWN: {
								handler.removeMessages(1025);
								break;
							}
							case MotionEvent.ACTION_UP: {
								handler.removeMessages(1025);
								handler.sendEmptyMessageDelayed(1025, 1000);
								break;
							}
						}
					}
					return true;
				}
				return false;
			}
		});

		// 밝기 조절
		TextView tv0 = (TextView) findViewById(R.id.txtviewer_title_txtPosLevelValue);
		// The bar and its label show 100 minus the level, so a higher bar value means a lower dim
		// level.
		tv0.setText("(" + (100 - brightnessLevel) + "%)");
		SeekBar csb = (SeekBar) findViewById(R.id.viewBar);
		csb.setProgress(100 - brightnessLevel);
		csb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
				// Only user drags change the level. It is forwarded to the theme overlay when
				// shown, and to setDimOpacity when overlays are allowed.
				if (arg2) {
					brightnessLevel = 100 - arg1;
					((TextView) findViewById(R.id.txtviewer_title_txtPosLevelValue)).setText("(" + arg1 + "%)");
					int paramValue = brightnessLevel;
					if (themeDialogActive && themeDialog != null) themeDialog.setBrightness(paramValue);
					if (brightnessAdjustable) setDimOpacity(brightnessLevel);
				}
			}
			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
				// Rechecks the overlay permission at each drag start, so a grant made meanwhile is
				// picked up.
				if (!brightnessAdjustable) {
					brightnessAdjustable = AppUtils.canDrawOverlay(TIVTextViewerActivity.this);
				}
			}

			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
				// The level is persisted only when the drag ends. Then an overlay permission
				// request is made through AppUtils.
				int val = brightnessLevel;
				SharedPreferences settings = getSharedPreferences("common", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt("TEXT_SCREEN_BRIGHTNESS", val);
				editor.commit();
				AppUtils.requestOverlayPermission(TIVTextViewerActivity.this);
			}
		});
		pageTapListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(768);
			}
		};

		// initialize text manager
		int pageMode = ReaderSettings.getPageArrow(this);
		// Modes 2 and 3 use PageView, and mode 2 is passed as its flag. Mode 1 makes PagerView
		// horizontal. In onResume, mode 3 also disables single-tap turning.
		usePageView = (pageMode == 2 || pageMode == 3);
		ImageView tempImg = ((ImageView) findViewById(R.id.tempView));
		// textPager shares the archive reader and filterOptions objects by reference, so later
		// changes to them are seen without reassigning.
		textPager = new ViewerState(TIVTextViewerActivity.this, dbManager, usePageView, tempImg, pageTapListener);
		textPager.usesDataSource = inArchive;
		textPager.archiveReader = archiveReader;
		textPager.options = filterOptions;
		if (usePageView) {
			// Reaching the last or first page asks to open the next or previous file. The click
			// listener refreshes the page indicator.
			pageView = new PageView(TIVTextViewerActivity.this, textPager, (pageMode == 2), x_Listener, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pageIndicator.setText(textPager.getCurrentPage() + " / " + textPager.getPageCount());
				}
			}) {
				@Override
				public void onLastPage() {
					super.onLastPage();
					openNextFile();
				}

				@Override
				public void onFirstPage() {
					super.onFirstPage();
					openPreviousFile();
				}

				@Override
				public void onLongPress(MotionEvent pp) {
					if (ReaderSettings.isLongPressMenu(TIVTextViewerActivity.this)) setMenuVisible(true);
				}
			};
			pageView.setPageAnimation(ReaderSettings.isPageAnimation(this));
			contentFrame.addView(pageView);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT
			);
			// The theme margins inset the content view. onResume rebuilds these params when they
			// change.
			lp.setMargins(theme.marginLeft, theme.marginTop, theme.marginRight, theme.marginBottom);
			lp.gravity = 0;
			pageView.setLayoutParams(lp);
			pageView.requestLayout();
		}
		else {
			// PagerView positions are 0-based, so position p shows page p + 1 in both the
			// indicator and textPager.
			pagerView = new PagerView(TIVTextViewerActivity.this, x_Listener) {
				@Override
				public void onViewAttached(int absPos, View view) {
					super.onViewAttached(absPos, view);
					if (view != null) view.invalidate();
				}

				@Override
				public void onPageSelected(int innerPos) {
					pageIndicator.setText((innerPos + 1) + " / " + textPager.getPageCount());
					textPager.showPage(innerPos + 1);
				}

				@Override
				public void onEndReached() {
					openNextFile();
				}

				@Override
				public void onStartReached() {
					openPreviousFile();
				}

				@Override
				public void onLongPress(MotionEvent pp) {
					if (ReaderSettings.isLongPressMenu(TIVTextViewerActivity.this)) setMenuVisible(true);
				}

				// Search steps from the pager are ignored outside search mode.
				@Override
				public void onSearchStep(boolean forward) {
					if (!searchMode) return;
					if (forward) nextSearchHit();
					else previousSearchHit();
				}
			};
			pagerView.setHorizontalMode(ReaderSettings.getPageArrow(this) == 1);
			pagerView.setPageAnimation(ReaderSettings.isPageAnimation(this));
			pageAdapter = new PageAdapter(TIVTextViewerActivity.this);
			pageAdapter.textManager = textPager;
			pagerView.setAdapter(pageAdapter);
			contentFrame.addView(pagerView);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			lp.setMargins(theme.marginLeft, theme.marginTop, theme.marginRight, theme.marginBottom);
			lp.gravity = 0;
			pagerView.setLayoutParams(lp);
			pagerView.requestLayout();
		}

		// 플로팅 메뉴버튼 — 메뉴 열기 용
		initFloatingButton(contentFrame, new View.OnClickListener() {
			@Override public void onClick(View v) {
				if (textPager != null && textPager.layoutReady && !menuVisible) {
					setMenuVisible(true);
				}
			}
		});

		tempImg.bringToFront();
		loadingBar.bringToFront();

		// The sibling list is loaded only for plain files. Archive navigation uses the entry names
		// instead.
		if (filePath != null && !inArchive) {
			new FileListLoadTask(TIVTextViewerActivity.this).execute();
		}
		// Message 1537 creates the ApiClient and requests the read stats.
		handler.sendEmptyMessageDelayed(1537, 100);

		// 광고 초기화
		if (ApiClient.isAdFlagBelow1000(this) && !premium) {
			// Ads start 50 ms later only when the ad flag is set and the user is not premium.
			// Otherwise the frame is hidden and ads are marked disabled, and premium users with
			// the flag get scheduleKeepAlive.
			handler.sendEmptyMessageDelayed(1282, 50);
			findViewById(R.id.TextAD).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					saveRecentPosition();
					findViewById(R.id.adViewFrame).setVisibility(View.GONE);
				}
			});
		}
		else {
			findViewById(R.id.adViewFrame).setVisibility(View.GONE);
			adsDisabled = true;
			if (ApiClient.isAdFlagBelow1000(this) && premium) scheduleKeepAlive();
		}

		// The first-run flag is cleared once, right after the first launch reads it.
		if (firstRun) {
			settings = getSharedPreferences("common", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("TEXT_FIRST_TIME", false);
			editor.commit();
		}

		setPenListener(new SpenEventListener() {
			@Override
			public void onEvent(SpenEvent event) {
				ButtonEvent buttonEvent = new ButtonEvent(event);
				// A pen button event with action 1 is handled as volume-down. It turns to the next
				// page, skips the rest of the timer countdown, or steps to the next hit in search
				// mode.
				if (buttonEvent.getAction() == 1) {
					handleNavKey(KeyEvent.KEYCODE_VOLUME_DOWN);
				}
			}
		});
	}

	/**
	 * The options menu is offered only after the first layout finishes.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (textPager != null && textPager.layoutReady) {
			return super.onCreateOptionsMenu(menu);
		}
		return false;
	}

	/**
	 * The menu key is repurposed: it stops a running timer, does nothing in search mode, and
	 * otherwise toggles the custom menu overlay. Returning false keeps the system menu from
	 * showing.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (timerRunning) {
			setTimerRunning(false);
			return false;
		}
		if (searchMode) return false;
		if (menuVisible) setMenuVisible(false);
		else setMenuVisible(true);
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		handleMenuItem(item.getItemId());
		return true;
	}

	// 사용자가 다른 작업수행시 실행되는 부분
	@Override
	public void onPause() {
		// Stops the timer and drops any pending resume, so a file-switch prompt left open does not
		// restart it later. The database is closed here only when a layout exists, and onResume
		// reopens it.
		super.onPause();
		if (timerRunning) setTimerRunning(false);
		timerResumePending = false;
		if (!exiting) {
			stopThemeDialog();
		}
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		handler.removeMessages(256);
		if (textPager != null && textPager.layoutReady) {
			if (filePath != null || uriCalled) {
				saveRecentPosition();
				textPager.saveBookmark();
			}
			if (dbManager != null) {
				dbManager.close();
				dbManager = null;
			}
		}
	}

	// 메뉴를 선택했을때
	public void handleMenuItem(int menuId) {
		// Codes: 0 opens settings, 1 and 2 the page-move dialog, 3 file info, 4 add-bookmark, 5
		// the bookmark list, and 6 the find activity.
		switch (menuId) {
			// Setting
			case 0: {
				// CALL_TYPE 2 is passed to TIVSettingPrefActivity.
				Intent intent = new Intent(this, TIVSettingPrefActivity.class);
				intent.putExtra("CALL_TYPE", 2);
				startActivity(intent);
				break;
			}
			// Set Page
			case 1:
			case 2: {
				openDialog(1);
				break;
			}
			case 3: {
				openDialog(2);
				break;
			}
			// 북마크 추가
			case 4: {
				// 북마크는 파일당 200개까지
				if (textPager.bookmarkCount >= 200) {
					showResToastFor(R.string.alert_max_bookmark, Toast.LENGTH_SHORT);
				}
				else openDialog(4);
				break;
			}
			// 북마크 열기
			case 5: {
				// The bookmark is saved before leaving. The line offsets are handed over through
				// the static ReaderSettings.cachedList rather than the intent.
				textPager.saveBookmark();
				Intent intent = new Intent(this, TIVBookMarkActivity.class);
				intent.putExtra("FilePath", filePath);
				intent.putExtra("LastPosition", textPager.getCurrentPageStart());
				intent.putExtra("TotalPage", textPager.getPageCount());
				intent.putExtra("PageLine", textPager.linesPerPage);
				ReaderSettings.cachedList = textPager.lineOffsets;
				startActivityForResult(intent, 1);
				break;
			}
			case 6: {
				// The whole ViewerState is handed over through the static
				// ReaderSettings.viewerState. findLaunched stays true until request 3 returns.
				textPager.saveBookmark();
				ReaderSettings.viewerState = textPager;
				findLaunched = true;
				startActivityForResult(new Intent(this, TIVFindActivity.class), 3);
				break;
			}
		}
	}

	/**
	 * Checks in priority order: no layout means unhandled; an open menu is closed by any
	 * navigation key; search mode maps up keys to the previous hit and down or enter keys to the
	 * next; otherwise the key turns a page.
	 */
	public boolean handleNavKey(int kCode) {
		if (textPager == null || !(textPager.layoutReady)) return false;

		if (menuVisible) {
			switch (kCode) {
				case KeyEvent.KEYCODE_VOLUME_DOWN:
				case KeyEvent.KEYCODE_VOLUME_UP:
				case KeyEvent.KEYCODE_DPAD_UP:
				case KeyEvent.KEYCODE_DPAD_DOWN:
				case KeyEvent.KEYCODE_ENTER:
				case KeyEvent.KEYCODE_NUMPAD_ENTER:
					setMenuVisible(false);
					return true;
			}
		}

		if (searchMode) {
			switch (kCode) {
				case KeyEvent.KEYCODE_DPAD_UP:
				case KeyEvent.KEYCODE_VOLUME_UP:
					previousSearchHit();
					return true;
				case KeyEvent.KEYCODE_DPAD_DOWN:
				case KeyEvent.KEYCODE_VOLUME_DOWN:
				case KeyEvent.KEYCODE_ENTER:
				case KeyEvent.KEYCODE_NUMPAD_ENTER:
					nextSearchHit();
					return true;
			}
			return false;
		}

		switch (kCode) {
			// Going back a page restarts the timer from the full period, so the reader gets the
			// whole interval on the page.
			case KeyEvent.KEYCODE_VOLUME_UP:
			case KeyEvent.KEYCODE_DPAD_UP:
				if (usePageView) pageView.previousPage();
				else pagerView.showPrevious();
				if (timerRunning) {
					timerText.setText(String.format("%02d:%02d", autoReadMinute, autoReadSecond));
					timerRemaining = timerTotalSeconds;
					handler.removeMessages(1025);
					handler.sendEmptyMessageDelayed(1025, 1000);
				}
				return true;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
			case KeyEvent.KEYCODE_DPAD_DOWN:
			case KeyEvent.KEYCODE_ENTER:
			case KeyEvent.KEYCODE_NUMPAD_ENTER:
				if (timerRunning) {
					// 타이머 작동 중이면 남은 시간을 0으로 만들어 바로 넘긴다
					timerRemaining = 0;
					// Setting the remainder to 0 and sending 1025 now makes the tick turn the page
					// and restart the countdown.
					handler.removeMessages(1025);
					handler.sendEmptyMessage(1025);
					return true;
				}
				if (usePageView) {
					pageView.nextPage();
				}
				else {
					// At the pager's last page, the key asks to open the next file instead of
					// turning.
					int idx = pagerView.getDisplayedViewIndex();
					if (pageAdapter.pageCount > idx + 1) {
						pagerView.showNext();
					}
					else {
						openNextFile();
					}
				}
				return true;
		}
		return false;
	}

	/**
	 * Saves the path and the page start as a decimal string, which onCreate reads back as
	 * FILE_PATH and FILE_POSITION. The current dialog is cancelled before the state is handed to
	 * super.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		try {
			if (outState != null) {
				if (filePath != null) outState.putString("FILE_PATH", filePath);
				if (textPager != null) outState.putString("FILE_POSITION", String.format("%d", textPager.getCurrentPageStart()));
			}
		}
		catch (Exception ignore) {
		}

		// Dialog Canceling
		if (currentDialog != null) {
			currentDialog.cancel();
			currentDialog = null;
		}
		super.onSaveInstanceState(outState);
	}

	/**
	 * Back first stops the timer, then leaves search mode, then closes the menu. Only when none of
	 * these are active does it mark exiting and leave.
	 */
	@Override
	public void onBackPressed() {
		if (timerRunning) {
			setTimerRunning(false);
		}
		else if(searchMode) {
			startSearch(false, null, null);
		}
		else if (menuVisible) {
			setMenuVisible(false);
		}
		else {
			exiting = true;
			super.onBackPressed();
		}
	}

	/**
	 * Pending handler work is cleared and the archive reader closed. The final position is saved
	 * before textPager is released.
	 */
	@Override
	public void onDestroy() {
		stopThemeDialog();
		handler.removeMessages(512);
		handler.removeMessages(256);
		handler.removeMessages(768);
		handler.removeMessages(1281);
		handler.removeMessages(1282);
		archiveReader.close();

		if (textPager != null && textPager.layoutReady) {
			try {
				if (filePath != null || uriCalled) {
					saveRecentPosition();
					textPager.saveBookmark();
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				// The finally block releases textPager even when saving throws.
				if (textPager != null) {
					textPager.release();
					textPager = null;
				}
			}
		}
		if (dbManager != null) {
			dbManager.close();
			dbManager = null;
		}
		// URI 로 열린 임시 파일 삭제
		if (uriCalled) {
			// A URI launch works on a temporary copy, so that copy (the archive or the plain file)
			// is deleted here.
			try {
				if (inArchive) {
					File xFile = new File(archivePath);
					if (xFile.exists()) xFile.delete();
				}
				else {
					File xFile = new File(uriCachePath);
					if (xFile.exists()) xFile.delete();
				}
			}
			catch (Exception ignore) {
			}
		}
		super.onDestroy();
	}

	/**
	 * Reapplies the idle timeout and the keep-screen-on flag from the current settings.
	 */
	@Override
	public void reloadAds() {
		screenOffMillis = ReaderSettings.getScreenOffTimeMillis(this);
		initIdleTimeout(screenOffMillis);
		if (screenOffMillis != 0) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	/**
	 * Reapplies settings that may have changed while another screen was open. Setting textSize to
	 * 0 makes the font-size comparison below fail, which forces a full relayout.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// The overlay permission may have been granted meanwhile, so it is read again.
		brightnessAdjustable = AppUtils.canDrawOverlay(this);
		volumeKeysEnabled = ReaderSettings.isVolumeButtonEnabled(this);
		if (!(AppUtils.isInMultiWindow(this))) {
			showThemeDialog(brightnessLevel);
			if (brightnessAdjustable) setDimOpacity(brightnessLevel);
		}
		if (dbManager == null) {
			dbManager = new DbManager(this);
			dbManager.open();
			// The reopened database is handed to textPager, because onPause closed the old one.
			if (textPager != null) textPager.db = dbManager;
		}
		if (textPager != null && textPager.layoutReady) {
			// 설정이 변경되었을때 즉시 출력
			int currentOrientation = ReaderSettings.getOrientationSetting(this);
			// Here an unknown setting unlocks the orientation, which onCreate does not do.
			if (currentOrientation != orientationSetting) {
				orientationSetting = currentOrientation;
				if (orientationSetting == 1) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
				else if (orientationSetting == 2) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
				else if (orientationSetting == 3) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
				}
				else if (orientationSetting == 4) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
				}
				else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				}
				textPager.textSize = 0;
			}
			boolean currentFull = ReaderSettings.isTextAnnunciationSupported(TIVTextViewerActivity.this);
			if (currentFull != fullScreen) {
				fullScreen = currentFull;
				if (fullScreen) {
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
					setFullscreenMode(false);
				}
				else {
					getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
					setFullscreenMode(true);
				}
				textPager.textSize = 0;
			}

			updateFloatingButton();

			// ===== 테마 / 여백 변경 감지 & 적용 =====
			ThemeInfo tempThemeInfo = theme;
			theme = ReaderSettings.getCurrentTheme(this);
			applyTheme(backgroundImage, theme, tempThemeInfo);

			// 여백 변경 체크
			int[] margins = ReaderSettings.getMargins(this);
			// Margins are compared only when both arrays have four values. Any change clears
			// textSize to force a relayout.
			if (margins != null && lastMargins != null && margins.length == 4 && lastMargins.length == 4) {
				boolean changed = false;
				for (int i = 0; i < 4; i++) {
					if (margins[i] != lastMargins[i]) {
						changed = true;
						break;
					}
				}
				if (changed) {
					textPager.textSize = 0;  // 다시 레이아웃 유도
				}
			}
			lastMargins = margins;

			// 테마 여백이 변경되었을 경우도 갱신
			if (theme.marginLeft != tempThemeInfo.marginLeft
				|| theme.marginRight != tempThemeInfo.marginRight
				|| theme.marginTop != tempThemeInfo.marginTop
				|| theme.marginBottom != tempThemeInfo.marginBottom) {
				// When the theme margins change, the active content view gets new layout params.
				View _contentView = usePageView ? pageView : pagerView;
				FrameLayout.LayoutParams _lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
				_lp.setMargins(theme.marginLeft, theme.marginTop, theme.marginRight, theme.marginBottom);
				_lp.gravity = 0;
				_contentView.setLayoutParams(_lp);
				_contentView.requestLayout();
			}

			boolean currentBacklight = ReaderSettings.isButtonBacklightEnabled(this);
			if (buttonBacklight != currentBacklight) {
				buttonBacklight = currentBacklight;
				applyButtonBacklight(buttonBacklight);
			}

			// 글꼴 설정이 바뀌면 다시 로드, 색상만 바뀌면 다시 그리기
			int refreshMode = -1;
			// refreshMode -1 means nothing changed. 0 means only the theme colors differ, so the
			// shown page is redrawn. 1 means size, spacing, or the system-font flag (compared with
			// textPager.boldEnabled) differ, so the file is laid out again.
			boolean newSystemFont = ReaderSettings.isSystemFontUsed(this);
			int newFontSize = ReaderSettings.getFontSizePx(this);
			double newSpacing = ReaderSettings.getRowHeightRatio(this);
			int newBgColor = theme.backColor;
			int newFgColor = theme.textColor;
			if (textPager.textSize == newFontSize && textPager.lineSpacing == newSpacing && newSystemFont == textPager.boldEnabled) {
				if (newBgColor != textPager.theme.backColor || newFgColor != textPager.theme.textColor) {
					textPager.theme = ReaderSettings.getCurrentTheme(textPager.activity);
					refreshMode = 0;
				}
			}
			else {
				refreshMode = 1;
			}
			if (refreshMode == 1) {
				loadFile(null, ViewerState.StartMode.SAVED, false);
			}
			else if (refreshMode == 0) {
				View TheView;
				if (usePageView) TheView = pageView;
				else TheView = pagerView.getDisplayedView();
				if (TheView != null) TheView.invalidate();
			}

			boolean bool1 = ReaderSettings.isPageAnimation(this);
			int curPageArrow = ReaderSettings.getPageArrow(this);
			if (usePageView) {
				pageView.setSingleTabAllow(curPageArrow != 3);
				pageView.setPageAnimation(bool1);
			}
			else {
				pagerView.setHorizontalMode(curPageArrow == 1);
				pagerView.setPageAnimation(bool1);
			}
			premium = ApiClient.isPremium(this);
		}
	}

	/**
	 * Dimming removes the theme overlay, and undimming shows it again. Either way the position and
	 * bookmark are saved.
	 */
	@Override
	public void setDimmed(boolean mode) {
		super.setDimmed(mode);
		if (mode) stopThemeDialog();
		else showThemeDialog(brightnessLevel);
		try {
			if (filePath != null || uriCalled) {
				saveRecentPosition();
				textPager.saveBookmark();
			}
		}
		catch (Exception ignored) {
		}
	}

	/**
	 * Does nothing before the first layout, and any exception is swallowed. Files go through
	 * ReaderSettings.addRecentEntry, with type 2 for plain files and 20 for archive entries. URI
	 * launches write recentlist_cache directly.
	 */
	public void saveRecentPosition() {
		try {
			if (!(textPager.layoutReady)) return;
			if (filePath != null) {
				RecentEntry oItem = new RecentEntry();
				oItem.path = filePath;
				oItem.position = String.format("%d", textPager.getCurrentPageStart());
				oItem.pageCount = textPager.getPageCount();
				oItem.index = textPager.getCurrentPage();
				oItem.type = (!inArchive) ? 2 : 20;
				ReaderSettings.addRecentEntry(dbManager, oItem);
			}
			else if (uriCalled) {
				String currentDate = null;
				Date date = Calendar.getInstance().getTime();
				SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				currentDate = simple.format(date);
				String thePath = uriString;
				int filetype = 20;
				if (!inArchive) filetype = 2;
				// SQL 문자열 안의 작은따옴표는 이스케이프
				String sqlUri = uriString != null ? uriString.replace("'", "''") : null;
				// Quotes are doubled for SQL first. Then backslash, '%' and '_' are escaped for
				// LIKE, so a URI ending in "a_b" matches as the literal prefix "a\_b?%".
				String likeUri = sqlUri != null ? sqlUri.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") : null;
				boolean recordExist = false;
				String sql = "SELECT * FROM recentlist_cache WHERE path = '" + sqlUri + "'";
				// For archives, rows for any entry of the same URI are matched, so one archive
				// keeps a single recent row.
				if (inArchive) sql = "SELECT * FROM recentlist_cache WHERE path LIKE '" + likeUri + "?%' ESCAPE '\\'";
				Cursor rs = dbManager.query(sql);
				if (rs.getCount() > 0) recordExist = true;
				rs.close();
				if (recordExist) {
					String delStr = "DELETE FROM recentlist_cache WHERE path = '" + sqlUri + "'";
					if (inArchive) delStr = "DELETE FROM recentlist_cache WHERE path LIKE '" + likeUri + "?%' ESCAPE '\\'";
					dbManager.execute(delStr);
				}
				// The stored archive path is the URI plus the "?entry" part of the cache path.
				if (inArchive) {
					int zIdx = uriCachePath.lastIndexOf("?");
					if (zIdx > 0) thePath += uriCachePath.substring(zIdx);
				}
				String sqlPath = thePath != null ? thePath.replace("'", "''") : null;
				String strSQL = "INSERT INTO recentlist_cache(viewer_type, path, file_type, rdate, position, totalpage, currentpage) VALUES(1, '" + sqlPath + "', " + filetype + ", '" + currentDate + "', '" + String.format("%d", textPager.getCurrentPageStart()) + "', " + textPager.getPageCount() + "," + textPager.getCurrentPage() + ")";
				dbManager.execute(strSQL);
			}
		}
		catch (Exception ignore) {
		}
	}

	/**
	 * The floating button is hidden while the timer runs. Starting needs a nonzero interval; for
	 * example, 2 minutes 5 seconds gives 125 seconds, with the first tick one second later.
	 */
	public void setTimerRunning(boolean cValue) {
		setFloatingVisible(!cValue);    // 타이머 작동 중: 플로팅 숨김
		if (!cValue) {
			timerRunning = cValue;
			timerText.setVisibility(View.GONE);
			timerView.setVisibility(View.GONE);
			handler.removeMessages(1025);
		}
		else {
			if (autoReadMinute == 0 && autoReadSecond == 0) {
				showResToast(R.string.toast_txtview_auto_alert01);
				return;
			}
			timerRunning = cValue;
			timerTotalSeconds = autoReadMinute * 60 + autoReadSecond;
			timerRemaining = timerTotalSeconds;
			timerText.setVisibility(View.VISIBLE);
			timerText.setText(String.format("%02d:%02d", autoReadMinute, autoReadSecond));
			timerView.setVisibility(View.VISIBLE);
			timerView.bringToFront();
			handler.removeMessages(1025);
			handler.sendEmptyMessageDelayed(1025, 1000);
		}
	}

	/**
	 * buttonBrightness 0 turns the button backlight off. -1 returns control to the system.
	 */
	public void applyButtonBacklight(boolean active) {
		int kiMappingversion = Build.VERSION.SDK_INT;
		Window pWin = getWindow();
		WindowManager.LayoutParams lp = pWin.getAttributes();
		lp.buttonBrightness = active ? 0.0f : -1.0f;
		pWin.setAttributes(lp);
	}

	public boolean menuVisible = false;
	public Animation menuSlideIn = null;
	public Animation menuSlideOut = null;
	public Animation dimFadeIn = null;
	public Animation dimFadeOut = null;
	public View overlayView;
	public View menuPanel;
	public View dimView;

	/**
	 * Queues message 257 to set the overlay's visibility 300 ms later. menuFadeListener removes it
	 * once either slide starts, and from then on the animation callbacks set visibility. Goto is
	 * disabled while textPager is in cache mode.
	 */
	public void setMenuVisible(boolean mode) {
		handler.removeMessages(257);
		handler.sendEmptyMessageDelayed(257, 300);
		menuVisible = mode;
		if (menuVisible) {
			if (filePath != null) {
				boolean edit_able = !textPager.isCacheMode;
				TextView v = (TextView)findViewById(R.id.menu_goto);
				v.setEnabled(edit_able);
				int color = edit_able ? Color.WHITE : Color.rgb(102, 102, 102);
				v.setTextColor(color);
			}

			overlayView.bringToFront();
			dimView.startAnimation(dimFadeIn);
			menuPanel.startAnimation(menuSlideIn);
		}
		else {
			dimView.startAnimation(dimFadeOut);
			menuPanel.startAnimation(menuSlideOut);
		}
	}

	/**
	 * The overlay becomes visible when the slide-in starts and disappears when the slide-out ends.
	 */
	public Animation.AnimationListener menuFadeListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation arg0) {
			handler.removeMessages(257);
			if (arg0.equals(menuSlideIn)) {
				overlayView.setVisibility(View.VISIBLE);
			}
			else if (arg0.equals(menuSlideOut)) {
			}
		}

		@Override
		public void onAnimationEnd(Animation arg0) {
			if (arg0.equals(menuSlideIn)) {
			}
			else if (arg0.equals(menuSlideOut)) {
				overlayView.setVisibility(View.GONE);
			}
		}

		@Override
		public void onAnimationRepeat(Animation arg0) {
		}
	};

	/**
	 * Needs overlay permission, and shows the overlay at most once until stopThemeDialog.
	 */
	public void showThemeDialog(int currentLevel) {
		// 권한 없으면 표시 안 함
		if (!(AppUtils.canDrawOverlay(this))) return;
		if (themeDialogActive) return;
		if (themeDialog == null) themeDialog = new ThemeDialog();
		themeDialog.show(this, currentLevel);
		themeDialogActive = true;
	}
	/**
	 * Always applies the background color. The image is reloaded only when its path differs from
	 * the old theme's, and an empty or missing path clears it. With the same path, only the scale
	 * type and alpha are updated, and only if they changed.
	 */
	public void applyTheme(ImageView backView, ThemeInfo newThemeInfo, ThemeInfo oldThemeInfo) {
		if (newThemeInfo == null) return;

		backgroundFrame.setBackgroundColor(newThemeInfo.backColor);
		pageIndicator.setTextColor(theme.textColor);

		String oBackPath = "";
		if (oldThemeInfo != null && oldThemeInfo.imagePath != null) oBackPath = oldThemeInfo.imagePath;
		String backPath = newThemeInfo.imagePath != null ? newThemeInfo.imagePath : "";
		if (!backPath.equals(oBackPath)) {
			File backImgFile = new File(backPath);
			if (backPath.isEmpty() || !backImgFile.exists()) {
				backView.setImageBitmap(null);
			}
			else {
				BackgroundImageLoader bgImgLoad = new BackgroundImageLoader(backView, newThemeInfo, 1);
				bgImgLoad.execute(null, null, null);
			}
		}
		else if (oldThemeInfo != null) {
			if (newThemeInfo.rateFixed != oldThemeInfo.rateFixed) {
				backView.setScaleType(newThemeInfo.rateFixed ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_XY);
			}
			if (newThemeInfo.transparency != oldThemeInfo.transparency) {
				Drawable drawObj = backView.getDrawable();
				if (newThemeInfo.transparency < 0 || drawObj == null) return;
				// Uses the same percent-to-alpha mapping as BackgroundImageLoader. For example,
				// transparency 50 gives alpha 127.
				double dSV = 255.0 / 100.0 * (100 - newThemeInfo.transparency);
				int iSV = (int) dSV;
				if (iSV < 0) iSV = 0;
				else if (iSV > 255) iSV = 255;
				drawObj.setAlpha(iSV);
			}
		}
	}

	/**
	 * GoTO Specific Page
	 */
	public void goToPage(String pageString) {
		// An empty entry is ignored. Other text is parsed as a 1-based page number.
		if (pageString.length() == 0) return;
		int pageInt = Integer.valueOf(pageString);
		goToPage(pageInt);
	}
	public void goToPage(int pageNum) {
		// Pages outside 1..pageCount are ignored.
		if (pageNum > 0) {
			if (pageNum <= textPager.getPageCount()) {
				if (usePageView) {
					pageView.showPage(pageNum);
				}
				else {
					// page 1 == idx 0
					pagerView.setDisplayedViewIndex(pageNum-1);
				}
			}
		}
	}

	/**
	 * Entering multi-window mode dims the screen, and leaving restores it.
	 */
	@Override
	public void onMultiWindowModeChanged(boolean mode) {
		super.onMultiWindowModeChanged(mode);
		setDimmed(mode);
	}

	/**
	 * Dialog type 3 confirms moving forward and type 13 moving back. The path is kept in
	 * pendingPath until the user answers.
	 */
	public void showPendingFileDialog(boolean forward, String fPath) {
		pendingPath = fPath;
		if (forward) {
			openDialog(3);
		}
		else {
			openDialog(13);
		}
	}

	public void openDialog(int msgType) {
		// Every dialog type saves the reading position before it opens.
		saveRecentPosition();
		if (msgType == 1) {
			View NewTextView = LayoutInflater.from(this).inflate(R.layout.pagemove_dialog, null);
			View background = NewTextView.findViewById(R.id.numberModeBackground);
			background.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					numberModeHighlighter.setActive(true);
					seekModeHighlighter.setActive(false);
					if (pageInput != null) {
						pageInput.setVisibility(View.VISIBLE);
					}
					if (seekPanel != null) {
						seekPanel.setVisibility(View.INVISIBLE);
					}
					pageMoveType = 0;
				}
			});
			// Tapping either tab makes it active and shows its input. pageMoveType records the
			// choice for the positive button.
			numberModeHighlighter = new TouchHighlighter(background);
			numberModeHighlighter.setBackgroundColors(Color.rgb(40, 40, 40), android.graphics.Color.TRANSPARENT, Color.rgb(60, 60, 60));
			numberModeHighlighter.setTextColors(Color.rgb(255, 255, 255), Color.rgb(255, 255, 255), Color.rgb(100, 100, 100));
			background = NewTextView.findViewById(R.id.seekModeBackground);
			background.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					numberModeHighlighter.setActive(false);
					seekModeHighlighter.setActive(true);
					if (pageInput != null) {
						pageInput.setVisibility(View.INVISIBLE);
					}
					if (seekPanel != null) {
						seekPanel.setVisibility(View.VISIBLE);
					}
					pageMoveType = 1;
				}
			});
			seekModeHighlighter = new TouchHighlighter(background);
			seekModeHighlighter.setBackgroundColors(Color.rgb(40, 40, 40), android.graphics.Color.TRANSPARENT, Color.rgb(60, 60, 60));
			seekModeHighlighter.setTextColors(Color.rgb(255, 255, 255), Color.rgb(255, 255, 255), Color.rgb(100, 100, 100));
			seekPanel = NewTextView.findViewById(R.id.lyPageSeekPanel);
			pageInput = (EditText) NewTextView.findViewById(R.id.edtTxtPage);

			pageInput.setText(String.format("%d", textPager.getCurrentPage()));
			pageInput.selectAll();

			SharedPreferences settings = getSharedPreferences("common", Context.MODE_PRIVATE);
			// Restores the last mode used, hiding the other mode's input.
			pageMoveType = settings.getInt("PAGE_MOVE_TYPE", 0);
			if (pageMoveType == 0) {
				numberModeHighlighter.setActive(true);
				seekModeHighlighter.setActive(false);
				seekPanel.setVisibility(View.INVISIBLE);
			}
			else {
				numberModeHighlighter.setActive(false);
				seekModeHighlighter.setActive(true);
				pageInput.setVisibility(View.INVISIBLE);
			}

			int imgCount = textPager.getPageCount();

			pageLabel = (TextView) NewTextView.findViewById(R.id.PageSeekLabel);
			pageLabel.setText(textPager.getCurrentPage() + " Page");

			SeekBar sBar = (SeekBar) NewTextView.findViewById(R.id.PageSeekBar);
			// 페이지가 없으면 최대값 0
			if (imgCount > 0) {
				// The bar is 0-based. With 120 pages, the max is 119, and page 8 sits at progress
				// 7.
				sBar.setMax(imgCount - 1);
			}
			else {
				sBar.setMax(0);
			}
			sBar.setProgress(textPager.getCurrentPage() - 1);

			AlertDialog.Builder pMoveDialog = new AlertDialog.Builder(this).setTitle(String.format(getResources().getString(R.string.movePage_txt), 1, textPager.getPageCount()));
			pMoveDialog.setView(NewTextView);
			pMoveDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					currentDialog = null;
				}
			});
			// Number mode jumps to the typed page. Seek mode has already jumped on release, so it
			// only drops the label reference.
			pMoveDialog.setPositiveButton(R.string.movePage, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id0) {
					if (pageMoveType == 0) {
						((TIVTextViewerActivity)selfRef).goToPage(pageInput.getText().toString());
					}
					else pageLabel = null;
					SharedPreferences setting = getSharedPreferences("common", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = setting.edit();
					editor.putInt("PAGE_MOVE_TYPE", pageMoveType);
					editor.commit();
					saveRecentPosition();
					currentDialog = null;
				}
			});
			currentDialog = pMoveDialog.create();
			currentDialog.show();
			// Dragging only updates the label. The page changes when the thumb is released.
			sBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					if (pageLabel != null) pageLabel.setText((progress + 1) + " Page");
				}

				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				public void onStopTrackingTouch(SeekBar seekBar) {
					((TIVTextViewerActivity)selfRef).goToPage(seekBar.getProgress() + 1);
				}
			});

			// The tag carries the dialog, so the focus and editor listeners can reach it without a
			// field.
			pageInput.setTag(currentDialog);
			if (pageMoveType == 0) {
				pageInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View view, boolean b) {
						if (b) {
							AlertDialog dialogTemp = (AlertDialog) view.getTag();
							if (dialogTemp == null) return;
							dialogTemp.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
						}
					}
				});
			}
			// Done or Enter jumps to the typed page, cancels the dialog (whose cancel listener
			// clears currentDialog), and saves the mode.
			pageInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
						((TIVTextViewerActivity)selfRef).goToPage(v.getText().toString());
						AlertDialog dialogTemp = (AlertDialog) v.getTag();
						if (dialogTemp != null) dialogTemp.cancel();
						SharedPreferences settings = getSharedPreferences("common", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = settings.edit();
						editor.putInt("PAGE_MOVE_TYPE", pageMoveType);
						editor.commit();
					}
					return false;
				}
			});
		}
		else if (msgType == 2) {   // 텍스트 파일 정보
			// Shows the directory, name, byte size and character count of the current document.
			View NewTextView = LayoutInflater.from(this).inflate(R.layout.txtfileinfo_dialog, null);
			TextView tv = (TextView) NewTextView.findViewById(R.id.txtviewer_info_text01);
			File select = null;
			long szByte;
			if (inArchive) {
				szByte = 0;
				if (archiveReader.opened) {
					if (archiveReader.names != null && archiveReader.names.size() != 0) {
						// fileType 0 reads the size from the zip entry. 1 reads the unpacked size
						// of a RAR file header found through indexes. 2, 4 and 5 read it from
						// offsets.
						int iType = archiveReader.fileType;
						if (iType == 0) {
							szByte = archiveReader.zipFile.getEntry(archiveReader.names.get(archiveReader.index)).getSize();
						}
						else if (iType == 1) {
							if (archiveReader.entries == null) archiveReader.entries = archiveReader.bookReader.getFileHeaders();
							List<com.github.junrar.rarfile.FileHeader> fileEntries = archiveReader.entries;
							if (fileEntries != null) {
								int index = archiveReader.indexes.get(archiveReader.index);
								com.github.junrar.rarfile.FileHeader xObj = fileEntries.get(index);
								szByte = xObj.getFullUnpackSize();
							}
						}
						else if (iType == 4 || iType == 5 || iType == 2) {
							szByte = archiveReader.offsets.get(archiveReader.index);
						}
					}
				}
			}
			else {
				select = new File(filePath);
				szByte = select.length();
			}
			String szSize;
			// Sizes above 1 MiB show as MB and above 1 KiB as KB, with two decimals. For example,
			// 1572864 shows "1.50 MB", and exactly 1024 shows "1024 Byte".
			if (szByte > (1024 * 1024)) {
				szSize = String.format("%.2f MB", (float) szByte / 1048576.0f);
			}
			else if (szByte > 1024) {
				szSize = String.format("%.2f KB", (float) szByte / 1024);
			}
			else {
				szSize = String.format("%d Byte", szByte);
			}
			String showText = null;
			if (inArchive) {
				showText = String.format(getResources().getString(R.string.txtviewer_info02_text), archivePath, archiveReader.getCurrentName(), szSize, String.format("%,d", textPager.textLength));
			}
			else {
				// The directory part is the path minus the file name, so it keeps its trailing
				// slash.
				showText = String.format(getResources().getString(R.string.txtviewer_info02_text), filePath.substring(0, filePath.length() - select.getName().length()), select.getName(), szSize, String.format("%,d", textPager.textLength));
			}
			tv.setText(showText);
			AlertDialog.Builder pMoveDialog = new AlertDialog.Builder(this).setTitle(R.string.txtviewer_info01_title);
			pMoveDialog.setView(NewTextView);
			pMoveDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					currentDialog = null;
				}
			});
			pMoveDialog.setPositiveButton(R.string.menu_close, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id0) {
					currentDialog = null;
				}
			});
			currentDialog = pMoveDialog.create();
			currentDialog.show();
		}
		else if (msgType == 4) {   // 북마크 추가
			// The page text is suggested as the title: index 0 for PageView, or the shown page for
			// the pager.
			View NewTextView = LayoutInflater.from(this).inflate(R.layout.bookmark_add_dialog, null);
			String title = usePageView ? textPager.getPageText(0) : textPager.getPageText(pagerView.getDisplayedViewIndex() + 1);
			bookmarkTitleInput = (EditText) NewTextView.findViewById(R.id.bookmarkTitle);
			bookmarkTitleInput.setText(title);
			bookmarkTitleInput.selectAll();
			AlertDialog.Builder bookmarkDialog = new AlertDialog.Builder(this).setTitle(R.string.bookmark_add_title);
			bookmarkDialog.setView(NewTextView);
			bookmarkDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					currentDialog = null;
				}
			});
			bookmarkDialog.setPositiveButton(R.string.menu_add, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id0) {
					// Stores the current page start with quotes escaped. Then it reloads bookmarks
					// and refreshes either the bookmark icon or the shown page.
					String bookmarkTitle = DbManager.escapeQuotes(bookmarkTitleInput.getText().toString());
					String strSQL = "INSERT INTO bookmark(path, type, title, position) VALUES('" + DbManager.escapeQuotes(filePath) + "', 0, '" + bookmarkTitle + "', " + textPager.getCurrentPageStart() + ")";
					dbManager.execute(strSQL);
					textPager.loadBookmarks();
					if (usePageView) textPager.updateBookmarkIcon();
					else textPager.showPage(pagerView.getDisplayedViewIndex() + 1);
					currentDialog = null;
				}
			});
			currentDialog = bookmarkDialog.create();
			currentDialog.show();
		}
		else if (msgType == 3 || msgType == 13) {
			// For archives the shown name is the part after '?'. Otherwise it is the file name.
			String fileName = "";
			if (inArchive) {
				int offs = pendingPath.indexOf("?");
				fileName = pendingPath.substring(offs + 1);
			}
			else fileName = new File(pendingPath).getName();
			String showString = "";
			if (msgType == 3) {
				// Forward opens at the first page and back at the last. For plain files with the
				// read-more setting off, the saved position is used instead.
				pendingStartMode = ViewerState.StartMode.FIRST;
				showString = String.format(getResources().getString(R.string.reach_last_page), fileName);
			}
			else {
				pendingStartMode = ViewerState.StartMode.LAST;
				showString = String.format(getResources().getString(R.string.reach_first_page), fileName);
			}
			// 일반 읽기 환경 설정값 읽기
			if (!(ReaderSettings.isReadMoreOnFirstPage(this)) && !inArchive) {
				pendingStartMode = ViewerState.StartMode.SAVED;
			}
			if (timerRunning) timerResumePending = true;
			// Built once. Its listeners read pendingPath and pendingStartMode when clicked, so
			// reuse only needs the new message.
			if (bdialog == null) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(this).setTitle(R.string.menu_confirm);
				dialog.setMessage(showString);
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						timerResumePending = false;
					}
				});
				dialog.setNegativeButton(R.string.menu_no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						timerResumePending = false;
					}
				});
				// Cancels a pending save, then saves the position and bookmark of the current file
				// before replacing the path. A URI launch replaces uriCachePath, and a file launch
				// replaces filePath.
				dialog.setPositiveButton(R.string.menu_yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						handler.removeMessages(256);
						saveRecentPosition();
						textPager.saveBookmark();
						if (pendingPath != null) {
							handler.removeMessages(512);
							if (uriCalled) {
								uriCachePath = pendingPath;
								loadFile(uriCachePath, pendingStartMode, false);
							}
							else {
								filePath = pendingPath;
								loadFile(filePath, pendingStartMode, false);
							}
						}
						handler.sendEmptyMessageDelayed(1537, 50);
					}
				});
				bdialog = dialog.create();
			}
			else {
				bdialog.setMessage(showString);
			}
			bdialog.show();
		}
	}

	/**
	 * Request 1 is bookmarks, 3 find, 4 edit, and 4242 the folder-access grant.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 1: {   // 북마크
				if (resultCode == RESULT_OK && data != null) {
					boolean delaction = data.getBooleanExtra("DELETED", false);
					boolean jumpaction = data.getBooleanExtra("JUMP", false);
					int jumpPosition = data.getIntExtra("POSITION", -1);
					if (delaction) textPager.loadBookmarks();
					if (jumpaction && jumpPosition >= 0) {
						if (usePageView) {
							int curLine = textPager.findLineIndex(jumpPosition);
							pageView.scrollToLine(curLine);
						}
						else {
							int curLine = textPager.findLineIndex(jumpPosition);
							int pageNum = (curLine / textPager.linesPerPage) + 1;
							if (pageAdapter.pageCount < pageNum) pageNum = pageAdapter.pageCount;
							pagerView.setDisplayedViewIndex(pageNum-1);
						}
					}
					else if (delaction) {
						if (usePageView) textPager.updateBookmarkIcon();
						else textPager.showPage(pagerView.getDisplayedViewIndex() + 1);
					}
				}
				break;
			}
			case 3: {   // 찾기
				// Cleared first, so size reports act normally again even if the search was
				// cancelled.
				findLaunched = false;
				if (resultCode == RESULT_OK && data != null) {
					searchPages = (IntBlockList) data.getSerializableExtra("LIST_PAGE");
					searchResults = (IntBlockList) data.getSerializableExtra("LIST");
					searchText = data.getStringExtra("FIND_STRING");
					if (searchPages == null || searchResults == null || searchText == null) {
						break;
					}
					// The counter starts at the current page's hit index, or "0 / n" when the
					// current page has no hit.
					searchStartPage = textPager.getCurrentPage();
					startSearch(true, searchResults, searchText);
					boolean found = false;
					int idx = 0;
					for (int ij = 0; ij < searchPages.count; ij++) {
						int cc = searchPages.get(ij);
						if (searchStartPage == cc) {
							found = true;
							idx = ij;
							break;
						}
					}
					if (found) {
						searchCountText.setText((idx+1) + " / " + searchPages.count);
					}
					else {
						searchCountText.setText("0 / " + searchPages.count);
					}
					updateNavButtons();
				}
				break;
			}
			case 4: {   // 편집
				if (resultCode == RESULT_OK && data != null) {
					if (data.getBooleanExtra("FILE_UPDATE", false)) {
						// Reloads the edited file and passes FILE_UPDATE on to whoever started
						// this activity.
						loadFile(filePath, ViewerState.StartMode.SAVED, false);
						Intent nIntent = new Intent();
						nIntent.putExtra("FILE_UPDATE", true);
						setResult(RESULT_OK, nIntent);
					}
				}
				break;
			}
			case 4242: {   // 문서 폴더 접근 권한
				// Creates a probe file through the granted tree and checks that it appears under
				// the root path with a .txt extension. Only then is the tree URI stored and its
				// read/write permission made persistent. The probe is deleted in either case.
				if (resultCode == RESULT_OK) {
					Uri treeUri = data.getData();
					if (treeUri != null) {
						boolean granted = false;
						DocumentFile testFile = DocumentFile.fromTreeUri(this, treeUri).createFile("text/plain", "_test_25252353_843");
						if (testFile != null) {
							granted = new File(AppUtils.getRootPath() + "/_test_25252353_843.txt").exists();
							testFile.delete();
						}
						if (granted) {
							SharedPreferences _prefs = getSharedPreferences("config", Context.MODE_PRIVATE);
							SharedPreferences.Editor _ed = _prefs.edit();
							_ed.putString("HIDDEN_PATH_DOCUMENT_URI", treeUri.toString());
							_ed.putInt("HIDDEN_PATH_DOCUMENT_URI_VERSION", Build.VERSION.SDK_INT);
							_ed.commit();
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
								getContentResolver().takePersistableUriPermission(treeUri,
									Intent.FLAG_GRANT_READ_URI_PERMISSION |
									Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
							}
						}
					}
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Also hands the hit list and search text to textPager. The floating button is hidden while
	 * searching. The bar's visibility is set by the animation callbacks, with message 258 as a 300
	 * ms fallback.
	 */
	public void startSearch(boolean enable, IntBlockList topIndex, String text) {
		searchMode = enable;
		textPager.searchActive = enable;
		textPager.bookmarks = topIndex;
		textPager.sampleText = text;
		setFloatingVisible(!enable);
		if (usePageView) {
			pageView.setSearchMode(enable);
			if (enable) {
				int curPosition = textPager.getCurrentPage();
				pageView.showPage(curPosition);
			}
			pageView.invalidate();
		}
		else {
			View innerView = pagerView.getDisplayedView();
			if (innerView != null) innerView.invalidate();

			pagerView.setSearchMode(enable);
		}

		handler.removeMessages(258);
		handler.sendEmptyMessageDelayed(258, 300);

		if (enable) {
			searchBar.bringToFront();
			searchBar.startAnimation(pageFadeIn);
		}
		else {
			searchBar.startAnimation(pageFadeOut);
		}
	}

	// path 가 null 이면 현재 파일을 현재 화면 크기로 다시 배치한다
	public void loadFile(String path, ViewerState.StartMode startMode, final boolean force) {
		// Ignored until a layout exists. onPreExecute clears layoutReady, so message 512 and the
		// navigation methods wait while layout runs in the background. The start mode travels as
		// its name, because the task takes only strings.
		if (textPager != null && textPager.layoutReady) {
			new AsyncTask<String, Void, Void>() {
				@Override
				protected Void doInBackground(String... ss) {
					if (ss.length > 0) {
						// A null path ignores startMode and re-lays out from the saved position. A
						// new path clears pendingPositionText and always forces a full layout.
						if (ss[0] == null) {
							ViewerState pager = textPager;
							pager.fixedWidth = viewWidth;
							pager.fixedHeight = viewHeight;
							pager.layout(force, ViewerState.StartMode.SAVED);
						}
						else {
							ViewerState pager = textPager;
							pager.filePath = ss[0];
							pager.pendingPositionText = null;
							pager.layout(true, ViewerState.StartMode.valueOf(ss[1]));
						}
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					loadingBar.setVisibility(View.GONE);
				}

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					loadingBar.setVisibility(View.VISIBLE);
					textPager.layoutReady = false;
				}
			}.execute(path, startMode.name());
		}
	}

	/**
	 * The DataCallback results delivered here are ignored.
	 */
	@Override
	public void onCompleted(int dType, int iResultCode, int iTimeout, Object dataObj) {
	}
}
