/*
 * Shows one chapter of a web novel in a WebView loaded from the server and surrounds it with
 * native overlays: a slide-in menu, a chapter list, a comment panel, report and heart-gift
 * dialogs, and a screen dim overlay. The page and the activity talk in both directions. The page
 * sends "COMMAND:payload" strings through JavaScript alerts, which onJsAlert handles, and the
 * activity drives the page with javascript: URLs such as pageDown, colorChange and fontSizeChange.
 * Server calls go through an ApiClient built with this activity as its DataCallback, and
 * onCompleted sends each result to an on*Result method by its action code. loadChapter is the hub:
 * it records the chapter being left into changeInfo, sends its reading time, marks local read
 * history and loads the next page, and onBackPressed hands changeInfo back to the caller. Reading
 * time leaves out paused spans, which onPause and onResume add up in pausedDuration.
 */
package com.welderio.valrato;


import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import app.core.AesCrypto;
import app.core.ApiClient;
import app.core.ApiRequest;
import app.core.AppUtils;
import app.core.ClearTextListener;
import app.core.CommentSubmitListener;
import app.core.DataCallback;
import app.core.DbManager;
import app.core.ImageLoaderProvider;
import app.core.NovelHistory;
import app.core.PinTextWatcher;
import app.core.ReaderSettings;
import app.core.ThemeDialog;
import app.core.LoadingDialog;

import com.android.volley.toolbox.ImageLoader;

import com.android.volley.toolbox.NetworkImageView;
import com.samsung.android.sdk.penremote.ButtonEvent;
import com.samsung.android.sdk.penremote.SpenEvent;
import com.samsung.android.sdk.penremote.SpenEventListener;

import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.widget.Toast;

/**
 * The boolean "shown" flags below track what is on screen so each toggle method can return early
 * on a repeated request, and the hide paths only start animations, with the listeners set in
 * onCreate doing the actual GONE once they end.
 */
public class WebNovelViewerActivity extends ADActivity implements DataCallback {

	public Animation topMenuOutAnimation;
	public Animation bottomMenuInAnimation;
	public Animation bottomMenuOutAnimation;
	/**
	 * Expected newest first: moveToNextChapter takes the entry before the current one,
	 * moveToPrevChapter the entry after it, and INFO_DATA compares entry 0 with lastChapterNo to
	 * decide whether the list is stale.
	 */
	public Vector<ChapterItem> chapters;
	public Vector<CommentItem> comments;
	public String bookTitle;
	public EditText commentInput;
	public String chapterTitle;
	public EditText commentDialogInput;
	/**
	 * Boxed; set from the BOOK_ID extra with a default of 0 and unboxed with intValue or longValue
	 * when passed on.
	 */
	public Long bookId;
	public TextView commentLengthText;
	/**
	 * Stamped when the page reports INFO_DATA, not when loading starts, so the time spent loading
	 * is not counted as reading.
	 */
	public long readStartTime;
	public View commentSubmitButton;
	/**
	 * Index into comments, not a ListView position; the item click listener subtracts the header
	 * row before storing it.
	 */
	public int selectedCommentIndex;
	public long pauseTime;
	/**
	 * Kept in a field because the delete confirmation callback runs later than the option click
	 * that chose the comment.
	 */
	public long deleteCommentId;
	/**
	 * Remembered so that a successful edit result (action 72) can write the new text into the
	 * local item without fetching the list again.
	 */
	public String editedCommentText;
	/**
	 * True when the comment dialog adds a reply to someone else's comment, false when it edits the
	 * user's own comment; read by the dialog's positive button.
	 */
	public boolean isReply;
	public int chapterNo;
	public String userKey;
	public int commentCount;
	public long userId;
	public int lastChapterNo;
	/**
	 * Current comment page, 1-based, as last reported by the server in onCommentResult.
	 */
	public int commentPage;
	public int commentPageCount;
	public ImageLoader imageLoader;
	/**
	 * Font size in px; the font seek bar stores it offset by 10, so progress 6 means 16px.
	 */
	public int fontSize;
	public ApiClient apiClient;
	/**
	 * Colors are hex digits without '#'; colorChange and the page URL add the '#' or pass them as
	 * they are.
	 */
	public String bgColor;
	public LoadingDialog loadingDialog;
	public String fgColor;
	public AlertDialog reportDialog;
	/**
	 * Epoch millis of the last WebView cache clear, read from and written back to the WEB_NOVEL
	 * preferences.
	 */
	public long cacheCleanTime;
	public AlertDialog heartDialog;
	public WebView webView;
	public TextView reportUserText;
	public View loadingView;
	public TextView reportTitleText;
	public View chapterListPanel;
	public EditText reportContentInput;
	public View topMenu;
	public EditText heartAmountInput;
	public View bottomMenu;
	public EditText heartMessageInput;
	public View menuLayer;
	public Spinner heartSpinner;
	public View commentPanel;
	public RadioGroup reportTypeGroup;
	public ListView chapterListView;
	public ListView commentListView;
	public View commentFooter;
	public View commentHeader;
	public View commentPrevButton;
	public View commentNextButton;
	/**
	 * When false, onKeyDown and onKeyUp pass every key to the default handling, so volume keys
	 * keep their normal function.
	 */
	public boolean keyPagingEnabled;
	public TextView fontSizeText;
	/**
	 * Whether this chapter was already in local history before the current load; it sets the
	 * user_already_read header and decides newReadFlag.
	 */
	public boolean alreadyRead;
	public TextView commentPageText;
	public boolean statusBarVisible;
	public View chapterListButton;
	public View commentButton;
	public View prevChapterButton;
	public View nextChapterButton;
	public ChapterListAdapter chapterAdapter;
	public CommentListAdapter commentAdapter;
	public Animation panelInAnimation;
	public Animation panelOutAnimation;
	public Animation topMenuInAnimation;
	/**
	 * 0 means not read yet; loadChapter fills it once from the package info.
	 */
	public int versionCode = 0;
	public String deviceToken = null;
	/**
	 * Sum of paused spans since reading started; sendReadTime subtracts it and then resets it to
	 * 0.
	 */
	public long pausedDuration = 0L;
	/**
	 * True only between an INFO_DATA report and the next sendReadTime, so a page that never
	 * reported sends no time.
	 */
	public boolean reading = false;
	public boolean paused = false;
	public boolean chapterListShown = false;
	public boolean menuShown = false;
	public boolean commentPanelShown = false;
	/**
	 * Guards against duplicate chapter list requests; set before requesting and cleared when
	 * action 42 answers.
	 */
	public boolean chapterListRequested = false;
	/**
	 * Set true as soon as a comment request is sent, which stops a second request while one is
	 * pending; action 45 resets it and onCommentResult sets it again only for a non-empty list.
	 */
	public boolean commentsLoaded = false;
	/**
	 * Gates movePage and showing the menu until onPageFinished, because both call JavaScript
	 * functions of the page.
	 */
	public boolean pageLoaded = false;
	/**
	 * Marks a request from the paging buttons, so onCommentResult scrolls to the first comment
	 * only in that case.
	 */
	public boolean commentPageMove = false;
	public DbManager db = null;
	/**
	 * The three per-chapter counters are reset by loadChapter and written into changeInfo for the
	 * chapter being left.
	 */
	public int newReadFlag = 0;
	public int commentDelta = 0;
	public int recommendFlag = 0;
	/**
	 * Keeps the very first loadChapter from adding a changeInfo record, since no chapter was open
	 * before it.
	 */
	public boolean firstLoad = true;
	/**
	 * Records "chapterNo,newRead,commentDelta,recommend" joined by '&', e.g. leaving chapter 3
	 * after one new comment and then chapter 4 unread gives "3,1,1,0&4,0,0,0".
	 */
	public String changeInfo = null;
	/**
	 * Dim amount from 0 to 100; the brightness bar and its label show 100 minus this value.
	 */
	public int dimLevel = 0;
	/**
	 * Set by onBackPressed so that onPause leaves the dim overlay alone and onDestroy hides it
	 * instead.
	 */
	public boolean finishing = false;
	public boolean firstTime = false;
	public boolean dimShown = false;
	public ThemeDialog themeDialog = null;
	public boolean fromMyList = false;
	/**
	 * Cached overlay permission result, checked again on each resume and when a brightness drag
	 * starts.
	 */
	public boolean canDrawOverlay = true;
	/**
	 * Last scroll state the page reported, so the floating button is toggled only when the state
	 * actually changes.
	 */
	public boolean atBottom = false;
	/**
	 * True when the configured menu gravity includes BOTTOM; only then is the floating button
	 * hidden at the end of the page.
	 */
	public boolean menuAtBottom = true;

	/**
	 * Handler created with the field initializer, so its messages are handled on the thread that
	 * builds the activity; it serves delayed tasks posted by this class.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Shows a generic server error toast, closes any loading dialog, and drops any queued
			// copies of this message so the error appears once.
			case 1024:
				showTextToastFor("서버에서 알 수 없는 오류가 발생하였습니다.", Toast.LENGTH_LONG);
				Dialog dialog = loadingDialog;
				if (dialog != null) {
					dialog.dismiss();
				}
				handler.removeMessages(1024);
				break;
			case 1280:
				// Posted 10ms after INFO_DATA, when the titles needed for the history record are
				// known, and only when the reader was not opened from the "MY" list.
				saveHistoryFor(WebNovelViewerActivity.this);
				break;
			// Fires once the ad time limit has passed: ads stop, and the ad bar is removed or its
			// count label refreshed from the user's loginCount, depending on
			// ApiClient.isAfterHide.
			case 1281:
				stopAds();
				if (ApiClient.isAfterHide(WebNovelViewerActivity.this, 2)) {
					View adLibBar = findViewById(R.id.ad_layout);
					if (adLibBar != null) {
						adLibBar.setVisibility(View.GONE);
					}
				}
				else {
					((TextView) findViewById(R.id.ad_count_text)).setText("" + ApiClient.getUserData(WebNovelViewerActivity.this).loginCount);
				}
				break;
			}
		}
	};

	/**
	 * Static one-line forwarders such as this one let the anonymous listeners call into the
	 * activity through an explicit reference.
	 */
	public static void saveHistoryFor(WebNovelViewerActivity activity) {
		activity.saveHistory();
	}

	public static void setMenuVisibleFor(WebNovelViewerActivity activity, boolean show) {
		activity.setMenuVisible(show);
	}

	public static void setCommentPanelVisibleFor(WebNovelViewerActivity activity, boolean show) {
		activity.setCommentPanelVisible(show);
	}

	public static boolean handleKeyFor(WebNovelViewerActivity activity, int keyCode) {
		return activity.handleKey(keyCode);
	}

	/**
	 * Does nothing when no overlay is shown, so repeated calls from onPause, onDestroy and
	 * setDimmed are harmless.
	 */
	public final void hideDimOverlay() {
		if (!dimShown) {
			return;
		}

		dimShown = false;
		ThemeDialog dialog = themeDialog;
		if (dialog != null) {
			dialog.hide(this);
		}
	}

	/**
	 * Needs an open database and both titles, which exist only after INFO_DATA, so calls made
	 * earlier do nothing; any database error is printed and swallowed.
	 */
	public final void saveHistory() {
		try {
			if (db != null && bookTitle != null && chapterTitle != null) {
				NovelHistory history = new NovelHistory();
				history.bookTitle = bookTitle;
				history.chapterTitle = chapterTitle;
				history.bookId = bookId.intValue();
				history.chapterNo = chapterNo;
				// Stored as history type 5 for every record this activity writes.
				history.type = 5;
				ReaderSettings.insertHistory(db, history);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Request code 256 is the one onActivityResult checks to unlock the comment input after a
	 * login.
	 */
	public final void openLogin() {
		Intent intent = new Intent(this, WebUserActivity.class);
		intent.putExtra("ONLY_LOGIN", true);
		startActivityForResult(intent, 256);
	}

	/**
	 * Returns true when the key was consumed. A paging key first closes an open overlay, one per
	 * press, in the order menu, comment panel, chapter list; e.g. volume down with the menu open
	 * only hides the menu. Only with nothing open does it turn the page.
	 */
	public final boolean handleKey(int keyCode) {
		boolean pagingKey = keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP
				|| keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER;

		/* 열려있는 패널이 있으면 먼저 닫는다. */
		if (menuShown && pagingKey) {
			setMenuVisible(false);
			return true;
		}

		if (commentPanelShown && pagingKey) {
			setCommentPanelVisible(false);
			return true;
		}

		if (chapterListShown && pagingKey) {
			setChapterListVisible(false);
			return true;
		}

		/* 이전 페이지 이동 */
		if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			// Up and volume-up page backward; down, volume-down and both enter keys page forward
			// below.
			movePage(false);
			return true;
		}

		/* 다음 페이지 이동 */
		if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_ENTER
				|| keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
			movePage(true);
			return true;
		}

		return false;
	}

	/**
	 * Only type 1 has any effect. The dialog and its views are inflated once and cached in fields,
	 * and every show resets the text, the title and the spam choice.
	 */
	public final void showReport(int type) {
		if (type == 1) {
			// Reporting needs a login and a non-zero user level; otherwise a confirm dialog offers
			// the login screen instead.
			if (!ApiClient.isLoggedIn() || ApiClient.getUserLevel() == 0) {
				showConfirmDialog("신고하기", "로그인후 이용 가능합니다.", "로그인", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						openLoginFor(WebNovelViewerActivity.this);
					}
				});
				return;
			}

			if (reportDialog == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = inflater.inflate(R.layout.dialog_report, null);

				reportUserText = (TextView) view.findViewById(R.id.report_user_text);
				reportTitleText = (TextView) view.findViewById(R.id.report_title_text);
				reportContentInput = (EditText) view.findViewById(R.id.report_content_input);
				reportTypeGroup = (RadioGroup) view.findViewById(R.id.report_type_group);

				AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("신고하기");
				builder.setView(view);

				DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						int reportType;
						// Maps the checked radio button to the report type sent as ptype; 0 is
						// used when no listed button is checked.
						switch (reportTypeGroup.getCheckedRadioButtonId()) {
						case R.id.report_type_spam:
							reportType = 1;
							break;
						case R.id.report_type_abuse:
							reportType = 2;
							break;
						case R.id.report_type_other:
							reportType = 3;
							break;
						default:
							reportType = 0;
							break;
						}

						// Report request with action 16; its answer reaches onReportResult through
						// case 16 of onCompleted. The uid parameter takes registeredTime from the
						// user data.
						ApiRequest request = new ApiRequest(16, apiClient.context, apiClient);
						request.addParam("uid", ApiClient.userData.registeredTime);
						request.addTextParam("key", ApiClient.userData.token);
						request.addParam("bid", bookId);
						request.addParam("cno", chapterNo);
						request.addParam("ptype", reportType);
						request.addTextParam("content", reportContentInput.getText().toString());
						request.method = "POST";
						request.setUrl(apiClient.apiUrls.get(16));
						request.execute();
					}
				};

				builder.setPositiveButton("신고", positiveListener);
				builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});

				reportDialog = builder.create();
				// Keeps the report button enabled only while the text has something other than
				// spaces.
				reportContentInput.addTextChangedListener(new TextWatcher() {

					public Button positiveButton = null;

					@Override
					public void afterTextChanged(Editable s) {
						try {
							// The button is looked up lazily, on the first edit, because the
							// dialog creates its buttons only when it is shown.
							if (positiveButton == null) {
								positiveButton = reportDialog.getButton(-1);
							}

							// Only plain spaces are removed, so "   " disables the button while "a
							// " or a lone newline enables it.
							String content = s.toString().replace(" ", "");
							positiveButton.setEnabled(content.length() > 0);
						}
						catch (Exception ignore) {
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}
				});
			}

			reportUserText.setText(ApiClient.getUserEmail(this));
			reportTitleText.setText("" + chapterTitle);
			reportContentInput.setText("");

			// The button is disabled after show() because getButton returns the button only once
			// the dialog is showing; the text watcher enables it again later.
			reportTypeGroup.check(R.id.report_type_spam);
			reportDialog.show();
			reportDialog.getButton(-1).setEnabled(false);
		}
	}

	public final void movePage(boolean next) {
		// Ignored until onPageFinished, because pageUp and pageDown are defined by the loaded
		// page.
		if (!pageLoaded) {
			return;
		}

		if (next) {
			webView.loadUrl("javascript:pageDown()");
		}
		else {
			webView.loadUrl("javascript:pageUp()");
		}
	}

	public final void setChapterListVisible(boolean isShow) {
		// Repeated calls with the same state return at once. Showing also asks for the chapter
		// list, which loadChapterList skips while a request is pending.
		if (chapterListShown == isShow) {
			return;
		}

		chapterListShown = isShow;
		if (isShow) {
			loadChapterList();
			chapterListPanel.setVisibility(View.VISIBLE);
			chapterListPanel.startAnimation(panelInAnimation);
		}
		else {
			// Hiding only animates; the shared panelOutAnimation listener sets GONE for whichever
			// panel's flag is now false.
			chapterListPanel.startAnimation(panelOutAnimation);
		}
	}

	public final void setMenuVisible(boolean isShow) {
		// The menu cannot open before the page has loaded, but it can always close.
		if (isShow && !pageLoaded) {
			return;
		}

		if (menuShown == isShow) {
			return;
		}

		menuShown = isShow;
		// Tells the page the new state as showedMenu(true) or showedMenu(false) before the native
		// views animate.
		webView.loadUrl("javascript:showedMenu(" + isShow + ")");

		if (isShow) {
			menuLayer.setVisibility(View.VISIBLE);
			topMenu.setVisibility(View.VISIBLE);
			bottomMenu.setVisibility(View.VISIBLE);

			topMenu.startAnimation(topMenuInAnimation);
			bottomMenu.startAnimation(bottomMenuInAnimation);
		}
		else {
			topMenu.startAnimation(topMenuOutAnimation);
			bottomMenu.startAnimation(bottomMenuOutAnimation);
		}
	}

	public final void setCommentPanelVisible(boolean isShow) {
		if (commentPanelShown == isShow) {
			return;
		}

		commentPanelShown = isShow;
		if (isShow) {
			// Comments load on the first show after each chapter load; commentsLoaded is set at
			// once so a quick re-open does not send a second request.
			if (!commentsLoaded) {
				commentsLoaded = true;
				findViewById(R.id.view_01fd).setVisibility(View.VISIBLE);
				apiClient.requestReplyList(bookId.longValue(), chapterNo, 1);
			}

			commentPanel.setVisibility(View.VISIBLE);
			commentPanel.startAnimation(panelInAnimation);
		}
		else {
			commentPanel.startAnimation(panelOutAnimation);
		}
	}

	/**
	 * Fallback path that turns on the ad layout and schedules the 1281 timeout only when the limit
	 * is over 10 seconds, as onCreate does.
	 */
	@Override
	public void onAdFallback() {
		findViewById(R.id.ad_layout).setVisibility(View.VISIBLE);
		initAds(R.id.ad_layout, "serverdata.txt", 3);
		showAd(false);

		int limit = ApiClient.getTimeLimitMillis(this, 2);
		if (limit > 10000) {
			handler.sendEmptyMessageDelayed(1281, limit);
		}

		findViewById(R.id.ad_count_text).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				findViewById(R.id.ad_layout).setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After the login screen closes, the comment input is unlocked only if the user is now
		// logged in with a non-zero level.
		if (requestCode == 256 && ApiClient.isLoggedIn() && ApiClient.getUserLevel() != 0) {
			commentInput.setHint("");
			commentInput.setEnabled(true);
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes overlays one at a time, in the order chapter list, menu, comment panel,
		// before it leaves the reader.
		if (chapterListShown) {
			setChapterListVisible(false);
			return;
		}

		if (menuShown) {
			setMenuVisible(false);
			return;
		}

		if (commentPanelShown) {
			setCommentPanelVisible(false);
			return;
		}

		// On leaving, the current chapter's reading time is sent and its record added to
		// changeInfo, the same way loadChapter does for a chapter being left.
		sendReadTime();
		if (changeInfo == null) {
			changeInfo = chapterNo + "," + newReadFlag + "," + commentDelta + "," + recommendFlag;
		}
		else {
			changeInfo = changeInfo + "&" + chapterNo + "," + newReadFlag + "," + commentDelta + "," + recommendFlag;
		}

		// The caller gets the last chapter number and the whole change log.
		Intent intent = new Intent();
		intent.putExtra("CHAPTER_NO", chapterNo);
		intent.putExtra("CHANGE_INFO", changeInfo);
		setResult(RESULT_OK, intent);
		// Tells onPause not to hide the dim overlay; onDestroy hides it instead.
		finishing = true;
		super.onBackPressed();
	}

	/**
	 * Applies the reader settings, builds every view and listener, configures the WebView bridge,
	 * loads the first chapter and sets up ads. Window flags are set before setContentView so the
	 * first layout already uses them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		keyPagingEnabled = ReaderSettings.isVolumeButtonEnabled(this);
		long idleTimeoutMsecs = ReaderSettings.getScreenOffTimeMillis(this);
		initIdleTimeout(idleTimeoutMsecs);
		// The screen stays on only when a screen-off timeout is configured; a value of 0 lets the
		// system timeout apply.
		if (idleTimeoutMsecs != 0L) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		statusBarVisible = ReaderSettings.isNovelAnnunciationSupported(this);
		if (!statusBarVisible) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setFullscreenMode(true);
		}

		// Masks the gravity with BOTTOM (0x50): BOTTOM|CENTER_HORIZONTAL (0x51) gives 0x50 and
		// true, while TOP (0x30) gives 0x10 and false.
		menuAtBottom = (Gravity.BOTTOM == (ReaderSettings.getMenuButtonGravity(this) & Gravity.BOTTOM));

		setContentView(R.layout.activity_web_novel_viewer);

		int brightness = ReaderSettings.brightness;
		// Values from 1 to 255 are scaled into the window's 0–1 range, e.g. 128 becomes about
		// 0.502; 0 or anything out of range keeps the system brightness.
		if (brightness > 0 && brightness <= 255) {
			Window window = getWindow();
			WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
			layoutParams.screenBrightness = brightness / 255.0F;
			window.setAttributes(layoutParams);
		}

		SharedPreferences pref = getSharedPreferences("WEB_NOVEL", Context.MODE_PRIVATE);
		// Defaults apply on first use: 16px text, light text on a dark background, and a
		// cache-clean time of 0, which triggers the daily cache clear below.
		fontSize = pref.getInt("FONT_SIZE", 16);
		fgColor = pref.getString("FG_COLOR", "E0E0E0");
		bgColor = pref.getString("BG_COLOR", "202020");
		cacheCleanTime = pref.getLong("CACHE_CLEAN", 0L);
		firstTime = pref.getBoolean("WEB_NOVEL_FIRST_TIME", true);

		openDb();

		imageLoader = ImageLoaderProvider.getInstance(this).imageLoader;

		panelInAnimation = AnimationUtils.loadAnimation(this, R.anim.panel_in);
		panelOutAnimation = AnimationUtils.loadAnimation(this, R.anim.panel_out);
		topMenuInAnimation = AnimationUtils.loadAnimation(this, R.anim.bottom_show);
		topMenuOutAnimation = AnimationUtils.loadAnimation(this, R.anim.bottom_hide);
		bottomMenuInAnimation = AnimationUtils.loadAnimation(this, R.anim.top_show);
		bottomMenuOutAnimation = AnimationUtils.loadAnimation(this, R.anim.top_hide);

		// The chapter list and the comment panel share this out animation, so its end checks both
		// flags and hides only the panel that should now be closed.
		panelOutAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (!chapterListShown) {
					chapterListPanel.setVisibility(View.GONE);
				}
				if (!commentPanelShown) {
					commentPanel.setVisibility(View.GONE);
				}
			}
		});

		// Only the top menu's out animation has a listener, and it hides the layer and both menus
		// together; the menuShown check keeps them visible if the menu was reopened while the
		// animation ran.
		topMenuOutAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (!menuShown) {
					menuLayer.setVisibility(View.GONE);
					topMenu.setVisibility(View.GONE);
					bottomMenu.setVisibility(View.GONE);
				}
			}
		});

		dimLevel = getSharedPreferences("common", Context.MODE_PRIVATE).getInt("NOVEL_SCREEN_BRIGHTNESS", 0);
		TextView tv = (TextView) findViewById(R.id.bright_text);
		// The label shows the brightness left after dimming, e.g. dimLevel 30 gives "(70%)".
		tv.setText(new StringBuilder("(").append(100 - dimLevel).append("%)").toString());

		SeekBar seekBar = (SeekBar) findViewById(R.id.brightness_bar);
		seekBar.setProgress(100 - dimLevel);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser) {
					// Only user drags count. Progress is turned back into a dim level, applied at
					// once to an open overlay and, when allowed, to the dim opacity.
					dimLevel = 100 - progress;
					((TextView) findViewById(R.id.bright_text)).setText("(" + progress + "%)");
					int level = dimLevel;
					if (dimShown) {
						ThemeDialog dialog = themeDialog;
						if (dialog != null) {
							dialog.setBrightness(level);
						}
					}

					if (canDrawOverlay) {
						setDimOpacity(dimLevel);
					}
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Permission is checked again only if it was missing, since it may have been
				// granted in the meantime.
				if (!canDrawOverlay) {
					canDrawOverlay = AppUtils.canDrawOverlay(WebNovelViewerActivity.this);
				}
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The level is saved to the "common" preferences when the drag ends, not on every
				// step, and then overlay permission is requested.
				int level = dimLevel;
				SharedPreferences common = getSharedPreferences("common", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = common.edit();
				editor.putInt("NOVEL_SCREEN_BRIGHTNESS", level);
				editor.commit();

				AppUtils.requestOverlayPermission(WebNovelViewerActivity.this);
			}
		});

		// This activity is both the context and the callback, so every response of this client
		// comes back through onCompleted.
		apiClient = new ApiClient(this, this);

		webView = (WebView) findViewById(R.id.web_view_3);
		loadingView = findViewById(R.id.loading_layout);
		chapterListPanel = findViewById(R.id.page_list_layout);
		chapterListView = (ListView) findViewById(R.id.chapter_list_view);
		menuLayer = findViewById(R.id.menu_layer);
		commentPanel = findViewById(R.id.comment_panel);
		topMenu = findViewById(R.id.top_menu);
		bottomMenu = findViewById(R.id.bottom_menu);
		commentListView = (ListView) findViewById(R.id.comment_list_view);
		fontSizeText = (TextView) findViewById(R.id.font_size_text);
		initFloatingButton((FrameLayout) findViewById(R.id.view_0181), new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				/* 로딩중에는 버튼클릭 불허 */
				if (loadingView.getVisibility() == View.VISIBLE) {
					return;
				}

				// An open chapter list is closed before the menu opens, so the two never stay open
				// together.
				if (!menuShown && chapterListShown) {
					setChapterListVisible(false);
				}
				setMenuVisible(!menuShown);
			}
		});

		// The comment input sits in a list header and the paging controls in a footer, both
		// non-selectable; the header shifts every list position by one.
		commentHeader = getLayoutInflater().inflate(R.layout.comment_header, null, false);
		commentFooter = getLayoutInflater().inflate(R.layout.list_load_more, null, false);
		commentInput = (EditText) commentHeader.findViewById(R.id.comment_input);
		commentLengthText = (TextView) commentHeader.findViewById(R.id.comment_length_text);
		commentSubmitButton = commentHeader.findViewById(R.id.comment_submit_button);

		commentPrevButton = commentFooter.findViewById(R.id.bottom_bar_view);
		commentNextButton = commentFooter.findViewById(R.id.next_page_button);
		commentPageText = (TextView) commentFooter.findViewById(R.id.status_text);

		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.next_page_button:
					// Each page step disables both buttons until the action 45 result re-enables
					// them, so clicks cannot pile up requests while one is pending.
					if (commentPageCount > commentPage) {
						++commentPage;

						commentPrevButton.setEnabled(false);
						commentNextButton.setEnabled(false);

						commentPageMove = true;
						apiClient.requestReplyList(bookId, chapterNo, commentPage);
					}
					break;
				case R.id.bottom_bar_view:
					if (commentPage > 1) {
						--commentPage;
						commentPrevButton.setEnabled(false);
						commentNextButton.setEnabled(false);

						commentPageMove = true;
						apiClient.requestReplyList(bookId, chapterNo, commentPage);
					}
					break;
				}
			}
		};

		commentPrevButton.setOnClickListener(clickListener);
		commentNextButton.setOnClickListener(clickListener);

		commentListView.addHeaderView(commentHeader, null, false);
		commentListView.addFooterView(commentFooter, null, false);

		comments = new Vector<CommentItem>();
		// The option button's tag holds the item position set in getView; clicks on other users'
		// comments are ignored, so only the author can delete.
		commentAdapter = new CommentListAdapter(this, comments, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int pos = (Integer) v.getTag();
				if (pos >= 0 && pos < comments.size()) {
					CommentItem data = comments.get(pos);
					if (data.uid != userId) {
						return; // 타유저의 아이템이면 취소
					}

					deleteCommentId = data.id;
					showDialog("댓글 삭제", "선택하신 댓글을 삭제하시겠습니까?", "삭제", "취소", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							commentListView.setEnabled(false);

							// Delete request with action 71; the current page number is sent with
							// it, and onCommentResult rebuilds the list from the answer.
							ApiRequest request = new ApiRequest(71, apiClient.context, apiClient);
							request.addParam("rid", deleteCommentId);
							request.addParam("uid", ApiClient.userData.registeredTime);
							request.addTextParam("key", ApiClient.userData.token);
							request.addParam("bid", bookId);
							request.addParam("no", chapterNo);
							request.addParam("page", commentPage);
							request.method = "POST";
							request.setUrl(apiClient.apiUrls.get(71));
							request.execute();
						}
					}, null);
				}
			}
		});
		commentListView.setAdapter(commentAdapter);
		commentListView.setFooterDividersEnabled(false);

		commentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Removes the header row from the position so it indexes comments directly.
				--position;

				if (position >= 0 && position < comments.size()) {
					CommentItem data = comments.get(position);
					if (data.deleted) {
						showTextToast("삭제된 댓글입니다.");
						return;
					}

					// A comment whose fields failed to parse keeps a null uploadTime and gets the
					// "nonexistent user" toast instead of a dialog.
					if (data.uploadTime != null && !data.uploadTime.isEmpty()) {
						selectedCommentIndex = position;
						// Someone else's comment opens the reply dialog; one's own opens the edit
						// dialog.
						showCommentDialog(data, userId != data.uid);
						return;
					}

					showTextToast("존재치 않는 사용자입니다.");
				}
			}
		});

		// Logged-out users or users with level 0 see a hint and a disabled input; onActivityResult
		// and action 4 unlock it again.
		if (!ApiClient.isLoggedIn() || ApiClient.getUserLevel() == 0) {
			commentInput.setHint("로그인후 이용 가능합니다.");
			commentInput.setEnabled(false);
		}

		commentInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only shows the length against 500; it does not limit the input.
				int nTextLength = s.length();
				commentLengthText.setText(nTextLength + "/500");
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
		});

		commentSubmitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = commentInput.getText().toString();
				// Text made only of spaces is not sent; otherwise it is trimmed, and the button
				// and list stay disabled until the action 70 result.
				if (content.replace(" ", "").length() <= 0) {
					return;
				}

				content = content.trim();
				commentSubmitButton.setEnabled(false);
				commentListView.setEnabled(false);
				// The zero group values, zero parent id and empty name make this a top-level
				// comment; replies pass the target's values from the comment dialog.
				apiClient.requestReplyAdd(bookId.longValue(), chapterNo, 0, 0, 0, 0L, "", content);
			}
		});

		fontSizeText.setText(new StringBuilder("글자 크기 (").append(fontSize).append("px)").toString());

		SeekBar fontSizeBar = (SeekBar) findViewById(R.id.font_size_bar);
		// Example: a 16px font sets progress 6; the listener adds 10 back before comparing and
		// saving.
		fontSizeBar.setProgress(fontSize - 10);
		fontSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				progress = progress + 10;
				fontSizeText.setText("글자 크기 (" + progress + "px)");
				// Returns early when the size did not change, so no JavaScript call or preference
				// write happens.
				if (fontSize == progress) {
					return;
				}

				fontSize = progress;
				webView.loadUrl(new StringBuilder("javascript:fontSizeChange('").append(fontSize).append("px')").toString());

				saveViewerSettings(WebNovelViewerActivity.this);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		// Any touch on the layer behind the menu closes it; returning false lets the touch go on
		// to other views.
		menuLayer.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				setMenuVisibleFor(WebNovelViewerActivity.this, false);
				return false;
			}
		});

		chapterListPanel.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				setChapterListVisibleFor(WebNovelViewerActivity.this, false);
				return false;
			}
		});

		View.OnClickListener colorClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Four fixed themes; any other id returns before the page or the preferences are
				// changed.
				switch (v.getId()) {
				case R.id.theme_dark_button:
					fgColor = "E0E0E0";
					bgColor = "202020";
					break;
				case R.id.theme_light_button:
					fgColor = "202020";
					bgColor = "F0F0F0";
					break;
				case R.id.theme_green_button:
					fgColor = "F0F0F0";
					bgColor = "006400";
					break;
				case R.id.theme_pink_button:
					fgColor = "202020";
					bgColor = "FFDFEA";
					break;
				default:
					return;
				}

				webView.loadUrl(new StringBuilder("javascript:colorChange('#").append(fgColor).append("','#").append(bgColor).append("')").toString());
				saveViewerSettings(WebNovelViewerActivity.this);
			}
		};

		findViewById(R.id.theme_dark_button).setOnClickListener(colorClick);
		findViewById(R.id.theme_light_button).setOnClickListener(colorClick);
		findViewById(R.id.theme_green_button).setOnClickListener(colorClick);
		findViewById(R.id.theme_pink_button).setOnClickListener(colorClick);

		View.OnClickListener onClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each menu button closes the menu first and then runs its action.
				setMenuVisibleFor(WebNovelViewerActivity.this, false);
				switch (v.getId()) {
				case R.id.chapter_list_button:
					setChapterListVisible(true);
					break;
				case R.id.next_chapter_button:
					moveToNextChapter(WebNovelViewerActivity.this, chapterNo);
					break;
				case R.id.prev_chapter_button:
					moveToPrevChapter(WebNovelViewerActivity.this, chapterNo);
					break;
				case R.id.comment_button:
					setCommentPanelVisibleFor(WebNovelViewerActivity.this, true);
					break;
				default:
					return;
				}
			}
		};

		chapterListButton = findViewById(R.id.chapter_list_button);
		commentButton = findViewById(R.id.comment_button);
		prevChapterButton = findViewById(R.id.prev_chapter_button);
		nextChapterButton = findViewById(R.id.next_chapter_button);

		chapterListButton.setOnClickListener(onClick);
		commentButton.setOnClickListener(onClick);
		prevChapterButton.setOnClickListener(onClick);
		nextChapterButton.setOnClickListener(onClick);

		chapters = new Vector<ChapterItem>();
		chapterAdapter = new ChapterListAdapter(this, chapters);
		chapterListView.setAdapter(chapterAdapter);
		chapterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ChapterItem data = chapters.get(position);
				// Picking the chapter already shown only closes the list without reloading it.
				if (chapterNo != data.no) {
					loadChapter(data.no);
				}

				setChapterListVisible(false);
			}
		});

		// Order matters: the loading view is brought forward last so it covers the chapter list
		// panel.
		chapterListPanel.bringToFront();
		loadingView.bringToFront();

		Intent intent = getIntent();
		bookId = intent.getLongExtra("BOOK_ID", 0L);
		chapterNo = intent.getIntExtra("CHAPTER_NO", 0);
		// A chapter saved by onSaveInstanceState takes priority over the intent extra, unless it
		// is 0.
		if (savedInstanceState != null) {
			int savedChapterNo = savedInstanceState.getInt("CHAPTER_NO");
			if (savedChapterNo != 0) {
				chapterNo = savedChapterNo;
			}
		}

		String fromStr = intent.getStringExtra("FROM");

		// A launch from a GCM notification starts a login when the user is not logged in.
		if (fromStr != null && fromStr.equals("GCM")) {
			if (!ApiClient.isLoggedIn()) {
				apiClient.startLogin(this, false);
			}
		}

		fromMyList = false;
		if (fromStr != null && fromStr.equals("MY")) {
			fromMyList = true;
		}

		userId = ApiClient.getUserId(this);
		userKey = ApiClient.getUserKey(this);

		webView.setLongClickable(true);
		webView.setBackgroundColor(0xFF000000);
		WebSettings webSettings = webView.getSettings();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			webSettings.setSafeBrowsingEnabled(false);
		}

		// JavaScript must stay enabled: the activity drives the page through javascript: URLs and
		// the page reports back through alerts.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setDomStorageEnabled(true);

		/* 하루에 한 번 웹뷰 캐시를 비운다. */
		boolean cacheClean = false;
		try {
			long lastCache = cacheCleanTime;
			cacheCleanTime = new Date().getTime();
			// Clears the cache at most once per 86,400,000 ms. The new time is stored only when a
			// clear happens, so the 24-hour window runs from the last clear; the default of 0
			// clears on first launch.
			if (cacheCleanTime - lastCache > 1000 * 60 * 60 * 24) {
				cacheClean = true;
			}
		}
		catch (Exception ignore) {
		}

		if (cacheClean) {
			SharedPreferences pre = getSharedPreferences("WEB_NOVEL", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pre.edit();
			editor.putLong("CACHE_CLEAN", cacheCleanTime);
			editor.commit();
			webView.clearCache(true);
		}

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			webView.setVerticalScrollbarOverlay(true);
		}

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// 로딩 프로그레스
			}

			// The page's alert() calls act as a message channel in the form "COMMAND:payload".
			// Every alert is confirmed and returns true, so no dialog is ever shown, and messages
			// without a colon are ignored.
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				String[] command = message.split(":");
				try {
					if (command.length >= 2) {
						// Joins the extra pieces back into the payload, so "SCROLL:NOT BOTTOM"
						// stays intact and "X:a:b" gives the payload "a:b".
						for (int i = 2; i < command.length; ++i) {
							command[1] += ":" + command[i];
						}

						// INFO_DATA arrives once the page is ready: it starts reading time, shows
						// the floating button and fills the chapter details.
						if (command[0].equals("INFO_DATA")) {
							atBottom = false;
							setFloatingVisible(true);

							readStartTime = System.currentTimeMillis();
							reading = true;

							// The payload splits on the fixed separator into comment count, last
							// chapter number, chapter title and book title; a payload with fewer
							// than four parts is skipped, and a number that fails to parse is
							// caught below.
							String[] datas = command[1].split("_20650205_");
							if (datas != null && datas.length >= 4) {
								commentCount = Integer.parseInt(datas[0]);
								lastChapterNo = Integer.parseInt(datas[1]);
								chapterTitle = datas[2];
								bookTitle = datas[3];

								if (!fromMyList) {
									handler.sendEmptyMessageDelayed(1280, 10L);
								}

								((TextView) commentButton).setText("댓글 " + commentCount);
								setNavButtonEnabled(chapterListButton, true);
								setNavButtonEnabled(commentButton, true);
								// The previous button is enabled only after chapter 1, and the
								// next button only when the server reports a later last chapter;
								// loadChapter disabled all four.
								if (chapterNo > 1) {
									setNavButtonEnabled(prevChapterButton, true);
								}

								if (lastChapterNo > chapterNo) {
									setNavButtonEnabled(nextChapterButton, true);
								}

								if (chapters != null) {
									// With the list newest first, a first entry that differs from
									// lastChapterNo means new chapters exist, so the list is
									// fetched again.
									if (chapters.size() > 0 && chapters.get(0).no != lastChapterNo) {
										apiClient.requestAllChapters(bookId.longValue());
									}
								}
							}
						}
						else if (command[0].equals("HEART_GIVE_CLICK")) {
							// Giving hearts needs a login; with no hearts left, the user is
							// offered the BuyActivity screen, which gets this client's web key.
							if (ApiClient.isLoggedIn() && ApiClient.getUserLevel() != 0) {
								if (ApiClient.getHeartCount() <= 0) {
									showConfirmDialogFor(WebNovelViewerActivity.this, "하트 구매", "하트를 구매하여 후원이 가능하며, 구매수익중 일부가 후원작품의 작가에게 지급됩니다.\n\n하트를 구매하러 가시겠습니까?", "구매", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											Intent intent = new Intent(WebNovelViewerActivity.this, BuyActivity.class);
											intent.putExtra("CALL", "NOVEL");
											intent.putExtra("BUY_KEY", apiClient.webKey);
											startActivity(intent);
										}
									});
								}
								else {
									showHeartDialog(WebNovelViewerActivity.this);
								}
							}
							else {
								showConfirmDialogFor(WebNovelViewerActivity.this, "후원하기", "로그인후 이용 가능합니다.", "로그인", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										openLoginFor(WebNovelViewerActivity.this);
									}
								});
							}
						}
						else if (command[0].equals("RECOMMAND")) {
							apiClient.requestRecommend(bookId.longValue(), chapterNo);
						}
						else if (command[0].equals("PAGE_MOVE")) {
							// Page navigation codes: 1 chapter list, 2 previous chapter, 3 next
							// chapter, 4 comments; any other value is ignored.
							switch (Integer.parseInt(command[1])) {
							case 3:
								moveToNextChapter(WebNovelViewerActivity.this, chapterNo);
								break;
							case 2:
								moveToPrevChapter(WebNovelViewerActivity.this, chapterNo);
								break;
							case 1:
								setChapterListVisibleFor(WebNovelViewerActivity.this, true);
								break;
							case 4:
								setCommentPanelVisibleFor(WebNovelViewerActivity.this, true);
								break;
							default:
								break;
							}
						}
						else if (command[0].equals("NOVEL_CLICK")) {
							// A tap on the text toggles the menu only when the page animation
							// setting is on.
							if (ReaderSettings.isPageAnimation(WebNovelViewerActivity.this)) {
								setMenuVisible(!menuShown);
							}
						}
						else if (command[0].equals("SHOW_MENU")) {
							int showmenu = Integer.parseInt(command[1]);
							setMenuVisibleFor(WebNovelViewerActivity.this, showmenu != 0);
						}
						else if (command[0].equals("PROSECUTION_CLICK")) {
							showReportFor(WebNovelViewerActivity.this, 1);
						}
						else if (command[0].equals("UPDATE_APP")) {
							Intent playStoreOpen = new Intent(Intent.ACTION_VIEW);
							playStoreOpen.setData(Uri.parse("market://details?id=" + getPackageName()));
							startActivity(playStoreOpen);
						}
						else if (command[0].equals("SCROLL")) {
							// At the bottom the floating button is hidden only when the menu sits
							// at the bottom; atBottom makes repeated reports change nothing.
							if (command[1].equals("BOTTOM")) {
								if (!atBottom && menuAtBottom) {
									setFloatingVisible(false);
								}
								atBottom = true;
							}
							else {
								if (command[1].equals("NOT BOTTOM")) {
									if (atBottom && menuAtBottom) {
										setFloatingVisible(true);
									}
									atBottom = false;
								}
							}
						}
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}

				result.confirm();
				return true;
			}
		});

		webView.setWebViewClient(new WebViewClient() {

			/* 서버 주소가 아닌 링크는 외부 앱으로 연다. */
			public final boolean openExternal(String url) {
				// URLs under the server address, and null, stay in the WebView. Any other URL goes
				// to an outside app and returns true, so the WebView never loads it, even when no
				// app can open it.
				boolean isInnerLink = url != null ? url.startsWith(ApiClient.getServerAddress(WebNovelViewerActivity.this)) : true;
				if (isInnerLink) {
					return false;
				}

				Intent burl = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				try {
					startActivity(burl);
				} catch (android.content.ActivityNotFoundException e) {
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				loadingView.setVisibility(View.GONE);
				// From here on paging and the menu work; newReadFlag marks the chapter as newly
				// read if it was not in local history before this load.
				pageLoaded = true;
				if (!alreadyRead) {
					newReadFlag = 1;
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				loadingView.setVisibility(View.VISIBLE);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return openExternal(url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				return openExternal(request.getUrl().toString());
			}
		});

		// Loads the start chapter before ads and the chapter list are set up, so the page request
		// goes out first.
		loadChapter(chapterNo);

		boolean premium = ApiClient.isPremium(this);
		// Ads run for non-premium users when the ad flag check passes, and the 1281 timeout is
		// scheduled only for limits over 10 seconds; otherwise the ad layout is hidden.
		if (ApiClient.isAdFlagBelow5000(this) && !premium) {
			initAds(R.id.ad_layout, "serverdata.txt", 3);
			showAd(true);

			int limit = ApiClient.getTimeLimitMillis(this, 2);
			if (limit > 10000) { // 최소 10초이상 인경우
				handler.sendEmptyMessageDelayed(1281, limit);
			}

			findViewById(R.id.ad_count_text).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					findViewById(R.id.ad_layout).setVisibility(View.GONE);
				}
			});
		}
		else {
			findViewById(R.id.ad_layout).setVisibility(View.GONE);

			if (ApiClient.isAdFlagBelow5000(this) && premium) {
				scheduleKeepAlive();
			}
		}
		loadChapterList();

		// The menu hint toast appears once, and the flag is saved so later launches skip it.
		if (firstTime) {
			showResToastFor(R.string.msg_click_for_menu, Toast.LENGTH_LONG);

			/* for 웹뷰어 최초 실행 시 상태값 설정 */
			SharedPreferences preb = getSharedPreferences("WEB_NOVEL", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preb.edit();
			editor.putBoolean("WEB_NOVEL_FIRST_TIME", false);
			editor.commit();
		}

		setPenListener(new SpenEventListener() {
			@Override
			public void onEvent(SpenEvent spenEvent) {
				ButtonEvent buttonEvent = new ButtonEvent(spenEvent);
				// Pen button action 1 is handled like volume-down: it closes an open overlay or
				// turns to the next page, whatever the key paging setting.
				if (buttonEvent.getAction() == 1) {
					handleKeyFor(WebNovelViewerActivity.this, KeyEvent.KEYCODE_VOLUME_DOWN);
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		closeDb();
		if (finishing) {
			hideDimOverlay();
		}

		// Pending error and ad-timeout messages are removed so they cannot run after the views are
		// gone.
		handler.removeMessages(1024);
		handler.removeMessages(1281);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When key paging is off, every key gets the default handling.
		if (!keyPagingEnabled) {
			return super.onKeyDown(keyCode, event);
		}

		if (handleKey(keyCode)) {
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (!keyPagingEnabled) {
			return super.onKeyUp(keyCode, event);
		}

		// The release of a paging key is consumed too, so the up event of a key handled in
		// onKeyDown is not passed on.
		if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
				|| keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
			return true;
		}

		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
		super.onMultiWindowModeChanged(isInMultiWindowMode);
		// Entering multi-window dims through setDimmed, which hides the overlay; leaving it shows
		// the overlay again.
		setDimmed(isInMultiWindowMode);
	}

	@Override
	public void onPause() {
		// The database is closed on every pause and reopened in onResume.
		closeDb();
		if (!finishing) {
			hideDimOverlay();
		}

		paused = true;
		// Start of the paused span; onResume adds its length to pausedDuration so sendReadTime
		// leaves it out.
		pauseTime = System.currentTimeMillis(); /* 일시중지시 시작시간 */
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onPause();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (!menuShown && chapterListShown) {
			setChapterListVisible(false);
		}

		// The options key toggles the in-app menu; returning false keeps the system options menu
		// from showing.
		setMenuVisible(!menuShown);
		return false;
	}

	@Override
	public void onResume() {
		if (paused) {
			long duration = System.currentTimeMillis() - pauseTime; // 일시중지된 시간
			// Example: a pause at t and a resume at t + 30,000 ms add 30 seconds; a zero or
			// negative span from a clock change is ignored.
			if (duration > 0L) {
				pausedDuration += duration;
			}

			paused = false;
		}

		updateFloatingButton();

		boolean annunciationsSupported = ReaderSettings.isNovelAnnunciationSupported(this);
		// The status bar setting may have changed in another screen, so the fullscreen state is
		// applied again only when it differs.
		if (annunciationsSupported != statusBarVisible) {
			statusBarVisible = annunciationsSupported;
			if (statusBarVisible) {
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				setFullscreenMode(false);
			}
			else {
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
				setFullscreenMode(true);
			}
		}

		canDrawOverlay = AppUtils.canDrawOverlay(this);
		// The dim overlay comes back only outside multi-window, the same rule setDimmed keeps.
		if (!AppUtils.isInMultiWindow(this)) {
			if (canDrawOverlay) {
				setDimOpacity(dimLevel);
			}
			showDimOverlay(dimLevel);
		}

		openDb();
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saves the chapter now shown so onCreate can restore it after the activity is recreated.
		if (outState != null) {
			outState.putInt("CHAPTER_NO", chapterNo);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		int h = webView.getHeight();
		if (h > 500) {
			int topGap = (h / 20);
			int bottomGap = (h / 5);
		}
	}

	@Override
	public void reloadAds() {
		// Reapplies the idle timeout and the keep-screen-on flag from the current setting, the
		// same way onCreate does.
		long timeout = ReaderSettings.getScreenOffTimeMillis(this);
		initIdleTimeout(timeout);
		if (timeout != 0L) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	/* 읽은 시간(초)을 서버로 보낸다. */
	public final void sendReadTime() {
		// Skips the call when reading has not started since the last send.
		if (!reading) {
			return;
		}

		// Elapsed time minus paused time, in whole seconds, e.g. 95,000 ms since start with 20,000
		// ms paused gives 75. Under one second nothing is sent, but the state is still reset.
		int usedTime = (int) ((System.currentTimeMillis() - readStartTime - pausedDuration) / 1000L);
		if (usedTime > 0) {
			// Read-time request with action 63; onCompleted has no case for it, so its answer is
			// ignored.
			ApiRequest request = new ApiRequest(63, apiClient.context, apiClient);
			request.addParam("uid", ApiClient.userData.registeredTime);
			request.addTextParam("key", ApiClient.userData.token);
			request.addParam("bid", bookId);
			request.addParam("no", chapterNo);
			request.addParam("use_second", usedTime);
			request.method = "POST";
			request.setUrl(apiClient.apiUrls.get(63));
			request.execute();
		}

		reading = false;
		pausedDuration = 0L;
	}

	public final void closeDb() {
		try {
			// Safe to call when already closed; db is set to null so openDb knows it must reopen.
			if (db == null) {
				return;
			}

			db.close();
			db = null;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void loadChapterList() {
		// Skips the request while one is pending; the action 42 result clears the flag and hides
		// the spinner.
		if (chapterListRequested) {
			return;
		}

		chapterListRequested = true;
		findViewById(R.id.view_01fa).setVisibility(View.VISIBLE);
		apiClient.requestAllChapters(bookId.longValue());
	}

	public final void openDb() {
		DbManager manager;
		try {
			// Does nothing when already open. If the manager's inner handle is still null after
			// open(), it is opened again.
			if (db != null) {
				return;
			}

			db = new DbManager(this);
			db.open();
			manager = db;
			if (manager.db == null) {
				manager.open();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			return;
		}

		// Each open trims novel_history to its 1000 newest rows by rtime; a failure here is
		// ignored.
		try {
			// 최근 1000개만 남긴다.
			manager.db.execSQL("DELETE FROM novel_history WHERE rtime not in (SELECT rtime FROM novel_history ORDER BY rtime DESC limit 1000)");
		}
		catch (Exception ignore) {
		}
	}

	public static void setChapterListVisibleFor(WebNovelViewerActivity activity, boolean show) {
		activity.setChapterListVisible(show);
	}

	public static void moveToNextChapter(WebNovelViewerActivity activity, int chapter) {
		// The list is newest first, so the next chapter is the entry before the current one.
		// Example: list [12, 11, 10] and chapter 11 give 12. A chapter not found or already at
		// index 0 leaves next at 0 and shows a toast; an empty list means it is still loading.
		if (activity.chapters.size() > 0) {
			int next = 0;
			mainloop: for (int i = 0; i < activity.chapters.size(); i++) {
				ChapterItem data = activity.chapters.get(i);
				if (data.no == chapter) {
					if ((i - 1) >= 0) {
						next = activity.chapters.get(i - 1).no;
					}
					break mainloop;
				}
			}

			if (next <= 0) {
				activity.showTextToast("다음회차가 존재치 않습니다.");
				return;
			}

			activity.loadChapter(next);
			return;
		}

		activity.showTextToast("회차목록 로딩중입니다.\n잠시후 다시 시도하세요.");
	}

	public static void openLoginFor(WebNovelViewerActivity activity) {
		activity.openLogin();
	}

	/**
	 * The dialog is built once and reused. Each show clears the amount and fills the spinner with
	 * one entry per heart, capped at 100, e.g. 250 hearts give "♥ X 1" to "♥ X 100". The give
	 * button starts disabled after show.
	 */
	public static void showHeartDialog(WebNovelViewerActivity activity) {
		if (activity.heartDialog == null) {
			LayoutInflater li = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = li.inflate(R.layout.dialog_heart, null);
			activity.heartAmountInput = (EditText) view.findViewById(R.id.heart_amount_input);
			activity.heartMessageInput = (EditText) view.findViewById(R.id.report_content_input);
			activity.heartSpinner = (Spinner) view.findViewById(R.id.heart_spinner);

			AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("후원하기");
			builder.setView(view);

			DialogInterface.OnClickListener positiveListener = new CommentSubmitListener(activity);

			builder.setPositiveButton("후원", positiveListener);
			builder.setNegativeButton(R.string.cancel, new ClearTextListener(activity));

			activity.heartDialog = builder.create();
			activity.heartAmountInput.addTextChangedListener(new PinTextWatcher(activity));
		}

		activity.heartAmountInput.setText("");

		int count = ApiClient.getHeartCount();
		if (count > 100) { // 한번에 최대 100개까지
			count = 100;
		}

		String[] datas = new String[count];

		for (int i = 0; i < count; i++) {
			datas[i] = new StringBuilder("♥ X ").append(i + 1).toString();
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, datas);
		adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		activity.heartSpinner.setAdapter(adapter);
		activity.heartSpinner.setSelection(0);

		activity.heartDialog.show();
		activity.heartDialog.getButton(-1).setEnabled(false);
	}

	public static void showConfirmDialogFor(WebNovelViewerActivity activity, String title, String message, String positiveText, DialogInterface.OnClickListener positiveListener) {
		activity.showConfirmDialog(title, message, positiveText, positiveListener);
	}

	public static void showReportFor(WebNovelViewerActivity activity, int type) {
		activity.showReport(type);
	}

	/**
	 * Generic two-button dialog; a null listener just closes the dialog.
	 */
	public final void showDialog(String title, String message, String positiveText, String negativeText, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(title);
		builder.setMessage(message);
		builder.setNegativeButton(negativeText, negativeListener);
		builder.setPositiveButton(positiveText, positiveListener);
		builder.create().show();
	}

	public final void showDimOverlay(int level) {
		/* 다른 앱 위에 표시 권한이 없으면 처리하지 않는다. */
		if (!AppUtils.canDrawOverlay(this)) {
			return;
		}

		if (dimShown) {
			return;
		}

		if (themeDialog == null) {
			themeDialog = new ThemeDialog();
		}

		themeDialog.show(this, level);
		dimShown = true;
	}

	public final void onRecommendResult(int statusCode, Object data) throws JSONException {
		// Status 404 and status 0 or null data get connection toasts. Result 1 sets recommendFlag,
		// which goes into changeInfo; 600 means already recommended.
		if (statusCode == 404) {
			showTextToast("서버에 접속할 수 없습니다.\n잠시후 시도해주세요.");
		}
		else if (statusCode == 0 || data == null) {
			showTextToast("인터넷 연결상태를 확인하세요.");
		}
		else {
			JSONObject json = new JSONObject((String) data);
			int result = json.getInt("result");
			if (result == 1) {
				recommendFlag = 1;
			}
			else if (result == 600) {
				showTextToast("이미 추천된 소설입니다.");
			}
			else {
				showTextToast("[ERROR] " + result + "\n서버오류로 추천이 처리되지 않았습니다!");
			}
		}
	}

	public static void saveViewerSettings(WebNovelViewerActivity activity) {
		// Font size and both colors are saved together whenever either one changes.
		SharedPreferences.Editor editor = activity.getSharedPreferences("WEB_NOVEL", Context.MODE_PRIVATE).edit();
		editor.putInt("FONT_SIZE", activity.fontSize);
		editor.putString("FG_COLOR", activity.fgColor);
		editor.putString("BG_COLOR", activity.bgColor);
		editor.commit();
	}

	public final void showCommentDialog(CommentItem data, boolean isReComment) {
		// 레이아웃을 읽어들임
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_comment, null);

		// for 답글 등록 처리
		isReply = isReComment;
		// A new dialog is built on every call. For a reply it shows the target's photo, name and
		// text; for an edit those views are hidden and the input is filled with the current text,
		// cursor at the end.
		AlertDialog.Builder builder;

		if (isReComment) {
			builder = new AlertDialog.Builder(this).setTitle("답글 등록");
		}
		else {
			builder = new AlertDialog.Builder(this).setTitle("댓글 수정");
		}

		// 레이아웃 설정
		builder.setView(view);
		commentDialogInput = (EditText) view.findViewById(R.id.comment_input);
		if (isReComment) {
			NetworkImageView writerPhoto = (NetworkImageView) view.findViewById(R.id.writer_photo);
			writerPhoto.setDefaultImageResId(R.drawable._user_face);
			writerPhoto.setImageUrl(data.path, imageLoader);

			((TextView) view.findViewById(R.id.name_2)).setText(data.name);
			((TextView) view.findViewById(R.id.content_2)).setText(data.content);
		}
		else {
			view.findViewById(R.id.view_0152).setVisibility(View.GONE);
			view.findViewById(R.id.reply_icon).setVisibility(View.GONE);
			commentDialogInput.setText(data.content);
			commentDialogInput.setSelection(data.content.length());
		}

		// '취소버튼 설정'
		builder.setNegativeButton("취소", null);

		DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The index is checked again because the list may have been reloaded while the
				// dialog was open; input made only of spaces sends nothing, though the dialog
				// still closes.
				if (selectedCommentIndex < 0 || selectedCommentIndex >= comments.size()) {
					return;
				}

				CommentItem item = comments.get(selectedCommentIndex);
				editedCommentText = commentDialogInput.getText().toString();
				if (editedCommentText.replace(" ", "").length() <= 0) {
					return;
				}

				editedCommentText = editedCommentText.trim();
				commentListView.setEnabled(false);
				if (isReply) {
					// The reply carries the target's group number, depth and order plus its id and
					// name, so the server can place it under that comment.
					apiClient.requestReplyAdd(bookId, chapterNo, item.groupNumber, item.groupDepth, item.groupOrder, item.id, item.name, editedCommentText);
				}
				else {
					// Edit request with action 72; case 72 of onCompleted updates the item in
					// place.
					ApiRequest request = new ApiRequest(72, apiClient.context, apiClient);
					request.addParam("rid", item.id);
					request.addParam("uid", ApiClient.userData.registeredTime);
					request.addTextParam("key", ApiClient.userData.token);
					request.addParam("bid", bookId);
					request.addParam("no", chapterNo);
					request.addTextParam("content", editedCommentText);
					request.method = "POST";
					request.setUrl(apiClient.apiUrls.get(72));
					request.execute();
				}
			}
		};

		builder.setPositiveButton("등록", positiveListener);

		Dialog dialog = builder.create();
		// Asks for the soft keyboard to be shown as soon as the dialog appears.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		dialog.show();
	}

	/**
	 * The list is replaced only when the server returns entries; an empty list keeps the old one.
	 */
	public final void onChapterListResult(int statusCode, Object data) throws JSONException {
		if (statusCode == 404) {
			showTextToast("서버에 접속할 수 없습니다.\n잠시후 시도해주세요.");
		}
		else if (statusCode == 0 || data == null) {
			showTextToast("인터넷 연결상태를 확인하세요.");
		}
		else {
			JSONObject json = new JSONObject((String) data);
			int result = json.getInt("result");
			if (result != 1) {
				showTextToastFor("오류가 발생하였습니다.\n[Error Code :" + result + "]", Toast.LENGTH_LONG);
				return;
			}

			JSONArray jlist = json.getJSONObject("data").getJSONArray("list");
			if (jlist.length() != 0) {
				int size = jlist.length();
				chapters.clear();
				for (int i = 0; i < size; ++i) {
					JSONObject dataJson = jlist.getJSONObject(i);
					ChapterItem item = new ChapterItem();
					item.no = dataJson.getInt("no");
					item.showNo = dataJson.getInt("show_no");
					item.type = dataJson.getInt("ctype");
					item.title = dataJson.getString("title");
					chapters.add(item);
				}

				if (size > 0) {
					chapterAdapter.notifyDataSetChanged();
				}

				// Setting the flag again after a successful load makes later loadChapterList calls
				// skip the request; after that only the INFO_DATA staleness check fetches the list
				// again.
				chapterListRequested = true;
			}
		}
	}

	/**
	 * Switches to another chapter. Order matters: the record and reading time belong to the
	 * chapter being left, so both are taken before chapterNo changes.
	 */
	public void loadChapter(int chapter) {
		if (!firstLoad) {
			if (changeInfo == null) {
				changeInfo = chapterNo + "," + newReadFlag + "," + commentDelta + "," + recommendFlag;
			}
			else {
				changeInfo += "&" + chapterNo + "," + newReadFlag + "," + commentDelta + "," + recommendFlag;
			}
		}
		firstLoad = false;
		newReadFlag = 0;
		commentDelta = 0;
		recommendFlag = 0;

		// The time read so far belongs to the chapter being left, so it is sent before the switch.
		sendReadTime();
		chapterNo = chapter;

		// Navigation stays disabled until the new page reports INFO_DATA, which enables the
		// allowed buttons again.
		setNavButtonEnabled(chapterListButton, false);
		setNavButtonEnabled(commentButton, false);
		setNavButtonEnabled(nextChapterButton, false);
		setNavButtonEnabled(prevChapterButton, false);

		pageLoaded = false;
		commentsLoaded = false;
		commentFooter.setVisibility(View.GONE);
		commentSubmitButton.setEnabled(true);
		commentInput.setText("");

		/* 읽은 기록이 없으면 히스토리에 추가한다. */
		long id = bookId;
		int no = chapterNo;
		boolean read = true;
		// A chapter missing from local history is inserted and counts as unread; a database error
		// also counts as unread.
		try {
			Cursor cursor = db.query("SELECT * FROM novel_history WHERE bid=" + id + " AND no=" + no);
			if (cursor.getCount() > 0) {
				cursor.close();
			}
			else {
				cursor.close();
				db.execute("INSERT INTO novel_history(bid, no) VALUES(" + id + "," + no + ")");
				read = false;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			read = false;
		}
		alreadyRead = read;

		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("user_already_read", alreadyRead ? "1" : "0");
		headers.put("uid", "" + ApiClient.getUserId(this));
		headers.put("key", userKey);

		// The version code and the encrypted device string are computed once and reused for later
		// chapter loads.
		if (versionCode == 0) {
			try {
				versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
			}
			catch (PackageManager.NameNotFoundException ignore) {
			}
		}

		if (deviceToken == null) {
			deviceToken = AesCrypto.encrypt(versionCode + "android" + Build.MODEL);
		}

		headers.put("call_type", (fromMyList) ? "my" : "book");
		headers.put("app_package_name", "" + getPackageName());
		headers.put("platform_version", "" + Build.VERSION.SDK_INT);
		headers.put("app_version", "" + versionCode);
		headers.put("connect_type", "android");
		headers.put("model_name", "" + Build.MODEL);
		headers.put("temp_string", "" + deviceToken);

		// The page URL carries the book, chapter and current style, e.g.
		// "...?bid=7&no=3&fcolor=E0E0E0&bcolor=202020&font=16px", and the headers carry the user
		// and device details.
		webView.loadUrl(apiClient.getApiUrl(this, 51) + "?bid=" + bookId + "&no=" + chapterNo + "&fcolor=" + fgColor + "&bcolor=" + bgColor + "&font=" + fontSize + "px", headers);
		// Redraws the chapter list so the highlight moves to the new chapter.
		chapterAdapter.notifyDataSetChanged();

		setBid(bookId.longValue(), chapterNo);
	}

	public static void moveToPrevChapter(WebNovelViewerActivity activity, int chapter) {
		// Does nothing at chapter 1 or below. The previous chapter is the entry after the current
		// one: in [12, 11, 10] chapter 11 gives 10, and the last entry gives a toast.
		if (activity.chapterNo > 1) {
			if (activity.chapters.size() > 0) {
				int prev = 0;
				mainloop: for (int i = 0; i < activity.chapters.size(); i++) {
					ChapterItem data = activity.chapters.get(i);
					if (data.no == chapter) {
						if ((i + 1) < activity.chapters.size()) {
							prev = activity.chapters.get(i + 1).no;
						}
						break mainloop;
					}
				}

				if (prev <= 0) {
					activity.showTextToast("이전회차가 존재치 않습니다.");
					return;
				}

				activity.loadChapter(prev);
			}
			else {
				activity.showTextToast("회차목록 로딩중입니다.\n잠시후 다시 시도하세요.");
			}
		}
	}

	/**
	 * Confirm dialog with a fixed cancel button that only closes it.
	 */
	public final void showConfirmDialog(String title, String message, String positiveText, DialogInterface.OnClickListener positiveListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(positiveText, positiveListener);

		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		builder.create().show();
	}

	public final void setNavButtonEnabled(View v, boolean enabled) {
		// The view must be a TextView; enabled buttons get black text and disabled ones light
		// gray.
		TextView t = (TextView) v;
		t.setEnabled(enabled);
		t.setTextColor(enabled ? 0xFF000000 : 0xFFCCCCCC);
	}

	/**
	 * Handles every ApiClient response by action code. Any exception, such as unparsable JSON or a
	 * null response, is caught here and shown as a generic error toast.
	 */
	@Override
	public void onCompleted(int action, int statusCode, int date, Object object) {
		try {
			switch (action) {
			case 4:
				// Case 4 unlocks the comment input when the login state now allows commenting.
				if (ApiClient.isLoggedIn() && ApiClient.getUserLevel() != 0) {
					commentInput.setHint("");
					commentInput.setEnabled(true);
				}
				break;
			case 16:
				onReportResult(object);
				break;
			case 32:
				onRecommendResult(statusCode, object);
				break;
			case 42:
				// The guard and spinner are cleared before parsing, so a failed parse still allows
				// a new request.
				chapterListRequested = false;
				findViewById(R.id.view_01fa).setVisibility(View.GONE);
				onChapterListResult(statusCode, object);
				break;
			case 45:
				// Clears the loading flag first; onCommentResult sets it again only if comments
				// came back. Paging is re-enabled either way.
				commentsLoaded = false;
				commentPrevButton.setEnabled(true);
				commentNextButton.setEnabled(true);
				findViewById(R.id.view_01fd).setVisibility(View.GONE);
				onCommentResult(action, statusCode, object);
				commentPageMove = false;
				break;
			case 95:
				onHeartResult(statusCode, object);
				break;
			case 70:
				// Case 70, a new comment: submit button and list are re-enabled before the result
				// is parsed, so they recover even if parsing fails.
				commentSubmitButton.setEnabled(true);
				commentListView.setEnabled(true);
				onCommentResult(action, statusCode, object);
				break;
			case 71:
				commentListView.setEnabled(true);
				onCommentResult(action, statusCode, object);
				break;
			case 72:
				commentListView.setEnabled(true);
				JSONObject jmodifycomment = new JSONObject((String) object);
				if (jmodifycomment.getInt("result") == 1) {
					// The edit is applied to the local copy only while the stored index is still
					// valid.
					if (selectedCommentIndex >= 0 && selectedCommentIndex < comments.size()) {
						// 내부적으로 수정
						comments.get(selectedCommentIndex).content = editedCommentText;
						commentAdapter.notifyDataSetChanged();
					}
				}
				else {
					showTextToastFor("오류가 발생하였습니다.\n[Error Code :" + jmodifycomment.getInt("result") + "]", Toast.LENGTH_LONG);
				}
				break;
			default:
				break;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			showTextToast("알 수 없는 오류가 발생하였습니다.");
		}
	}

	@Override
	public void setDimmed(boolean dimmed) {
		super.setDimmed(dimmed);
		if (dimmed) {
			hideDimOverlay();
		}
		else {
			showDimOverlay(dimLevel);
		}
	}

	public final void onReportResult(Object data) throws JSONException {
		// Result 1 means the report was accepted; any other value gets a generic error toast.
		JSONObject json = new JSONObject((String) data);
		int result = json.getInt("result");
		if (result == 1) {
			showTextToast("신고되었습니다.");
		}
		else {
			showTextToast("오류가 발생하였습니다.\n관리자에게 문의하세요.");
		}
	}

	public final void onHeartResult(int statusCode, Object data) throws JSONException {
		// Re-enables the WebView on every outcome.
		webView.setEnabled(true);
		if (statusCode == 404) {
			showTextToast("서버에 접속할 수 없습니다.\n잠시후 시도해주세요.");
		}
		else if (statusCode == 0 || data == null) {
			showTextToast("인터넷 연결상태를 확인하세요.");
		}
		else {
			JSONObject json = new JSONObject((String) data);
			int result = json.getInt("result");
			if (result != 1) {
				// Result 125 means more hearts were sent than the user owns; the server's count is
				// stored and shown.
				if (result == 125) {
					JSONObject djson = json.getJSONObject("data");
					int heartCount = djson.getInt("heart");
					ApiClient.setHeartCount(heartCount);
					showTextToastFor("[후원실패]\n현재 보유하신 하트보다 많이 후원하셨습니다.\n보유하신 하트는 " + heartCount + "개 입니다.", Toast.LENGTH_LONG);
				}
				else {
					showTextToast("[ERROR] " + result + "\n서버오류로 후원이 처리되지 않았습니다!");
				}
			}
			else {
				JSONObject djson = json.getJSONObject("data");
				int heartCount = djson.getInt("heart");
				int given = djson.getInt("give_heart");
				showTextToast("[후원성공] 하트가 " + heartCount + "개 남으셨습니다.");
				ApiClient.setHeartCount(heartCount);

				// After a gift the loaded comments are dropped so the comment panel fetches them
				// again on its next show.
				if (commentsLoaded) {
					commentsLoaded = false;
					comments.clear();
					commentAdapter.notifyDataSetChanged();
				}

				try {
					// Tells the page how many hearts were given.
					webView.loadUrl("javascript:afterHeartGive(" + given + ")");
				}
				catch (Exception ignore) {
				}
			}
		}
	}

	/**
	 * Shared by list (45), add (70) and delete (71) results. On success the count, page and page
	 * total come from the server, and the comment list is always replaced.
	 */
	public final void onCommentResult(int action, int statusCode, Object data) throws JSONException {
		if (statusCode == 404) {
			showTextToast("서버에 접속할 수 없습니다.\n잠시후 시도해주세요.");
		}
		else if (statusCode == 0 || data == null) {
			showTextToast("인터넷 연결상태를 확인하세요.");
		}
		else {
			JSONObject json = new JSONObject((String) data);
			int result = json.getInt("result");
			if (result == 1) {
				JSONObject djson = json.getJSONObject("data");

				commentCount = djson.getInt("total_qty");
				commentPageCount = djson.getInt("total_page");
				commentPage = djson.getInt("page");

				((TextView) commentButton).setText(new StringBuilder("댓글 ").append(commentCount).toString());

				// Add and delete also update the page's comment count and commentDelta, which goes
				// into changeInfo.
				if (action == 70) {
					commentInput.setText("");
					showTextToast("등록되었습니다.");
					webView.loadUrl(new StringBuilder("javascript:replyQtyChange(").append(commentCount).append(")").toString());

					++commentDelta;
				}
				else if (action == 71) {
					showTextToast("삭제되었습니다.");
					webView.loadUrl(new StringBuilder("javascript:replyQtyChange(").append(commentCount).append(")").toString());

					--commentDelta;
				}

				JSONArray jlist = djson.getJSONArray("list");
				comments.clear();

				if (jlist.length() != 0) {
					int size = jlist.length();

					for (int i = 0; i < size; ++i) {
						JSONObject dataJson = jlist.getJSONObject(i);

						CommentItem item = new CommentItem();

						// A missing JSON field stops filling that item, but the item is still
						// added with the fields read so far.
						try {
							item.id = dataJson.getLong("id");
							item.uid = dataJson.getLong("uid");
							item.path = dataJson.getString("path");
							item.name = dataJson.getString("name");
							item.uploadTime = dataJson.getString("upload_time");
							item.content = dataJson.getString("content");
							item.groupNumber = dataJson.getInt("group_number");
							item.groupDepth = dataJson.getInt("group_depth");
							item.groupOrder = dataJson.getInt("group_order");
							item.parentName = dataJson.getString("parent_name");
							item.deleted = dataJson.getInt("del_row") > 0;
							item.heartMessage = dataJson.getString("heart_msg");
						}
						catch (Exception ignore) {
						}

						comments.add(item);
					}

					commentsLoaded = true;
				}

				// Paging shows only with more than one page. Example: page 1 of 3 hides the
				// previous button and shows the next one; page 3 of 3 does the opposite.
				if (commentPageCount > 1) {
					// 페이징 활성화
					commentFooter.setVisibility(View.VISIBLE);
					commentPageText.setText(commentPage + " / " + commentPageCount);

					if (commentPage <= 1) {
						commentPrevButton.setVisibility(View.INVISIBLE);
					}
					else {
						commentPrevButton.setVisibility(View.VISIBLE);
					}

					if (commentPage >= commentPageCount) {
						commentNextButton.setVisibility(View.INVISIBLE);
					}
					else {
						commentNextButton.setVisibility(View.VISIBLE);
					}
				}
				else {
					commentFooter.setVisibility(View.GONE);
				}

				commentAdapter.notifyDataSetChanged();

				if (action == 45 && comments.size() > 0 && commentPageMove) {
					// Position 1 is the first comment, because position 0 is the input header.
					commentListView.setSelection(1);
				}
			}
			else if (result == 472) {
				showTextToast("해당 댓글이 삭제되어 답글을 달 수 없습니다.");
			}
			else {
				showTextToastFor("오류가 발생하였습니다.\n[Error Code :" + result + "]", Toast.LENGTH_LONG);
			}
		}
	}

	/**
	 * Shows chapters newest first as the list holds them, with the current chapter in the selected
	 * color; getItem returns the position itself.
	 */
	public class ChapterListAdapter extends BaseAdapter {
		public LayoutInflater inflater;
		public Vector<ChapterItem> items;
		public int normalColor;
		public int currentColor;

		public ChapterListAdapter(Context context, Vector<ChapterItem> list) {
			inflater = LayoutInflater.from(context);
			items = list;
			normalColor = ContextCompat.getColor(context, R.color.text_normal);
			currentColor = ContextCompat.getColor(context, R.color.text_selected);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView titleTextView;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.page_list_item, parent, false);
				titleTextView = (TextView) convertView.findViewById(R.id.text_view);
				convertView.setTag(titleTextView);
			}
			else {
				titleTextView = (TextView) convertView.getTag();
			}

			ChapterItem data = items.get(position);
			// Type 0 is a normal chapter shown as "showNo. title"; any other type gets the notice
			// prefix and no number.
			if (data.type == 0) {
				titleTextView.setText(data.showNo + ". " + data.title);
			}
			else {
				titleTextView.setText(new StringBuilder("[공지] ").append(data.title).toString());
			}

			if (data.no == chapterNo) {
				titleTextView.setTextColor(currentColor);
			}
			else {
				titleTextView.setTextColor(normalColor);
			}

			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}

	/**
	 * Renders comments with reply indentation markers and heart messages; the option listener gets
	 * the row position from the button's tag.
	 */
	public class CommentListAdapter extends BaseAdapter {
		public LayoutInflater inflater;
		public Vector<CommentItem> items;
		public View.OnClickListener optionClickListener;

		public CommentListAdapter(Context context, Vector<CommentItem> list, View.OnClickListener listener) {
			inflater = LayoutInflater.from(context);
			items = list;
			optionClickListener = listener;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.comment_list_item, null);

				holder = new ViewHolder();
				holder.photo = (NetworkImageView) convertView.findViewById(R.id.writer_photo);
				holder.name = (TextView) convertView.findViewById(R.id.name_2);
				holder.date = (TextView) convertView.findViewById(R.id.date);
				holder.content = (TextView) convertView.findViewById(R.id.content_2);
				holder.replyIcon = convertView.findViewById(R.id.reply_icon);
				holder.optionButton = (TextView) convertView.findViewById(R.id.option_button);
				holder.optionButton.setOnClickListener(optionClickListener);

				holder.photo.setDefaultImageResId(R.drawable._user_face);
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder) convertView.getTag();
			}

			CommentItem data = items.get(position);
			holder.photo.setImageUrl(data.path, WebNovelViewerActivity.this.imageLoader);
			holder.name.setText(data.name);
			holder.date.setText(data.uploadTime);

			/* 내 댓글에만 옵션 버튼을 보여준다. */
			if (data.uid == userId && !data.deleted) {
				holder.optionButton.setVisibility(View.VISIBLE);
				holder.optionButton.setTag(Integer.valueOf(position));
			}
			else {
				holder.optionButton.setVisibility(View.INVISIBLE);
			}

			holder.replyIcon.setVisibility(data.groupDepth <= 0 ? View.GONE : View.VISIBLE);
			// From depth 2 on, the parent's name is shown in bold before the text; names and text
			// are HTML-escaped before Html.fromHtml so user text is not read as markup.
			if (data.groupDepth >= 2) {
				holder.content.setText(Html.fromHtml(new StringBuilder("<strong>[").append(TextUtils.htmlEncode(String.valueOf(data.parentName))).append("]</strong> ").append(TextUtils.htmlEncode(String.valueOf(data.content))).toString()));
			}
			else {
				// A heart message appears in a colored font above the text, with a blank line
				// between them when there is text.
				if (data.heartMessage != null && !data.heartMessage.isEmpty()) {
					if (data.content != null && !data.content.isEmpty()) {
						holder.content.setText(Html.fromHtml(new StringBuilder("<font color='0xE5818E'>").append(TextUtils.htmlEncode(data.heartMessage)).append("</font><br/><br/>").append(TextUtils.htmlEncode(data.content)).toString()));
					}
					else {
						holder.content.setText(Html.fromHtml(new StringBuilder("<font color='0xE5818E'>").append(TextUtils.htmlEncode(data.heartMessage)).append("</font>").toString()));
					}
				}
				else {
					holder.content.setText(data.content);
				}
			}

			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Cached child views of one comment row, stored as the row's tag.
		 */
		public class ViewHolder {
			public NetworkImageView photo;
			public TextView name;
			public TextView date;
			public TextView content;
			public TextView optionButton;
			public View replyIcon;
		}
	}

	/**
	 * One comment as parsed in onCommentResult; the group values place replies, and deleted comes
	 * from del_row being above 0.
	 */
	public class CommentItem {
		public long id;
		public long uid;
		public int groupNumber;
		public int groupDepth;
		public int groupOrder;
		public String name;
		public String path;
		public String uploadTime;
		public String content;
		public String parentName;
		public String heartMessage;
		public boolean deleted;
	}

	/**
	 * no is the chapter number used for loading and navigation, showNo the number shown in the
	 * list, and type 0 a normal chapter.
	 */
	public class ChapterItem {
		public int no;
		public int showNo;
		public int type;
		public String title = "";
	}
}
