/*
 * Hosts the app's main screen, which has three tabs: a file browser for local, FTP and SMB folders
 * with a home panel of saved places, a web-novel list and board, and a recent-files list. onCreate
 * reads saved preferences and runs a version migration. It then loads the home items from the
 * database, builds the tabs, adapters and result launchers, and opens the last folder or the home
 * panel. loadDirectory lists a folder according to currentHome.type, and a tap on an item moves
 * between folders or hands the item to openFile, which starts a viewer chosen by file type.
 * Results come back through handleActivityResult (keyed by request code), onFileActionResult and
 * onServerResult. The static path fields and selectionMode hold the browsing state that every step
 * reads and updates.
 */
package com.welderio.valrato.activity;

import database.DatabaseHelper;

import I.k_2;

import Q0.j_2;

import common.ConfirmListener;
import common.DeviceChecker;
import common.DeviceSettings;
import common.DialogListener;
import common.EpubExtractor;
import common.HomeDataTask;
import common.KeyHandler;
import common.MessageHandler;
import common.PositionStore;
import common.ReaderLauncher;
import common.ReadingPosition;
import common.ServerCallback;
import common.TabData;
import common.TabSelectListener;
import common.VersionMigrator;
import common.ViewerCallback;
import common.ViewerWebChromeClient;
import common.WebNovelAdapter;

import filelist.ActivityResultCallback;
import filelist.ArchiveCallback;
import filelist.ButtonLongClickListener;
import filelist.CheckListener;
import filelist.CheckedListener;
import filelist.ClickListener;
import filelist.ConfirmCheckListener;
import filelist.DialogClickListener;
import filelist.DirectoryLoadTask;
import filelist.DownloadActionListener;
import filelist.FadeAnimationListener;
import filelist.FileListAdapter;
import filelist.ItemListener;
import filelist.LongClickListener;
import filelist.NativeReaderLauncher;
import filelist.PageWebViewClient;
import filelist.ResultCallback;
import filelist.SelectionController;
import filelist.SpinnerListener;

import files.ArchiveEntry;
import files.FileComparator;
import files.FileTransferTask;
import files.FileUtils;
import files.StorageAccess;

import homelist.DividerDecoration;
import homelist.HomeAdapter;
import homelist.HomeEditDialog;
import homelist.ReorderHelper;
import homelist.SwipeableAdapter;

import remote.FtpLister;
import remote.RemoteLister;
import remote.SmbLister;

import recent.RecentAdapter;

import filetype.FileTypes;

import network.VolleyManager;

import callbacks.ActionCallback;

import listeners.ListResultListener;

import jobs.ListJob;

import dialogs.DialogFactory;

import webview.WebSettingsHelper;

import V2.g_2;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.provider.DocumentsContract;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import c0.q_2;

import com.android.volley.toolbox.NetworkImageView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.welderio.valrato.LockActivity;
import com.welderio.valrato.TIVFileFindActivity;
import com.welderio.valrato.TIVRenameActivity;
import com.welderio.valrato.TIVSetBrightnessActivity;
import com.welderio.valrato.TIVSettingPrefActivity;
import com.welderio.valrato.TIVTextEditActivity;
import com.welderio.valrato.UserData;
import com.welderio.valrato.WebActivity;
import com.welderio.valrato.WebNovelItem;
import com.welderio.valrato.WebUserActivity;
import com.welderio.valrato.home.HomeItem;
import com.welderio.valrato.widget.CircleGraph;
import com.welderio.valrato.widget.SafeCheckBox;

import e.f;
import e.i_2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Vector;

import k0.E_2;
import k0.u_2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides the Activity lifecycle, it takes list clicks and long clicks on the file list, and
 * server and viewer callbacks through onServerResult, onFileActionResult, onTaskCancelled and
 * onNetworkIdle.
 */
public class TIVFileListActivity extends ADActivity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, ServerCallback, ViewerCallback {
    /**
     * Built once in the static block from the external storage root, and ends with a separator so
     * that downloadFile can append an entry name to it directly.
     */
    public static final String downloadDir;
    /**
     * Starts as the external storage root with a trailing slash. onCreate then replaces it with
     * the topmost ancestor of that path, and the ".." handling in onItemClick falls back to it
     * when no slash is left to cut at.
     */
    public static String rootPath;
    /**
     * onCreate overwrites this with the name of the ancestor that sits directly under the
     * filesystem root. openWebLogin passes it on as EXT_ROOT.
     */
    public static String extRootPath;
    /**
     * Folder now shown in the file list. Local paths always end with the separator. For remote
     * homes the path begins with six prefix characters and the host, which loadDirectory strips
     * off again.
     */
    public static String currentPath;
    /**
     * Folder that the back key returns to. onItemClick sets it to the old path before entering a
     * folder, the literal "HOME" sends the user back to the home panel, and null means there is no
     * step back.
     */
    public static String pendingPath;
    /**
     * Set only when the launching intent carries both FILE_PATH and FILE_TYPE. In that case
     * onCreate forces the file tab and opens the file's parent folder.
     */
    public static boolean hasIntentFile;
    public static String intentFilePath;
    public TextView emptyView;
    public RecyclerView homeList;
    public ImageView toggleButtonLeft;
    public HomeAdapter homeAdapter;
    public EditText searchInput; //검색
    /**
     * Home-panel items in order_no order as read from the home table. addDeviceRootItem may insert
     * one more item at index 0.
     */
    public ArrayList homeItems;
    public View searchClearButton; //텍스트 필드 소거 버튼
    public TabLayout tabLayout;
    public View loadingView;
    public Spinner categorySpinner, statusSpinner, orderSpinner; //웹소설 카테고리, 상태, 검색순서 스피너
    /**
     * Reorder helper attached to the home list. addDeviceRootItem clears its dirty flag after
     * inserting an item.
     */
    public ReorderHelper swipeHelper;
    /**
     * The next two colors are loaded only when the web-novel feature is enabled.
     */
    public int selectedColor;
    public int inactiveColor;
    public ActivityResultLauncher lockSettingLauncher;
    public ActivityResultLauncher folderPickerLauncher;
    public View redDot;
    public ActivityResultLauncher fileChooserLauncher;
    public j_2 imageLoader;
    public ActivityResultLauncher permissionLauncher;
    public ActivityResultLauncher storageLauncher;
    public ActivityResultLauncher brightnessLauncher;
    public ActivityResultLauncher renameLauncher;
    public ActivityResultLauncher findLauncher;
    /**
     * Rows shown by fileAdapter: folders first, then files. Remote listings also start with "."
     * and, below the remote root, "..". The selected and highlighted flags on each entry drive
     * multi-select and marking.
     */
    public Vector fileEntries;
    public ActivityResultLauncher lockLauncher;
    /**
     * Consulted by refreshList only for FTP and SMB homes, to decide whether selection mode may
     * start.
     */
    public boolean canWriteCurrent;
    public ActivityResultLauncher loginLauncher;
    public ActivityResultLauncher webLauncher;
    public ActivityResultLauncher textEditLauncher;
    public ActivityResultLauncher textViewerLauncher;
    public View emptyHomeView;
    public ActivityResultLauncher noticeLauncher;
    public TIVFileListActivity activityRef;
    public ActivityResultLauncher settingsLauncher;
    public ActivityResultLauncher pdfViewerLauncher;
    public ListView fileList;
    public ListView webNovelList; //웹 소설 목록
    public RecyclerView recentList;
    public WebView webView;
    public TextView pathView;
    public FileListAdapter fileAdapter;
    public ImageView toggleButton;
    public RecentAdapter recentAdapter;
    public WebNovelAdapter webNovelAdapter; //웹 소설 어댑터
    public NavigationView navigationView;
    public NetworkImageView profileImage;
    public TextView userNameView;
    public View loadMoreFooter; //하단 더보기
    public View searchHeader; //검색용
    public View pageNextButton, pageSeekRow, pageFirstButton, pageLastButton;
    /**
     * Category titles for the web-novel category spinner. onCreate puts one extra "all genres"
     * entry in front of them.
     */
    public TabData categories;
    /**
     * Version code stored under APP_VERSION at an earlier run. It is compared with
     * VersionMigrator.currentVersion to decide whether to migrate.
     */
    public int appVersion;
    public TextView pageIndicator; // "페이지 X / Y" 표시
    /**
     * Archive waiting for the recompress confirmation that openFile shows.
     */
    public ArchiveEntry pendingFile;
    public TextView bottomMenu1, bottomMenu2, bottomMenu3, bottomMenu4;
    /**
     * latestNotice comes from the server and seenNotice from preferences. The red dot appears when
     * latestNotice is the larger, and openNotice makes them equal again.
     */
    public int latestNotice = -1;
    public int seenNotice = -1;
    public long lastChecked = 0L;
    /**
     * True while the home panel replaces the file list. setHomeMode compares against it so that
     * the views are switched only on a real change.
     */
    public boolean homeShown = false;
    /**
     * Slot 0 holds the internal storage path (PATH_INNER) and slot 1 the external one
     * (PATH_EXTERNAL), both read in onCreate and shown by updateStorageInfo. Slot 2 holds the path
     * found by addDeviceRootItem.
     */
    public final String[] pathLabels = {"", "", ""};
    /**
     * Starts at -1 so that the first selectTab call, whichever tab it names, is not skipped as a
     * repeat.
     */
    public int selectedTab = -1;
    /**
     * Read from SELECTED_TAB_ID, forced into the range 0 to 2, and moved back to 0 when the
     * web-novel tab is missing or an intent file was given.
     */
    public int initialTab = -1;
    /**
     * Passed as the list type in web-novel requests. The value "BOARD" lets the 4240 and 4241
     * results reload the web view.
     */
    public String webNovelType = "HOME";
    /**
     * hasMorePages records whether the paging footer is shown. currentPage and totalPages come
     * from the last parsed list response.
     */
    public boolean hasMorePages = false;
    public int currentPage = 0;
    public int totalPages = 0;
    public int categoryIndex = 0;
    public int statusIndex = 0;
    public int webNovelOrder = 0;
    /**
     * Null until something assigns it. searchWebNovel, openNotice and loadBoard call it without a
     * null check, and onResume skips its re-login when it is null.
     */
    public DeviceSettings serverSession = null;
    public i_2 dialogBuilder = null;
    public CheckBox hiddenCheck = null;
    public CheckBox deleteConfirmCheck = null;
    /**
     * Value 1 is normal mode, where a tap opens a file or a folder. Value 3 is multi-select, where
     * a tap toggles entry.selected. refreshList and selectTab switch between the two.
     */
    public int selectionMode = 1;
    public int pendingActionType = 0;
    /**
     * Index of the chosen sort order. It is stored as SORT_TYPE and handed to FileComparator.
     */
    public int sortType = 0;
    /**
     * Seven flags in the order text, PDF, TIF, image, zip, hidden file, hidden folder.
     * saveFileSettings stores them in that order, and listDirectory checks them against the
     * FileTypes codes 2, 6 and 11, 7, 3 and 4.
     */
    public final boolean[] fileFilters = {true, true, true, true, true, true, true};
    /**
     * Working copy for the filter dialog. It is refilled from fileFilters each time the dialog
     * opens, so a cancel leaves the saved filters as they were.
     */
    public final boolean[] fileFilterDraft = {true, true, true, true, true, true, true};
    /**
     * Queue of entries for renameNext, which takes them from the head one at a time.
     */
    public final Vector pendingRenames = new Vector();
    /**
     * Folder of the queued names. renameNext joins it with each entry name.
     */
    public String renamePath = "";
    /**
     * onFileActionResult resets this to 1 after a result with what == 4.
     */
    public int pasteMode = 1;
    /**
     * The value -100 means not yet loaded, and onWindowFocusChanged then reads the saved value.
     * The value -1 means the system brightness, and 1 to 255 is an explicit level.
     */
    public int brightness = -100;
    public int dateFormatIndex = 1; //날짜 형식 설정값
    /**
     * When true, a failed folder in a what == 2 result gets the count toast instead of the dialog.
     */
    public boolean quietDelete = false;
    public Toast toast = null;
    /**
     * While this is null, refreshList and setOverlayVisible return at once without touching any
     * view.
     */
    public LinearLayout overlayView = null;
    public boolean overlayVisible = false;
    public Animation fadeInAnim = null;
    public Animation fadeOutAnim = null;
    /**
     * Only the latest local listing task is kept. loadDirectory flags the one before it as
     * cancelled rather than stopping it.
     */
    public DirectoryLoadTask loadTask = null;
    public String profileImageUrl = "";
    public String userName = "";
    /**
     * Makes onPrepareOptionsMenu load the profile picture once. It is cleared again when a login
     * changes the picture URL.
     */
    public boolean profileImageLoaded = false;
    /**
     * Set by openWebLogin and consumed by the next paused onResume, which then refreshes the
     * nickname and picture.
     */
    public boolean pendingLogin = false;
    /**
     * While true, openWebLogin refuses with a toast. It is cleared when a login result (flag 4)
     * reaches onServerResult.
     */
    public boolean loginInProgress = false;
    public boolean webNovelHidden = false;
    public boolean webNovelEnabled = true;
    /**
     * A value of 0 marks the first resume, which skips the re-login. onServerResult treats values
     * up to 1 as first launch for its toasts and the update check.
     */
    public int resumeCount = 0; //onResume 호출 회수
    public boolean goToLastPath = true;
    /**
     * Cleared at the start of every loadDirectory call. clearSelectionMarks does nothing while it
     * is false.
     */
    public boolean listReady = false;
    /**
     * Tabs in the order file list, web novel, recent. Each tab is tagged with its index, and slot
     * 1 is created even when the web-novel tab is not added.
     */
    public final g_2[] tabItems = new g_2[3];
    /**
     * Describes the current location, and setHomeMode copies into it. Type 0 is listed locally,
     * type 1 through FtpLister and type 2 through SmbLister.
     */
    public final HomeItem currentHome = new HomeItem(0);
    public final HomeItem spareHome = new HomeItem(0);
    /**
     * Gate for addDeviceRootItem, which adds nothing while this is false.
     */
    public boolean deviceRootEnabled = false;
    /**
     * Set by onPause. onResume re-reads the display settings only when it finds this set.
     */
    public boolean paused = false;
    public boolean autoRecompress = true;
    /**
     * refreshList sends message 258 300 ms later, replacing any pending one. onCreate sends 288
     * after 100 ms, and onDestroy removes 272 and 288.
     */
    public final MessageHandler uiHandler = new MessageHandler(16, this);
    public final FadeAnimationListener animListener = new FadeAnimationListener(1, this);
    public final Vector webNovels = new Vector(); //웹 소설 항목 저장
    public String fileType = null;

    static {
        // Every path built here ends with a separator, so file names can be appended without
        // adding one.
        String separator = File.separator;
        downloadDir = Environment.getExternalStorageDirectory().getAbsolutePath() + separator + "ValraTo"
                + separator + "download" + separator;
        String root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
        rootPath = root;
        extRootPath = root;
        currentPath = root;
        pendingPath = null;
        hasIntentFile = false;
        intentFilePath = null;
    }

    /**
     * Static helper that runs a web-novel search with the header's text. A keyword made only of
     * spaces, such as "   ", becomes empty after the spaces are removed and is ignored. Otherwise
     * the bottom menus stay disabled until onServerResult gets flag 40, and the loading view shows
     * until parseWebNovelList hides it.
     */
    public static void searchWebNovel(TIVFileListActivity activity) {
        String keyword = activity.searchInput.getText().toString();

        if (keyword != null && keyword.replace(" ", "").length() > 0) {
            activity.bottomMenu1.setEnabled(false);
            activity.bottomMenu2.setEnabled(false);
            activity.bottomMenu3.setEnabled(false);
            activity.bottomMenu4.setEnabled(false);
            activity.toggleButtonLeft.setEnabled(false);
            activity.findViewById(2131362589).setVisibility(View.VISIBLE);
            activity.findViewById(2131362991).setVisibility(View.GONE);
            // Always asks for page 1 with category and status 0, using the current list type and
            // the typed keyword.
            activity.serverSession.requestWebNovelList(1, 0, 0, activity.webNovelType, keyword, true);
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(activity.searchInput.getWindowToken(), 0);
        }
    }

    /**
     * Maps an order spinner index to the server's code: 0 gives "R", 1 gives "P" and 2 gives "N".
     * Any other index gives an empty string. The indices match the three entries onCreate puts
     * into orderSpinner.
     */
    public static String getOrderCode(TIVFileListActivity activity, int index) {
        if (index == 0) {
            return "R";
        }

        if (index == 1) {
            return "P";
        }

        if (index == 2) {
            return "N";
        }

        return "";
    }

    /**
     * Gathers the selected entries in list order and hands them, with currentPath as the source,
     * to an EpubExtractor whose results go to a ResultCallback. The first flag picks mode 1,
     * passing the other two flags on as keepOld and overwrite. Without it the task runs in mode 2
     * with no target name and one done flag per item.
     */
    public static void runFileAction(TIVFileListActivity activity, boolean move, boolean flatten, boolean addSubpath) {
        int count = activity.countSelected();
        ArchiveEntry[] items = new ArchiveEntry[count];
        int size = activity.fileEntries.size();
        int c = 0;

        // The loop stops once the array is full. countSelected is counted over the same list, so
        // with 3 of 10 rows selected it ends at the third match.
        for (int i = 0; i < size; i++) {
            ArchiveEntry e = (ArchiveEntry) activity.fileEntries.get(i);

            if (e.selected) {
                items[c++] = e;

                if (c >= count) {
                    break;
                }
            }
        }

        ResultCallback callback = new ResultCallback(activity);
        EpubExtractor task = new EpubExtractor(activity, true);

        if (move) {
            String srcPath = currentPath;
            task.mode = 1;
            task.keepOld = flatten;
            task.overwrite = addSubpath;
            task.run(items, srcPath, callback);
            return;
        }

        String srcPath = currentPath;
        task.mode = 2;
        task.destName = null;
        // One flag per gathered item. All start false before the task runs.
        task.doneFlags = new boolean[count];

        for (int i = 0; i < task.doneFlags.length; i++) {
            task.doneFlags[i] = false;
        }

        task.run(items, srcPath, callback);
    }

    /**
     * Stores the sort order and the seven filter flags under the keys onCreate reads back. commit
     * writes them at once rather than later.
     */
    public static void saveFileSettings(TIVFileListActivity activity) {
        SharedPreferences.Editor editor = activity.getSharedPreferences("common", MODE_PRIVATE).edit();
        editor.putInt("SORT_TYPE", activity.sortType);
        boolean[] filters = activity.fileFilters;
        editor.putBoolean("FILE_SUPPORT_TEXT", filters[0]);
        editor.putBoolean("FILE_SUPPORT_PDF", filters[1]);
        editor.putBoolean("FILE_SUPPORT_TIF", filters[2]);
        editor.putBoolean("FILE_SUPPORT_IMAGE", filters[3]);
        editor.putBoolean("FILE_SUPPORT_ZIP", filters[4]);
        editor.putBoolean("FILE_SUPPORT_HIDDEN_FILE", filters[5]);
        editor.putBoolean("FILE_SUPPORT_HIDDEN_FOLDER", filters[6]);
        editor.commit();
    }

    /**
     * Opens the home-item editor. When adding, the new item gets an order one above the current
     * highest, so orders 0, 1 and 4 give 5, and an empty list gives 0. When editing, the item at
     * the given index is passed with an ArchiveCallback instead.
     */
    public static void editHomeItem(TIVFileListActivity activity, boolean add, int type, int index) {
        HomeEditDialog dialog = new HomeEditDialog();
        dialog.alertDialog = null;
        dialog.selectedType = 0;
        dialog.activity = activity;
        dialog.typeNames = activity.getResources().getStringArray(2130903048);

        if (add) {
            int maxOrder = -1;

            for (int i = 0; i < activity.homeItems.size(); i++) {
                if (maxOrder < ((HomeItem) activity.homeItems.get(i)).orderNo) {
                    maxOrder = ((HomeItem) activity.homeItems.get(i)).orderNo;
                }
            }

            HomeItem item = new HomeItem(maxOrder + 1);
            item.type = type;
            dialog.show(true, type, item, new ResultCallback(activity));
            return;
        }

        HomeItem item = (HomeItem) activity.homeItems.get(index);
        dialog.show(false, item.type, item, new ArchiveCallback(activity));
    }

    /**
     * Opens the notice page in WebActivity. A page of 0 or more asks buildUrl for kind 104 and
     * puts the page number in place of #NOTICE_ID. A negative page uses kind 102. The red dot and
     * the "[New]" menu suffix are then cleared, and latestNotice is saved as seen under
     * NOTICE_VERSION.
     */
    public static void openNotice(TIVFileListActivity activity, int page) {
        Intent intent = new Intent(activity, WebActivity.class);

        if (page >= 0) {
            intent.putExtra("URL", activity.serverSession.buildUrl(activity, 104).replace("#NOTICE_ID", "" + page));
        } else {
            intent.putExtra("URL", activity.serverSession.buildUrl(activity, 102));
        }

        intent.putExtra("TITLE", activity.getResources().getString(2131952146));
        activity.startActivity(intent);
        activity.redDot.setVisibility(View.GONE);
        activity.navigationView.getMenu().getItem(0).setTitle(2131952146);
        activity.seenNotice = activity.latestNotice;
        SharedPreferences.Editor editor = activity.getSharedPreferences("common", MODE_PRIVATE).edit();
        editor.putInt("NOTICE_VERSION", activity.latestNotice);
        editor.commit();
    }

    /**
     * Starts WebUserActivity with the current paths, unless a login is still running. Setting
     * pendingLogin makes the next paused onResume refresh the nickname and profile picture.
     */
    public static void openWebLogin(TIVFileListActivity activity, boolean onlyLogin) {
        if (activity.loginInProgress) {
            activity.showTextToast(Toast.LENGTH_SHORT, "로그인중입니다.\n잠시후 시도해주세요.");
            return;
        }

        Intent intent = new Intent(activity, WebUserActivity.class);
        intent.putExtra("PATH", currentPath);
        intent.putExtra("EXT_ROOT", extRootPath);
        intent.putExtra("PATH_ROOT", rootPath);
        intent.putExtra("ONLY_LOGIN", onlyLogin);
        activity.startActivity(intent);
        activity.pendingLogin = true;
    }

    /**
     * Lists a local folder synchronously into result, which is always cleared first. Files that
     * FileTypes gives type 0 are skipped, and so are folders that cannot be read. The rest pass
     * the filters, are sorted, and are added folders first and then files. A null listing, such as
     * an unreadable path, leaves result empty apart from the step below.
     */
    public static void listDirectory(String path, Vector result, int sortType, boolean[] filters) {
        File[] children = new File(path).listFiles();
        path.equals(File.separator);
        result.clear();

        if (children != null) {
            Vector files = new Vector();
            Vector folders = new Vector();

            for (int i = 0; i < children.length; i++) {
                boolean isFile = children[i].isFile();
                int type;

                if (isFile) {
                    type = FileTypes.getType(children[i].getName());

                    if (type == 0) {
                        continue;
                    }
                } else {
                    if (!children[i].canRead()) {
                        continue;
                    }

                    type = 0;
                }

                // Folders keep type 0, so only the two hidden checks can drop a folder. A file is
                // dropped when the flag for its type is off: flag 0 for type 2, flag 1 for types 6
                // and 11, flag 2 for 7, flag 3 for 3 and flag 4 for 4. Flag 5 covers hidden files
                // and flag 6 hidden folders.
                if (!isFile || filters[0] || type != 2) {
                    boolean pdf = filters[1];

                    if ((pdf || type != 6) && (pdf || type != 11) && (filters[2] || type != 7) && (filters[3] || type != 3)
                            && (filters[4] || type != 4) && (filters[5] || !isFile || !children[i].isHidden())
                            && (filters[6] || isFile || !children[i].isHidden())) {
                        ArchiveEntry file = new ArchiveEntry();
                        children[i].isHidden();
                        file.name = children[i].getName();
                        file.isFile = isFile;
                        file.size = children[i].length();
                        file.lastModified = children[i].lastModified();
                        file.type = type;

                        if (file.isFile) {
                            files.addElement(file);
                        } else {
                            folders.addElement(file);
                        }
                    }
                }
            }

            // Files and folders are sorted separately with the same comparator. If a sort throws,
            // the error is logged and the group keeps whatever order it has at that point.
            FileComparator sorter = new FileComparator(sortType, 0);

            try {
                Collections.sort(files, sorter);
                Collections.sort(folders, sorter);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

            for (int i = 0; i < folders.size(); i++) {
                result.addElement((ArchiveEntry) folders.get(i));
            }

            for (int i = 0; i < files.size(); i++) {
                result.addElement((ArchiveEntry) files.get(i));
            }

            folders.clear();
            files.clear();
        }

        // 외부 저장소 경로로 가는 폴더가 목록에 없으면 맨 앞에 추가한다.
        try {
            // Example: for path "/storage/" and a storage root of "/storage/emulated/0/", pos is 9
            // and the next separator is at 17, so the name is "emulated". It is inserted at the
            // top unless a folder with that name is already listed. When the path equals the
            // storage root, no separator follows, pos2 is -1 and nothing is added.
            String extRoot = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";

            if (extRoot.startsWith(path) && extRoot.length() + 2 >= path.length()) {
                int pos = path.length();
                int pos2 = extRoot.indexOf(File.separator, pos);

                if (pos2 > pos) {
                    String name = extRoot.substring(pos, pos2);

                    for (int i = 0; i < result.size(); i++) {
                        ArchiveEntry file = (ArchiveEntry) result.get(i);

                        if (!file.isFile && file.name.equals(name)) {
                            return;
                        }
                    }

                    ArchiveEntry file = new ArchiveEntry();
                    file.name = name;
                    file.isFile = false;
                    result.insertElementAt(file, 0);
                    return;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Lists path into entries according to currentHome.type. Local folders load on a
     * DirectoryLoadTask in the background. FTP and SMB folders are listed on a new thread through
     * a RemoteLister that retries up to 5 times and reports to a listener. Any other type only
     * clears listReady.
     */
    public final void loadDirectory(String path, Vector entries, int sortType, boolean[] filters, boolean resetScroll) {
        listReady = false;
        HomeItem home = currentHome;
        int type = home.type;

        if (type == 0) {
            // Only the newest local load should fill the list, so the previous task is flagged as
            // cancelled instead of being waited for.
            DirectoryLoadTask previous = this.loadTask;

            if (previous != null) {
                previous.cancelled = true;
            }

            DirectoryLoadTask task = new DirectoryLoadTask(this);
            this.loadTask = task;
            task.path = path;
            path.equals(File.separator);
            task.entries = entries;
            task.sortType = sortType;
            task.filters = filters;
            task.refresh = true;
            task.resetScroll = resetScroll;
            this.loadTask.execute(new Void[0]);
            return;
        }

        if (type == 2) {
            pathView.setText(path);
            // Strips the six prefix characters and the host. With host "nas", a path of six prefix
            // characters followed by "nas/docs/" becomes "/docs/".
            String remotePath = path.substring(home.host.length() + 6);
            entries.clear();
            ArchiveEntry current = new ArchiveEntry();
            current.name = ".";
            current.isFile = false;
            entries.addElement(current);

            // For SMB the top of the share is the home's own path, so ".." is left out there. The
            // FTP branch below uses the separator as its top instead.
            if (!remotePath.equals(home.path)) {
                ArchiveEntry parent = new ArchiveEntry();
                parent.name = "..";
                parent.isFile = false;
                entries.addElement(parent);
            }

            // The "." and ".." rows appear at once, and the remote entries follow when the
            // lister's callback arrives.
            fileAdapter.notifyDataSetChanged();
            RemoteLister lister = new SmbLister(home);
            lister.callback = new ListResultListener(14, this);
            lister.filter = null;
            lister.retryCount = 5;
            ListJob job = new ListJob(27, lister, remotePath, false);
            new Thread(job).start();
            return;
        }

        if (type == 1) {
            pathView.setText(path);
            String remotePath = path.substring(home.host.length() + 6);
            entries.clear();
            ArchiveEntry current = new ArchiveEntry();
            current.name = ".";
            current.isFile = false;
            entries.addElement(current);

            if (!remotePath.equals(File.separator)) {
                ArchiveEntry parent = new ArchiveEntry();
                parent.name = "..";
                parent.isFile = false;
                entries.addElement(parent);
            }

            fileAdapter.notifyDataSetChanged();
            // This view is shown only for FTP listings. onItemClick hides it again.
            findViewById(2131362582).setVisibility(View.VISIBLE);
            RemoteLister lister = new FtpLister(home, false);
            lister.callback = new ArchiveCallback(this);
            lister.filter = null;
            lister.retryCount = 5;
            ListJob job = new ListJob(26, lister, remotePath, false);
            new Thread(job).start();
        }
    }

    /**
     * Reads the first line of the private lock.txt file. The screen locks only when the line has
     * exactly 5 characters, starts with "1" and parses as a positive number. For example, "19876"
     * opens LockActivity with the remaining "9876". A missing file means no lock, and other
     * failures are logged and ignored.
     */
    public final void checkLockScreen() {
        try {
            FileInputStream fis = openFileInput("lock.txt");
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader br = new BufferedReader(isr);
            String line = br.readLine();
            br.close();
            isr.close();
            fis.close();

            if (line != null && line.length() == 5 && line.substring(0, 1).equals("1") && Integer.parseInt(line) > 0) {
                Intent intent = new Intent(this, LockActivity.class);
                intent.putExtra("PASSWORD", line.substring(1));
                lockLauncher.launch(intent);
                return;
            }
        } catch (FileNotFoundException e) {
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Clears the highlighted mark on every row and redraws only if some row had it. It does
     * nothing while a listing is loading, and errors are ignored.
     */
    public final void clearSelectionMarks() {
        try {
            if (fileEntries != null && fileAdapter != null && listReady) {
                boolean changed = false;

                for (int i = 0; i < fileEntries.size(); i++) {
                    if (((ArchiveEntry) fileEntries.get(i)).highlighted) {
                        changed = true;
                    }

                    ((ArchiveEntry) fileEntries.get(i)).highlighted = false;
                }

                if (changed) {
                    fileAdapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Runs a menu action by item id. onOptionsItemSelected passes the menu item's id straight in,
     * and unknown ids do nothing. Ids 3 and 4 both open the file finder.
     */
    public final void onMenuAction(int itemId) {
        switch (itemId) {
            case 0: { // 프로그램 설정
                Intent intent = new Intent(this, TIVSettingPrefActivity.class);
                intent.putExtra("CALL_TYPE", 1);
                startActivity(intent);
                return;
            }
            case 1: { // 밝기 설정
                Intent intent = new Intent(this, TIVSetBrightnessActivity.class);
                brightnessLauncher.launch(intent);
                return;
            }
            case 2: {
                // While the preference "pref_set_delete_file" is on (its default), the user
                // confirms in a dialog whose checkbox is kept in deleteConfirmCheck. Otherwise the
                // recent records are cleared at once, and the recent list is redrawn only when it
                // is the visible tab.
                if (q_2.a(activityRef).getBoolean("pref_set_delete_file", true)) {
                    getApplicationContext();
                    View dlgView = getLayoutInflater().inflate(2131558481, null);
                    ((TextView) dlgView.findViewById(2131362917)).setText(2131951784);
                    deleteConfirmCheck = (CheckBox) dlgView.findViewById(2131362061);
                    k_2 dlg = DialogFactory.createBuilder(this, 2131951975);
                    ((f) dlg.b).q = dlgView;
                    dlg.h(2131951788, new DialogClickListener(this, 9));
                    dlg.g(2131951786, new DialogListener(17));
                    dlg.a().show();
                    return;
                }

                DatabaseHelper db = new DatabaseHelper(this);
                db.open();

                if (PositionStore.clearRecent(this, db, false) && selectedTab == 2) {
                    PositionStore.recentChanged = false;
                    recentAdapter.d();
                }

                db.close();
                return;
            }
            case 3:
            case 4: { // 파일찾기
                Intent intent = new Intent(this, TIVFileFindActivity.class);
                findLauncher.launch(intent);
                return;
            }
            case 5: { // 파일 정렬
                // Single-choice dialog with sortType pre-checked. DialogClickListener 10 handles
                // the choice.
                k_2 dlg = DialogFactory.createBuilder(this, 2131951981);
                int checked = sortType;
                DialogClickListener listener = new DialogClickListener(this, 10);
                f params = (f) dlg.b;
                params.n = params.a.getResources().getTextArray(2130903064);
                params.p = listener;
                params.u = checked;
                params.t = true;
                dlg.a().show();
                return;
            }
            case 6: { // 보기형식(파일 종류) 필터 : 다중
                // The draft is refilled from the saved flags first, so checks left from a
                // cancelled dialog are dropped. CheckListener edits the draft, and OK goes to
                // DialogClickListener 0.
                boolean[] draft = fileFilterDraft;

                for (int i = 0; i < draft.length; i++) {
                    draft[i] = fileFilters[i];
                }

                k_2 dlg = DialogFactory.createBuilder(this, 2131951978);
                CheckListener listener = new CheckListener(0, this);
                f params = (f) dlg.b;
                params.n = params.a.getResources().getTextArray(2130903045);
                params.v = listener;
                params.r = draft;
                params.s = true;
                dlg.h(2131951763, new DialogClickListener(this, 0));
                dlg.g(2131951728, null);
                dlg.a().show();
                return;
            }
            default:
                return;
        }
    }

    /**
     * Counts rows whose selected flag is set. runFileAction sizes its array with this count.
     */
    public final int countSelected() {
        int size = fileEntries.size();
        int count = 0;

        for (int i = 0; i < size; i++) {
            if (((ArchiveEntry) fileEntries.get(i)).selected) {
                count++;
            }
        }

        return count;
    }

    /**
     * Counts selected rows that are folders. showCompressDialog compares it with countSelected.
     */
    public final int countSelectedFolders() {
        int size = fileEntries.size();
        int count = 0;

        for (int i = 0; i < size; i++) {
            ArchiveEntry e = (ArchiveEntry) fileEntries.get(i);

            if (e.selected && !e.isFile) {
                count++;
            }
        }

        return count;
    }

    public final void checkAccountPermission() {
        boolean enabled = this.webNovelEnabled;

        if (enabled && !enabled && B.i_2.checkSelfPermission(this, "android.permission.GET_ACCOUNTS") != 0) {
            if (this.webNovelEnabled && A.f.c(this, "android.permission.GET_ACCOUNTS")) {
                k_2 dlg = DialogFactory.createBuilder(this, 2131951883);
                dlg.e(2131951881);
                dlg.g(2131951728, null);
                dlg.h(2131951882, new DialogClickListener(this, 1));
                dlg.j();
                return;
            }

            DeviceChecker.requestPermissions(this, new String[]{"android.permission.GET_ACCOUNTS"}, 8193);
        }
    }

    /**
     * Returns the selected count. When it is zero or less, a toast names the action (warnMsg) so
     * the caller can stop without its own message.
     */
    public final int checkHasSelection(int warnMsg) {
        int count = countSelected();

        if (count <= 0) {
            showTextToast(Toast.LENGTH_SHORT,
                    "[" + getResources().getString(warnMsg) + "] " + getResources().getString(2131952008));
        }

        return count;
    }

    /**
     * Loads the board page into the web view with request headers that identify the app and
     * device. temp_string joins version code, "android" and model, so version 120 on model "X"
     * gives "120androidX". The first load uses URL kind 201. Later loads use kind 202 plus btype
     * and page. Nothing happens when the web view could not be created.
     */
    public final void loadBoard(int boardType, int page, boolean first) {
        HashMap headers = new HashMap();
        headers.put("uid", "" + DeviceSettings.getUid(this));
        headers.put("key", "" + DeviceSettings.getKey(this));
        int versionCode = 0;

        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }

        String model = Build.MODEL;
        String temp = versionCode + "android" + model;
        headers.put("app_package_name", "" + getPackageName());
        headers.put("platform_version", "" + Build.VERSION.SDK_INT);
        headers.put("app_version", "" + versionCode);
        headers.put("connect_type", "android");
        headers.put("model_name", "" + model);
        headers.put("temp_string", "" + temp);
        headers.put("Connection", "Close");
        WebView view = this.webView;

        if (view != null) {
            if (first) {
                view.loadUrl(serverSession.buildUrl(this, 201), headers);
            } else {
                view.loadUrl(serverSession.buildUrl(this, 202) + "&btype=" + boardType + "&page=" + page, headers);
            }
        }
    }

    /**
     * Routes activity results by request code. A resultCode of -1 is Activity.RESULT_OK. A case
     * either returns after handling the result or breaks when there is nothing to do.
     */
    public final void handleActivityResult(int requestCode, int resultCode, Intent intent) {
        HomeItem home = currentHome;

        switch (requestCode) {
            case 4097:
                if (resultCode == -1 && intent != null) {
                    int value = intent.getIntExtra("BRIGHTNESS", -1);

                    if (brightness != value) {
                        // A level from 1 to 255 becomes a window brightness fraction: 128 gives
                        // 128 / 255, about 0.50. A value of -1 restores the system brightness.
                        // Both are saved to the database, and any other value, or the level
                        // already in use, changes nothing.
                        if (value > 0 && value <= 255) {
                            Window window = getWindow();
                            WindowManager.LayoutParams attributes = getWindow().getAttributes();
                            attributes.screenBrightness = value / 255.0F;
                            window.setAttributes(attributes);
                            DatabaseHelper db = new DatabaseHelper(this);
                            db.open();
                            PositionStore.saveBrightness(db, value);
                            brightness = value;
                            db.close();
                            return;
                        }

                        if (value == -1) {
                            Window window = getWindow();
                            WindowManager.LayoutParams attributes = getWindow().getAttributes();
                            attributes.screenBrightness = -1.0F;
                            window.setAttributes(attributes);
                            DatabaseHelper db = new DatabaseHelper(this);
                            db.open();
                            PositionStore.saveBrightness(db, value);
                            brightness = value;
                            db.close();
                        }
                    }
                }
                break;
            case 4098:
                if (resultCode == -1 && intent != null && intent.getBooleanExtra("UPDATE", false)) {
                    finish();
                    return;
                }
                break;
            // After a rename the folder reloads without jumping to the top. A local home also
            // updates the stored recent and position records, redrawing the recent list if that
            // succeeds. renameNext then runs even when the rename was cancelled, so the rest of
            // the queue still gets its turn.
            case 4099:
                if (resultCode == -1 && intent != null) {
                    loadDirectory(currentPath, fileEntries, sortType, fileFilters, false);

                    if (home.type == 0 && PositionStore.renameFile(this, null, intent.getStringExtra("OLDNAME"),
                            intent.getStringExtra("NEWNAME"), intent.getBooleanExtra("IS_FILE", true))) {
                        recentAdapter.d();
                    }
                }

                renameNext();
                return;
            // Result of the file finder. A folder is opened directly. A file opens its parent
            // folder and is then passed to openFile with its type taken from its name. A missing
            // or absent path does nothing.
            case 4101:
                if (resultCode == -1 && intent != null) {
                    String selectedName = intent.getStringExtra("SELECTED_FILE_NAME");

                    if (selectedName == null) {
                        break;
                    }

                    File file = new File(selectedName);

                    if (!file.exists()) {
                        break;
                    }

                    tabItems[0].a();
                    pendingPath = null;

                    if (file.isDirectory()) {
                        String path = currentPath = file.getAbsolutePath() + File.separator;
                        setHomeMode(new HomeItem(path), false);
                        loadDirectory(currentPath, fileEntries, sortType, fileFilters, true);
                        return;
                    }

                    if (file.getParentFile().getAbsolutePath() != null) {
                        String path = currentPath = file.getParentFile().getAbsolutePath() + File.separator;
                        setHomeMode(new HomeItem(path), false);
                        loadDirectory(currentPath, fileEntries, sortType, fileFilters, true);
                        ArchiveEntry entry = new ArchiveEntry();
                        entry.name = file.getName();
                        entry.isFile = true;
                        entry.type = FileTypes.getType(file.getName());
                        openFile(entry, currentPath, null, 0);
                        return;
                    }
                }
                break;
            case 4103:
                if (resultCode == -1) {
                    loadDirectory(currentPath, fileEntries, sortType, fileFilters, false);
                    return;
                }
                break;
            case 4104:
                if (resultCode == -1) {
                    break;
                }

                finish();
                return;
            // Adds a newly created folder without relisting. A local home first checks that the
            // folder exists and takes its real modification time. Other homes use the
            // LAST_MODIFIED extra.
            case 4105:
                if (resultCode == -1) {
                    String folderName = intent.getStringExtra("FOLDER");

                    if (folderName == null) {
                        break;
                    }

                    long modified = intent.getLongExtra("LAST_MODIFIED", 0L);

                    if (home.type == 0) {
                        File folder = new File(currentPath + folderName);

                        if (!folder.exists() || !folder.isDirectory()) {
                            break;
                        }

                        modified = folder.lastModified();
                    }

                    ArchiveEntry entry = new ArchiveEntry();
                    entry.name = folderName;
                    entry.isFile = false;
                    entry.size = 0L;
                    entry.lastModified = modified;
                    // 첫 번째 파일 앞(폴더 목록 끝)에 새 폴더를 넣는다.
                    boolean inserted = true;
                    // Example: rows [A/, B/, x.txt] insert at index 2. If no file rows exist, the
                    // folder is appended, index equals the old size, and the selection below still
                    // lands on it.
                    int index = 0;

                    while (true) {
                        if (index >= fileEntries.size()) {
                            inserted = false;
                            break;
                        }

                        if (((ArchiveEntry) fileEntries.get(index)).isFile) {
                            fileEntries.add(index, entry);
                            break;
                        }

                        index++;
                    }

                    if (!inserted) {
                        Vector entries = fileEntries;
                        entries.add(entries.size(), entry);
                    }

                    // Leaves selection mode before scrolling to the new row.
                    refreshList(-1, false);

                    if (fileEntries.size() > index) {
                        fileList.setSelection(index);
                        return;
                    }
                }
                break;
            case 4112:
                if (resultCode == -1) {
                    String url = intent.getStringExtra("SAVE_NOTI_URL");
                    SharedPreferences.Editor editor = getSharedPreferences("common", MODE_PRIVATE).edit();
                    editor.putString("NOTI_URL", url);
                    editor.commit();
                    return;
                }
                break;
            // Merges the returned book into the web-novel list entry with the same id and redraws.
            // An empty list or no match changes nothing.
            case 4128:
                if (resultCode == -1 && intent != null) {
                    Vector novels = this.webNovels;

                    if (novels != null && novels.size() > 0) {
                        WebNovelItem book = (WebNovelItem) intent.getExtras().getParcelable("BOOK");
                        int size = novels.size();

                        for (int i = 0; i < size; i++) {
                            if (((WebNovelItem) novels.get(i)).id == book.id) {
                                ((WebNovelItem) novels.get(i)).update(book);
                                BaseAdapter adapter = webNovelAdapter;

                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                    return;
                                }

                                break;
                            }
                        }
                    }
                }
                break;
            case 4144:
                if (resultCode == -1 && intent != null && intent.getBooleanExtra("UPDATE", false)) {
                    finish();
                    return;
                }
                break;
            case 4160:
                if (resultCode == -1) {
                    getSharedPreferences("home", MODE_PRIVATE);
                    updateStorageInfo();
                    return;
                }
                break;
            // Restarts this activity on top of a cleared back stack when the result asks for
            // RESTART.
            case 4176:
                if (resultCode == -1 && intent != null && intent.getBooleanExtra("RESTART", false)) {
                    Intent restart = new Intent(getApplicationContext(), TIVFileListActivity.class);
                    restart.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    restart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(restart);
                    finish();
                    return;
                }
                break;
            case 4192:
                if (resultCode == -1 && intent != null) {
                    String fileName = intent.getStringExtra("FILE_NAME");

                    if (fileName != null) {
                        Intent edit = new Intent(this, TIVTextEditActivity.class);
                        edit.putExtra("FILE_PATH", fileName);
                        textEditLauncher.launch(edit);
                        return;
                    }
                }
                break;
            // Reloads the folder whatever the result code is.
            case 4208:
                loadDirectory(currentPath, fileEntries, sortType, fileFilters, false);
                return;
            case 4224:
                if (resultCode == -1 && intent != null && intent.getBooleanExtra("FILE_UPDATE", false)) {
                    loadDirectory(currentPath, fileEntries, sortType, fileFilters, false);
                    return;
                }
                break;
            // Reloads the web view only when the web-novel tab is showing the board.
            case 4240:
            case 4241:
                if (resultCode == -1 && selectedTab == 1 && webNovelType.equals("BOARD")) {
                    WebView view = this.webView;

                    if (view != null) {
                        view.reload();
                        return;
                    }
                }
                break;
            // Checks whether the chosen document tree is the SD card root. A test document is
            // created in the tree, its name with ".txt" is looked up at the SD card path through
            // File, and then it is removed. Only when it is found is the tree URI saved with the
            // SDK level, and read and write access (flags 1 and 2, together 3) taken as
            // persistable.
            case 4242:
                if (resultCode == -1) {
                    Uri data = intent.getData();

                    if (data != null) {
                        Uri treeUri = DocumentsContract.buildDocumentUriUsingTree(data,
                                DocumentsContract.getTreeDocumentId(data));
                        Uri testUri = null;

                        try {
                            testUri = DocumentsContract.createDocument(getContentResolver(), treeUri, "text/plain",
                                    "_test_25252353_843");
                        } catch (Exception e) {
                        }

                        ActionCallback cleanup = null;

                        if (testUri != null) {
                            cleanup = new ActionCallback(20, this, testUri);
                        }

                        // 선택한 폴더가 SD카드 루트인지 시험 파일로 확인한다.
                        boolean exists;

                        if (cleanup != null) {
                            exists = new File(DeviceChecker.getSdCardPath() + "/_test_25252353_843.txt").exists();
                            cleanup.call();
                        } else {
                            exists = false;
                        }

                        if (exists) {
                            SharedPreferences.Editor editor = getSharedPreferences("config", MODE_PRIVATE).edit();
                            editor.putString("HIDDEN_PATH_DOCUMENT_URI", data.toString());
                            editor.putInt("HIDDEN_PATH_DOCUMENT_URI_VERSION", Build.VERSION.SDK_INT);
                            editor.commit();
                            getContentResolver().takePersistableUriPermission(data, 3);
                            return;
                        }
                    }
                }
                break;
            case 4352:
                if (resultCode == -1) {
                    loadDirectory(currentPath, fileEntries, sortType, fileFilters, false);
                    return;
                }
                break;
            // On API 30 and above, a granted result relaunches this activity and kills the process
            // so the new storage access applies, and a refusal shows a toast. Below API 30, if the
            // storage permission is now held, the account permission check runs next.
            case 12288:
                if (Build.VERSION.SDK_INT >= 30) {
                    if (resultCode == -1) {
                        Intent restart = new Intent(this, TIVFileListActivity.class);
                        overridePendingTransition(0, 0);
                        startActivity(restart);
                        overridePendingTransition(0, 0);
                        android.os.Process.killProcess(android.os.Process.myPid());
                        return;
                    }

                    showResToast(2131952033, Toast.LENGTH_SHORT);
                    return;
                }

                if (DeviceChecker.checkStoragePermission(this, 8192)) {
                    checkAccountPermission();
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Replaces the private serverdata.txt file with the given text, written in the platform's
     * default charset. Null or empty text leaves the old file alone. On failure the stream is
     * closed in finally and the error only logged.
     */
    public final void saveServerData(String str) {
        FileOutputStream fos = null;

        if (str == null || str.length() <= 0) {
            return;
        }

        try {
            File dataFile = getFileStreamPath("serverdata.txt");

            if (dataFile.exists()) {
                dataFile.delete();
            }

            fos = openFileOutput("serverdata.txt", MODE_PRIVATE);
            fos.write(str.getBytes());
            fos.flush();
            fos.close();
            fos = null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                fos = null;
            }
        }
    }

    /**
     * Applies a finished file action's result, where what selects the action. For 2, entries
     * listed in partial are removed from the list, and failures are reported as counts. For 3 and
     * 4, any entry in partial triggers a reload, and failures are listed in a dialog. Cancelled or
     * fully successful runs leave selection mode. In every case partial and failed are cleared at
     * the end.
     */
    @Override
    public final void onFileActionResult(int what, Vector succeeded, Vector partial, Vector failed, boolean cancelled) {
        done: {
            if (what == 2) {
                if (partial.size() > 0) {
                    for (int i = 0; i < partial.size(); i++) {
                        ArchiveEntry e = (ArchiveEntry) partial.get(i);
                        fileEntries.remove(e);
                    }

                    fileAdapter.notifyDataSetChanged();
                }

                if (cancelled) {
                    refreshList(-1, false);
                } else if (failed.size() <= 0) {
                    showResToast(2131951998, Toast.LENGTH_SHORT);
                    refreshList(-1, false);
                } else {
                    for (int i = 0; i < partial.size(); i++) {
                        ArchiveEntry e = (ArchiveEntry) partial.get(i);
                        fileEntries.remove(e);
                    }

                    fileAdapter.notifyDataSetChanged();

                    // The first failed folder on a local home shows a dialog with the success and
                    // failure counts, and leaving the labeled block skips the count toast below.
                    if (!quietDelete) {
                        for (int i = 0; i < failed.size(); i++) {
                            if (!((ArchiveEntry) failed.get(i)).isFile) {
                                if (currentHome.type != 0) {
                                    break;
                                }

                                String msg = String.format(getResources().getString(2131951997),
                                        Integer.valueOf(succeeded.size()), Integer.valueOf(failed.size()));
                                k_2 dlg = new k_2(this);
                                ((f) dlg.b).f = msg;
                                dlg.h(2131951763, null);
                                dlg.a().show();
                                break done;
                            }
                        }
                    }

                    showTextToast(Toast.LENGTH_SHORT, String.format(getResources().getString(2131951996),
                            Integer.valueOf(succeeded.size()), Integer.valueOf(failed.size())));
                }
            } else if (what == 3) {
                if (partial.size() > 0) {
                    loadDirectory(currentPath, fileEntries, sortType, fileFilters, true);
                }

                if (cancelled) {
                    refreshList(-1, false);
                } else if (failed.size() <= 0) {
                    showResToast(2131952014, Toast.LENGTH_SHORT);
                    refreshList(-1, false);
                } else {
                    String strSrc = getResources().getString(2131951825);
                    String strDest = getResources().getString(2131952379);

                    for (int i = 0; i < failed.size() && ((ArchiveEntry) failed.get(i)).isFile; i++) {
                    }

                    // Example: with partial [a.txt, b] where b is a folder, and failed [c], the
                    // text reads message, blank line, "[dest]", "a.txt", "b/", "[src]", "c", one
                    // per line. The bracketed labels are the two resource strings.
                    String msg = getResources().getString(2131952012) + "\n\n";

                    if (partial.size() > 0) {
                        String text = msg + "[" + strDest + "]";

                        for (int i = 0; i < partial.size(); i++) {
                            ArchiveEntry e = (ArchiveEntry) partial.get(i);
                            text += "\n" + e.name;

                            if (!e.isFile) {
                                text += File.separator;
                            }
                        }

                        msg = text + "\n";
                    }

                    String text = msg + "[" + strSrc + "]";

                    for (int i = 0; i < failed.size(); i++) {
                        ArchiveEntry e = (ArchiveEntry) failed.get(i);
                        text += "\n" + e.name;

                        if (!e.isFile) {
                            text += File.separator;
                        }
                    }

                    k_2 dlg = DialogFactory.createBuilder(this, 2131952404);
                    ((f) dlg.b).f = text;
                    dlg.h(2131951763, null);
                    dlg.a().show();
                }
            } else if (what == 4) {
                // Paste mode goes back to 1 and, when entries arrived, the recent list is redrawn
                // along with the reload.
                pasteMode = 1;

                if (partial.size() > 0) {
                    loadDirectory(currentPath, fileEntries, sortType, fileFilters, true);
                    recentAdapter.d();
                }

                if (cancelled) {
                    refreshList(-1, false);
                } else if (failed.size() <= 0) {
                    showResToast(2131952014, Toast.LENGTH_SHORT);
                    refreshList(-1, false);
                } else {
                    String strSrc = getResources().getString(2131951825);
                    String strDest = getResources().getString(2131952379);

                    for (int i = 0; i < failed.size() && ((ArchiveEntry) failed.get(i)).isFile; i++) {
                    }

                    String msg = getResources().getString(2131952012) + "\n\n";

                    if (partial.size() > 0) {
                        String text = msg + "[" + strDest + "]";

                        for (int i = 0; i < partial.size(); i++) {
                            ArchiveEntry e = (ArchiveEntry) partial.get(i);
                            text += "\n" + e.name;

                            if (!e.isFile) {
                                text += File.separator;
                            }
                        }

                        msg = text + "\n";
                    }

                    String text = msg + "[" + strSrc + "]";

                    for (int i = 0; i < failed.size(); i++) {
                        ArchiveEntry e = (ArchiveEntry) failed.get(i);
                        text += "\n" + e.name;

                        if (!e.isFile) {
                            text += File.separator;
                        }
                    }

                    k_2 dlg = DialogFactory.createBuilder(this, 2131952404);
                    ((f) dlg.b).f = text;
                    dlg.h(2131951763, null);
                    dlg.a().show();
                }
            }
        }

        if (partial != null) {
            partial.clear();
        }

        if (failed != null) {
            failed.clear();
        }
    }

    /**
     * Fills the web-novel list from a server response. A null response or a result other than 1
     * empties the list and shows the failure message. Otherwise the page data replaces the list
     * and the paging footer is updated. JSON errors go up to onServerResult, which logs them.
     */
    public final void parseWebNovelList(String json) throws JSONException {
        findViewById(2131362589).setVisibility(View.GONE);
        TextView messageView = (TextView) findViewById(2131362991);
        Vector novels = this.webNovels;

        if (json == null) {
            novels.clear();
            webNovelAdapter.notifyDataSetChanged();
            messageView.setText(2131952446);
            messageView.setVisibility(View.VISIBLE);
            return;
        }

        JSONObject root = new JSONObject(json);

        if (root.getInt("result") != 1) {
            novels.clear();
            webNovelAdapter.notifyDataSetChanged();
            messageView.setText(2131952446);
            messageView.setVisibility(View.VISIBLE);
            return;
        }

        JSONObject data = root.getJSONObject("data");
        data.getString("type");
        data.getInt("total_qty");
        currentPage = data.getInt("page");
        int totalPage = data.getInt("total_page");
        this.totalPages = totalPage;
        JSONArray list = data.getJSONArray("list");
        novels.clear();
        System.gc();
        int length = list.length();

        for (int i = 0; i < length; i++) {
            JSONObject itemJson = list.getJSONObject(i);
            WebNovelItem item = new WebNovelItem();
            item.parse(itemJson);
            novels.add(item);
        }

        // The footer is turned on once, when the first response with more than one page and at
        // least one item arrives. hasMorePages stops it being set again.
        if (webNovelType != "B" && !hasMorePages && totalPage > 1 && length > 0) {
            loadMoreFooter.setVisibility(View.VISIBLE);
            hasMorePages = true;
        }

        webNovelAdapter.notifyDataSetChanged();

        if (length <= 0) {
            messageView.setText(2131952447);
            messageView.setVisibility(View.VISIBLE);

            if (hasMorePages) {
                loadMoreFooter.setVisibility(View.GONE);
                hasMorePages = false;
                return;
            }
        } else {
            messageView.setVisibility(View.GONE);
            pageIndicator.setText(currentPage + " / " + totalPage);
            pageSeekRow.setEnabled(true);
            pageNextButton.setEnabled(true);
            pageFirstButton.setEnabled(true);
            pageLastButton.setEnabled(true);

            // A single page hides all four paging controls. Otherwise, on page 1 of 2 only the
            // next button shows. The first and last buttons need 3 or more pages, for example page
            // 2 of 5 shows all four.
            if (this.totalPages <= 1) {
                pageSeekRow.setVisibility(View.INVISIBLE);
                pageNextButton.setVisibility(View.INVISIBLE);
                pageFirstButton.setVisibility(View.INVISIBLE);
                pageLastButton.setVisibility(View.INVISIBLE);
            } else {
                pageSeekRow.setVisibility(currentPage > 1 ? View.VISIBLE : View.INVISIBLE);
                pageNextButton.setVisibility(currentPage < totalPage ? View.VISIBLE : View.INVISIBLE);

                if (this.totalPages >= 3) {
                    pageFirstButton.setVisibility(currentPage > 1 ? View.VISIBLE : View.INVISIBLE);
                    pageLastButton.setVisibility(currentPage < totalPage ? View.VISIBLE : View.INVISIBLE);
                } else {
                    pageFirstButton.setVisibility(View.INVISIBLE);
                    pageLastButton.setVisibility(View.INVISIBLE);
                }
            }

            if (novels.size() > 0) {
                webNovelList.setSelection(0);
            }
        }
    }

    /**
     * Adds the path found by a scan as a home item at index 0. This happens only when
     * deviceRootEnabled is set and the first item is not type 3. An empty result adds nothing, and
     * errors are ignored. setHomeMode and every onResume call this, relying on the first-item
     * check against repeats.
     */
    public final void addDeviceRootItem() {
        try {
            if (deviceRootEnabled && (homeItems.size() <= 0 || ((HomeItem) homeItems.get(0)).type != 3)) {
                DatabaseHelper finder = new DatabaseHelper(7);
                finder.scan(false, null, 0L, 0L);
                String path = finder.getResult();

                if (!path.isEmpty()) {
                    pathLabels[2] = path;
                    HomeItem item = new HomeItem();
                    item.path = path;
                    homeItems.add(0, item);
                    swipeHelper.dirty = false;
                    homeAdapter.d();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Copies a remote file into downloadDir. If the folder is missing and cannot be made, storage
     * permissions are requested and a toast names the folder. An existing copy leads to a dialog
     * instead of a transfer. Otherwise one FileTransferTask in mode 3 copies from currentHome to a
     * local home at the download folder.
     */
    public final void downloadFile(ArchiveEntry entry) {
        String dir = TIVFileListActivity.downloadDir;
        File folder = new File(dir);

        if (!folder.exists() && !folder.mkdirs()) {
            DeviceChecker.requestPermissions(this,
                    new String[]{"android.permission.READ_EXTERNAL_STORAGE",
                    "android.permission.WRITE_EXTERNAL_STORAGE"}, 8208);
            showTextToast(Toast.LENGTH_SHORT, getResources().getString(2131951813) + "\n" + dir);
            return;
        }

        String target = dir + entry.name;
        File file = new File(target);

        if (file.exists()) {
            // Same size and a newer local time, for example both 1000 bytes with the local copy
            // written later, gives a two-choice dialog (actions 1 and 0). Any other existing copy
            // offers only action 2 or cancel.
            if (file.length() == entry.size && file.lastModified() > entry.lastModified) {
                k_2 dlg = DialogFactory.createBuilder(this, 2131951798);
                dlg.e(2131952034);
                dlg.h(2131951720, new DownloadActionListener(this, entry, 1));
                dlg.g(2131951715, new DownloadActionListener(this, entry, 0));
                dlg.a().show();
                return;
            }

            k_2 dlg = DialogFactory.createBuilder(this, 2131951798);
            dlg.e(2131952035);
            dlg.h(2131951720, new DownloadActionListener(this, entry, 2));
            dlg.g(2131951715, null);
            dlg.a().show();
            return;
        }

        Vector items = new Vector();
        items.add(entry);
        HomeItem targetHome = new HomeItem(dir);
        String srcPath = TIVFileListActivity.currentPath;
        HomeItem srcHome = currentHome;
        FileTransferTask task = new FileTransferTask(this, srcHome, targetHome, srcPath, dir, items, 3);
        task.progressTitle = "[ Download folder ]\n" + dir + "\n\nProgress ";
        task.onFinished = new ActionCallback(19, this, task, false);
        task.execute(new Void[0]);
    }

    /**
     * Opens a file in the viewer for its type. reOpen may carry a known reading position, and
     * otherwise one is looked up by the full path. The window's top inset is recorded first, only
     * ever growing PositionStore.statusBarHeight. Types other than 2, 3, 4, 6, 7 and 11 do
     * nothing.
     */
    public final void openFile(ArchiveEntry selected, String srcPath, ReadingPosition reOpen, int sortType) {
        Rect r = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        int top = r.top;

        if (top > PositionStore.statusBarHeight) {
            PositionStore.statusBarHeight = top;
        }

        int type = selected.type;
        String position = null;

        if (type == 2) {
            Intent intent = new Intent(this, TIVTextViewerActivity.class);

            if (reOpen == null) {
                reOpen = PositionStore.find(srcPath + selected.name);
            }

            if (reOpen != null) {
                position = reOpen.position;
            }

            if (position != null) {
                intent.putExtra("POSITION", position);
            }

            intent.putExtra("FILEPATH", srcPath + selected.name);
            intent.putExtra("PATH", srcPath);
            textViewerLauncher.launch(intent);
            clearSelectionMarks();
            return;
        }

        if (type == 3) {
            Intent intent = new Intent(this, TIVImageViewerActivity.class);

            if (reOpen == null) {
                reOpen = PositionStore.find(srcPath + selected.name);
            }

            if (reOpen != null) {
                position = reOpen.position;
            }

            if (position != null) {
                intent.putExtra("POSITION", position);
            }

            intent.putExtra("FILEPATH", srcPath + selected.name);
            intent.putExtra("PATH", srcPath);
            startActivity(intent);
            clearSelectionMarks();
            return;
        }

        if (type == 4) {
            // Archives of type 2 or 5 ask first whether to recompress, when auto recompress is on.
            // The file is kept in pendingFile and ConfirmListener 2 gets the folder.
            if (autoRecompress) {
                int archiveType = EpubExtractor.getArchiveType(selected.name);

                if (archiveType == 2 || archiveType == 5) {
                    this.pendingFile = selected;
                    String msg = getResources().getString(2131952427);
                    k_2 dialog = DialogFactory.createBuilder(this, 2131952318);
                    ((f) dialog.b).f = msg;
                    dialog.h(2131951720, new ConfirmListener(2, this, srcPath));
                    dialog.g(2131951715, null);
                    dialog.a().show();
                    return;
                }
            }

            ReaderLauncher launcher = new NativeReaderLauncher(this);

            if (reOpen == null) {
                reOpen = PositionStore.find(srcPath + selected.name);
            }

            String jsonData = "";
            String lastPosition;

            if (reOpen != null) {
                lastPosition = reOpen.position;
            } else {
                lastPosition = "";
            }

            if (lastPosition == null) {
                lastPosition = "";
            }

            if (reOpen != null) {
                String data = reOpen.data;

                if (data != null) {
                    jsonData = data;
                }
            }

            // The reader receives five strings in this order: folder, file name, sort type, last
            // position and saved data. The last two are empty strings when nothing is stored.
            launcher.execute(new String[]{srcPath, selected.name, String.valueOf(sortType), lastPosition, jsonData});
            return;
        }

        if (type == 6) {
            Intent intent = new Intent(this, PdfViewerActivity.class);

            if (reOpen == null) {
                reOpen = PositionStore.find(srcPath + selected.name);
            }

            if (reOpen != null) {
                intent.putExtra("CURRENT_PAGE", reOpen.page);
            }

            intent.putExtra("FILEPATH", srcPath + selected.name);
            intent.putExtra("PATH", srcPath);
            pdfViewerLauncher.launch(intent);
            clearSelectionMarks();
            return;
        }

        // Type 7 goes to an external viewer. Newer systems get a FileProvider URI with the
        // authority package name plus ".provider" and a read grant, older ones a file URI. Since
        // mediaType is always 7 in this branch, image/tiff is the MIME type sent.
        if (type == 7) {
            String file = srcPath + selected.name;
            File fileObj = new File(file);
            int mediaType = selected.type;

            // 외부 PDF Viewer 앱으로 연다.
            try {
                String dbFile = Environment.getExternalStorageDirectory().getAbsolutePath() + "/_pdf_valrato_temp.txt";
                DatabaseHelper db = new DatabaseHelper(this);
                db.open();
                PositionStore.exportPosition(db, fileObj.getParent() + "/", file);
                db.close();
                // The page starts at 1 and is replaced by the stored position when that parses as
                // a number. The position is first exported to a database file, and that file is
                // deleted right after the viewer is started.
                int pdfPage = 1;
                String mimeTiff = "image/tiff";
                Intent intent;

                if (DeviceChecker.useContentUri()) {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".provider", fileObj),
                            mediaType == 6 ? "application/pdf" : mimeTiff);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(fileObj), mediaType == 6 ? "application/pdf" : mimeTiff);
                }

                ReadingPosition saved = PositionStore.find(file);

                if (saved != null) {
                    position = saved.position;
                }

                if (position != null) {
                    try {
                        pdfPage = Integer.parseInt(position);
                    } catch (Exception e) {
                    }
                }

                intent.putExtra("CALL_APP", getPackageName());
                intent.putExtra("FILE_PATH", fileObj.getAbsolutePath());
                intent.putExtra("POSITION", pdfPage);
                intent.putExtra("DB_FILE", dbFile);
                startActivity(intent);
                new File(dbFile).delete();
            } catch (ActivityNotFoundException errx) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=com.example.pdfviewer"));
                startActivity(intent);
                showTextToast(Toast.LENGTH_SHORT, "You need to install the PDF Viewer.");
            } catch (Exception errx) {
            }

            clearSelectionMarks();
        } else if (type == 11) {
            Intent intent = new Intent(this, EpubViewerActivity.class);

            if (reOpen == null) {
                reOpen = PositionStore.find(srcPath + selected.name);
            }

            if (reOpen != null) {
                position = reOpen.position;
            }

            if (position != null) {
                intent.putExtra("POSITION", position);
            }

            if (reOpen != null) {
                intent.putExtra("CHAPTER_NO", reOpen.page);
            }

            intent.putExtra("FILEPATH", srcPath + selected.name);
            intent.putExtra("PATH", srcPath);
            startActivity(intent);
            clearSelectionMarks();
        }
    }

    /**
     * Starts the rename screen for the next queued entry. Local folders that cannot be opened show
     * a dialog (DialogClickListener 8) and stop here, leaving the rest of the queue. The 4099
     * result case calls this again after each rename, so the queue drains one entry per round.
     */
    public final void renameNext() {
        Vector queue = pendingRenames;

        if (queue.size() > 0) {
            ArchiveEntry entry = null;
            HomeItem home;

            // Takes entries from the head of the queue. A file or a folder on a remote home stops
            // the loop at once, and a local folder stops it only if it can be opened.
            while (true) {
                int size = queue.size();
                home = currentHome;

                if (size <= 0) {
                    break;
                }

                entry = (ArchiveEntry) queue.get(0);
                queue.remove(0);

                if (entry.isFile) {
                    break;
                }

                if (home.type != 0) {
                    break;
                }

                if (!FileUtils.isFolderAccessible(renamePath + entry.name)) {
                    String msg = String.format(getResources().getString(2131952018), entry.name);
                    k_2 dlg = DialogFactory.createBuilder(this, 2131952418);
                    ((f) dlg.b).f = msg;
                    dlg.h(2131951763, new DialogClickListener(this, 8));
                    dlg.a().show();
                    return;
                }

                break;
            }

            if (entry != null) {
                Intent intent = new Intent(this, TIVRenameActivity.class);
                // The current home goes along so that the rename screen can work on remote homes
                // too.
                intent.putExtra("HOME", home);
                intent.putExtra("FILENAME", entry.name);
                intent.putExtra("FILEPATH", renamePath);
                intent.putExtra("IS_FILE", entry.isFile);
                intent.putExtra("MODE", 0);
                renameLauncher.launch(intent);
            }
        }
    }

    /**
     * Redraws the two storage gauges from pathLabels slots 0 and 1. A path that is empty, missing,
     * not a folder or hidden shows "0 GB" and 0%. The same steps run twice, once for each gauge.
     */
    public final void updateStorageInfo() {
        int backgroundColor = B.i_2.getColor(this, 2131099795);
        int borderColor = B.i_2.getColor(this, 2131099796);
        int usedColor = B.i_2.getColor(this, 2131099798);
        int textColor = B.i_2.getColor(this, 2131099797);
        TextView innerTotalView = (TextView) findViewById(2131362897);
        TextView innerUsedView = (TextView) findViewById(2131362894);
        CircleGraph innerGraph = (CircleGraph) findViewById(2131362040);
        innerGraph.sectionCount = 0;
        innerGraph.setBackgroundColor(backgroundColor);
        innerGraph.setBorderColor(borderColor);
        innerGraph.setTextColor(textColor);
        String[] paths = this.pathLabels;
        String innerPath = paths[0];
        String innerTotal = "0 GB";
        String innerUsed = "0 GB";
        long innerSize = 0L;
        long innerFree = 0L;
        File innerDir;

        if (innerPath != null && !innerPath.isEmpty() && (innerDir = new File(paths[0])).exists()
                && innerDir.isDirectory() && !innerDir.isHidden()) {
            try {
                StatFs fs = new StatFs(paths[0]);
                long blockSize = fs.getBlockSizeLong();
                innerSize = fs.getBlockCountLong() * blockSize;
                blockSize = fs.getBlockSizeLong();
                innerFree = fs.getAvailableBlocksLong() * blockSize;
                // Sizes divide by 2^30. For example, 64 GiB total with 16 GiB available shows
                // "64.00 GB" total, "48.00 GB" used and 75%. The percent is kept between 0 and
                // 100.
                innerTotal = String.format("%.2f GB", Float.valueOf(innerSize / 1.0737418E09F));
                innerUsed = String.format("%.2f GB", Float.valueOf((innerSize - innerFree) / 1.0737418E09F));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        innerTotalView.setText(innerTotal);
        innerUsedView.setText(innerUsed);
        int innerPercent;

        if (innerSize > 0L) {
            innerPercent = (int) ((float) ((double) (innerSize - innerFree) / innerSize) * 100.0F);

            if (innerPercent < 0) {
                innerPercent = 0;
            }

            if (innerPercent > 100) {
                innerPercent = 100;
            }
        } else {
            innerPercent = 0;
        }

        innerGraph.addSection(innerPercent, usedColor);
        innerGraph.setText(innerPercent + "%");
        innerGraph.refresh();
        TextView externalTotalView = (TextView) findViewById(2131362893);
        TextView externalUsedView = (TextView) findViewById(2131362890);
        CircleGraph externalGraph = (CircleGraph) findViewById(2131362041);
        externalGraph.sectionCount = 0;
        externalGraph.setBackgroundColor(backgroundColor);
        externalGraph.setBorderColor(borderColor);
        externalGraph.setTextColor(textColor);
        String externalPath = paths[1];
        String externalTotal = "0 GB";
        String externalUsed = "0 GB";
        long externalSize = 0L;
        long externalFree = 0L;
        File externalDir;

        if (externalPath != null && !externalPath.isEmpty() && (externalDir = new File(paths[1])).exists()
                && externalDir.isDirectory() && !externalDir.isHidden()) {
            try {
                StatFs fs = new StatFs(paths[1]);
                externalSize = fs.getBlockSizeLong() * fs.getBlockCountLong();
                long blockSize = fs.getBlockSizeLong();
                externalFree = fs.getAvailableBlocksLong() * blockSize;
                externalTotal = String.format("%.2f GB", Float.valueOf(externalSize / 1.0737418E09F));
                externalUsed = String.format("%.2f GB", Float.valueOf((externalSize - externalFree) / 1.0737418E09F));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        externalTotalView.setText(externalTotal);
        externalUsedView.setText(externalUsed);
        int externalPercent;

        if (externalSize > 0L) {
            externalPercent = (int) ((float) ((double) (externalSize - externalFree) / externalSize) * 100.0F);

            if (externalPercent < 0) {
                externalPercent = 0;
            }

            if (externalPercent > 100) {
                externalPercent = 100;
            }
        } else {
            externalPercent = 0;
        }

        externalGraph.addSection(externalPercent, usedColor);
        externalGraph.setText(externalPercent + "%");
        externalGraph.refresh();
    }

    /**
     * Copies item into currentHome every time. The views change only when show differs from the
     * current state. The home panel hides the file list and toggle, shows "Home" without an
     * underline and refreshes the storage gauges.
     */
    public final void setHomeMode(HomeItem item, boolean show) {
        currentHome.copyFrom(item);

        if (homeShown == show) {
            return;
        }

        homeShown = show;

        if (show) {
            findViewById(2131362295).setVisibility(View.GONE);
            updateStorageInfo();
            // Setting the flags outright drops the underline. The folder view adds it back by
            // OR-ing it in.
            pathView.setPaintFlags(Paint.ANTI_ALIAS_FLAG);
            pathView.setText("Home");
            emptyHomeView.setVisibility(View.VISIBLE);
            fileList.setVisibility(View.GONE);
            toggleButton.setVisibility(View.GONE);
            addDeviceRootItem();
            return;
        }

        findViewById(2131362295).setVisibility(View.VISIBLE);
        pathView.setPaintFlags(pathView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        pathView.setText(currentPath);
        emptyHomeView.setVisibility(View.GONE);
        fileList.setVisibility(View.VISIBLE);
        toggleButton.setVisibility(View.VISIBLE);
    }

    /**
     * Offers an update when the server's latest version is higher than the installed version code.
     * The notice is built on the root view, and ClickListener 21 handles its action. Errors are
     * ignored.
     */
    public final void checkAppUpdate() {
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

            if (DeviceSettings.getUserData(this).latestVersion > pInfo.versionCode) {
                View rootView = findViewById(2131362236);
                T2.j_2 snackbar = T2.j_2.f(rootView, rootView.getResources().getText(2131951989), 0);
                snackbar.k = 5000;
                snackbar.g(2131951719, new ClickListener(this, 21));
                snackbar.h();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Asks for SD card access. The layout's checkbox is hidden, and the confirm button goes to
     * DialogClickListener 2.
     */
    public final void showSdCardPermissionDialog() {
        View dlgView = getLayoutInflater().inflate(2131558513, null);
        ((CheckBox) dlgView.findViewById(2131362080)).setVisibility(View.GONE);
        k_2 dlg = DialogFactory.createBuilder(this, 2131951796);
        ((f) dlg.b).q = dlgView;
        dlg.g(2131951728, null);
        dlg.h(2131952160, new DialogClickListener(this, 2));
        dlg.a().show();
    }

    /**
     * With select true, enters selection mode with the pressed row; with false, leaves it. A local
     * folder on an SD card without access shows the permission dialog instead, and a folder that
     * cannot be written shows a toast and stays in normal mode. Remote homes check
     * canWriteCurrent. Nothing happens at all while overlayView is null.
     */
    public final void refreshList(int position, boolean select) {
        if (overlayView == null) {
            return;
        }

        if (select) {
            int type = currentHome.type;

            if (type == 0) {
                if (DeviceChecker.hasSdCard() && DeviceChecker.isOnSdCard(currentPath) && !StorageAccess.hasAccess(this)) {
                    String sdPath = DeviceChecker.getSdCardPath();

                    if (sdPath != null && !sdPath.isEmpty() && new File(sdPath).exists()) {
                        showSdCardPermissionDialog();
                        return;
                    }
                }

                if (!new File(currentPath).canWrite() && (!DeviceChecker.hasSdCard() || !DeviceChecker.isOnSdCard(currentPath))) {
                    showResToast(2131951994, Toast.LENGTH_SHORT);
                    return;
                }

                // These two views are shown only for local folders and hidden for remote ones.
                findViewById(2131362018).setVisibility(View.VISIBLE);
                findViewById(2131362017).setVisibility(View.VISIBLE);
            } else if (type == 2 || type == 1) {
                if (!canWriteCurrent) {
                    showResToast(2131951994, Toast.LENGTH_SHORT);
                    return;
                }

                findViewById(2131362018).setVisibility(View.GONE);
                findViewById(2131362017).setVisibility(View.GONE);
            }
        }

        Handler handler = this.uiHandler;
        handler.removeMessages(258);
        handler.sendEmptyMessageDelayed(258, 300L);

        if (select) {
            selectionMode = 3;
            overlayVisible = true;
            setOverlayVisible(true);
            overlayView.startAnimation(fadeInAnim);
        } else {
            selectionMode = 1;
            overlayVisible = false;
            overlayView.startAnimation(fadeOutAnim);
        }

        // Applies the mode to the adapter along with the row (-1 when leaving) after the overlay
        // starts its fade.
        fileAdapter.setMode(selectionMode, position);
    }

    /**
     * Switches the visible pane. Repeats are ignored, and the choice is saved as SELECTED_TAB_ID.
     * Leaving the file tab ends selection mode, leaving the recent tab ends its edit mode, and
     * entering the recent tab reloads it if the recent records changed.
     */
    public final void selectTab(int tabId) {
        if (selectedTab == tabId) {
            return;
        }

        selectedTab = tabId;
        // 설정한 텝 인덱스 정보를 저장한다.
        SharedPreferences.Editor editor = getSharedPreferences("common", MODE_PRIVATE).edit();
        editor.putInt("SELECTED_TAB_ID", tabId);
        editor.commit();
        int headerVis = View.GONE;
        int bodyVis = View.GONE;
        int footerVis = View.GONE;

        if (selectedTab == 0) {
            headerVis = View.VISIBLE;
        } else if (selectedTab == 1) {
            bodyVis = View.VISIBLE;
        } else if (selectedTab == 2) {
            footerVis = View.VISIBLE;
        }

        findViewById(2131362443).setVisibility(headerVis);
        findViewById(2131362446).setVisibility(bodyVis);
        findViewById(2131362448).setVisibility(footerVis);

        if (selectionMode == 3 && selectedTab != 0) {
            selectionMode = 1;
            fileAdapter.setMode(1, 0);
            overlayVisible = false;
            setOverlayVisible(false);
        }

        if (selectedTab != 2) {
            RecentAdapter recent = this.recentAdapter;

            if (recent != null && recent.editMode) {
                recent.setEditMode(false, true);
            }
        }

        if (selectedTab == 2 && PositionStore.recentChanged) {
            PositionStore.recentChanged = false;
            E_2 adapter = this.recentAdapter;

            if (adapter != null) {
                adapter.d();
            }
        }
    }

    public final void setLongClickAction(ImageView view, int action) {
        view.setOnLongClickListener(new ButtonLongClickListener(this, action));
    }

    /**
     * The back key undoes the innermost state first: selection mode, then the open drawer, then
     * one step back to pendingPath, then the recent edit mode. Only after those does it restore
     * system brightness and close the screen, finishing it explicitly on API 30 and above.
     */
    @Override
    public final void onBackPressed() {
        if (overlayVisible) {
            refreshList(-1, false);
            return;
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(2131362143);
        View drawerView = drawer.d(3);

        if (drawerView != null ? DrawerLayout.k(drawerView) : false) {
            drawer.c(false);
            return;
        }

        // Goes back only one level, since pendingPath is cleared. The preference
        // "pref_set_cancel_move_prefolder" (on by default) can turn this off.
        if (selectedTab == 0 && pendingPath != null && q_2.a(this).getBoolean("pref_set_cancel_move_prefolder", true)) {
            if (pendingPath.equals("HOME")) {
                pendingPath = null;
                setHomeMode(null, true);
                return;
            }

            if (homeShown) {
                setHomeMode(new HomeItem(pendingPath), false);
            }

            String path = currentPath = pendingPath;
            pendingPath = null;
            loadDirectory(path, fileEntries, sortType, fileFilters, true);
            return;
        }

        if (selectedTab == 2) {
            RecentAdapter recent = this.recentAdapter;

            if (recent != null && recent.editMode) {
                recent.setEditMode(false, true);
                return;
            }
        }

        if (brightness > 0) {
            Window window = getWindow();
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.screenBrightness = -1.0F;
            window.setAttributes(attributes);
        }

        super.onBackPressed();

        try {
            if (Build.VERSION.SDK_INT >= 30) {
                finish();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sets up the whole screen. The order matters in three places: the window feature is requested
     * before setContentView, the result launchers are registered during onCreate, and the database
     * stays open from the home loading until PositionStore.loadSettings has run.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = getSharedPreferences("common", MODE_PRIVATE);
        this.appVersion = prefs.getInt("APP_VERSION", 0);
        sortType = prefs.getInt("SORT_TYPE", 0);
        boolean[] filters = fileFilters;
        filters[0] = prefs.getBoolean("FILE_SUPPORT_TEXT", true);
        filters[1] = prefs.getBoolean("FILE_SUPPORT_PDF", true);
        filters[2] = prefs.getBoolean("FILE_SUPPORT_TIF", true);
        filters[3] = prefs.getBoolean("FILE_SUPPORT_IMAGE", true);
        filters[4] = prefs.getBoolean("FILE_SUPPORT_ZIP", true);
        filters[5] = prefs.getBoolean("FILE_SUPPORT_HIDDEN_FILE", true);
        filters[6] = prefs.getBoolean("FILE_SUPPORT_HIDDEN_FOLDER", true);
        seenNotice = prefs.getInt("NOTICE_VERSION", -1);
        lastChecked = prefs.getLong("CLEAN_BOOKMARK", 0L);
        initialTab = prefs.getInt("SELECTED_TAB_ID", 0);
        webNovelOrder = prefs.getInt("WEB_NOVEL_ORDER_SELECT_INDEX", 0);

        // Any saved tab value outside 0 to 2 falls back to the file tab.
        if (initialTab != 0 && initialTab != 1 && initialTab != 2) {
            initialTab = 0;
        }

        if (VersionMigrator.currentVersion == 0) {
            try {
                VersionMigrator.currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }

        int version = VersionMigrator.currentVersion;
        int oldVersion = this.appVersion;

        // Migration runs only on an upgrade. A downgrade or an equal version does nothing here.
        if (oldVersion != version) {
            VersionMigrator migrator = new VersionMigrator(0);
            migrator.context = this;
            migrator.oldVersion = oldVersion;
            migrator.newVersion = version;

            if (oldVersion < version) {
                try {
                    migrator.migrate();
                } catch (Exception e) {
                }
            }
        }

        // Settings for the SMB library used by the SMB lister: DNS-only name resolution, no send
        // delay, 65535-byte send and receive buffers and a 5000 ms response timeout.
        i4.a_2.a.setProperty("jcifs.resolveOrder", "DNS");
        i4.a_2.a.setProperty("jcifs.smb.client.tcpNoDelay", "true");
        i4.a_2.a.setProperty("jcifs.smb.client.snd_buf_size", "65535");
        i4.a_2.a.setProperty("jcifs.smb.client.rcv_buf_size", "65535");
        i4.a_2.a.setProperty("jcifs.smb.client.responseTimeout", "5000");
        // Walks up from rootPath. extRootPath ends as the name of the ancestor directly under "/",
        // and rootPath as the top path. For "/storage/emulated/0/" that gives "storage" and "/".
        File f = new File(rootPath);
        File parent;

        while ((parent = f.getParentFile()) != null) {
            if (parent.getAbsolutePath().equals(File.separator)) {
                extRootPath = f.getName();
            }

            f = parent;
        }

        rootPath = f.getAbsolutePath();
        activityRef = this;
        PositionStore.bottomOffset = 0;
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // If the layout fails to inflate, the activity relaunches itself, counting tries in
        // RECREATE_QTY. After two retries it only finishes.
        try {
            setContentView(2131558437);
        } catch (Exception e) {
            e.printStackTrace();
            int qty = getIntent().getIntExtra("RECREATE_QTY", 0);

            if (qty < 2) {
                Context context = getApplicationContext();
                Intent intent = new Intent(context, TIVFileListActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("RECREATE_QTY", qty + 1);
                startActivity(intent);
            }

            finish();
            return;
        }

        // Launchers are registered here, during onCreate, because registration has to happen
        // before the activity is started. Each callback is told its index, and some launchers are
        // registered without being kept in a field.
        pdfViewerLauncher = registerForActivityResult(new androidx.fragment.app.M_2(2), new ActivityResultCallback(this, 0));
        lockSettingLauncher = registerForActivityResult(new androidx.fragment.app.M_2(2), new ActivityResultCallback(this, 2));
        folderPickerLauncher = registerForActivityResult(new androidx.fragment.app.M_2(2), new ActivityResultCallback(this, 3));
        fileChooserLauncher = registerForActivityResult(new androidx.fragment.app.M_2(2), new ActivityResultCallback(this, 4));
        registerForActivityResult(new androidx.fragment.app.M_2(2), new ActivityResultCallback(this, 5));
        permissionLauncher = registerForActivityResult(new androidx.fragment.app.M_2(2), new ActivityResultCallback(this, 6));
        storageLauncher = registerForActivityResult(new androidx.fragment.app.M_2(2), new ActivityResultCallback(this, 7));
        brightnessLauncher = registerForActivityResult(new androidx.fragment.app.M_2(2), new ActivityResultCallback(this, 8));
        registerForActivityResult(new androidx.fragment.app.M_2(2), new ActivityResultCallback(this, 9));
        renameLauncher = registerForActivityResult(new androidx.fragment.app.M_2(2), new ActivityResultCallback(this, 10));
        findLauncher = registerForActivityResult(new androidx.fragment.app.M_2(2), new ActivityResultCallback(this, 11));
        registerForActivityResult(new androidx.fragment.app.M_2(2), new ActivityResultCallback(this, 12));
        lockLauncher = registerForActivityResult(new androidx.fragment.app.M_2(2), new ActivityResultCallback(this, 13));
        registerForActivityResult(new androidx.fragment.app.M_2(2), new ActivityResultCallback(this, 14));
        loginLauncher = registerForActivityResult(new androidx.fragment.app.M_2(2), new ActivityResultCallback(this, 15));
        webLauncher = registerForActivityResult(new androidx.fragment.app.M_2(2), new ActivityResultCallback(this, 16));
        textEditLauncher = registerForActivityResult(new androidx.fragment.app.M_2(2), new ActivityResultCallback(this, 17));
        textViewerLauncher = registerForActivityResult(new androidx.fragment.app.M_2(2), new ActivityResultCallback(this, 18));
        noticeLauncher = registerForActivityResult(new androidx.fragment.app.M_2(2), new ActivityResultCallback(this, 19));
        settingsLauncher = registerForActivityResult(new androidx.fragment.app.M_2(2), new ActivityResultCallback(this, 1));

        DeviceSettings.init(this);
        hasIntentFile = false;
        intentFilePath = null;
        Intent intent = getIntent();

        if ((intentFilePath = intent.getStringExtra("FILE_PATH")) != null) {
            fileType = intent.getStringExtra("FILE_TYPE");
            intent.getBooleanExtra("DIRECT_SHOW", false);

            if (fileType != null) {
                hasIntentFile = true;
            }
        }

        this.categories = new TabData(this);
        emptyView = (TextView) findViewById(2131362991);
        emptyHomeView = findViewById(2131362257);
        DatabaseHelper db = new DatabaseHelper(this);
        db.open();
        homeList = (RecyclerView) findViewById(2131362427);
        ArrayList items = homeItems = new ArrayList();
        HomeAdapter adapter = new HomeAdapter(0);
        adapter.items = items;
        homeAdapter = adapter;
        LinearLayoutManager manager = new LinearLayoutManager(1);
        manager.k1(1);
        homeList.setLayoutManager(manager);
        homeList.setAdapter(homeAdapter);
        homeList.i(new DividerDecoration(DeviceChecker.dpToPx(activityRef, 1), B.i_2.getColor(activityRef, 2131099781)));
        SwipeableAdapter swipeable = homeAdapter;
        swipeable.itemListener = new ItemListener(this, 4);
        (swipeHelper = new ReorderHelper(12)).attach(this, swipeable);
        ReorderHelper helper = swipeHelper;
        helper.callback = new ItemListener(this, 5);
        new u_2(helper).i(homeList);
        // A SET_HOME flag in the "home" preferences moves PATH_USER1 to PATH_USER6 into the
        // database, then clears the flag so this runs once. For example, PATH_USER3
        // "/sdcard/Books" becomes order 2 with path "/sdcard/Books/". The saved storage paths are
        // also shown and kept in pathLabels.
        SharedPreferences homePrefs = getSharedPreferences("home", MODE_PRIVATE);
        boolean setHome;

        if (homePrefs != null) {
            setHome = homePrefs.getBoolean("SET_HOME", false);
            homePrefs.getInt("BUILD_SDK_INT", 0);
            String homePath = homePrefs.getString("PATH_INNER", "");
            pathLabels[0] = homePath;
            pathLabels[1] = homePrefs.getString("PATH_EXTERNAL", "");
            ((TextView) findViewById(2131362895)).setText(pathLabels[0]);
            ((TextView) findViewById(2131362891)).setText(pathLabels[1]);
        } else {
            setHome = false;
        }

        if (setHome) {
            for (int i = 1; i <= 6; i++) {
                String path = homePrefs.getString("PATH_USER" + i, "");

                if (path != null && !path.isEmpty()) {
                    String title = homePrefs.getString("TITLE_USER" + i, "");
                    String separator = File.separator;

                    if (!path.endsWith(separator)) {
                        path += separator;
                    }

                    HomeItem item = new HomeItem(i - 1);
                    item.title = title;
                    item.path = path;
                    item.insert(db);
                }
            }

            SharedPreferences.Editor editor = homePrefs.edit();
            editor.putBoolean("SET_HOME", false);
            editor.commit();
        }

        // 즐겨찾기 목록을 읽어온다.
        Cursor cursor = db.rawQuery("SELECT order_no, home_type, title, path, ip, id, pw, charset, port, anonymous, passive FROM home ORDER BY order_no");

        // Column order in the query fixes the getter indices below. anonymous and passive count as
        // true only when stored as 1.
        if (cursor.getCount() > 0) {
            int count = cursor.getCount();
            cursor.moveToFirst();

            for (int r = 0; r < count; r++) {
                int orderNo = cursor.getInt(0);
                HomeItem item = new HomeItem(orderNo);
                item.type = cursor.getInt(1);
                item.title = cursor.getString(2);
                item.path = cursor.getString(3);
                item.host = cursor.getString(4);
                item.userId = cursor.getString(5);
                item.password = cursor.getString(6);
                item.charset = cursor.getString(7);
                item.port = cursor.getInt(8);
                item.anonymous = cursor.getInt(9) == 1;
                item.passive = cursor.getInt(10) == 1;
                homeItems.add(item);
                cursor.moveToNext();
            }
        }

        cursor.close();

        // With no saved items, up to three defaults are added in this order: the public Downloads
        // folder, the app's own folder under external storage and a WebDownload folder if it
        // exists. The app folder is created with a .nomedia file when needed. Each new item takes
        // the current count as its order.
        if (homeItems.size() <= 0) {
            Resources res = getResources();
            String downloadPath = "";
            String webDownloadPath = "";
            String tivPath;

            try {
                File dirDown = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

                if (dirDown != null && dirDown.exists() && dirDown.isDirectory()) {
                    downloadPath = dirDown.getAbsolutePath();
                } else {
                    downloadPath = "";
                }

                webDownloadPath = "";
                tivPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ValraTo";
                webDownloadPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WebDownload";

                if (!new File(webDownloadPath).exists()) {
                    webDownloadPath = "";
                }

                File dirTiv = new File(tivPath);

                if (!dirTiv.exists()) {
                    dirTiv.mkdir();
                    String nomediaPath = tivPath + "/.nomedia";
                    new File(nomediaPath).createNewFile();
                } else {
                    String nomediaPath = tivPath + "/.nomedia";
                    File fileNomedia = new File(nomediaPath);

                    if (!fileNomedia.exists()) {
                        fileNomedia.createNewFile();
                    }
                }
            } catch (Exception e) {
                // Any failure in the block above leaves the app folder out. The Downloads path
                // keeps whatever it already had.
                tivPath = "";
            }

            if (!downloadPath.isEmpty()) {
                int count = homeItems.size();
                HomeItem item = new HomeItem(count);
                item.title = res.getString(2131951800);
                String separator = File.separator;
                item.path = !downloadPath.endsWith(separator) ? downloadPath + separator : downloadPath;
                item.insert(db);
                homeItems.add(item);
            }

            if (!tivPath.isEmpty()) {
                int count = homeItems.size();
                HomeItem item = new HomeItem(count);
                item.title = res.getString(2131952407);
                String separator = File.separator;
                item.path = !tivPath.endsWith(separator) ? tivPath + separator : tivPath;
                item.insert(db);
                homeItems.add(item);
            }

            if (!webDownloadPath.isEmpty()) {
                int count = homeItems.size();
                HomeItem item = new HomeItem(count);
                item.title = res.getString(2131952448);
                String separator = File.separator;
                item.path = !webDownloadPath.endsWith(separator) ? webDownloadPath + separator : webDownloadPath;
                item.insert(db);
                homeItems.add(item);
            }
        }

        homeAdapter.d();
        new HomeDataTask(this, setHome).execute(new Void[0]);
        ClickListener listener = new ClickListener(this, 9);
        findViewById(2131362259).setOnClickListener(listener);
        View addButton = findViewById(2131362258);
        addButton.setOnClickListener(listener);
        addButton.setOnLongClickListener(new LongClickListener(1, this));
        findViewById(2131362218).setOnClickListener(new ClickListener(this, 10));
        toggleButton = (ImageView) findViewById(2131361979);
        fadeInAnim = AnimationUtils.loadAnimation(this, 2130771987);
        fadeOutAnim = AnimationUtils.loadAnimation(this, 2130771988);
        fadeInAnim.setAnimationListener(animListener);
        fadeOutAnim.setAnimationListener(animListener);
        webNovelHidden = q_2.a(this).getBoolean("pref_set_web_novel_hidden", false);
        webView = null;

        // The WebView is created in code because creating it can throw, even as an Error. In that
        // case webView stays null, and later code checks for null before using it.
        try {
            webView = new WebView(this);
            webView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            webView.setBackgroundResource(2131099695);
            ((FrameLayout) findViewById(2131362329)).addView(webView);
        } catch (Exception e) {
            webView = null;
        } catch (NoClassDefFoundError e) {
            webView = null;
        } catch (Error e) {
            e.printStackTrace();
            webView = null;
        }

        loadingView = findViewById(2131362589);

        if (webView != null) {
            webView.setLongClickable(false);
            webView.setBackgroundColor(Color.BLACK);
            WebSettings settings = webView.getSettings();
            int sdk = Build.VERSION.SDK_INT;

            if (sdk >= 26) {
                WebSettingsHelper.applyApi26(settings);
            }

            settings.setJavaScriptEnabled(true);

            if (sdk < 23) {
                webView.setVerticalScrollbarOverlay(true);
            }

            webView.setWebChromeClient(new ViewerWebChromeClient(this, 4));
            webView.setWebViewClient(new PageWebViewClient(this));
        }

        webNovelEnabled = PositionStore.isWebNovelEnabled(this, false);
        imageLoader = (j_2) VolleyManager.getInstance(this).loader;
        tabLayout = (TabLayout) findViewById(2131362736);
        // All three tabs are built, but the web-novel tab joins the layout only when it is not
        // hidden and the feature is enabled. The tab listener is added only if it is not already
        // present.
        g_2 tab = tabLayout.g();
        tab.c(2131231192);
        tab.a_4 = 0;
        tab.b();
        tabItems[0] = tab;
        tab = tabLayout.g();
        tab.c(2131231203);
        tab.a_4 = 1;
        tab.b();
        tabItems[1] = tab;
        tab = tabLayout.g();
        tab.c(2131231194);
        tab.a_4 = 2;
        tab.b();
        tabItems[2] = tab;
        tabLayout.a(tabItems[0]);

        if (!webNovelHidden && webNovelEnabled) {
            tabLayout.a(tabItems[1]);
        }

        tabLayout.a(tabItems[2]);
        TabSelectListener tabListener = new TabSelectListener(this, 1);
        ArrayList tabListeners = tabLayout.E0;

        if (!tabListeners.contains(tabListener)) {
            tabListeners.add(tabListener);
        }

        if ((webNovelHidden || !webNovelEnabled) && initialTab == 1) {
            initialTab = 0;
        }

        if (hasIntentFile) {
            initialTab = 0;
        }

        // The starting tab is selected through its tab item. selectTab is called directly only for
        // tab 0.
        tabItems[initialTab].a();

        if (initialTab == 0) {
            selectTab(initialTab);
        }

        // A date format preference that is not a number falls back to format 1.
        String stringDateFormat = q_2.a(this).getString("pref_set_date_format", "1");
        int numberDateFormat;

        try {
            numberDateFormat = Integer.parseInt(stringDateFormat);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            numberDateFormat = 1;
        }

        dateFormatIndex = numberDateFormat;
        // Loading settings before reading PositionStore.lastPath makes that read return the stored
        // path. An empty path opens the home panel below.
        PositionStore.loadSettings(db);
        db.close();

        if (q_2.a(this).getBoolean("pref_set_goto_last_path", true)) {
            currentPath = PositionStore.lastPath;
        } else {
            currentPath = "";
            goToLastPath = false;
        }

        // A file passed in the intent overrides the last path with its parent folder.
        if (hasIntentFile && intentFilePath != null) {
            File folder = new File(intentFilePath).getParentFile();

            if (folder != null) {
                currentPath = folder.getAbsolutePath() + File.separator;
                goToLastPath = true;
            }
        }

        fileEntries = new Vector();
        fileList = (ListView) findViewById(2131362444);
        webNovelList = (ListView) findViewById(2131362447);
        recentList = (RecyclerView) findViewById(2131362449);
        pathView = (TextView) findViewById(2131362445);
        pathView.setPaintFlags(pathView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        pathView.setOnClickListener(new ClickListener(this, 0));
        fileAdapter = new FileListAdapter(this, this);
        pathView.setText(currentPath);
        fileList.setAdapter(fileAdapter);
        fileList.setOnItemClickListener(this);
        fileList.setOnItemLongClickListener(this);

        if (currentPath.isEmpty()) {
            setHomeMode(null, true);
        } else {
            loadDirectory(currentPath, fileEntries, sortType, fileFilters, true);
        }

        registerForContextMenu(fileList);

        // The web-novel widgets exist only when the feature is enabled, so these fields stay null
        // otherwise.
        if (webNovelEnabled) {
            selectedColor = B.i_2.getColor(this, 2131100504);
            inactiveColor = B.i_2.getColor(this, 2131100505);
            bottomMenu1 = (TextView) findViewById(2131362020);
            bottomMenu2 = (TextView) findViewById(2131362019);
            bottomMenu3 = (TextView) findViewById(2131362021);
            bottomMenu4 = (TextView) findViewById(2131362022);
            toggleButtonLeft = (ImageView) findViewById(2131362023);
            ClickListener menuListener = new ClickListener(this, 1);
            bottomMenu1.setOnClickListener(menuListener);
            bottomMenu2.setOnClickListener(menuListener);
            bottomMenu3.setOnClickListener(menuListener);
            bottomMenu4.setOnClickListener(menuListener);
            toggleButtonLeft.setOnClickListener(menuListener);

            // Index 0 of the category spinner is "all genres", and index i maps to
            // categories.titles[i - 1].
            String[] titles = this.categories.titles;
            String[] newTitles = new String[titles.length + 1];
            newTitles[0] = "장르전체";

            for (int i = 0; i < titles.length; i++) {
                newTitles[i + 1] = titles[i];
            }

            webNovelAdapter = new WebNovelAdapter(this, 1, webNovels, categories, imageLoader, null);
            loadMoreFooter = getLayoutInflater().inflate(2131558525, null, false);
            searchHeader = getLayoutInflater().inflate(2131558526, null, false);
            webNovelList.addHeaderView(searchHeader, null, false);
            webNovelList.addFooterView(loadMoreFooter, null, false);
            loadMoreFooter.setVisibility(View.GONE); // 기본은 숨김
            hasMorePages = false;
            searchInput = (EditText) searchHeader.findViewById(2131362171);
            searchClearButton = searchHeader.findViewById(2131361949);
            searchInput.setOnKeyListener(new KeyHandler(1, this));
            searchClearButton.setOnClickListener(new ClickListener(this, 2));
            webNovelList.setHeaderDividersEnabled(false);
            webNovelList.setFooterDividersEnabled(false);
            webNovelList.setAdapter(webNovelAdapter);
            webNovelList.setOnItemClickListener(new ItemListener(this, 0));
            categorySpinner = (Spinner) searchHeader.findViewById(2131362700);
            statusSpinner = (Spinner) searchHeader.findViewById(2131362699);
            orderSpinner = (Spinner) searchHeader.findViewById(2131362703);
            // These three entries follow the index order that getOrderCode turns into server
            // codes.
            String[] orderItems = {"추천순", "인기순", "최신순"};
            ArrayAdapter orderAdapter = new ArrayAdapter(this, 2131558596, orderItems);
            orderAdapter.setDropDownViewResource(2131558639);
            orderSpinner.setAdapter(orderAdapter);
            orderSpinner.setSelection(webNovelOrder);
            orderSpinner.setOnItemSelectedListener(new SpinnerListener(this, 0));
            String[] statusItems = {"연재전체", "완결", "연재중"};
            ArrayAdapter statusAdapter = new ArrayAdapter(this, 2131558596, statusItems);
            statusAdapter.setDropDownViewResource(2131558639);
            statusSpinner.setAdapter(statusAdapter);
            statusSpinner.setOnItemSelectedListener(new SpinnerListener(this, 1));
            ArrayAdapter categoryAdapter = new ArrayAdapter(this, 2131558596, newTitles);
            categoryAdapter.setDropDownViewResource(2131558639);
            categorySpinner.setAdapter(categoryAdapter);
            categorySpinner.setOnItemSelectedListener(new SpinnerListener(this, 2));
            pageSeekRow = loadMoreFooter.findViewById(2131361983);
            pageNextButton = loadMoreFooter.findViewById(2131361976);
            pageFirstButton = loadMoreFooter.findViewById(2131361950);
            pageLastButton = loadMoreFooter.findViewById(2131361956);
            pageIndicator = (TextView) loadMoreFooter.findViewById(2131362933);
            pageIndicator.setText("1");
            pageSeekRow.setVisibility(View.INVISIBLE);
            pageNextButton.setVisibility(View.INVISIBLE);
            pageFirstButton.setVisibility(View.INVISIBLE);
            pageLastButton.setVisibility(View.INVISIBLE);
            pageSeekRow.setOnClickListener(new ClickListener(this, 3));
            pageNextButton.setOnClickListener(new ClickListener(this, 4));
            pageFirstButton.setOnClickListener(new ClickListener(this, 5));
            pageLastButton.setOnClickListener(new ClickListener(this, 6));
        }

        LinearLayoutManager recentManager = new LinearLayoutManager(1);
        recentManager.k1(1);
        recentList.setLayoutManager(recentManager);
        View recentMenuButton = findViewById(2131361986);
        View recentEditBar = findViewById(2131362450);
        SafeCheckBox box = (SafeCheckBox) findViewById(2131362077);
        box.setOnCheckedChangeListener(new CheckedListener(this, 0));
        SelectionController selection = new SelectionController(box, recentMenuButton, recentEditBar);
        ItemListener recentListener = new ItemListener(this, 1);
        RecentAdapter recent = new RecentAdapter();
        recent.editMode = false;
        recent.showDeleteButton = false;
        recent.swipeDelete = true;
        recent.iconText = BitmapFactory.decodeResource(getResources(), 2131230947);
        recent.iconImage = BitmapFactory.decodeResource(getResources(), 2131230950);
        recent.iconArchive = BitmapFactory.decodeResource(getResources(), 2131230944);
        recent.iconPdf = BitmapFactory.decodeResource(getResources(), 2131230948);
        recent.iconTiff = BitmapFactory.decodeResource(getResources(), 2131230945);
        recent.iconEpub = BitmapFactory.decodeResource(getResources(), 2131230949);
        recent.iconDefault = BitmapFactory.decodeResource(getResources(), 2131230942);
        recent.selection = selection;
        recent.listener = recentListener;
        recent.swipeDelete = true;
        recentAdapter = recent;
        // The easter_egg preference RECENT_LIST_DEL_BUTTON_VISIBLE shows a delete button in the
        // recent list. When it is off, a swipe and reorder helper is attached instead.
        recent.showDeleteButton = getSharedPreferences("easter_egg", MODE_PRIVATE).getBoolean("RECENT_LIST_DEL_BUTTON_VISIBLE", false);
        recentList.setAdapter(recentAdapter);
        recentList.i(new DividerDecoration(DeviceChecker.dpToPx(activityRef, 1), B.i_2.getColor(activityRef, 2131099781)));

        if (!getSharedPreferences("easter_egg", MODE_PRIVATE).getBoolean("RECENT_LIST_DEL_BUTTON_VISIBLE", false)) {
            ReorderHelper recentHelper = new ReorderHelper(4);
            recentHelper.attach(this, recentAdapter);
            new u_2(recentHelper).i(recentList);
            recentHelper.callback = new ItemListener(this, 2);
        }

        recentMenuButton.setOnClickListener(new ClickListener(this, 7));
        recentAdapter.itemListener = new ItemListener(this, 3);
        // The lock check runs last. Message 288 follows 100 ms later.
        checkLockScreen();
        uiHandler.sendEmptyMessageDelayed(288, 100L);
    }

    /**
     * Removes the two delayed messages that could still fire after destruction, then releases the
     * adapters and drops the web-novel adapter's references before the activity goes away. Errors
     * here are ignored so that super.onDestroy always runs.
     */
    @Override
    public final void onDestroy() {
        Handler handler = this.uiHandler;

        try {
            handler.removeMessages(272);
            handler.removeMessages(288);
            RecentAdapter recent = this.recentAdapter;

            if (recent != null) {
                recent.release();
            }

            FileListAdapter files = fileAdapter;

            if (files != null) {
                files.release();
            }

            WebNovelAdapter novels = webNovelAdapter;

            if (novels != null) {
                novels.activity = null;
                novels.items = null;
                novels.tabData = null;
                novels.imageLoader = null;
            }

            imageLoader = null;
            System.gc();
        } catch (Exception e) {
        }

        super.onDestroy();
    }

    /**
     * In selection mode a tap toggles the row, except for the "." and ".." rows that loadDirectory
     * adds. In normal mode a file opens locally or is downloaded from a remote home, "." shows the
     * home panel, and a folder tap updates currentPath and relists. The path left behind is kept
     * in pendingPath for the back key.
     */
    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        findViewById(2131362582).setVisibility(View.GONE);
        int mode = this.selectionMode;

        if (mode == 3) {
            ArchiveEntry entry = (ArchiveEntry) fileEntries.get(position);

            if (!entry.isFile) {
                String name = entry.name;

                if (name == "." || name == "..") {
                    return;
                }
            }

            entry.selected ^= true;
            fileAdapter.notifyDataSetChanged();
            return;
        }

        if (mode == 1) {
            ArchiveEntry entry = (ArchiveEntry) fileEntries.get(position);

            if (entry.isFile) {
                if (currentHome.type == 0) {
                    openFile(entry, currentPath, null, 0);
                    return;
                }

                downloadFile(entry);
                return;
            }

            String path = currentPath;
            pendingPath = path;
            String name = entry.name;

            if (name == ".") {
                setHomeMode(null, true);
                return;
            }

            if (name == "..") {
                // Cuts the last folder from a path that ends with a separator. "/a/b/c/" is
                // searched up to "/a/b/", the last slash is at 4, and the result is "/a/b/". With
                // no slash left the root path is used.
                int lastIndex = path.substring(0, path.length() - 2).lastIndexOf("/");

                if (lastIndex < 0) {
                    currentPath = rootPath;
                } else {
                    currentPath = currentPath.substring(0, lastIndex + 1);
                }
            } else {
                String newPath = currentPath = currentPath + entry.name;
                int type = currentHome.type;

                if (type != 0) {
                    if (type == 1 || type == 2) {
                        String separator = File.separator;

                        if (!newPath.endsWith(separator)) {
                            currentPath = currentPath + separator;
                        }
                    }
                } else {
                    // Local folder paths always get a trailing separator. Remote ones get it only
                    // when the name lacks one.
                    currentPath = currentPath + File.separator;
                }
            }

            loadDirectory(currentPath, fileEntries, sortType, fileFilters, true);
        }
    }

    /**
     * A long press starts selection mode with the pressed row, but only from normal mode with no
     * overlay showing. It always reports the event as handled.
     */
    @Override
    public final boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        int mode = this.selectionMode;

        if (mode != 3 && mode == 1 && !overlayVisible) {
            refreshList(position, true);
        }

        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        onMenuAction(item.getItemId());
        return true;
    }

    @Override
    public final void onPause() {
        super.onPause();
        paused = true;
    }

    /**
     * Opening the menu leaves selection mode and acts on the drawer. The profile picture is loaded
     * once for a non-empty URL, and the search keyboard is hidden. Errors are ignored.
     */
    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        if (selectionMode != 1) {
            refreshList(-1, false);
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(2131362143);
        drawer.n();
        drawer.requestFocus();

        try {
            if (!profileImageLoaded) {
                String url = this.profileImageUrl;

                if (url != null && !url.isEmpty()) {
                    profileImage.b(imageLoader, this.profileImageUrl);
                    profileImageLoaded = true;
                }
            }

            if (searchInput != null) {
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
            }
        } catch (Exception e) {
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For request 8192 the account check runs next. A file passed in the intent that lies under
     * the current folder causes a relist now that storage may be readable.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 8192) {
            checkAccountPermission();

            if (hasIntentFile) {
                String path = intentFilePath;

                if (path != null && path.startsWith(currentPath)) {
                    loadDirectory(currentPath, fileEntries, sortType, fileFilters, true);
                }
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Every resume re-reads the recompress and swipe-delete settings. After the first resume it
     * also logs in again when a session exists: a non-zero user number with an empty login id uses
     * auto login, and otherwise the saved id and key are used. The remaining steps run only after
     * a pause.
     */
    @Override
    public final void onResume() {
        super.onResume();
        autoRecompress = q_2.a(this).getBoolean("pref_auto_re_compress", true);

        if (resumeCount > 0 && webNovelEnabled) {
            DeviceSettings session = serverSession;

            if (session != null) {
                session.listener = this;
                DeviceSettings.reload(this);
                UserData user = DeviceSettings.userData;

                if (user.userNo != 0L) {
                    if (user.loginId.isEmpty()) {
                        session.autoLogin();
                    } else {
                        UserData current = DeviceSettings.userData;
                        session.login(current.loginId, current.loginKey);
                    }
                }
            }
        }

        RecentAdapter recent = this.recentAdapter;

        if (recent != null) {
            recent.swipeDelete = q_2.a(this).getBoolean("pref_set_swipe_delete_in_recent", true);
        }

        resumeCount++;

        if (!paused) {
            return;
        }

        paused = false;
        String stringDateFormat = q_2.a(this).getString("pref_set_date_format", "1");
        int numberDateFormat;

        try {
            numberDateFormat = Integer.parseInt(stringDateFormat);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            numberDateFormat = 1;
        }

        // The adapter gets the new date format only when the setting changed.
        if (dateFormatIndex != numberDateFormat) {
            dateFormatIndex = numberDateFormat;
            fileAdapter.setDateFormat(numberDateFormat, true);
        }

        boolean hidden = q_2.a(this).getBoolean("pref_set_web_novel_hidden", false);

        if (webNovelHidden != hidden) {
            webNovelHidden = hidden;
            g_2[] tabs = tabItems;

            // Takes the web-novel tab out of the layout. The tab must belong to this layout, the
            // tabs after it are renumbered, and a neighbour is selected if the removed tab was
            // selected. If the web-novel pane was showing, the file tab is selected.
            if (hidden) {
                // Web노벨 탭 제거
                TabLayout layout = tabLayout;
                g_2 tab = tabs[1];

                if (tab.f != layout) {
                    throw new IllegalArgumentException("Tab does not belong to this TabLayout.");
                }

                int position = tab.d;
                g_2 selected = layout.c;
                int selectedPosition = selected != null ? selected.d : 0;
                layout.i(position);
                ArrayList tabList = layout.b;
                g_2 removed = (g_2) tabList.remove(position);
                int newIndex = -1;

                if (removed != null) {
                    removed.f = null;
                    removed.g = null;
                    removed.a_4 = null;
                    removed.b = null;
                    removed.c = null;
                    removed.d = -1;
                    removed.e = null;
                    TabLayout.H0.c(removed);
                }

                int size = tabList.size();

                for (int i = position; i < size; i++) {
                    if (((g_2) tabList.get(i)).d == layout.a_4) {
                        newIndex = i;
                    }

                    ((g_2) tabList.get(i)).d = i;
                }

                layout.a_4 = newIndex;

                if (selectedPosition == position) {
                    layout.j(!tabList.isEmpty() ? (g_2) tabList.get(Math.max(0, position - 1)) : null);
                }

                if (selectedTab == 1) {
                    tabs[0].a();
                }
            } else {
                // Web노벨 탭 다시 추가
                g_2 tab = tabLayout.g();
                tab.c(2131231203);
                tab.a_4 = 1;
                tab.b();
                tabs[1] = tab;
                TabLayout layout = tabLayout;
                layout.b(tab, 1, layout.b.isEmpty());
                loadBoard(0, 0, true);
            }
        }

        // After openWebLogin, a changed picture URL clears the loaded state so that the next menu
        // opening fetches the new picture. A changed nickname is shown at once.
        if (pendingLogin) {
            pendingLogin = false;

            if (DeviceSettings.isLoggedIn()) {
                if (!profileImageUrl.equals(DeviceSettings.getProfileImageUrl())) {
                    profileImageUrl = "";
                    profileImageLoaded = false;
                }

                if (!userName.equals(DeviceSettings.getNickname())) {
                    String name = userName = DeviceSettings.getNickname();
                    userNameView.setText(name);
                }
            }
        }

        if (selectedTab == 2 && PositionStore.recentChanged) {
            PositionStore.recentChanged = false;
            this.recentAdapter.d();
        }

        addDeviceRootItem();
    }

    /**
     * Two values are loaded only once. Saved brightness is read when the field still holds -100: 1
     * to 255 is applied and anything else becomes -1.
     */
    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (brightness == -100) {
            int saved = PositionStore.brightness;
            brightness = saved;

            if (saved > 0 && saved <= 255) {
                Window window = getWindow();
                WindowManager.LayoutParams attributes = getWindow().getAttributes();
                attributes.screenBrightness = brightness / 255.0F;
                window.setAttributes(attributes);
            } else {
                brightness = -1;
            }
        }

        // bottomOffset is the display size along the root view's height axis minus the root's
        // height. A 1080x2400 display with a 1080x2200 root has matching widths, so 2400 is used
        // and the offset is 200. When the view and the display are turned different ways, the
        // display width is used instead.
        if (PositionStore.bottomOffset == 0) {
            Point point = new Point();
            getWindowManager().getDefaultDisplay().getSize(point);
            int x = point.x;
            Point point1 = new Point();
            getWindowManager().getDefaultDisplay().getSize(point1);
            int y = point1.y;
            View rootView = findViewById(2131362236);
            int width = rootView.getWidth();
            int height = rootView.getHeight();
            PositionStore.bottomOffset = (x == width || (height <= width || y >= x) && (height >= width || y <= x) ? y : x) - height;
            PositionStore.statusBarHeight = 0;
            Rect rect = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            PositionStore.statusBarHeight = rect.top;
        }
    }

    /**
     * Showing the overlay brings it to the front, clears the select-all box through
     * setCheckedSilently and swaps the toggle icon. Hiding it restores the icon.
     */
    public final void setOverlayVisible(boolean show) {
        View overlay = this.overlayView;

        if (overlay == null) {
            return;
        }

        if (show) {
            overlay.setVisibility(View.VISIBLE);
            this.overlayView.bringToFront();
            ((SafeCheckBox) findViewById(2131362092)).setCheckedSilently(false);
            toggleButton.setImageResource(2131231172);
            return;
        }

        overlay.setVisibility(View.GONE);
        toggleButton.setImageResource(2131231171);
    }

    /**
     * Asks to compress the selected rows. The extra option appears only when two or more rows are
     * selected and all of them are folders, so 3 folders show it and 2 folders with a file do not.
     * ConfirmCheckListener 0 gets both checkboxes.
     */
    public final void showCompressDialog() {
        String msg = String.format(getResources().getString(2131952423), Integer.valueOf(countSelected()));
        View dlgView = getLayoutInflater().inflate(2131558468, null);
        ((TextView) dlgView.findViewById(2131362917)).setText(msg);
        CheckBox box = (CheckBox) dlgView.findViewById(2131362033);
        CheckBox option = (CheckBox) dlgView.findViewById(2131362031);
        int count = countSelected();

        if (count > 1 && count == countSelectedFolders()) {
            option.setVisibility(View.VISIBLE);
        } else {
            option.setVisibility(View.GONE);
        }

        k_2 dlg = DialogFactory.createBuilder(this, 2131952422);
        ((f) dlg.b).q = dlgView;
        dlg.h(2131951720, new ConfirmCheckListener(this, box, option, 0));
        dlg.g(2131951715, null);
        dlg.a().show();
    }

    /**
     * Handles server replies by flag. Flag 40 carries a web-novel list and re-enables the bottom
     * menus. Flag 4 is a login result and ends loginInProgress, with toasts only around the first
     * resume. Flags 0, 1, 2 and 4 also refresh the notice badge and the saved server data, and
     * check for an update around the first resume. Any exception, including JSON errors, is
     * logged.
     */
    @Override
    public final void onServerResult(Object result, int flag, int code, int success) {
        try {
            if (flag != 4) {
                if (flag == 40) {
                    bottomMenu1.setEnabled(true);
                    bottomMenu2.setEnabled(true);
                    bottomMenu3.setEnabled(true);
                    bottomMenu4.setEnabled(true);
                    toggleButtonLeft.setEnabled(true);
                    parseWebNovelList((String) result);
                }
            } else {
                loginInProgress = false;

                if (code == 200 && success == 1) {
                    profileImageUrl = DeviceSettings.getProfileImageUrl();
                    String name = userName = DeviceSettings.getNickname();
                    userNameView.setText(name);

                    if (DeviceSettings.getAuthState() == 1 && resumeCount <= 1) {
                        showTextToast(Toast.LENGTH_LONG, "미인증 회원이십니다.\n프로필에서 이메일 인증해주세요.");
                    }
                } else if (resumeCount <= 1) {
                    showTextToast(Toast.LENGTH_SHORT, "자동 로그인에 실패하였습니다.");
                }
            }

            if (flag == 0 || flag == 1 || flag == 2 || flag == 4) {
                if (DeviceSettings.userData == null) {
                    DeviceSettings.userData = new UserData();
                }

                // latestNotice is updated on every such reply, but the badge shows only when it is
                // newer than the seen notice and the web-novel feature is enabled.
                if ((latestNotice = DeviceSettings.userData.noticeVersion) > seenNotice && webNovelEnabled) {
                    redDot.setVisibility(View.VISIBLE);
                    navigationView.getMenu().getItem(0).setTitle(getResources().getString(2131952146) + "  [New]");
                }

                if (DeviceSettings.userData == null) {
                    DeviceSettings.userData = new UserData();
                }

                saveServerData(DeviceSettings.userData.serverData);

                if (resumeCount <= 1) {
                    checkAppUpdate();
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks to extract the selected rows, showing their count. DialogClickListener 7 handles the
     * confirmation.
     */
    public final void showExtractDialog() {
        String msg = String.format(getResources().getString(2131952426), Integer.valueOf(countSelected()));
        k_2 dlg = DialogFactory.createBuilder(this, 2131952425);
        ((f) dlg.b).f = msg;
        dlg.h(2131951720, new DialogClickListener(this, 7));
        dlg.g(2131951715, null);
        dlg.a().show();
    }

    /**
     * Required by the callback interface. This activity takes no action when a task is cancelled.
     */
    @Override
    public final void onTaskCancelled() {
    }

    /**
     * Required by the callback interface. This activity takes no action when the network goes
     * idle.
     */
    @Override
    public final void onNetworkIdle() {
    }
}
