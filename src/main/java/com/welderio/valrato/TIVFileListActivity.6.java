package com.welderio.valrato;

import a.s.x;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.core.ApiClient;
import app.core.AppUtils;
import app.core.ArchiveExtractTask;
import app.core.ArchiveResultListener;
import app.core.DataCallback;
import app.core.DbManager;
import app.core.DrawerMenuListener;
import app.core.FileListActionListener2;
import app.core.FileListActionListener3;
import app.core.FileListActionListener4;
import app.core.FileListActionListener5;
import app.core.FileListClickListener;
import app.core.FileListClickListener2;
import app.core.FileListClickListener3;
import app.core.FileListCloseListener;
import app.core.FileListDrawerClickListener;
import app.core.FileListDrawerListener;
import app.core.FileListRefreshListener;
import app.core.FileListSortListener;
import app.core.PageSource;
import app.core.ReaderSettings;
import app.core.ResultCallback;
import app.core.SelectAllListener;
import app.core.TempCleanupTask;
import app.core.VersionMigrator;
import app.core.board.BoardView;
import app.core.model.ClipOperation;
import app.core.model.FileItem;
import app.core.model.FileTransferTask;

import com.android.volley.toolbox.NetworkImageView;
import com.google.android.material.navigation.NavigationView;
import com.welderio.valrato.home.HomeItem;
import com.welderio.valrato.widget.SafeCheckBox;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Date;
import java.util.Vector;

public class TIVFileListActivity extends ADActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, ResultCallback, DataCallback {
	/**
	 * This path ends with a separator, so item names are appended directly to build file paths.
	 */
	public static final String downloadDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
			+ "ValraTo" + File.separator + "download" + File.separator;
	public static String currentPath = currentDirName = rootPath;
    public boolean accountChanged = false;
	public NavigationView navigationView;
	public NetworkImageView headerImage;
	public TextView headerTitle;
    public long cleanBookmarkTime = 0L;
    public boolean bookmarkReady = false;
    public View homeView;
    public BoardView boardView;
    public boolean homeMode = false;
    public ListView listView;
    public FileListAdapter fileAdapter;
    public ImageView closeButton;
    public TextView pathText;
    public int selectedPosition = -1;
    public boolean webNovelHidden = false;
    public boolean premiumUser = true;
    public TextView statusText;
    public boolean hasSelectedFile = false;
    public String currentCategory = "HOME";
    public ApiClient bookmarkManager = null;
    public int sortOrder = 0;
    /**
     * These flags are passed to loadDirectory as the filter, and all of them start true.
     */
    public boolean[] fileTypeFilter = { true, true, true, true, true, true, true };
    public Vector<FileItem> fileItems;
    public ClipOperation clipboardAction = ClipOperation.NONE;
    public Spinner orderSpinner;
    public Spinner genreSpinner;
    public Spinner filterSpinner;
    public boolean ignoreFolders = false;
    public Toast currentToast = null;
    public View toolbarMenu;
    public TextView backButton;
    public TextView homeButton;
    public View newIndicator;
    public int normalColor;
    public int selectedColor;
    public View bottomBarView;
    public HomeItem homeItem = new HomeItem(0);
    public HomeItem clipboardHome = new HomeItem(0);
    public LinearLayout contentLayout = null;
    public Animation slideInAnim = null;
    public Animation slideOutAnim = null;
    public int appVersion;
    public FileListTask loadTask = null;

	public final void setHomeMode(boolean enabled, HomeItem item) {
		// The item is copied before the early return, so homeItem is updated even when the mode
		// does not change.
		homeItem.copyFrom(item);
            if(homeMode == enabled) {
                return;
            }

    		homeMode = enabled;
    		if(homeMode) {  // 홈모드 설정
    			findViewById(R.id.toolBarLayout0).setVisibility(View.GONE);

    			updateStorageGraphs();
    			// This replaces every paint flag, which drops the underline added in list mode.
    			// The else branch ORs the underline back in.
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
					// The toast is placed one view-width left of the view's left edge, clamped at
					// 0, and just below its bottom edge. For example, left 300 and width 100 give
					// x = 200.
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
				// Returning false leaves the long click unconsumed.
				return false;
			}
		});
	}
	
	public static void initialize(TIVFileListActivity activity) {
		activity.initAds(2131296282, "serverdata.txt", 0);
		activity.showAd(false);

		activity.navigationView = (NavigationView)activity.findViewById(R.id.navigation);
		View drawerView = activity.getLayoutInflater().inflate(R.layout.drawer_menu, null);
		
		activity.navigationView.addHeaderView(drawerView);
		activity.navigationView.inflateMenu(R.menu.drawer);
		activity.headerImage = (NetworkImageView)activity.navigationView.getHeaderView(0).findViewById(R.id.headerImage);
		activity.headerTitle = (TextView)activity.navigationView.getHeaderView(0).findViewById(R.id.headerTitle);
		if(activity.premiumUser) {
			activity.navigationView.getHeaderView(0).findViewById(R.id.headerLayout).setOnClickListener(new FileListDrawerListener(activity));
		} else {
			activity.navigationView.getMenu().getItem(0).setVisible(false);
			activity.headerTitle.setText("ValraTo");
			activity.headerImage.setVisibility(View.GONE);
		}
		
		activity.navigationView.setNavigationItemSelectedListener(new DrawerMenuListener(activity));

		View homeViewZ = activity.getLayoutInflater().inflate(R.layout.home_view, null, false);
		homeViewZ.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		((FrameLayout)activity.findViewById(R.id.boardLayout)).addView(homeViewZ);

        FileListDrawerClickListener dcl = new FileListDrawerClickListener(activity);
        activity.findViewById(R.id.drawerButton).setOnClickListener(dcl);
        activity.newIndicator = activity.findViewById(R.id.newIndicator);
        activity.newIndicator.setOnClickListener(dcl);
        activity.closeButton.setOnClickListener(new FileListCloseListener(activity));
		
        ((SafeCheckBox)activity.findViewById(R.id.vcbAll)).setOnCheckedChangeListener(new SelectAllListener(activity));
        
		ImageView btnCopy = (ImageView)activity.findViewById(R.id.btnCopy);
		btnCopy.setOnClickListener(new FileListClickListener2(activity));
        activity.attachLongClickHint(btnCopy, R.string.msg_copy);

		ImageView btnMove = (ImageView)activity.findViewById(R.id.btnMove);
		btnMove.setOnClickListener(new FileListClickListener3(activity));
        activity.attachLongClickHint(btnMove, R.string.msg_cut);

		ImageView btnPaste = (ImageView)activity.findViewById(R.id.btnPaste);
		btnPaste.setOnClickListener(new FileListActionListener2(activity));
        activity.attachLongClickHint(btnPaste, R.string.msg_paste);

		ImageView btnDelete = (ImageView)activity.findViewById(R.id.btnDelete);
		btnDelete.setOnClickListener(new FileListActionListener3(activity));
        activity.attachLongClickHint(btnDelete, R.string.msg_delete);
		
		ImageView btnZip = (ImageView)activity.findViewById(R.id.btnZip);
		btnZip.setOnClickListener(new FileListActionListener4(activity));
        activity.attachLongClickHint(btnZip, R.string.msg_archive);
		
		ImageView btnUnzip = (ImageView)activity.findViewById(R.id.btnUnzip);
		btnUnzip.setOnClickListener(new FileListActionListener5(activity));
        activity.attachLongClickHint(btnUnzip, R.string.msg_extract);
		
		ImageView btnAdd = (ImageView)activity.findViewById(R.id.btnAdd);
		btnAdd.setOnClickListener(new FileListClickListener(activity));
        activity.attachLongClickHint(btnAdd, R.string.msg_create);
		
		ImageView btnSort = (ImageView)activity.findViewById(R.id.btnSort);
		btnSort.setOnClickListener(new FileListSortListener(activity));
        activity.attachLongClickHint(btnSort, R.string.menu_sort);
		
		ImageView btnComputer = (ImageView)activity.findViewById(R.id.btnComputer);
		// Devices without a Bluetooth adapter get no wireless button, and no listener or hint is
		// attached to it.
		if(BluetoothAdapter.getDefaultAdapter() == null) {
			btnComputer.setVisibility(View.GONE);
		} else {
			btnComputer.setOnClickListener(new FileListRefreshListener(activity));
			activity.attachLongClickHint(btnComputer, R.string.msg_wireless);
		}
		
		activity.contentLayout = (LinearLayout)activity.findViewById(R.id.contentLayout);
        // Only premium users keep the ApiClient instance and load the list. Otherwise login is
        // started with the second flag true and the client is not stored.
        if(activity.premiumUser) {
			activity.bookmarkManager = new ApiClient(activity, activity);
			activity.bookmarkReady = activity.bookmarkManager.startLogin(activity, false);
            if(!activity.webNovelHidden) {
                activity.reloadList();
            }
        } else {
            new ApiClient(activity, activity).startLogin(activity, true);
        }
        // On first run this only records the current time under CLEAN_BOOKMARK in the "common"
        // preferences. No cleanup is started.
        if(activity.cleanBookmarkTime == 0) {
			SharedPreferences settings = activity.getSharedPreferences("common", 0);
			SharedPreferences.Editor editor = settings.edit();
			try {
				editor.putLong("CLEAN_BOOKMARK", new Date().getTime());
			} catch(Exception e) {
			}
			editor.commit();
        } else {
            boolean found = false;
            try {
                if(new Date().getTime() - activity.cleanBookmarkTime > -1702967296L) {
                    found = true;
                }
            } catch(Exception e) {
            }
            // The timestamp is written before the cleanup task starts, so the next launch measures
            // from this run.
            if(found) {
        		SharedPreferences settings = activity.getSharedPreferences("common", 0);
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
        
		// requestAccountPermission is called only when requestMissingPermissions returns true.
		if(AppUtils.requestMissingPermissions(activity, new String[] {
				Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE }, 0x2000)) {
            activity.requestAccountPermission();
        }

        // The version code is cached in a static field and looked up once per process. If the
        // package lookup fails, it stays 0.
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
            // Migration runs only on an upgrade. A downgrade or an equal version skips it, and a
            // failed migration is ignored.
            if(vm.fromVersion < vm.toVersion) {
                try {
                    vm.migrate();
                } catch(Exception e) {
                }
            }
        }

    	// Assets are copied into the files directory only when missing. An existing file is never
    	// overwritten.
    	String[] resources = { "loading_black.gif", "ic_close.png" };
    	AssetManager am = activity.getAssets();
    	byte[] buffer = new byte[4096];
    	for(int i = 0; i < resources.length; i++) {
        	File file = new File(activity.getFilesDir() + "/" + resources[i]);
    		if(!file.exists()) {
	        	try {
                    FileOutputStream fos = new FileOutputStream(file);
                    InputStream is = am.open(resources[i]);
		    		int size = is.read(buffer);
		    		// The loop stops when read returns -1 at end of stream, or returns 0.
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
		// The recent list is loaded from the database before the board is refreshed. The database
		// is closed right after the load.
		PageSource.init(activity);
        DbManager dbManager = new DbManager(activity);
        dbManager.open();
		ReaderSettings.loadRecentList(dbManager);
		dbManager.close();
		activity.boardView.notifyDataSetChanged();
	}

	// Collects the selected items and hands them to the archive task.
	public static void startArchiveTask(TIVFileListActivity activity, boolean firstMode, boolean firstOption, boolean secondOption) {
		// The array is sized by countSelected. The loop stops once it is full, so extra selected
		// items are dropped. If the count is higher than the number of selected items, the
		// trailing slots stay null.
		int count = activity.countSelected();
		FileItem[] selected = new FileItem[count];
		int size = activity.fileItems.size();
		int index = 0;
		for(int i = 0; i < size; i++) {
			FileItem item = activity.fileItems.get(i);
			if(item.selected) {
				selected[index++] = item;
				if(index >= count) {
					break;
				}
			}
		}
		ArchiveResultListener listener = new ArchiveResultListener(activity);
		ArchiveExtractTask task = new ArchiveExtractTask(activity);
		// Without firstMode the task runs in mode 2 with every per-item flag false. With firstMode
		// it runs in mode 1 and takes the two options.
		if(!firstMode) {
			task.mode = 2;
			task.itemFlags = new boolean[selected.length];
			for(int i = 0; i < task.itemFlags.length; i++) {
				task.itemFlags[i] = false;
			}
			task.start(selected, currentPath, listener);
			return;
		}
		task.mode = 1;
		task.firstOption = firstOption;
		task.secondOption = secondOption;
		task.start(selected, currentPath, listener);
	}

	@Override
	public void onResult(ClipOperation resultFlag, String sourceName, Vector allItems, Vector succeeded, Vector failed, boolean cancelled) {
		// Deleted items are removed from the in-memory list instead of reloading the directory.
		if(resultFlag == ClipOperation.DELETE) {
			if(succeeded.size() > 0) {
		        for(int i = 0; i < succeeded.size(); i++) {
		            FileItem item = (FileItem)succeeded.get(i);
		            fileItems.remove(item);
		        }
		    	fileAdapter.notifyDataSetChanged();
			}
    		// A cancelled operation always leaves multi-select mode, whatever failed.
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
                	// When ignoreFolders is set, found stays false, so failures are reported by
                	// toast rather than dialog.
                	if(!ignoreFolders) {
                		for(int i = 0; i < failed.size(); i++) {
                			if(!((FileItem)failed.get(i)).isDirectory) {
                				found = true;
                				break;
                			}
                		}
                	}
                	// The dialog appears only when at least one failed item is a file and
                	// homeItem.type is 0. The message is formatted with the total count, then the
                	// failed count.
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
				// The directory is reloaded only when something was copied. The adapter is
				// notified only when loadDirectory returns true.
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
    					if(!((FileItem)failed.get(i)).isDirectory) {
    						break;
    					}
    				}
    				String msg = "";
    				// The message header depends on AppUtils.isKitKat(). It is followed by the
    				// succeeded names, then the failed names.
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
							if(!item.isDirectory) {
	    						msg += File.separator;
    						}
    					}
						msg += "\n";
    				}
					msg += "[" + target + "]";
					for(i = 0; i < failed.size(); i++) {
						FileItem item = (FileItem)failed.get(i);
						msg += "\n" + item.name;
						if(!item.isDirectory) {
        					msg += File.separator;
						}
					}
        			AlertDialog.Builder builder = x.a(this, R.string.dlg_title_copy);
        			builder.setMessage(msg).setPositiveButton(R.string.dialog_close, (DialogInterface.OnClickListener)null);
                    builder.create().show();
                } else {
            		showResToast(R.string.msg_copy_end);
            		setMultiSelectMode(false, -1);
                }
            }
		} else if(resultFlag == ClipOperation.CUT) {
			// For a cut, the clipboard is cleared before any result is checked, so a partly failed
			// move cannot be pasted again.
			clipboardAction = ClipOperation.NONE;
			if(succeeded.size() > 0) {
				if(loadDirectory(currentPath, fileItems, sortOrder, fileTypeFilter, true, true)) {
					fileAdapter.notifyDataSetChanged();
				}
				// A move also refreshes the board as well as the list.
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
    					if(!((FileItem)failed.get(i)).isDirectory) {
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
							if(!item.isDirectory) {
	    						msg += File.separator;
    						}
    					}
						msg += "\n";
    				}
					msg += "[" + target + "]";
					for(i = 0; i < failed.size(); i++) {
						FileItem item = (FileItem)failed.get(i);
						msg += "\n" + item.name;
						if(!item.isDirectory) {
        					msg += File.separator;
						}
					}
        			AlertDialog.Builder builder = x.a(this, R.string.dlg_title_copy);
        			builder.setMessage(msg).setPositiveButton(R.string.dialog_close, (DialogInterface.OnClickListener)null);
                    builder.create().show();
                } else {
            		showResToast(R.string.msg_copy_end);
            		setMultiSelectMode(false, -1);
                }
            }
		}
		// Both result vectors are emptied after handling, so the caller sees them empty once this
		// returns.
		if(succeeded != null) {
			succeeded.clear();
		}
		if(failed != null) {
			failed.clear();
		}
	}
	
	public final void downloadItem(final FileItem item) {
		File dir = new File(downloadDir);
		// If the download folder is missing and cannot be created, storage permission is
		// requested, the folder path is shown, and the download is abandoned.
		if(!dir.exists() && !dir.mkdirs()) {
			AppUtils.requestMissingPermissions(this, new String[] {
					Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.WRITE_EXTERNAL_STORAGE }, 0x2010);
			showTextToast(getResources().getString(R.string.msg_location) + "\n" + downloadDir);
			return;
		}
		File file = new File(downloadDir + item.name);
		if(file.exists()) {
			// A copy with the same size and a newer modification time counts as already
			// downloaded. The positive button opens it, and the negative button deletes it, drops
			// it from the recent list and downloads again.
			if(file.length() == item.size && file.lastModified() > item.lastModified) {
    			AlertDialog.Builder builder = x.a(this, R.string.dlg_title_confirm);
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
    					// The recent-list index is looked up by absolute path before the file is
    					// deleted. The board is notified only when removeRecentAt reports a
    					// removal.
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
    					// This recursive call re-enters the existence check. Once the delete
    					// succeeds it takes the download branch. If the delete fails, the same
    					// dialog appears again.
    					downloadItem(item);
    				}
    			});
    			builder.create().show();
			} else {
    			AlertDialog.Builder builder = x.a(this, R.string.dlg_title_confirm);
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
			// The download is a single-item COPY from the current location into downloadDir, with
			// a progress title naming that folder.
			FileTransferTask task = new FileTransferTask(this, homeItem, new HomeItem(0, downloadDir), currentPath, downloadDir, items, ClipOperation.COPY);
			task.progressPrefix = "[ Download folder ]\n" + downloadDir + "\n\nProgress ";
			task.listener = new ResultCallback() {
				@Override
				public void onResult(ClipOperation resultFlag, String sourceName, Vector fileItems, Vector succeeded, Vector failed, boolean cancelled) {
					// After a cancel, nothing is shown or opened.
					if(cancelled) {
						return;
					}
					if(failed != null && failed.size() > 0) {
						// The connectionFailed flag decides which of the two error messages is
						// shown.
						if(task.connectionFailed) {
							showResToast(R.string.title_fileerror_child);
						} else {
							showResToast(R.string.title_fileerror);
						}
						return;
					}
					if(succeeded != null && succeeded.size() > 0) {
						// Only the first succeeded item is opened, from downloadDir.
						final FileItem item = (FileItem)succeeded.get(0);
						openFile(item, downloadDir, null, 0);
					}
					return;
				}
			};
			task.execute(new Void[0]);
		}
	}
}
