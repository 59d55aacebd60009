package com.welderio.valrato;

import a.s.x;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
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

import androidx.appcompat.app.AlertController;
import androidx.drawerlayout.widget.DrawerLayout;

import app.core.ApiClient;
import app.core.AppUtils;
import app.core.DataCallback;
import app.core.HistoryDatabase;
import app.core.NovelListAdapter;
import app.core.ReaderSettings;
import app.core.ResultCallback;
import app.core.board.BoardView;
import app.core.model.FileItem;
import app.core.model.FileTypes;
import b.c.b.c.k.i;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.welderio.valrato.home.HomeItem;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

public class TIVFileListActivity extends ADActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, ResultCallback, DataCallback {
    /**
     * currentPath and currentDirName both start at rootPath. Later code appends names directly to
     * currentPath, so every path assigned to it must end with a separator.
     */
    public static String currentPath = TIVFileListActivity.currentDirName = TIVFileListActivity.rootPath;
    /**
     * Folder to return to on back press. The value "HOME" means return to home mode, and null
     * means there is nothing to restore.
     */
    public static String pendingPath = null;
    public Vector<FileItem> fileItems;
    public ListView listView;
    public WebView webView;
    public TextView pathText;
    public FileListAdapter fileAdapter;
    public BoardView boardView;
    public NovelListAdapter novelAdapter;
    public View bottomBarView;
    public boolean homeMode = false;
    public int selectedTab = -1;
    public String currentCategory = "HOME";
    public int lastPage = 0;
    public int latestVersionCode = 0;
    public int sortOrder = 0;
    public boolean[] fileTypeFilter = {true, true, true, true, true, true, true};
    public int savedBrightness = -100;
    public boolean isRefreshing = false;
    public TabLayout.g[] tabItems = new TabLayout.g[3];
    public HomeItem homeItem = new HomeItem(0);
    public HomeItem clipboardHome = new HomeItem(0);
    public Vector<WebNovelItem> novelItems = new Vector<>();

    /**
     * Offers the update snackbar only when the server config's weight is greater than the
     * installed versionCode. Any exception, including a failure to look up the package, is
     * swallowed, so nothing is shown.
     */
    public final void checkForUpdate() {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            if (ApiClient.getServerConfig(this).weight <= packageInfo.versionCode) {
                return;
            }
            Snackbar make = Snackbar.a(findViewById(2131296554), R.string.Dlg_UpdateNewVersionAvailable, 0);
            make.e = 5000;
            make.a(R.string.update, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    String packageName = TIVFileListActivity.this.getPackageName();
                    // The user data is loaded on demand here because the click can arrive before
                    // anything else has filled it.
                    if (ApiClient.userData == null) {
                        ApiClient.userData = new UserData();
                        ApiClient.loadUserData(TIVFileListActivity.this);
                    }
                    // The store id is this value only when it is non-null and at least 10
                    // characters long. Otherwise it falls back to this app's own package name.
                    String marketId = ApiClient.userData.photoPath;
                    intent.setData(Uri.parse("market://details?id="
                            + (marketId != null && marketId.length() >= 10 ? marketId : packageName)));
                    TIVFileListActivity.this.startActivity(intent);
                    // The activity finishes right after handing off to the store.
                    TIVFileListActivity.this.finish();
                }
            });
            // show the snackbar through its manager
            i.b().a(make.c(), make.i_2);
        } catch (Exception e) {
        }
    }

    /**
     * "Rate now" opens the store page and finishes this activity. "Already rated" only dismisses
     * the dialog.
     */
    public final void showRatingDialog() {
        a.a.a.k.a_2 dialogBuilder = x.a(this, R.string.Dlg_TitleRatingRequest);
        dialogBuilder.a(R.string.Dlg_MessageRatingRequest);
        dialogBuilder.b(R.string.btn_ratingnow, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse("market://details?id=com.welderio.valrato"));
                TIVFileListActivity.this.startActivity(intent);
                TIVFileListActivity.this.finish();
            }
        });
        dialogBuilder.a(R.string.btn_alreadyrating, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
            }
        });
        dialogBuilder.a().show();
    }

    public final void reloadList() {
        loadUrlPage(true, 0, 0);
    }

    /**
     * On KitKat, a folder counts as writable only if a new probe file can be created in it. The
     * probe is deleted only when this code created it.
     */
    public final void showCreateDialog() {
        if (AppUtils.isKitKat()) {
            // check that the current folder is writable
            File file = new File(currentPath + "123_temp_test_63egs.txt");
            boolean writable;
            // If a probe file is already there, the folder is treated as not writable rather than
            // risk deleting a file this code did not create.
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
                showResToastFor(R.string.cnt_unsupported_permission_request, 1);
                return;
            }
        }
        final String[] createTypes = {getResources().getString(2131690079), getResources().getString(2131690080)};
        a.a.a.k.a_2 dialogBuilder = new a.a.a.k.a_2(this);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                Intent intent = new Intent(TIVFileListActivity.this, TIVRenameActivity.class);
                intent.putExtra("HOME", TIVFileListActivity.this.homeItem);
                intent.putExtra("FILENAME", "");
                intent.putExtra("FILEPATH", TIVFileListActivity.currentPath);
                // Choice 0 opens the rename screen in mode 1 under request 4105, which inserts the
                // new folder into the list. Choice 1 uses mode 2 under 4192, which then opens the
                // editor on the returned file.
                if (which == 0) {
                    intent.putExtra("MODE", 1);
                    TIVFileListActivity.this.startActivityForResult(intent, 4105);
                } else if (which == 1) {
                    intent.putExtra("MODE", 2);
                    TIVFileListActivity.this.startActivityForResult(intent, 4192);
                }
                TIVFileListActivity.this.setMultiSelectMode(false, -1);
            }
        };
        AlertController.b_2 params = dialogBuilder.a_5;
        params.v = createTypes;
        params.x = listener;
        dialogBuilder.b();
    }

    /**
     * The count is read twice, once for the message and once to decide whether the sub-path option
     * applies.
     */
    public final void showDeleteDialog() {
        String format = String.format(getResources().getString(R.string.q_delete), Integer.valueOf(countSelected()));
        View inflate = getLayoutInflater().inflate(R.layout.delete_confirm_view, null);
        ((TextView) inflate.findViewById(R.id.txt_msg)).setText(format);
        final CheckBox checkBox = (CheckBox) inflate.findViewById(R.id.chk_rootall);
        final CheckBox checkBox2 = (CheckBox) inflate.findViewById(R.id.chk_subpath);
        int selectedCount = countSelected();
        // The sub-path option is offered only when more than one item is selected and every
        // selected item is a file.
        if (selectedCount > 1 && selectedCount == countSelectedFiles()) {
            checkBox2.setVisibility(0);
        } else {
            checkBox2.setVisibility(8);
        }
        a.a.a.k.a_2 dialogBuilder = x.a(this, R.string.title_delete);
        AlertController.b_2 params = dialogBuilder.a_5;
        params.z = inflate;
        params.y = 0;
        params.E = false;
        dialogBuilder.b(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // A sub-path choice on a hidden checkbox is ignored, so a box ticked earlier has
                // no effect once it is hidden.
                TIVFileListActivity.runFileTask(TIVFileListActivity.this, true, checkBox.isChecked(),
                        checkBox2.getVisibility() == 0 && checkBox2.isChecked());
            }
        });
        dialogBuilder.a(R.string.no, null);
        dialogBuilder.a().show();
    }

    public final void showDeleteConfirmDialog() {
        String format = String.format(getResources().getString(R.string.q_securedelete), Integer.valueOf(countSelected()));
        a.a.a.k.a_2 dialogBuilder = x.a(this, R.string.title_securedelete);
        dialogBuilder.a_5.h = format;
        dialogBuilder.b(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                TIVFileListActivity.runFileTask(TIVFileListActivity.this, false, false, false);
            }
        });
        dialogBuilder.a(R.string.no, null);
        dialogBuilder.a().show();
    }

    /**
     * When showCheckBox is false, the "don't show again" box is hidden and the preference is never
     * touched.
     */
    public final void showDocumentTreeDialog(boolean showCheckBox) {
        View inflate = getLayoutInflater().inflate(R.layout.document_tree_dialog_view, null);
        CheckBox checkBox = (CheckBox) inflate.findViewById(R.id.document_tree_chk_dontshowagain);
        if (showCheckBox) {
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    SharedPreferences.Editor edit = TIVFileListActivity.this.getSharedPreferences("config", 0).edit();
                    // The stored flag is the inverse of the checkbox, so ticking the box stores
                    // false. commit() writes it synchronously.
                    edit.putBoolean("SHOW_DOCUMENT_TREE", !isChecked);
                    edit.commit();
                }
            });
        } else {
            checkBox.setVisibility(8);
        }
        a.a.a.k.a_2 dialogBuilder = x.a(this, R.string.lbl_documenttreepermission);
        AlertController.b_2 params = dialogBuilder.a_5;
        params.z = inflate;
        params.y = 0;
        params.E = false;
        dialogBuilder.a(2131689561, null);
        dialogBuilder.b(2131689848, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
                TIVFileListActivity.this.startActivityForResult(intent, 4242);
            }
        });
        dialogBuilder.a().show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case 4097:
                // A missing BRIGHTNESS extra reads as -1, which resets the window to the system
                // level. Values of 0, below -1, or above 255 are ignored.
                if (resultCode == -1 && intent != null) {
                    int brightness = intent.getIntExtra("BRIGHTNESS", -1);
                    if (savedBrightness != brightness) {
                        if (brightness > 0 && brightness <= 255) {
                            Window window = getWindow();
                            WindowManager.LayoutParams attributes = getWindow().getAttributes();
                            // Maps the 1..255 range onto 0..1. For example, 128 gives about 0.502.
                            attributes.screenBrightness = brightness / 255.0f;
                            window.setAttributes(attributes);
                            HistoryDatabase historyDatabase = new HistoryDatabase(this);
                            historyDatabase.open();
                            ReaderSettings.saveBrightness(historyDatabase, brightness);
                            savedBrightness = brightness;
                            historyDatabase.close();
                        } else if (brightness == -1) {
                            Window window2 = getWindow();
                            WindowManager.LayoutParams attributes2 = getWindow().getAttributes();
                            // A value of -1 tells the window to follow the system brightness
                            // again. It is still stored as the saved setting.
                            attributes2.screenBrightness = -1.0f;
                            window2.setAttributes(attributes2);
                            HistoryDatabase historyDatabase2 = new HistoryDatabase(this);
                            historyDatabase2.open();
                            ReaderSettings.saveBrightness(historyDatabase2, brightness);
                            savedBrightness = brightness;
                            historyDatabase2.close();
                        }
                    }
                }
                break;
            case 4098:
                if (resultCode == -1 && intent != null && intent.getBooleanExtra("UPDATE", false)) {
                    finish();
                }
                break;
            case 4099:
                if (resultCode == -1 && intent != null) {
                    if (loadDirectory(currentPath, fileItems, sortOrder, fileTypeFilter, true, false)) {
                        fileAdapter.notifyDataSetChanged();
                    }
                    // Recent-path renames apply only to file-system homes, where type is 0.
                    if (homeItem.type == 0 && ReaderSettings.renameRecentPath(this, null, intent.getStringExtra("OLDNAME"), intent.getStringExtra("NEWNAME"), intent.getBooleanExtra("IS_FILE", true))) {
                        boardView.notifyDataSetChanged();
                    }
                }
                // The paste queue is processed whatever the result was.
                processPasteQueue();
                break;
            case 4101:
                if (resultCode == -1 && intent != null) {
                    String selectedName = intent.getStringExtra("SELECTED_FILE_NAME");
                    if (selectedName != null) {
                        File selectedFile = new File(selectedName);
                        if (selectedFile.exists()) {
                            tabItems[0].b();
                            pendingPath = null;
                            // For a directory, that directory is opened. For a file, its parent is
                            // listed and then the file itself is opened.
                            if (selectedFile.isDirectory()) {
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
                if (resultCode == -1 && loadDirectory(currentPath, fileItems, sortOrder, fileTypeFilter, true, false)) {
                    fileAdapter.notifyDataSetChanged();
                }
                break;
            case 4104:
                // A canceled result from this screen finishes the activity.
                if (resultCode == -1) {
                    // The rating dialog appears only when latestVersionCode is known and greater
                    // than the installed version.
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
                if (resultCode == -1) {
                    String folderName = intent.getStringExtra("FOLDER");
                    if (folderName != null) {
                        long lastModified = intent.getLongExtra("LAST_MODIFIED", 0L);
                        // For file-system homes, the folder must exist on disk, and its real
                        // modification time replaces the one passed back. Otherwise the extra's
                        // value, or 0, is kept.
                        if (homeItem.type == 0) {
                            File folder = new File(currentPath + folderName);
                            if (!folder.exists() || !folder.isDirectory()) {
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
                        // After either branch, index is the new folder's position, so the list
                        // scrolls to it.
                        if (fileItems.size() > index) {
                            listView.setSelection(index);
                        }
                    }
                }
                break;
            case 4112:
                if (resultCode == -1) {
                    String notiUrl = intent.getStringExtra("SAVE_NOTI_URL");
                    SharedPreferences.Editor edit = getSharedPreferences("common", 0).edit();
                    // A null URL clears the NOTI_URL key.
                    edit.putString("NOTI_URL", notiUrl);
                    edit.commit();
                }
                // Unlike 4104, this check runs whatever the result code was.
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
                if (resultCode == -1 && intent != null) {
                    Vector<WebNovelItem> vector = novelItems;
                    // Returning here, rather than breaking, also skips the super call at the end
                    // of this method.
                    if (vector == null || vector.size() <= 0) {
                        return;
                    }
                    WebNovelItem book = (WebNovelItem) intent.getExtras().getParcelable("BOOK");
                    int size = novelItems.size();
                    for (int index = 0; index < size; index++) {
                        // Books are matched by id, and only the first match is updated.
                        if (novelItems.get(index).id == book.id) {
                            novelItems.get(index).update(book);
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
                if (resultCode == -1) {
                    getSharedPreferences("home", 0);
                    refreshHome();
                }
                break;
            case 4176:
                if (resultCode == -1 && intent != null && intent.getBooleanExtra("RESTART", false)) {
                    Intent restartIntent = new Intent(getApplicationContext(), TIVFileListActivity.class);
                    // CLEAR_TOP together with NEW_TASK starts a fresh instance on a cleared stack.
                    // The current one then finishes.
                    restartIntent.setFlags(67108864);
                    restartIntent.addFlags(268435456);
                    startActivity(restartIntent);
                    finish();
                }
                break;
            case 4192:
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
                if (loadDirectory(currentPath, fileItems, sortOrder, fileTypeFilter, true, false)) {
                    fileAdapter.notifyDataSetChanged();
                }
                break;
            case 4224:
                if (resultCode == -1 && intent != null && intent.getBooleanExtra("FILE_UPDATE", false)
                        && loadDirectory(currentPath, fileItems, sortOrder, fileTypeFilter, true, false)) {
                    fileAdapter.notifyDataSetChanged();
                }
                break;
            case 4240:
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
                if (resultCode == -1) {
                    Uri data = intent.getData();
                    if (data != null) {
                        // verify write access through the granted tree before saving it
                        a.j.a.a_2 testFile = a.j.a.a_2.a(this, data).a("text/plain", "_test_25252353_843");
                        boolean exists;
                        if (testFile != null) {
                            exists = new File(AppUtils.getRootPath() + "/_test_25252353_843.txt").exists();
                            testFile.a();
                        } else {
                            exists = false;
                        }
                        if (exists) {
                            SharedPreferences.Editor edit = getSharedPreferences("config", 0).edit();
                            edit.putString("HIDDEN_PATH_DOCUMENT_URI", data.toString());
                            // The SDK level is saved next to the URI so the grant can be tied to
                            // the platform version that produced it.
                            edit.putInt("HIDDEN_PATH_DOCUMENT_URI_VERSION", Build.VERSION.SDK_INT);
                            edit.commit();
                            if (Build.VERSION.SDK_INT >= 19) {
                                // Flag 3 combines the read and write grants. Making them
                                // persistable keeps access across restarts.
                                getContentResolver().takePersistableUriPermission(data, 3);
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
        // Every case that breaks out of the switch reaches this call, but the early return in 4128
        // does not.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        if (isRefreshing) {
            setMultiSelectMode(false, -1);
        } else {
            DrawerLayout drawerLayout = (DrawerLayout) findViewById(2131296493);
            if (drawerLayout.d(3)) {
                drawerLayout.b();
                return;
            }
            // Returning to the previous folder applies only on the first tab, only when a previous
            // folder is recorded, and only when the setting allows it. The recorded folder is
            // cleared after use.
            if (selectedTab == 0 && pendingPath != null && ReaderSettings.isCancelMovePrefolderEnabled(this)) {
                if (pendingPath.equals("HOME")) {
                    pendingPath = null;
                    setHomeMode(true, null);
                } else {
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
                if (boardView2 != null && boardView2.editing) {
                    boardView2.exitEditMode(false, true);
                    return;
                }
            }
            // Brightness is reset only when a custom 1..255 level was applied. The initial -100
            // and the system-level -1 leave the window alone.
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
}
