/*
 * Displays one chapter of a book at a time in a WebView loaded from a server URL with extra
 * request headers. Around it sit a chapter list panel, a paged reply panel, slide-in menus,
 * brightness and font controls, and heart and report dialogs. onCreate reads preferences and
 * intent extras, wires views to listener objects, calls loadChapter and requests the chapter list.
 * Server results come back through onResponse, which dispatches by request type to the parsing
 * handlers. A local history table records which chapters were opened; it is opened in onCreate and
 * onResume and closed in onPause and onDestroy. Per-chapter read time and counters are posted or
 * folded into readHistory, which goes back to the caller as the activity result.
 */
package com.welderio.valrato.activity;

import database.DatabaseHelper;

import dialog.DialogBuilder;

import loader.CompletionCallback;

import overlay.BrightnessController;

import image.ImageLoader;

import common.ActionHandler;
import common.ApiRequest;
import common.DeviceChecker;
import common.DeviceSettings;
import common.MessageHandler;
import common.PageWebViewClient;
import common.PositionStore;
import common.ReplyAdapter;
import common.ReplyInputWatcher;
import common.ViewerCallback;
import common.ViewerWebChromeClient;

import reader.AnimationEndListener;
import reader.ChapterAdapter;
import reader.ChapterItem;
import reader.DialogClickListener;
import reader.ItemClickListener;
import reader.PageTouchListener;
import reader.ReplyItem;
import reader.SeekBarListener;
import reader.TextInputWatcher;
import reader.ViewerClickListener;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.M_2;

import prefs.PreferenceHelper;

import ui.DialogFactory;

import e.f;
import e.i_2;

import task.ActivityHelper;

import compat.WebSettingsHelper;

import result.ActivityResultHandler;

import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * Most state is held in public fields. Each listener object built in onCreate receives this
 * activity plus an integer that selects its behaviour, and the same listener class is reused for
 * several controls.
 */
public class WebNovelViewerActivity extends ADActivity implements ViewerCallback {

	// 앱 버전
	public int appVersionCode = 0;
	/**
	 * Built once in loadChapter from the version code, the literal android and the device model,
	 * and sent as the temp_string header.
	 */
	public String deviceTag = null;
	// 읽은시간
	public long startTime;
	/**
	 * Milliseconds spent paused since timing started. onResume adds each pause gap, and
	 * flushReadTime subtracts the total from elapsed wall time and then resets it to 0.
	 */
	public long accumulatedReadTime = 0L;
	/**
	 * flushReadTime returns early while this is false and clears it after each report, so a second
	 * call posts nothing until timing is turned on again.
	 */
	public boolean isTimingRead = false;
	/**
	 * Set in onPause together with pauseTime and consumed in onResume, which only adds a gap when
	 * this is true.
	 */
	public boolean wasPaused = false;
	public long pauseTime;
	public long lastTickTime;
	// 화면 공통 
	public boolean isChapterListShown = false;
	/**
	 * Each panel flag mirrors what its setter last requested. The setters return early when asked
	 * for the state already held, so these flags should only change through the setters.
	 */
	public boolean isBottomMenuShown = false;
	public boolean isReplyPanelShown = false;

	/**
	 * Guards the chapter list request. It is set before requestChapterList and cleared when
	 * response type 42 arrives. It is set again only when a non-empty list parses successfully, so
	 * a failed load lets the next opening of the chapter panel retry.
	 */
	public boolean isReplyLoaded = false; 						// 리스트 로드여부
	/**
	 * Guards the reply request in the same way. It is set before requestReplies, cleared on
	 * response 45, and set again when a non-empty reply list is parsed. loadChapter clears it so a
	 * new chapter fetches its own replies.
	 */
	public boolean isReplyRefreshNeeded = false;
	/**
	 * Cleared in loadChapter. While it is false, setBottomMenuVisible refuses to open the menu,
	 * and paging keys are consumed without scrolling.
	 */
	public boolean isPageFlipEnabled = false;
	/**
	 * Only consulted for request type 45, and onResponse resets it after each such response.
	 */
	public boolean scrollToTopPending = false; 				// 리스트 업데이트 후 첫 항목으로 이동할 지 여부
	/**
	 * Null while the activity is paused. loadChapter wraps its query in a try, so a null here
	 * skips the history step and the chapter counts as not read before.
	 */
	public DatabaseHelper historyDb = null; 						// 히스토리 저장용 DB
	public TextView headerTitleView; 						// 댓글 헤더 타이틀 뷰
	public TextView reportTitleView;
	public TextView reportAuthorView;
	public TextView fontSizeLabel;  						// 설정 패널의 글꼴 사이즈
	// 기본 정보
	public Long bookId;
	/**
	 * Current chapter. A non-zero CHAPTER_NO saved in the bundle overrides the intent value after
	 * the activity is recreated.
	 */
	public int chapterNo;
	public long userId;
	public String userKey;
	/**
	 * Stored in the WEB_NOVEL preferences by saveReaderPreferences and appended to the chapter URL
	 * as the font parameter, in px.
	 */
	public int fontSize;
	/**
	 * Colours are hex digits without a leading #. The defaults are E0E0E0 text on a 202020
	 * background, sent as fcolor and bcolor.
	 */
	public String foregroundColor;
	public String backgroundColor;
	public String pendingUrl;
	/**
	 * Shown in the report dialog's author line. It is concatenated onto an empty string, so a null
	 * value prints as the text null.
	 */
	public String reporterName;

	// 화면 각각의 뷰
	public WebView webView;

	/**
	 * Raw Vector of ChapterItem, rebuilt by onChapterListResponse and shared with chapterAdapter.
	 * Chapter navigation searches it by number and moves by list index.
	 */
	public Vector chapterList;
	public ChapterAdapter chapterAdapter;
	public ListView chapterListView;
	public View replyPanel; 						// 댓글 패널
	public ListView replyListView;
	public View bottomMenuPanel;
	public View topMenuPanel;
	public View sideMenuPanel;
	public ReplyAdapter replyAdapter;
	/**
	 * Raw Vector of ReplyItem shared with replyAdapter. It is replaced on every reply response and
	 * indexed by replyPosition when an edit succeeds.
	 */
	public Vector replyList;
	public View leftTouchArea;
	public View replyHeaderView;
	public View replyFooterView;
	public View contentView;
	public View replyListButton;
	public View replyCountView;
	public View heartButton;
	public View reportButton;
	public View nextPageButton;
	public View replySubmitButton;
	public View previousPageButton;

	public TextView pageIndicator;
	public ImageLoader adHelper;
	public EditText replyInput;
	public EditText replyEditInput;
	public EditText reportContentInput;
	public RadioGroup reportReasonGroup;
	public EditText fontSizeInput;
	public EditText fontSizeInputAlt;
	public Spinner fontCountSpinner;

	/**
	 * Page numbers from the last reply response. They set the footer text and whether the page
	 * arrows are visible.
	 */
	public int currentReplyPage;
	public int totalReplyPages;
	/**
	 * True only when the FROM extra is MY. It makes chapter requests send call_type my instead of
	 * book.
	 */
	public boolean isMyBookMode = false;
	public boolean replyFlag;
	public boolean viewerFlag;
	/**
	 * Computed in onCreate. It is true when the stored gravity has the Gravity.BOTTOM bit (80)
	 * set.
	 */
	public boolean isBottomLayout = true; 						// 하단 네비 여부
	// 다이얼로그
	public i_2 reportDialog; 						// 신고
	public i_2 fontDialog; 						// 후원
	// 애니메이션
	public Animation menuInAnimation;
	public Animation menuOutAnimation;
	public Animation sideInAnimation;
	public Animation sideOutAnimation;
	public Animation panelInAnimation;
	public Animation panelOutAnimation;

	/**
	 * Records joined by &, each in the form chapterNo,scrollCount,replyDelta,recommendCount. For
	 * example, reading chapter 3 with one reply posted and then chapter 4 gives 3,0,1,0&4,0,0,0
	 * when back is pressed.
	 */
	public String readHistory = null;
	public int scrollCount = 0;
	/**
	 * Net count of replies posted minus replies deleted in this chapter, from response types 70
	 * and 71. loadChapter resets it to 0.
	 */
	public int replyDelta;
	/**
	 * Either 0 or 1. It becomes 1 when a recommendation returns result 1 and is reset per chapter.
	 */
	public int recommendCount;
	public int replyTotalCount;
	public int screenBrightness;
	/**
	 * Whether the history table already held this book and chapter before loadChapter inserted the
	 * row. It is sent as user_already_read 1 or 0.
	 */
	public boolean isUserAlreadyRead;
	/**
	 * True until the first loadChapter. That first call skips appending to readHistory because
	 * there is no earlier chapter to record.
	 */
	public boolean isFirstChapterEntry;
	public boolean isAnnunSupported;
	/**
	 * Comes from pref_set_volumn_button, default true. When false, key events go straight to the
	 * superclass and volume keys act normally.
	 */
	public boolean isVolumeKeyEnabled;
	/**
	 * Stored NOVEL_SCREEN_BRIGHTNESS value. The slider and its label show 100 minus this value, so
	 * a stored 30 appears as 70%.
	 */
	public int defaultBrightness;
	/**
	 * Set only in onBackPressed. It decides whether onPause or onDestroy hides the brightness
	 * overlay.
	 */
	public boolean isFinishing; 						// true면 완전히 종료한다는 뜻
	public boolean isFirstLaunch; 						// true면 설치후 처음 실행한다는 뜻
	/**
	 * Cached result of the last BrightnessController update. showAdIfNeeded does nothing while it
	 * is true, so any code that hides the overlay must clear it before the overlay can be
	 * reapplied.
	 */
	public boolean isBrightnessOverlayShown;
	public BrightnessController overlayHelper;
	/**
	 * Index of the reply being edited. It is checked against the bounds of replyList before
	 * pendingReplyText is written into that item on response 72.
	 */
	public int replyPosition;
	public String pendingReplyText; 					// 수정한 댓글 내용

	public DeviceSettings novelManager;
	public ActivityResultLauncher imageRequestLauncher;
	/**
	 * Bound to the main looper. Message 1281 is posted with a delay in the ad paths, and onDestroy
	 * removes it along with 1024 so neither fires after teardown.
	 */
	public final MessageHandler uiHandler;
	/**
	 * Epoch milliseconds. onCreate overwrites it with the current time during the one-day check
	 * but only persists it when the cache is cleared.
	 */
	public long lastCacheCleanTime; 				// 최종 캐시 날짜

	public static final int INITIAL_COUNT;


	static 
	{
		INITIAL_COUNT = 0;
	}

	/**
	 * Resets the per-chapter counters and creates uiHandler on the main looper before any
	 * lifecycle method can post to it.
	 */
	public WebNovelViewerActivity()
	{
		replyDelta = 0;
		recommendCount = 0;
		isFirstChapterEntry = true;
		defaultBrightness = 0;
		isFinishing = false;
		isFirstLaunch = false;
		isBrightnessOverlayShown = false;
		overlayHelper = null;
		viewerFlag = false;
		uiHandler = new MessageHandler(this, Looper.getMainLooper(), 19);
		return;
	}

	/**
	 * Order matters here. Window flags and fullscreen are applied before setContentView, view
	 * lookups follow it, and listeners, adapters and WebView clients are all in place before
	 * loadChapter starts the first page load.
	 */
	@Override
	public final void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		// registerForActivityResult has to be called before the activity reaches the started
		// state, so it runs first.
		imageRequestLauncher = registerForActivityResult(new M_2(2), new ActivityResultHandler(6, this));

		isVolumeKeyEnabled = PreferenceHelper.get(this).getBoolean("pref_set_volumn_button", true);

		// A non-zero screen timeout option keeps the screen on with FLAG_KEEP_SCREEN_ON (128), and
		// zero clears that flag. onScreenOptionChanged repeats the same steps later.
		long screenOption = PositionStore.getScreenTimeout(this);
		applyScreenTimeout(screenOption);
		if(screenOption != 0L)
			getWindow().addFlags(128);
		else
			getWindow().clearFlags(128);

		// When the status bar option is off, FLAG_FULLSCREEN (1024) is set before the layout is
		// inflated.
		isAnnunSupported = PreferenceHelper.get(this).getBoolean("pref_set_annun_support_novel", true);
		if(!isAnnunSupported)
		{
			getWindow().setFlags(1024, 1024);
			setFullscreen(true);
		}
		isBottomLayout = 80 == (PositionStore.getGravity(this) & 80);
		setContentView(2131558454);
		// Only values 1 to 255 are applied, scaled to the window's 0 to 1 brightness range, so 128
		// gives about 0.502. Zero or out-of-range values leave the system brightness untouched.
		int savedBrightness = PositionStore.savedBrightness;
		if(savedBrightness > 0 && savedBrightness <= 255)
		{
			Window window = getWindow();
			WindowManager.LayoutParams layoutparams = getWindow().getAttributes();
			layoutparams.screenBrightness = (float)savedBrightness / 255F;
			window.setAttributes(layoutparams);
		}
		// Reader settings fall back to a 16 px font, E0E0E0 text and a 202020 background when
		// nothing is stored.
		SharedPreferences sharedpreferences = getSharedPreferences("WEB_NOVEL", 0);
		fontSize = sharedpreferences.getInt("FONT_SIZE", 16);
		foregroundColor = sharedpreferences.getString("FG_COLOR", "E0E0E0");
		backgroundColor = sharedpreferences.getString("BG_COLOR", "202020");
		lastCacheCleanTime = sharedpreferences.getLong("CACHE_CLEAN", 0L);
		isFirstLaunch = sharedpreferences.getBoolean("WEB_NOVEL_FIRST_TIME", true);
		// Besides opening the table, this trims novel_history to its newest 1000 rows by rtime.
		openHistoryDatabase();

		adHelper = (ImageLoader)CompletionCallback.getInstance(this).adHelper;

		panelInAnimation = AnimationUtils.loadAnimation(this, 2130772006);
		panelOutAnimation = AnimationUtils.loadAnimation(this, 2130772007);
		menuInAnimation = AnimationUtils.loadAnimation(this, 2130771983);
		menuOutAnimation = AnimationUtils.loadAnimation(this, 2130771984);
		sideInAnimation = AnimationUtils.loadAnimation(this, 2130771985);
		sideOutAnimation = AnimationUtils.loadAnimation(this, 2130771986);
		// Only the out animations get listeners. Hiding is therefore completed by
		// AnimationEndListener after the slide, while showing sets visibility directly before
		// animating.
		panelOutAnimation.setAnimationListener(new AnimationEndListener(this, 0));
		menuOutAnimation.setAnimationListener(new AnimationEndListener(this, 1));
		// The brightness slider is inverted. A stored 0 shows as 100% at full progress, and the
		// label is built the same way.
		defaultBrightness = getSharedPreferences("common", 0).getInt("NOVEL_SCREEN_BRIGHTNESS", 0);
		((TextView)findViewById(2131362815)).setText((new StringBuilder()).append("(").append(100 - defaultBrightness).append("%)").toString());
		int brightness = defaultBrightness;
		SeekBar seekbar = (SeekBar)findViewById(2131362636);
		seekbar.setProgress(100 - brightness);
		seekbar.setOnSeekBarChangeListener(new SeekBarListener(this, 1));
		// Created with this activity as both context and callback. Every server request below goes
		// through it, and the results return through onResponse.
		novelManager = new DeviceSettings(this, this);
		webView = (WebView)findViewById(2131363015);
		contentView = findViewById(2131362582);
		bottomMenuPanel = findViewById(2131362272);
		chapterListView = (ListView)findViewById(2131362438);
		leftTouchArea = findViewById(2131362275);
		replyPanel = findViewById(2131362289);
		topMenuPanel = findViewById(2131362244);
		sideMenuPanel = findViewById(2131362321);
		replyListView = (ListView)findViewById(2131362440);
		fontSizeLabel = (TextView)findViewById(2131362884);
		FrameLayout framelayout = (FrameLayout)findViewById(2131362327);
		bindAdContainer(framelayout, new ViewerClickListener(this, 5));

		// The header holds the reply input and submit button, and the footer holds the page arrows
		// and indicator. Both are added as non-selectable rows before setAdapter is called.
		replyHeaderView = getLayoutInflater().inflate(2131558527, null, false);
		replyFooterView = getLayoutInflater().inflate(2131558525, null, false);
		replyInput = (EditText)replyHeaderView.findViewById(2131362202);
		headerTitleView = (TextView)replyHeaderView.findViewById(2131362945);
		replySubmitButton = replyHeaderView.findViewById(2131362947);
		previousPageButton = replyFooterView.findViewById(2131361983);
		nextPageButton = replyFooterView.findViewById(2131361976);
		pageIndicator = (TextView)replyFooterView.findViewById(2131362933);
		ViewerClickListener pageButtonListener = new ViewerClickListener(this, 6);
		previousPageButton.setOnClickListener(pageButtonListener);
		nextPageButton.setOnClickListener(pageButtonListener);
		replyListView.addHeaderView(replyHeaderView, null, false);
		replyListView.addFooterView(replyFooterView, null, false);
		replyList = new Vector();
		replyAdapter = new ReplyAdapter(this, this, replyList, new ViewerClickListener(this, 7));
		replyListView.setAdapter(replyAdapter);
		replyListView.setFooterDividersEnabled(false);
		replyListView.setOnItemClickListener(new ItemClickListener(this, 1));
		// When the user is not logged in or the user type is 0, the reply input is disabled with a
		// hint. Response type 4 re-enables it.
		if(!DeviceSettings.isLoggedIn() || DeviceSettings.getUserType() == 0)
		{
			replyInput.setHint("\ub85c\uadf8\uc778\ud6c4 \uc774\uc6a9 \uac00\ub2a5\ud569\ub2c8\ub2e4.");
			replyInput.setEnabled(false);
		}

		replyInput.addTextChangedListener(new ReplyInputWatcher(3, this));
		replySubmitButton.setOnClickListener(new ViewerClickListener(this, 0));
		fontSizeLabel.setText((new StringBuilder()).append("\uae00\uc790 \ud06c\uae30 (").append(fontSize).append("px)").toString());
		// The font slider's progress is fontSize minus 10, so the default 16 px sits at position
		// 6.
		SeekBar seekbar1 = (SeekBar)findViewById(2131362643);
		seekbar1.setProgress(fontSize - 10);
		seekbar1.setOnSeekBarChangeListener(new SeekBarListener(this, 0));
		leftTouchArea.setOnTouchListener(new PageTouchListener(this, 0));
		bottomMenuPanel.setOnTouchListener(new PageTouchListener(this, 1));
		// One listener instance is shared by the four setting buttons, and a second one by the
		// four bottom buttons.
		ViewerClickListener settingButtonListener = new ViewerClickListener(this, 1);
		findViewById(2131362005).setOnClickListener(settingButtonListener);
		findViewById(2131362006).setOnClickListener(settingButtonListener);
		findViewById(2131362007).setOnClickListener(settingButtonListener);
		findViewById(2131362008).setOnClickListener(settingButtonListener);
		ViewerClickListener bottomButtonListener = new ViewerClickListener(this, 2);
		replyListButton = findViewById(2131361957);
		replyCountView = findViewById(2131361988);
		heartButton = findViewById(2131361984);
		reportButton = findViewById(2131361977);
		replyListButton.setOnClickListener(bottomButtonListener);
		replyCountView.setOnClickListener(bottomButtonListener);
		heartButton.setOnClickListener(bottomButtonListener);
		reportButton.setOnClickListener(bottomButtonListener);
		chapterList = new Vector();
		chapterAdapter = new ChapterAdapter(this, this, chapterList);
		chapterListView.setAdapter(chapterAdapter);
		chapterListView.setOnItemClickListener(new ItemClickListener(this, 0));
		// Raises bottomMenuPanel above the WebView, then raises contentView above that.
		bottomMenuPanel.bringToFront();
		contentView.bringToFront();


		Intent intent = getIntent();
		// A missing BOOK_ID becomes 0, and a missing CHAPTER_NO becomes 0.
		bookId = Long.valueOf(intent.getLongExtra("BOOK_ID", 0L));
		chapterNo = intent.getIntExtra("CHAPTER_NO", 0);
		// After recreation, a saved non-zero chapter takes priority over the one in the intent.
		if(bundle != null)
		{
			int i = bundle.getInt("CHAPTER_NO");
			if(i != 0)
				chapterNo = i;
		}
		// A launch with FROM GCM while not logged in is passed to handlePushLaunch. FROM MY turns
		// on my-book mode.
		String s = intent.getStringExtra("FROM");
		if(s != null && s.equals("GCM") && !DeviceSettings.isLoggedIn())
			novelManager.handlePushLaunch(this, false);
		isMyBookMode = false;
		if(s != null && s.equals("MY"))
			isMyBookMode = true;
		userId = DeviceSettings.getUserId(this);
		userKey = DeviceSettings.getUserKey(this);
		webView.setLongClickable(true);
		webView.setBackgroundColor(0xff000000);
		WebSettings websettings = webView.getSettings();
		// WebSettingsHelper.configure is only called on API 26 and above.
		if(Build.VERSION.SDK_INT >= 26)
			WebSettingsHelper.configure(websettings);
		// JavaScript must be on because the activity drives the page through javascript: URLs such
		// as pageUp, showedMenu, replyQtyChange and afterHeartGive.
		websettings.setJavaScriptEnabled(true);
		websettings.setJavaScriptCanOpenWindowsAutomatically(true);
		websettings.setDatabaseEnabled(true);
		websettings.setDomStorageEnabled(true);

		// 하루가 지났으면 웹뷰 캐시를 비움
		long lastCleanTime = lastCacheCleanTime;
		// 0x5265c00 is 86,400,000 ms, which is one day. A stored time two days old clears the
		// cache and saves the current time, and a stored 0 clears it on the first run.
		boolean needsCacheClean;
		try
		{
			Date date = new Date();
			lastCacheCleanTime = date.getTime();
			needsCacheClean = lastCacheCleanTime - lastCleanTime > 0x5265c00L;
		}
		catch(Exception exception)
		{
			needsCacheClean = false;
		}
		if(needsCacheClean)
		{
			SharedPreferences.Editor editor = getSharedPreferences("WEB_NOVEL", 0).edit();
			editor.putLong("CACHE_CLEAN", lastCacheCleanTime);
			editor.commit();
			webView.clearCache(true);
		}
		// Scrollbar overlay is set only below API 23.
		if(Build.VERSION.SDK_INT < 23)
		{
			webView.setVerticalScrollbarOverlay(true);
		}
		webView.setWebChromeClient(new ViewerWebChromeClient(this, 6));
		webView.setWebViewClient(new PageWebViewClient(6, this));
		// This first call records no readHistory entry because isFirstChapterEntry is still true.
		loadChapter(chapterNo);
		// Ads are shown only when enabled and not purchased. An ad delay over 10,000 ms schedules
		// message 1281, and the close view gets listener mode 3.
		boolean pd = DeviceSettings.isPurchased(this);
		if(DeviceSettings.isAdEnabled(this) && !pd)
		{
			setAdType(3);
			setAdVisible(true);
			int ser = DeviceSettings.getAdDelay(this, 2);
			if(ser > 10000)
				uiHandler.sendEmptyMessageDelayed(1281, ser);
			findViewById(2131362820).setOnClickListener(new ViewerClickListener(this, 3));
		} else
		{
			// Otherwise the ad container is hidden (8 is GONE). When ads are enabled and the app
			// is purchased, showInterstitial is called instead.
			findViewById(2131361865).setVisibility(8);
			if(DeviceSettings.isAdEnabled(this) && pd)
				showInterstitial();
		}
		// isReplyLoaded is still false on this path, so the chapter list is requested here and its
		// progress view is shown.
		if(!isReplyLoaded)
		{
			isReplyLoaded = true;
			findViewById(2131362583).setVisibility(0); // Load chapter list
			novelManager.requestChapterList(bookId);
		}
		// The first-launch flag is cleared in storage, but the field stays true for the rest of
		// this session.
		if(isFirstLaunch)
		{
			SharedPreferences.Editor editor1 = getSharedPreferences("WEB_NOVEL", 0).edit();
			editor1.putBoolean("WEB_NOVEL_FIRST_TIME", false);
			editor1.commit();
		}
		runWhenReady(new ActivityHelper(16, this));
	}

	/**
	 * Adds the time spent paused to accumulatedReadTime so that flushReadTime leaves it out. A
	 * pause at 10,000 ms and a resume at 25,000 ms add 15,000 ms.
	 */
	@Override
	public final void onResume()
	{
		if(wasPaused)
		{
			long l = System.currentTimeMillis() - pauseTime;
			if(l > 0L)
				accumulatedReadTime += l;
			wasPaused = false;
		}
		refreshAdState();

		// Re-reads the status bar option so a change made while paused takes effect now, turning
		// FLAG_FULLSCREEN on or off.
		boolean isAnnunValue = PreferenceHelper.get(this).getBoolean("pref_set_annun_support_novel", true); // 상태창 보이기 여부
		if(isAnnunValue != isAnnunSupported){
			isAnnunSupported = isAnnunValue;
			if(!isAnnunSupported){
				getWindow().setFlags(1024, 1024);
				setFullscreen(true);
			}else{
				getWindow().clearFlags(1024);
				setFullscreen(false);
			}
		}

		// The brightness overlay is reapplied only when DeviceChecker.isSupported returns false.
		if(!DeviceChecker.isSupported(this)){
			showAdIfNeeded(defaultBrightness);
		}

		// Reopens the history database that onPause closed and nulled.
		openHistoryDatabase();
		super.onResume();
	}

	/**
	 * Closes the database and nulls it so openHistoryDatabase will create a new one. It also hides
	 * the overlay unless the activity is finishing, records the pause time and drops the
	 * keep-screen-on flag.
	 */
	@Override
	public final void onPause()
	{
		try
		{
			DatabaseHelper db = historyDb;
			if(db != null)
			{
				db.close();
				historyDb = null;
			}
		}
		catch(Exception exception1)
		{
			exception1.printStackTrace();
		}
		// While finishing, the overlay is left for onDestroy to hide.
		if(!isFinishing && isBrightnessOverlayShown)
		{
			isBrightnessOverlayShown = false;
			BrightnessController controller = overlayHelper;
			if(controller != null)
			{
				View view = controller.view;
				if(view != null) 
					view.setVisibility(8);
			}
		}
		wasPaused = true;
		pauseTime = System.currentTimeMillis();
		getWindow().clearFlags(128);
		super.onPause();
	}

	@Override
	public final void onDestroy()
	{
		try
		{
			DatabaseHelper db = historyDb;
			if(db != null)
			{
				db.close();
				historyDb = null;
			}
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
		}
		if(isFinishing && isBrightnessOverlayShown)
		{
			isBrightnessOverlayShown = false;
			if(overlayHelper != null && overlayHelper.view != null)
				overlayHelper.view.setVisibility(8);
		}
		// Removes pending delayed messages so the handler does not act on a destroyed activity.
		uiHandler.removeMessages(1024);
		uiHandler.removeMessages(1281);
		super.onDestroy();
	}

	/**
	 * Only the chapter number is saved. onCreate restores it when it is non-zero.
	 */
	@Override
	public final void onSaveInstanceState(Bundle bundle)
	{
		if(bundle != null)
			bundle.putInt("CHAPTER_NO", chapterNo);
		super.onSaveInstanceState(bundle);
	}

	@Override
	public final void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		WebView wv = webView;
		wv.getHeight();
	}

	@Override
	public final void onMultiWindowModeChanged(boolean isInMultiWindowMode)
	{
		super.onMultiWindowModeChanged(isInMultiWindowMode);
		handleMultiWindow(isInMultiWindowMode);
	}

	/**
	 * 멀티 윈도우 모드에서는 밝기 오버레이를 숨기고, 아니면 다시 보여줌
	 * @param isInMultiWindowMode - 멀티 윈도우 모드 여부
	 */
	@Override
	public final void handleMultiWindow(boolean isInMultiWindowMode){
		super.handleMultiWindow(isInMultiWindowMode);
		// Clearing isBrightnessOverlayShown here is what allows showAdIfNeeded to reapply the
		// overlay once multi-window mode ends.
		if(isInMultiWindowMode){
			if(isBrightnessOverlayShown){
				isBrightnessOverlayShown = false;
				BrightnessController controller = overlayHelper;
				if(controller != null){
					View view = controller.view;
					if(view != null)
						view.setVisibility(8);
				}
			}
		}else{
			showAdIfNeeded(defaultBrightness);
		}
	}

	/**
	 * 밝기 값에 맞게 오버레이를 보여줌
	 * @param defaultBrightness - 적용할 밝기 값
	 */
	public final void showAdIfNeeded(int defaultBrightness){
		// Returns early while the overlay is shown. The controller is created lazily around the
		// overlay view on first use, and the flag stores update's result, so a false result leaves
		// later calls free to retry.
		if(isBrightnessOverlayShown)
			return;
		if(overlayHelper == null){
			overlayHelper = new BrightnessController(findViewById(2131362240));
		}
		isBrightnessOverlayShown = overlayHelper.update(defaultBrightness);
	}
	
	/**
	 * Shows the ad container and sets ad type 3 to not visible. When the delay exceeds 10,000 ms
	 * it schedules message 1281, and the close view gets listener mode 4 instead of 3.
	 */
	@Override
	public final void onAdDisplayed()
	{
		findViewById(2131361865).setVisibility(0);
		setAdType(3);
		setAdVisible(false);
		int i = DeviceSettings.getAdDelay(this, 2);
		if(i > 10000)
			uiHandler.sendEmptyMessageDelayed(1281, i);
		findViewById(2131362820).setOnClickListener(new ViewerClickListener(this, 4));
	}
	
	/**
	 * Applies the same keep-screen-on rule as onCreate using the current timeout option.
	 */
	@Override
	public final void onScreenOptionChanged()
	{
		long screenOptionChanged = PositionStore.getScreenTimeout(this);
		applyScreenTimeout(screenOptionChanged);
		if(screenOptionChanged != 0L){
			getWindow().addFlags(128);
		} else{
			getWindow().clearFlags(128);
		}
	}

	/**
	 * Does nothing while a database is open, so the calls from onCreate and onResume do not stack.
	 * Each new open deletes every novel_history row outside the newest 1000 by rtime.
	 */
	public final void openHistoryDatabase()
	{
		try
		{
			if(historyDb == null)
			{
				historyDb = new DatabaseHelper(this);
				historyDb.open();
				historyDb.execSql("DELETE FROM novel_history WHERE rtime not in (SELECT rtime FROM novel_history ORDER BY rtime DESC limit 1000)");
			}
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
		}
	}
	
	// For Back Key 
	@Override
	public final void onBackPressed(){
		// Each back press closes one open panel, in the order chapter list, bottom menu, reply
		// panel, before the activity leaves.
		if(isChapterListShown){
			setChapterListVisible(false);
			return;
		}
		if(isBottomMenuShown){
			setBottomMenuVisible(false);
			return;
		}
		if(isReplyPanelShown){
			setReplyPanelVisible(false);
			return;
		}
		// Posts the current chapter's read time and appends its counters to readHistory in the
		// same record format loadChapter uses.
		flushReadTime();
		if(readHistory == null){
			readHistory = (new StringBuilder()).append("").append(chapterNo).append(",").append(scrollCount).append(",").append(replyDelta).append(",").append(recommendCount).toString();
		} else{
			readHistory = (new StringBuilder()).append(readHistory).append("&").append(chapterNo).append(",").append(scrollCount).append(",").append(replyDelta).append(",").append(recommendCount).toString();
		}
		Intent intent = new Intent();
		intent.putExtra("CHAPTER_NO", chapterNo);
		intent.putExtra("CHANGE_INFO", readHistory);
		// -1 is RESULT_OK. The caller receives the last chapter number and the readHistory string.
		setResult(-1, intent);
		// Makes onDestroy, rather than onPause, hide the brightness overlay.
		isFinishing = true;
		super.onBackPressed();
	}

	@Override
	public final boolean onKeyDown(int i, KeyEvent keyevent)
	{
		// handleKeyNavigation decides whether the key is consumed.
		if(!isVolumeKeyEnabled)
			return super.onKeyDown(i, keyevent);
		if(handleKeyNavigation(i))
			return true;
		else
			return super.onKeyDown(i, keyevent);
	}

	@Override
	public final boolean onKeyUp(int i, KeyEvent keyevent)
	{
		if(!isVolumeKeyEnabled){
			return super.onKeyUp(i, keyevent);
		} else{
			// Key codes 24 and 25 are volume up and down, 19 and 20 are D-pad up and down, 66 is
			// Enter and 160 is numeric Enter. Their key-up events are consumed too, matching the
			// codes handleKeyNavigation handles.
			return i == 24 || i == 25 || i == 19 || i == 20 || i == 66 || i == 160 ? true : super.onKeyUp(i, keyevent);
		}
	}

	@Override
	public final boolean onPrepareOptionsMenu(Menu menu)
	{
		// The menu key toggles the bottom menu and closes the chapter list first when opening it.
		// Returning false keeps the system options menu from showing.
		if(!isBottomMenuShown && isChapterListShown){
			setChapterListVisible(false);
		}
		setBottomMenuVisible(!isBottomMenuShown);
		return false;
	}

	/**
	 * Closes out the previous chapter, resets the counters, records the chapter in the history
	 * table, and loads the new page with headers.
	 */
	public final void loadChapter(int chapterNo)
	{
		// this.chapterNo still holds the outgoing chapter here because the parameter is only
		// assigned after the flush below.
		if(!isFirstChapterEntry)
		{
			if(readHistory == null){
				readHistory = (new StringBuilder()).append("").append(this.chapterNo).append(",").append(scrollCount).append(",").append(replyDelta).append(",").append(recommendCount).toString();
			} else{
				readHistory = (new StringBuilder()).append(readHistory).append("&").append(this.chapterNo).append(",").append(scrollCount).append(",").append(replyDelta).append(",").append(recommendCount).toString();
			}
		}
		isFirstChapterEntry = false;
		scrollCount = 0;
		replyDelta = 0;
		recommendCount = 0;
		// Must run before chapterNo changes so the time is posted for the chapter just read.
		flushReadTime();
		this.chapterNo = chapterNo;
		// These four views are cast to TextView inside the helper. They stay greyed out and
		// disabled until something else enables them for the new page.
		setTextViewEnabled(replyListButton, false);
		setTextViewEnabled(replyCountView, false);
		setTextViewEnabled(reportButton, false);
		setTextViewEnabled(heartButton, false);
		isPageFlipEnabled = false;
		isReplyRefreshNeeded = false;
		replyFooterView.setVisibility(8);
		replySubmitButton.setEnabled(true);
		replyInput.setText("");
		long bookId = this.bookId.longValue();
		int noI = this.chapterNo;
		boolean isAlreadyRead = false;
		try{
			// An existing row marks the chapter as already read; otherwise a row is inserted, so
			// opening the same chapter a second time sends user_already_read 1. A null or failing
			// database leaves the value false.
			Cursor cursor = historyDb.rawQuery((new StringBuilder()).append("SELECT * FROM novel_history WHERE bid=").append(bookId).append(" AND no=").append(noI).toString());
			if(cursor.getCount() > 0){
				cursor.close();
				isAlreadyRead = true;
			}else{
				cursor.close();
				String s = (new StringBuilder()).append("INSERT INTO novel_history(bid, no) VALUES(").append(bookId).append(",").append(noI).append(")").toString();
				historyDb.execSql(s);
			}
		}
		catch(Exception exception){
			exception.printStackTrace();
		}
		isUserAlreadyRead = isAlreadyRead;
		HashMap headers = new HashMap();
		String s2;
		if(isUserAlreadyRead)
			s2 = "1";
		else
			s2 = "0";
		headers.put("user_already_read", s2);
		headers.put("uid", (new StringBuilder()).append("").append(DeviceSettings.getUserId(this)).toString());
		headers.put("key", userKey);
		// The version code is looked up once and cached. If the lookup fails it stays 0 and is
		// tried again on the next call.
		if(appVersionCode == 0)
			try
		{
			appVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		}
			catch(PackageManager.NameNotFoundException namenotfoundexception)
		{
		}
		// Fixed on first use. For example, version 120 on model ABC gives 120androidABC.
		if(deviceTag == null)
		{
			String s4 = (new StringBuilder()).append(appVersionCode).append("android").append(Build.MODEL).toString();
			deviceTag = s4;
		}
		String s5;
		if(isMyBookMode)
			s5 = "my";
		else
			s5 = "book";
		headers.put("call_type", s5);
		headers.put("app_package_name", (new StringBuilder()).append("").append(getPackageName()).toString());
		headers.put("platform_version", (new StringBuilder()).append("").append(Build.VERSION.SDK_INT).toString());
		headers.put("app_version", (new StringBuilder()).append("").append(appVersionCode).toString());
		headers.put("connect_type", "android");
		headers.put("model_name", (new StringBuilder()).append("").append(Build.MODEL).toString());
		headers.put("temp_string", (new StringBuilder()).append("").append(deviceTag).toString());
		// The URL is the base at key 51 plus bid, no, fcolor, bcolor and font. Book 7, chapter 3
		// and the default settings give ?bid=7&no=3&fcolor=E0E0E0&bcolor=202020&font=16px, and the
		// map goes along as extra headers.
		webView.loadUrl((new StringBuilder()).append(novelManager.getUrl(this, 51)).append("?").append("bid").append("=").append(bookId).append("&").append("no").append("=").append(chapterNo).append("&").append("fcolor").append("=").append(foregroundColor).append("&").append("bcolor").append("=").append(backgroundColor).append("&").append("font").append("=").append(fontSize).append("px").toString(), headers);
		chapterAdapter.notifyDataSetChanged();
	}

	/**
	 * Does nothing when already in the requested state. Showing requests the chapter list unless a
	 * request is pending or the list loaded, then slides bottomMenuPanel in; hiding only starts
	 * the out animation.
	 */
	public final void setChapterListVisible(boolean isChapterShown)
	{
		if(isChapterListShown == isChapterShown)
			return;
		isChapterListShown = isChapterShown;
		if(isChapterShown)
		{
			if(!isReplyLoaded)
			{
				isReplyLoaded = true;
				findViewById(2131362583).setVisibility(0);
				novelManager.requestChapterList(bookId);
			}
			bottomMenuPanel.setVisibility(0);
			bottomMenuPanel.startAnimation(panelInAnimation);
		} else
		{
			bottomMenuPanel.startAnimation(panelOutAnimation);
		}
	}

	/**
	 * Builds a dialog with a title, a message, a caller-supplied positive button and a fixed
	 * negative button, then shows it.
	 */
	public final void showMessageDialog(String title, String message, String s2, DialogInterface.OnClickListener onclicklistener)
	{
		DialogBuilder builder = DialogFactory.create(this, title);
		((f)builder.params).f = message;
		builder.setPositiveButton(s2, onclicklistener);
		builder.setNegativeButton(2131951728, new ActionHandler(19));
		builder.create().show();
	}

	/**
	 * Casts to TextView, so every view passed in must be one. Enabled text is black and disabled
	 * text is light grey.
	 */
	public static void setTextViewEnabled(View view, boolean isEnabled)
	{
		TextView textview = (TextView)view;
		textview.setEnabled(isEnabled);
		int color = Color.BLACK;
		if(!isEnabled)
			color =  Color.LTGRAY;
		textview.setTextColor(color);
	}

	/**
	 * Seconds are (now - startTime - accumulatedReadTime) / 1000, truncated. For example, 95,500
	 * ms elapsed with 20,000 ms paused posts 75 as use_second under request 63. Under one second
	 * nothing is sent, but the state is still reset.
	 */
	public final void flushReadTime()
	{
		if(!isTimingRead)
		{
			return;
		}
		int second= (int)((System.currentTimeMillis() - startTime - accumulatedReadTime) / 1000L);
		if(second > 0)
		{
			DeviceSettings devicesettings = novelManager;
			long bid = bookId.longValue();
			int no = chapterNo;
			ApiRequest request = new ApiRequest(63, devicesettings);
			request.putLong("uid", DeviceSettings.account.uid);
			request.putString("key", DeviceSettings.account.key);
			request.putLong("bid", bid);
			request.putInt(no, "no");
			request.putInt(second, "use_second");
			request.method = "POST";
			request.setUrl((String)((HashMap)devicesettings.urlMap).get(63));
			request.send();
		}
		isTimingRead = false;
		accumulatedReadTime = 0L;
	}

	/**
	 * Re-enables the WebView first. A 404 and a missing body are handled before the result code is
	 * read. Result 1 stores the remaining hearts and calls afterHeartGive with give_heart, 125
	 * stores the heart count from data, and any other code is shown.
	 */
	public final void onHeartGiveResponse(int i, Object obj) throws JSONException
	{
		JSONObject jsonobject;

		webView.setEnabled(true);
		if(i == 404)
		{
			showTextToast(0, "\uc11c\ubc84\uc5d0 \uc811\uc18d\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.\n\uc7a0\uc2dc\ud6c4 \uc2dc\ub3c4\ud574\uc8fc\uc138\uc694.");
			return ;
		}
		if(i == 0 || obj == null)
		{
			showTextToast(0, "\uc778\ud130\ub137 \uc5f0\uacb0\uc0c1\ud0dc\ub97c \ud655\uc778\ud558\uc138\uc694.");
			return ;
		}
		jsonobject = new JSONObject((String)obj);
		i = jsonobject.getInt("result");
		switch(i)
		{
		default:
			showTextToast(0, (new StringBuilder()).append("[ERROR] ").append(i).append("\n\uc11c\ubc84\uc624\ub958\ub85c \ud6c4\uc6d0\uc774 \ucc98\ub9ac\ub418\uc9c0 \uc54a\uc558\uc2b5\ub2c8\ub2e4!").toString());
			return ;

		case 1:
			obj = jsonobject.getJSONObject("data");
			i = ((JSONObject) (obj)).getInt("heart");
			int j = ((JSONObject) (obj)).getInt("give_heart");
			showTextToast(0, (new StringBuilder()).append("[\ud6c4\uc6d0\uc131\uacf5] \ud558\ud2b8\uac00 ").append(i).append("\uac1c \ub0a8\uc73c\uc168\uc2b5\ub2c8\ub2e4.").toString());
			DeviceSettings.setHeartCount(i);
			// Dropping the cached replies along with the flag makes the next opening of the reply
			// panel fetch them again.
			if(isReplyRefreshNeeded)
			{
				isReplyRefreshNeeded = false;
				replyList.clear();
				replyAdapter.notifyDataSetChanged();
			}
			try
			{
				// Errors from the JavaScript call are ignored.
				webView.loadUrl((new StringBuilder()).append("javascript:afterHeartGive(").append(j).append(")").toString());
			}
			catch(Exception exception1) { }
			return ;

		case 125:
			i = jsonobject.getJSONObject("data").getInt("heart");
			DeviceSettings.setHeartCount(i);
			showTextToast(1, (new StringBuilder()).append("[\ud6c4\uc6d0\uc2e4\ud328]\n\ud604\uc7ac \ubcf4\uc720\ud558\uc2e0 \ud558\ud2b8\ubcf4\ub2e4 \ub9ce\uc774 \ud6c4\uc6d0\ud558\uc168\uc2b5\ub2c8\ub2e4.\n\ubcf4\uc720\ud558\uc2e0 \ud558\ud2b8\ub294 ").append(i).append("\uac1c \uc785\ub2c8\ub2e4.").toString());
			break;
		}
	}

	/**
	 * An empty list keeps the old chapterList and leaves isReplyLoaded false, since case 42
	 * cleared it, so the next opening of the panel retries the request.
	 */
	public final void onChapterListResponse(int httpStatus, Object obj) throws JSONException
	{
		int result;
		JSONObject jsonObject;
		if(httpStatus == 404)
		{
			showTextToast(0, "\uc11c\ubc84\uc5d0 \uc811\uc18d\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.\n\uc7a0\uc2dc\ud6c4 \uc2dc\ub3c4\ud574\uc8fc\uc138\uc694.");
			return;
		}

		if(httpStatus == 0 || obj == null)
		{
			showTextToast(0, "\uc778\ud130\ub137 \uc5f0\uacb0\uc0c1\ud0dc\ub97c \ud655\uc778\ud558\uc138\uc694.");
			return;
		}
		jsonObject = new JSONObject((String)obj);
		result = jsonObject.getInt("result");
		if(result != 1)
		{
			showTextToast(1, (new StringBuilder()).append("\uc624\ub958\uac00 \ubc1c\uc0dd\ud558\uc600\uc2b5\ub2c8\ub2e4.\n[Error Code :").append(result).append("]").toString());
			return;
		}

		JSONObject dataObject = jsonObject.getJSONObject("data");
		JSONArray jsonArray = dataObject.getJSONArray("list");
		if(jsonArray.length() == 0){
			return;
		}

		int itemCount = jsonArray.length();
		// Entries keep the server's order. openNextChapter and openPreviousChapter depend on that
		// order through list indexes.
		chapterList.clear();
		for(int i = 0; i < itemCount; i++)
		{
			JSONObject listObject = jsonArray.getJSONObject(i);
			ChapterItem chapterItem = new ChapterItem();
			chapterItem.title = "";
			chapterItem.number = listObject.getInt("no");
			chapterItem.showNumber = listObject.getInt("show_no");
			chapterItem.contentType = listObject.getInt("ctype");
			chapterItem.title = listObject.getString("title");
			chapterList.add(chapterItem);
		}

		if(itemCount > 0)
			chapterAdapter.notifyDataSetChanged();

		isReplyLoaded = true;
	}

	/**
	 * Refuses to open while page flipping is disabled and ignores repeated requests. The page is
	 * told the new state through showedMenu(true) or showedMenu(false). Opening makes the views
	 * visible before animating, while closing only animates.
	 */
	public final void setBottomMenuVisible(boolean visible)
	{
		if(visible && !isPageFlipEnabled || isBottomMenuShown == visible)
			return;
		isBottomMenuShown = visible;
		webView.loadUrl((new StringBuilder()).append("javascript:showedMenu(").append(visible).append(")").toString());
		if(visible)
		{
			leftTouchArea.setVisibility(0);
			topMenuPanel.setVisibility(0);
			sideMenuPanel.setVisibility(0);
			topMenuPanel.startAnimation(menuInAnimation);
			sideMenuPanel.startAnimation(sideInAnimation);
		} else
		{
			topMenuPanel.startAnimation(menuOutAnimation);
			sideMenuPanel.startAnimation(sideOutAnimation);
		}
	}

	/**
	 * Result 1 sets recommendCount to 1 for the readHistory record. Result 600 and all other codes
	 * only show a toast.
	 */
	public final void onRecommendResponse(int i, Object obj) throws JSONException
	{
		if(i == 404)
		{
			showTextToast(0, "\uc11c\ubc84\uc5d0 \uc811\uc18d\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.\n\uc7a0\uc2dc\ud6c4 \uc2dc\ub3c4\ud574\uc8fc\uc138\uc694.");
			return ;
		}
		if(i == 0 || obj == null)
		{
			showTextToast(0, "\uc778\ud130\ub137 \uc5f0\uacb0\uc0c1\ud0dc\ub97c \ud655\uc778\ud558\uc138\uc694.");
			return ;
		}
		i = (new JSONObject((String)obj)).getInt("result");
		switch(i)
		{
		default:
			showTextToast(0, (new StringBuilder()).append("[ERROR] ").append(i).append("\n\uc11c\ubc84\uc624\ub958\ub85c \ucd94\ucc9c\uc774 \ucc98\ub9ac\ub418\uc9c0 \uc54a\uc558\uc2b5\ub2c8\ub2e4!").toString());
			return ;

		case 1:
			recommendCount = 1;
			return ;

		case 600:
			showTextToast(0, "\uc774\ubbf8 \ucd94\ucc9c\ub41c \uc18c\uc124\uc785\ub2c8\ub2e4.");
			break;
		}
	}

	/**
	 * Shared by reply list load (45), post (70) and delete (71). The request type selects the side
	 * effects before the list is rebuilt from data.
	 */
	public final void onReplyListResponse(int requestType, Object obj, int httpStatus) throws JSONException
	{
		int result;
		JSONObject jsonObject;
		if(httpStatus == 404)
		{
			showTextToast(0, "\uc11c\ubc84\uc5d0 \uc811\uc18d\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.\n\uc7a0\uc2dc\ud6c4 \uc2dc\ub3c4\ud574\uc8fc\uc138\uc694.");
			return;
		}

		if(httpStatus == 0 || obj == null)
		{
			showTextToast(0, "\uc778\ud130\ub137 \uc5f0\uacb0\uc0c1\ud0dc\ub97c \ud655\uc778\ud558\uc138\uc694.");
			return;
		}

		jsonObject = new JSONObject((String)obj);
		result = jsonObject.getInt("result");
		if(result != 1)
		{
			// Code 472 has its own message; every other failure shows its code.
			switch(result)
			{
				case 472:
					showTextToast(0, "\ud574\ub2f9 \ub313\uae00\uc774 \uc0ad\uc81c\ub418\uc5b4 \ub2f5\uae00\uc744 \ub2ec \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.");
					return;
				default:
					showTextToast(1, (new StringBuilder()).append("\uc624\ub958\uac00 \ubc1c\uc0dd\ud558\uc600\uc2b5\ub2c8\ub2e4.\n[Error Code :").append(result).append("]").toString());
					return;
			}
		}

		JSONObject jsonObject1 = jsonObject.getJSONObject("data");
		replyTotalCount = jsonObject1.getInt("total_qty");
		totalReplyPages = jsonObject1.getInt("total_page");
		currentReplyPage = jsonObject1.getInt("page");
		TextView replycount = (TextView)replyCountView;
		replycount.setText((new StringBuilder()).append("\ub313\uae00 ").append(replyTotalCount).toString());
		// A successful post clears the input. A successful post or delete updates the page's reply
		// count through replyQtyChange and moves replyDelta by one.
		switch(requestType){
			default:
				break;
			case 70:
				replyInput.setText("");
				showTextToast(0, "\ub4f1\ub85d\ub418\uc5c8\uc2b5\ub2c8\ub2e4.");
				webView.loadUrl((new StringBuilder()).append("javascript:replyQtyChange(").append(replyTotalCount).append(")").toString());
				replyDelta++;
				break;

			case 71:
				showTextToast(0, "\uc0ad\uc81c\ub418\uc5c8\uc2b5\ub2c8\ub2e4.");
				webView.loadUrl((new StringBuilder()).append("javascript:replyQtyChange(").append(replyTotalCount).append(")").toString());
				replyDelta--;
				break;
		}

		JSONArray jsonArray = jsonObject1.getJSONArray("list");
		// replyList is cleared even when the new page is empty. If an item lacks a field, filling
		// stops at that field, but the item is still added.
		replyList.clear();
		if(jsonArray.length() != 0){
			int jsonArrayItemCount = jsonArray.length();
			for(int i = 0; i < jsonArrayItemCount; i++){
				JSONObject replyListItem = jsonArray.getJSONObject(i);
				ReplyItem replyitem = new ReplyItem();
				try{
					replyitem.id = replyListItem.getLong("id");
					replyitem.userId = replyListItem.getLong("uid");
					replyitem.profilePath = replyListItem.getString("path");
					replyitem.name = replyListItem.getString("name");
					replyitem.uploadTime = replyListItem.getString("upload_time");
					replyitem.content = replyListItem.getString("content");
					replyitem.groupNumber = replyListItem.getInt("group_number");
					replyitem.groupDepth = replyListItem.getInt("group_depth");
					replyitem.groupOrder = replyListItem.getInt("group_order");
					replyitem.parentName = replyListItem.getString("parent_name");
					replyitem.deleted = replyListItem.getInt("del_row") > 0;
					replyitem.heartMessage = replyListItem.getString("heart_msg");
				}
				catch(Exception exception2) { }
				replyList.add(replyitem);
			}

			isReplyRefreshNeeded = true;
		}
		// The footer only appears when there is more than one page. On page 1 of 3 the previous
		// arrow is hidden (4 is INVISIBLE, which keeps its space) and the next arrow is shown.
		if(totalReplyPages > 1)
		{
			replyFooterView.setVisibility(0);
			pageIndicator.setText((new StringBuilder()).append(currentReplyPage).append(" / ").append(totalReplyPages).toString());
			if(currentReplyPage <= 1)
				previousPageButton.setVisibility(4);
			else
				previousPageButton.setVisibility(0);
			if(currentReplyPage >= totalReplyPages)
				nextPageButton.setVisibility(4);
			else
				nextPageButton.setVisibility(0);
		} else
		{
			replyFooterView.setVisibility(8);
		}

		replyAdapter.notifyDataSetChanged();
		// Position 0 is the header row, so setSelection(1) lands on the first reply.
		if(requestType == 45) {
			if (replyList.size() > 0 && scrollToTopPending) {
				replyListView.setSelection(1);
			}
		}
	}

	/**
	 * Opening requests page 1 of the current chapter's replies unless a list is cached or a
	 * request is pending. Closing only starts the out animation.
	 */
	public final void setReplyPanelVisible(boolean visible)
	{
		if(isReplyPanelShown == visible)
			return;
		isReplyPanelShown = visible;
		if(visible)
		{
			if(!isReplyRefreshNeeded)
			{
				isReplyRefreshNeeded = true;
				findViewById(2131362586).setVisibility(0);
				novelManager.requestReplies(chapterNo, 1, bookId);
			}
			replyPanel.setVisibility(0);
			replyPanel.startAnimation(panelInAnimation);
		} else
		{
			replyPanel.startAnimation(panelOutAnimation);
		}
	}


	/**
	 * 키보드 입력을 처리함
	 * @param i 키 코드
	 * @return 처리했으면 true
	 */
	public final boolean handleKeyNavigation(int i){
		// An open panel takes priority, checked in the order menu, reply panel, chapter list. The
		// six navigation keys close that panel and are consumed.
		if(isBottomMenuShown){
			switch(i){
				case 19:
				case 20:
				case 24:
				case 25:
				case 66:
				case 160:
					setBottomMenuVisible(false);
					return true;
			}
		}
		if(isReplyPanelShown){
			switch(i){
				case 19:
				case 20:
				case 24:
				case 25:
				case 66:
				case 160:
					setReplyPanelVisible(false);
					return true;
			}
		}
		if(isChapterListShown){
			switch(i){
				case 19:
				case 20:
				case 24:
				case 25:
				case 66:
				case 160:
					setChapterListVisible(false);
					return true;
			}
		}
		// With no panel open, up and volume up page up, and the four down keys page down. While
		// page flipping is disabled these keys are still consumed, and other keys return false.
		switch(i){
			default:
				return false;

			case 19:
			case 24:
				if(isPageFlipEnabled){
					webView.loadUrl("javascript:pageUp()");
					return true;
				} else{
					return true;
				}
			case 20:
			case 25:
			case 66:
			case 160:
				if(isPageFlipEnabled){
					webView.loadUrl("javascript:pageDown()");
					return true;
				} else{
					return true;
				}
		}
	}

	/**
	 * Receives DeviceSettings results. Any exception, including JSON parse errors and casting a
	 * null body for types 16 and 72, is caught and shown as a generic toast.
	 */
	@Override
	public final void onResponse(Object obj, int requestType, int httpStatus, int extra)
	{
		try
		{
			switch(requestType)
			{
			case 4:
				// Re-enables the reply input once the user is logged in with a user type other
				// than 0.
				if(DeviceSettings.isLoggedIn() && DeviceSettings.getUserType() != 0)
				{
					replyInput.setHint("");
					replyInput.setEnabled(true);
				}
				return;

			case 16:
				if(new JSONObject((String)obj).getInt("result") == 1)
				{
					showTextToast(0, "\uc2e0\uace0\ub418\uc5c8\uc2b5\ub2c8\ub2e4.");
					return;
				}
				showTextToast(0, "\uc624\ub958\uac00 \ubc1c\uc0dd\ud558\uc600\uc2b5\ub2c8\ub2e4.\n\uad00\ub9ac\uc790\uc5d0\uac8c \ubb38\uc758\ud558\uc138\uc694.");
				return;

			case 32:
				onRecommendResponse(httpStatus, obj);
				return;

			case 42:
				// Clears the chapter request guard and hides its progress view before parsing.
				isReplyLoaded = false;
				findViewById(2131362583).setVisibility(8);
				onChapterListResponse(httpStatus, obj);
				return;

			case 45:
				// Re-enables the page arrows and hides the reply progress view. scrollToTopPending
				// is reset after parsing, so it only applies to one response.
				isReplyRefreshNeeded = false;
				previousPageButton.setEnabled(true);
				nextPageButton.setEnabled(true);
				findViewById(2131362586).setVisibility(8);
				onReplyListResponse(requestType, obj, httpStatus);
				scrollToTopPending = false;
				return;

			case 70:
				replySubmitButton.setEnabled(true);
				replyListView.setEnabled(true);
				onReplyListResponse(requestType, obj, httpStatus);
				return;

			case 71:
				replyListView.setEnabled(true);
				onReplyListResponse(requestType, obj, httpStatus);
				return;

			case 72:
				replyListView.setEnabled(true);
				// Result of a reply edit. On success the local item takes pendingReplyText without
				// fetching again; an out-of-range replyPosition is ignored.
				JSONObject jsonObject = new JSONObject((String)obj);
				if(jsonObject.getInt("result") == 1)
				{
					int position = replyPosition;
					if(position >= 0 && position < replyList.size())
					{
						((ReplyItem)replyList.get(replyPosition)).content = pendingReplyText;
						replyAdapter.notifyDataSetChanged();
					}
					return;
				}
				showTextToast(1, (new StringBuilder()).append("\uc624\ub958\uac00 \ubc1c\uc0dd\ud558\uc600\uc2b5\ub2c8\ub2e4.\n[Error Code :").append(jsonObject.getInt("result")).append("]").toString());
				return;

			case 95:
				onHeartGiveResponse(httpStatus, obj);
				return;

			default:
				return;
			}
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
			showTextToast(0, "\uc54c \uc218 \uc5c6\ub294 \uc624\ub958\uac00 \ubc1c\uc0dd\ud558\uc600\uc2b5\ub2c8\ub2e4.");
		}
	}

	/**
	 * Finds chapterNoI in chapterList and loads the entry after it; with list numbers [10, 9, 8]
	 * and chapterNoI 9, it loads 8. It returns without action when the current chapter is 1 or
	 * less, and shows a toast while the list is empty or when the match is missing or last.
	 */
	public static void openNextChapter(WebNovelViewerActivity WebNovelViewerActivity, int chapterNoI)
	{
		int nextChapterNo;
		if(WebNovelViewerActivity.chapterNo <= 1)
		{
			return;
		}
		if(WebNovelViewerActivity.chapterList.size() <= 0)
		{
			WebNovelViewerActivity.showTextToast(0, "\ud68c\ucc28\ubaa9\ub85d \ub85c\ub529\uc911\uc785\ub2c8\ub2e4.\n\uc7a0\uc2dc\ud6c4 \ub2e4\uc2dc \uc2dc\ub3c4\ud558\uc138\uc694.");
			return;
		}
		nextChapterNo = 0;
		for(int i = 0; i < WebNovelViewerActivity.chapterList.size(); i++)
		{
			if(((ChapterItem)WebNovelViewerActivity.chapterList.get(i)).number != chapterNoI)
			{
				continue;
			}
			if(i + 1 < WebNovelViewerActivity.chapterList.size())
			{
				nextChapterNo = ((ChapterItem)WebNovelViewerActivity.chapterList.get(i + 1)).number;
			}
			break;
		}

		// Numbers of 0 or below count as not found, because 0 is the starting value.
		if(nextChapterNo <= 0)
		{
			WebNovelViewerActivity.showTextToast(0, "\uc774\uc804\ud68c\ucc28\uac00 \uc874\uc7ac\uce58 \uc54a\uc2b5\ub2c8\ub2e4.");
			return;
		} else
		{
			WebNovelViewerActivity.loadChapter(nextChapterNo);
			return;
		}
	}

	/**
	 * Uses the same search but loads the entry before the match, so [10, 9, 8] with 9 loads 10. A
	 * match at index 0, a missing match or an empty list shows a toast.
	 */
	public static void openPreviousChapter(WebNovelViewerActivity WebNovelViewerActivity, int chapterNoI)
	{
		int previousChapterNo;
		if(WebNovelViewerActivity.chapterList.size() <= 0)
		{
			WebNovelViewerActivity.showTextToast(0, "\ud68c\ucc28\ubaa9\ub85d \ub85c\ub529\uc911\uc785\ub2c8\ub2e4.\n\uc7a0\uc2dc\ud6c4 \ub2e4\uc2dc \uc2dc\ub3c4\ud558\uc138\uc694.");
			return;
		}
		previousChapterNo = 0;
		for(int i = 0; i < WebNovelViewerActivity.chapterList.size(); i++)
		{
			if(((ChapterItem)WebNovelViewerActivity.chapterList.get(i)).number != chapterNoI)
			{
				continue;
			}
			if(i - 1 >= 0)
			{
				previousChapterNo = ((ChapterItem)WebNovelViewerActivity.chapterList.get(i - 1)).number;
			}
			break;
		}

		if(previousChapterNo <= 0)
		{
			WebNovelViewerActivity.showTextToast(0, "\ub2e4\uc74c\ud68c\ucc28\uac00 \uc874\uc7ac\uce58 \uc54a\uc2b5\ub2c8\ub2e4.");
			return;
		} else
		{
			WebNovelViewerActivity.loadChapter(previousChapterNo);
			return;
		}

	}


	/**
	 * Saves the three reader settings that onCreate reads back, using commit, which writes
	 * synchronously.
	 */
	public static void saveReaderPreferences(WebNovelViewerActivity webnovelvieweractivity)
	{
		SharedPreferences sharedpreferences = webnovelvieweractivity.getSharedPreferences("WEB_NOVEL", 0);
		SharedPreferences.Editor editor = sharedpreferences.edit();
		int i = webnovelvieweractivity.fontSize;
		editor.putInt("FONT_SIZE", i);
		String s = webnovelvieweractivity.foregroundColor;
		editor.putString("FG_COLOR", s);
		s = webnovelvieweractivity.backgroundColor;
		editor.putString("BG_COLOR", s);
		editor.commit();
	}

	/**
	 * The dialog and its input watcher are built once and reused. Each show clears the amount
	 * input and fills the spinner with 1 to min(getMaxHeartCount, 100) choices; a maximum of 250
	 * gives 100 entries, and 0 gives an empty spinner.
	 */
	public static void showFontSizeDialog(WebNovelViewerActivity webnovelvieweractivity)
	{
		if(webnovelvieweractivity.fontDialog == null)
		{
			View view = ((LayoutInflater)webnovelvieweractivity.getSystemService("layout_inflater")).inflate(2131558506, null);
			webnovelvieweractivity.fontSizeInput = (EditText)view.findViewById(2131362167);
			webnovelvieweractivity.fontSizeInputAlt = (EditText)view.findViewById(2131362168);
			webnovelvieweractivity.fontCountSpinner = (Spinner)view.findViewById(2131362701);
			DialogBuilder builder = DialogFactory.create(webnovelvieweractivity, "\ud6c4\uc6d0\ud558\uae30");
			((f)builder.params).q = view;
			builder.setPositiveButton("\ud6c4\uc6d0", new DialogClickListener(webnovelvieweractivity, 2));
			builder.setNegativeButton(2131951728, new DialogClickListener(webnovelvieweractivity, 1));
			webnovelvieweractivity.fontDialog = builder.create();
			// The watcher is attached only once, when the dialog is first built.
			webnovelvieweractivity.fontSizeInput.addTextChangedListener(new TextInputWatcher(0, webnovelvieweractivity));
		}
		webnovelvieweractivity.fontSizeInput.setText("");
		int i = DeviceSettings.getMaxHeartCount();
		if(i > 100)
			i = 100;
		// Entry j holds j + 1, so the first choice is one heart and the spinner starts there.
		String as[] = new String[i];
		for(int j = 0; j < i; j++)
			as[j] = (new StringBuilder()).append("\u2665 X ").append(j + 1).toString();

		ArrayAdapter arrayadapter = new ArrayAdapter(webnovelvieweractivity, android.R.layout.simple_spinner_item, as);
		arrayadapter.setDropDownViewResource(2131558639);
		webnovelvieweractivity.fontCountSpinner.setAdapter(arrayadapter);
		webnovelvieweractivity.fontCountSpinner.setSelection(0);
		webnovelvieweractivity.fontDialog.show();
		webnovelvieweractivity.fontDialog.f.i.setEnabled(false);
	}

	/**
	 * When not logged in, or when the user type is 0, a login prompt appears instead. The report
	 * view is built once and reused.
	 */
	public static void showReportDialog(WebNovelViewerActivity webnovelvieweractivity)
	{
		if(!DeviceSettings.isLoggedIn() || DeviceSettings.getUserType() == 0)
		{
			webnovelvieweractivity.showMessageDialog("\uc2e0\uace0\ud558\uae30", "\ub85c\uadf8\uc778\ud6c4 \uc774\uc6a9 \uac00\ub2a5\ud569\ub2c8\ub2e4.", "\ub85c\uadf8\uc778", new DialogClickListener(webnovelvieweractivity, 3));
			return;
		}
		if(webnovelvieweractivity.reportDialog == null)
		{
			View view = ((LayoutInflater)webnovelvieweractivity.getSystemService("layout_inflater")).inflate(2131558480, null);
			webnovelvieweractivity.reportTitleView = (TextView)view.findViewById(2131362986);
			webnovelvieweractivity.reportAuthorView = (TextView)view.findViewById(2131362982);
			webnovelvieweractivity.reportContentInput = (EditText)view.findViewById(2131362168);
			webnovelvieweractivity.reportReasonGroup = (RadioGroup)view.findViewById(2131362622);
			DialogBuilder builder = DialogFactory.create(webnovelvieweractivity, "\uc2e0\uace0\ud558\uae30");
			((f)builder.params).q = view;
			builder.setPositiveButton("\uc2e0\uace0", new DialogClickListener(webnovelvieweractivity, 4));
			builder.setNegativeButton(2131951728, new ActionHandler(20));
			webnovelvieweractivity.reportDialog = builder.create();
			webnovelvieweractivity.reportContentInput.addTextChangedListener(new TextInputWatcher(1, webnovelvieweractivity));
		}
		// Each show refills the user name and reporterName, clears the text, and resets the reason
		// group to its default button.
		webnovelvieweractivity.reportTitleView.setText(DeviceSettings.getUserName(webnovelvieweractivity));
		webnovelvieweractivity.reportAuthorView.setText((new StringBuilder()).append("").append(webnovelvieweractivity.reporterName).toString());
		webnovelvieweractivity.reportContentInput.setText("");
		webnovelvieweractivity.reportReasonGroup.check(2131362593);
		webnovelvieweractivity.reportDialog.show();
		webnovelvieweractivity.reportDialog.f.i.setEnabled(false);
	}

}
