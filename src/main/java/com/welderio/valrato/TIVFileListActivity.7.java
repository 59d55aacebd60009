package com.welderio.valrato;

import a.s.x;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.core.content.FileProvider;
import app.core.AdManager;
import app.core.AppUtils;
import app.core.ArchiveConfirmListener;
import app.core.ArchiveExtractTask;
import app.core.DataCallback;
import app.core.DbManager;
import app.core.ListScrollRunnable;
import app.core.ReaderSettings;
import app.core.RecentEntry;
import app.core.ResultCallback;
import app.core.UserApi;
import app.core.model.FileItem;
import app.core.model.FileItemComparator;
import app.core.model.FileTypes;
import com.google.android.material.navigation.NavigationView;
import com.welderio.valrato.home.HomeItem;
import java.io.File;
import java.util.Collections;
import java.util.Vector;

public class TIVFileListActivity extends ADActivity implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, ResultCallback, DataCallback {
	public static String rootPath = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/";

	public static boolean clipboardActive = false;
	public static String clipboardPath = null;

	/** Shown when a newer notice is available */
	public View newNoticeBadge;

	public ListView listView;
	public TextView pathText;
	public FileListAdapter fileAdapter;
	public NavigationView navigationView;
	public TextView userNameText;
	public View bottomBarView;

	public TextView headerTitle;
	public TextView refreshButton, sortButton, backButton, homeButton;
	public ImageView tabFolderIcon;

	public AdManager adManager;

	/** Archive item waiting for the user's confirmation before it is opened */
	public FileItem pendingArchiveItem;

	public int latestNoticeVersion = -1;

	public int lastUnreadCount = -1;

	public int selectedPosition = -1;

	public boolean showHidden = false;

	public int currentPage = 0;

	public int lastPage = 0;

	public String savedUserId = "";
	public String savedUserName = "";

	public boolean bookmarkReady = false;

	public boolean premiumUser = false;

	public boolean noticeEnabled = true;

	public int loginRetries = 0;

	/** True until the first file list has been loaded */
	public boolean firstLoad = true;

	/** Set when the last read file was marked in the first loaded list */
	public boolean hasSelectedFile = false;

	public HomeItem homeItem = new HomeItem(0);

	/** When set, archives are checked before opening and may ask for confirmation */
	public boolean adsEnabled = true;

	/**
	 * Opens an item by its kind: 2 goes to the text viewer, 6 and 7 to an external viewer, and 3
	 * and 4 to the image or text viewer. Other kinds do nothing. The path must end with a
	 * separator, because the item name is appended to it directly.
	 */
	public final void openFile(final FileItem item, final String path, RecentEntry rEntry, int archiveType) {
		/* remember the largest top offset of the visible frame */
		{
			// ReaderSettings.statusBarTop only ever grows, so it keeps the largest top offset seen
			// so far.
			Rect rect = new Rect();
			getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
			if (rect.top > ReaderSettings.statusBarTop)
				ReaderSettings.statusBarTop = rect.top;
		}

		switch (item.kind) {

		/* text */
		case 2: {
			Intent intent = new Intent(this, TIVTextViewerActivity.class);
			String pos = null;

			// A null rEntry is looked up by the full path, path plus name.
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
			clearHighlights();
		}
			return;

			/* PDF & TIFF, opened in the external viewer */
		case 6:
		case 7: {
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
				// The last paths are saved before the viewer is looked up, so they stay saved even
				// when no viewer is installed.
				ReaderSettings.saveLastPaths(dbMgr, _file.getParent()
						+ "/", _fullpath);
				dbMgr.close();

				Intent intent = null;
				// With a FileProvider the viewer gets a content URI plus a read grant. Otherwise
				// it gets a plain file URI.
				if (AppUtils.useFileProvider()) {
					intent = new Intent(Intent.ACTION_VIEW);
					Uri uri = FileProvider.getUriForFile(this,
							getPackageName() + ".provider", _file);
					// Kind 6 maps to PDF and everything else in this branch to TIFF.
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
				// The page defaults to 1 and stays 1 when the stored position is not an integer.
				// Unlike the text cases, it is passed as an int.
				RecentEntry _rentry = ReaderSettings
						.getRecentEntry(_fullpath);
				if (_rentry != null)
					try {
						pos = Integer.parseInt(_rentry.position);
					} catch (Exception ex) {}

				/* start viewer */
				intent.putExtra("CALL_APP", getPackageName());
				intent.putExtra("FILE_PATH", _file.getAbsolutePath());
				intent.putExtra("POSITION", pos);
				intent.putExtra("DB_FILE", tempFile.getAbsolutePath());
				startActivity(intent);
				tempFile.delete();
			} catch (ActivityNotFoundException ex) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri
						.parse("market://details?id=com.example.pdfviewer"));
				startActivity(intent);
				showToast("You need to install the PDF Viewer.", 0);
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
				int archiveStatus = ArchiveExtractTask.getArchiveStatus(item.name);
				if (archiveStatus == 2 || archiveStatus == 5) {
					pendingArchiveItem = item;
					String message = getResources().getString(2131690089);
					a.a.a.k.a_2 builder = x.a(this, 2131689992);
					builder.a_5.h = message;
					builder.b(2131689560, new ArchiveConfirmListener(this, path));
					builder.a(2131689555, null);
					builder.a().show();
					return;
				}
			}

			Intent intent;
			boolean useActivityResult = false;
			if (item.kind == 4) {
				useActivityResult = true;
				// An archiveType of 0 means the caller did not know the type, so the archive is
				// scanned. A result of 257 opens the text viewer without waiting for a result.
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
			if (item.kind == 4
					&& archiveType == 257 && rEntry != null) {
				if (rEntry.path != null) {
					// The suffix starts at the last "?". For example, "a.zip?b.txt" gives
					// "?b.txt". A "?" at index 0 is ignored.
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

	/**
	 * Request 40 re-enables the navigation buttons before handling its response. Request 4 is the
	 * login result. Requests 0, 1, 2 and 4 also refresh the notice badge and the user state.
	 */
	@Override
	public void onResult(int requestType, int status, int result, Object data) {
		try {
			if (requestType != 4) {
				if (requestType == 40) {
					refreshButton.setEnabled(true);
					sortButton.setEnabled(true);
					backButton.setEnabled(true);
					homeButton.setEnabled(true);
					tabFolderIcon.setEnabled(true);
					handleJsonResponse((String) data);
				}
			} else {
				/* login result */
				bookmarkReady = false;
				if (status == 200 && result == 1) {
					savedUserId = UserApi.getUserId();
					savedUserName = UserApi.getUserName();
					userNameText.setText(savedUserName);
					// The loginRetries <= 1 checks limit these toasts, and the onUserDataLoaded
					// call, to the first attempts.
					if (UserApi.getVerifyState() == 1 && loginRetries <= 1) {
						showToast("\ubbf8\uc778\uc99d \ud68c\uc6d0\uc774\uc2ed\ub2c8\ub2e4.\n\ud504\ub85c\ud544\uc5d0\uc11c \uc774\uba54\uc77c \uc778\uc99d\ud574\uc8fc\uc138\uc694.",
								1);
					}
				} else if (loginRetries <= 1) {
					showToast("\uc790\ub3d9 \ub85c\uadf8\uc778\uc5d0 \uc2e4\ud328\ud558\uc600\uc2b5\ub2c8\ub2e4.");
				}
			}
			if (requestType == 0 || requestType == 1 || requestType == 2 || requestType == 4) {
				if (UserApi.userData == null) {
					UserApi.userData = new UserData();
				}
				latestNoticeVersion = UserApi.userData.noticeVersion;
				// lastUnreadCount starts at -1, so any notice version of 0 or more shows the badge
				// until the count is set.
				if (latestNoticeVersion > lastUnreadCount && noticeEnabled) {
					newNoticeBadge.setVisibility(View.VISIBLE);
					navigationView.getMenu().getItem(0).setTitle(getResources().getString(2131689845) + "  [New]");
				}
				if (UserApi.userData == null) {
					UserApi.userData = new UserData();
				}
				applyUserState(UserApi.userData.userState);
				if (loginRetries <= 1) {
					onUserDataLoaded();
				}
			}
		} catch (Exception ex) {
			// Every failure is only printed, so a bad response leaves the UI as it was.
			ex.printStackTrace();
		}
	}

	/**
	 * Maps 0, 1 and 2 to a letter. Any other value gives an empty string.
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

	/**
	 * results, filters (at least 7 entries), currentPath and showParent must be set before
	 * execute. Setting cancelled makes each stage skip its work.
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

		public FileListTask() {
			super();
		}

		@Override
		public Void doInBackground(File... listFiles) {
			if (!cancelled && listFiles != null) {
				for (int i = 0; i < listFiles.length && !cancelled; i++) {
					boolean bFile = listFiles[i].isFile();
					// Folders keep TYPE_UNKNOWN, so the type filters below never drop them.
					int fileType = FileTypes.TYPE_UNKNOWN;
					if (bFile)
						fileType = FileTypes.getFileType(listFiles[i].getName());

					/* skip unknown files */
					if (bFile && fileType == FileTypes.TYPE_UNKNOWN)
						continue;
					// Without showParent, folders are left out entirely.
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
					item.isHidden = listFiles[i].isHidden();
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

				// Sorting can throw IllegalArgumentException when the comparator is inconsistent.
				// The lists are then shown in whatever order they are in.
				try {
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
				// A cancelled load discards its lists and leaves results as onPreExecute set them.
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
					for (i = 0; i < fileList.size(); i++)
						results.addElement(fileList.get(i));

					/* clear filelist */
					folderList.clear();
					fileList.clear();
					folderList = null;
					fileList = null;

					/* current selected item handling */
					int selectedIndex = -1;
					if (selectFirst) {
						selectedIndex = 0;
					}
					try {
						// Mark the clipboard target when its folder is shown.
						if (getClipboardActive() && getClipboardPath() != null) {
							// A pending clipboard entry is consumed once its parent folder is
							// listed, and that item is marked as current.
							File clipFile = new File(getClipboardPath());
							if (clipFile.getParentFile() != null
									&& (clipFile.getParentFile().getAbsolutePath() + File.separator).equals(currentPath)) {
								clipboardActive = false;
								clipboardPath = null;
								String targetName = clipFile.getName();
								for (int r = 0; r < results.size(); r++) {
									if (results.get(r).name.equals(targetName)) {
										selectedIndex = r;
										results.get(r).isCurrent = true;
										break;
									}
								}
							}
						} else if (!getClipboardActive() && firstLoad && TIVEasterEggActivity.isSelectLastReadFile(TIVFileListActivity.this)) {
							// On the first load, mark the most recently read file.
							RecentEntry mostRecent = null;
							if (ReaderSettings.recentCount > 0)
								mostRecent = ReaderSettings.getRecentEntryAt(0);
							// Entries of type 5 are never marked. Type 20 paths lose their "?"
							// suffix before the folder comparison.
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
								// currentPath ends with a separator, so one is appended to the
								// parent before comparing.
								if (currentPath.equals(lastFile.getParent() + File.separator)) {
									String targetName = lastFile.getName();
									for (int k = 0; k < results.size(); k++) {
										if (results.get(k).name.equals(targetName)) {
											selectedIndex = k;
											results.get(k).isCurrent = true;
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

					// A position after the first is scrolled to after layout, via post. Index 0 or
					// no match shows the top.
					if (selectedIndex > 0) {
						final int finalPos = selectedIndex;
						listView.post(new ListScrollRunnable(this, finalPos));
					} else {
						listView.setSelection(0);
					}

					findViewById(R.id.progressWheel).setVisibility(View.GONE);
				} catch (Exception ex) {
				}
			}
		}

		@Override
		public void onPreExecute() {
			if (!cancelled) {
				pathText.setText(currentPath);
				fileList = new Vector<FileItem>();
				folderList = new Vector<FileItem>();
				results.clear();

				if (showParent) {
					FileItem item = new FileItem();
					// "." always comes first. ".." is added only below rootPath, and rootPath ends
					// with "/", so currentPath must too.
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
				findViewById(R.id.progressWheel).setVisibility(View.VISIBLE);

			}
			super.onPreExecute();

		}
	}

}
