/*
 * Runs the main screen, with one tab each for a file browser over local, FTP or SMB sources, a web
 * pane holding a WebView board and a paged web-novel list, and a recent-items list drawn by
 * BoardView. loadDirectory fills the shared fileItems vector in one of three ways: directly
 * through fillFileList, through a background FileListTask, or from SMB and FTP listing threads.
 * FileListAdapter then draws that vector. onCreate builds the views, home entries and tabs, then
 * posts message 288 so initialize wires the drawer, select bar, login and permissions. Child
 * screens answer through onActivityResult by request code, file operations through onResult and
 * server replies through onCompleted.
 */
package com.welderio.valrato;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;
import app.core.StorageInfo;
import com.welderio.valrato.widget.CircleGraph;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import androidx.drawerlayout.widget.DrawerLayout;
import app.core.ApiClient;
import app.core.AppUtils;
import app.core.DataCallback;
import app.core.NovelListAdapter;
import app.core.ReaderSettings;
import app.core.ResultCallback;
import app.core.board.BoardView;
import app.core.model.FileItem;
import app.core.model.FileTypes;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.welderio.valrato.home.HomeItem;
import java.io.File;
import java.io.IOException;
import java.util.Vector;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;
import com.android.volley.toolbox.ImageLoader;
import app.core.CoverInfoProvider;
import app.core.ImageLoaderProvider;
import app.core.DbManager;
import app.core.BoardJsBridgeClient;
import app.core.FileListWebViewClient;
import app.core.FileListItemClickListener;
import app.core.HomeSwipeListener;
import app.core.PathSetupTask;
import app.core.PathButtonClickListener;
import app.core.PathEditLongClickListener;
import app.core.FileListSortClickListener;
import app.core.FileTaskCallback;
import app.core.RecentEntry;
import app.network.scan.HomeItemAdapter;
import app.network.scan.SwipeActionCallback;
import app.network.scan.DividerDecoration;
import com.welderio.valrato.widget.SafeCheckBox;
import java.util.ArrayList;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.ContextMenu;
import android.view.Menu;
import app.core.ItemProgressTask;
import app.core.ListMode;
import app.network.scan.ItemEditDialog;
import com.android.volley.toolbox.NetworkImageView;
import com.google.android.material.navigation.NavigationView;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import android.widget.LinearLayout;
import app.core.model.ClipOperation;
import app.core.model.FileOps;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.content.pm.PackageManager;
import app.core.AesCrypto;
import app.valrato.file.FtpListTask;
import app.valrato.file.FtpSource;
import app.viewer.core.file.common.ConnectionStatus;
import app.viewer.core.file.common.LoadListener;
import app.valrato.file.SmbListTask;
import app.valrato.file.SmbSource;
import app.core.model.FileItemComparator;
import jcifs.smb.SmbFile;
import org.apache.commons.net.ftp.FTPFile;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.res.AssetManager;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import androidx.appcompat.app.AlertDialog;
import app.core.ArchiveExtractTask;
import app.core.FileListResultHandler;
import app.core.DrawerMenuListener;
import app.core.PasteClickListener;
import app.core.DeleteClickListener;
import app.core.CompressClickListener;
import app.core.ExtractClickListener;
import app.core.CreateClickListener;
import app.core.CopyClickListener;
import app.core.CutClickListener;
import app.core.FileListSortToggleListener;
import app.core.PasteConfirmListener;
import app.core.FileListDrawerClickListener;
import app.core.FileListDrawerListener;
import app.core.FileListRefreshListener;
import app.core.FileListSortListener;
import app.core.PageSource;
import app.core.SelectAllListener;
import app.core.TempCleanupTask;
import app.core.VersionMigrator;
import app.core.model.FileTransferTask;
import java.io.InputStream;
import java.util.Date;
import android.content.ActivityNotFoundException;
import android.os.AsyncTask;
import androidx.core.content.FileProvider;

import app.core.ArchiveConfirmListener;
import app.core.ListScrollRunnable;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import java.text.SimpleDateFormat;

/**
 * Acts as its own listener. Taps and long presses on listView land in onItemClick and
 * onItemLongClick, delete, copy and cut reports arrive in onResult, and ApiClient replies come to
 * onCompleted. The remaining overrides near the end of the class are empty.
 */
public class TIVFileListActivity extends ADActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, ResultCallback, DataCallback, FileTaskCallback {
    /**
     * Starts as the external storage folder with a trailing slash. onCreate later walks up from it
     * and replaces it with the top of the file system, so a start path of /storage/emulated/0/
     * ends as / and currentDirName as storage. fillFileList and FileListTask compare folder paths
     * against it to decide whether to add a .. row.
     */
    public static String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
    public static String currentDirName;
    /**
     * These fields are static, so the values survive the activity and other classes read them.
     * File-list code appends item names directly to currentPath, which is why navigation keeps a
     * trailing separator on it.
     */
    public static String currentPath = TIVFileListActivity.currentDirName = TIVFileListActivity.rootPath;

    static {
        // 초기화
        String store = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Runs after the field initializers above, in source order, and sets the same three values
        // again from the storage directory.
        rootPath = store + "/";
        currentPath = rootPath;
        currentDirName = rootPath;
    }
    /**
     * Folder to return to on the next back press when the go-back setting is on. onItemClick
     * stores the folder it is leaving, and the text HOME stands for the home view. onBackPressed
     * clears it after one use, so only one step is undone.
     */
    public static String pendingPath = null;

    /* 파일시스템에서 리스트 입니다. */
    public Vector<FileItem> fileItems;
    public ListView listView;
    public WebView webView;
    public TextView pathText;

    /* 파일시스템 어댑터 */
    public FileListAdapter fileAdapter;
    /**
     * Adapter of the recent list on tab 2. Its check mode drives the top delete bar through the
     * listener given in onCreate.
     */
    public BoardView boardView;
    public NovelListAdapter novelAdapter;
    public View bottomBarView;
    /**
     * True while the home view (storage graphs and home entries) replaces the file list.
     * setHomeMode returns early when asked for the mode already set.
     */
    public boolean homeMode = false;
    /**
     * Starts at -1 so the first selectTab call, whatever its index, passes the changed-tab check
     * and lays out the panes.
     */
    public int selectedTab = -1;
    /**
     * Which web-pane content is showing: HOME, BOARD, NOVEL, B or F (search). The category click
     * handler ignores a press for the category already shown, and the pager buttons rebuild their
     * request from this value.
     */
    public String currentCategory = "HOME";
    /**
     * Total page count from the last web-novel reply; the last-page button jumps here.
     */
    public int lastPage = 0;
    /**
     * Server version value copied from userData.weight in onCompleted. The lock and notice results
     * compare it with the installed version code before offering the rating dialog.
     */
    public int latestVersionCode = 0;
    /**
     * Sort mode handed to FileItemComparator and saved as SORT_TYPE. Modes 0 and 1 keep the
     * synchronous-load limit in loadDirectory at 200 entries; any other mode raises it to 600.
     */
    public int sortOrder = 0;
    /**
     * Seven switches in the order of the FILE_SUPPORT_* preferences: text, PDF, TIFF, image,
     * archive, hidden files, hidden folders. The list builders drop files of kind 2, 6, 7, 3 and 4
     * when slots 0 to 4 are off.
     */
    public boolean[] fileTypeFilter = {true, true, true, true, true, true, true};
    /**
     * -100 means not yet read. onWindowFocusChanged loads it once from ReaderSettings, keeping
     * 1..255 as a manual level and turning anything else into -1, the system default.
     */
    public int savedBrightness = -100;

    // Flags
    public boolean isRefreshing = false;
    /**
     * Slots are 0 file list, 1 web pane and 2 recent list, and each tab's tag is its slot number.
     * Tab 1 is created even when it is not added to the layout.
     */
    public TabLayout.Tab[] tabItems = new TabLayout.Tab[3];
    /**
     * Source of the folder being shown: type 0 local storage, 1 FTP, 2 SMB, as the branches of
     * loadDirectory read it. clipboardHome keeps the source of copied or cut items, so a paste
     * still works after browsing elsewhere.
     */
    public HomeItem homeItem = new HomeItem(0);
    public HomeItem clipboardHome = new HomeItem(0);

    // 노벨 관련
    public Vector<WebNovelItem> novelItems = new Vector<>();

    /**
     * Offers an update through a snackbar when the server version value is newer than the
     * installed version code. Any exception here is swallowed and nothing is shown.
     */
    public final void checkForUpdate() {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // weight holds the newest version code known to the server. For example, weight 130
            // against versionCode 128 shows the snackbar, while 128 against 128 returns here.
            if (ApiClient.getUserData(this).weight <= packageInfo.versionCode) {
                return;
            }
            // The duration given to make is replaced right away by a fixed 5000 ms.
            Snackbar make = Snackbar.make(findViewById(R.id.make), R.string.Dlg_UpdateNewVersionAvailable, 0);
            make.setDuration(5000);
            make.setAction(R.string.update, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    String packageName = TIVFileListActivity.this.getPackageName();
                    // Builds userData on demand, as onCreate does, so photoPath can be read even
                    // when the shared object is still null.
                    if (ApiClient.userData == null) {
                        ApiClient.userData = new UserData();
                        ApiClient.loadUserData(TIVFileListActivity.this);
                    }
                    // A photoPath of at least 10 characters is used as the store id; otherwise the
                    // app's own package name is used. For example, a null or 5-character value
                    // falls back to getPackageName(). The screen closes once the store intent is
                    // sent.
                    String marketId = ApiClient.userData.photoPath;
                    intent.setData(Uri.parse("market://details?id="
                            + (marketId != null && marketId.length() >= 10 ? marketId : packageName)));
                    TIVFileListActivity.this.startActivity(intent);
                    TIVFileListActivity.this.finish();
                }
            });
            make.show();
        } catch (Exception e) {
        }
    }

    /**
     * Asks the user to rate the app. The positive button opens the store page for this package and
     * closes the screen; the negative one only dismisses. Shown from the 4104 and 4112 results
     * when latestVersionCode is above the installed version code.
     */
    public final void showRatingDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this).setTitle(R.string.Dlg_TitleRatingRequest);
        dialogBuilder.setMessage(R.string.Dlg_MessageRatingRequest);
        dialogBuilder.setPositiveButton(R.string.btn_ratingnow, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse("market://details?id=com.welderio.valrato"));
                TIVFileListActivity.this.startActivity(intent);
                TIVFileListActivity.this.finish();
            }
        });
        dialogBuilder.setNegativeButton(R.string.btn_alreadyrating, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
            }
        });
        dialogBuilder.create().show();
    }

    /**
     * Loads the main web page into the board WebView; initialize calls it after login starts when
     * the web tab is not hidden.
     */
    public final void reloadList() {
        loadUrlPage(true, 0, 0);
    }

    /**
     * Offers to create a folder or a text file in currentPath. Both choices open TIVRenameActivity
     * with an empty name and differ only in MODE and request code.
     */
    public final void showCreateDialog() {
        // AppUtils.isKitKat decides whether the write probe runs; otherwise the dialog opens
        // without testing the folder.
        if (AppUtils.isKitKat()) {
            // check that the current folder is writable
            File file = new File(currentPath + "123_temp_test_63egs.txt");
            boolean writable;
            // The folder counts as writable only if a new probe file can be created, and the probe
            // is deleted straight away. A probe file that already exists leaves writable false, so
            // creation is refused in that folder.
            if (!file.exists()) {
                writable = false;
                try {
                    writable = file.createNewFile();
                } catch (IOException e) {
                }
                if (writable) {
                    file.delete();
                }
            } else {
                writable = false;
            }
            if (!writable) {
                showResToastFor(R.string.cnt_unsupported_permission_request, Toast.LENGTH_LONG);
                return;
            }
        }
        final String[] createTypes = {getResources().getString(R.string.topmenu_plus), getResources().getString(R.string.topmenu_plus_textfile)};
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                Intent intent = new Intent(TIVFileListActivity.this, TIVRenameActivity.class);
                intent.putExtra("HOME", TIVFileListActivity.this.homeItem);
                intent.putExtra("FILENAME", "");
                intent.putExtra("FILEPATH", TIVFileListActivity.currentPath);
                // Choice 0 comes back as 4105, where onActivityResult inserts the new folder row.
                // Choice 1 comes back as 4192, which opens the new file in TIVTextEditActivity.
                if (which == 0) {
                    intent.putExtra("MODE", 1);
                    TIVFileListActivity.this.startActivityForResult(intent, 4105);
                } else if (which == 1) {
                    intent.putExtra("MODE", 2);
                    TIVFileListActivity.this.startActivityForResult(intent, 4192);
                }
                // Leaves multi-select mode once either option is picked.
                TIVFileListActivity.this.setMultiSelectMode(false, -1);
            }
        };
        dialogBuilder.setItems(createTypes, listener);
        dialogBuilder.show();
    }

    /**
     * Confirms an archive operation on the checked rows. The message is the q_delete format filled
     * with the checked count, and OK hands both checkbox states to startArchiveTask in its first
     * mode (task.mode 1).
     */
    public final void showCompressDialog() {
        String format = String.format(getResources().getString(R.string.q_delete), Integer.valueOf(countSelected()));
        View inflate = getLayoutInflater().inflate(R.layout.delete_confirm_view, null);
        ((TextView) inflate.findViewById(R.id.txt_msg)).setText(format);
        final CheckBox checkBox = (CheckBox) inflate.findViewById(R.id.chk_rootall);
        final CheckBox checkBox2 = (CheckBox) inflate.findViewById(R.id.chk_subpath);
        int selectedCount = countSelected();
        // The one-archive-per-folder option is offered only when more than one item is selected
        // and every selected item is a folder.
        if (selectedCount > 1 && selectedCount == countSelectedFolders()) {
            checkBox2.setVisibility(View.VISIBLE);
        } else {
            checkBox2.setVisibility(View.GONE);
        }
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this).setTitle(R.string.title_delete);
        dialogBuilder.setView(inflate);
        dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // The second option counts only while its box is visible (0 is View.VISIBLE), so a
                // tick on a hidden box never reaches the task. For example, two checked folders
                // plus one file keep the box hidden and pass false.
                TIVFileListActivity.startArchiveTask(TIVFileListActivity.this, true, checkBox.isChecked(),
                        checkBox2.getVisibility() == 0 && checkBox2.isChecked());
            }
        });
        dialogBuilder.setNegativeButton(R.string.no, null);
        dialogBuilder.create().show();
    }

    /**
     * Confirms the second archive operation on the checked rows. OK calls startArchiveTask with
     * firstMode false, which runs the task in mode 2 with per-item success flags and no options.
     */
    public final void showExtractDialog() {
        String format = String.format(getResources().getString(R.string.q_securedelete), Integer.valueOf(countSelected()));
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this).setTitle(R.string.title_securedelete);
        dialogBuilder.setMessage(format);
        dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                TIVFileListActivity.startArchiveTask(TIVFileListActivity.this, false, false, false);
            }
        });
        dialogBuilder.setNegativeButton(R.string.no, null);
        dialogBuilder.create().show();
    }

    /**
     * Explains the storage-tree permission and, on OK, opens the system folder picker with request
     * 4242. With showCheckBox the box's state is stored inverted as SHOW_DOCUMENT_TREE in the
     * config preferences.
     */
    public final void showDocumentTreeDialog(boolean showCheckBox) {
        View inflate = getLayoutInflater().inflate(R.layout.document_tree_dialog_view, null);
        CheckBox checkBox = (CheckBox) inflate.findViewById(R.id.document_tree_chk_dontshowagain);
        if (showCheckBox) {
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    SharedPreferences.Editor edit = TIVFileListActivity.this.getSharedPreferences("config", Context.MODE_PRIVATE).edit();
                    // Ticking the box stores false and clearing it stores true, so the preference
                    // reads false once the user asks not to see the dialog again.
                    edit.putBoolean("SHOW_DOCUMENT_TREE", !isChecked);
                    edit.commit();
                }
            });
        } else {
            checkBox.setVisibility(View.GONE);
        }
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this).setTitle(R.string.lbl_documenttreepermission);
        dialogBuilder.setView(inflate);
        dialogBuilder.setNegativeButton(R.string.cancel, null);
        dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
                TIVFileListActivity.this.startActivityForResult(intent, 4242);
            }
        });
        dialogBuilder.create().show();
    }

    /**
     * Dispatches results of the screens started from here by request code; resultCode -1 is
     * RESULT_OK. Several branches reload currentPath and refresh the adapter only when
     * loadDirectory returns true, because a background or remote load refreshes the list itself.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case 4097:
                // Brightness result: 1..255 is applied as a window fraction and -1 restores the
                // system level, and both are saved through ReaderSettings. For example, 128
                // becomes 128 / 255 ≈ 0.50. Other values, and values equal to savedBrightness, are
                // ignored.
                if (resultCode == -1 && intent != null) {
                    int brightness = intent.getIntExtra("BRIGHTNESS", -1);
                    if (savedBrightness != brightness) {
                        if (brightness > 0 && brightness <= 255) {
                            Window window = getWindow();
                            WindowManager.LayoutParams attributes = getWindow().getAttributes();
                            attributes.screenBrightness = brightness / 255.0f;
                            window.setAttributes(attributes);
                            DbManager historyDatabase = new DbManager(this);
                            historyDatabase.open();
                            ReaderSettings.saveBrightness(historyDatabase, brightness);
                            savedBrightness = brightness;
                            historyDatabase.close();
                        } else if (brightness == -1) {
                            Window window2 = getWindow();
                            WindowManager.LayoutParams attributes2 = getWindow().getAttributes();
                            attributes2.screenBrightness = -1.0f;
                            window2.setAttributes(attributes2);
                            DbManager historyDatabase2 = new DbManager(this);
                            historyDatabase2.open();
                            ReaderSettings.saveBrightness(historyDatabase2, brightness);
                            savedBrightness = brightness;
                            historyDatabase2.close();
                        }
                    }
                }
                break;
            case 4098:
                // The UPDATE flag from that screen closes this one.
                if (resultCode == -1 && intent != null && intent.getBooleanExtra("UPDATE", false)) {
                    finish();
                }
                break;
            case 4099:
                // Rename result: reloads the folder and, for a local source, renames the matching
                // recent entries so the recent list keeps pointing at the file.
                if (resultCode == -1 && intent != null) {
                    if (loadDirectory(currentPath, fileItems, sortOrder, fileTypeFilter, true, false)) {
                        fileAdapter.notifyDataSetChanged();
                    }
                    if (homeItem.type == 0 && ReaderSettings.renameRecentPath(this, null, intent.getStringExtra("OLDNAME"), intent.getStringExtra("NEWNAME"), intent.getBooleanExtra("IS_FILE", true))) {
                        boardView.notifyDataSetChanged();
                    }
                }
                // Runs whatever the result, so a cancelled rename still moves on to the next
                // queued item in renameQueue.
                processPasteQueue();
                break;
            case 4101:
                // Search result: switches to the file tab and opens the found folder; for a file
                // it opens the parent folder and then the file itself. pendingPath is cleared so
                // back does not return to the folder shown before the search.
                if (resultCode == -1 && intent != null) {
                    String selectedName = intent.getStringExtra("SELECTED_FILE_NAME");
                    if (selectedName != null) {
                        File selectedFile = new File(selectedName);
                        if (selectedFile.exists()) {
                            tabItems[0].select();
                            pendingPath = null;
                            if (selectedFile.isDirectory()) {
                                // A separator is appended because file-list code joins currentPath
                                // and item names directly.
                                currentPath = selectedFile.getAbsolutePath() + File.separator;
                                setHomeMode(false, new HomeItem(0, currentPath));
                                if (loadDirectory(currentPath, fileItems, sortOrder, fileTypeFilter, true, true)) {
                                    pathText.setText(currentPath);
                                    fileAdapter.notifyDataSetChanged();
                                    listView.setSelection(0);
                                }
                            } else if (selectedFile.getParentFile().getAbsolutePath() != null) {
                                currentPath = selectedFile.getParentFile().getAbsolutePath() + File.separator;
                                setHomeMode(false, new HomeItem(0, currentPath));
                                if (loadDirectory(currentPath, fileItems, sortOrder, fileTypeFilter, true, true)) {
                                    pathText.setText(currentPath);
                                    fileAdapter.notifyDataSetChanged();
                                    listView.setSelection(0);
                                }
                                // A bare FileItem is enough for openFile here, which needs the
                                // name and the kind derived from the extension.
                                FileItem selectedItem = new FileItem();
                                selectedItem.name = selectedFile.getName();
                                selectedItem.isFile = true;
                                selectedItem.kind = FileTypes.getFileType(selectedFile.getName());
                                openFile(selectedItem, currentPath, null, 0);
                            }
                        }
                    }
                }
                break;
            case 4103:
                // Reloads the current folder after the 4103 screen reports success.
                if (resultCode == -1 && loadDirectory(currentPath, fileItems, sortOrder, fileTypeFilter, true, false)) {
                    fileAdapter.notifyDataSetChanged();
                }
                break;
            case 4104:
                // Lock screen result: success may show the rating dialog, and any other result
                // closes this screen, so the list is never shown past a failed lock.
                if (resultCode == -1) {
                    if (latestVersionCode > 0) {
                        try {
                            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                            if (latestVersionCode > packageInfo.versionCode) {
                                showRatingDialog();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }
                finish();
                break;
            case 4105:
                // New-folder result: adds a row without rereading the folder. For a local source
                // the folder must exist and its own timestamp is used; otherwise the LAST_MODIFIED
                // extra is taken as given.
                if (resultCode == -1) {
                    String folderName = intent.getStringExtra("FOLDER");
                    if (folderName != null) {
                        long lastModified = intent.getLongExtra("LAST_MODIFIED", 0L);
                        if (homeItem.type == 0) {
                            File folder = new File(currentPath + folderName);
                            if (!folder.exists() || !folder.isDirectory()) {
                                // break leaves the switch, so no row is added when the local
                                // folder is missing.
                                break;
                            }
                            lastModified = folder.lastModified();
                        }
                        FileItem folderItem = new FileItem();
                        folderItem.isLink = false;
                        folderItem.name = folderName;
                        folderItem.isFile = false;
                        folderItem.size = 0L;
                        folderItem.lastModified = lastModified;
                        // folders are listed before the first file
                        boolean inserted = false;
                        // Scans for the first file row and inserts there, so folders stay ahead of
                        // files. For example, rows ., .., A, b.txt put the new folder at index 3.
                        // With no file rows it is appended, and index equals the old size, which
                        // then points at the new row.
                        int index = 0;
                        while (true) {
                            if (index >= fileItems.size()) {
                                break;
                            } else if (fileItems.get(index).isFile) {
                                fileItems.add(index, folderItem);
                                inserted = true;
                                break;
                            } else {
                                index++;
                            }
                        }
                        if (!inserted) {
                            Vector<FileItem> vector = fileItems;
                            vector.add(vector.size(), folderItem);
                        }
                        setMultiSelectMode(false, -1);
                        // Scrolls to the inserted row.
                        if (fileItems.size() > index) {
                            listView.setSelection(index);
                        }
                    }
                }
                break;
            case 4112:
                // Saves the notice URL only on success, but checks for a newer version either way.
                if (resultCode == -1) {
                    String notiUrl = intent.getStringExtra("SAVE_NOTI_URL");
                    SharedPreferences.Editor edit = getSharedPreferences("common", Context.MODE_PRIVATE).edit();
                    edit.putString("NOTI_URL", notiUrl);
                    edit.commit();
                }
                if (latestVersionCode > 0) {
                    try {
                        PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                        if (latestVersionCode > packageInfo.versionCode) {
                            showRatingDialog();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 4128:
                // Book result: copies the returned book over the list entry with the same boardId
                // and redraws the novel list. With an empty list the method returns here, before
                // super.onActivityResult.
                if (resultCode == -1 && intent != null) {
                    Vector<WebNovelItem> vector = novelItems;
                    if (vector == null || vector.size() <= 0) {
                        return;
                    }
                    WebNovelItem book = (WebNovelItem) intent.getExtras().getParcelable("BOOK");
                    int size = novelItems.size();
                    for (int index = 0; index < size; index++) {
                        if (novelItems.get(index).boardId == book.boardId) {
                            novelItems.get(index).copyFrom(book);
                            BaseAdapter adapter = novelAdapter;
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            break;
                        }
                    }
                }
                break;
            case 4144:
                if (resultCode == -1 && intent != null && intent.getBooleanExtra("UPDATE", false)) {
                    finish();
                }
                break;
            case 4160:
                // Home editor result: reloads the home entries from the database.
                if (resultCode == -1) {
                    getSharedPreferences("home", Context.MODE_PRIVATE);
                    refreshHome();
                }
                break;
            case 4176:
                // Restart request: relaunches this activity with CLEAR_TOP (67108864) and NEW_TASK
                // (268435456), the flags onCreate's retry path names, then finishes this instance.
                if (resultCode == -1 && intent != null && intent.getBooleanExtra("RESTART", false)) {
                    Intent restartIntent = new Intent(getApplicationContext(), TIVFileListActivity.class);
                    restartIntent.setFlags(67108864);
                    restartIntent.addFlags(268435456);
                    startActivity(restartIntent);
                    finish();
                }
                break;
            case 4192:
                // New text file result: opens the created file in the editor, whose result, 4208,
                // reloads the folder.
                if (resultCode == -1 && intent != null) {
                    String fileName = intent.getStringExtra("FILE_NAME");
                    if (fileName != null) {
                        Intent editIntent = new Intent(this, TIVTextEditActivity.class);
                        editIntent.putExtra("FILE_PATH", fileName);
                        startActivityForResult(editIntent, 4208);
                    }
                }
                break;
            case 4208:
                // Reloads after the editor closes, whatever the result, so the file's size and
                // date are current.
                if (loadDirectory(currentPath, fileItems, sortOrder, fileTypeFilter, true, false)) {
                    fileAdapter.notifyDataSetChanged();
                }
                break;
            case 4224:
                // Text viewer result: reloads only when the viewer reports FILE_UPDATE.
                if (resultCode == -1 && intent != null && intent.getBooleanExtra("FILE_UPDATE", false)
                        && loadDirectory(currentPath, fileItems, sortOrder, fileTypeFilter, true, false)) {
                    fileAdapter.notifyDataSetChanged();
                }
                break;
            case 4240:
                // Board result: reloads the WebView only when the web tab shows the BOARD
                // category; 4241 does the same.
                if (resultCode == -1 && selectedTab == 1 && currentCategory.equals("BOARD")) {
                    WebView webView2 = webView;
                    if (webView2 != null) {
                        webView2.reload();
                    }
                }
                break;
            case 4241:
                if (resultCode == -1 && selectedTab == 1 && currentCategory.equals("BOARD")) {
                    WebView webView3 = webView;
                    if (webView3 != null) {
                        webView3.reload();
                    }
                }
                break;
            case 4242:
                // Storage tree result: keeps the granted tree only if it maps onto the storage
                // root. A probe file is created through the tree and then looked for with plain
                // java.io under AppUtils.getRootPath(). Only when it is found are the URI and SDK
                // level saved and the permission made persistent.
                if (resultCode == -1) {
                    Uri data = intent.getData();
                    if (data != null) {
                        // verify write access through the granted tree before saving it
                        DocumentFile testFile = DocumentFile.fromTreeUri(this, data).createFile("text/plain", "_test_25252353_843");
                        boolean exists;
                        if (testFile != null) {
                            // The name checked ends in .txt, the extension the tree provider adds
                            // for text/plain. A tree for any other folder puts the probe
                            // elsewhere, and exists stays false.
                            exists = new File(AppUtils.getRootPath() + "/_test_25252353_843.txt").exists();
                            testFile.delete();
                        } else {
                            exists = false;
                        }
                        if (exists) {
                            SharedPreferences.Editor edit = getSharedPreferences("config", Context.MODE_PRIVATE).edit();
                            edit.putString("HIDDEN_PATH_DOCUMENT_URI", data.toString());
                            edit.putInt("HIDDEN_PATH_DOCUMENT_URI_VERSION", Build.VERSION.SDK_INT);
                            edit.commit();
                            if (Build.VERSION.SDK_INT >= 19) {
                                // Flags 3 combine FLAG_GRANT_READ_URI_PERMISSION (1) and
                                // FLAG_GRANT_WRITE_URI_PERMISSION (2), so both grants persist.
                                getContentResolver().takePersistableUriPermission(data, 3);
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Back handling in priority order: leave multi-select, close the drawer, return to
     * pendingPath, leave the recent list's check mode. Only after those does it restore the system
     * brightness and leave the screen.
     */
    @Override
    public void onBackPressed() {
        if (isRefreshing) {
            setMultiSelectMode(false, -1);
        } else {
            DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            // 3 is Gravity.LEFT, the side onPrepareOptionsMenu opens the drawer from.
            if (drawerLayout.isDrawerOpen(3)) {
                drawerLayout.closeDrawers();
                return;
            }
            // Applies only on the file tab, with a stored folder and the go-back setting on. A
            // pendingPath of HOME reopens the home view; any other value becomes currentPath
            // again.
            if (selectedTab == 0 && pendingPath != null && ReaderSettings.isCancelMovePrefolderEnabled(this)) {
                if (pendingPath.equals("HOME")) {
                    pendingPath = null;
                    setHomeMode(true, null);
                } else {
                    // Leaving home mode brings the list back with a new HomeItem for that folder.
                    if (homeMode) {
                        setHomeMode(false, new HomeItem(0, pendingPath));
                    }
                    currentPath = pendingPath;
                    pendingPath = null;
                    if (loadDirectory(currentPath, fileItems, sortOrder, fileTypeFilter, true, true)) {
                        pathText.setText(currentPath);
                        fileAdapter.notifyDataSetChanged();
                        listView.setSelection(0);
                    }
                }
                return;
            }
            if (selectedTab == 2) {
                BoardView boardView2 = boardView;
                if (boardView2 != null && boardView2.checkMode) {
                    boardView2.setCheckMode(false, true);
                    return;
                }
            }
            // A manual brightness is reset so the system level applies once the screen closes.
            if (savedBrightness > 0) {
                Window window = getWindow();
                WindowManager.LayoutParams attributes = getWindow().getAttributes();
                attributes.screenBrightness = -1.0f;
                window.setAttributes(attributes);
            }
            super.onBackPressed();
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        return super.onContextItemSelected(menuItem);
    }

    /**
     * Set in onCreate when the launching intent carries both FILE_PATH and FILE_TYPE. The first
     * list of that file's folder then marks and scrolls to the file and clears both fields.
     */
    public static boolean clipboardActive = false;
    /**
     * Full path of the file passed in by the launching intent, or null.
     */
    public static String clipboardPath = null;

    /**
     * Volley image loader from ImageLoaderProvider, used for novel covers and the drawer header
     * image; onDestroy drops it.
     */
    public ImageLoader webImageLoader;
    public View homeView;

    // View references
    public ListView novelListView;
    public Context activityContext;
    public RecyclerView bookListView;
    public ImageView closeButton;
    public View loadMoreView;
    public View hintView;
    public View nextPageButton;
    public View firstPageButton;
    public View lastPageButton;
    public TextView statusText;
    public TextView homeButton;
    /**
     * Supplies the genre names for the genre spinner and the genre codes sent with each list
     * request.
     */
    public CoverInfoProvider adManager;
    public TextView backButton;
    /**
     * APP_VERSION from the common preferences; initialize runs VersionMigrator when it is below
     * the installed version code.
     */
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
    /**
     * selectedColor paints the active category button and normalColor the others. They are loaded
     * from text_normal and text_highlight respectively.
     */
    public int selectedColor;
    public int normalColor;
    /**
     * Notice version the user last opened (NOTICE_VERSION). onCompleted shows the new-notice
     * marker while latestNoticeVersion is greater.
     */
    public int lastUnreadCount = -1;
    /**
     * Time of the last temp cleanup in milliseconds (CLEAN_BOOKMARK), where 0 means never.
     * initialize runs TempCleanupTask when more than 2592000000 ms, 30 days, have passed.
     */
    public long cleanBookmarkTime = 0L;
    /**
     * Storage A and B paths from the home preferences, shown on the home buttons and measured by
     * updateStorageGraphs; an empty entry reads as 0 GB.
     */
    public String[] homePaths = {"", ""};
    /**
     * Tab to restore, from SELECTED_TAB_ID. onCreate forces it into 0..2, and to 0 when the web
     * tab is missing or a launch file is given.
     */
    public int selectedPosition = -1;

    // Pagination state
    public boolean showHidden = false;
    /**
     * 1-based page of the web-novel list. It is set from each reply, and the pager buttons change
     * it before their request goes out.
     */
    public int currentPage = 0;
    /**
     * Spinner position, where 0 is the extra all-genres entry. The genre code is therefore taken
     * for genreIndex - 1, and the all flag is sent as true for position 0.
     */
    public int genreIndex = 0;
    /**
     * Completion-status filter position, sent unchanged with each list request.
     */
    public int statusIndex = 0;
    /**
     * Order position 0..2, turned into R, P or N by typeCode and saved as
     * WEB_NOVEL_ORDER_SELECT_INDEX.
     */
    public int orderIndex = 0;

    /**
     * ApiClient built in initialize only for premiumUser. The novel controls that call it are also
     * wired only for premiumUser.
     */
    public ApiClient bookmarkManager = null;
    /**
     * Built on the first finished-item swipe and reused afterwards; its checkbox is cleared before
     * each show.
     */
    public AlertDialog confirmDialog = null;
    public CheckBox dialogCheckBox = null;
    /**
     * Recent-list row waiting for the delete dialog; the dialog callbacks read it after the swipe
     * handler has returned.
     */
    public int clickedPosition = 0;
    /**
     * Date style for file rows: 1 short, 2 full, any other value hides dates. onResume reapplies
     * it when the setting changed.
     */
    public int dateStyle = 1;
    /**
     * A single toast reused by the long-press hints, so each new hint cancels the previous one.
     */
    public Toast currentToast = null;

    // Animation
    public Animation slideInAnim = null;
    /**
     * Slide animations of the select bar; the shared listener hides the bar when the slide-out
     * ends.
     */
    public Animation slideOutAnim = null;

    // TIV login state flag
    public boolean accountChanged = false;
    /**
     * Mirrors pref_set_web_novel_hidden; onResume adds or removes tab 1 when it changes.
     */
    public boolean webNovelHidden = false;
    /**
     * Set from ReaderSettings.isKoreanLocale in onCreate. It gates the web tab, the novel pane
     * wiring, login and the drawer header.
     */
    public boolean premiumUser = true;

	/** True until the first file list has been loaded */
	public boolean firstLoad = true;

	/** Set when the last read file was marked in the first loaded list */
	public boolean hasSelectedFile = false;
    /**
     * FILE_TYPE from the launching intent; only its presence is tested, to turn on
     * clipboardActive.
     */
    public String externalFileType = null;

    /**
     * Builds the screen in a fixed order: SMB settings, root detection, layout, user state, home
     * entries, web view, preferences, tabs, file list, web-novel pane and recent list. Work that
     * needs the drawer, ads or login is deferred to initialize through message 288 at the end.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Process-wide jcifs settings for later SMB listings: names resolve by DNS only, small
        // packets go out at once, socket buffers are 65535 bytes, and a server reply may take up
        // to 5000 ms.
        jcifs.Config.setProperty("jcifs.resolveOrder", "DNS");
        jcifs.Config.setProperty("jcifs.smb.client.tcpNoDelay", "true");
        jcifs.Config.setProperty("jcifs.smb.client.snd_buf_size", "65535");
        jcifs.Config.setProperty("jcifs.smb.client.rcv_buf_size", "65535");
        jcifs.Config.setProperty("jcifs.smb.client.responseTimeout", "5000");

        // 최상위 경로까지 올라가며 루트 바로 아래 폴더 이름을 기억한다.
        File file = new File(rootPath);
        File parent;
        // Walks up to the top of the file system, remembering the folder directly under it. For
        // example, /storage/emulated/0/ yields currentDirName storage, and the loop ends with file
        // at /.
        while ((parent = file.getParentFile()) != null) {
            if (parent.getAbsolutePath().equals(File.separator))
                currentDirName = file.getName();
            file = parent;
        }

        // From here on rootPath is the top of the file system, where fillFileList and FileListTask
        // leave out the .. row.
        rootPath = file.getAbsolutePath();

        activityContext = this;
        currentToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

        // Zero makes onWindowFocusChanged measure the screen offsets again for this instance.
        ReaderSettings.cachedFlags = 0;

        // Must come before setContentView, which follows.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // set content view
        try {
            // When inflating the layout throws, the activity relaunches itself at most twice,
            // counting attempts in RECREATE_QTY. A first failure relaunches with 1, a second with
            // 2, and a third only finishes.
            setContentView(R.layout.activity_file_list);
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

        ApiClient.getFirebaseId(this);

        // The statics outlive the previous instance, so they are cleared before this launch's
        // intent may set them.
        clipboardActive = false;
        clipboardPath = null;
        Intent intent = getIntent();
        // A file path handed in by another screen or app; its folder becomes the first list and
        // the file is marked there.
        clipboardPath = intent.getStringExtra("FILE_PATH");
        if (clipboardPath != null) {
            externalFileType = intent.getStringExtra("FILE_TYPE");
            intent.getBooleanExtra("DIRECT_SHOW", false);

            if (externalFileType != null) {
                clipboardActive = true;
            }
        }

        // User data is loaded once per process and shared through ApiClient.
        if (ApiClient.userData == null) {
            ApiClient.userData = new UserData();
            ApiClient.loadUserData(this);
        }

        // 부팅 횟수가 바뀌면 프리미엄 상태를 초기화한다.
        try {
            // Premium state is dropped after a reboot. A BOOT_COUNT different from the stored one
            // clears the premium flag and its time limit, in userData and in the user preferences.
            SharedPreferences sp = getSharedPreferences("user", Context.MODE_PRIVATE);
            int preVal = sp.getInt("BOOT_COUNT", -1);
            SharedPreferences.Editor editor = sp.edit();
            int boot_count;
            // Settings.Global.BOOT_COUNT exists from API 24. Below that, boot_count is 0 and the
            // stored value is never written, so it stays -1 and the reset runs at every start.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                boot_count = Settings.Global.getInt(getContentResolver(), Settings.Global.BOOT_COUNT);
                if (boot_count != preVal)
                    editor.putInt("BOOT_COUNT", boot_count);
            } else {
                boot_count = 0;
            }
            if (boot_count != preVal) {
                ApiClient.userData.lastLogin = 0L;
                ApiClient.userData.premium = false;
                editor.putBoolean("PREMIUM", ApiClient.userData.premium);
                editor.putLong("PREMIUM_LIMIT_TIME", ApiClient.userData.lastLogin);
                editor.commit();
            }
        } catch (Exception e) {}

        // Must exist before the novel pane reads its genre names.
        adManager = new CoverInfoProvider(this);

        emptyText = (TextView)findViewById(R.id.empty_text);

        homeView = findViewById(R.id.home_view);

        // The database stays open for the home migration, the home query, the defaults and
        // loadLastPaths. It is closed only after the recent paths are loaded.
        DbManager dbManager = new DbManager(this);
        dbManager.open();

        homeListView = (RecyclerView)findViewById(R.id.home_list_view);
        homeItems = new ArrayList<HomeItem>();
        homeAdapter = new HomeItemAdapter(homeItems);
        LinearLayoutManager activityrestorelayoutManager = new LinearLayoutManager(this);
        activityrestorelayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        homeListView.setLayoutManager(activityrestorelayoutManager);
        homeListView.setAdapter(homeAdapter);

        // Draws a 1 dp divider in the list_divider color between home rows.
        homeListView.addItemDecoration(new DividerDecoration(AppUtils.dpToPx(activityContext, 1), ContextCompat.getColor(activityContext, R.color.list_divider)));

        homeAdapter.itemClickListener = new FileListItemClickListener(this);

        // Adds swipe support to home rows; HomeSwipeListener handles the action chosen after a
        // swipe.
        SwipeActionCallback foregroundCallback = new SwipeActionCallback(0, 12);
        foregroundCallback.setup(this, homeAdapter);
        foregroundCallback.clickListener = new HomeSwipeListener(this);

        new ItemTouchHelper(foregroundCallback).attachToRecyclerView(homeListView);

        SharedPreferences sp = getSharedPreferences("home", Context.MODE_PRIVATE);

        boolean setHome;
        // The home preferences hold the storage paths and, while SET_HOME is true, up to six older
        // user entries to move into the home table.
        if (sp != null) {
            setHome = sp.getBoolean("SET_HOME", false);

            sp.getInt("BUILD_SDK_INT", 0);
            homePaths[0] = sp.getString("PATH_INNER", "");
            homePaths[1] = sp.getString("PATH_EXTERNAL", "");
            ((TextView)findViewById(R.id.tv_label_storage_a)).setText(homePaths[0]);
            ((TextView)findViewById(R.id.tv_label_storage_b)).setText(homePaths[1]);
        } else {
            setHome = false;
        }

        if (setHome) {
            // Moves PATH_USER1..6 and their titles into the table once, with order numbers 0..5
            // and a trailing separator. Empty slots are skipped, and SET_HOME is turned off
            // afterwards.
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

        // Columns are read by index in this order: 0 order_no, 1 type, 2 title, 3 path, 4 ip, 5
        // id, 6 pw, 7 charset, 8 port, 9 anonymous, 10 passive. refreshHome uses the same query.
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
                // Flags are stored as integers, and 1 means true.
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
                // A missing or non-folder Downloads directory leaves path[0] empty, so that entry
                // is skipped.
                File dstFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                if (dstFile != null && dstFile.exists() && dstFile.isDirectory())
                    path[0] = dstFile.getAbsolutePath();

                path[1] = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ValraTo";
                webPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WebDownload";
                File webHome = new File(webPath);
                // WebDownload is listed only when it already exists; it is never created.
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

            // The root entry is added unconditionally, so order numbers start at 0 with it.
            HomeItem hitem = new HomeItem(homeItems.size());
            hitem.title = res.getString(R.string.root_folder);
            hitem.path = "/";
            hitem.insert(dbManager);
            homeItems.add(hitem);

            if (!path[0].isEmpty()) {
                hitem = new HomeItem(homeItems.size());
                hitem.title = res.getString(R.string.download_folder);
                if (!path[0].endsWith(File.separator))
                    path[0] = path[0] + File.separator;
                hitem.path = path[0];
                hitem.insert(dbManager);
                homeItems.add(hitem);
            }

            if (!path[1].isEmpty()) {
                hitem = new HomeItem(homeItems.size());
                hitem.title = res.getString(R.string.valrato_folder);
                if (!path[1].endsWith(File.separator))
                    path[1] = path[1] + File.separator;
                hitem.path = path[1];
                hitem.insert(dbManager);
                homeItems.add(hitem);
            }

            if (!webPath.isEmpty()) {
                hitem = new HomeItem(homeItems.size());
                hitem.title = res.getString(R.string.web_download);
                if (!webPath.endsWith(File.separator))
                    webPath = webPath + File.separator;
                hitem.path = webPath;
                hitem.insert(dbManager);
                homeItems.add(hitem);
            }
        }
        homeAdapter.notifyDataSetChanged();

        // Runs the storage path setup in the background and tells it whether old home entries were
        // just migrated.
        PathSetupTask pathTask = new PathSetupTask(this, setHome);
        pathTask.execute();

        PathButtonClickListener pathButtonListener = new PathButtonClickListener(this);
        // Both storage buttons share one listener; only storage B also gets a long press, handled
        // by PathEditLongClickListener.
        findViewById(R.id.btn_label_storage_a).setOnClickListener(pathButtonListener);

        View editView = findViewById(R.id.btn_label_storage_b);
        editView.setOnClickListener(pathButtonListener);
        editView.setOnLongClickListener(new PathEditLongClickListener(this));

        findViewById(R.id.btn_home_add).setOnClickListener(new FileListSortClickListener(this));

        closeButton = (ImageView)findViewById(R.id.close_button_2);
        slideInAnim = AnimationUtils.loadAnimation(this, R.anim.list_slide_in);
        slideOutAnim = AnimationUtils.loadAnimation(this, R.anim.list_slide_out);
        // One listener serves both animations and reacts only to the slide-out.
        slideInAnim.setAnimationListener(animationListener);
        slideOutAnim.setAnimationListener(animationListener);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        webNovelHidden = prefs.getBoolean("pref_set_web_novel_hidden", false);

        webView = null;
        // The WebView is optional. Creating it can fail with an Exception or a
        // NoClassDefFoundError, and any other Error is printed; webView then stays null, and the
        // later uses check for that.
        try {
            webView = new WebView(this);
            webView.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            webView.setBackgroundResource(R.color.web_background);
            ((FrameLayout)findViewById(R.id.view_0183)).addView(webView);
        } catch (NoClassDefFoundError | Exception err) {
            webView = null;
        } catch (Error err) {
            err.printStackTrace();
            webView = null;
        }

        toolbarMenu = findViewById(R.id.toolbar_menu);

        if (webView != null) {
            webView.setLongClickable(false);
            webView.setBackgroundColor(Color.BLACK);
            WebSettings webSettings = webView.getSettings();

            // setSafeBrowsingEnabled(false) turns off the WebView's URL checks on API 26 and
            // above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                webSettings.setSafeBrowsingEnabled(false);

            // Scripts are enabled for the pages handled by BoardJsBridgeClient and
            // FileListWebViewClient.
            webSettings.setJavaScriptEnabled(true);
            // Before API 23 the scrollbar is drawn over the content.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                webView.setVerticalScrollbarOverlay(true);

            webView.setWebChromeClient(new BoardJsBridgeClient(this));
            webView.setWebViewClient(new FileListWebViewClient(this));
        }

        premiumUser = ReaderSettings.isKoreanLocale(this, false);

        ImageLoaderProvider mil = ImageLoaderProvider.getInstance(this);
        webImageLoader = mil.imageLoader;

        SharedPreferences commonSettings = getSharedPreferences("common", Context.MODE_PRIVATE);
        appVersion = commonSettings.getInt("APP_VERSION", 0);

        // Sort and filter settings as saved by saveFilterSettings; every filter defaults to on.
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

        // Any stored value outside 0..2 falls back to the file tab.
        if (selectedPosition != 0 && selectedPosition != 1 && selectedPosition != 2)
            selectedPosition = 0;

        tabLayout = (TabLayout)findViewById(R.id.tab_layout);

        // Each tab's tag holds its index in tabItems. The selection listener reads it back
        // as an Integer, so it must stay an Integer matching the array slot.
        TabLayout.Tab tab = tabLayout.newTab();
        tab.setIcon(R.drawable.tab_list);
        tab.setTag(0);
        tab.setCustomView(R.layout.file_list_tab);
        tabItems[0] = tab;

        tab = tabLayout.newTab();
        tab.setIcon(R.drawable.web_icon);
        tab.setTag(1);
        tab.setCustomView(R.layout.file_list_tab);
        tabItems[1] = tab;

        tab = tabLayout.newTab();
        tab.setIcon(R.drawable.tab_recent);
        tab.setTag(2);
        tab.setCustomView(R.layout.file_list_tab);
        tabItems[2] = tab;

        // Tab 1 is added only when the web pane is enabled and premiumUser is set. The layout may
        // then hold two tabs while tabItems still holds three.
        tabLayout.addTab(tabItems[0]);
        if (!webNovelHidden && premiumUser)
            tabLayout.addTab(tabItems[1]);
        tabLayout.addTab(tabItems[2]);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tag, not the layout position, identifies the tab, since positions shift when
                // tab 1 is missing.
                int position = (Integer)tab.getTag();

                // Tab changes also hide the keyboard of the novel search field when that field
                // exists.
                selectTabOf(TIVFileListActivity.this, position);
                try {
                    if (searchField != null) {
                        InputMethodManager imm = (InputMethodManager) TIVFileListActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
                    }
                } catch (Exception e) {}
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}

            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
        });

        // The empty branch keeps the saved position. Otherwise a saved web tab, which was not
        // added, falls back to the file tab.
        if (!webNovelHidden && premiumUser)
        ;
        else {
            if (selectedPosition == 1)
                selectedPosition = 0;
        }

        // A file from the launching intent always opens on the file tab.
        if (clipboardActive)
            selectedPosition = 0;

        // TabLayout selects the first added tab on its own, before the listener was attached, so
        // selecting tab 0 again raises no selection event. selectTab is therefore called directly
        // for position 0.
        tabItems[selectedPosition].select();
        if (selectedPosition == 0)
            selectTab(selectedPosition);

        dateStyle = ReaderSettings.getDateFormat(this);

        // 최근 열람 리스트 불러오기
        ReaderSettings.loadLastPaths(this, dbManager);
        // All start-up database work is done here.
        dbManager.close();

        SharedPreferences defaultSP = PreferenceManager.getDefaultSharedPreferences(this);
        // With the go-to-last-path setting on, the list opens in the folder recorded by
        // loadLastPaths. With it off, currentPath is empty, which shows the home view, and
        // firstLoad is cleared so no background first load is forced.
        if (defaultSP.getBoolean("pref_set_goto_last_path", true)) {
            //첫 리스트 구성
            currentPath = ReaderSettings.lastPath;
        }
        else {
            currentPath = "";
            firstLoad = false;
        }

        // A launch file overrides both choices. Its parent folder, with a separator, opens through
        // the background path so the file can be marked there.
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

        fileItems = new Vector<>();

        listView = (ListView)findViewById(R.id.list_view_2);
        novelListView = (ListView)findViewById(R.id.list_view2);
        bookListView = (RecyclerView)findViewById(R.id.book_list_view_2);
        pathText = (TextView)findViewById(R.id.path_text);
        // The underlined path reads as a link, and tapping it copies the path.
        pathText.setPaintFlags(pathText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        pathText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                String text = currentPath;
                // Copies currentPath, not the label text; the catch ignores a missing clipboard
                // class.
                if (text.equals("Home"))
                    return;

                try {
                    ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("path", text);
                    clipboard.setPrimaryClip(clip);
                    showResToast(R.string.path_copy_to_clipboard);
                } catch (NoClassDefFoundError e) {}
            }

        });

        // Created after dateStyle is read, because the adapter constructor applies it.
        fileAdapter = new FileListAdapter(TIVFileListActivity.this);

        pathText.setText(currentPath);
        listView.setAdapter(fileAdapter);

        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        // 첫 파일 리스트 채우기
        if (currentPath.isEmpty())
            setHomeMode(true, null);
        else {
            // true means the list was filled synchronously, so the launch file is marked now. A
            // background load marks it in FileListTask.onPostExecute instead.
            if (loadDirectory(currentPath, fileItems, sortOrder, fileTypeFilter, true, true)) {
                highlightPendingFile();
            }
        }

        registerForContextMenu(listView);

        // The web-novel controls exist only for premiumUser. Without it the buttons and spinners
        // below are never wired, and bookmarkManager stays null.
        if (premiumUser) {

            selectedColor = ContextCompat.getColor(this, R.color.text_normal);
            normalColor = ContextCompat.getColor(this, R.color.text_highlight);

            homeButton = (TextView)findViewById(R.id.home_button);
            backButton = (TextView) findViewById(R.id.back_button);
            refreshButton = (TextView) findViewById(R.id.refresh_button);
            sortButton = (TextView) findViewById(R.id.sort_button);
            tabFolderIcon = (ImageView)findViewById(R.id.tab_folder_icon);

            // One handler serves the five category controls. It maps the view to a category and
            // order code and ignores the control for the category already shown. It then disables
            // all five until the list reply (request 40) re-enables them, shows the matching pane
            // and sends the request.
            View.OnClickListener buttonClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    int id = v.getId();
                    String orderBy = "";
                    String category;

                    // Back and home pick web-page categories, refresh asks for NOVEL with the
                    // spinner's order code, sort sends B, and the folder icon opens search (F)
                    // without a request.
                    switch (id) {

                        case R.id.back_button:
                            category = "BOARD";
                            break;
                        case R.id.home_button:
                            category = "HOME";
                            break;
                        case R.id.refresh_button:
                            orderBy = typeCode(orderIndex);
                            category = "NOVEL";
                            break;
                        case R.id.sort_button:
                            category = "B";
                            orderBy = category;
                            break;
                        case R.id.tab_folder_icon:
                            category = "F";
                            orderBy = category;
                            break;
                        default:
                            category = orderBy;
                            break;
                    }

                    // currentCategory still holds the previous value here; it is updated only at
                    // the end.
                    if (currentCategory.equals(category))
                        return;

                    homeButton.setEnabled(false);
                    backButton.setEnabled(false);
                    refreshButton.setEnabled(false);
                    sortButton.setEnabled(false);
                    tabFolderIcon.setEnabled(false);

                    homeButton.setTextColor(normalColor);
                    backButton.setTextColor(normalColor);
                    refreshButton.setTextColor(normalColor);
                    sortButton.setTextColor(normalColor);
                    tabFolderIcon.setImageResource(R.drawable.icon_find_disable);

                    if (webView != null)
                        webView.setVisibility(View.GONE);
                    novelListView.setVisibility(View.GONE);

                    // The web-page categories show the WebView. The novel categories show the list
                    // with either the filter header or the search header, plus a reset pager.
                    switch (id) {
                        case R.id.back_button:
                        case R.id.home_button:
                            if (webView != null)
                                webView.setVisibility(View.VISIBLE);
                            break;
                        case R.id.refresh_button:
                        case R.id.tab_folder_icon:

                            // The header shows view_0139 and hides view_0138 here, and the pager
                            // starts hidden at page 1.
                            novelListView.setVisibility(View.VISIBLE);
                            hintView.findViewById(R.id.view_0139).setVisibility(View.VISIBLE);
                            hintView.findViewById(R.id.view_0138).setVisibility(View.GONE);
                            statusText.setText("1");

                            bottomBarView.setVisibility(View.INVISIBLE);
                            nextPageButton.setVisibility(View.INVISIBLE);
                            firstPageButton.setVisibility(View.INVISIBLE);
                            lastPageButton.setVisibility(View.INVISIBLE);
                            break;
                        case R.id.sort_button:
                            novelListView.setVisibility(View.VISIBLE);
                            hintView.findViewById(R.id.view_0139).setVisibility(View.GONE);
                            hintView.findViewById(R.id.view_0138).setVisibility(View.GONE);
                            break;
                        default:
                            break;
                    }

                    switch (id) {
                        case R.id.back_button:
                        case R.id.home_button: {
                            ((TextView)v).setTextColor(selectedColor);
                            findViewById(R.id.empty_text).setVisibility(View.GONE);
                            // Home loads the main web page; back loads the list page with btype -1
                            // and page 1.
                            if (id == R.id.home_button)
                                loadUrlPage(true, 0, 0);
                            else
                                loadUrlPage(false, -1, 1);

                            if (currentCategory.equals("F")) {
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
                            }

                            break;
                        }
                        // Search only prepares the field: the list is cleared, the search header
                        // shown, the buttons re-enabled because no request is pending, and the
                        // keyboard opened.
                        case R.id.tab_folder_icon: {
                            tabFolderIcon.setImageResource(R.drawable.icon_find);
                            novelItems.clear();
                            novelAdapter.notifyDataSetChanged();

                            hintView.findViewById(R.id.view_0139).setVisibility(View.GONE);
                            hintView.findViewById(R.id.view_0138).setVisibility(View.VISIBLE);

                            findViewById(R.id.empty_text).setVisibility(View.GONE);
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
                        // Refresh and sort request page 1 of their category right away.
                        default: {
                            ((TextView)v).setTextColor(selectedColor);
                            findViewById(R.id.toolbar_menu).setVisibility(View.VISIBLE);
                            findViewById(R.id.empty_text).setVisibility(View.GONE);
                            boolean allGenres = (genreIndex == 0);
                            // Spinner position 0 is the added "all genres" entry, so genreIndex -
                            // 1 maps positions onto adManager.genreNames. Position 0 passes -1
                            // together with allGenres = true.
                            bookmarkManager.requestBookList(orderBy, 1, allGenres, adManager.getGenreCode(genreIndex - 1), statusIndex, null);

                            if (currentCategory.equals("F")) {
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
                            }

                            break;
                        }
                    }

                    // Hides the pager footer; applyNovelPage shows it again when the reply has
                    // more than one page.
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

            // Prepends one entry to the genre names, so spinner position p maps to genreNames[p -
            // 1].
            String[] gArray = adManager.genreNames;
            String[] genreArray = new String[gArray.length + 1];
            genreArray[0] = "장르전체";
            for (int i = 0; i < gArray.length; i++)
                genreArray[i + 1] = gArray[i];

            novelAdapter = new NovelListAdapter(TIVFileListActivity.this, 1, novelItems, adManager, webImageLoader, null);

            LayoutInflater inflater = getLayoutInflater();
            // The header holds the filters and the search field, and the footer holds the pager.
            // The header takes list position 0, which the item click handler subtracts, and
            // neither view is selectable.
            loadMoreView = inflater.inflate(R.layout.list_load_more, null, false);
            hintView = inflater.inflate(R.layout.list_hint, null, false);
            novelListView.addHeaderView(hintView, null, false);
            novelListView.addFooterView(loadMoreView, null, false);
            loadMoreView.setVisibility(View.GONE);
            showHidden = false;

            searchField = (EditText) hintView.findViewById(R.id.search_field);
            searchButton = hintView.findViewById(R.id.search_button);

            searchField.setOnKeyListener(new View.OnKeyListener() {

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Enter starts a search on key down; returning false still lets the field
                    // handle the key.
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

            novelListView.setHeaderDividersEnabled(false);
            novelListView.setFooterDividersEnabled(false);
            novelListView.setAdapter(novelAdapter);
            novelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // 헤더 뷰를 제외한 위치
                    if (position > 0)
                        position--;

                    // Guards against a click arriving after novelItems was cleared or shortened.
                    if (novelItems.size() <= position)
                        return;

                    WebNovelItem novelItem = novelItems.get(position);

                    Intent intent = new Intent(TIVFileListActivity.this, WebNovelBookActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("BOOK", novelItem);
                    intent.putExtra("BUNDLE", bundle);

                    // Result 4128 copies the possibly changed book back into novelItems.
                    startActivityForResult(intent, 4128);
                }

            });

            genreSpinner = (Spinner) hintView.findViewById(R.id.genre_spinner);
            orderSpinner = (Spinner) hintView.findViewById(R.id.order_spinner);

            filterSpinner = (Spinner) hintView.findViewById(R.id.filter_spinner);

            // Order labels; position p is turned into a request code by typeCode(p).
            String[] orderArray = { "추천순", "인기순", "최신순" };
            ArrayAdapter<String> orderAdapter = new ArrayAdapter<String>(this, R.layout.spinner_text_item, orderArray);
            orderAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
            // This spinner holds the order choices, and orderSpinner holds the status choices.
            filterSpinner.setAdapter(orderAdapter);
            // Restores the saved order before the listener is set. The listener's orderIndex !=
            // position check then makes the restored selection send nothing.
            filterSpinner.setSelection(orderIndex);
            filterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                    // A changed order is saved, and page 1 is requested with the current genre and
                    // status filters.
                    if (orderIndex != position) {
                        orderIndex = position;

                        SharedPreferences sharedPreferences = getSharedPreferences("common", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putInt("WEB_NOVEL_ORDER_SELECT_INDEX", orderIndex);
                        editor.commit();

                        boolean allGenres = (genreIndex == 0);
                        bookmarkManager.requestBookList(typeCode(orderIndex), 1, allGenres, adManager.getGenreCode(genreIndex - 1), statusIndex, null);
                        findViewById(R.id.toolbar_menu).setVisibility(View.VISIBLE);
                        findViewById(R.id.empty_text).setVisibility(View.GONE);

                        if (showHidden) {
                            loadMoreView.setVisibility(View.GONE);
                            showHidden = false;
                        }

                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {}
            });


            // Status labels; the chosen position goes unchanged into statusIndex.
            String[] filterArray = { "연재전체", "완결", "연재중" };
            orderAdapter = new ArrayAdapter<String>(this, R.layout.spinner_text_item, filterArray);
            orderAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
            orderSpinner.setAdapter(orderAdapter);
            orderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                    if (statusIndex != position) {
                        statusIndex = position;

                        boolean allGenres = (genreIndex == 0);
                        bookmarkManager.requestBookList(typeCode(orderIndex), 1, allGenres, adManager.getGenreCode(genreIndex - 1), statusIndex, null);
                        findViewById(R.id.toolbar_menu).setVisibility(View.VISIBLE);
                        findViewById(R.id.empty_text).setVisibility(View.GONE);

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


            orderAdapter = new ArrayAdapter<String>(this, R.layout.spinner_text_item, genreArray);
            orderAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
            genreSpinner.setAdapter(orderAdapter);

            genreSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                    // A changed genre requests page 1. Position 0 sends the all flag, and the code
                    // lookup gets -1.
                    if (genreIndex != position) {
                        genreIndex = position;

                        boolean allGenres = (genreIndex == 0);
                        bookmarkManager.requestBookList(typeCode(orderIndex), 1, allGenres, adManager.getGenreCode(genreIndex - 1), statusIndex, null);
                        findViewById(R.id.toolbar_menu).setVisibility(View.VISIBLE);
                        findViewById(R.id.empty_text).setVisibility(View.GONE);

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

            // Pager controls in the footer: bottomBarView acts as previous page, alongside next,
            // first and last. All start hidden, and applyNovelPage decides which to show.
            bottomBarView = loadMoreView.findViewById(R.id.bottom_bar_view);
            nextPageButton = loadMoreView.findViewById(R.id.next_page_button);
            firstPageButton = loadMoreView.findViewById(R.id.first_page_button);
            lastPageButton = loadMoreView.findViewById(R.id.last_page_button);
            statusText = (TextView) loadMoreView.findViewById(R.id.status_text);
            statusText.setText("1");
            bottomBarView.setVisibility(View.INVISIBLE);
            nextPageButton.setVisibility(View.INVISIBLE);
            firstPageButton.setVisibility(View.INVISIBLE);
            lastPageButton.setVisibility(View.INVISIBLE);
            bottomBarView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Moves back one page when above page 1. Each pager button rebuilds the
                    // request the same way: NOVEL becomes the order code, F adds the search text,
                    // and the four buttons stay disabled until the reply arrives.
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
                        findViewById(R.id.toolbar_menu).setVisibility(View.VISIBLE);
                        findViewById(R.id.empty_text).setVisibility(View.GONE);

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

                    // No upper bound is tested here; applyNovelPage hides this button on the last
                    // page.
                    ++currentPage;
                    boolean allGenres = (genreIndex == 0);
                    String searchText = null;
                    if (currentCategory.equals("F"))
                        searchText = searchField.getText().toString();
                    String category = currentCategory;
                    if (category.equals("NOVEL"))
                        category = typeCode(orderIndex);
                    bookmarkManager.requestBookList(category, currentPage, allGenres, adManager.getGenreCode(genreIndex - 1), statusIndex, searchText);
                    findViewById(R.id.toolbar_menu).setVisibility(View.VISIBLE);
                    findViewById(R.id.empty_text).setVisibility(View.GONE);

                    bottomBarView.setEnabled(false);
                    nextPageButton.setEnabled(false);
                    firstPageButton.setEnabled(false);
                    lastPageButton.setEnabled(false);
                }

            });

            firstPageButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Jumps to page 1 when not already there.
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
                        findViewById(R.id.toolbar_menu).setVisibility(View.VISIBLE);
                        findViewById(R.id.empty_text).setVisibility(View.GONE);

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

                    // Jumps to lastPage from the latest reply, e.g. from page 3 of 9 to page 9.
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
                        findViewById(R.id.toolbar_menu).setVisibility(View.VISIBLE);
                        findViewById(R.id.empty_text).setVisibility(View.GONE);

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

        // These views form the recent list's check-mode bar, switched by BoardView's check
        // listener below.
        final View topLayout = findViewById(R.id.top_layout);
        final View bottomLayout = findViewById(R.id.bottom_layout);
        final SafeCheckBox checkBox = (SafeCheckBox)findViewById(R.id.check_box_2);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Ticks or clears every recent row at once.
                boardView.checkAll(isChecked);
            }
        });
        // BoardView gets two listeners. The check-mode listener shows the top delete bar and hides
        // the bottom layout while checking; the delete listener drops one recent record.
        boardView = new BoardView(this, new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkBox.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                topLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                bottomLayout.setVisibility(isChecked ? View.INVISIBLE : View.VISIBLE);
                // Clears the select-all box without firing its listener, so entering check mode
                // does not tick every row.
                if (isChecked)
                    checkBox.setCheckedSilently(false, false);
            }
        }, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int clickedPosition, long l) {
                DbManager dbManager = new DbManager(TIVFileListActivity.this);
                dbManager.open();
                // The final false keeps the file itself; only the record is removed.
                if (ReaderSettings.removeRecentAt(TIVFileListActivity.this, dbManager, clickedPosition,false))
                    boardView.notifyItemRemoved(clickedPosition);
                dbManager.close();
            }
        });
        // When rows show their own delete button, swipes are locked and no swipe helper is
        // attached.
        boardView.swipeLocked = TIVEasterEggActivity.isRecentListDelButtonVisible(this);
        bookListView.setAdapter(boardView);
        bookListView.addItemDecoration(new DividerDecoration(AppUtils.dpToPx(activityContext, 1), ContextCompat.getColor(activityContext, R.color.list_divider)));

        if (!TIVEasterEggActivity.isRecentListDelButtonVisible(this)) {
            SwipeActionCallback swipeActionCallback = new SwipeActionCallback(0, 4);
            swipeActionCallback.setup(this, boardView);
            new ItemTouchHelper(swipeActionCallback).attachToRecyclerView(bookListView);
            swipeActionCallback.clickListener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int actionPos, long l) {
                    // Only action 4 from the swipe helper is handled; any other action returns
                    // here.
                    if (actionPos != 4)
                        return;
                    clickedPosition = boardView.selectedPosition;

                    RecentEntry recentEntry = ReaderSettings.getRecentEntryAt(clickedPosition);
                    // A finished item, where the read index equals the page count (e.g. 120 of
                    // 120), may have its file deleted too. Types 20, 3 and 5 and negative page
                    // counts never qualify.
                    if (recentEntry.type != 20 && recentEntry.type != 3 && recentEntry.type != 5
                            && recentEntry.index == recentEntry.pageCount && recentEntry.pageCount >= 0) {
                        // 다 읽은 항목은 파일 삭제 여부를 묻는다.
                        if (ReaderSettings.isDeleteFileEnabled(activityContext)) {
                            // The dialog is built once and kept in confirmDialog; later swipes
                            // reuse it with the checkbox cleared.
                            if (confirmDialog == null) {
                                View dialogView = getLayoutInflater().inflate(R.layout.dialog_recent_delete, null);
                                TextView tvTitle = (TextView) dialogView.findViewById(R.id.tv_title);
                                tvTitle.setText(R.string.delete_recent_question_item);
                                dialogCheckBox = (CheckBox) dialogView.findViewById(R.id.dialog_check_box);

                                AlertDialog.Builder confirmDialogBuilder = new AlertDialog.Builder(TIVFileListActivity.this).setTitle(R.string.delete_recent);
                                confirmDialogBuilder.setView(dialogView);
                                confirmDialogBuilder.setPositiveButton(R.string.delete_recent_question_yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        DbManager dbManager = new DbManager(TIVFileListActivity.this);
                                        dbManager.open();
                                        boolean all = false;
                                        if (dialogCheckBox != null)
                                            all = dialogCheckBox.isChecked();
                                        // all removes the file as well, so the current folder is
                                        // reloaded to drop its row. A failed removal redraws the
                                        // swiped row instead.
                                        if (ReaderSettings.removeRecentAt(TIVFileListActivity.this, dbManager, clickedPosition,all)) {
                                            boardView.notifyItemRemoved(clickedPosition);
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
                                confirmDialogBuilder.setNegativeButton(R.string.delete_recent_question_no, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Redraws the row so it returns to place after the swipe.
                                        boardView.notifyItemChanged(clickedPosition);
                                    }
                                });

                                DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        boardView.notifyItemChanged(clickedPosition);
                                    }
                                };
                                confirmDialogBuilder.setOnCancelListener(onCancelListener);
                                confirmDialog = confirmDialogBuilder.create();
                            }

                            if (dialogCheckBox != null)
                                dialogCheckBox.setChecked(false);
                            confirmDialog.show();
                            return;
                        }
                    }

                    // Records that are not finished, or all records when file deletion is off, are
                    // removed without asking.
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
                // Counts ticked rows so an empty selection only shows a message.
                for (int i = 0; i < ReaderSettings.recentCount; ++i) {
                    recentEntry = ReaderSettings.getRecentEntryAt(i);
                    if (recentEntry != null && recentEntry.selected)
                        ++selectedCount;
                }
                if (selectedCount <= 0) {
                    showResToast(R.string.message_none_selected_file);
                    return;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(activityContext).setTitle(R.string.delete_recent);
                builder.setMessage(R.string.delete_default_question);
                builder.setNegativeButton(R.string.button_no, null);
                builder.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RecentEntry recentEntry;
                        DbManager dbManager = new DbManager(TIVFileListActivity.this);
                        dbManager.open();
                        for (int i = 0 ; i < ReaderSettings.recentCount; ++i) {
                            recentEntry = ReaderSettings.getRecentEntryAt(i);
                            if (recentEntry != null && recentEntry.selected) {
                                // After a successful removal, i steps back so the same slot is
                                // tested again, and recentCount is reread on each pass. For
                                // example, with rows 0 and 1 ticked, row 1 lands in slot 0 after
                                // the first removal and is tested next.
                                if (ReaderSettings.removeRecentAt(TIVFileListActivity.this, dbManager, i, false))
                                    --i;
                            }
                        }
                        boardView.setCheckMode(false, true);
                        dbManager.close();
                    }
                });
                builder.show();
            }
        });

        boardView.itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int clickedPosition, long l) {

                // Opens a recent item. A web-novel entry goes to its book screen; any other entry
                // is split into folder and file name, checked locally or matched to a network
                // home, and opened through openFile.
                RecentEntry recentEntry = ReaderSettings.getRecentEntryAt(clickedPosition);
                if (recentEntry == null)
                    return;

                // For type 5, the entry's path holds the book title and pageCount holds the board
                // id.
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
                fileItem.isFile = true;

                // Type 3 keeps the file name in position, and the folder is the path up to its
                // last separator, e.g. /a/b/c gives /a/b/.
                if (recentEntry.type == 3) {
                    int find = recentEntry.path.lastIndexOf(File.separator);
                    fileName = recentEntry.position;
                    workPath = recentEntry.path.substring(0, find) + File.separator;
                } else if (recentEntry.type == 20) {
                    // "?" 뒤의 내용을 떼어낸 경로에서 파일 이름과 폴더를 나눈다.
                    int find = recentEntry.path.lastIndexOf("?");
                    // For example, /books/x.zip?5 becomes /books/x.zip, giving the name x.zip and
                    // the folder /books/.
                    String actionPath = recentEntry.path.substring(0, find);
                    find = actionPath.lastIndexOf(File.separator);
                    fileName = actionPath.substring(find + 1);
                    workPath = actionPath.substring(0, find) + File.separator;
                } else {
                    // For example, /books/a.txt gives the name a.txt and the folder /books/.
                    int find = recentEntry.path.lastIndexOf(File.separator);
                    fileName = recentEntry.path.substring(find + 1);
                    workPath = recentEntry.path.substring(0, find) + File.separator;
                }

                fileItem.name = fileName;
                fileItem.kind = FileTypes.getFileType(fileName);

                if (hitem.type == 0) {
                    // A missing local file only shows a message; the recent entry stays.
                    File chkFile = new File(workPath + fileName);
                    if (!chkFile.exists()) {
                        showResToastFor(R.string.file_not_exist, Toast.LENGTH_SHORT);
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

                // 257 is the archive type openFile treats as text, which opens
                // TIVTextViewerActivity. 256 is any other non-zero type, which skips the scan and
                // opens the image viewer.
                int reqCode = (recentEntry.type == 20) ? 257 : 256;
                importFile(TIVFileListActivity.this, hitem, fileItem, workPath, recentEntry, reqCode);
            }
        };

        // Starts the lock screen when lock.txt asks for it; a failed unlock (result 4104) closes
        // this screen.
        showLockIfSet();

        // Defers initialize by 100 ms, past the end of onCreate.
        messageHandler.sendEmptyMessageDelayed(288, 100L);
    }

    /**
     * One line of the viewer's temp file, path,page,offset, which onResume turns into recent
     * entries.
     */
    public class RecentFileRecord {
        public String filePath = null;
        public int pageNumber = 0;
        public int offset = 0;
        public int fileType;

        /**
         * Needs at least three comma-separated fields; with more, the leading fields are rejoined
         * since the path may contain commas. For example, /x/a,b.pdf,12,340 gives path /x/a,b.pdf,
         * page 12 and offset 340. Fewer fields leave filePath null, and a parse failure leaves
         * fileType at 0.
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

     public NavigationView navigationView;

    /**
     * Notice version reported by the server (userData.points), stored as NOTICE_VERSION when the
     * notice is opened.
     */
    public int latestNoticeVersion = -1;
     public NetworkImageView headerImage;

     public TextView headerTitle;
     public View newIndicator;

     public ListMode listMode = ListMode.LIST_NORMAL;
     /**
      * User path from the last login, used as the drawer header image URL. It is cleared when
      * another account logs in, so the image is requested again.
      */
     public String savedUserId = "";
     public String savedUserName = "";
    /**
     * Lets onPrepareOptionsMenu request the header image only once per user.
     */
    public boolean userIdSent = false;
     /**
      * Result of startLogin, cleared when the login reply (request 4) arrives; openWebLogin
      * refuses to start while it is set.
      */
     public boolean bookmarkReady = false;
     /**
      * Counts onResume calls. The first resume skips the relogin, and the login, update and
      * unverified-account messages show only while the count is at most 1.
      */
     public int loginRetries = 0;
     /**
      * Lets onResume refresh settings only on return from a pause, not on the first start.
      */
     public boolean wasPaused = false;

	/** When set, archives are checked before opening and may ask for confirmation */
	public boolean adsEnabled = true;

    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Stops pending messages 272 and 288 so no handler touches the views after destruction. It
     * then frees the row bitmaps and drops the novel adapter's references.
     */
    public void onDestroy() {
        try {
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
            webImageLoader = null;
            System.gc();
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    /**
     * Handles a row tap: in multi-select it toggles the row's check; in normal mode it opens a
     * file or enters a folder.
     */
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        findViewById(R.id.i_path).setVisibility(View.GONE);
        if (listMode == ListMode.LIST_MULTI_SELECT) {
            // The . and .. rows are given literal names, so the reference tests below match those
            // rows and never a name read from a listing.
            FileItem i = fileItems.get(position);

            //디렉토리이거나 다음페이지 혹은 상위페이지가 아닌경우만 파일체크를 한다.
            if (i.isFile || (i.name != "." && i.name != "..")) {
                i.readable = !i.readable;
                fileAdapter.notifyDataSetChanged();
            }
        } else if (listMode == ListMode.LIST_NORMAL) {
            FileItem i = fileItems.get(position);
            if (i.isFile) {
                // Local files open directly; remote files are first downloaded to downloadDir.
                if (homeItem.type == 0)
                    openFile(i, currentPath, null, 0);
                else
                    downloadItem(i);
            } else {
                // Remembers the folder being left, for the back key.
                pendingPath = currentPath;
                if (i.name == ".") {
                    setHomeMode(true, null);
                } else {
                    if (i.name == "..") {
                        // Drops the trailing separator and one more character, then cuts after the
                        // last remaining separator. For example, /a/bb/cc/ becomes /a/bb/c and
                        // then /a/bb/.
                        currentPath = currentPath.substring(0, currentPath.length() - 2);

                        int ix = currentPath.lastIndexOf("/");
                        // With no separator left, the path falls back to rootPath.
                        if (ix < 0) {
                            currentPath = rootPath;
                        } else {
                            currentPath = currentPath.substring(0, ix + 1);
                        }
                    } else {
                        currentPath = currentPath + i.name;

                        // Remote paths get a separator only when the name lacks one; local paths
                        // always get one.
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

                    // A synchronous load is shown here; background and remote loads update the
                    // view themselves.
                    if (loadDirectory(currentPath, fileItems, sortOrder, fileTypeFilter, true, true)) {
                        pathText.setText(currentPath);
                        fileAdapter.notifyDataSetChanged();
                        listView.setSelection(0);
                    }
                }
            }
        }
    }

    /**
     * Starts multi-select with the pressed row checked, unless multi-select is already on.
     * Returning true consumes the press, so no item click follows.
     */
    public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, long id) {
        if (listMode != ListMode.LIST_MULTI_SELECT) {
            if (listMode == ListMode.LIST_NORMAL) {
                if (!isRefreshing)
                    setMultiSelectMode(true, position);
            }
        }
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

    /**
     * Uses the menu key to open the drawer instead of an options menu. It leaves multi-select,
     * opens the drawer, requests the header image once and hides the search keyboard.
     */
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (this.listMode != ListMode.LIST_NORMAL)
            this.setMultiSelectMode(false, -1);
        final DrawerLayout drawerLayout = (DrawerLayout) this.findViewById(R.id.drawer_layout);
        drawerLayout.openDrawer(3);
        drawerLayout.requestFocus();
        try {
            if(!userIdSent)  {
                if(savedUserId != null && !savedUserId.isEmpty()) {
                     headerImage.setImageUrl(savedUserId, this.webImageLoader);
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
        // 8192 (0x2000) is the storage request made in initialize. The accounts permission is
        // asked next, and a launch file inside currentPath is listed and marked again after the
        // answer.
        if (requestCode == 8192) {
            requestAccountPermission();
            if (clipboardActive && clipboardPath != null && clipboardPath.startsWith(currentPath) && this.loadDirectory(currentPath, this.fileItems, this.sortOrder, this.fileTypeFilter, true, true))
                this.highlightPendingFile();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onResume() {
        super.onResume();

        // Rereads the setting that decides whether openFile asks about archives first.
        adsEnabled = ReaderSettings.isAutoRecompressEnabled(this);

        // From the second resume on, a premium user is logged in again. A stored account with an
        // empty email logs in as a guest; otherwise the stored email and password are used.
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
        if (wasPaused) {
            this.wasPaused = false;

            // Applies a changed date style to the file rows.
            int format = ReaderSettings.getDateFormat(this);
            if (this.dateStyle != format) {
                this.dateStyle = format;
                this.fileAdapter.setDateStyle(this.dateStyle, true);
            }

            // Adds or removes the web tab when the setting changed. Removing it while it is shown
            // moves to the file tab; re-adding it at position 1 reloads the main page.
            boolean hidden = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_set_web_novel_hidden", false);
            if (this.webNovelHidden != hidden) {
                this.webNovelHidden = hidden;
                if (this.webNovelHidden) {
                    tabLayout.removeTab(tabItems[1]);
                    if (this.selectedTab == 1)
                        tabItems[0].select();
                } else {
                    tabItems[1] = tabLayout.newTab();
                    tabItems[1].setIcon(R.drawable.ic_weblink);
                    tabItems[1].setTag(1);
                    tabItems[1].setText(R.string.web_link);
                    tabLayout.addTab(tabItems[1], 1);
                    loadUrlPage(true, 0, 0);
                }
            }

            // Reads the viewer's temp file, at the path openFile sent as DB_FILE. Every line must
            // be valid or nothing is used, and the file is deleted afterwards either way.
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

                    while (line != null) {
                        line = reader.readLine();
                        if (line != null) {
                            RecentFileRecord record = new RecentFileRecord(line);
                            valid = false;
                            // A line is valid only with a path, a positive page and offset, a PDF
                            // or TIFF type (6 or 7) and an existing file. Any other line ends
                            // reading with valid false.
                            if (record.filePath != null && record.pageNumber > 0 && record.offset > 0) {
                                int ft = record.fileType;
                                if (ft == 6 || ft == 7) {
                                    File f = new File(record.filePath);
                                    valid = f.exists();
                                }
                            }
                            if (!valid)
                                break;

                            // A later line for the same path replaces the earlier one, so each
                            // file appears once with its last state.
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

                    reader.close();

                    try {
                        tempFile.delete();
                    } catch (Exception ignored) {
                    }

                    // A single record is stored directly, with page going into position and index
                    // and offset into pageCount. Several records go to ItemProgressTask in the
                    // background.
                    if (valid && records.size() > 0)
                        if (records.size() == 1) {
                            DbManager history = new DbManager(this);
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
                            // The board is redrawn right here, so the dirty flag is cleared.
                            ReaderSettings.historyDirty = false;
                             boardView.notifyDataSetChanged();
                        } else
                            new ItemProgressTask(this).execute(records);
                } catch (Exception ignored) {
                }
            }

            // After the account screen, a different user path clears the header image so it loads
            // again, and a different name updates the header title.
            if (this.accountChanged) {
                this.accountChanged = false;
                if (ApiClient.isLoggedIn()) {
                    if (!this.savedUserId.equals(ApiClient.getUserPath())) {
                        this.savedUserId = "";
                        this.userIdSent = false;
                    }
                    if (!this.savedUserName.equals(ApiClient.getUserName())) {
                        this.savedUserName =ApiClient.getUserName();
                        this.headerTitle.setText(this.savedUserName);
                    }
                }
            }

            // A recent list changed elsewhere is redrawn when the recent tab is showing.
            if (this.selectedTab == 2 && ReaderSettings.historyDirty) {
                ReaderSettings.historyDirty = false;
                 boardView.notifyDataSetChanged();
            }
        }
    }

    public void onStart() {
        super.onStart();
    }

    /**
     * On focus, loads the saved brightness once and measures the screen offsets once per instance.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (this.savedBrightness == -100) {
            this.savedBrightness = ReaderSettings.brightness;

            // For example, 200 becomes 200 / 255 ≈ 0.78 as window brightness.
            if (this.savedBrightness > 0 && this.savedBrightness <= 255) {
                Window window = this.getWindow();
                WindowManager.LayoutParams attributes = this.getWindow().getAttributes();
                attributes.screenBrightness = (float) this.savedBrightness / 255.0F;
                window.setAttributes(attributes);
            } else {
                this.savedBrightness = -1;
            }
        }

        // Measures how far the root view falls short of the display height and stores it in
        // cachedFlags, with the visible frame's top in defaultLimit. A result of 0 keeps the test
        // true, so the measurement runs again on the next focus change.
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
            // Flags a display size reported in the other orientation than the view's, e.g. a
            // 2340x1080 display against a 1080x2200 view.
            if (screenWidth != width && !((height <= width || screenHeight >= screenWidth) && (height >= width || screenHeight <= screenWidth)))
                rotated = 1;

            int offset;
            // The offset uses the display side that matches the view's height. A 1080x2340 display
            // against a 2200-high view gives 140, and the rotated case above gives 2340 - 2200 =
            // 140 as well.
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

    /**
     * Starts LockActivity when the first line of the private lock.txt file has 5 characters
     * starting with 1. The other 4 characters are passed as PASSWORD, so 11234 passes 1234. A
     * missing file means no lock, and a non-numeric line is caught.
     */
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
            if (strText != null && strText.length() == 5) {
                if (strText.substring(0, 1).equals("1")) {
                    // Parsing the whole line checks that it is numeric; with a leading 1 the value
                    // is always positive.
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
        return result;
    }

    /**
     * Marks and scrolls to the launch file once its folder has been filled synchronously. The
     * minimum of 3 rows allows for the . and .. rows plus the file.
     */
    public final void highlightPendingFile() {
        int itemIx = 0;
        if (clipboardActive && clipboardPath != null && fileItems.size() >= 3) {
            File file = new File(clipboardPath);
            if (file.getParentFile() != null && (file.getParentFile().getAbsolutePath() + File.separator).equals(currentPath)) {
                // The launch file is handled only once: both fields are cleared before the search.
                clipboardActive = false;
                clipboardPath = null;
                String name = file.getName();
                for (int i = 0; i < fileItems.size(); ++i) {
                     FileItem item = fileItems.get(i);
                    if (item.name.equals(name)) {
                        item.writable = true;
                        itemIx = i;
                        break;
                    }
                }

                // A name not found leaves itemIx at 0, so no scroll happens below.
                fileAdapter.notifyDataSetChanged();
                if (itemIx >= 0) {
                    final int selection = itemIx;
                    listView.post(new Runnable() {
                        public void run() {
                            try {
                                // Scrolls only when the row lies below the visible part, placing
                                // it near the bottom. With a 1000-pixel list and rows 0..9
                                // visible, rows count as 100 pixels high, and the row is put 900
                                // pixels from the top.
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

    /**
     * Removes the last-read mark after a file is opened. It scans only when FileListTask marked a
     * row, and redraws only if a row was still marked.
     */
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
                        if (changed)
                            fileAdapter.notifyDataSetChanged();
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * readable serves as the multi-select check of a row.
     */
    public final int countSelected() {
        int count = 0;
        for (FileItem item : fileItems) {
            if (item.readable)
                count++;
        }

        return count;
    }

    /**
     * Home view: used share of storage A (homePaths[0]) and B (homePaths[1]) as a circle graph,
     * with the used and total sizes. A missing path or a failed StatFs shows 0 GB and 0%.
     */
    public final void updateStorageGraphs() {
        int[] graphIds = {R.id.storage_a_graph, R.id.storage_b_graph};
        int[] sizeIds = {R.id.storage_a_size, R.id.storage_b_size};
        for (int i = 0; i < 2; i++) {
            long total = 0L;
            long free = 0L;
            try {
                if (homePaths[i] != null && !homePaths[i].isEmpty() && new File(homePaths[i]).isDirectory()) {
                    StatFs stat = new StatFs(homePaths[i]);
                    total = StorageInfo.getTotalBytes(stat);
                    free = StorageInfo.getAvailableBytes(stat);
                }
            } catch (Exception e) {
            }
            // For example, 64 GB total and 16 GB free give (48 × 100) / 64 = 75%. The size line
            // divides bytes by 1073741824 (2^30), showing 48.00 / 64.00 GB.
            int percent = total > 0L ? (int) ((total - free) * 100L / total) : 0;
            CircleGraph graph = (CircleGraph) findViewById(graphIds[i]);
            graph.clearSegments();
            graph.addSegment(percent, 0xff4a90d9);
            graph.setText(percent + "%");
            graph.invalidate();
            ((TextView) findViewById(sizeIds[i])).setText(String.format("%.2f / %.2f GB",
                    (total - free) / 1073741824f, total / 1073741824f));
        }
    }

    /**
     * Asks for the accounts permission that the web features' sign-in uses.
     */
    public final void requestAccountPermission() {
        // Only premium users are asked, with request code 8193.
        if (premiumUser) {
            AppUtils.requestMissingPermissions(this, new String[] {"android.permission.GET_ACCOUNTS"}, 8193);
        }
    }

    /**
     * Renames go one at a time: each rename result (request 4099) opens the rename screen for the
     * next queued item.
     */
    public final Vector<FileItem> renameQueue = new Vector<>();

    /**
     * Queues the selected items and opens the rename screen for the first of them.
     */
    public static void renameSelected(TIVFileListActivity owner) {
        // requireSelection shows a message and returns 0 when nothing is checked.
        if (owner.requireSelection(R.string.topmenu_rename) > 0) {
            owner.renameQueue.clear();
            for (FileItem fi : owner.fileItems) {
                if (fi.readable) {
                    owner.renameQueue.add(fi);
                }
            }
            // Multi-select is left before the first rename screen opens.
            owner.setMultiSelectMode(false, -1);
            owner.processPasteQueue();
        }
    }

    /**
     * Takes the first queued item and opens the rename screen for it (MODE 0, request 4099). An
     * empty queue does nothing, which ends the chain.
     */
    public final void processPasteQueue() {
        if (renameQueue.size() > 0) {
            FileItem item = renameQueue.remove(0);
            Intent intent = new Intent(this, TIVRenameActivity.class);
            intent.putExtra("HOME", homeItem);
            intent.putExtra("FILENAME", item.name);
            intent.putExtra("FILEPATH", currentPath);
            intent.putExtra("IS_FILE", item.isFile);
            intent.putExtra("MODE", 0);
            startActivityForResult(intent, 4099);
        }
    }

    /**
     * Reloads the home list from the home table after the home editor changed it.
     */
    public final void refreshHome() {
        // Unlike onCreate, this adds no default entries when the table is empty.
        homeItems.clear();
        DbManager dbManager = new DbManager(this);
        dbManager.open();
        Cursor cursor = dbManager.query("SELECT order_no, home_type, title, path, ip, id, pw, charset, port, anonymous, passive"
                + " FROM home ORDER BY order_no");
        for (boolean more = cursor.moveToFirst(); more; more = cursor.moveToNext()) {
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
        }
        cursor.close();
        dbManager.close();
        homeAdapter.notifyDataSetChanged();
    }

    /**
     * Searches the web-novel catalogue for the search field's text; the category buttons stay
     * disabled until the list reply (request 40) arrives. Text of spaces only is ignored.
     */
    public static void startSearch(TIVFileListActivity activity) {
        String keyword = activity.searchField.getText().toString();
        // Spaces are removed before the length test, so text of only spaces sends nothing.
        if (keyword.replace(" ", "").length() > 0) {
            activity.refreshButton.setEnabled(false);
            activity.sortButton.setEnabled(false);
            activity.backButton.setEnabled(false);
            activity.homeButton.setEnabled(false);
            activity.tabFolderIcon.setEnabled(false);
            activity.findViewById(R.id.toolbar_menu).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.empty_text).setVisibility(View.GONE);
            // Requests page 1 of category F with the current genre and status filters and the
            // keyword.
            activity.currentPage = 1;
            activity.bookmarkManager.requestBookList("F", 1, activity.genreIndex == 0,
                    activity.adManager.getGenreCode(activity.genreIndex - 1), activity.statusIndex, keyword);
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(activity.searchField.getWindowToken(), 0);
        }
    }

    /**
     * Hides the select bar once its slide-out animation ends.
     */
    public Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // setSelectBarVisible(false) runs only here, after the slide-out, so the bar stays
            // visible while it animates away.
            if (animation == slideOutAnim) {
                setSelectBarVisible(false);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    /**
     * 288: the deferred start-up work (initialize), posted at the end of onCreate. 258: redraws
     * the file list after the multi-select mode changed. 272: a board page still loading after 15
     * seconds is stopped and the error text shown.
     */
    public final Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // 288 is posted by onCreate and 258 by setMultiSelectMode.
            if (msg.what == 288) {
                initialize(TIVFileListActivity.this);
            } else if (msg.what == 258) {
                fileAdapter.notifyDataSetChanged();
            } else if (msg.what == 272 && webView != null) {
                webView.stopLoading();
                emptyText.setText(R.string.msg_webview_error);
                emptyText.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Counts checked rows that are folders; showCompressDialog compares it with countSelected.
     */
    public final int countSelectedFolders() {
        int count = 0;
        for (FileItem item : fileItems) {
            if (item.readable && !item.isFile)
                count++;
        }
        return count;
    }

    /**
     * Returns the checked count, showing the message for the given menu label when it is 0.
     */
    public static int getFileTypeIndex(TIVFileListActivity activity, int index) {
        return activity.requireSelection(index);
    }

    /**
     * Static entry points for the listener classes that hold only the activity.
     */
    public static void openNotice(TIVFileListActivity activity, int command) {
        activity.openNoticeWeb(command);
    }

    public static void selectTabOf(TIVFileListActivity activity, int tab) {
        activity.selectTab(tab);
    }

    /**
     * Writes the keys that onCreate reads back, one per filter slot.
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

    /**
     * Opens the notice page in WebActivity. A command of 0 or more opens that notice through API
     * URL 104 with #NOTICE_ID replaced; a negative one opens the list (102). The notice marker is
     * then cleared and latestNoticeVersion saved as seen.
     */
    public final void openNoticeWeb(int command) {
        Intent intent = new Intent(this, WebActivity.class);
        if (command >=0)
        intent.putExtra("URL",  bookmarkManager.getApiUrl(this, 104).replace("#NOTICE_ID", "" + command));
        else
            intent.putExtra("URL", bookmarkManager.getApiUrl(this, 102));
        intent.putExtra("TITLE", this.getResources().getString(R.string.action_home_notice));
        this.startActivity(intent);
        this.newIndicator.setVisibility(View.GONE);
        this.navigationView.getMenu().getItem(0).setTitle(R.string.action_home_notice);
        lastUnreadCount = latestNoticeVersion;
        SharedPreferences.Editor editor = this.getSharedPreferences("common", Context.MODE_PRIVATE).edit();
        editor.putInt("NOTICE_VERSION", this.latestNoticeVersion);
        editor.commit();
    }

    /**
     * Shows one of the three panes and saves the choice. Leaving the file tab ends multi-select
     * without the slide animation, and leaving the recent tab ends its check mode. Entering the
     * recent tab redraws it if the history changed.
     */
    public final void selectTab(int tabIndex) {
        if (selectedTab != tabIndex) {
            selectedTab = tabIndex;
            SharedPreferences.Editor editor = this.getSharedPreferences("common", Context.MODE_PRIVATE).edit();
            editor.putInt("SELECTED_TAB_ID", this.selectedTab);
            editor.commit();
            // Each pane starts as GONE, and only the selected one becomes visible.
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
            // Multi-select is reset directly rather than through setMultiSelectMode, so no
            // animation or delayed redraw starts.
            if (this.listMode == ListMode.LIST_MULTI_SELECT && this.selectedTab != 0) {
                this.listMode = ListMode.LIST_NORMAL;
                this.fileAdapter.setMode(this.listMode, 0);
                this.isRefreshing = false;
                this.setSelectBarVisible(false);
            }

            if (this.selectedTab != 2 &&  boardView != null &&  boardView.checkMode)
                 boardView.setCheckMode(false, true);

            if (this.selectedTab == 2 && ReaderSettings.historyDirty) {
                ReaderSettings.historyDirty = false;
                if (boardView != null)
                    boardView.notifyDataSetChanged();
            }
        }
    }

    /**
     * Forwards to openFile with fileItem, path and recentEntry, passing i as the archive type.
     */
    public static void importFile(TIVFileListActivity activity, HomeItem item, FileItem fileItem, String path, RecentEntry recentEntry, int i) {
        activity.openFile(fileItem, path, recentEntry, i);
    }

    /**
     * Opens ItemEditDialog for a new home entry of the given type, or for the entry at ix. A new
     * entry gets the next order number: orders 0, 1 and 4 give 5, and an empty list gives 0.
     */
    public final void editHomeItem(final boolean isNew, final int type, final int ix) {
        ItemEditDialog dialog = new ItemEditDialog(this);
        if (isNew) {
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
                    if (!confirmed)
                        return;

                    // The new entry is shown only when the dialog confirmed and reports it added.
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
                    // Refreshes the row at the adapter's selectedPosition, not at ix, whatever the
                    // dialog reports.
                    homeAdapter.notifyItemChanged(homeAdapter.selectedPosition);
                }
            });
        }
    }
    /**
     * True after the last SMB or FTP listing succeeded; setMultiSelectMode refuses to start on a
     * remote source while it is false.
     */
    public boolean canEdit;

    /**
     * Checkbox of the clear-history dialog; ticking it also deletes the files.
     */
    public CheckBox dontAskAgainBox = null;
    /**
     * Working copy of fileTypeFilter while the filter dialog is open, so Cancel leaves the real
     * filters untouched.
     */
    public boolean[] tempFilterFlags = {true, true, true, true, true, true, true};

    // Items picked for copy, with the folder they came from
    public Vector<FileItem> clipboardEntries = new Vector<>();
    /**
     * Folder the clipboard items came from, taken from currentPath when copying or cutting.
     */
    public String clipboardDir = "";
    /**
     * NONE, COPY or CUT; a finished cut sets it back to NONE in onResult.
     */
    public ClipOperation clipboardAction = ClipOperation.NONE;

    // Multi-select views
    public LinearLayout contentLayout = null;

    /**
     * Runs a drawer or menu command by number: 0 settings, 1 brightness (4097), 2 clear reading
     * history, 3 and 4 file search (4101), 5 sort order, 6 file-type filter.
     */
    public final void runMenuAction(int item) {
        switch (item) {
            case 0:
                Intent intent2 = new Intent(this, TIVSettingPrefActivity.class);
                intent2.putExtra("CALL_TYPE", 1);
                startActivity(intent2);
                return;
            case 1:
                Intent intent3 = new Intent(this, TIVSetBrightnessActivity.class);
                startActivityForResult(intent3, 4097);
                return;
            case 2:
                // With file deletion enabled, the user confirms and may delete the files too.
                // Otherwise the history is cleared at once and the files are kept.
                if (ReaderSettings.isDeleteFileEnabled(activityContext)) {
                    // Delete check checkbox popup
                    getApplicationContext();
                    View layout = getLayoutInflater().inflate(R.layout.dialog_check1, null);
                    TextView text = (TextView) layout.findViewById(R.id.text);
                    text.setText(R.string.delete_record_checkmsg);
                    dontAskAgainBox = (CheckBox) layout.findViewById(R.id.checkBox);

                    AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.delete_record_title);
                    builder.setView(layout);
                    builder.setPositiveButton(R.string.delete_recent_question_yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    DbManager db = new DbManager(TIVFileListActivity.this);
                                    db.open();
                                    boolean checked = dontAskAgainBox != null && dontAskAgainBox.isChecked();
                                    if (ReaderSettings.clearHistory(TIVFileListActivity.this, db, checked)) {
                                        if (selectedTab == 2) {
                                            ReaderSettings.historyDirty = false;
                                            boardView.notifyDataSetChanged();
                                        }
                                        // Deleted files leave the current folder list only through
                                        // this reload.
                                        if (checked && loadDirectory(currentPath, fileItems, sortOrder, fileTypeFilter, true, false)) {
                                            fileAdapter.notifyDataSetChanged();
                                        }
                                    }
                                    db.close();
                                    showResToast(R.string.delete_record_finish);
                                }
                            }
                    );
                    builder.setNegativeButton(R.string.delete_recent_question_no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }
                    );
                    builder.create().show();
                } else {
                    DbManager db = new DbManager(this);
                    db.open();
                    if (ReaderSettings.clearHistory(this, db, false) && selectedTab == 2) {
                        ReaderSettings.historyDirty = false;
                        boardView.notifyDataSetChanged();
                    }
                    db.close();
                }
                return;
            case 3:
            case 4:
                Intent intent4 = new Intent(this, TIVFileFindActivity.class);
                startActivityForResult(intent4, 4101);
                return;
            case 5:
                AlertDialog.Builder builder3 = new AlertDialog.Builder(this).setTitle(R.string.setting_filelist_sort_title);
                int curOrder = sortOrder;
                DialogInterface.OnClickListener sortListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Picking the current order just closes the dialog; a new one reloads the
                        // folder and is saved.
                        if (sortOrder != which) {
                            sortOrder = which;
                            if (loadDirectory(currentPath, fileItems, sortOrder, fileTypeFilter, true, false)) {
                                fileAdapter.notifyDataSetChanged();
                            }
                            saveFilterSettings(TIVFileListActivity.this);
                        }
                        dialog.cancel();
                    }
                };
                // Single-choice list of sort orders
                builder3.setSingleChoiceItems(R.array.setting_filelist_sort_list, curOrder, sortListener);
                builder3.create().show();
                return;
            case 6:
                // Copies the filters into the working array, which the dialog edits in place.
                for (int i = 0; i < tempFilterFlags.length; i++) {
                    tempFilterFlags[i] = fileTypeFilter[i];
                }
                AlertDialog.Builder builder2 = new AlertDialog.Builder(this).setTitle(R.string.setting_filelist_filtering_title);
                boolean[] curFilters = tempFilterFlags;
                DialogInterface.OnMultiChoiceClickListener filterListener = new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        if (which >= 0 && which < tempFilterFlags.length) {
                            tempFilterFlags[which] = isChecked;
                        }
                    }
                };
                // Multi-choice list of file type filters
                builder2.setMultiChoiceItems(R.array.setting_filelist_filter_list, curFilters, filterListener);
                builder2.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        boolean changed = false;
                        // Applies and saves only when at least one slot differs, so turning PDF
                        // off and back on changes nothing.
                        for (int i = 0; i < tempFilterFlags.length; i++) {
                            if (tempFilterFlags[i] != fileTypeFilter[i]) {
                                changed = true;
                                break;
                            }
                        }

                        if (changed) {
                            for (int i = 0; i < tempFilterFlags.length; i++) {
                                fileTypeFilter[i] = tempFilterFlags[i];
                            }

                            if (loadDirectory(currentPath, fileItems, sortOrder, fileTypeFilter, true, false)) {
                                fileAdapter.notifyDataSetChanged();
                            }

                            saveFilterSettings(TIVFileListActivity.this);
                        }
                    }
                });
                builder2.setNegativeButton(R.string.cancel, null);
                builder2.create().show();
                return;
            default:
                break;
        }
    }

    /**
     * Enters or leaves multi-select. Entering first checks the source: a local folder must be
     * writable or reachable through the saved storage tree, and a remote one needs a successful
     * listing. The adapter then clears all checks and ticks selectedIndex.
     */
    public final void setMultiSelectMode(boolean enableMulti, int selectedIndex) {
        // contentLayout is set in initialize; until then no mode change happens.
        if (contentLayout == null) {
            return;
        }

        if (enableMulti) {
            int type = homeItem.type;
            if (type == 0) {
                // On Lollipop and above, a folder under the external root with no saved tree URI
                // asks for the tree instead when that root exists, and multi-select is not
                // entered.
                if (AppUtils.isLollipop() && AppUtils.isUnderRootPath(currentPath) && !FileOps.loadTreeUri(this)) {
                    String extPath = AppUtils.getRootPath();
                    if (extPath != null && !extPath.isEmpty() && new File(extPath).exists()) {
                        showDocumentTreeDialog(false);
                        return;
                    }
                }
                // Paths under the external root are written through the document tree
                if (!new File(currentPath).canWrite()
                        && !(AppUtils.isLollipop() && AppUtils.isUnderRootPath(currentPath))) {
                    showResToast(R.string.message_readonly);
                    return;
                }
                // Local sources show the delete, clear and paste buttons; remote sources hide
                // them.
                findViewById(R.id.deleteButton).setVisibility(View.VISIBLE);
                findViewById(R.id.clearButton).setVisibility(View.VISIBLE);
                findViewById(R.id.pasteButton).setVisibility(View.VISIBLE);
            } else if (type == 2 || type == 1) {
                if (!canEdit) {
                    showResToast(R.string.message_readonly);
                    return;
                }
                findViewById(R.id.deleteButton).setVisibility(View.GONE);
                findViewById(R.id.clearButton).setVisibility(View.GONE);
                findViewById(R.id.pasteButton).setVisibility(View.GONE);
            }
        }

        // Replaces any pending 258, so the list redraws once, 300 ms after the last change.
        messageHandler.removeMessages(258);
        messageHandler.sendEmptyMessageDelayed(258, 300L);

        if (enableMulti) {
            listMode = ListMode.LIST_MULTI_SELECT;
            isRefreshing = true;
            setSelectBarVisible(true);
            // The bar is shown before it slides in. On leaving, the animation listener hides it
            // after the slide-out.
            contentLayout.startAnimation(slideInAnim);
        } else {
            listMode = ListMode.LIST_NORMAL;
            isRefreshing = false;
            contentLayout.startAnimation(slideOutAnim);
        }

        fileAdapter.setMode(listMode, selectedIndex);
    }

    public final void setSelectBarVisible(boolean visible) {
        LinearLayout layout = contentLayout;
        if (layout == null) {
            return;
        }
        // Showing the bar clears the select-all box without firing it and swaps the close button's
        // icon.
        if (visible) {
            layout.setVisibility(View.VISIBLE);
            contentLayout.bringToFront();
            ((SafeCheckBox) findViewById(R.id.vcbAll)).setCheckedSilently(false, false);
            closeButton.setImageResource(R.drawable.com_popbox_menu_close_z);
        } else {
            layout.setVisibility(View.GONE);
            closeButton.setImageResource(R.drawable.com_popup_menu_close_o);
        }
    }

    public static void openWebLogin(TIVFileListActivity owner, boolean askLogin) {
        // While login runs, a message asks the user to retry. Otherwise WebUserActivity opens with
        // the current paths, and accountChanged makes onResume refresh the header.
        if (owner.bookmarkReady) {
            owner.showTextToast("로그인중입니다.\n잠시후 시도해주세요.");
        } else {
            Intent intent = new Intent(owner, WebUserActivity.class);
            intent.putExtra("PATH", currentPath);
            intent.putExtra("EXT_ROOT", currentDirName);
            intent.putExtra("PATH_ROOT", rootPath);
            intent.putExtra("ONLY_LOGIN", askLogin);
            owner.startActivity(intent);
            owner.accountChanged = true;
        }
    }

    public static void copySelectedItems(TIVFileListActivity owner) {
        // Keeps the checked FileItem objects together with their source and folder, then leaves
        // multi-select; nothing is copied until the paste.
        int size = owner.requireSelection(R.string.menu_copy);
        if (size > 0) {
            owner.clipboardEntries.clear();
            for (int i = 0; i < owner.fileItems.size(); i++) {
                FileItem fi = owner.fileItems.get(i);
                if (fi.readable) {
                    owner.clipboardEntries.add(fi);
                }
            }

            owner.clipboardHome.copyFrom(owner.homeItem);
            owner.clipboardDir = currentPath;
            owner.clipboardAction = ClipOperation.COPY;
            owner.setMultiSelectMode(false, -1);
            owner.showResToastFor(R.string.message_copy_done, Toast.LENGTH_LONG);
        }
    }

    /**
     * Like copySelectedItems, but the items are moved when pasted.
     */
    public static void cutSelectedItems(TIVFileListActivity owner) {
        if (owner.requireSelection(R.string.msg_cut) > 0) {
            owner.clipboardEntries.clear();
            for (int i = 0; i < owner.fileItems.size(); i++) {
                FileItem fi = owner.fileItems.get(i);
                if (fi.readable) {
                    owner.clipboardEntries.add(fi);
                }
            }
            owner.clipboardHome.copyFrom(owner.homeItem);
            owner.clipboardDir = currentPath;
            owner.clipboardAction = ClipOperation.CUT;
            owner.setMultiSelectMode(false, -1);
        }
    }

    /**
     * Asks before pasting the clipboard into the current folder; PasteConfirmListener runs the
     * copy or move.
     */
    public static void pasteClipboard(TIVFileListActivity owner) {
        if (owner.clipboardAction == ClipOperation.NONE || owner.clipboardEntries.isEmpty()) {
            owner.showResToast(R.string.nothing_to_paste);
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(owner).setTitle(R.string.msg_paste);
        builder.setMessage(currentPath);
        builder.setPositiveButton(R.string.ok, new PasteConfirmListener(owner));
        builder.setNegativeButton(R.string.no, null);
        builder.show();
    }

    /**
     * Counts checked rows. When none is checked, it shows the menu label in brackets followed by
     * the no-file message.
     */
    public final int requireSelection(int menuResId) {
        int count = countSelected();
        if (count <= 0) {
            var msg = "[" + getResources().getString(menuResId) + "] " + getResources().getString(R.string.message_nofileselected);
            showTextToast(msg);
        }
        return count;
    }

    /**
     * Shows one page of the web-novel list from a JSON reply. A null reply, or a result other than
     * 1, empties the list and shows the network error text. Otherwise the page, total pages and
     * items are read, and the footer buttons are set for that page.
     */
    public final void applyNovelPage(String resultValue) throws JSONException {
        findViewById(R.id.loading).setVisibility(View.GONE);
        TextView tvNodata = (TextView) findViewById(R.id.list_nodata);
        if (resultValue == null) {
            novelItems.clear();
            novelAdapter.notifyDataSetChanged();
            tvNodata.setText(R.string.network_error_title);
            tvNodata.setVisibility(View.VISIBLE);
            return;
        }
        JSONObject rootObj = new JSONObject(resultValue);
        int resultCode = rootObj.getInt("result");
        if (resultCode != 1) {
            novelItems.clear();
            novelAdapter.notifyDataSetChanged();
            tvNodata.setText(R.string.network_error_title);
            tvNodata.setVisibility(View.VISIBLE);
            return;
        }

        JSONObject dataObj = rootObj.getJSONObject("data");
        // type and total_qty must be present, since org.json's getString and getInt throw when a
        // key is missing.
        dataObj.getString("type");
        dataObj.getInt("total_qty");
        currentPage = dataObj.getInt("page");
        int totalPages = dataObj.getInt("total_page");
        lastPage = totalPages;
        JSONArray itemsArray = dataObj.getJSONArray("list");
        novelItems.clear();
        System.gc();
        int length = itemsArray.length();
        for (int i = 0; i < length; i++) {
            JSONObject itemObj = itemsArray.getJSONObject(i);
            var item = new WebNovelItem();
            item.parseJson(itemObj);
            novelItems.add(item);
        }

        // The footer appears once for any category except B when there is more than one page. B is
        // assigned from a literal by the sort button, so the reference test matches it.
        if (currentCategory != "B" && !showHidden &&
                totalPages > 1 && length > 0) {
            loadMoreView.setVisibility(View.VISIBLE);
            showHidden = true;
        }

        novelAdapter.notifyDataSetChanged();

        // An empty page shows the no-content text and hides the footer.
        if (length <= 0) {
            tvNodata.setText(R.string.network_error_nocontent);
            tvNodata.setVisibility(View.VISIBLE);
            if (showHidden) {
                loadMoreView.setVisibility(View.GONE);
                showHidden = false;
            }
        } else {
            tvNodata.setVisibility(View.GONE);
            String pageText = currentPage + " / " + totalPages;
            statusText.setText(pageText);
            bottomBarView.setEnabled(true);
            nextPageButton.setEnabled(true);
            firstPageButton.setEnabled(true);
            lastPageButton.setEnabled(true);

            // With one page, all four buttons are hidden. Otherwise previous and next show when a
            // page exists before or after, and first and last only with three or more pages. Page
            // 2 of 5 shows all four; page 1 of 2 shows only next.
            if (lastPage <= 1) {
                bottomBarView.setVisibility(View.INVISIBLE);
                nextPageButton.setVisibility(View.INVISIBLE);
                firstPageButton.setVisibility(View.INVISIBLE);
                lastPageButton.setVisibility(View.INVISIBLE);
            } else {
                bottomBarView.setVisibility(currentPage > 1 ? View.VISIBLE : View.INVISIBLE);
                nextPageButton.setVisibility(currentPage < totalPages ? View.VISIBLE : View.INVISIBLE);
                if (lastPage >= 3) {
                    firstPageButton.setVisibility(currentPage > 1 ? View.VISIBLE : View.INVISIBLE);
                    lastPageButton.setVisibility(currentPage < totalPages ? View.VISIBLE : View.INVISIBLE);
                } else {
                    firstPageButton.setVisibility(View.INVISIBLE);
                    lastPageButton.setVisibility(View.INVISIBLE);
                }
            }

            if (novelItems.size() > 0) {
                novelListView.setSelection(0);
            }
        }
    }

    /**
     * Latest background listing; starting a new load marks the old one cancelled so its results
     * are dropped.
     */
    public FileListTask loadTask = null;

    /**
     * Fills results with the folder at path. Returns true only when the list was filled
     * synchronously, and the caller then refreshes the adapter. false means a background or remote
     * load that refreshes the list itself.
     */
    public final boolean loadDirectory(String path, Vector<FileItem> results, int sortMode, boolean[] filters,
                                  boolean showParent, boolean selectFirst) {
        // Resets the mark left by an earlier first load's last-read file.
        hasSelectedFile = false;

        if (homeItem.type == 0) {
            // 루트 파일 카운트
            File[] files = new File(path).listFiles();

            // 이전에 실행되던 파일 로딩 오퍼레이션 취소
            if (loadTask != null) {
                // A running task stops only at its own tests of cancelled; it is not interrupted.
                loadTask.cancelled = true;
            }
            // Local folders go to FileListTask when selectFirst is set and they hold more entries
            // than the limit, e.g. 350 entries with sort 0 (limit 200). They also go there
            // whenever firstLoad is set; otherwise fillFileList runs on this thread.
            int limit = 200;
            if (sortMode != 0 && sortMode != 1) {
                limit = 600;
            }

            // 파일 개수가 limit를 넘거나 첫 로딩인 경우 백그라운드 스레드로 구동
            if ((files != null && files.length > limit && selectFirst) || (firstLoad && files != null)) {
                loadTask = new FileListTask();
                loadTask.currentPath = path;
                if (loadTask.currentPath.equals(File.separator)) {
                }
                loadTask.results = results;
                loadTask.sortMode = sortMode;
                loadTask.filters = filters;
                loadTask.showParent = showParent;
                loadTask.selectFirst = selectFirst;
                loadTask.execute(files);

                return false;
            } else {
                // showParent is passed for both the folder switch and the parent rows, so a list
                // without parent rows also drops folders.
                fillFileList(path, results, files, sortMode, filters, showParent, showParent);
                return true;
            }
        } else if (homeItem.type == 2) {
            pathText.setText(path);
            // 표시 경로의 앞부분을 잘라 서버 내 경로를 구함
            path = path.substring(homeItem.ip.length() + 6);

            results.clear();
            if (showParent) {
                FileItem fileItem1 = new FileItem();
                fileItem1.name = ".";
                fileItem1.isFile = false;
                results.addElement(fileItem1);

                // The .. row is left out at the home entry's own folder.
                if (!path.equals(homeItem.path)) {
                    FileItem fileItem2 = new FileItem();
                    fileItem2.name = "..";
                    fileItem2.isFile = false;
                    results.addElement(fileItem2);
                }
            }

            // Shows the parent rows while the listing thread runs.
            fileAdapter.notifyDataSetChanged();

            SmbSource smbSource = new SmbSource(homeItem);
            smbSource.completionListener = new LoadListener() {
                @Override
                public void onListResult(ConnectionStatus status, Object[] list, boolean empty) {
                    // canEdit records whether the last listing succeeded; on failure only the
                    // parent rows remain.
                    canEdit = false;
                    if (status != ConnectionStatus.SUCCESS) {
                        return;
                    }

                    canEdit = true;

                    if (list == null || list.length <= 0) {
                        return;
                    }
                    // Entries are appended to fileItems after the parent rows. Files of unknown
                    // type are skipped.
                    SmbFile[] files = (SmbFile[]) list;
                    Vector<FileItem> vfile = new Vector<>();
                    Vector<FileItem> dfile = new Vector<>();
                    for (int i = 0; i < files.length; i++) {
                        try {
                            SmbFile remoteFile = files[i];
                            int fileKind = FileTypes.defaultType;
                            if (remoteFile.isFile()) {
                                fileKind = FileTypes.getFileType(remoteFile.getName());
                                if (fileKind == FileTypes.defaultType) {
                                    continue;
                                }
                            } else if (remoteFile.getType() == 16) {
                                // 타입 16인 항목은 읽기 가능 여부를 검사하지 않음
                            } else if (!remoteFile.exists()) {
                                continue;
                            }

                            if (!fileTypeFilter[0] && fileKind == 2)
                                continue;
                            if (!fileTypeFilter[1] && fileKind == 6)
                                continue;
                            if (!fileTypeFilter[2] && fileKind == 7)
                                continue;
                            if (!fileTypeFilter[3] && fileKind == 3)
                                continue;
                            if (!fileTypeFilter[4] && fileKind == 4)
                                continue;
                            if (!fileTypeFilter[5] && remoteFile.isFile() && remoteFile.isHidden())
                                continue;
                            if (!fileTypeFilter[6] && !remoteFile.isFile() && remoteFile.isHidden())
                                continue;
                            FileItem fileItem = new FileItem();
                            // isLink carries the hidden flag, as in the local list.
                            fileItem.isLink = remoteFile.isHidden();
                            fileItem.isFile = remoteFile.isFile();
                            fileItem.name = remoteFile.getName();
                            // jcifs reports folder names with a trailing separator, e.g. docs/
                            // becomes docs, so entering the folder does not double the separator.
                            if (fileItem.isFile == false && fileItem.name.endsWith(File.separator)) {
                                if (fileItem.name.length() > 1) {
                                    fileItem.name = fileItem.name.substring(0, fileItem.name.length() - 1);
                                }
                            }
                            fileItem.size = remoteFile.length();
                            fileItem.lastModified = remoteFile.lastModified();
                            fileItem.kind = fileKind;
                            if (remoteFile.isFile()) {
                                vfile.addElement(fileItem);
                            } else {
                                dfile.addElement(fileItem);
                            }
                        } catch (Exception e) {

                        }
                    }
                    // Folders and files are sorted separately, and folders are appended first. An
                    // IllegalArgumentException from the comparator leaves them unsorted.
                    Comparator<FileItem> comp = new FileItemComparator(sortOrder);
                    try {
                        Collections.sort(vfile, comp);
                        Collections.sort(dfile, comp);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }

                    for (int i = 0; i < dfile.size(); i++) {
                        fileItems.addElement(dfile.get(i));
                    }
                    for (int i = 0; i < vfile.size(); i++) {
                        fileItems.addElement(vfile.get(i));
                    }

                    dfile.clear();
                    vfile.clear();
                    fileAdapter.notifyDataSetChanged();
                }

                @Override
                public void onResult(ConnectionStatus status, boolean empty) {
                }
            };
            smbSource.data = null;
            smbSource.status = ConnectionStatus.UNKNOWN_ERROR;
            SmbListTask listTask = new SmbListTask(smbSource, path);
            Thread thread = new Thread(listTask);
            thread.start();
        } else if (homeItem.type == 1) {
            pathText.setText(path);
            // 표시 경로의 앞부분을 잘라 서버 내 경로를 구함
            path = path.substring(homeItem.ip.length() + 6);

            results.clear();
            if (showParent) {
                FileItem fileItem1 = new FileItem();
                fileItem1.name = ".";
                fileItem1.isFile = false;
                results.addElement(fileItem1);

                // For FTP, the .. row is left out at the server root /.
                if (!path.equals(File.separator)) {
                    FileItem fileItem2 = new FileItem();
                    fileItem2.name = "..";
                    fileItem2.isFile = false;
                    results.addElement(fileItem2);
                }
            }

            fileAdapter.notifyDataSetChanged();
            findViewById(R.id.tiv_file_list_progress).setVisibility(View.VISIBLE);

            FtpSource smbSource = new FtpSource(homeItem, false);
            smbSource.completionListener = new LoadListener() {
                @Override
                public void onListResult(ConnectionStatus status, Object[] list, boolean empty) {
                    findViewById(R.id.tiv_file_list_progress).setVisibility(View.GONE);
                    canEdit = false;
                    if (status != ConnectionStatus.SUCCESS) {
                        return;
                    }

                    canEdit = true;

                    if (list == null || list.length <= 0) {
                        return;
                    }
                    FTPFile[] files = (FTPFile[]) list;
                    Vector<FileItem> vfile = new Vector<>();
                    Vector<FileItem> dfile = new Vector<>();
                    for (int i = 0; i < files.length; i++) {
                        try {
                            FTPFile remoteFile = files[i];
                            int fileKind = FileTypes.defaultType;
                            if (remoteFile.isFile()) {
                                fileKind = FileTypes.getFileType(remoteFile.getName());
                                if (fileKind == FileTypes.defaultType) {
                                    continue;
                                }
                            }

                            if (!fileTypeFilter[0] && fileKind == 2)
                                continue;
                            if (!fileTypeFilter[1] && fileKind == 6)
                                continue;
                            if (!fileTypeFilter[2] && fileKind == 7)
                                continue;
                            if (!fileTypeFilter[3] && fileKind == 3)
                                continue;
                            if (!fileTypeFilter[4] && fileKind == 4)
                                continue;

                            FileItem fileItem = new FileItem();
                            fileItem.isLink = false;
                            fileItem.isFile = remoteFile.isFile();
                            fileItem.name = remoteFile.getName();
                            if (fileItem.isFile == false && fileItem.name.endsWith(File.separator)) {
                                if (fileItem.name.length() > 1) {
                                    fileItem.name = fileItem.name.substring(0, fileItem.name.length() - 1);
                                }
                            }
                            fileItem.size = remoteFile.getSize();
                            // The modification time comes from the listing's timestamp, in
                            // milliseconds.
                            fileItem.lastModified = remoteFile.getTimestamp().getTimeInMillis();
                            fileItem.kind = fileKind;
                            if (remoteFile.isFile()) {
                                vfile.addElement(fileItem);
                            } else {
                                dfile.addElement(fileItem);
                            }
                        } catch (Exception e) {

                        }
                    }
                    Comparator<FileItem> comp = new FileItemComparator(sortOrder);
                    try {
                        Collections.sort(vfile, comp);
                        Collections.sort(dfile, comp);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }

                    for (int i = 0; i < dfile.size(); i++) {
                        fileItems.addElement(dfile.get(i));
                    }
                    for (int i = 0; i < vfile.size(); i++) {
                        fileItems.addElement(vfile.get(i));
                    }

                    dfile.clear();
                    vfile.clear();
                    fileAdapter.notifyDataSetChanged();
                }

                @Override
                public void onResult(ConnectionStatus status, boolean empty) {
                }
            };
            smbSource.data = null;
            smbSource.status = ConnectionStatus.UNKNOWN_ERROR;
            // The listing runs on a plain thread.
            FtpListTask listTask = new FtpListTask(smbSource, path, true);
            Thread thread = new Thread(listTask);
            thread.start();
        }

        // Remote loads always report false.
        return false;
    }

    /**
     * Stores the server's memo as the private file serverdata.txt, which initialize hands to
     * initAds. Null or empty input keeps the previous file.
     */
    public final void saveServerData(String serverData) {
        if (serverData == null)
            return;

        if (serverData.length() <= 0)
            return;

        FileOutputStream os = null;

        try {
            File file = getFileStreamPath("serverdata.txt");
            if (file.exists()) {
                file.delete();
            }

            os = openFileOutput("serverdata.txt", Context.MODE_PRIVATE);
            os.write(serverData.getBytes());
            os.flush();
            os.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (os != null)
                    os.close();
            } catch (IOException ioEx) {
                ioEx.printStackTrace();
            }
        }
    }

    /**
     * Static listing used for synchronous loads. It clears result and adds ., then .. except at
     * rootPath, then folders and files sorted separately, folders first. Files of unknown type and
     * unreadable folders are skipped, and showHiddenFolder false drops every folder.
     */
    public static boolean fillFileList(String path, Vector<FileItem> result, File[] inFiles, int sortMode, boolean[] filters,
            boolean showHiddenFolder, boolean markParentDir) {
        File[] files = null;
        if (inFiles == null)
            files = new File(path).listFiles();
        else
            files = inFiles;
        path.equals(File.separator);
        result.clear();
        int count = 0;
        // count records how many parent rows lead the list, so later inserts go after them.
        if (markParentDir) {
            FileItem fileItem1 = new FileItem();
            fileItem1.name = ".";
            fileItem1.isFile = false;
            result.addElement(fileItem1);
            count++;

            if (!path.equals(rootPath)) {
                FileItem fileItem2 = new FileItem();
                fileItem2.name = "..";
                fileItem2.isFile = false;
                result.addElement(fileItem2);
                count++;
            }
        }
        if (files != null) {
            Vector<FileItem> vfile = new Vector<FileItem>();
            Vector<FileItem> dfile = new Vector<FileItem>();
            for (int i = 0; i < files.length; i++) {
                boolean isFile = files[i].isFile();
                int kind = FileTypes.defaultType;
                if (isFile == true) {
                    kind = FileTypes.getFileType(files[i].getName());
                    if (kind == FileTypes.defaultType) {
                        continue;
                    }
                } else if (!files[i].canRead()) {
                    continue;
                }

                // With showHiddenFolder false, only files reach the filters.
                if (showHiddenFolder || isFile) {
                    if (!filters[0] && kind == 2)
                        continue;
                    if (!filters[1] && kind == 6)
                        continue;
                    if (!filters[2] && kind == 7)
                        continue;
                    if (!filters[3] && kind == 3)
                        continue;
                    if (!filters[4] && kind == 4)
                        continue;
                    if (!filters[5] && isFile && files[i].isHidden())
                        continue;
                    if (!filters[6] && !isFile && files[i].isHidden())
                        continue;

                    FileItem fileItem = new FileItem();
                    fileItem.isLink = files[i].isHidden();
                    fileItem.name = files[i].getName();
                    fileItem.isFile = isFile;
                    fileItem.size = files[i].length();
                    fileItem.lastModified = files[i].lastModified();
                    fileItem.kind = kind;
                    if (fileItem.isFile) {
                        vfile.addElement(fileItem);
                    } else {
                        dfile.addElement(fileItem);
                    }
                }
            }

            Comparator<FileItem> comp = new FileItemComparator(sortMode);
            try {
                Collections.sort(vfile, comp);
                Collections.sort(dfile, comp);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

            for (int i = 0; i < dfile.size(); i++) {
                result.addElement(dfile.get(i));
            }
            for (int i = 0; i < vfile.size(); i++) {
                result.addElement(vfile.get(i));
            }

            dfile.clear();
            vfile.clear();
        }

        // 외부 저장소 경로의 상위 폴더인 경우, 그 아래 폴더가 목록에 없으면 추가
        boolean existStorageDir = false;
        try {
            String externalPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
            // When the folder is an ancestor of the external storage path, the next folder toward
            // it is added if the listing missed it. For example, at /storage/ with the external
            // path /storage/emulated/0/, emulated is inserted after the parent rows.
            if (externalPath.startsWith(path) && externalPath.length() + 2 >= path.length()) {
                int pathLength = path.length();
                // nextNamePos marks the end of that next folder name. A path equal to the external
                // path gives -1 and adds nothing.
                int nextNamePos = externalPath.indexOf(File.separator, pathLength);
                if (nextNamePos > pathLength) {
                    String externalRoot = externalPath.substring(pathLength, nextNamePos);
                    FileItem existFile = null;
                    for (int i = count; i < result.size(); i++) {
                        existFile = result.get(i);
                        // Only rows after the parent rows are searched, and only folders match.
                        if (existFile.isFile == false && existFile.name.equals(externalRoot)) {
                            existStorageDir = true;
                            break;
                        }
                    }

                    if (existStorageDir == false) {
                        existFile = new FileItem();
                        existFile.name = externalRoot;
                        existFile.isFile = false;
                        result.insertElementAt(existFile, count);
                    }
                }
            }
        } catch (Exception ex) {

        }

        // Always true; the caller uses it to refresh the adapter.
        return true;
    }

    /**
     * Loads a board page with headers identifying the user and the device. The main page uses API
     * URL 201; other pages use 202 with btype and page appended.
     */
    public void loadUrlPage(boolean isMainPage, int btype, int page) {
        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("uid", "" + ApiClient.getUserId(this));
        headerMap.put("key", "" + ApiClient.getUserKey(this));

        int appVersionCode = 0;
        try {
            PackageManager pm = getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            appVersionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        // temp_string carries the version code, the word android and the device model joined
        // together, then encrypted by AesCrypto.
        String tempString = appVersionCode+"android"+Build.MODEL;

        tempString = AesCrypto.encrypt(tempString);

        headerMap.put("app_package_name", "" + getPackageName());
        headerMap.put("platform_version", "" + Build.VERSION.SDK_INT);
        headerMap.put("app_version", "" + appVersionCode);
        headerMap.put("connect_type", "android");
        headerMap.put("model_name", "" + Build.MODEL);
        headerMap.put("temp_string", "" + tempString);

        if (webView != null) {
            if (isMainPage) {
                webView.loadUrl(bookmarkManager.getApiUrl(this, 201), headerMap);
            } else {
                webView.loadUrl(
                        bookmarkManager.getApiUrl(this, 202) + "&btype=" + btype + "&page="
                                + page,
                        headerMap);
            }
        }
    }
	/**
	 * Local folder that remote files are copied into before they open; downloadItem creates it
	 * when missing.
	 */
	public static final String downloadDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
			+ "ValraTo" + File.separator + "download" + File.separator;
    /**
     * When true, failed folders in a delete never raise the detailed dialog in onResult.
     */
    public boolean ignoreFolders = false;

	public final void setHomeMode(boolean enabled, HomeItem item) {
		// The source is copied before the mode test, so a call with the mode already set still
		// updates homeItem.
		homeItem.copyFrom(item);
            if(homeMode == enabled) {
                return;
            }

    		homeMode = enabled;
    		if(homeMode) {  // 홈모드 설정
    			findViewById(R.id.toolBarLayout0).setVisibility(View.GONE);

    			// Storage use is measured each time the home view is shown.
    			updateStorageGraphs();
    			// Setting only ANTI_ALIAS_FLAG drops the underline while Home is shown; leaving
    			// home mode adds it back.
    			pathText.setPaintFlags(Paint.ANTI_ALIAS_FLAG);
    			pathText.setText("Home");
    			homeView.setVisibility(View.VISIBLE);
    			listView.setVisibility(View.GONE);
    			closeButton.setVisibility(View.GONE);
    		} else {  // 비홈모드 설정
    			findViewById(R.id.toolBarLayout0).setVisibility(View.VISIBLE);
    			pathText.setPaintFlags(pathText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);  // 하단에 밑줄추가
    			pathText.setText(currentPath);
    			homeView.setVisibility(View.GONE);
    			listView.setVisibility(View.VISIBLE);
    			closeButton.setVisibility(View.VISIBLE);
            }
	}
	
	/**
	 * On a long press, shows the label as a toast near the button: x is the button's left edge
	 * minus its width, clamped at 0, and y is its bottom. For example, left 300, width 100 and
	 * bottom 800 put the toast at (200, 800).
	 */
	public final void attachLongClickHint(ImageView button, final int labelId) {
		button.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				try {
					int h, w;
					Rect r = new Rect();
					v.getGlobalVisibleRect(r);
					w = r.width();
					h = r.bottom;
					w = r.left - w;
					if(w < 0) {
						w = 0;
					}
					currentToast.cancel();
					currentToast = Toast.makeText(v.getContext(), labelId, Toast.LENGTH_SHORT);
					currentToast.setGravity(Gravity.TOP | Gravity.LEFT, w, h);
					currentToast.show();
				} catch(Exception e) {
				}
				// Returns false, so the press is not reported as consumed.
				return false;
			}
		});
	}
	
	/**
	 * Deferred start-up run by message 288. In order it sets up ads, the drawer, the home view,
	 * the select-bar buttons, login, cleanup, permissions, version migration, asset copies and the
	 * recent list.
	 */
	public static void initialize(TIVFileListActivity activity) {
		activity.initAds(R.id.ad_layout, "serverdata.txt", 0);
		activity.showAd(false);

		activity.navigationView = (NavigationView)activity.findViewById(R.id.navigation);
		View drawerView = activity.getLayoutInflater().inflate(R.layout.drawer_menu, null);
		
		activity.navigationView.addHeaderView(drawerView);
		activity.navigationView.inflateMenu(R.menu.drawer);
		activity.headerImage = (NetworkImageView)activity.navigationView.getHeaderView(0).findViewById(R.id.headerImage);
		activity.headerTitle = (TextView)activity.navigationView.getHeaderView(0).findViewById(R.id.headerTitle);
		// Non-premium users get a fixed title, no header image and a hidden first drawer item.
		if(activity.premiumUser) {
			activity.navigationView.getHeaderView(0).findViewById(R.id.headerLayout).setOnClickListener(new FileListDrawerListener(activity));
		} else {
			activity.navigationView.getMenu().getItem(0).setVisible(false);
			activity.headerTitle.setText("ValraTo");
			activity.headerImage.setVisibility(View.GONE);
		}
		
		activity.navigationView.setNavigationItemSelectedListener(new DrawerMenuListener(activity));

		// The home view layout is inflated into boardLayout here, after onCreate.
		View homeViewZ = activity.getLayoutInflater().inflate(R.layout.home_view, null, false);
		homeViewZ.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		((FrameLayout)activity.findViewById(R.id.boardLayout)).addView(homeViewZ);

        FileListDrawerClickListener dcl = new FileListDrawerClickListener(activity);
        activity.findViewById(R.id.drawerButton).setOnClickListener(dcl);
        activity.newIndicator = activity.findViewById(R.id.newIndicator);
        activity.newIndicator.setOnClickListener(dcl);
        // The close button beside the path toggles the select bar through
        // FileListSortToggleListener.
        activity.closeButton.setOnClickListener(new FileListSortToggleListener(activity));
		
        ((SafeCheckBox)activity.findViewById(R.id.vcbAll)).setOnCheckedChangeListener(new SelectAllListener(activity));
        
		ImageView btnCopy = (ImageView)activity.findViewById(R.id.btnCopy);
		btnCopy.setOnClickListener(new CopyClickListener(activity));
        // Each select-bar button gets a click action and a long-press label hint.
        activity.attachLongClickHint(btnCopy, R.string.msg_copy);

		ImageView btnMove = (ImageView)activity.findViewById(R.id.btnMove);
		btnMove.setOnClickListener(new CutClickListener(activity));
        activity.attachLongClickHint(btnMove, R.string.msg_cut);

		ImageView btnPaste = (ImageView)activity.findViewById(R.id.btnPaste);
		btnPaste.setOnClickListener(new PasteClickListener(activity));
        activity.attachLongClickHint(btnPaste, R.string.msg_paste);

		ImageView btnDelete = (ImageView)activity.findViewById(R.id.btnDelete);
		btnDelete.setOnClickListener(new DeleteClickListener(activity));
        activity.attachLongClickHint(btnDelete, R.string.msg_delete);
		
		ImageView btnZip = (ImageView)activity.findViewById(R.id.btnZip);
		btnZip.setOnClickListener(new CompressClickListener(activity));
        activity.attachLongClickHint(btnZip, R.string.msg_archive);
		
		ImageView btnUnzip = (ImageView)activity.findViewById(R.id.btnUnzip);
		btnUnzip.setOnClickListener(new ExtractClickListener(activity));
        activity.attachLongClickHint(btnUnzip, R.string.msg_extract);
		
		ImageView btnAdd = (ImageView)activity.findViewById(R.id.btnAdd);
		btnAdd.setOnClickListener(new CreateClickListener(activity));
        activity.attachLongClickHint(btnAdd, R.string.msg_create);
		
		ImageView btnSort = (ImageView)activity.findViewById(R.id.btnSort);
		btnSort.setOnClickListener(new FileListSortListener(activity));
        activity.attachLongClickHint(btnSort, R.string.topmenu_rename);
		
		ImageView btnComputer = (ImageView)activity.findViewById(R.id.btnComputer);
		// The wireless button is hidden on devices without a Bluetooth adapter.
		if(BluetoothAdapter.getDefaultAdapter() == null) {
			btnComputer.setVisibility(View.GONE);
		} else {
			btnComputer.setOnClickListener(new FileListRefreshListener(activity));
			activity.attachLongClickHint(btnComputer, R.string.msg_wireless);
		}
		
		// From here on, setMultiSelectMode and setSelectBarVisible stop returning early.
		activity.contentLayout = (LinearLayout)activity.findViewById(R.id.contentLayout);
        if(activity.premiumUser) {
			// The activity serves as both context and DataCallback, so login and list replies come
			// to onCompleted. bookmarkReady stays true until the login reply arrives.
			activity.bookmarkManager = new ApiClient(activity, activity);
			activity.bookmarkReady = activity.bookmarkManager.startLogin(activity, false);
            if(!activity.webNovelHidden) {
                activity.reloadList();
            }
        } else {
            // Non-premium start: a client is created only for startLogin with true and is not
            // kept.
            new ApiClient(activity, activity).startLogin(activity, true);
        }
        // The first run only stores the time. Later runs clean up when more than 30 days
        // (2592000000 ms) have passed since then, storing the new time first.
        if(activity.cleanBookmarkTime == 0) {
			SharedPreferences settings = activity.getSharedPreferences("common", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			try {
				editor.putLong("CLEAN_BOOKMARK", new Date().getTime());
			} catch(Exception e) {
			}
			editor.commit();
        } else {
            boolean found = false;
            try {
                if(new Date().getTime() - activity.cleanBookmarkTime > 2592000000L) {
                    found = true;
                }
            } catch(Exception e) {
            }
            if(found) {
        		SharedPreferences settings = activity.getSharedPreferences("common", Context.MODE_PRIVATE);
		    	SharedPreferences.Editor editor = settings.edit();
		    	try {
		    		editor.putLong("CLEAN_BOOKMARK", new Date().getTime());
				} catch(Exception e) {
				}
		    	editor.commit();
				TempCleanupTask cleanTask = new TempCleanupTask(activity);
				cleanTask.execute(null, null, null);
            }
        }
        
		// Asks for storage access with code 0x2000 (8192), which onRequestPermissionsResult
		// handles. The accounts permission is asked here only when the call returns true.
		if(AppUtils.requestMissingPermissions(activity, new String[] {
				Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE }, 0x2000)) {
            activity.requestAccountPermission();
        }

        // The installed version code is cached in VersionMigrator once per process.
        if(VersionMigrator.versionCode == 0) {
            try {
                VersionMigrator.versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
            } catch(PackageManager.NameNotFoundException e) {
            }
        }
        if(activity.appVersion != VersionMigrator.versionCode) {
            VersionMigrator vm = new VersionMigrator(activity);
            vm.fromVersion = activity.appVersion;
            vm.toVersion = VersionMigrator.versionCode;
            // Migration runs only upward, from the stored APP_VERSION to the installed code, and a
            // failure is ignored.
            if(vm.fromVersion < vm.toVersion) {
                try {
                    vm.migrate();
                } catch(Exception e) {
                }
            }
        }

    	String[] resources = { "loading_black.gif", "ic_close.png" };
    	AssetManager am = activity.getAssets();
    	byte[] buffer = new byte[4096];
    	// Copies the two assets into the private files folder once, 4 KB at a time. Existing
    	// copies are kept, and errors are ignored.
    	for(int i = 0; i < resources.length; i++) {
        	File file = new File(activity.getFilesDir() + "/" + resources[i]);
    		if(!file.exists()) {
	        	try {
                    FileOutputStream fos = new FileOutputStream(file);
                    InputStream is = am.open(resources[i]);
		    		int size = is.read(buffer);
		    		while(size > 0) {
	                    fos.write(buffer, 0, size);
	    				size = is.read(buffer);
		    		}
	        		is.close();
	        		fos.close();
	        	} catch(Exception e) {
	        	}
    		}
    	}
		// Loads the recent list after login starts, then redraws the board so tab 2 shows it.
		PageSource.clearCache(activity);
        DbManager dbManager = new DbManager(activity);
        dbManager.open();
		ReaderSettings.loadRecentList(dbManager);
		dbManager.close();
		activity.boardView.notifyDataSetChanged();
	}

	// Collects the selected items and hands them to the archive task.
	public static void startArchiveTask(TIVFileListActivity activity, boolean firstMode, boolean firstOption, boolean secondOption) {
		// Collects the checked rows in list order into an array sized by countSelected, stopping
		// once all are found.
		int count = activity.countSelected();
		FileItem[] selected = new FileItem[count];
		int size = activity.fileItems.size();
		int index = 0;
		for(int i = 0; i < size; i++) {
			FileItem item = activity.fileItems.get(i);
			if(item.readable) {
				selected[index++] = item;
				if(index >= count) {
					break;
				}
			}
		}
		FileListResultHandler listener = new FileListResultHandler(activity);
		ArchiveExtractTask task = new ArchiveExtractTask(activity);
		// Without firstMode, the task runs in mode 2 with one success flag per item, all starting
		// false; with it, mode 1 takes the two dialog options. Both modes work in currentPath and
		// report to FileListResultHandler.
		if(!firstMode) {
			task.mode = 2;
			task.successFlags = new boolean[selected.length];
			for(int i = 0; i < task.successFlags.length; i++) {
				task.successFlags[i] = false;
			}
			task.startExtraction(selected, currentPath, listener);
			return;
		}
		task.mode = 1;
		task.useWtz = firstOption;
		task.combineFolders = secondOption;
		task.startExtraction(selected, currentPath, listener);
	}

	/**
	 * Receives the outcome of a delete, copy or cut. It updates the list and leaves multi-select
	 * on success or cancel; on failures it keeps multi-select on and reports the counts.
	 */
	@Override
	public void onResult(ClipOperation resultFlag, String sourceName, Vector allItems, Vector succeeded, Vector failed, boolean cancelled) {
		if(resultFlag == ClipOperation.DELETE) {
			// Deleted rows are removed from the list directly, without rereading the folder.
			if(succeeded.size() > 0) {
		        for(int i = 0; i < succeeded.size(); i++) {
		            FileItem item = (FileItem)succeeded.get(i);
		            fileItems.remove(item);
		        }
		    	fileAdapter.notifyDataSetChanged();
			}
    		if(cancelled) {
            	setMultiSelectMode(false, -1);
            } else {
                if(failed.size() > 0) {
	        		for(int i = 0; i < succeeded.size(); i++) {
	                    FileItem item = (FileItem)succeeded.get(i);
	                    fileItems.remove(item);
	                }
            		fileAdapter.notifyDataSetChanged();
                    boolean found = false;
                	// A failed local folder raises a dialog with total and failed counts, e.g. 5
                	// items with 2 failed; any other failure shows a toast with the same numbers.
                	if(!ignoreFolders) {
                		for(int i = 0; i < failed.size(); i++) {
                			if(!((FileItem)failed.get(i)).isFile) {
                				found = true;
                				break;
                			}
                		}
                	}
                	if(found && homeItem.type == 0) {
						Resources res = getResources();
	                    String s = String.format(res.getString(R.string.msg_failed_5), allItems.size(), failed.size());
	        			AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        			builder.setMessage(s).setPositiveButton(R.string.dialog_close, (DialogInterface.OnClickListener)null);
	                    builder.create().show();
                	} else {
                    	showTextToast(String.format(getResources().getString(R.string.msg_failed_4), allItems.size(), failed.size()));
                	}
                } else {
	        		showResToast(R.string.msg_delete_success);
	            	setMultiSelectMode(false, -1);
                }
            }
		} else if(resultFlag == ClipOperation.COPY) {
			if(succeeded.size() > 0) {
				// Copied items appear only after the current folder is reloaded.
				if(loadDirectory(currentPath, fileItems, sortOrder, fileTypeFilter, true, true)) {
					fileAdapter.notifyDataSetChanged();
				}
			}
    		if(cancelled) {
            	setMultiSelectMode(false, -1);
            } else {
                if(failed.size() > 0) {
            		Resources res = getResources();
    	    		String target = res.getString(R.string.dlg_title_storage);
    	    		String source = res.getString(R.string.msg_size);
    	    		int i;
    				for(i = 0; i < failed.size(); i++) {
    					if(!((FileItem)failed.get(i)).isFile) {
    						break;
    					}
    				}
    				String msg = "";
    				// The failure text depends on AppUtils.isKitKat. It then lists succeeded names
    				// under msg_size and failed names under dlg_title_storage, with a trailing
    				// separator on folders.
    				if(AppUtils.isKitKat()) {
    					msg += res.getString(R.string.msg_copy_android4_2);
    				} else {
    					msg += res.getString(R.string.msg_copy_android4);
    				}
    				msg += "\n\n";
    				if(succeeded.size() > 0) {
    					msg += "[" + source + "]";
    					for(i = 0; i < succeeded.size(); i++) {
    						FileItem item = (FileItem)succeeded.get(i);
							msg += "\n" + item.name;
							if(!item.isFile) {
	    						msg += File.separator;
    						}
    					}
						msg += "\n";
    				}
					msg += "[" + target + "]";
					for(i = 0; i < failed.size(); i++) {
						FileItem item = (FileItem)failed.get(i);
						msg += "\n" + item.name;
						if(!item.isFile) {
        					msg += File.separator;
						}
					}
        			AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.dlg_title_copy);
        			builder.setMessage(msg).setPositiveButton(R.string.dialog_close, (DialogInterface.OnClickListener)null);
                    builder.create().show();
                } else {
            		showResToast(R.string.msg_copy_end);
            		setMultiSelectMode(false, -1);
                }
            }
		} else if(resultFlag == ClipOperation.CUT) {
			// A cut is cleared even when part of it failed, so the same move cannot be pasted
			// twice.
			clipboardAction = ClipOperation.NONE;
			if(succeeded.size() > 0) {
				if(loadDirectory(currentPath, fileItems, sortOrder, fileTypeFilter, true, true)) {
					fileAdapter.notifyDataSetChanged();
				}
				// The recent list is redrawn in case moved files changed its entries.
				boardView.notifyDataSetChanged();
			}
    		if(cancelled) {
            	setMultiSelectMode(false, -1);
            } else {
                if(failed.size() > 0) {
            		Resources res = getResources();
    	    		String target = res.getString(R.string.dlg_title_storage);
    	    		String source = res.getString(R.string.msg_size);
    	    		int i;
    				for(i = 0; i < failed.size(); i++) {
    					if(!((FileItem)failed.get(i)).isFile) {
    						break;
    					}
    				}
    				String msg = "";
    				if(AppUtils.isKitKat()) {
    					msg += res.getString(R.string.msg_copy_android4_2);
    				} else {
    					msg += res.getString(R.string.msg_copy_android4);
    				}
    				msg += "\n\n";
    				if(succeeded.size() > 0) {
    					msg += "[" + source + "]";
    					for(i = 0; i < succeeded.size(); i++) {
    						FileItem item = (FileItem)succeeded.get(i);
							msg += "\n" + item.name;
							if(!item.isFile) {
	    						msg += File.separator;
    						}
    					}
						msg += "\n";
    				}
					msg += "[" + target + "]";
					for(i = 0; i < failed.size(); i++) {
						FileItem item = (FileItem)failed.get(i);
						msg += "\n" + item.name;
						if(!item.isFile) {
        					msg += File.separator;
						}
					}
        			AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.dlg_title_copy);
        			builder.setMessage(msg).setPositiveButton(R.string.dialog_close, (DialogInterface.OnClickListener)null);
                    builder.create().show();
                } else {
            		showResToast(R.string.msg_copy_end);
            		setMultiSelectMode(false, -1);
                }
            }
		}
		// Clears the caller's vectors after use.
		if(succeeded != null) {
			succeeded.clear();
		}
		if(failed != null) {
			failed.clear();
		}
	}
	
	/**
	 * Copies a remote file into downloadDir and opens it, asking first when a local copy already
	 * exists. A folder that cannot be created triggers a storage permission request (0x2010) and a
	 * message with the folder path.
	 */
	public final void downloadItem(final FileItem item) {
		File dir = new File(downloadDir);
		if(!dir.exists() && !dir.mkdirs()) {
			AppUtils.requestMissingPermissions(this, new String[] {
					Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.WRITE_EXTERNAL_STORAGE }, 0x2010);
			showTextToast(getResources().getString(R.string.msg_location) + "\n" + downloadDir);
			return;
		}
		File file = new File(downloadDir + item.name);
		if(file.exists()) {
			// A copy of the same size that is newer than the remote file offers to open it
			// (positive) or to delete it and download again (negative). Any other existing copy
			// offers only a fresh download.
			if(file.length() == item.size && file.lastModified() > item.lastModified) {
    			AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.dlg_title_confirm);
    			builder.setMessage(R.string.msg_overwrite_confirm);
    			builder.setPositiveButton(R.string.dlg_view, new DialogInterface.OnClickListener() {
    				@Override
    				public void onClick(DialogInterface dialog, int which) {
    					openFile(item, downloadDir, null, 0);
    				}
    			});
    			builder.setNegativeButton(R.string.dlg_cancel, new DialogInterface.OnClickListener() {
    				@Override
    				public void onClick(DialogInterface dialog, int which) {
    					File del = new File(downloadDir + item.name);
    					// The recent entry of the deleted copy is removed so it does not point at
    					// a missing file.
    					int index = ReaderSettings.findRecentIndex(del.getAbsolutePath());
    					del.delete();
    					if(index >= 0) {
				            DbManager dbManager = new DbManager(TIVFileListActivity.this);
				            dbManager.open();
    						if(ReaderSettings.removeRecentAt(TIVFileListActivity.this, dbManager, index, false)) {
            		            boardView.notifyItemRemoved(index);
    						}
				            dbManager.close();
    					}
    					// Calls itself again; with the copy gone, it reaches the download branch.
    					downloadItem(item);
    				}
    			});
    			builder.create().show();
			} else {
    			AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.dlg_title_confirm);
    			builder.setMessage(R.string.msg_file_exists_2);
    			builder.setPositiveButton(R.string.dlg_view, new DialogInterface.OnClickListener() {
    				@Override
    				public void onClick(DialogInterface dialog, int which) {
    					File del = new File(downloadDir + item.name);
    					int index = ReaderSettings.findRecentIndex(del.getAbsolutePath());
    					del.delete();
    					if(index >= 0) {
				            DbManager dbManager = new DbManager(TIVFileListActivity.this);
				            dbManager.open();
    						if(ReaderSettings.removeRecentAt(TIVFileListActivity.this, dbManager, index, false)) {
            		            boardView.notifyItemRemoved(index);
    						}
				            dbManager.close();
    					}
    					downloadItem(item);
					}
    			});
    			builder.setNegativeButton(R.string.dlg_cancel, null);
    			builder.create().show();
			}
		} else {
			Vector<FileItem> items = new Vector<FileItem>();
			items.add(item);
			// Copies from the current remote source and folder into a local HomeItem for
			// downloadDir, with a progress prefix naming the folder.
			FileTransferTask task = new FileTransferTask(this, homeItem, new HomeItem(0, downloadDir), currentPath, downloadDir, items, ClipOperation.COPY);
			task.progressPrefix = "[ Download folder ]\n" + downloadDir + "\n\nProgress ";
			task.listener = new ResultCallback() {
				@Override
				public void onResult(ClipOperation resultFlag, String sourceName, Vector fileItems, Vector succeeded, Vector failed, boolean cancelled) {
					if(cancelled) {
						return;
					}
					if(failed != null && failed.size() > 0) {
						// connectionFailed picks which message shows; a cancelled transfer shows
						// nothing.
						if(task.connectionFailed) {
							showResToast(R.string.title_fileerror_child);
						} else {
							showResToast(R.string.title_fileerror);
						}
						return;
					}
					if(succeeded != null && succeeded.size() > 0) {
						final FileItem item = (FileItem)succeeded.get(0);
						// Opens the first downloaded item from downloadDir.
						openFile(item, downloadDir, null, 0);
					}
					return;
				}
			};
			task.execute(new Void[0]);
		}
	}

	/** Shown when a newer notice is available */
	public View newNoticeBadge;
	public TextView userNameText;

	/** Archive item waiting for the user's confirmation before it is opened */
	public FileItem pendingArchiveItem;

	public boolean noticeEnabled = true;

	/**
	 * Opens a file by kind: 2 in TIVTextViewerActivity, 6 and 7 in an external viewer, 3 and 4 in
	 * the image viewer or, for text archives, the text viewer. Other kinds are ignored. The
	 * reading position comes from the recent entry, looked up by full path when rEntry is null.
	 */
	public final void openFile(final FileItem item, final String path, RecentEntry rEntry, int archiveType) {
		/* remember the largest top offset of the visible frame */
		{
			Rect rect = new Rect();
			getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
			// Keeps the largest visible-frame top seen so far in ReaderSettings.statusBarTop.
			if (rect.top > ReaderSettings.statusBarTop)
				ReaderSettings.statusBarTop = rect.top;
		}

		switch (item.kind) {

		/* text */
		case 2: {
			Intent intent = new Intent(this, TIVTextViewerActivity.class);
			String pos = null;

			// The full path is folder plus name, so path must end with a separator.
			if (rEntry == null)
				rEntry = ReaderSettings.getRecentEntry(new StringBuilder()
						.append(path).append(item.name).toString());
			if (rEntry != null)
				pos = rEntry.position;

			/* setting file position */
			if (pos != null)
				intent.putExtra("POSITION", pos);

			/* setting path */
			String _path = new StringBuilder().append(path).append(item.name)
					.toString();
			intent.putExtra("FILEPATH", _path);
			intent.putExtra("PATH", path);

			/* start activity */
			startActivityForResult(intent, 4224);
			// Opening a file removes the last-read mark from the list.
			clearHighlights();
		}
			return;

			/* PDF & TIFF, opened in the external viewer */
		case 6:
		case 7: {
			// PDF (6) or TIFF (7): saves the folder and file as the last paths, then hands the
			// file to a viewer app with the saved page and a temp-file path for its report.
			String _fullpath = new StringBuilder().append(path)
					.append(item.name).toString();
			File _file = new File(_fullpath);
			int _type = item.kind;

			try {
				/* write db file */
				File tempFile = new File(Environment
						.getExternalStorageDirectory().getAbsolutePath()
						+ "/_pdf_valrato_temp.txt");
				DbManager dbMgr = new DbManager(this);
				dbMgr.open();
				ReaderSettings.saveLastPaths(dbMgr, _file.getParent()
						+ "/", _fullpath);
				dbMgr.close();

				Intent intent = null;
				// From Nougat on, a FileProvider content URI (authority package + .provider) with
				// a read grant is sent; earlier versions send a file URI. Kind 6 goes as
				// application/pdf, anything else as image/tiff.
				if (AppUtils.isNougat()) {
					intent = new Intent(Intent.ACTION_VIEW);
					Uri uri = FileProvider.getUriForFile(this,
							getPackageName() + ".provider", _file);
					String mimeType = (_type != 6) ? "image/tiff"
							: "application/pdf";
					intent.setDataAndType(uri, mimeType);
					int grantFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION;
					intent.addFlags(grantFlags);
				} else {
					intent = new Intent(Intent.ACTION_VIEW);
					Uri fileUri = Uri.fromFile(_file);
					String mimeType = (_type != 6) ? "image/tiff"
							: "application/pdf";
					intent.setDataAndType(fileUri, mimeType);
				}

				/* restore position */
				int pos = 1;
				// The page defaults to 1, and a recent position that is not a number keeps 1.
				RecentEntry _rentry = ReaderSettings
						.getRecentEntry(_fullpath);
				if (_rentry != null)
					try {
						pos = Integer.parseInt(_rentry.position);
					} catch (Exception ex) {}

				/* start viewer */
				intent.putExtra("CALL_APP", getPackageName());
				// The viewer also gets the caller's package, the absolute file path, the start
				// page and the DB_FILE path.
				intent.putExtra("FILE_PATH", _file.getAbsolutePath());
				intent.putExtra("POSITION", pos);
				intent.putExtra("DB_FILE", tempFile.getAbsolutePath());
				startActivity(intent);
				// The temp file is deleted right after launch; onResume reads whatever exists
				// there when the user comes back.
				tempFile.delete();
			} catch (ActivityNotFoundException ex) {
				// No viewer app is installed: opens its store page and shows a message.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri
						.parse("market://details?id=com.example.pdfviewer"));
				startActivity(intent);
				showTextToastFor("You need to install the PDF Viewer.", Toast.LENGTH_SHORT);
			} catch (Exception ex) {
			}

			clearHighlights();
		}
			return;

			/* archives & images */
		case 3:
		case 4: {
			/* some archives need the user's confirmation first */
			if (adsEnabled && item.kind == 4) {
				// When adsEnabled is set and the archive's format is 2 or 5, the user is asked
				// first. The item waits in pendingArchiveItem, and ArchiveConfirmListener gets the
				// folder.
				int archiveStatus = ArchiveExtractTask.formatOf(item.name);
				if (archiveStatus == 2 || archiveStatus == 5) {
					pendingArchiveItem = item;
					String message = getResources().getString(R.string.topmenu_zip_recompression_question);
					AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.recompression);
					builder.setMessage(message);
					builder.setPositiveButton(R.string.button_yes, new ArchiveConfirmListener(this, path));
					builder.setNegativeButton(R.string.button_no, null);
					builder.create().show();
					return;
				}
			}

			Intent intent;
			boolean useActivityResult = false;
			if (item.kind == 4) {
				useActivityResult = true;
				// archiveType 0 means not yet known, so the archive is scanned. 257 opens the text
				// viewer without a result; any other value opens the image viewer with request
				// 4229.
				if (archiveType == 0)
					archiveType = ArchiveExtractTask.scanArchive(new StringBuilder()
							.append(path).append(item.name).toString());
				if (archiveType == 257) { // TEXT
					intent = new Intent(this, TIVTextViewerActivity.class);
					useActivityResult = false;
				} else { // IMAGE
					intent = new Intent(this, TIVImageViewerActivity.class);
				}
			} else
				intent = new Intent(this, TIVImageViewerActivity.class);

			String lastPos = null;
			if (rEntry == null)
				rEntry = ReaderSettings.getRecentEntry(new StringBuilder()
						.append(path).append(item.name).toString());
			if (rEntry != null)
				lastPos = rEntry.position;

			/* setting position */
			if (lastPos != null)
				intent.putExtra("POSITION", lastPos);

			/* keep the query suffix of the recent entry's path for text archives */
			String querySuffix = "";
			// For text archives, the part of the recent path from ? onward is kept, e.g.
			// /a/b.zip?12 adds ?12 to FILEPATH. A ? at index 0 is ignored.
			if (item.kind == 4
					&& archiveType == 257 && rEntry != null) {
				if (rEntry.path != null) {
					int idx = rEntry.path.lastIndexOf("?");
					if (idx > 0) {
						querySuffix = rEntry.path.substring(idx);
					}
				}
			}
			/* setting path & start activity */
			String _value = new StringBuilder().append(path).append(item.name)
					.append(querySuffix).toString();
			intent.putExtra("FILEPATH", _value);
			intent.putExtra("PATH", path);

			/* start activity */
			if (useActivityResult) 
				startActivityForResult(intent, 4229);
			 else 
				startActivity(intent);

			clearHighlights();
		}
			return;
		}

		/* unknown file-type, do nothing */
	}

	@Override
	public void onCompleted(int requestType, int status, int result, Object data) {
		try {
			if (requestType != 4) {
				if (requestType == 40) {
					refreshButton.setEnabled(true);
					sortButton.setEnabled(true);
					backButton.setEnabled(true);
					homeButton.setEnabled(true);
					tabFolderIcon.setEnabled(true);
					applyNovelPage((String) data);
				}
			} else {
				/* login result */
				bookmarkReady = false;
				// Status 200 with result 1 is a successful login; the name and user path are kept
				// for the drawer header.
				if (status == 200 && result == 1) {
					savedUserId = ApiClient.getUserPath();
					savedUserName = ApiClient.getUserName();
					headerTitle.setText(savedUserName);
					// A level-1 user gets the escaped-text message on the first resume only; a
					// failed login shows the other escaped text under the same limit.
					if (ApiClient.getUserLevel() == 1 && loginRetries <= 1) {
						showTextToastFor("\ubbf8\uc778\uc99d \ud68c\uc6d0\uc774\uc2ed\ub2c8\ub2e4.\n\ud504\ub85c\ud544\uc5d0\uc11c \uc774\uba54\uc77c \uc778\uc99d\ud574\uc8fc\uc138\uc694.", Toast.LENGTH_LONG);
					}
				} else if (loginRetries <= 1) {
					showTextToast("\uc790\ub3d9 \ub85c\uadf8\uc778\uc5d0 \uc2e4\ud328\ud558\uc600\uc2b5\ub2c8\ub2e4.");
				}
			}
			if (requestType == 0 || requestType == 1 || requestType == 2 || requestType == 4) {
				if (ApiClient.userData == null) {
					ApiClient.userData = new UserData();
				}
				// userData is rebuilt if missing. points gives the notice version, weight the
				// newest version code, and memo is written out for the ads setup.
				latestNoticeVersion = ApiClient.userData.points;
				if (latestNoticeVersion > lastUnreadCount && premiumUser) {
					newIndicator.setVisibility(View.VISIBLE);
					navigationView.getMenu().getItem(0).setTitle(getResources().getString(R.string.notice) + "  [New]");
				}
				if (ApiClient.userData == null) {
					ApiClient.userData = new UserData();
				}
				latestVersionCode = ApiClient.userData.weight;
				saveServerData(ApiClient.userData.memo);
				// The update check runs only before the second resume.
				if (loginRetries <= 1) {
					checkForUpdate();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Maps an order position to its request code: 0 R, 1 P, 2 N, anything else an empty string.
	 */
	public final String typeCode(int type) {
		switch (type) {
		case 0:
			return "R";
		case 1:
			return "P";
		case 2:
			return "N";
		}
		return "";
	}

	@Override
	public void onLoadStart() {}

	@Override
	public void onLoadEnd() {}

	// The file list has no idle timer or reward ad: its banner is set up in initialize.
	@Override
	public void reloadAds() {}

	@Override
	public void onAdFallback() {}

	/**
	 * Background local listing. onPreExecute clears results and adds the parent rows, and
	 * doInBackground filters and sorts into private folder and file lists. onPostExecute appends
	 * those lists, marks the launch or last-read file and scrolls to it. results is the activity's
	 * fileItems, and cancelled is checked at each step.
	 */
	public class FileListTask extends AsyncTask<File, Void, Void> {
		public int sortMode;
		public Vector<FileItem> results;
		public boolean[] filters;
		public boolean showParent;
		public String currentPath;
		public boolean cancelled = false;
		public Vector<FileItem> fileList = null;
		public Vector<FileItem> folderList = null;
		public boolean selectFirst = false;
		public final TIVFileListActivity activity = TIVFileListActivity.this;

		public FileListTask() {
			super();
		}

		@Override
		public Void doInBackground(File... listFiles) {
			// The loop tests cancelled on every entry, so a newer load stops this one early.
			if (!cancelled && listFiles != null) {
				for (int i = 0; i < listFiles.length && !cancelled; i++) {
					boolean bFile = listFiles[i].isFile();
					int fileType = FileTypes.defaultType;
					if (bFile)
						fileType = FileTypes.getFileType(listFiles[i].getName());

					/* skip unknown files */
					if (bFile && fileType == FileTypes.defaultType)
						continue;
					// Folders are kept only with showParent, as in fillFileList.
					if (!showParent && !bFile)
						continue;

					/* type filters */
					if (!filters[0] && fileType == 2)
						continue;
					if (!filters[1] && fileType == 6)
						continue;
					if (!filters[2] && fileType == 7)
						continue;
					if (!filters[3] && fileType == 3)
						continue;
					if (!filters[4] && fileType == 4)
						continue;

					/* hidden files and hidden folders */
					if (!filters[5] && bFile && listFiles[i].isHidden())
						continue;
					if (!filters[6] && !bFile && listFiles[i].isHidden())
						continue;

					FileItem item = new FileItem();
					// isLink carries the hidden flag, as in fillFileList.
					item.isLink = listFiles[i].isHidden();
					item.name = listFiles[i].getName();
					item.isFile = bFile;
					item.size = listFiles[i].length();
					item.lastModified = listFiles[i].lastModified();
					item.kind = fileType;
					if (item.isFile)
						fileList.addElement(item);
					else
						folderList.addElement(item);
				}

				FileItemComparator comparator = new FileItemComparator(
						sortMode);

				try {
					// Sorting is skipped once cancelled, and a comparator failure leaves the lists
					// unsorted.
					if (!cancelled)
						Collections.sort(fileList, comparator);
					if (!cancelled)
						Collections.sort(folderList, comparator);
				} catch (IllegalArgumentException ioe) {
					ioe.printStackTrace();
				}
			}

			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			super.onPostExecute(result);

			/* clear if cancelled */
			if (cancelled) {
				// A cancelled task discards its lists and leaves results as they are.
				if (folderList != null) {
					folderList.clear();
					folderList = null;
				}
				if (fileList != null) {
					fileList.clear();
					fileList = null;
				}
			} else {
				try {
					int i = 0;

					/* folders first, then files */
					for (i = 0; i < folderList.size(); i++)
						results.addElement(folderList.get(i));
					// Folders are appended first, after the parent rows that onPreExecute added.
					for (i = 0; i < fileList.size(); i++)
						results.addElement(fileList.get(i));

					/* clear filelist */
					folderList.clear();
					fileList.clear();
					folderList = null;
					fileList = null;

					/* current selected item handling */
					int selectedIndex = -1;
					// selectFirst starts at row 0, which below means going to the top.
					if (selectFirst) {
						selectedIndex = 0;
					}
					try {
						// Mark the clipboard target when its folder is shown.
						if (clipboardActive && clipboardPath != null) {
							// Marks the launch file when its parent folder plus a separator equals
							// this task's path. Both clipboard fields are cleared so the file is
							// marked only once.
							File clipFile = new File(clipboardPath);
							if (clipFile.getParentFile() != null
									&& (clipFile.getParentFile().getAbsolutePath() + File.separator).equals(currentPath)) {
								clipboardActive = false;
								clipboardPath = null;
								String targetName = clipFile.getName();
								for (int r = 0; r < results.size(); r++) {
									if (results.get(r).name.equals(targetName)) {
										selectedIndex = r;
										results.get(r).writable = true;
										break;
									}
								}
							}
						} else if (!clipboardActive && firstLoad && TIVEasterEggActivity.isSelectLastReadFile(TIVFileListActivity.this)) {
							// On the first load, mark the most recently read file.
							RecentEntry mostRecent = null;
							// Uses the newest recent entry unless it is a web-novel entry (type
							// 5). A type-20 path loses the part from ? before the comparison.
							if (ReaderSettings.recentCount > 0)
								mostRecent = ReaderSettings.getRecentEntryAt(0);
							if (mostRecent != null && mostRecent.type == 5)
								mostRecent = null;
							String lastFilePath = null;
							if (mostRecent != null)
								lastFilePath = mostRecent.path;
							if (lastFilePath != null) {
								if (mostRecent.type == 20) {
									int qIdx = lastFilePath.indexOf("?");
									if (qIdx > 0) {
										lastFilePath = lastFilePath.substring(0, qIdx);
									}
								}
								File lastFile = new File(lastFilePath);
								// Marks the file only when its parent folder is the listed one;
								// hasSelectedFile lets clearHighlights remove the mark later.
								if (currentPath.equals(lastFile.getParent() + File.separator)) {
									String targetName = lastFile.getName();
									for (int k = 0; k < results.size(); k++) {
										if (results.get(k).name.equals(targetName)) {
											selectedIndex = k;
											results.get(k).writable = true;
											hasSelectedFile = true;
											break;
										}
									}
								}
							}
						}
					} catch (Exception ex) {
					}

					/* clear first load flag */
					firstLoad = false;

					/* change adapter & listview */
					fileAdapter.notifyDataSetChanged();

					// A marked row below the top is scrolled to after layout by
					// ListScrollRunnable; otherwise the list goes to the top.
					if (selectedIndex > 0) {
						final int finalPos = selectedIndex;
						listView.post(new ListScrollRunnable(this, finalPos));
					} else {
						listView.setSelection(0);
					}

					// Hides the progress wheel once the rows are in.
					findViewById(R.id.progressWheel).setVisibility(View.GONE);
				} catch (Exception ex) {
				}
			}
		}

		@Override
		public void onPreExecute() {
			// Shows the path and the parent rows at once; .. is left out at rootPath.
			if (!cancelled) {
				pathText.setText(currentPath);
				fileList = new Vector<FileItem>();
				folderList = new Vector<FileItem>();
				results.clear();

				if (showParent) {
					FileItem item = new FileItem();
					item.name = ".";
					item.isFile = false;
					results.addElement(item);
					if (!currentPath.equals(rootPath)) {
						item = new FileItem();
						item.name = "..";
						item.isFile = false;
						results.addElement(item);
					}
				}
				fileAdapter.notifyDataSetChanged();
				// The progress wheel stays up until onPostExecute has added the rows.
				findViewById(R.id.progressWheel).setVisibility(View.VISIBLE);

			}
			super.onPreExecute();

		}
	}
    
    // Adapter that draws the rows of the file list
	public class FileListAdapter extends BaseAdapter {
        /**
         * Draws the rows of fileItems. recycleIcons clears inflater, and getCount and getView
         * fetch it again when needed.
         */
        public LayoutInflater inflater = null;
        public SimpleDateFormat dateFormat = null;
        public ListMode mode;
        public boolean atRootDir = false;
        public int normalColor = 0;
        public int highlightColor = 0;

        /**
         * Icons by row: currentDirIcon for ., folderIcon for other folders, archiveIcon for kind
         * 2, audioIcon for kind 4, imageIcon for kind 3, videoIcon for kind 6, documentIcon for
         * kind 7, and fileIcon for any other kind.
         */
        public Bitmap currentDirIcon = null;
        public Bitmap folderIcon = null;
        public Bitmap archiveIcon = null;
        public Bitmap audioIcon = null;
        public Bitmap imageIcon = null;
        public Bitmap fileIcon = null;
        public Bitmap videoIcon = null;
        public Bitmap documentIcon = null;

        // Loads the text colors and the row icons
        public FileListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            mode = ListMode.LIST_NORMAL;
            // Applies the activity's dateStyle at creation, without a redraw.
            setDateStyle(dateStyle, false);
            normalColor = ContextCompat.getColor(context, R.color.text_normal);
            highlightColor = ContextCompat.getColor(context, R.color.text_highlight);

            currentDirIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.home);
            folderIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.file_folder);
            archiveIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.file_text);
            audioIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.file_zip);
            imageIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.file_img);
            fileIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.file_question);
            videoIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.file_pdf);
            documentIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.file_tif);
        }

        // 1: short date, 2: full date, anything else: no date
        public void setDateStyle(int style, boolean updateUI) {
        	// 1 shows month, day and time, 2 adds the year, and any other value hides dates.
        	switch (style) {
	        	case 1:
	        		dateFormat = new SimpleDateFormat("MM-dd HH:mm");
	        		break;
	        	case 2:
        			dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        			break;
        		default:
	        		dateFormat = null;
	        		break;
        	}
        	if (updateUI) {
        		notifyDataSetChanged();
        	}
        }
        
        // This will be called when the listview needs to include one more row and
        // wants us to say how many rows we have.
        @Override
        public int getCount() {
            // A missing inflater is fetched again; if that also fails, the list shows no rows.
            if (inflater == null) {
            	inflater = getLayoutInflater();
            	if (inflater == null) {
            	    return 0;
            	}
        	}
        	return fileItems.size();
        }
 
        @Override
        public Object getItem(int position) {
            // Returns the position itself; rows are read from fileItems directly.
            return position;
        }
 
        @Override
        public long getItemId(int position) {
            return position;
        }
 
        // This will be called when the listview wants us to give it the nth row.
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the holder of a recycled row; a new row is inflated and tagged only when
            // convertView is null.
            View v = convertView;
            ViewHolder holder;
 
            // This will be called only for first view and afterwards
            // we will reuse the view returned below.
            if(v == null) {
            	if (inflater == null) {
            		inflater = getLayoutInflater();
            		if (inflater == null) {
            		    return null;
            		}
            	}
                v = inflater.inflate(R.layout.file_list_row, null);
 
                holder = new ViewHolder();
                holder.nameView = (TextView) v.findViewById(R.id.text);
                holder.sizeView = (TextView) v.findViewById(R.id.size_view);
                holder.iconView = (ImageView) v.findViewById(R.id.icon);
                holder.checkBox = (CheckBox) v.findViewById(R.id.check_box);
                holder.dateView = (TextView) v.findViewById(R.id.date_view);
 
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }
 
            // Holder contains the reference to
            // the child controls.
            // Hence we dont need to call FindViewById for finding child
            // control in the listviewitem layout file.
            // Here we set the child controls properties.
            if (fileItems.size() <= position) {
            	// Returns the row unbound when fileItems has shrunk since getCount.
            	return v;
            }
            FileItem obj = fileItems.get(position);
 
            holder.nameView.setTextColor(normalColor);
            // At the root, folders other than currentDirName and . get the highlight color. For
            // example, at / with currentDirName storage, the storage row stays normal while the
            // others stand out.
            if (atRootDir && !obj.isFile && !(obj.name.equals(currentDirName)) && !obj.name.equals(".")) {
            	holder.nameView.setTextColor(highlightColor);
            }
            holder.nameView.setText(obj.name);
            if (obj.isFile) {
	            String strSize = "";
	            long size = obj.size;
	            // Sizes below 1024 show in bytes, then KB, MB and GB with two decimals: 1023 gives
	            // 1023B, 1536 gives 1.50KB and 5242880 gives 5.00MB.
	            if (size < 1024L) {
	            	strSize = String.format("%dB", size);
	            } else if (size < 1048576L) {
	            	strSize = String.format("%4.2fKB", (float)size / 1024.0f);
	            } else if (size < 1073741824L) {
	            	strSize = String.format("%4.2fMB", (float)size / 1048576.0f);
	            } else {
	            	strSize = String.format("%4.2fGB", (float)size / 1073741824.0f);
	            }
	            holder.sizeView.setText(strSize);
            } else {
            	holder.sizeView.setText("");
            }
            // Multi-select shows an enabled checkbox bound to readable. Normal mode hides the box
            // and paints a marked (writable) row in a translucent color (alpha 0x40), clearing the
            // color otherwise.
            if (mode == ListMode.LIST_MULTI_SELECT) {
            	holder.checkBox.setChecked(obj.readable);
            	holder.checkBox.setVisibility(View.VISIBLE);
            	holder.checkBox.setEnabled(true);
            } else {
            	holder.checkBox.setVisibility(View.GONE);
            	if (obj.writable) {
                    v.setBackgroundColor(0x40a2b6d6);
            	} else {
                    v.setBackgroundColor(0);
            	}
            }
            if (!obj.isFile) {
            	// The . and .. rows keep a disabled checkbox, so they cannot be checked.
            	if (mode == ListMode.LIST_MULTI_SELECT) {
                    if (obj.name.equals(".")) {
                    	holder.checkBox.setEnabled(false);
                    } else if (obj.name.equals("..")) {
                    	holder.checkBox.setEnabled(false);
                    }
            	}
            	if (obj.name.equals(".")) {
                    holder.iconView.setImageBitmap(currentDirIcon);
	            } else {
                    holder.iconView.setImageBitmap(folderIcon);
	            }
            } else {
            	if (obj.kind == 2) {
	            	holder.iconView.setImageBitmap(archiveIcon);
            	} else if (obj.kind == 4) {
            		holder.iconView.setImageBitmap(audioIcon);
            	} else if (obj.kind == 3) {
            		holder.iconView.setImageBitmap(imageIcon);
            	} else if (obj.kind == 6) {
            		holder.iconView.setImageBitmap(videoIcon);
            	} else if (obj.kind == 7) {
            		holder.iconView.setImageBitmap(documentIcon);
            	} else {
            		holder.iconView.setImageBitmap(fileIcon);
            	}
            }
            // Dates show only with a known time and a date style set.
            if (obj.lastModified != 0 && dateFormat != null) {
            	holder.dateView.setVisibility(View.VISIBLE);
            	holder.dateView.setText(dateFormat.format(new Date(obj.lastModified)));
            } else {
            	holder.dateView.setVisibility(View.GONE);
            }
            return v;
        }

        /**
         * Recomputes atRootDir on each refresh, since currentPath may have changed.
         */
        @Override
    	public void notifyDataSetChanged() {
    		super.notifyDataSetChanged();
            if (currentPath == null) {
            	atRootDir = false;
            } else {
            	atRootDir = currentPath.equals(rootPath);
            }
    	}

		/**
		 * Entering multi-select clears every check and ticks initialSelection, unless it is out of
		 * range or a . or .. row. A long press on row 5 therefore leaves only row 5 checked.
		 * Leaving multi-select keeps the checks.
		 */
		public void setMode(ListMode mode, int initialSelection) {
			if (this.mode != ListMode.LIST_MULTI_SELECT && mode == ListMode.LIST_MULTI_SELECT) {
                if (fileItems != null) {
                    int size = fileItems.size();
                    for (int i = 0; i < size; i++) {
                    	fileItems.get(i).readable = false;
                    }
                    if (initialSelection < size && initialSelection >= 0) {
                        FileItem obj = fileItems.get(initialSelection);
                        if (!obj.name.equals(".") && !obj.name.equals("..")) {
                        	obj.readable = true;
                        }
                    }
                }
			}
            this.mode = mode;
            notifyDataSetChanged();
        }

        /**
         * Called from onDestroy; frees the eight bitmaps and the inflater.
         */
        public void recycleIcons() {
    		inflater = null;

    		currentDirIcon.recycle();
    		folderIcon.recycle();
    		archiveIcon.recycle();
    		audioIcon.recycle();
    		imageIcon.recycle();
    		fileIcon.recycle();
    		videoIcon.recycle();
    		documentIcon.recycle();
    		
    		currentDirIcon = null;
    		folderIcon = null;
    		archiveIcon = null;
    		audioIcon = null;
    		imageIcon = null;
    		fileIcon = null;
    		videoIcon = null;
    		documentIcon = null;
        }

        // child view에 대한 참조를 저장해 두면 findViewById() 이용한
        // 재탐색을 방지할 수 있다.
        public class ViewHolder {
            public TextView nameView;
            public TextView sizeView;
            public TextView dateView;
            public ImageView iconView;
            public CheckBox checkBox;
        }
   }
}
