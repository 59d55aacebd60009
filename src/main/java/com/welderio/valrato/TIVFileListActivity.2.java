package com.welderio.valrato;

import a.s.x;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertController;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import b.a.c.w.j;
import app.core.CoverInfoProvider;
import app.core.ImageLoaderProvider;
import app.core.ReaderSettings;
import app.core.AppUtils;
import app.core.model.FileItem;
import app.core.model.FileTypes;
import app.core.DbManager;
import app.core.BoardJsBridgeClient;
import app.core.FileListWebViewClient;
import app.core.NovelListAdapter;
import app.core.FileListItemClickListener;
import app.core.FileListMenuListener2;
import app.core.UserApi;
import app.core.PathSetupTask;
import app.core.ResultCallback;
import app.core.PathButtonClickListener;
import app.core.PathEditLongClickListener;
import app.core.FileListSortClickListener;
import app.core.FileTaskCallback;
import app.core.RecentEntry;
import app.core.board.BoardView;
import app.network.scan.HomeItemAdapter;
import app.network.scan.SwipeActionCallback;
import app.network.scan.DividerDecoration;
import com.google.android.material.tabs.TabLayout;
import com.welderio.valrato.home.HomeItem;
import com.welderio.valrato.widget.SafeCheckBox;
import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

/**
 * File browser activity. It combines home folders, the local file list, web board and web novel
 * tabs, and the recent-reading list.
 */
public class TIVFileListActivity extends ADActivity implements
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, ResultCallback, FileTaskCallback
        {

    /**
     * These paths are static, so every instance shares them. They start at external storage plus
     * "/" and are changed by onCreate.
     */
    public static String currentPath;
    public static String currentDirName;
    public static String rootPath;

    static {
        // 초기화
        String store = Environment.getExternalStorageDirectory().getAbsolutePath();
        rootPath = store + "/";
        currentPath = rootPath;
        currentDirName = rootPath;
    }

    /**
     * Hold the file passed in through the FILE_PATH and FILE_TYPE extras; they are reset on every
     * onCreate.
     */
    public static boolean clipboardActive = false;
    public static String clipboardPath = null;

    public j adView2;
    public Vector<FileItem> fileItems;
    public View homeView;
    public ListView listView;
    public ListView listView2;
    public Context activityContext;
    public RecyclerView bookListView;
    public WebView webView;
    public TextView pathText;
    public FileListAdapter fileAdapter;
    public BoardView boardView;
    public NovelListAdapter novelAdapter;
    public ImageView closeButton;
    public View loadMoreView;
    public View hintView;
    public View nextPageButton;
    public View bottomBarView;
    public View firstPageButton;
    public View lastPageButton;
    public TextView statusText;
    public TextView homeButton;
    public CoverInfoProvider adManager;
    public TextView backButton;
    public int appVersion;
    public TextView refreshButton;
    public TextView sortButton;
    public TextView emptyText;
    public ImageView tabFolderIcon;
    public EditText searchField;
    public View searchButton;
    public RecyclerView homeListView;
    public View toolbarMenu;
    public HomeItemAdapter homeAdapter;
    public Spinner genreSpinner;
    public ArrayList<HomeItem> homeItems;
    public Spinner orderSpinner;
    public TabLayout tabLayout;
    public Spinner filterSpinner;
    public int selectedColor;
    public int normalColor;
    public int lastUnreadCount = -1;
    public long cleanBookmarkTime = 0L;
    public String[] homePaths = {"", ""};
    public int selectedPosition = -1;
    public String currentCategory = "HOME";
    public boolean showHidden = false;
    public int currentPage = 0;
    public int lastPage = 0;
    public int genreIndex = 0;
    public int statusIndex = 0;
    public int orderIndex = 0;
    public UserApi bookmarkManager = null;
    public a.a.a.k confirmDialog = null;
    public CheckBox dialogCheckBox = null;
    public int clickedPosition = 0;
    public int sortOrder = 0;
    /**
     * Index order: text, PDF, TIF, image, zip, hidden files, hidden folders. This matches the
     * FILE_SUPPORT_* keys loaded in onCreate.
     */
    public boolean[] fileTypeFilter = {true, true, true, true, true, true, true};
    public int dateStyle = 1;
    public Toast currentToast = null;
    public Animation slideInAnim = null;
    public Animation slideOutAnim = null;
    public boolean accountChanged = false;
    public boolean webNovelHidden = false;
    public boolean premiumUser = true;
    public boolean firstLoad = true;
    public boolean hasSelectedFile = false;
    /**
     * Three tabs with indexes 0..2; selectedPosition must stay within that range.
     */
    public TabLayout.g[] tabItems = new TabLayout.g[3];
    public HomeItem homeItem = new HomeItem(0);
    public HomeItem clipboardHome = new HomeItem(0);
    public Vector<WebNovelItem> novelItems = new Vector<>();
    public String externalFileType = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // These SMB client properties are process-wide and are set before any SMB access. Names
        // resolve by DNS only, socket buffers are 65535 bytes, and a response waits up to 5000 ms.
        jcifs.Config.setProperty("jcifs.resolveOrder", "DNS");
        jcifs.Config.setProperty("jcifs.smb.client.tcpNoDelay", "true");
        jcifs.Config.setProperty("jcifs.smb.client.snd_buf_size", "65535");
        jcifs.Config.setProperty("jcifs.smb.client.rcv_buf_size", "65535");
        jcifs.Config.setProperty("jcifs.smb.client.responseTimeout", "5000");

        // 최상위 경로까지 올라가며 루트 바로 아래 폴더 이름을 기억한다.
        File file = new File(rootPath);
        File parent;
        while ((parent = file.getParentFile()) != null) {
            if (parent.getAbsolutePath().equals(File.separator))
                currentDirName = file.getName();
            file = parent;
        }

        // The loop stops at the file with no parent, so rootPath is replaced here by the
        // filesystem root ("/"). It no longer holds the storage path set in the static block.
        rootPath = file.getAbsolutePath();

        activityContext = this;
        currentToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

        ReaderSettings.cachedFlags = 0;

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // set content view
        try {
            // If inflating the layout throws, the activity relaunches itself at most twice,
            // counting attempts in RECREATE_QTY (0 sends 1, 1 sends 2, 2 stops). It always
            // finishes and returns so no later code touches views that were never created.
            setContentView(2131492987);
        } catch (Exception e) {

            e.printStackTrace();

            int recreateQty = getIntent().getIntExtra("RECREATE_QTY", 0);
            if (recreateQty < 2) {
                Intent intent = new Intent(getApplicationContext(), TIVFileListActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("RECREATE_QTY", ++recreateQty);
                startActivity(intent);
            }
            finish();

            return;
        }

        UserApi.getFirebaseId(this);

        // These fields are static and outlive any single activity instance, so they are cleared
        // before reading the new intent. clipboardActive becomes true only when both FILE_PATH and
        // FILE_TYPE are supplied.
        clipboardActive = false;
        clipboardPath = null;
        Intent intent = getIntent();
        clipboardPath = intent.getStringExtra("FILE_PATH");
        if (clipboardPath != null) {
            externalFileType = intent.getStringExtra("FILE_TYPE");
            intent.getBooleanExtra("DIRECT_SHOW", false);

            if (externalFileType != null) {
                clipboardActive = true;
            }
        }

        // User data is loaded once per process and shared through UserApi.
        if (UserApi.userData == null) {
            UserApi.userData = new UserData();
            UserApi.loadUserData(this);
        }

        // 부팅 횟수가 바뀌면 프리미엄 상태를 초기화한다.
        try {
            // A changed boot count clears the premium flag and its limit time, and both are
            // written back. Below Android N nothing ever stores BOOT_COUNT, so preVal stays -1
            // against boot_count 0, and the reset runs on every creation.
            SharedPreferences sp = getSharedPreferences("user", 0);
            int preVal = sp.getInt("BOOT_COUNT", -1);
            SharedPreferences.Editor editor = sp.edit();
            int boot_count;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                boot_count = Settings.Global.getInt(getContentResolver(), Settings.Global.BOOT_COUNT);
                if (boot_count != preVal)
                    editor.putInt("BOOT_COUNT", boot_count);
            } else {
                boot_count = 0;
            }
            if (boot_count != preVal) {
                UserApi.userData.lastLogin = 0L;
                UserApi.userData.premium = false;
                editor.putBoolean("PREMIUM", UserApi.userData.premium);
                editor.putLong("PREMIUM_LIMIT_TIME", UserApi.userData.lastLogin);
                editor.commit();
            }
        } catch (Exception e) {}

        adManager = new CoverInfoProvider(this);

        emptyText = (TextView)findViewById(2131297104);

        homeView = findViewById(2131296573);

        // This database handle serves the home list and recent paths, and it is closed after
        // loadLastPaths.
        DbManager dbManager = new DbManager(this);
        dbManager.open();

        homeListView = (RecyclerView)findViewById(2131296714);
        homeItems = new ArrayList<HomeItem>();
        homeAdapter = new HomeItemAdapter(homeItems);
        LinearLayoutManager activityrestorelayoutManager = new LinearLayoutManager(this);
        activityrestorelayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        homeListView.setLayoutManager(activityrestorelayoutManager);
        homeListView.setAdapter(homeAdapter);

        homeListView.addItemDecoration(new DividerDecoration(AppUtils.dpToPx(activityContext, 1), a.g.b.a_2.a(activityContext, 2131099751)));

        homeAdapter.itemClickListener = new FileListItemClickListener(this);

        SwipeActionCallback foregroundCallback = new SwipeActionCallback(0, 12);
        foregroundCallback.setup(this, homeAdapter);
        foregroundCallback.clickListener = new FileListMenuListener2(this);

        new a.r.a.j(foregroundCallback).a(homeListView);

        SharedPreferences sp = getSharedPreferences("home", Context.MODE_PRIVATE);

        boolean setHome;
        if (sp != null) {
            setHome = sp.getBoolean("SET_HOME", false);

            sp.getInt("BUILD_SDK_INT", 0);
            homePaths[0] = sp.getString("PATH_INNER", "");
            homePaths[1] = sp.getString("PATH_EXTERNAL", "");
            ((TextView)findViewById(2131297012)).setText(homePaths[0]);
            ((TextView)findViewById(2131297008)).setText(homePaths[1]);
        } else {
            setHome = false;
        }

        // One-time migration: up to six PATH_USERn/TITLE_USERn pairs move into the home table with
        // order numbers 0..5, each path gaining a trailing separator. SET_HOME is then cleared so
        // later starts skip it. The local setHome still carries the original value into
        // PathSetupTask.
        if (setHome) {
            int max = 6;
            for (int i = 1 ; i <= max; i++) {
                String path = sp.getString("PATH_USER" + i, "");
                if (path != null && !path.isEmpty()) {
                    String title = sp.getString("TITLE_USER" + i, "");
                    if (!path.endsWith(File.separator))
                        path = path + File.separator;

                    HomeItem hitem = new HomeItem(i - 1);
                    hitem.title = title;
                    hitem.path = path;
                    hitem.insert(dbManager);
                }
            }

            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("SET_HOME", false);
            editor.commit();
        }

        // Rows arrive sorted by order_no. The anonymous and passive columns are stored as
        // integers, and only 1 reads as true.
        Cursor cursor = dbManager.query("SELECT order_no, home_type, title, path, ip, id, pw, charset, port, anonymous, passive"
                + " FROM home ORDER BY order_no");
        if (cursor.getCount() > 0) {
            int size = cursor.getCount();

            cursor.moveToFirst();
            for (int i = 0; i < size; i++) {
                HomeItem hitem = new HomeItem(cursor.getInt(0));

                hitem.type = cursor.getInt(1);
                hitem.title = cursor.getString(2);
                hitem.path = cursor.getString(3);
                hitem.ip = cursor.getString(4);
                hitem.id = cursor.getString(5);
                hitem.pw = cursor.getString(6);
                hitem.charset = cursor.getString(7);
                hitem.port = cursor.getInt(8);
                hitem.anonymous = cursor.getInt(9) == 1;
                hitem.passive = cursor.getInt(10) == 1;

                homeItems.add(hitem);

                cursor.moveToNext();
            }
        }
        cursor.close();

        // With no saved home rows, defaults are created in this order: filesystem root, Downloads
        // (if it exists as a folder), a ValraTo folder and WebDownload (only if it already
        // exists). Order numbers follow homeItems.size(), so they stay contiguous from 0.
        if (homeItems.size() <= 0) {
            // 베이직 폴더 작성
            String[] path = { "", "" };
            String webPath = "";
            Resources res = getResources();

            try {
                File dstFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                if (dstFile != null && dstFile.exists() && dstFile.isDirectory())
                    path[0] = dstFile.getAbsolutePath();

                path[1] = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ValraTo";
                webPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WebDownload";
                File webHome = new File(webPath);
                if (!webHome.exists())
                    webPath = "";

                // A .nomedia file keeps media scanners out of the ValraTo folder, and it is also
                // added when the folder already exists. If mkdir fails, createNewFile throws and
                // the catch drops this entry.
                File tivDir = new File(path[1]);
                if (!tivDir.exists()) {
                    //디렉토리 작성
                    tivDir.mkdir();
                    dstFile = new File(path[1] + "/.nomedia");
                    dstFile.createNewFile();
                }
                else {
                    dstFile = new File(path[1] + "/.nomedia");
                    if (!dstFile.exists()) {
                        dstFile.createNewFile();
                    }
                }
            } catch (Exception e) {
                path[1] = "";
            }

            HomeItem hitem = new HomeItem(homeItems.size());
            hitem.title = res.getString(2131690007);
            hitem.path = "/";
            hitem.insert(dbManager);
            homeItems.add(hitem);

            if (!path[0].isEmpty()) {
                hitem = new HomeItem(homeItems.size());
                hitem.title = res.getString(2131689628);
                if (!path[0].endsWith(File.separator))
                    path[0] = path[0] + File.separator;
                hitem.path = path[0];
                hitem.insert(dbManager);
                homeItems.add(hitem);
            }

            if (!path[1].isEmpty()) {
                hitem = new HomeItem(homeItems.size());
                hitem.title = res.getString(2131690070);
                if (!path[1].endsWith(File.separator))
                    path[1] = path[1] + File.separator;
                hitem.path = path[1];
                hitem.insert(dbManager);
                homeItems.add(hitem);
            }

            if (!webPath.isEmpty()) {
                hitem = new HomeItem(homeItems.size());
                hitem.title = res.getString(2131690106);
                if (!webPath.endsWith(File.separator))
                    webPath = webPath + File.separator;
                hitem.path = webPath;
                hitem.insert(dbManager);
                homeItems.add(hitem);
            }
        }
        homeAdapter.notifyDataSetChanged();

        PathSetupTask pathTask = new PathSetupTask(this, setHome);
        pathTask.execute();

        PathButtonClickListener pathButtonListener = new PathButtonClickListener(this);
        findViewById(2131296575).setOnClickListener(pathButtonListener);

        View editView = findViewById(2131296574);
        editView.setOnClickListener(pathButtonListener);
        editView.setOnLongClickListener(new PathEditLongClickListener(this));

        findViewById(2131296545).setOnClickListener(new FileListSortClickListener(this));

        closeButton = (ImageView)findViewById(2131296372);
        slideInAnim = AnimationUtils.loadAnimation(this, 2130771991);
        slideOutAnim = AnimationUtils.loadAnimation(this, 2130771992);
        slideInAnim.setAnimationListener(animationListener);
        slideOutAnim.setAnimationListener(animationListener);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        webNovelHidden = prefs.getBoolean("pref_set_web_novel_hidden", false);

        // WebView construction can throw when the system WebView is unavailable. webView is then
        // left null, and every later use checks for that.
        webView = null;
        try {
            webView = new WebView(this);
            webView.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            webView.setBackgroundResource(2131099688);
            ((FrameLayout)findViewById(2131296643)).addView(webView);
        } catch (NoClassDefFoundError | Exception err) {
            webView = null;
        } catch (Error err) {
            err.printStackTrace();
            webView = null;
        }

        toolbarMenu = findViewById(2131296768);

        if (webView != null) {
            webView.setLongClickable(false);
            webView.setBackgroundColor(Color.BLACK);
            WebSettings webSettings = webView.getSettings();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                webSettings.setSafeBrowsingEnabled(false);

            webSettings.setJavaScriptEnabled(true);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                webView.setVerticalScrollbarOverlay(true);

            webView.setWebChromeClient(new BoardJsBridgeClient(this));
            webView.setWebViewClient(new FileListWebViewClient(this));
        }

        // premiumUser comes from ReaderSettings.isKoreanLocale, not from the premium state reset
        // above. It decides whether tab 1 is added and whether the novel and board controls below
        // are set up at all.
        premiumUser = ReaderSettings.isKoreanLocale(this, false);

        ImageLoaderProvider mil = ImageLoaderProvider.getInstance(this);
        adView2 = mil.imageLoader;

        SharedPreferences commonSettings = getSharedPreferences("common", Context.MODE_PRIVATE);
        appVersion = commonSettings.getInt("APP_VERSION", 0);

        sortOrder = commonSettings.getInt("SORT_TYPE", 0);

        fileTypeFilter[0] = commonSettings.getBoolean("FILE_SUPPORT_TEXT", true);
        fileTypeFilter[1] = commonSettings.getBoolean("FILE_SUPPORT_PDF", true);
        fileTypeFilter[2] = commonSettings.getBoolean("FILE_SUPPORT_TIF", true);
        fileTypeFilter[3] = commonSettings.getBoolean("FILE_SUPPORT_IMAGE", true);
        fileTypeFilter[4] = commonSettings.getBoolean("FILE_SUPPORT_ZIP", true);
        fileTypeFilter[5] = commonSettings.getBoolean("FILE_SUPPORT_HIDDEN_FILE", true);
        fileTypeFilter[6] = commonSettings.getBoolean("FILE_SUPPORT_HIDDEN_FOLDER", true);

        lastUnreadCount = commonSettings.getInt("NOTICE_VERSION", -1);
        cleanBookmarkTime = commonSettings.getLong("CLEAN_BOOKMARK", 0L);

        selectedPosition = commonSettings.getInt("SELECTED_TAB_ID", 0);

        orderIndex = commonSettings.getInt("WEB_NOVEL_ORDER_SELECT_INDEX", 0);

        // The saved value indexes tabItems, which has exactly three slots. Anything outside 0..2
        // is reset to 0 so the b() call below cannot go out of bounds.
        if (selectedPosition != 0 && selectedPosition != 1 && selectedPosition != 2)
            selectedPosition = 0;

        tabLayout = (TabLayout)findViewById(2131296878);

        // Each tab's a_5 field holds its index in tabItems. The selection listener reads it back
        // as an Integer, so it must stay an Integer matching the array slot.
        TabLayout.g tab = tabLayout.d();
        tab.b(2131231039);
        tab.a_5 = 0;
        tab.a(2131493020);
        tabItems[0] = tab;

        tab = tabLayout.d();
        tab.b(2131231048);
        tab.a_5 = 1;
        tab.a(2131493020);
        tabItems[1] = tab;

        tab = tabLayout.d();
        tab.b(2131231041);
        tab.a_5 = 2;
        tab.a(2131493020);
        tabItems[2] = tab;

        // Tab 1 is built in every case but attached only when web novels are not hidden and
        // premiumUser is true.
        tabLayout.a(tabItems[0]);
        if (!webNovelHidden && premiumUser)
            tabLayout.a(tabItems[1]);
        tabLayout.a(tabItems[2]);

        tabLayout.a(new TabLayout.d_2() {
            @Override
            public void c(TabLayout.g tab) {
                int position = (Integer)tab.a_5;

                selectTabOf(TIVFileListActivity.this, position);
                try {
                    if (searchField != null) {
                        InputMethodManager imm = (InputMethodManager) TIVFileListActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
                    }
                } catch (Exception e) {}
            }

            @Override
            public void a(TabLayout.g tab) {}

            @Override
            public void b(TabLayout.g tab) {}
        });

        // If tab 1 was never added to the layout, selecting it is impossible, so the saved
        // position falls back to tab 0.
        if (!webNovelHidden && premiumUser)
        ;
        else {
            if (selectedPosition == 1)
                selectedPosition = 0;
        }

        // Opening an external file always starts on the files tab.
        if (clipboardActive)
            selectedPosition = 0;

        // Only tab 0 needs the explicit selectTab. TabLayout already selects the first tab when it
        // is added, so b() on tab 0 fires no selection callback. For tabs 1 and 2, b() reaches the
        // listener registered above, which calls selectTabOf.
        tabItems[selectedPosition].b();
        if (selectedPosition == 0)
            selectTab(selectedPosition);

        dateStyle = ReaderSettings.getDateFormat(this);

        // 최근 열람 리스트 불러오기
        ReaderSettings.loadLastPaths(this, dbManager);
        dbManager.close();

        SharedPreferences defaultSP = PreferenceManager.getDefaultSharedPreferences(this);
        // With "go to last path" off, the list starts in home mode (empty currentPath) and
        // firstLoad is cleared.
        if (defaultSP.getBoolean("pref_set_goto_last_path", true)) {
            //첫 리스트 구성
            currentPath = ReaderSettings.lastPath;
        }
        else {
            currentPath = "";
            firstLoad = false;
        }

        // An externally supplied file opens its parent folder, with a trailing separator.
        // firstLoad is forced on even when "go to last path" is off, so the load below can
        // highlight the file.
        if (clipboardActive) {
            if (clipboardPath != null) {
                File file1 = new File(clipboardPath);
                file = file1.getParentFile();
                if (file != null) {
                    currentPath = file.getAbsolutePath() + File.separator;
                    firstLoad = true;
                }
            }
        }

        // Must exist before loadDirectory fills it below.
        fileItems = new Vector<>();

        listView = (ListView)findViewById(2131296727);
        listView2 = (ListView)findViewById(2131296730);
        bookListView = (RecyclerView)findViewById(2131296732);
        pathText = (TextView)findViewById(2131296728);
        pathText.setPaintFlags(pathText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        pathText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                String text = currentPath;
                // The "Home" label is never copied to the clipboard.
                if (text.equals("Home"))
                    return;

                try {
                    ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("path", text);
                    clipboard.setPrimaryClip(clip);
                    showResToast(2131689865);
                } catch (NoClassDefFoundError e) {}
            }

        });

        fileAdapter = new FileListAdapter(TIVFileListActivity.this);

        pathText.setText(currentPath);
        listView.setAdapter(fileAdapter);

        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        // 첫 파일 리스트 채우기
        if (currentPath.isEmpty())
            setHomeMode(true, null);
        else {
            // highlightPendingFile runs only after a successful directory load.
            if (loadDirectory(currentPath, fileItems, sortOrder, fileTypeFilter, true, true)) {
                highlightPendingFile();
            }
        }

        registerForContextMenu(listView);

        if (premiumUser) {

            selectedColor = a.g.b.a_2.a(this, 2131099861);
            normalColor = a.g.b.a_2.a(this, 2131099862);

            homeButton = (TextView)findViewById(2131296406);
            backButton = (TextView) findViewById(2131296405);
            refreshButton = (TextView) findViewById(2131296407);
            sortButton = (TextView) findViewById(2131296408);
            tabFolderIcon = (ImageView)findViewById(2131296409);

            View.OnClickListener buttonClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    int id = v.getId();
                    String orderBy = "";
                    String category;

                    // Maps each button to a category. backButton is "BOARD", homeButton "HOME",
                    // refreshButton "NOVEL" (request uses the current order code), sortButton "B"
                    // and tabFolderIcon "F" (search). Any other view gets an empty category.
                    switch (id) {

                        case 2131296405:
                            category = "BOARD";
                            break;
                        case 2131296406:
                            category = "HOME";
                            break;
                        case 2131296407:
                            orderBy = typeCode(orderIndex);
                            category = "NOVEL";
                            break;
                        case 2131296408:
                            category = "B";
                            orderBy = category;
                            break;
                        case 2131296409:
                            category = "F";
                            orderBy = category;
                            break;
                        default:
                            category = orderBy;
                            break;
                    }

                    // Tapping the active category again does nothing.
                    if (currentCategory.equals(category))
                        return;

                    // All category buttons stay disabled while a load is pending. Only the search
                    // category re-enables them here, since it sends no request until the user
                    // searches.
                    homeButton.setEnabled(false);
                    backButton.setEnabled(false);
                    refreshButton.setEnabled(false);
                    sortButton.setEnabled(false);
                    tabFolderIcon.setEnabled(false);

                    homeButton.setTextColor(normalColor);
                    backButton.setTextColor(normalColor);
                    refreshButton.setTextColor(normalColor);
                    sortButton.setTextColor(normalColor);
                    tabFolderIcon.setImageResource(2131230928);

                    if (webView != null)
                        webView.setVisibility(View.GONE);
                    listView2.setVisibility(View.GONE);

                    switch (id) {
                        case 2131296405:
                        case 2131296406:
                            if (webView != null)
                                webView.setVisibility(View.VISIBLE);
                            break;
                        case 2131296407:
                        case 2131296409:

                            listView2.setVisibility(View.VISIBLE);
                            hintView.findViewById(2131296569).setVisibility(View.VISIBLE);
                            hintView.findViewById(2131296568).setVisibility(View.GONE);
                            statusText.setText("1");

                            bottomBarView.setVisibility(View.INVISIBLE);
                            nextPageButton.setVisibility(View.INVISIBLE);
                            firstPageButton.setVisibility(View.INVISIBLE);
                            lastPageButton.setVisibility(View.INVISIBLE);
                            break;
                        case 2131296408:
                            listView2.setVisibility(View.VISIBLE);
                            hintView.findViewById(2131296569).setVisibility(View.GONE);
                            hintView.findViewById(2131296568).setVisibility(View.GONE);
                            break;
                        default:
                            break;
                    }

                    switch (id) {
                        case 2131296405:
                        case 2131296406: {
                            ((TextView)v).setTextColor(selectedColor);
                            findViewById(2131297104).setVisibility(View.GONE);
                            if (id == 2131296406)
                                loadWebPage(true, 0, 0);
                            else
                                loadWebPage(false, -1, 1);

                            // Leaving the search category hides the keyboard it opened.
                            if (currentCategory.equals("F")) {
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
                            }

                            break;
                        }
                        case 2131296409: {
                            tabFolderIcon.setImageResource(2131230927);
                            novelItems.clear();
                            novelAdapter.notifyDataSetChanged();

                            hintView.findViewById(2131296569).setVisibility(View.GONE);
                            hintView.findViewById(2131296568).setVisibility(View.VISIBLE);

                            findViewById(2131297104).setVisibility(View.GONE);
                            homeButton.setEnabled(true);
                            backButton.setEnabled(true);
                            refreshButton.setEnabled(true);
                            sortButton.setEnabled(true);
                            tabFolderIcon.setEnabled(true);

                            searchField.selectAll();
                            searchField.requestFocus();
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(searchField, 0);
                            break;
                        }
                        default: {
                            ((TextView)v).setTextColor(selectedColor);
                            findViewById(2131296768).setVisibility(View.VISIBLE);
                            findViewById(2131297104).setVisibility(View.GONE);
                            boolean allGenres = (genreIndex == 0);
                            // Spinner position 0 is the added "all genres" entry, so genreIndex -
                            // 1 maps positions onto adManager.genres. Position 0 passes -1
                            // together with allGenres = true.
                            bookmarkManager.requestBookList(orderBy, 1, allGenres, adManager.getGenreCode(genreIndex - 1), statusIndex, null);

                            if (currentCategory.equals("F")) {
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
                            }

                            break;
                        }
                    }

                    // Any category change hides the paging footer until new results decide whether
                    // it shows.
                    if (showHidden) {
                        loadMoreView.setVisibility(View.GONE);
                        showHidden = false;
                    }

                    currentCategory = category;
                }

            };

            homeButton.setOnClickListener(buttonClickListener);
            backButton.setOnClickListener(buttonClickListener);
            refreshButton.setOnClickListener(buttonClickListener);
            sortButton.setOnClickListener(buttonClickListener);
            tabFolderIcon.setOnClickListener(buttonClickListener);

            // The genre list gets an "all genres" entry prepended; five genres give six spinner
            // entries, with genres[n - 1] at position n.
            String[] gArray = adManager.genres;
            String[] genreArray = new String[gArray.length + 1];
            genreArray[0] = "장르전체";
            for (int i = 0; i < gArray.length; i++)
                genreArray[i + 1] = gArray[i];

            novelAdapter = new NovelListAdapter(TIVFileListActivity.this, 1, novelItems, adManager, adView2, null);

            LayoutInflater inflater = getLayoutInflater();
            // Header and footer are added before setAdapter, which older ListView versions
            // require. Both are non-selectable.
            loadMoreView = inflater.inflate(2131492968, null, false);
            hintView = inflater.inflate(2131492969, null, false);
            listView2.addHeaderView(hintView, null, false);
            listView2.addFooterView(loadMoreView, null, false);
            loadMoreView.setVisibility(View.GONE);
            showHidden = false;

            searchField = (EditText) hintView.findViewById(2131296506);
            searchButton = hintView.findViewById(2131296342);

            searchField.setOnKeyListener(new View.OnKeyListener() {

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Search starts on key down only, so one Enter press sends one request.
                    // Returning false still lets the field handle the key.
                    if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                        startSearch(TIVFileListActivity.this);
                    return false;
                }

            });

            searchButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startSearch(TIVFileListActivity.this);
                }

            });

            listView2.setHeaderDividersEnabled(false);
            listView2.setFooterDividersEnabled(false);
            listView2.setAdapter(novelAdapter);
            listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // 헤더 뷰를 제외한 위치
                    if (position > 0)
                        position--;

                    if (novelItems.size() <= position)
                        return;

                    WebNovelItem novelItem = novelItems.get(position);

                    Intent intent = new Intent(TIVFileListActivity.this, WebNovelBookActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("BOOK", novelItem);
                    intent.putExtra("BUNDLE", bundle);

                    startActivityForResult(intent, 4128);
                }

            });

            genreSpinner = (Spinner) hintView.findViewById(2131296852);
            orderSpinner = (Spinner) hintView.findViewById(2131296851);

            filterSpinner = (Spinner) hintView.findViewById(2131296855);

            // filterSpinner carries the order choices, and their index is saved as
            // WEB_NOVEL_ORDER_SELECT_INDEX. orderSpinner below carries the serial-status choices.
            String[] orderArray = { "추천순", "인기순", "최신순" };
            ArrayAdapter<String> orderAdapter = new ArrayAdapter<String>(this, 2131492992, orderArray);
            orderAdapter.setDropDownViewResource(2131493018);
            filterSpinner.setAdapter(orderAdapter);
            filterSpinner.setSelection(orderIndex);
            filterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                    // setSelection(orderIndex) above makes the spinner report that same position
                    // once it is laid out. The equality check stops that first callback from
                    // sending a request or rewriting the preference.
                    if (orderIndex != position) {
                        orderIndex = position;

                        SharedPreferences sharedPreferences = getSharedPreferences("common", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putInt("WEB_NOVEL_ORDER_SELECT_INDEX", orderIndex);
                        editor.commit();

                        boolean allGenres = (genreIndex == 0);
                        bookmarkManager.requestBookList(typeCode(orderIndex), 1, allGenres, adManager.getGenreCode(genreIndex - 1), statusIndex, null);
                        findViewById(2131296768).setVisibility(View.VISIBLE);
                        findViewById(2131297104).setVisibility(View.GONE);

                        if (showHidden) {
                            loadMoreView.setVisibility(View.GONE);
                            showHidden = false;
                        }

                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {}
            });


            String[] filterArray = { "연재전체", "완결", "연재중" };
            orderAdapter = new ArrayAdapter<String>(this, 2131492992, filterArray);
            orderAdapter.setDropDownViewResource(2131493018);
            orderSpinner.setAdapter(orderAdapter);
            orderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                    if (statusIndex != position) {
                        statusIndex = position;

                        boolean allGenres = (genreIndex == 0);
                        bookmarkManager.requestBookList(typeCode(orderIndex), 1, allGenres, adManager.getGenreCode(genreIndex - 1), statusIndex, null);
                        findViewById(2131296768).setVisibility(View.VISIBLE);
                        findViewById(2131297104).setVisibility(View.GONE);

                        if (showHidden) {
                            loadMoreView.setVisibility(View.GONE);
                            showHidden = false;
                        }
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });


            orderAdapter = new ArrayAdapter<String>(this, 2131492992, genreArray);
            orderAdapter.setDropDownViewResource(2131493018);
            genreSpinner.setAdapter(orderAdapter);

            genreSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                    if (genreIndex != position) {
                        genreIndex = position;

                        boolean allGenres = (genreIndex == 0);
                        bookmarkManager.requestBookList(typeCode(orderIndex), 1, allGenres, adManager.getGenreCode(genreIndex - 1), statusIndex, null);
                        findViewById(2131296768).setVisibility(View.VISIBLE);
                        findViewById(2131297104).setVisibility(View.GONE);

                        if (showHidden) {
                            loadMoreView.setVisibility(View.GONE);
                            showHidden = false;
                        }

                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            bottomBarView = loadMoreView.findViewById(2131296376);
            nextPageButton = loadMoreView.findViewById(2131296369);
            firstPageButton = loadMoreView.findViewById(2131296343);
            lastPageButton = loadMoreView.findViewById(2131296349);
            statusText = (TextView) loadMoreView.findViewById(2131297049);
            statusText.setText("1");
            bottomBarView.setVisibility(View.INVISIBLE);
            nextPageButton.setVisibility(View.INVISIBLE);
            firstPageButton.setVisibility(View.INVISIBLE);
            lastPageButton.setVisibility(View.INVISIBLE);
            bottomBarView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The paging bar steps back one page, never below page 1. "NOVEL" is sent as
                    // its order code, and the search category sends the field text.
                    if (currentPage > 1) {
                        --currentPage;

                        boolean allGenres = (genreIndex == 0);
                        String searchText = null;
                        if (currentCategory.equals("F"))
                            searchText = searchField.getText().toString();
                        String category = currentCategory;
                        if (category.equals("NOVEL"))
                            category = typeCode(orderIndex);
                        bookmarkManager.requestBookList(category, currentPage, allGenres, adManager.getGenreCode(genreIndex - 1), statusIndex, searchText);
                        findViewById(2131296768).setVisibility(View.VISIBLE);
                        findViewById(2131297104).setVisibility(View.GONE);

                        // All paging controls are disabled while the page request is pending, so
                        // repeated taps cannot pile up requests.
                        bottomBarView.setEnabled(false);
                        nextPageButton.setEnabled(false);
                        firstPageButton.setEnabled(false);
                        lastPageButton.setEnabled(false);
                    }
                }

            });

            nextPageButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    ++currentPage;
                    boolean allGenres = (genreIndex == 0);
                    String searchText = null;
                    if (currentCategory.equals("F"))
                        searchText = searchField.getText().toString();
                    String category = currentCategory;
                    if (category.equals("NOVEL"))
                        category = typeCode(orderIndex);
                    bookmarkManager.requestBookList(category, currentPage, allGenres, adManager.getGenreCode(genreIndex - 1), statusIndex, searchText);
                    findViewById(2131296768).setVisibility(View.VISIBLE);
                    findViewById(2131297104).setVisibility(View.GONE);

                    bottomBarView.setEnabled(false);
                    nextPageButton.setEnabled(false);
                    firstPageButton.setEnabled(false);
                    lastPageButton.setEnabled(false);
                }

            });

            firstPageButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (currentPage > 1) {
                        currentPage = 1;

                        boolean allGenres = (genreIndex == 0);
                        String searchText = null;
                        if (currentCategory.equals("F"))
                            searchText = searchField.getText().toString();
                        String category = currentCategory;
                        if (category.equals("NOVEL"))
                            category = typeCode(orderIndex);
                        bookmarkManager.requestBookList(category, currentPage, allGenres, adManager.getGenreCode(genreIndex - 1), statusIndex, searchText);
                        findViewById(2131296768).setVisibility(View.VISIBLE);
                        findViewById(2131297104).setVisibility(View.GONE);

                        bottomBarView.setEnabled(false);
                        nextPageButton.setEnabled(false);
                        firstPageButton.setEnabled(false);
                        lastPageButton.setEnabled(false);
                    }
                }

            });

            lastPageButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Jumps to lastPage only when the current page is before it.
                    if (currentPage < lastPage) {
                        currentPage = lastPage;

                        boolean allGenres = (genreIndex == 0);
                        String searchText = null;
                        if (currentCategory.equals("F"))
                            searchText = searchField.getText().toString();
                        String category = currentCategory;
                        if (category.equals("NOVEL"))
                            category = typeCode(orderIndex);
                        bookmarkManager.requestBookList(category, currentPage, allGenres, adManager.getGenreCode(genreIndex - 1), statusIndex, searchText);
                        findViewById(2131296768).setVisibility(View.VISIBLE);
                        findViewById(2131297104).setVisibility(View.GONE);

                        bottomBarView.setEnabled(false);
                        nextPageButton.setEnabled(false);
                        firstPageButton.setEnabled(false);
                        lastPageButton.setEnabled(false);
                    }

                }

            });

        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        bookListView.setLayoutManager(layoutManager);

        final View topLayout = findViewById(2131296378);
        final View bottomLayout = findViewById(2131296733);
        final SafeCheckBox checkBox = (SafeCheckBox)findViewById(2131296453);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                boardView.checkAll(isChecked);
            }
        });
        boardView = new BoardView(this, new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Entering check mode shows the select-all box and top bar and resets the box
                // without firing checkAll. Leaving check mode hides them and shows the bottom
                // layout again.
                checkBox.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                topLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                bottomLayout.setVisibility(isChecked ? View.INVISIBLE : View.VISIBLE);
                if (isChecked)
                    checkBox.setCheckedSilently(false, false);
            }
        }, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int clickedPosition, long l) {
                // Removes the recent entry at the clicked position without deleting its file. The
                // row is animated out only if removal succeeded.
                DbManager dbManager = new DbManager(TIVFileListActivity.this);
                dbManager.open();
                if (ReaderSettings.removeRecentAt(TIVFileListActivity.this, dbManager, clickedPosition,false))
                    boardView.notifyItemRemoved(clickedPosition);
                dbManager.close();
            }
        });
        // When TIVEasterEggActivity.isActivated is true, swiping is locked on the adapter and no
        // swipe helper is attached below.
        boardView.swipeLocked = TIVEasterEggActivity.isActivated(this);
        bookListView.setAdapter(boardView);
        bookListView.addItemDecoration(new DividerDecoration(AppUtils.dpToPx(activityContext, 1), a.g.b.a_2.a(activityContext, 2131099751)));

        if (!TIVEasterEggActivity.isActivated(this)) {
            SwipeActionCallback swipeActionCallback = new SwipeActionCallback(0, 4);
            swipeActionCallback.setup(this, boardView);
            new a.r.a.j(swipeActionCallback).a(bookListView);
            swipeActionCallback.clickListener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int actionPos, long l) {
                    // Only swipe action 4 is handled; any other action index is ignored.
                    if (actionPos != 4)
                        return;
                    clickedPosition = boardView.swipedPosition;

                    RecentEntry recentEntry = ReaderSettings.getRecentEntryAt(clickedPosition);
                    // Offers file deletion only for entries read to the end (index equals
                    // pageCount, with pageCount not negative). Types 20, 3 and 5 are excluded, and
                    // so is every entry when ReaderSettings.isDeleteFileEnabled is off.
                    if (recentEntry.type != 20 && recentEntry.type != 3 && recentEntry.type != 5
                            && recentEntry.index == recentEntry.pageCount && recentEntry.pageCount >= 0) {
                        // 다 읽은 항목은 파일 삭제 여부를 묻는다.
                        if (ReaderSettings.isDeleteFileEnabled(activityContext)) {
                            // The dialog is built once and reused. Its button and cancel listeners
                            // read the clickedPosition field, not a captured value, so they always
                            // act on the most recently swiped row.
                            if (confirmDialog == null) {
                                View dialogView = getLayoutInflater().inflate(2131492935, null);
                                TextView tvTitle = (TextView) dialogView.findViewById(2131297034);
                                tvTitle.setText(2131689611);
                                dialogCheckBox = (CheckBox) dialogView.findViewById(2131296437);

                                a.a.a.k.a_2 confirmDialogBuilder = x.a(TIVFileListActivity.this, 2131689609);
                                AlertController.b_2 params = confirmDialogBuilder.a_5;
                                params.z = dialogView;
                                params.y = 0;
                                params.E = false;
                                confirmDialogBuilder.b(2131689614, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        DbManager dbManager = new DbManager(TIVFileListActivity.this);
                                        dbManager.open();
                                        boolean all = false;
                                        if (dialogCheckBox != null)
                                            all = dialogCheckBox.isChecked();
                                        if (ReaderSettings.removeRecentAt(TIVFileListActivity.this, dbManager, clickedPosition,all)) {
                                            boardView.notifyItemRemoved(clickedPosition);
                                            // With the checkbox ticked, the current folder listing
                                            // is reloaded, since a file shown there may have been
                                            // removed.
                                            if (all) {
                                                if (loadDirectory(currentPath, fileItems, sortOrder, fileTypeFilter, true, false))
                                                    fileAdapter.notifyDataSetChanged();
                                            }
                                        }
                                        else
                                            boardView.notifyItemChanged(clickedPosition);
                                        dbManager.close();

                                    }
                                });
                                // Both the negative button and cancel only redraw the row,
                                // returning it to its unswiped state.
                                confirmDialogBuilder.a(2131689612, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        boardView.notifyItemChanged(clickedPosition);
                                    }
                                });

                                DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        boardView.notifyItemChanged(clickedPosition);
                                    }
                                };
                                confirmDialogBuilder.a_5.s = onCancelListener;
                                confirmDialog = confirmDialogBuilder.a();
                            }

                            // The reused dialog keeps the previous checkbox state, so it is
                            // cleared before every show.
                            if (dialogCheckBox != null)
                                dialogCheckBox.setChecked(false);
                            confirmDialog.show();
                            return;
                        }
                    }

                    // This plain removal is used for unfinished entries, and for finished ones
                    // when file deletion is disabled. The file is left alone ("false"), and a
                    // failed removal redraws the row.
                    DbManager dbManager = new DbManager(TIVFileListActivity.this);
                    dbManager.open();
                    if (ReaderSettings.removeRecentAt(TIVFileListActivity.this, dbManager, clickedPosition,false))
                        boardView.notifyItemRemoved(clickedPosition);
                    else
                        boardView.notifyItemChanged(clickedPosition);
                    dbManager.close();

                }
            };

        }

        topLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RecentEntry recentEntry;
                int selectedCount = 0;
                for (int i = 0; i < ReaderSettings.recentCount; ++i) {
                    recentEntry = ReaderSettings.getRecentEntryAt(i);
                    if (recentEntry != null && recentEntry.selected)
                        ++selectedCount;
                }
                // With nothing selected, a toast is shown and no confirmation dialog opens.
                if (selectedCount <= 0) {
                    showResToast(2131689773);
                    return;
                }

                a.a.a.k.a_2 builder = x.a(activityContext, 2131689609);
                builder.a(2131689605);
                builder.a(2131689555, null);
                builder.b(2131689560, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RecentEntry recentEntry;
                        DbManager dbManager = new DbManager(TIVFileListActivity.this);
                        dbManager.open();
                        // A successful removal is followed by --i so index i is checked again.
                        // This relies on the next entry moving down into the freed slot. Without
                        // it, two adjacent selected entries would leave the second one behind.
                        for (int i = 0 ; i < ReaderSettings.recentCount; ++i) {
                            recentEntry = ReaderSettings.getRecentEntryAt(i);
                            if (recentEntry != null && recentEntry.selected) {
                                if (ReaderSettings.removeRecentAt(TIVFileListActivity.this, dbManager, i, false))
                                    --i;
                            }
                        }
                        // Check mode is left after the selected entries are removed.
                        boardView.setCheckMode(false, true);
                        dbManager.close();
                    }
                });
                builder.b();
            }
        });

        boardView.itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int clickedPosition, long l) {

                RecentEntry recentEntry = ReaderSettings.getRecentEntryAt(clickedPosition);
                if (recentEntry == null)
                    return;

                // Web novel entries store the title in path and the board id in pageCount, and
                // they open the book screen directly.
                if (recentEntry.type == 5) {

                    Intent intent = new Intent(TIVFileListActivity.this, WebNovelBookActivity.class);
                    WebNovelItem novelItem = new WebNovelItem();
                    novelItem.title = recentEntry.path;
                    novelItem.boardId = recentEntry.pageCount;
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("BOOK", novelItem);
                    intent.putExtra("BUNDLE", bundle);

                    startActivity(intent);
                    return;
                }

                HomeItem hitem = new HomeItem(0);
                if (recentEntry.path.startsWith("smb://"))
                    hitem.type = 2;
                else if (recentEntry.path.startsWith("ftp://"))
                    hitem.type = 1;
                String workPath, fileName;

                FileItem fileItem = new FileItem();
                fileItem.isDirectory = true;

                // Splits the entry into a folder (ending in a separator) and a file name. The path
                // must contain a separator; otherwise lastIndexOf gives -1 and substring(0, -1)
                // throws. For type 3 the file name comes from the position field, not from the
                // path.
                if (recentEntry.type == 3) {
                    int find = recentEntry.path.lastIndexOf(File.separator);
                    fileName = recentEntry.position;
                    workPath = recentEntry.path.substring(0, find) + File.separator;
                } else if (recentEntry.type == 20) {
                    // "?" 뒤의 내용을 떼어낸 경로에서 파일 이름과 폴더를 나눈다.
                    int find = recentEntry.path.lastIndexOf("?");
                    String actionPath = recentEntry.path.substring(0, find);
                    find = actionPath.lastIndexOf(File.separator);
                    fileName = actionPath.substring(find + 1);
                    workPath = actionPath.substring(0, find) + File.separator;
                } else {
                    // Example: "/a/b/c.txt" gives fileName "c.txt" and workPath "/a/b/".
                    int find = recentEntry.path.lastIndexOf(File.separator);
                    fileName = recentEntry.path.substring(find + 1);
                    workPath = recentEntry.path.substring(0, find) + File.separator;
                }

                fileItem.name = fileName;
                fileItem.kind = FileTypes.getFileType(fileName);

                if (hitem.type == 0) {
                    // Only local files are checked for existence before opening. Network paths go
                    // straight to importFile.
                    File chkFile = new File(workPath + fileName);
                    if (!chkFile.exists()) {
                        showResToastFor(2131689659, Toast.LENGTH_SHORT);
                        return;
                    }
                }
                else {
                    // 가장 길게 일치하는 네트워크 홈 항목을 찾는다.
                    String text;
                    int length = 0;
                    for (int i = 0 ; i < homeItems.size(); i++) {
                        HomeItem homeItem = homeItems.get(i);
                        if (homeItem.type != 0) {
                            text = homeItem.getUrl();
                            if (workPath.startsWith(text) && text.length() > length) {
                                length = text.length();
                                hitem.copyFrom(homeItem);
                            }
                        }
                    }
                }

                // Type 20 entries open with request code 257; all other entries use 256.
                int reqCode = (recentEntry.type == 20) ? 257 : 256;
                importFile(TIVFileListActivity.this, hitem, fileItem, workPath, recentEntry, reqCode);
            }
        };

        showLockIfSet();

        // Message 288 is posted 100 ms after setup finishes.
        messageHandler.sendEmptyMessageDelayed(288, 100L);
    }

}
