package com.welderio.valrato;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import androidx.drawerlayout.widget.DrawerLayout;

import b.a.c.w.j;
import app.core.ApiClient;
import app.core.DataCallback;
import app.core.HistoryDatabase;
import app.core.ItemProgressTask;
import app.core.ListMode;
import app.core.NovelListAdapter;
import app.core.RecentEntry;
import app.core.ReaderSettings;
import app.core.ResultCallback;
import app.network.scan.HomeItemAdapter;
import app.network.scan.ItemEditDialog;
import app.core.model.FileItem;
import app.core.model.FileTypes;
import app.core.recent.BoardView;

import com.android.volley.toolbox.NetworkImageView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.welderio.valrato.home.HomeItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Vector;

public class TIVFileListActivity extends ADActivity implements
        AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener,
        ResultCallback, DataCallback {

    public class RecentFileRecord {
        public String filePath = null;
        public int pageNumber = 0;
        public int offset = 0;
        public int fileType;

        /**
         * A line has the form "path,page,offset". Only the last two fields are numbers, so every
         * field before them is rejoined as the path. For example, "/a,b.txt,3,120" gives path
         * "/a,b.txt", page 3 and offset 120.
         */
        public RecentFileRecord(String line) {
            try {
                String[] arr = line.split(",");
                if (arr.length == 3) {
                    filePath = arr[0];
                    pageNumber = Integer.parseInt(arr[1]);
                    offset = Integer.parseInt(arr[2]);
                } else if (arr.length > 3) {
                    // the path itself may contain commas
                    filePath = arr[0];
                    for (int i=1;i<arr.length-2;i++)
                        filePath+=","+arr[i];
                    pageNumber = Integer.parseInt(arr[arr.length - 2]);
                    offset = Integer.parseInt(arr[arr.length - 1]);
                }
                // Parse errors are swallowed and the fields keep their defaults. A line with fewer
                // than three fields keeps a null path, and a bad number leaves page 0 or offset 0.
                // onResume rejects both.
                this.fileType = FileTypes.getFileType(filePath);
            } catch (Exception e) {
            }
        }

        public int getFileType() {
            return this.fileType;
        }

        public int getOffset() {
            return this.offset;
        }
    }

    /* 파일시스템에서 리스트 입니다. */
    public Vector<FileItem> fileItems;

    /* 파일시스템 어댑터 */
    public FileListAdapter fileAdapter;

    public NovelListAdapter novelAdapter;

    /**
     * rootPath always ends with "/". The static paths are shared by every instance of this
     * activity.
     */
    public static String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/";
    public static String currentPath = basePath = rootPath;
    public static String pendingPath = null;

    public static boolean clipboardActive = false;
    public static String clipboardPath = null;

     public TextView pathText;
     public ListView listView;

     public HomeItemAdapter homeAdapter;

    public TabLayout tabLayout;

     public NavigationView navigationView;
     public ArrayList<HomeItem> homeItems;

    public int latestNoticeVersion = -1;
    public int lastUnreadCount = -1;

    public int selectedTab = -1;
     public int selectedPosition = -1;

    public int lastPage = 0;

    public ApiClient bookmarkManager = null;
    public  BoardView boardView;

    public EditText searchField;
     public NetworkImageView headerImage;

     public TextView headerTitle;
     public View hintView;

     public View bottomBarView;
     public View newIndicator;

     public ListMode listMode = ListMode.LIST_NORMAL;
     public int sortOrder = 0;
     /**
      * Seven flags, indexed as in saveFilterSettings. All are on by default.
      */
     public boolean[] fileTypeFilter = new boolean[]{true, true, true, true, true, true, true};
     public int savedBrightness = -100;
     public int dateStyle = 1;
     public boolean isRefreshing = false;
     public String savedUserId = "";
     public String savedUserName = "";
    public boolean userIdSent = false;
    public boolean accountChanged = false;
     public boolean bookmarkReady = false;
     public boolean webNovelHidden = false;
     public boolean premiumUser = true;
     public int loginRetries = 0;
     public boolean hasSelectedFile = false;
     public TabLayout.g[] tabItems = new TabLayout.g[3];
     public  HomeItem homeItem = new HomeItem(0);
     public boolean wasPaused = false;

    public boolean adsEnabled = true;
     public j adView2;

    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    public void onDestroy() {
        try {
             // Pending messages 272 and 288 are removed so they cannot reach this activity after
             // it is destroyed.
             messageHandler.removeMessages(272);
             messageHandler.removeMessages(288);

            if (boardView != null)
                boardView.release();

            if (fileAdapter != null) {
                fileAdapter.recycleIcons();
            }
            if (novelAdapter != null) {
                novelAdapter.inflater = null;
                novelAdapter.items = null;
                novelAdapter.imageLoader = null;
                novelAdapter.clickListener = null;
            }
            adView2 = null;
            // Exceptions are swallowed so that super.onDestroy always runs.
            System.gc();
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        findViewById(R.id.i_path).setVisibility(View.GONE);
        if (listMode == ListMode.LIST_MULTI_SELECT) {
            FileItem i = fileItems.get(position);

            //디렉토리이거나 다음페이지 혹은 상위페이지가 아닌경우만 파일체크를 한다.
            if (i.isDirectory || (i.name != "." && i.name != "..")) {
                // In multi-select, readable is the check mark. countSelected counts it.
                i.readable = !i.readable;
                fileAdapter.notifyDataSetChanged();
            }
        } else if (listMode == ListMode.LIST_NORMAL) {
            FileItem i = fileItems.get(position);
            // Items flagged as directories are opened for home type 0 and downloaded for every
            // other type.
            if (i.isDirectory) {
                if (homeItem.type == 0)
                    openFile(i, currentPath, null, 0);
                else
                    downloadItem(i);
            } else {
                // pendingPath keeps the folder being left, before currentPath changes.
                pendingPath = currentPath;
                if (i.name == ".") {
                    setHomeMode(true, null);
                } else {
                    if (i.name == "..") {
                        // Going up one level cuts the trailing separator plus at least one
                        // character of the last folder name, then keeps everything through the
                        // previous separator. For example, "/sdcard/books/" becomes
                        // "/sdcard/book", whose last "/" is at index 7, giving "/sdcard/". With no
                        // separator left, the path falls back to rootPath.
                        currentPath = currentPath.substring(0, currentPath.length() - 2);

                        int ix = currentPath.lastIndexOf("/");
                        if (ix < 0) {
                            currentPath = rootPath;
                        } else {
                            currentPath = currentPath.substring(0, ix + 1);
                        }
                    } else {
                        currentPath = currentPath + i.name;

                        // Types 1 and 2 add a separator only if the name does not already end with
                        // one. Type 0 always adds one, so currentPath keeps ending in a separator.
                        switch (homeItem.type) {
                            case 1:
                            case 2:
                                if (!currentPath.endsWith(File.separator))
                                    currentPath += File.separator;
                                break;
                            case 0:
                                currentPath = currentPath + File.separator;
                                break;
                            default:
                                break;
                        }
                    }

                    // The path label and list are refreshed only when the folder loaded. Otherwise
                    // they keep showing the previous listing.
                    if (loadDirectory(currentPath, fileItems, sortOrder, fileTypeFilter, true, true)) {
                        pathText.setText(currentPath);
                        fileAdapter.notifyDataSetChanged();
                        listView.setSelection(0);
                    }
                }
            }
        }
    }

    public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, long id) {
        if (listMode != ListMode.LIST_MULTI_SELECT) {
            if (listMode == ListMode.LIST_NORMAL) {
                if (!isRefreshing)
                    setMultiSelectMode(true, position);
            }
        }
        // Returning true consumes the long press so no click follows. Multi-select starts only
        // from normal mode and not during a refresh.
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        runMenuAction(item.getItemId());
        return true;
    }

    public void onPause() {
        super.onPause(); // Always call the superclass method first
        wasPaused = true;
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        // Opening the menu always leaves multi-select mode and hides the soft keyboard.
        if (this.listMode != ListMode.LIST_NORMAL)
            this.setMultiSelectMode(false, -1);
        final DrawerLayout drawerLayout = (DrawerLayout) this.findViewById(R.id.drawer_layout);
        drawerLayout.e(3);
        drawerLayout.requestFocus();
        try {
            // userIdSent limits the header image call to once per saved id.
            if(!userIdSent)  {
                if(savedUserId != null && !savedUserId.isEmpty()) {
                     headerImage.a(savedUserId, this.adView2);
                    userIdSent = true;
                }
            }
            if (this.searchField != null) {
                final InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(this.searchField.getWindowToken(), 0);
            }
        } catch (Exception ignored) {
        }
        return super.onPrepareOptionsMenu(menu);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 8192) {
            requestAccountPermission();
            // After the permission result, the folder is reloaded only when the pending clipboard
            // file lies under the current folder. The file is then highlighted.
            if (clipboardActive && clipboardPath != null && clipboardPath.startsWith(currentPath) && this.loadDirectory(currentPath, this.fileItems, this.sortOrder, this.fileTypeFilter, true, true))
                this.highlightPendingFile();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onResume() {
        super.onResume();

        // This is re-read on every resume so that a settings change made elsewhere takes effect
        // when the user returns.
        adsEnabled = ReaderSettings.isAutoRecompressEnabled(this);

        // loginRetries is 0 on the first resume, so login is refreshed only from the second resume
        // on. An empty saved email means a guest login.
        if (this.loginRetries > 0 && this.premiumUser) {
            ApiClient client = bookmarkManager;
            if (client != null) {
                client.context = this;
                ApiClient.loadUserData(this);
                if (ApiClient.userData.registeredTime  != 0L) {
                    if (ApiClient.userData.email.isEmpty())
                        client.requestGuestLogin();
                    else
                        client.requestUserLogin(ApiClient.userData.email, ApiClient.userData.password);
                }
            }
        }
        ++this.loginRetries;
        // The remaining work runs only on a resume that follows a pause.
        if (wasPaused) {
            this.wasPaused = false;

            int format = ReaderSettings.getDateFormat(this);
            if (this.dateStyle != format) {
                this.dateStyle = format;
                this.fileAdapter.setDateStyle(this.dateStyle, true);
            }

            boolean hidden = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_set_web_novel_hidden", false);
            if (this.webNovelHidden != hidden) {
                this.webNovelHidden = hidden;
                // Hiding removes tab 1 and, if it was showing, selects tab 0. Showing rebuilds the
                // tab at index 1 and reloads the web list.
                if (this.webNovelHidden) {
                    tabLayout.c(tabItems[1]);
                    if (this.selectedTab == 1)
                        tabItems[0].b();
                } else {
                    tabItems[1] = tabLayout.d();
                    tabItems[1].b(R.drawable.ic_weblink);
                    tabItems[1].a_5 = 1;
                    tabItems[1].a(R.string.web_link);
                    tabLayout.a(tabItems[1], 1);
                    loadUrlPage(true, 0, 0);
                }
            }

            String tempPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/_pdf_valrato_temp.txt";
            File tempFile = new File(tempPath);
            if (tempFile.exists()) {
                try {
                    Vector<RecentFileRecord> records = new Vector<>();
                    FileInputStream stream = new FileInputStream(tempPath);
                    InputStreamReader streamReader = new InputStreamReader(stream);
                    BufferedReader reader = new BufferedReader(streamReader);
                    String line = "";
                    boolean valid = true;

                    // Every line must pass the check, or reading stops and nothing is recorded. A
                    // line passes only with a path, a page above 0, an offset above 0, a file type
                    // of 6 or 7, and a path that exists. An empty file leaves valid true but
                    // records empty, so nothing is stored.
                    while (line != null) {
                        line = reader.readLine();
                        if (line != null) {
                            RecentFileRecord record = new RecentFileRecord(line);
                            valid = false;
                            if (record.filePath != null && record.pageNumber > 0 && record.offset > 0) {
                                int ft = record.fileType;
                                if (ft == 6 || ft == 7) {
                                    File f = new File(record.filePath);
                                    valid = f.exists();
                                }
                            }
                            if (!valid)
                                break;

                            // A later line for the same path replaces the earlier record and moves
                            // it to the end, so each path appears once in arrival order.
                            for (int index = 0; index < records.size(); ++index) {
                                RecentFileRecord rec = records.get(index);
                                if (rec.filePath.equals(record.filePath)) {
                                    records.remove(index);
                                    break;
                                }
                            }

                            records.add(record);
                        }
                    }

                    // The temp file is deleted only after the whole read succeeds. An exception
                    // while reading skips the delete.
                    reader.close();

                    try {
                        tempFile.delete();
                    } catch (Exception ignored) {
                    }

                    // A single record goes straight into the history database, and the board is
                    // refreshed here, so historyDirty is cleared. Two or more records are handed
                    // to ItemProgressTask as a batch.
                    if (valid && records.size() > 0)
                        if (records.size() == 1) {
                            HistoryDatabase history = new HistoryDatabase(this);
                            history.open();
                            RecentFileRecord first = records.get(0);
                            RecentEntry entry = new RecentEntry();
                            entry.path= first.filePath;
                            entry.position = String.format("%d", first.pageNumber);
                            entry.pageCount = first.offset;
                            entry.index = first.pageNumber;
                            entry.type = first.fileType;
                            ReaderSettings.addRecentEntry(history, entry);
                            history.close();
                            ReaderSettings.historyDirty = false;
                             boardView.notifyDataSetChanged();
                        } else
                            new ItemProgressTask(this).execute(records);
                } catch (Exception ignored) {
                }
            }

            if (this.accountChanged) {
                this.accountChanged = false;
                if (ApiClient.isLoggedIn()) {
                    // A different user path clears savedUserId and resets userIdSent. With an
                    // empty id, onPrepareOptionsMenu skips the header image call.
                    if (!this.savedUserId.equals(ApiClient.getUserPath())) {
                        this.savedUserId = "";
                        this.userIdSent = false;
                    }
                    if (!this.savedUserName.equals(ApiClient.getName())) {
                        this.savedUserName =ApiClient.getName();
                        this.headerTitle.setText(this.savedUserName);
                    }
                }
            }

            // A history change made while the board tab was hidden is applied now.
            if (this.selectedTab == 2 && ReaderSettings.historyDirty) {
                ReaderSettings.historyDirty = false;
                 boardView.notifyDataSetChanged();
            }
        }
    }

    public void onStart() {
        super.onStart();
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // -100 means brightness has not been applied yet. A stored value from 1 to 255 is scaled
        // to the window range, so 128 gives about 0.502. Any other value stores -1, which also
        // stops this block from running again.
        if (this.savedBrightness == -100) {
            this.savedBrightness = ReaderSettings.brightness;

            if (this.savedBrightness > 0 && this.savedBrightness <= 255) {
                Window window = this.getWindow();
                WindowManager.LayoutParams attributes = this.getWindow().getAttributes();
                attributes.screenBrightness = (float) this.savedBrightness / 255.0F;
                window.setAttributes(attributes);
            } else {
                this.savedBrightness = -1;
            }
        }

        // This runs only while cachedFlags is still 0, so the measurement is taken once. An offset
        // that works out to 0 leaves it at 0 and causes a new measurement on the next focus
        // change.
        if (ReaderSettings.cachedFlags == 0) {
            int sdkInt = Build.VERSION.SDK_INT;
            Point size = new Point();
            this.getWindowManager().getDefaultDisplay().getSize(size);
            int screenWidth = size.x;
            size = new Point();
            this.getWindowManager().getDefaultDisplay().getSize(size);
            int screenHeight = size.y;
            View root = this.findViewById(R.id.activity_basic_list);
            int width = root.getWidth();
            int height = root.getHeight();
            // the display size is reported in the other orientation than the view's
            byte rotated = 0;
            // Rotated is set only when the view width differs from the display width and the two
            // orientations are strictly opposite: one portrait and the other landscape. A square
            // view or a square display never counts as rotated.
            if (screenWidth != width && !((height <= width || screenHeight >= screenWidth) && (height >= width || screenHeight <= screenWidth)))
                rotated = 1;

            int offset;
            // The offset is the part of the display not covered by the root view along its height.
            // Rotated example: a 1080x1920 display with a 1920x1000 view gives 1080 - 1000 = 80.
            // Unrotated: 1920 - 1840 = 80.
            if (rotated != 0)
                offset = screenWidth - height;
            else
                offset = screenHeight - height;

            ReaderSettings.cachedFlags = offset;
            ReaderSettings.defaultLimit = 0;
            Rect frame = new Rect();
            this.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            ReaderSettings.defaultLimit = frame.top;
        }
    }

    public final boolean showLockIfSet() {
        boolean result = false;
        String strText;
        try {
            FileInputStream fis = openFileInput("lock.txt");
            InputStreamReader inputStreamReader = new InputStreamReader(fis);
            BufferedReader reader = new BufferedReader(inputStreamReader);
            strText = reader.readLine();
            reader.close();
            inputStreamReader.close();
            fis.close();
            // The first line of lock.txt must be exactly 5 characters starting with "1". The other
            // 4 are passed as PASSWORD; for example, "11234" passes "1234". Any non-digit makes
            // parseInt throw, and that is caught as no lock.
            if (strText != null && strText.length() == 5) {
                if (strText.substring(0, 1).equals("1")) {
                    int pass = Integer.parseInt(strText);
                    if (pass > 0) {
                        Intent intent = new Intent(TIVFileListActivity.this, LockActivity.class);
                        intent.putExtra("PASSWORD", strText.substring(1));
                        TIVFileListActivity.this.startActivityForResult(intent, 4104);
                        result = true;
                    }
                }
            }
        } catch (FileNotFoundException e) {
            // no lock file
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This is true only when LockActivity was started with request code 4104. A missing lock
        // file means no lock.
        return result;
    }

    public final void highlightPendingFile() {
        int itemIx = 0;
        if (clipboardActive && clipboardPath != null && fileItems.size() >= 3) {
            File file = new File(clipboardPath);
            // The highlight only applies when the clipboard file's folder plus a separator equals
            // currentPath exactly, so currentPath must keep its trailing separator. The clipboard
            // state is cleared so the file is highlighted once.
            if (file.getParentFile() != null && (file.getParentFile().getAbsolutePath() + File.separator).equals(currentPath)) {
                clipboardActive = false;
                clipboardPath = null;
                String name = file.getName();
                for (int i = 0; i < fileItems.size(); ++i) {
                     FileItem item = fileItems.get(i);
                    if (item.name.equals(name)) {
                        // writable serves as the highlight flag here. clearHighlights resets it.
                        item.writable = true;
                        itemIx = i;
                        break;
                    }
                }

                fileAdapter.notifyDataSetChanged();
                if (itemIx >= 0) {
                    final int selection = itemIx;
                    // Posted so that it runs after the list has laid out the data set that was
                    // just changed.
                    listView.post(new Runnable() {
                        public void run() {
                            try {
                                // This scrolls only when the target row lies below the visible
                                // rows. It puts the row where the current last row sits, assuming
                                // equal row heights. For example, a 1000 px list showing rows 0 to
                                // 9 gives n = 10, a row height of 100 and top = 900.
                                if (selection > listView.getLastVisiblePosition()) {
                                    int n = listView.getLastVisiblePosition()+1;
                                    int top = 0;
                                    if (n > 0) {
                                        final int itemHeight = listView.getHeight()/n;
                                        final int yOffset = itemHeight * (n - 1);
                                        if (yOffset >= 0) {
                                            top = yOffset;
                                        }
                                    }
                                    listView.setSelectionFromTop(selection, top);
                                }
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            }
        }
    }

    public final void clearHighlights() {
        try {
            if (fileItems != null) {
                if (fileAdapter != null) {
                    if (this.hasSelectedFile) {
                        boolean changed = false;
                        for(int i = 0; i < fileItems.size(); ++i) {
                            if (fileItems.get(i).writable)
                                changed = true;
                            fileItems.get(i).writable = false;
                        }
                        // The adapter is notified only when at least one highlight was actually
                        // cleared.
                        if (changed)
                            fileAdapter.notifyDataSetChanged();
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    public final int countSelected() {
        int count = 0;
        for (FileItem item : fileItems) {
            if (item.readable)
                count++;
        }

        return count;
    }

    public static int getFileTypeIndex(TIVFileListActivity activity, int index) {
        return activity.requireSelection(index);
    }

    public static void openNotice(TIVFileListActivity activity, int command) {
        activity.openNoticeWeb(command);
    }

    public static void selectTabOf(TIVFileListActivity activity, int tab) {
        activity.selectTab(tab);
    }

    /**
     * The order of fileTypeFilter fixes the keys: text, pdf, tif, image, zip, hidden file, hidden
     * folder. commit writes synchronously.
     */
    public static void saveFilterSettings(TIVFileListActivity activity) {
        SharedPreferences.Editor editor = activity.getSharedPreferences("common", Context.MODE_PRIVATE).edit();
        editor.putInt("SORT_TYPE", activity.sortOrder);
        editor.putBoolean("FILE_SUPPORT_TEXT", activity.fileTypeFilter[0]);
        editor.putBoolean("FILE_SUPPORT_PDF", activity.fileTypeFilter[1]);
        editor.putBoolean("FILE_SUPPORT_TIF", activity.fileTypeFilter[2]);
        editor.putBoolean("FILE_SUPPORT_IMAGE", activity.fileTypeFilter[3]);
        editor.putBoolean("FILE_SUPPORT_ZIP", activity.fileTypeFilter[4]);
        editor.putBoolean("FILE_SUPPORT_HIDDEN_FILE", activity.fileTypeFilter[5]);
        editor.putBoolean("FILE_SUPPORT_HIDDEN_FOLDER", activity.fileTypeFilter[6]);
        editor.commit();
    }

    public final void openNoticeWeb(int command) {
        Intent intent = new Intent(this, WebActivity.class);
        // A non-negative command opens that notice by substituting #NOTICE_ID. A negative command
        // opens the notice list.
        if (command >=0)
        intent.putExtra("URL",  bookmarkManager.getApiUrl(this, 104).replace("#NOTICE_ID", "" + command));
        else
            intent.putExtra("URL", bookmarkManager.getApiUrl(this, 102));
        intent.putExtra("TITLE", this.getResources().getString(R.string.action_home_notice));
        this.startActivity(intent);
        this.newIndicator.setVisibility(View.GONE);
        this.navigationView.getMenu().getItem(0).setTitle(R.string.action_home_notice);
        // Storing the latest version marks all notices as read, and it is also saved to
        // preferences.
        lastUnreadCount = latestNoticeVersion;
        SharedPreferences.Editor editor = this.getSharedPreferences("common", Context.MODE_PRIVATE).edit();
        editor.putInt("NOTICE_VERSION", this.latestNoticeVersion);
        editor.commit();
    }

    public final void selectTab(int tabIndex) {
        // Selecting the tab that is already selected does nothing. Index 0 shows local files, 1
        // web and 2 the board, and any other value hides all three panes.
        if (selectedTab != tabIndex) {
            selectedTab = tabIndex;
            SharedPreferences.Editor editor = this.getSharedPreferences("common", Context.MODE_PRIVATE).edit();
            editor.putInt("SELECTED_TAB_ID", this.selectedTab);
            editor.commit();
            int localVisibility = View.GONE;
            int webVisibility = View.GONE;
            int boardVisibility = View.GONE;
            switch (this.selectedTab) {
                case 0:
                    localVisibility = View.VISIBLE;
                    break;
                case 1:
                    webVisibility = View.VISIBLE;
                    break;
                case 2:
                    boardVisibility = View.VISIBLE;
            }

            this.findViewById(R.id.local_pane).setVisibility(localVisibility);
             View webPane = findViewById(R.id.web_novel_pane);
            webPane.setVisibility(webVisibility);
            findViewById(R.id.board_pane).setVisibility(boardVisibility);
            // Leaving the local tab ends multi-select, since only that pane uses it.
            if (this.listMode == ListMode.LIST_MULTI_SELECT && this.selectedTab != 0) {
                this.listMode = ListMode.LIST_NORMAL;
                this.fileAdapter.setMode(this.listMode, 0);
                this.isRefreshing = false;
                this.setSelectBarVisible(false);
            }

            // Board search mode is closed when leaving the board tab.
            if (this.selectedTab != 2 &&  boardView != null &&  boardView.searchMode)
                 boardView.setSearchMode(false, true);

            if (this.selectedTab == 2 && ReaderSettings.historyDirty) {
                ReaderSettings.historyDirty = false;
                if (boardView != null)
                    boardView.notifyDataSetChanged();
            }
        }
    }

    public static void importFile(TIVFileListActivity activity, HomeItem item, FileItem fileItem, String path, RecentEntry recentEntry, int i) {
        activity.openFile(fileItem, path, recentEntry, i);
    }

    public final void editHomeItem(final boolean isNew, final int type, final int ix) {
        ItemEditDialog dialog = new ItemEditDialog(this);
        if (isNew) {
            // A new item's order is one above the highest existing order. The orders 0, 3 and 1
            // give 4, and an empty list gives 0.
            int maxOrder = -1;
            for (int i = 0; i < homeItems.size(); ++i) {
                if (maxOrder < homeItems.get(i).orderNo) {
                    maxOrder = homeItems.get(i).orderNo;
                }
            }
            HomeItem newItem = new HomeItem(maxOrder + 1);
            newItem.type = type;
            dialog.show(true, type, newItem, new ItemEditDialog.EditCallback() {
                @Override
                public void onEditFinished(boolean confirmed, boolean added, HomeItem item) {
                    // A cancelled dialog adds nothing.
                    if (!confirmed)
                        return;

                    if (added) {
                        homeItems.add(item);
                        homeAdapter.notifyItemInserted(homeItems.size() - 1);
                    }
                }
            });
        } else {
            HomeItem existing = homeItems.get(ix);
            dialog.show(false, existing.type, existing, new ItemEditDialog.EditCallback() {
                @Override
                public void onEditFinished(boolean confirmed, boolean added, HomeItem item) {
                    // The change is reported at the adapter's selectedPosition, not at ix.
                    homeAdapter.notifyItemChanged(homeAdapter.selectedPosition);
                }
            });
        }
    }
}
