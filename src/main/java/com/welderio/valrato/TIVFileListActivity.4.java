package com.welderio.valrato;

import a.s.x;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertController;

import app.core.AppUtils;
import app.core.DataCallback;
import app.core.HistoryDatabase;
import app.core.ListViewMode;
import app.core.NovelListAdapter;
import app.core.ReaderSettings;
import app.core.ResultCallback;
import app.core.board.BoardView;
import app.core.model.ClipOperation;
import app.core.model.FileItem;
import app.core.model.FileOps;
import com.welderio.valrato.home.HomeItem;
import com.welderio.valrato.widget.SafeCheckBox;
import java.io.File;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TIVFileListActivity extends ADActivity implements
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        DataCallback, ResultCallback {

    /**
     * Static, so every instance shares these paths. All three start as the external storage root
     * with a trailing slash.
     */
    public static String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
    public static String currentDirName;
    public static String currentPath = currentDirName = rootPath;

    public Vector<FileItem> fileItems;
    public boolean canEdit;

    // View references
    public ListView listView2;
    public Context activityContext;
    public FileListAdapter fileAdapter;
    public BoardView boardView;
    public NovelListAdapter novelAdapter;
    public ImageView closeButton;
    public View loadMoreView;
    public View nextPageButton;
    public View bottomBarView;
    public View firstPageButton;
    public View lastPageButton;
    public TextView statusText;

    public int selectedTab = -1;
    public int selectedPosition = -1;
    public String currentCategory = "HOME";

    // Pagination state
    public boolean showHidden = false;
    public int currentPage = 0;
    public int lastPage = 0;

    public CheckBox dontAskAgainBox = null;
    public ListViewMode listMode = ListViewMode.LIST_NORMAL;
    public int sortOrder = 0;
    /**
     * One flag per entry of the filter list. tempFilterFlags must be the same length, because the
     * copy loops index fileTypeFilter by tempFilterFlags.length.
     */
    public boolean[] fileTypeFilter = {true, true, true, true, true, true, true};
    /**
     * Working copy edited by the filter dialog. fileTypeFilter changes only when the positive
     * button is pressed.
     */
    public boolean[] tempFilterFlags = {true, true, true, true, true, true, true};

    // Items picked for copy, with the folder they came from
    public Vector<FileItem> clipboardEntries = new Vector<>();
    public String clipboardDir = "";
    public ClipOperation clipboardAction = ClipOperation.NONE;

    // Multi-select views
    public LinearLayout contentLayout = null;

    // Flags
    public boolean isRefreshing = false;

    // Animation
    public Animation slideInAnim = null;
    public Animation slideOutAnim = null;

    // TIV login state flag
    public boolean accountChanged = false;
    public boolean bookmarkReady = false;
    public boolean hasSelectedFile = false;

    public HomeItem homeItem = new HomeItem(0);
    public HomeItem clipboardHome = new HomeItem(0);

    // 노벨 관련
    public Vector<WebNovelItem> novelItems = new Vector<>();

    /**
     * Dispatches a menu index. 3 and 4 both open the find screen, and any other index is ignored.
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
                // The result comes back under request code 4097.
                startActivityForResult(intent3, 4097);
                return;
            case 2:
                if (ReaderSettings.isDeleteFileEnabled(activityContext)) {
                    // Delete check checkbox popup
                    getApplicationContext();
                    View layout = getLayoutInflater().inflate(R.layout.dialog_check1, null);
                    TextView text = (TextView) layout.findViewById(R.id.text);
                    text.setText(R.string.delete_record_checkmsg);
                    dontAskAgainBox = (CheckBox) layout.findViewById(R.id.checkBox);

                    a.a.a.k.a_2 builder = x.a(this, R.string.delete_record_title);
                    AlertController.b_2 params = builder.a_5;
                    params.z = layout;
                    params.y = 0;
                    params.E = false;
                    builder.b(2131689614, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    HistoryDatabase db = new HistoryDatabase(TIVFileListActivity.this);
                                    db.open();
                                    // Treated as unchecked when the dialog layout has no checkbox.
                                    boolean checked = dontAskAgainBox != null && dontAskAgainBox.isChecked();
                                    if (ReaderSettings.clearHistory(TIVFileListActivity.this, db, checked)) {
                                        // The board is redrawn only while tab 2 is showing, and
                                        // historyDirty is cleared because that redraw already
                                        // reflects the cleared history.
                                        if (selectedTab == 2) {
                                            ReaderSettings.historyDirty = false;
                                            boardView.notifyDataSetChanged();
                                        }
                                        // The file list is reloaded only when the box was ticked.
                                        // If loadDirectory returns false, the adapter is not
                                        // notified.
                                        if (checked && loadDirectory(currentPath, fileItems, sortOrder, fileTypeFilter, true, false)) {
                                            fileAdapter.notifyDataSetChanged();
                                        }
                                    }
                                    db.close();
                                    showResToast(R.string.delete_record_finish);
                                }
                            }
                    );
                    builder.a(2131689612, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }
                    );
                    builder.a().show();
                } else {
                    // When this setting is off, history is cleared without asking, always with
                    // false.
                    HistoryDatabase db = new HistoryDatabase(this);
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
                // The result comes back under request code 4101.
                startActivityForResult(intent4, 4101);
                return;
            case 5:
                a.a.a.k.a_2 builder3 = x.a(this, R.string.setting_filelist_sort_title);
                // The current order is marked as checked when the dialog opens.
                int curOrder = sortOrder;
                DialogInterface.OnClickListener sortListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Picking the order already in use just closes the dialog, with no reload
                        // or save.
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
                AlertController.b_2 sortParams = builder3.a_5;
                sortParams.v = sortParams.a.getResources().getTextArray(R.array.setting_filelist_sort_list);
                sortParams.x = sortListener;
                sortParams.I = curOrder;
                sortParams.H = true;
                builder3.a().show();
                return;
            case 6:
                // Each time the dialog opens, the flags are reset to the applied filters, so edits
                // from a cancelled dialog do not carry over.
                for (int i = 0; i < tempFilterFlags.length; i++) {
                    tempFilterFlags[i] = fileTypeFilter[i];
                }
                a.a.a.k.a_2 builder2 = x.a(this, R.string.setting_filelist_filtering_title);
                boolean[] curFilters = tempFilterFlags;
                DialogInterface.OnMultiChoiceClickListener filterListener = new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // Guards against indices beyond the seven flags.
                        if (which >= 0 && which < tempFilterFlags.length) {
                            tempFilterFlags[which] = isChecked;
                        }
                    }
                };
                // Multi-choice list of file type filters
                AlertController.b_2 filterParams = builder2.a_5;
                filterParams.v = filterParams.a.getResources().getTextArray(R.array.setting_filelist_filter_list);
                filterParams.J = filterListener;
                filterParams.F = curFilters;
                filterParams.G = true;
                builder2.b(2131689593, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reload and save happen only when at least one flag differs from the
                        // applied filter.
                        boolean changed = false;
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
                // The negative button has no listener. The temporary flags are simply left behind
                // and overwritten the next time the dialog opens.
                builder2.a(2131689561, null);
                builder2.a().show();
                return;
            default:
                break;
        }
    }

    /**
     * Enters or leaves multi-select. While entering, any early return leaves the mode and buttons
     * as they were. Does nothing until contentLayout exists.
     */
    public final void setMultiSelectMode(boolean enableMulti, int selectedIndex) {
        if (contentLayout == null) {
            return;
        }

        if (enableMulti) {
            int type = homeItem.type;
            // Type 0 is a folder listing. On Lollipop and later, a path under the root with no
            // stored tree URI needs a document tree grant first, so the dialog is shown and the
            // mode switch is abandoned.
            if (type == 0) {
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

        // Removing the pending message first means quick repeated toggles send message 258 only
        // once, 300 ms after the last one.
        messageHandler.removeMessages(258);
        messageHandler.sendEmptyMessageDelayed(258, 300L);

        if (enableMulti) {
            listMode = ListViewMode.LIST_MULTI_SELECT;
            isRefreshing = true;
            setSelectBarVisible(true);
            contentLayout.startAnimation(slideInAnim);
        } else {
            listMode = ListViewMode.LIST_NORMAL;
            isRefreshing = false;
            contentLayout.startAnimation(slideOutAnim);
        }

        // The adapter gets the new mode last. Callers pass -1 when leaving.
        fileAdapter.setMode(listMode, selectedIndex);
    }

    /**
     * The select-all checkbox is reset to unchecked each time the bar opens, and the close icon
     * swaps with the bar state.
     */
    public final void setSelectBarVisible(boolean visible) {
        LinearLayout layout = contentLayout;
        if (layout == null) {
            return;
        }
        if (visible) {
            layout.setVisibility(View.VISIBLE);
            contentLayout.bringToFront();
            ((SafeCheckBox) findViewById(R.id.multiSelectCheckBox)).setCheckedSilently(false, false);
            closeButton.setImageResource(R.drawable.com_popbox_menu_close_z);
        } else {
            layout.setVisibility(View.GONE);
            closeButton.setImageResource(R.drawable.com_popup_menu_close_o);
        }
    }

    /**
     * Refused with a toast while bookmarkReady is true. accountChanged is set as soon as the
     * screen starts, whether or not login completes.
     */
    public static void openWebLogin(TIVFileListActivity owner, boolean askLogin) {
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

    /**
     * Does nothing unless requireSelection reports at least one item. The clipboard is replaced,
     * not appended to.
     */
    public static void copySelectedItems(TIVFileListActivity owner) {
        int size = owner.requireSelection(R.string.menu_copy);
        if (size > 0) {
            owner.clipboardEntries.clear();
            for (int i = 0; i < owner.fileItems.size(); i++) {
                FileItem fi = owner.fileItems.get(i);
                if (fi.readable) {
                    owner.clipboardEntries.add(fi);
                }
            }

            // The source home and folder are kept so a later paste knows where the items came
            // from.
            owner.clipboardHome.copyFrom(owner.homeItem);
            owner.clipboardDir = currentPath;
            owner.clipboardAction = ClipOperation.COPY;
            owner.setMultiSelectMode(false, -1);
            owner.showResToastFor(R.string.message_copy_done, 1);
        }
    }

    /**
     * Shows a "[menu label] message" toast when the count is zero or less, and returns the count
     * either way.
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
     * A null result and a result code other than 1 are both shown as a network error with an empty
     * list. Missing JSON keys throw JSONException to the caller.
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
        // These values are not kept, but reading them still makes a response without them throw.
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

        // The load-more view is shown once, and showHidden records that. An empty page hides it
        // again.
        if (currentCategory != "B" && !showHidden &&
                totalPages > 1 && length > 0) {
            loadMoreView.setVisibility(View.VISIBLE);
            showHidden = true;
        }

        novelAdapter.notifyDataSetChanged();

        if (length <= 0) {
            tvNodata.setText(R.string.network_error_nocontent);
            tvNodata.setVisibility(View.VISIBLE);
            if (showHidden) {
                loadMoreView.setVisibility(View.GONE);
                showHidden = false;
            }
        } else {
            tvNodata.setVisibility(View.GONE);
            // For example, page 2 of 5 shows "2 / 5".
            String pageText = currentPage + " / " + totalPages;
            statusText.setText(pageText);
            bottomBarView.setEnabled(true);
            nextPageButton.setEnabled(true);
            firstPageButton.setEnabled(true);
            lastPageButton.setEnabled(true);

            // With one page, all navigation is hidden. The buttons use INVISIBLE, not GONE, so
            // they keep their space in the layout.
            if (lastPage <= 1) {
                bottomBarView.setVisibility(View.INVISIBLE);
                nextPageButton.setVisibility(View.INVISIBLE);
                firstPageButton.setVisibility(View.INVISIBLE);
                lastPageButton.setVisibility(View.INVISIBLE);
            } else {
                // Previous shows only after page 1, and next only before the last page.
                bottomBarView.setVisibility(currentPage > 1 ? View.VISIBLE : View.INVISIBLE);
                nextPageButton.setVisibility(currentPage < totalPages ? View.VISIBLE : View.INVISIBLE);
                // First and last appear only with three or more pages. With 2 pages, only previous
                // and next can show.
                if (lastPage >= 3) {
                    firstPageButton.setVisibility(currentPage > 1 ? View.VISIBLE : View.INVISIBLE);
                    lastPageButton.setVisibility(currentPage < totalPages ? View.VISIBLE : View.INVISIBLE);
                } else {
                    firstPageButton.setVisibility(View.INVISIBLE);
                    lastPageButton.setVisibility(View.INVISIBLE);
                }
            }

            // Returns the list to the top for each newly loaded page.
            if (novelItems.size() > 0) {
                listView2.setSelection(0);
            }
        }
    }

}
