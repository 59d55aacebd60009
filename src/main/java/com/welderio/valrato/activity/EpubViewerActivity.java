/*
 * Full-screen EPUB reader that extracts the book into a cache directory and renders one chapter at
 * a time in a WebView. onCreate reads display preferences and intent extras, wires the slide-in
 * panels, seek bars and listeners, copies bundled script and icon resources, empties the cache and
 * starts extraction. loadChapter later writes a styled copy of the chosen chapter and loads it by
 * file URL. Keys and panel toggles turn pages by calling pageUp and pageDown JavaScript functions
 * in the page. The pageReady flag gates saving, paging and opening the top panel, and progress is
 * written on every chapter load and on pause.
 */
package com.welderio.valrato.activity;

import database.DatabaseHelper;

import actions.ActionCallback;

import tasks.CompletionCallback;

import display.BrightnessController;

import common.DeviceSettings;
import common.EpubExtractor;
import common.MessageHandler;
import common.PageWebViewClient;
import common.PositionStore;
import common.ReadingPosition;
import common.ViewerWebChromeClient;

import viewer.AnimationEndListener2;
import viewer.ChapterAdapter;
import viewer.ScrollChangeListener;
import viewer.SeekBarListener2;
import viewer.ViewerClickListener;
import viewer.ViewerTouchListener;

import epub.EpubBook;
import epub.EpubChapter;

import archive.ArchiveEntry;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welderio.valrato.R;

import compat.WebSettingsHelper;

import prefs.PreferenceHelper;

import text.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class EpubViewerActivity extends ADActivity {
   public String path = null;
   public String filePath = null;
   public String uriString = null;
   /**
    * True when the book was opened through a URI; progress is then keyed by uriString in
    * recentlist_cache instead of by filePath.
    */
   public boolean openedByUri = false;
   /**
    * Screen-timeout setting from PositionStore; a nonzero value makes onCreate and
    * onSettingsChanged add the window flag 128.
    */
   public long keepScreenOnSetting = 0L;
   public ChapterAdapter chapterAdapter;
   public View overlayView;
   public View chapterPanel;
   public ListView chapterList;
   public View topBar;
   public View bottomBar;
   public View touchOverlay;
   public Animation bottomBarShowAnim;
   public Animation bottomBarHideAnim;
   public Animation pageBarShowAnim;
   public Animation pageBarHideAnim;
   public Animation sideBarShowAnim;
   public Animation sideBarHideAnim;
   public WebView webView;
   public TextView fontSizeLabel;
   public TextView paddingLabel;
   public View tocButton;
   public View searchButton;
   public View menuButton;
   public EpubBook book;
   /**
    * Zero-based chapter index taken from the CHAPTER_NO extra.
    */
   public int chapterIndex;
   /**
    * Value of the POSITION extra, or 0 when it is absent or not a number.
    */
   public int savedPosition;
   /**
    * Page within the current chapter; saved as the position string and reset to 0 by loadChapter.
    */
   public int currentPage;
   public int pageScrollY;
   public int fontSize;
   public int paddingSize;
   public String fgColor;
   public String bgColor;
   public boolean annunSupportEnabled;
   public boolean volumeButtonPaging;
   /**
    * Stored brightness offset; the UI shows 100 minus this value as a percentage.
    */
   public int screenBrightness = 0;
   public boolean exitRequested = false;
   public boolean brightnessApplied = false;
   public BrightnessController brightnessController = null;
   public boolean premiumActive = false;
   /**
    * Not set in onCreate; while false, progress is not saved, the top panel cannot open and paging
    * keys do nothing but are still consumed.
    */
   public boolean pageReady = false;
   public boolean bottomPanelShown = false;
   public boolean topPanelShown = false;
   public boolean reloadPending = false;
   public boolean navBarAtBottom = true;
   public final MessageHandler uiHandler = new MessageHandler(this, Looper.getMainLooper(), 12);
   public static final int UNSET_VALUE;

   /**
    * Writes the reading position only when pageReady is set; any exception is swallowed, so a
    * failed save stays silent. Position is currentPage as a decimal string, the total is the
    * chapter count and the current value is the one-based chapter, e.g. chapter index 4 of 12
    * stores totalpage 12 and currentpage 5.
    */
   public final void saveReadingProgress() {
      if(this.pageReady) {
         try {
            DatabaseHelper dbh = new DatabaseHelper(this);
            dbh.open();
            // URI opens go straight into recentlist_cache with viewer type 3 and file type 11;
            // file opens go through PositionStore with the same file type.
            if(this.openedByUri) {
               Date currentTime = Calendar.getInstance().getTime();
               SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
               String dateStr = df.format(currentTime);
               // Quotes are doubled so the path stays a single SQL literal
               String quotedUri = String.valueOf(this.uriString).replace("\'", "\'\'");
               // Deleting first keeps a single row per URI, because the insert below always adds a
               // new row.
               dbh.execute("DELETE FROM recentlist_cache WHERE path = \'" + quotedUri + "\'");
               dbh.execute("INSERT INTO recentlist_cache(viewer_type, path, file_type, rdate, position, totalpage, currentpage) VALUES(" + 3 + ", \'" + quotedUri + "\', " + 11 + ", \'" + dateStr + "\', \'" + String.format("%d", new Object[]{Integer.valueOf(this.currentPage)}) + "\', " + this.book.chapters.size() + "," + (this.book.currentChapter + 1) + ")");
            } else {
               ReadingPosition pos = new ReadingPosition();
               pos.filePath = this.filePath;
               pos.position = String.format("%d", new Object[]{Integer.valueOf(this.currentPage)});
               pos.totalPage = this.book.chapters.size();
               pos.currentPage = this.book.currentChapter + 1;
               pos.fileType = 11;
               PositionStore.saveReadingPosition(dbh, pos);
            }

            dbh.close();
         } catch (Exception e) {
            ;
         }
      }

   }

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(2131558435);
      SharedPreferences prefs = this.getSharedPreferences("EPUB", 0);
      // These defaults apply until saveSettings writes the same four keys back.
      this.paddingSize = prefs.getInt("PADDING_SIZE", 0);
      this.fontSize = prefs.getInt("FONT_SIZE", 16);
      this.fgColor = prefs.getString("FG_COLOR", "E0E0E0");
      this.bgColor = prefs.getString("BG_COLOR", "202020");
      // True only when every bit of 80 is set in the stored navigation gravity.
      this.navBarAtBottom = 80 == (PositionStore.getNavigationGravity(this) & 80);
      this.volumeButtonPaging = PreferenceHelper.getPreferences(this).getBoolean("pref_set_volumn_button", true);
      this.keepScreenOnSetting = PositionStore.getScreenTimeout(this);
      // Same screen-timeout handling as onSettingsChanged, which repeats it whenever settings
      // change.
      this.setScreenTimeout(this.keepScreenOnSetting);
      if(this.keepScreenOnSetting != 0L) {
         this.getWindow().addFlags(128);
      } else {
         this.getWindow().clearFlags(128);
      }

      this.annunSupportEnabled = PreferenceHelper.getPreferences(this).getBoolean("pref_set_annun_support_text", true);
      // With the preference off the window goes full screen; onResume re-applies this when the
      // preference later changes.
      if(!this.annunSupportEnabled) {
         this.getWindow().setFlags(1024, 1024);
         this.setFullScreen(true);
      }

      Intent intent = this.getIntent();
      this.openedByUri = intent.getBooleanExtra("URI_IS_CALLED", false);
      this.uriString = intent.getStringExtra("URI_STRING");
      this.path = intent.getStringExtra("PATH");
      this.filePath = intent.getStringExtra("FILEPATH");

      // A missing or non-numeric POSITION extra falls back to 0 instead of failing.
      try {
         this.savedPosition = Integer.parseInt(intent.getStringExtra("POSITION"));
      } catch (Exception e) {
         this.savedPosition = 0;
      }

      chapterIndex = intent.getIntExtra("CHAPTER_NO", 0);
      // CHAPTER_NO is one-based: 5 becomes index 4, while 0 and negative values are left as they
      // are.
      if(chapterIndex > 0) {
         chapterIndex--;
      }

      this.screenBrightness = this.getSharedPreferences("common", 0).getInt("EPUB_SCREEN_BRIGHTNESS", 0);
      // The controller is built once on the page overlay, and brightnessApplied keeps what apply
      // returned so a true result is not applied again.
      if(!this.brightnessApplied) {
         if(this.brightnessController == null) {
            this.brightnessController = new BrightnessController(this.findViewById(R.id.epub_page_overlay));
         }

         this.brightnessApplied = this.brightnessController.apply(this.screenBrightness);
      }

      ((TextView)this.findViewById(R.id.screen_brightness_label)).setText("(" + (100 - this.screenBrightness) + "%)");
      // Bar and label are inverted: a stored value of 30 shows (70%) with the bar at 70.
      SeekBar brightnessBar = (SeekBar)this.findViewById(R.id.screen_brightness_bar);
      brightnessBar.setProgress(100 - this.screenBrightness);
      brightnessBar.setOnSeekBarChangeListener(new SeekBarListener2(this, 0));
      this.overlayView = this.findViewById(R.id.epub_content_overlay);
      this.chapterPanel = this.findViewById(R.id.epub_chapter_list_panel);
      this.chapterList = (ListView)this.findViewById(R.id.chapter_list);
      this.touchOverlay = this.findViewById(R.id.splitter_bar);
      this.topBar = this.findViewById(R.id.splitter_title);
      this.bottomBar = this.findViewById(R.id.splitter_bottom);
      this.fontSizeLabel = (TextView)this.findViewById(R.id.font_size_label);
      this.paddingLabel = (TextView)this.findViewById(R.id.padding_size_label);
      this.overlayView.setVisibility(View.VISIBLE);
      this.overlayView.bringToFront();
      this.setupContentFrame((FrameLayout)this.findViewById(R.id.main_view), new ViewerClickListener(this, 2));

      // A stored window brightness of 1 to 255 is scaled into the 0 to 1 range, e.g. 128 gives
      // about 0.50; any other value leaves the window's brightness untouched.
      int winBrightness = PositionStore.screenBrightness;
      if(winBrightness > 0 && winBrightness <= 255) {
         Window win = this.getWindow();
         WindowManager.LayoutParams lp = this.getWindow().getAttributes();
         lp.screenBrightness = (float)winBrightness / 255.0F;
         win.setAttributes(lp);
      }

      this.premiumActive = DeviceSettings.isPremium(this);
      // With ads supported and no premium, message 1282 is posted after 10 ms and the suggestion
      // button is wired; otherwise the suggestion layout is removed, and applyPremium runs only
      // when ads are supported and premium is active.
      if(DeviceSettings.isAdSupported(this) && !this.premiumActive) {
         this.uiHandler.sendEmptyMessageDelayed(1282, 10L);
         this.findViewById(R.id.sug_call_button).setOnClickListener(new ViewerClickListener(this, 3));
      } else {
         this.findViewById(R.id.layout_epub_sug_call).setVisibility(View.GONE);
         if(DeviceSettings.isAdSupported(this) && this.premiumActive) {
            this.applyPremium();
         }
      }

      this.bottomBarShowAnim = AnimationUtils.loadAnimation(this, 2130772006);
      this.bottomBarHideAnim = AnimationUtils.loadAnimation(this, 2130772007);
      this.pageBarShowAnim = AnimationUtils.loadAnimation(this, 2130771983);
      this.pageBarHideAnim = AnimationUtils.loadAnimation(this, 2130771984);
      this.sideBarShowAnim = AnimationUtils.loadAnimation(this, 2130771985);
      this.sideBarHideAnim = AnimationUtils.loadAnimation(this, 2130771986);
      // Only the two hide animations get end listeners; the views are already made visible before
      // a show animation starts.
      this.bottomBarHideAnim.setAnimationListener(new AnimationEndListener2(this, 0));
      this.pageBarHideAnim.setAnimationListener(new AnimationEndListener2(this, 1));
      this.fontSizeLabel.setText(this.getResources().getString(2131951874) + " (" + this.fontSize + "px)");
      SeekBar fontSizeBar = (SeekBar)this.findViewById(R.id.font_size_bar);
      // Font bar progress is offset by 10, so the default size 16 sets progress 6; padding maps
      // one to one.
      fontSizeBar.setProgress(this.fontSize - 10);
      fontSizeBar.setOnSeekBarChangeListener(new SeekBarListener2(this, 1));
      this.paddingLabel.setText(this.getResources().getString(2131952167) + " (" + this.paddingSize + "px)");
      SeekBar paddingBar = (SeekBar)this.findViewById(R.id.padding_bar);
      paddingBar.setProgress(this.paddingSize);
      paddingBar.setOnSeekBarChangeListener(new SeekBarListener2(this, 2));
      this.touchOverlay.setOnTouchListener(new ViewerTouchListener(this, 2));
      this.chapterPanel.setOnTouchListener(new ViewerTouchListener(this, 0));
      ViewerClickListener panelClickListener = new ViewerClickListener(this, 0);
      this.findViewById(R.id.desc_panel).setOnClickListener(panelClickListener);
      this.findViewById(R.id.splitter_bottom_minus).setOnClickListener(panelClickListener);
      this.findViewById(R.id.splitter_bottom_plus).setOnClickListener(panelClickListener);
      this.findViewById(R.id.screen_brightness_minus).setOnClickListener(panelClickListener);
      this.findViewById(R.id.screen_brightness_plus).setOnClickListener(panelClickListener);
      this.findViewById(R.id.highlight_navigation).setOnClickListener(panelClickListener);
      ViewerClickListener buttonClickListener = new ViewerClickListener(this, 1);
      this.tocButton = this.findViewById(R.id.toc_button);
      this.searchButton = this.findViewById(R.id.search_button);
      this.menuButton = this.findViewById(R.id.menu_button);
      this.tocButton.setOnClickListener(buttonClickListener);
      this.searchButton.setOnClickListener(buttonClickListener);
      this.menuButton.setOnClickListener(buttonClickListener);
      // File opens are added to the recent list here; URI opens are recorded by
      // saveReadingProgress instead.
      if(!this.openedByUri) {
         DatabaseHelper dbh = new DatabaseHelper(this);
         dbh.open();
         PositionStore.addRecentFile(dbh, this.path, this.filePath);
         dbh.close();
      }

      this.setActionCallback(new ActionCallback(11, this));
      this.webView = (WebView)this.findViewById(R.id.epub_webview);
      this.webView.setBackgroundColor(-16777216);
      WebSettings ws = this.webView.getSettings();
      if(Build.VERSION.SDK_INT >= 26) {
         WebSettingsHelper.configureApi26(ws);
      }

      // JavaScript is needed for the pageUp and pageDown calls, and file access for the file URLs
      // that loadChapter builds.
      ws.setJavaScriptEnabled(true);
      ws.setDomStorageEnabled(true);
      ws.setAllowFileAccess(true);
      ws.setAllowContentAccess(true);
      this.webView.getSettings().setCacheMode(2);
      if(Build.VERSION.SDK_INT < 23) {
         this.webView.setVerticalScrollbarOverlay(true);
      }

      this.webView.setWebChromeClient(new ViewerWebChromeClient(this, 2));
      this.webView.setWebViewClient(new PageWebViewClient(3, this));
      this.webView.setOnTouchListener(new ViewerTouchListener(this, 1));
      // setOnScrollChangeListener exists only from API 23, so scroll changes are not tracked on
      // older devices.
      if(Build.VERSION.SDK_INT >= 23) {
         this.webView.setOnScrollChangeListener(new ScrollChangeListener(this));
      }

      // An existing cache is emptied so files from a previously opened book don't mix with this
      // book's extraction.
      File tempDir = new File(this.getEpubCacheDir());
      if(!tempDir.exists()) {
         tempDir.mkdirs();
      } else {
         deleteRecursively(tempDir);
      }

      // Bundled script and icons go to the files directory; copyRawResource skips any non-empty
      // existing copy, so this copies only once.
      this.copyRawResource(2131886086, this.getFilesDir() + File.separator + "jquery.js");
      this.copyRawResource(2131886083, this.getFilesDir() + File.separator + "icon_list.png");
      this.copyRawResource(2131886085, this.getFilesDir() + File.separator + "icon_prev.png");
      this.copyRawResource(2131886084, this.getFilesDir() + File.separator + "icon_next.png");
      // The chosen file is unpacked from its parent directory into the epub cache as a single
      // entry named by the file's name, with one cancel flag starting false; completion goes to
      // the callback created below.
      String filePath = this.filePath;
      String targetDir = this.getEpubCacheDir();
      File epubFile = new File(filePath);
      EpubExtractor epubExtractor = new EpubExtractor(this, false);
      String fileName = epubFile.getName();
      String parentDir = epubFile.getParentFile().getAbsolutePath();
      CompletionCallback callback = new CompletionCallback(13, this);
      epubExtractor.mode = 3;
      epubExtractor.targetDir = targetDir;
      epubExtractor.cancelFlags = new boolean[1];
      epubExtractor.cancelFlags[0] = false;
      ArchiveEntry[] files = new ArchiveEntry[]{new ArchiveEntry()};
      files[0].name = fileName;
      epubExtractor.extract(files, parentDir, callback);
   }

   @Override
   public final void onResume() {
      super.onResume();
      this.onViewerResume();
      // Full screen is toggled only when the preference differs from the state applied earlier, so
      // most resumes change nothing.
      boolean annunSupport = PreferenceHelper.getPreferences(this).getBoolean("pref_set_annun_support_text", true);
      if(annunSupport != this.annunSupportEnabled) {
         this.annunSupportEnabled = annunSupport;
         if(this.annunSupportEnabled) {
            this.getWindow().clearFlags(1024);
            this.setFullScreen(false);
         } else {
            this.getWindow().setFlags(1024, 1024);
            this.setFullScreen(true);
         }
      }

      // Premium is re-read on every resume; onPremiumLost clears it in between.
      this.premiumActive = DeviceSettings.isPremium(this);
   }

   @Override
   public final void onPremiumLost() {
      this.premiumActive = false;
   }

   @Override
   public final void onPause() {
      super.onPause();
      // Progress is saved before the keep-on flag is dropped; saveReadingProgress does nothing
      // until pageReady is set.
      this.saveReadingProgress();
      this.getWindow().clearFlags(128);
   }

   @Override
   public final void onBackPressed() {
      // Back closes the bottom panel first, then the top one, and only leaves when neither is
      // open.
      if(this.bottomPanelShown) {
         this.setBottomPanelShown(false);
      } else if(this.topPanelShown) {
         this.setTopPanelShown(false);
      } else {
         this.exitRequested = true;
         super.onBackPressed();
      }
   }

   @Override
   public final void onSettingsChanged() {
      this.keepScreenOnSetting = PositionStore.getScreenTimeout(this);
      this.setScreenTimeout(this.keepScreenOnSetting);
      if(this.keepScreenOnSetting != 0L) {
         this.getWindow().addFlags(128);
      } else {
         this.getWindow().clearFlags(128);
      }

   }

   /**
    * Does nothing when the state already matches. Showing makes the panel visible before
    * animating; hiding only starts the hide animation and does not change visibility here.
    */
   public final void setBottomPanelShown(boolean visible) {
      if(this.bottomPanelShown != visible) {
         this.bottomPanelShown = visible;
         if(visible) {
            this.chapterPanel.setVisibility(View.VISIBLE);
            this.chapterPanel.startAnimation(this.bottomBarShowAnim);
         } else {
            this.chapterPanel.startAnimation(this.bottomBarHideAnim);
         }
      }

   }

   public final void setTopPanelShown(boolean visible) {
      // Hiding is always allowed, showing only once pageReady is set.
      if(!visible || this.pageReady) {
         if(this.topPanelShown != visible) {
            this.topPanelShown = visible;
            if(visible) {
               this.touchOverlay.setVisibility(View.VISIBLE);
               this.topBar.setVisibility(View.VISIBLE);
               this.bottomBar.setVisibility(View.VISIBLE);
               this.topBar.startAnimation(this.pageBarShowAnim);
               this.bottomBar.startAnimation(this.sideBarShowAnim);
            } else {
               // touchOverlay, made visible on show, is not hidden in this method.
               this.topBar.startAnimation(this.pageBarHideAnim);
               this.bottomBar.startAnimation(this.sideBarHideAnim);
            }
         }

      }
   }

   // Arrow, volume, enter and numpad-enter keys close open panels or turn pages
   public final boolean dispatchPagingKey(int keyCode) {
      // While a panel is open these keys only close it, top panel first; e.g. volume-down with the
      // top panel showing closes it without turning the page.
      if(this.topPanelShown && (keyCode == 19 || keyCode == 20 || keyCode == 24 || keyCode == 25 || keyCode == 66 || keyCode == 160)) {
         this.setTopPanelShown(false);
         return true;
      } else if(this.bottomPanelShown && (keyCode == 19 || keyCode == 20 || keyCode == 24 || keyCode == 25 || keyCode == 66 || keyCode == 160)) {
         this.setBottomPanelShown(false);
         return true;
      } else {
         // Paging keys return true even before pageReady, so they never reach the default
         // handling; other keys return false.
         switch (keyCode) {
            case 19:
            case 24:
               if (this.pageReady) {
                  this.webView.loadUrl("javascript:pageUp()");
               }

               return true;
            case 20:
            case 25:
            case 66:
            case 160:
               if (this.pageReady) {
                  this.webView.loadUrl("javascript:pageDown()");
               }

               return true;
            default:
               return false;
         }
      }
   }

   @Override
   public final boolean onKeyDown(int keyCode, KeyEvent event) {
      // With volume paging off, every key, arrows included, goes straight to the default handling.
      return !this.volumeButtonPaging?super.onKeyDown(keyCode, event):(this.dispatchPagingKey(keyCode)?true:super.onKeyDown(keyCode, event));
   }

   @Override
   public final boolean onPrepareOptionsMenu(Menu menu) {
      // The bottom panel is closed only when it alone is open, then the top panel is toggled;
      // returning false keeps the options menu from showing.
      if(!this.topPanelShown && this.bottomPanelShown) {
         this.setBottomPanelShown(false);
      }

      this.setTopPanelShown(!this.topPanelShown);
      return false;
   }

   public final String getEpubCacheDir() {
      // Yields the cache directory plus "epub", used both for clearing and as the extraction
      // target.
      return StringUtil.concat(new StringBuilder().append(this.getCacheDir().getAbsolutePath()), File.separator, "epub");
   }

   public final void loadChapter(int chapterNo, boolean doJump) {
      // Out-of-range chapter numbers are ignored with no change.
      if(chapterNo >= 0 && chapterNo < this.book.chapters.size()) {
         WebView view = this.webView;
         StringBuilder url = new StringBuilder("file://");
         EpubBook epubBook = this.book;
         String chapterPath = epubBook.baseDir + File.separator + ((EpubChapter)epubBook.chapters.get(chapterNo)).href;
         // The canonical-path check rejects hrefs that resolve outside the book's base directory,
         // such as ones climbing out with .. segments.
         if(!isInsideDir(epubBook.baseDir, chapterPath)) {
            return;
         }

         // The chapter becomes current here, before its styled copy is written;
         // saveReadingProgress reports it one-based.
         epubBook.currentChapter = chapterNo;
         // The chapter is shown from a copy with the viewer's style and scripts injected
         String tempPath = new File(chapterPath).getParentFile().getAbsolutePath() + File.separator + "__temp_3152__.xhtml";

         try {
            File tempFile = new File(tempPath);
            if(tempFile.exists()) {
               tempFile.delete();
            }

            tempFile.createNewFile();
            String content = EpubBook.readFile(chapterPath);
            // Style values come from the book's own fields, not the activity's; every </head> and
            // </body> occurrence gets the injected markup, and a file without them is written
            // unchanged.
            String html = content.replace("</head>", epubBook.buildHeadScript(chapterNo, epubBook.fontSize, epubBook.padding, epubBook.textColor, epubBook.backgroundColor)).replace("</body>", epubBook.buildBodyScript(chapterNo));
            FileOutputStream outputStream = new FileOutputStream(tempFile);
            outputStream.write(html.getBytes());
            outputStream.close();
         } catch (Exception e) {
            // Any read or write failure leaves the WebView on its current page.
            return;
         }

         view.loadUrl(url.append(tempPath).toString());

         // The chapter list is refreshed after the change, and doJump also moves its selection to
         // the new chapter.
         this.chapterAdapter.notifyDataSetChanged();
         if(doJump) {
            this.chapterList.setSelection(chapterNo);
         }

         // A new chapter starts at page 0, and that position is saved right away.
         this.currentPage = 0;
         this.saveReadingProgress();
      }
   }

   /**
    * Compares canonical paths, which resolve .. segments and symbolic links, and appends a
    * trailing separator to the base so a sibling with a shared prefix fails: with base /c/epub,
    * /c/epub/a.xhtml passes but /c/epub2/a.xhtml does not. Any IOException counts as outside.
    */
   private static boolean isInsideDir(String baseDir, String path) {
      try {
         String base = new File(String.valueOf(baseDir)).getCanonicalPath();
         String target = new File(path).getCanonicalPath();
         return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
      } catch (IOException e) {
         return false;
      }
   }

   /**
    * Copies a raw resource to outputPath in 10000-byte chunks; an existing non-empty file is kept
    * as it is, and an empty one is recreated. Errors are swallowed without being reported.
    */
   public final void copyRawResource(int rawResId, String outputPath) {
      byte[] buffer = new byte[10000];

      try {
         File outputFile = new File(outputPath);
         if(outputFile.exists()) {
            if(outputFile.length() > 0L) {
               return;
            }

            outputFile.delete();
         }

         outputFile.createNewFile();
         InputStream inputStream = this.getResources().openRawResource(rawResId);
         FileOutputStream outputStream = new FileOutputStream(outputFile);

         while(true) {
            int bytesRead = inputStream.read(buffer, 0, 10000);
            // read returns -1 at the end of the stream, which ends the loop.
            if(bytesRead <= 0) {
               inputStream.close();
               outputStream.close();
               break;
            }

            outputStream.write(buffer, 0, bytesRead);
         }
      } catch (Exception e) {
      }

   }

   /**
    * Deletes every plain file under path, recursing into subdirectories, while the directories
    * themselves are kept. When listFiles returns null, e.g. for a path that is not a directory,
    * the resulting exception is caught and nothing is deleted.
    */
   public static void deleteRecursively(File path) {
      if(path != null) {
         File[] children = path.listFiles();

         try {
            for(int i = 0; i < children.length; ++i) {
               if(children[i].isDirectory()) {
                  deleteRecursively(children[i]);
               } else {
                  children[i].delete();
               }
            }
         } catch (Exception e) {
         }

      }
   }

   /**
    * Persists the four display settings under the same EPUB keys that onCreate reads; commit
    * writes them synchronously.
    */
   public static void saveSettings(EpubViewerActivity activity) {
      SharedPreferences.Editor editor = activity.getSharedPreferences("EPUB", 0).edit();
      editor.putInt("PADDING_SIZE", activity.paddingSize);
      editor.putInt("FONT_SIZE", activity.fontSize);
      editor.putString("FG_COLOR", activity.fgColor);
      editor.putString("BG_COLOR", activity.bgColor);
      editor.commit();
   }

   static {
      UNSET_VALUE = 0;
   }
}
