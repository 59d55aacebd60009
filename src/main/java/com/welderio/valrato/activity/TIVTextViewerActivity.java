/*
 * Hosts a full-screen text reader that opens a plain file, an entry inside an archive, or a cached
 * copy of a content URI. It shows that text in either a paged viewer or a scrolling viewer, both
 * drawing from one shared TextDocument. onCreate reads preferences and the intent, builds the
 * TextDocument and one of the two viewers, and posts delayed messages to uiHandler; text is then
 * loaded through loadDocument or loadFromPosition. Key, menu and back events feed page moves,
 * search-hit navigation, the auto-read countdown and the bottom command bar, while openDialog
 * builds the page, info, page-text and next-file dialogs. Reading position is written by
 * saveRecentState and TextDocument.saveState on pause, configuration change, multi-window change
 * and destroy; onPause closes recentDb for a loaded document and onResume reopens it, so it may be
 * null between them.
 */
package com.welderio.valrato.activity;

import database.DatabaseHelper;

import dialog.DialogBuilder;

import brightness.BrightnessController;

import viewer.TextSource;
import viewer.TextDocument;
import viewer.PageAdapter;
import viewer.ToggleButtonStyler;
import viewer.PageIndexList;
import viewer.PressEffectListener;
import viewer.MessageHandler;
import viewer.ParamTask;
import viewer.ViewerCallback;
import viewer.ReadingPosition;
import viewer.DeviceSettings;
import viewer.DeviceChecker;
import viewer.EditorActionListener;
import viewer.PositionStore;

import components.ResultCallback;
import components.SeekBarListener;
import components.ViewClickListener;
import components.ScrollPageViewer;
import components.HorizontalPageViewer;
import components.DialogButtonListener;
import components.LoadDocumentTask;
import components.AnimationEndListener;
import components.DialogClickListener;
import components.IndexTask;
import components.ThemeImageLoader;
import components.TouchListener;

import filter.TextFilterOptions;

import archive.ZipEntryInfo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.M_2;

import prefs.PreferenceHelper;

import com.welderio.valrato.R;
import com.welderio.valrato.TIVBookMarkActivity;
import com.welderio.valrato.TIVFindActivity;
import com.welderio.valrato.TIVSettingPrefActivity;
import com.welderio.valrato.ThemeInfo;

import factory.DialogFactory;

import alert.DialogParams;
import alert.AppDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;
import java.util.zip.ZipFile;

import reader.ArchiveReader;

import deferred.DeferredAction;

import document.DocumentWriter;

import zip.ZipIndex;

import cache.CacheFile;

import filetype.FileTypes;

import callback.ActionCallback;

import completion.CompletionCallback;

import compat.ResourceCompat;

public class TIVTextViewerActivity extends ADActivity implements
		ViewerCallback {
	public static final int INITIAL_VALUE = 0;
	/**
	 * Request codes matched in handleActivityResult; REQUEST_EXPORT_TEXT is the result of picking
	 * a document tree.
	 */
	private static final int REQUEST_BOOKMARK = 1;
	private static final int REQUEST_FIND = 3;
	private static final int REQUEST_SETTING = 4;
	private static final int REQUEST_EXPORT_TEXT = 4242;
	/**
	 * Dialog ids for openDialog; DIALOG_NEXT_PAGE and DIALOG_JUMP share one yes/no dialog kept in
	 * infoDialog.
	 */
	private static final int DIALOG_PAGE = 1;
	private static final int DIALOG_INFO = 2;
	private static final int DIALOG_NEXT_PAGE = 3;
	private static final int DIALOG_JUMP_PAGE = 4;
	private static final int DIALOG_JUMP = 13;
	/**
	 * Message codes posted to uiHandler; onDestroy also removes the raw codes 256, 512 and 768.
	 */
	private static final int MSG_UPDATE = 1281;
	private static final int MSG_PAGE_MOVE = 1282;
	private static final int MSG_BACK_LIGHT_CHECK = 1537;
	private static final int MSG_AUTO_READ = 1025;
	private static final int MSG_SEARCH_BAR_EFFECT_START = 258;
	private static final int MSG_BOTTOM_BAR_EFFECT_START = 257;
	public ActivityResultLauncher exportLauncher;
	public boolean buttonBacklight;
	public boolean annunSupportText;
	public int readMoreMode;
	public View topBar;
	public View bottomBar;
	public View sideBar;
	public View autoReadBar;
	/**
	 * Countdown length in seconds built from autoReadMinute and autoReadSecond; autoReadRemaining
	 * is reset to it when a key turns the page back.
	 */
	public int autoReadTotalSeconds;
	public int autoReadRemaining;
	public EditText pageNumberInput;
	public int autoReadMinute;
	public int autoReadSecond;
	public TextView totalPageLabel;
	public TextView autoReadTimeText;
	public TextView titleTextView;
	public HorizontalPageViewer pageViewer;
	public PageAdapter pageAdapter;
	public ViewClickListener pageListener;
	public ScrollPageViewer scrollViewer;
	public FrameLayout backgroundLayout;
	public FrameLayout pageContainer;
	public TextFilterOptions textFilterBackup;
	/**
	 * Set to this in onCreate.
	 */
	public TIVTextViewerActivity mainActivity;
	public EditText pageTextInput;
	public int lastOrientation;
	public String filePath;
	public String filePosition;
	public ActivityResultLauncher bookmarkLauncher;
	/**
	 * Screen flag from PositionStore; a nonzero value adds window flag 128 and zero clears it.
	 */
	public long keepScreenOnFlag;
	public ActivityResultLauncher findLauncher;
	public int orientationSetting;
	public ActivityResultLauncher settingLauncher;
	public boolean autoReadRunning = false;
	public boolean autoReadWasRunning = false;
	public boolean volumeKeyEnabled = true;
	public boolean searchMode = false;
	/**
	 * Per-hit results handed to the TextDocument while search mode is on.
	 */
	public PageIndexList searchResultList = null;
	/**
	 * 1-based pages that hold search hits; drives the hit counter, the arrows and the up/down keys
	 * in search mode.
	 */
	public PageIndexList searchPageList = null;
	public FrameLayout searchBar = null;
	public TextView pageCounter = null;
	public ImageView prevButton = null;
	public ImageView nextButton = null;
	public Animation searchBarShowAnim = null;
	public Animation searchBarHideAnim = null;
	/**
	 * Page that was current when find results arrived.
	 */
	public int lastFindPosition = 0;
	public String findString = null;
	/**
	 * Target of the next-file or jump dialog; in archive mode it takes the form archive path, '?',
	 * entry name.
	 */
	public String pendingPath = null;
	/**
	 * Set only when back actually closes the activity; onPause then keeps the brightness overlay
	 * flag.
	 */
	public boolean leavingActivity = false;
	public boolean firstTimeViewing = false;
	/**
	 * Stored text brightness; the brightness label and seek bar show 100 minus this value.
	 */
	public int textBrightness = 0;
	public TextDocument textDocument = null;
	public boolean zipEntryMode = false;
	/**
	 * Archive file path; for URI openings it is the cached path up to its last '?'.
	 */
	public String zipFilePath = "";
	public int[] margins = null;
	public AppDialog infoDialog = null;
	public Vector fileList = null;
	/**
	 * Next/previous file navigation refuses to run until this is true.
	 */
	public boolean documentReady = false;
	public boolean loadCompleted = false;
	public boolean bottomBarVisible = false;
	public Animation bottomBarShowAnim = null;
	public Animation bottomBarHideAnim = null;
	public Animation topBarShowAnim = null;
	public Animation topBarHideAnim = null;
	public ProgressBar progressBar = null;
	public DatabaseHelper recentDb = null;
	public int touchX = 0;
	public int touchY = 0;
	public ToggleButtonStyler leftToggle = null;
	public ToggleButtonStyler rightToggle = null;
	public View pageSeekRow = null;
	/**
	 * Page-move style read from PAGE_MOVE_TYPE: 0 uses the number field, any other value uses the
	 * seek bar.
	 */
	public int pageMoveType = 0;
	/**
	 * Set by loadDocument whichever loading path it takes.
	 */
	public boolean docLoadRequested = false;
	public DeviceSettings pageLoader = null;
	/**
	 * Chosen from page modes 2 and 3 in onCreate and not changed afterwards; it decides whether
	 * scrollViewer or pageViewer exists.
	 */
	public boolean scrollMode = false;
	public ThemeInfo themeInfo = null;
	public ImageView backgroundImage = null;
	public boolean deviceFlag = false;
	/**
	 * Guards showBrightnessOverlay so the overlay is applied once until pause, multi-window mode
	 * or destroy clears it.
	 */
	public boolean brightnessOverlayShown = false;
	public TextFilterOptions textFilter = new TextFilterOptions();
	/**
	 * Archive and entry state, shared with the TextDocument through newDocument.source.
	 */
	public final TextSource textSource;
	public boolean uriCalled;
	public String uriString;
	public String uriCachePath;
	public boolean wasActive;
	/**
	 * True while the find screen is open; isDialogShowing counts it as a dialog.
	 */
	public boolean pickingFile;
	public BrightnessController brightnessOverlay;
	/**
	 * Bound to the main looper, so all delayed messages run on the UI thread.
	 */
	public final MessageHandler uiHandler;
	public final AnimationEndListener leftAnimListener;
	public final AnimationEndListener rightAnimListener;
	/**
	 * Most recent page, info or page-text dialog; rotation and onSaveInstanceState cancel it.
	 */
	public AppDialog activeDialog;

	public TIVTextViewerActivity() {
		// Archive state starts closed with no selected entry (-1) and no readers; onDestroy closes
		// and clears the same fields.
		final TextSource source = new TextSource();
		source.open = false;
		source.displayNames = null;
		source.zipFile = null;
		source.archiveReader = null;
		source.selectedEntry = -1;
		source.zipIndex = null;
		source.cacheFile = null;
		source.entryList = null;
		textSource = source;
		uriCalled = false;
		uriString = null;
		uriCachePath = null;
		wasActive = true;
		pickingFile = false;
		brightnessOverlay = null;
		// The handler is created with the main looper, so delayed messages posted from here run on
		// the UI thread.
		uiHandler = new MessageHandler(this, Looper.getMainLooper(), 18);
		// Variant 0 is attached to the search-bar animations and variant 1 to the bottom-bar
		// animations in onCreate.
		leftAnimListener = new AnimationEndListener(this, 0);
		rightAnimListener = new AnimationEndListener(this, 1);
		activeDialog = null;
	}

	/**
	 * Offers to open the file before the current one in its folder or archive.
	 */
	public static void navigateSearchBackward(final TIVTextViewerActivity activity) {
		// Returns quietly when there is neither a file path nor a URI opening, and for URI
		// openings that are not archives.
		if ((activity.filePath == null && !activity.uriCalled)
				|| (activity.uriCalled && !activity.zipEntryMode)) {
			return;
		}
		// Neighbour lookup waits for documentReady; until then only a toast with the searching
		// message is shown.
		if (!activity.documentReady) {
			activity.showResToast(R.string.find_in_searching, Toast.LENGTH_SHORT);
			return;
		}
		String path;
		if (activity.zipEntryMode) {
			final TextSource src = activity.textSource;
			String entry = null;
			// Index 0 is the first entry, so it has no previous one; when displayNames exists its
			// name is used instead of entryNames.
			if (src.entryNames != null && !src.entryNames.isEmpty()
					&& src.index != 0) {
				if (src.displayNames == null) {
					entry = (String) src.entryNames.get(src.index - 1);
				} else {
					entry = (String) src.displayNames.get(src.index - 1);
				}
			}
			// The target joins archive and entry with '?', e.g. book.zip?ch2.txt, the same form
			// onCreate splits on.
			path = entry != null ? activity.zipFilePath + "?" + entry : null;
		} else {
			// For plain files the previous neighbour comes from fileList, with false as the
			// direction flag.
			path = PositionStore.findAdjacentFile(activity.fileList, activity.filePath, false);
		}
		if (path != null) {
			// The path is kept for the dialog's buttons; DIALOG_JUMP shows the jump message and
			// sets readMoreMode 3.
			activity.pendingPath = path;
			activity.openDialog(DIALOG_JUMP);
		} else {
			// No previous file or entry was found, so only a resource toast is shown.
			activity.showResToast(2131951855, Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Loads the document content into the viewer.
	 */
	public static void loadDocument(final TIVTextViewerActivity activity)
	{
		// Recorded before the choice below, so it is set whether the load is asynchronous or
		// immediate.
		activity.docLoadRequested = true;
		// Archive entries, URI openings (no filePath) and files over 512,000 bytes (500 * 1024) go
		// through LoadDocumentTask; a 300,000-byte plain file falls through and loads at once.
		if (activity.zipEntryMode || activity.filePath == null
				|| new File(activity.filePath).length() > 500L * 1024)
		{
			new LoadDocumentTask(activity).execute(new Void[0]);
			return;
		}
		// The immediate path needs no spinner, so the progress bar is hidden before loading.
		activity.progressBar.setVisibility(View.GONE);
		final TextDocument doc = activity.textDocument;
		// The touch point, path and starting position are copied into the document ahead of the
		// load(1, true) call.
		doc.touchX = activity.touchX;
		doc.touchY = activity.touchY;
		doc.filePath = activity.filePath;
		doc.filePosition = activity.filePosition;
		doc.load(1, true);
	}

	/**
	 * Scrolls to the given page number.
	 *
	 * @param page Page number (1-based)
	 */
	public final void goToPage(final int page)
	{
		// Pages are 1-based; zero, negatives and anything past pageCount() are ignored. The paged
		// viewer is 0-based, so page 5 shows view index 4.
		if (page <= 0 || page > textDocument.pageCount()) return;
		if (scrollMode) {
			scrollViewer.showPage(page);
		} else {
			pageViewer.setDisplayedViewIndex(page - 1);
		}
	}

	public final void showBrightnessOverlay(int value) {
		// The controller is created lazily over the command_brightness view, and whatever apply
		// returns becomes the shown flag.
		if (brightnessOverlayShown) return;
		if (brightnessOverlay == null) {
			brightnessOverlay = new BrightnessController(findViewById(R.id.command_brightness));
		}
		brightnessOverlayShown = brightnessOverlay.apply(value);
	}

	public final void handleMenuItem(final int itemId) {
		// Item ids 0 to 6 arrive from onOptionsItemSelected; any other id does nothing.
		switch (itemId) {
			case 0:
				final Intent modeIntent = new Intent(
						this, TIVSettingPrefActivity.class);
				// The settings screen is opened with CALL_TYPE 2 and without a result launcher.
				modeIntent.putExtra("CALL_TYPE", 2);
				startActivity(modeIntent);
				break;
			case 1:
			case 2:
				openDialog(DIALOG_PAGE);
				break;
			case 3:
				openDialog(DIALOG_INFO);
				break;
			case 4:
				// A zoomLevel of 200 or more blocks the page-text dialog and shows the max-zoom
				// toast instead.
				if (textDocument.zoomLevel < 200) {
					openDialog(DIALOG_JUMP_PAGE);
				} else {
					showResToast(R.string.text_zoom_max, Toast.LENGTH_SHORT);
				}
				break;
			case 5:
				// State is saved before the bookmark screen opens. The page offset vector goes
				// through the static PositionStore.bookmarkPages, while position, page count and
				// lines per page go in the intent.
				textDocument.saveState();
				final Intent bookmarkIntent = new Intent(
						this, TIVBookMarkActivity.class);
				bookmarkIntent.putExtra("FilePath", filePath);
				bookmarkIntent.putExtra("LastPosition", textDocument.currentPosition());
				bookmarkIntent.putExtra("TotalPage", textDocument.pageCount());
				bookmarkIntent.putExtra("PageLine", textDocument.pageLines);
				PositionStore.bookmarkPages = textDocument.pageOffsets;
				bookmarkLauncher.launch(bookmarkIntent);
				break;
			case 6:
				// The document itself is passed through the static PositionStore.findDocument, and
				// pickingFile keeps isDialogShowing true until REQUEST_FIND returns.
				textDocument.saveState();
				PositionStore.findDocument = textDocument;
				pickingFile = true;
				final Intent findIntent = new Intent(
						this, TIVFindActivity.class);
				findLauncher.launch(findIntent);
				break;
			default:
				break;
		}
	}

	public final boolean isDialogShowing() {
		// An open info dialog, an open active dialog or the open find screen each count; an
		// exception from the dialog checks yields false.
		try {
			return (infoDialog != null && infoDialog.isShowing())
					|| (activeDialog != null && activeDialog.isShowing())
					|| pickingFile;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Offers to open the file after the current one in its folder or archive.
	 */
	public final void navigateSearchForward() {
		if ((filePath == null && !uriCalled)
				|| (uriCalled && !zipEntryMode)) {
			return;
		}
		if (!documentReady) {
			showResToast(R.string.find_in_searching, Toast.LENGTH_SHORT);
			return;
		}
		String path;
		if (zipEntryMode) {
			String entry = null;
			// A next entry exists only while index + 1 is inside entryNames; with 5 names index 3
			// can move to 4, but index 4 cannot.
			if (textSource.entryNames != null
					&& textSource.entryNames.size() > textSource.index + 1) {
				if (textSource.displayNames == null) {
					entry = (String) textSource.entryNames.get(textSource.index + 1);
				} else {
					entry = (String) textSource.displayNames.get(textSource.index + 1);
				}
			}
			path = entry != null ? zipFilePath + "?" + entry : null;
		} else {
			// For plain files the next neighbour comes from fileList, with true as the direction
			// flag.
			path = PositionStore.findAdjacentFile(fileList, filePath, true);
		}
		if (path != null) {
			pendingPath = path;
			// DIALOG_NEXT_PAGE uses the same yes/no dialog as the jump case but sets readMoreMode
			// 2.
			openDialog(DIALOG_NEXT_PAGE);
		} else {
			// No following file or entry was found, so only a resource toast is shown.
			showResToast(2131951921, Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Jumps to the previous page that contains a search hit.
	 */
	public final void goToPreviousBookmark() {
		// Scans hit pages from the end for the last one below the current page; with hits on 3, 8
		// and 15 and current page 10 it picks 8 and shows 2 / 3.
		int currentPage = textDocument.currentPage();
		int target = 0;
		int i = searchPageList.size - 1;
		for (; i >= 0; i--) {
			int bookmarkPage = searchPageList.pageAt(i);
			if (bookmarkPage < currentPage) {
				target = bookmarkPage;
				break;
			}
		}
		// target stays 0 when no earlier hit exists, and then neither the page nor the counter
		// changes.
		if (target > 0) {
			pageCounter.setText((i + 1) + " / " + searchPageList.size);
			if (scrollMode) {
				scrollViewer.showPage(target);
			} else {
				pageViewer.setDisplayedViewIndex(target - 1);
			}
			updateNavArrows();
		}
	}

	/**
	 * Jumps to the next page that contains a search hit.
	 */
	public final void goToNextBookmark() {
		// Scans from the start for the first hit page above the current one; with 3, 8 and 15 and
		// current page 10 it picks 15 and shows 3 / 3.
		int currentPage = textDocument.currentPage();
		int target = 0;
		int i = 0;
		for (; i < searchPageList.size; i++) {
			int bookmarkPage = searchPageList.pageAt(i);
			if (bookmarkPage > currentPage) {
				target = bookmarkPage;
				break;
			}
		}
		// A target of 0 means no later hit, so nothing moves.
		if (target > 0) {
			pageCounter.setText((i + 1) + " / " + searchPageList.size);
			if (scrollMode) {
				scrollViewer.showPage(target);
			} else {
				pageViewer.setDisplayedViewIndex(target - 1);
			}
			updateNavArrows();
		}
	}

	public final void handleActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Only a successful pick with a tree URI goes on; a cancelled pick does nothing.
		case REQUEST_EXPORT_TEXT:
			if (resultCode == RESULT_OK) {
				final Uri treeUri = data.getData();
				if (treeUri != null) {
					// The tree URI is turned into the document URI of the tree root so that a
					// child document can be created under it.
					final Uri parentDocUri = DocumentsContract.buildDocumentUriUsingTree(
							treeUri, DocumentsContract.getTreeDocumentId(treeUri));
					Uri testDocUri = null;
					// A probe document shows whether the picked folder is really writable.
					try {
						testDocUri = DocumentsContract.createDocument(
								getContentResolver(), parentDocUri, "text/plain",
								"_test_25252353_843");
					} catch (Exception e) {
					}
					// A writer is created only when the probe document exists.
					DocumentWriter writer = null;
					if (testDocUri != null) {
						writer = new DocumentWriter(20, this, testDocUri);
					}
					boolean writeSuccess = false;
					if (writer != null) {
						final File testFile = new File(
								DeviceChecker.getStorageRoot()
										+ "/_test_25252353_843.txt");
						// Success is judged by the probe file being present under the storage root
						// path.
						writeSuccess = testFile.exists();
						writer.execute();
					}
					if (writeSuccess) {
						// On success the tree URI and the SDK level go into the 'config'
						// preferences, and the read/write grant is made persistable so it outlasts
						// process and device restarts.
						final SharedPreferences prefs = getSharedPreferences(
								"config", MODE_PRIVATE);
						final SharedPreferences.Editor editor = prefs.edit();
						editor.putString(
								"HIDDEN_PATH_DOCUMENT_URI",
								treeUri.toString());
						editor.putInt(
								"HIDDEN_PATH_DOCUMENT_URI_VERSION",
								Build.VERSION.SDK_INT);
						editor.commit();
						getContentResolver().takePersistableUriPermission(
								treeUri,
								Intent.FLAG_GRANT_READ_URI_PERMISSION
								| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					}
				}
			}
			break;
		case REQUEST_BOOKMARK:
			// The bookmark screen reports a deletion flag, a jump flag and a character position,
			// with -1 meaning no position.
			if (resultCode == RESULT_OK && data != null) {
				final boolean deleted = data.getBooleanExtra("DELETED", false);
				final boolean jump = data.getBooleanExtra("JUMP", false);
				final int position = data.getIntExtra("POSITION", -1);
				if (deleted) {
					textDocument.onBookmarkDeleted();
				}
				if (jump && position >= 0) {
					if (scrollMode) {
						// The position is mapped to a line index; lines outside pageOffsets are
						// ignored and lines past maxTopLine are clamped to it.
						int line = textDocument.pageIndexForPosition(position);
						final ScrollPageViewer viewer = scrollViewer;
						final TextDocument document = viewer.document;
						if (line >= 0 && line < document.pageOffsets.size()) {
							final int maxLine = document.maxTopLine;
							if (line > maxLine) {
								line = maxLine;
							}
							final int previousLine = document.topLine;
							document.topLine = line;
							document.scrollOffset = -line * document.lineHeight;
							if (previousLine != line) {
								document.reflow();
							}
							viewer.invalidate();
							// After the jump the page click listener is invoked with a null view.
							viewer.pageClickListener.onClick(null);
						}
					} else {
						final int lines = textDocument.pageLines;
						int pageNum = textDocument.pageIndexForPosition(position) / lines + 1;
						final int pageCount = pageAdapter.pageCount;
						pageNum = pageCount < pageNum ? pageCount : pageNum;
						pageViewer.setDisplayedViewIndex(pageNum - 1);
					}
				} else if (deleted) {
					if (scrollMode) {
						textDocument.reflow();
					} else {
						final int currentPage = pageViewer.getDisplayedViewIndex() + 1;
						textDocument.jumpToPage(currentPage);
					}
				}
			}
			break;
		case REQUEST_FIND:
			// Cleared for every find result, cancelled or not, so isDialogShowing stops counting
			// the find screen.
			pickingFile = false;
			if (resultCode == RESULT_OK && data != null) {
				searchPageList = (PageIndexList) data.getSerializableExtra("LIST_PAGE");
				searchResultList = (PageIndexList) data.getSerializableExtra("LIST");
				findString = data.getStringExtra("FIND_STRING");
				// All three extras must be present before search mode starts.
				if (searchPageList != null && searchResultList != null
						&& findString != null) {
					// The counter shows the position of the current page among the hit pages, or 0
					// / N when the current page has no hit.
					lastFindPosition = textDocument.currentPage();
					startSearch(true, searchResultList, findString);
					boolean found = false;
					for (int i = 0; i < searchPageList.size; i++) {
						if (lastFindPosition == searchPageList.pageAt(i)) {
							pageCounter.setText((i + 1) + " / " + searchPageList.size);
							found = true;
							break;
						}
					}
					if (!found) {
						pageCounter.setText("0 / " + searchPageList.size);
					}
					updateNavArrows();
				}
			}
			break;
		// A settings result carrying FILE_UPDATE reloads from the saved position and passes
		// FILE_UPDATE back to this activity's own caller.
		case REQUEST_SETTING:
			if (resultCode == RESULT_OK && data != null
					&& data.getBooleanExtra("FILE_UPDATE", false)) {
				loadFromPosition(filePath, 1, false);
				final Intent resultIntent = new Intent();
				resultIntent.putExtra("FILE_UPDATE", true);
				setResult(RESULT_OK, resultIntent);
			}
			break;
		default:
			break;
		}
		// The superclass receives every result, whether handled above or not.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** Reloads the document at the given position in the specified mode. */
	public final void loadFromPosition(final String path, final int mode,
			final boolean bypassCache) {
		// Only a document that has already loaded is reloaded. Mode 1 becomes the command SAVED, 2
		// becomes FIRST and 3 becomes LAST; the task gets bypassCache, and the path goes with the
		// command.
		if (textDocument != null && textDocument.loaded) {
			final ParamTask task = new LoadDocumentTask(this, bypassCache);
			String command = "SAVED";
			if (mode != 1) {
				if (mode == 2) {
					command = "FIRST";
				} else if (mode == 3) {
					command = "LAST";
				} else {
					throw null;
				}
			}
			task.execute(new String[]{path, command});
		}
	}

	public final boolean handleVolumeKey(final int keyCode) {
		// No key is consumed before the document loads, so keys keep their default behaviour.
		if (textDocument == null || !textDocument.loaded) return false;
		final boolean isPageKey = keyCode == KeyEvent.KEYCODE_DPAD_UP
				|| keyCode == KeyEvent.KEYCODE_DPAD_DOWN
				|| keyCode == KeyEvent.KEYCODE_VOLUME_UP
				|| keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
				|| keyCode == KeyEvent.KEYCODE_ENTER
				|| keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER;
		// While the bottom bar is open, the first page key only closes it.
		if (bottomBarVisible && isPageKey) {
			toggleBottomBar(false);
			return true;
		}
		// In search mode the up keys go to the previous hit page, and down or enter go to the next
		// one.
		if (searchMode) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_VOLUME_UP:
				goToPreviousBookmark();
				return true;
			case KeyEvent.KEYCODE_DPAD_DOWN:
			case KeyEvent.KEYCODE_VOLUME_DOWN:
			case KeyEvent.KEYCODE_ENTER:
			case KeyEvent.KEYCODE_NUMPAD_ENTER:
				goToNextBookmark();
				return true;
			}
		} else {
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_VOLUME_UP:
				if (scrollMode) {
					scrollViewer.previousPage();
				} else {
					// Paged mode fetches the view before the current index and moves to it; a null
					// view leaves the page as it is.
					final View prevView = (View) pageViewer.pageViews.get(pageViewer.currentIndex - 1);
					if (prevView != null) {
						pageViewer.moveToView(prevView,
								pageViewer.currentIndex - 1);
					}
				}
				// Turning back during auto-read restarts the countdown from the full time and
				// reschedules the one-second tick.
				if (autoReadRunning) {
					autoReadTimeText.setText(String.format("%02d:%02d",
							autoReadMinute, autoReadSecond));
					autoReadRemaining = autoReadTotalSeconds;
					uiHandler.removeMessages(MSG_AUTO_READ);
					uiHandler.sendEmptyMessageDelayed(MSG_AUTO_READ, 1000);
				}
				return true;
			case KeyEvent.KEYCODE_DPAD_DOWN:
			case KeyEvent.KEYCODE_VOLUME_DOWN:
			case KeyEvent.KEYCODE_ENTER:
			case KeyEvent.KEYCODE_NUMPAD_ENTER:
				// During auto-read a forward key sets the countdown to zero and posts the tick at
				// once instead of turning the page here.
				if (autoReadRunning) {
					autoReadRemaining = 0;
					uiHandler.removeMessages(MSG_AUTO_READ);
					uiHandler.sendEmptyMessage(MSG_AUTO_READ);
					return true;
				}
				if (scrollMode) {
					scrollViewer.nextPage();
				} else {
					final int currentPage = pageViewer.getDisplayedViewIndex();
					final int totalPages = pageAdapter.pageCount;
					// On the last page, where index + 1 reaches pageCount (e.g. index 9 of 10),
					// the forward key offers the next file instead.
					if (totalPages <= currentPage + 1) {
						navigateSearchForward();
					} else {
						pageViewer.showNext();
					}
				}
				return true;
			}
		}
		return false;
	}

	public final void setAutoRead(final boolean enable) {
		// Bars are hidden when auto-read starts and shown when it stops, before the time check
		// runs.
		setBarsVisible(!enable);
		if (enable) {
			// A 00:00 setting is refused with a toast and auto-read stays off.
			if (autoReadMinute == 0 && autoReadSecond == 0) {
				showResToast(R.string.image_auto_time_err, Toast.LENGTH_SHORT);
				return;
			}
			autoReadRunning = enable;
			// Total seconds: 1 min 30 s gives 90, and the label starts at 01:30.
			autoReadTotalSeconds = autoReadMinute * 60 + autoReadSecond;
			autoReadRemaining = autoReadTotalSeconds;
			autoReadTimeText.setVisibility(View.VISIBLE);
			autoReadTimeText.setText(String.format("%02d:%02d", autoReadMinute, autoReadSecond));
			autoReadBar.setVisibility(View.VISIBLE);
			autoReadBar.bringToFront();
			// Pending ticks are removed first, so only one one-second tick is queued at a time.
			uiHandler.removeMessages(MSG_AUTO_READ);
			uiHandler.sendEmptyMessageDelayed(MSG_AUTO_READ, 1000);
		} else {
			// Stopping hides the timer views and drops any queued tick.
			autoReadRunning = enable;
			autoReadTimeText.setVisibility(View.GONE);
			autoReadBar.setVisibility(View.GONE);
			uiHandler.removeMessages(MSG_AUTO_READ);
		}
	}

	public final void updateNavArrows() {
		// The first and last entries of searchPageList are treated as the lowest and highest hit
		// pages: next stays enabled while a hit lies after the current page, and previous while
		// one lies before it.
		if (searchPageList.pageAt(searchPageList.size - 1) > textDocument.currentPage()) {
			nextButton.setEnabled(true);
		} else {
			nextButton.setEnabled(false);
		}
		if (searchPageList.pageAt(0) < textDocument.currentPage()) {
			prevButton.setEnabled(true);
		} else {
			prevButton.setEnabled(false);
		}
	}

	public final void startSearch(boolean enable, PageIndexList results,
			String searchString) {
		// Search flags and results are set on both the activity and the document; a call with
		// false and nulls clears them.
		searchMode = enable;
		textDocument.searchMode = enable;
		textDocument.searchResults = results;
		textDocument.searchString = searchString;
		setBarsVisible(!enable);
		// Scroll mode shows the current page again before redrawing; paged mode invalidates the
		// shown view and passes the flag to the pager.
		if (scrollMode) {
			scrollViewer.setSearchMode(enable);
			if (enable) {
				final int position = textDocument.currentPage();
				scrollViewer.showPage(position);
			}
			scrollViewer.invalidate();
		} else {
			final View displayedView = pageViewer.getDisplayedView();
			if (displayedView != null) {
				displayedView.invalidate();
			}
			pageViewer.setSearchMode(enable);
		}
		// Any pending search-bar effect message is replaced by one posted 300 ms later.
		uiHandler.removeMessages(MSG_SEARCH_BAR_EFFECT_START);
		uiHandler.sendEmptyMessageDelayed(MSG_SEARCH_BAR_EFFECT_START, 300);
		if (enable) {
			searchBar.bringToFront();
			searchBar.startAnimation(searchBarShowAnim);
		} else {
			searchBar.startAnimation(searchBarHideAnim);
		}
	}

	public final void applyTheme(ImageView backgroundImageView, ThemeInfo newTheme,
			ThemeInfo oldTheme) {
		// A null new theme changes nothing.
		if (newTheme != null) {
		backgroundLayout.setBackgroundColor(newTheme.backgroundColor);
		titleTextView.setTextColor(themeInfo.textColor);
			String oldImagePath;
			// Missing image paths become empty strings, so old and new can be compared with equals
			// even when either is unset.
			if (oldTheme != null && oldTheme.backgroundImagePath != null) {
				oldImagePath = oldTheme.backgroundImagePath;
			} else {
				oldImagePath = "";
			}
			String newImagePath;
			if (newTheme.backgroundImagePath != null) {
				newImagePath = newTheme.backgroundImagePath;
			} else {
				newImagePath = "";
			}
			// A changed path either clears the image (empty path or missing file) or loads the new
			// image with ThemeImageLoader in mode 1.
			if (newImagePath.equals(oldImagePath) == false) {
				final File imageFile = new File(newImagePath);
				if (newImagePath.isEmpty() == true
						|| imageFile.exists() == false) {
					backgroundImageView.setImageBitmap(null);
				} else {
			ThemeImageLoader themeLoader = new ThemeImageLoader();
					themeLoader.sourceUri = null;
			themeLoader.target = backgroundImageView;
			themeLoader.theme = newTheme;
			themeLoader.mode = 1;
			themeLoader.execute(null, null, null);
				}
			} else if (oldTheme != null) {
				if (newTheme.cropImage != oldTheme.cropImage) {
					backgroundImageView
							.setScaleType(newTheme.cropImage ? ImageView.ScaleType.CENTER_CROP
									: ImageView.ScaleType.FIT_XY);
				}
				if (newTheme.imageTransparency != oldTheme.imageTransparency) {
					final Drawable currentImage = backgroundImageView
							.getDrawable();
					final int opacity = newTheme.imageTransparency;
					if (opacity >= 0 && currentImage != null) {
						// Transparency percent becomes alpha 0–255: 40 gives (100 - 40) * 2.55 =
						// 153. Results are clamped, and a negative transparency leaves the alpha
						// unchanged.
						int alpha = (int) ((100 - opacity) * 2.55);
						if (alpha < 0) {
							alpha = 0;
						} else if (alpha > 255) {
							alpha = 255;
						}
						currentImage.setAlpha(alpha);
					}
				}
			}
		}
	}

	/* ---- Dialogs ---- */

	public final void openDialog(final int id) {
		// The reading position is saved before any dialog opens.
		saveRecentState();
		switch (id) {
			case DIALOG_INFO: {
				View fileInfoView = LayoutInflater.from(this)
						.inflate(R.layout.alertdialog_copy, null);
				TextView infoTextView = (TextView) fileInfoView.findViewById(R.id.textview_info);
				final TextSource source = textSource;
				long fileSize = 0L;
				File targetFile = null;
				// An archive entry's size depends on sourceType: 0 reads the ZipFile entry, 1 uses
				// the lazily built ZipEntryInfo list via entryIndexes, and 2, 4 or 5 use
				// entryLengths. Any failure leaves the size at 0.
				if (zipEntryMode) {
					if (source.open && source.entryNames != null
							&& !source.entryNames.isEmpty()) {
						try {
							if (source.sourceType == 0) {
								fileSize = source.zipFile
										.getEntry((String) source.entryNames
												.get(source.index)).getSize();
							} else if (source.sourceType == 1) {
								if (source.entryList == null) {
									source.entryList = source.zipIndex
											.entries();
								}
								final ArrayList entryList = source.entryList;
								if (entryList != null) {
									final ZipEntryInfo entryInfo = (ZipEntryInfo) entryList
											.get((Integer) source.entryIndexes
													.get(source.index));
									fileSize = entryInfo.size;
								}
							} else if (source.sourceType == 4
									|| source.sourceType == 5
									|| source.sourceType == 2) {
								fileSize = ((Integer) source.entryLengths
										.get(source.index)).intValue();
							}
						} catch (Throwable t) {
							t.printStackTrace();
						}
					}
				} else {
					targetFile = new File(filePath);
					fileSize = targetFile.length();
				}
				String sizeString;
				// Size text: 2,500,000 bytes gives 2.38 MB and 5,000 gives 4.88 KB; exactly 1,024
				// is not above the KB limit, so it prints 1024 Byte.
				if (fileSize > 1024 * 1024) {
					sizeString = String.format("%.2f MB",
							(float) fileSize / (1024f * 1024f));
				} else if (fileSize > 1024L) {
					sizeString = String.format("%.2f KB",
							(float) fileSize / 1024f);
				} else {
					sizeString = String.format("%d Byte", fileSize);
				}
				// Archive entries show the archive path and the entry's display name. Plain files
				// show the folder (the path minus the name, trailing slash kept) and the file
				// name. Both show the character count grouped by thousands.
				if (zipEntryMode) {
					infoTextView.setText(String.format(
							getResources().getString(R.string.alert_message_text),
							zipFilePath, source.displayName(), sizeString,
							String.format("%,d", textDocument.characterCount)));
				} else {
					final String filePath = this.filePath;
					infoTextView.setText(String.format(
							getResources().getString(R.string.alert_message_text),
							filePath.substring(0, filePath.length()
									- targetFile.getName().length()),
							targetFile.getName(), sizeString,
							String.format("%,d",
									textDocument.characterCount)));
				}
				final DialogBuilder dialogBuilder = DialogFactory.createWithTitleRes(
						this, R.string.alert_title_text);
				final DialogParams params = (DialogParams) dialogBuilder.params;
				params.view = fileInfoView;
				params.onDismissListener = new DialogClickListener(this, 1);
				dialogBuilder.setPositiveButton(R.string.okay_button,
						new DialogButtonListener(this, 3));
				// Kept in activeDialog so that rotation and onSaveInstanceState can cancel it.
				activeDialog = dialogBuilder.create();
				activeDialog.show();
				break;
			}
			case DIALOG_PAGE: {
				View fontMenuView = LayoutInflater.from(this)
						.inflate(R.layout.textviewer_font_menu, null);
				// Two toggles choose the page-move style. PAGE_MOVE_TYPE 0 checks the left toggle
				// and hides the seek row; any other value checks the right toggle and hides the
				// number field.
				View leftToggleView = fontMenuView.findViewById(R.id.textviewer_font_bookmark);
				leftToggleView.setOnClickListener(new ViewClickListener(this, 5));
				leftToggle = new ToggleButtonStyler(
						leftToggleView);
				leftToggle.setColors(Color.rgb(40, 40, 40),
						Color.rgb(60, 60, 60));
				leftToggle.setIconColors(Color.rgb(255, 255, 255),
						Color.rgb(255, 255, 255), Color.rgb(100, 100, 100));
				View rightToggleView = fontMenuView.findViewById(
						R.id.textviewer_font_bookmark_select);
				rightToggleView.setOnClickListener(new ViewClickListener(this, 6));
				rightToggle = new ToggleButtonStyler(rightToggleView);
				rightToggle.setColors(Color.rgb(40, 40, 40),
						Color.rgb(60, 60, 60));
				rightToggle.setIconColors(Color.rgb(255, 255, 255),
						Color.rgb(255, 255, 255), Color.rgb(100, 100, 100));
				pageSeekRow = fontMenuView.findViewById(
						R.id.textviewer_font_seekbar);
				pageNumberInput = (EditText) fontMenuView
						.findViewById(R.id.et_edit);
				// The field starts with the current page selected, so typing replaces it.
				pageNumberInput.setText(String.format("%d", textDocument
						.currentPage()));
				pageNumberInput.selectAll();
				pageMoveType = getSharedPreferences("common",
						MODE_PRIVATE).getInt("PAGE_MOVE_TYPE", 0);
				if (pageMoveType == 0) {
					leftToggle.setChecked(true);
					rightToggle.setChecked(false);
					pageSeekRow.setVisibility(View.INVISIBLE);
				} else {
					leftToggle.setChecked(false);
					rightToggle.setChecked(true);
					pageNumberInput.setVisibility(View.INVISIBLE);
				}
				final int totalPages = textDocument.pageCount();
			totalPageLabel = (TextView) fontMenuView
					.findViewById(R.id.current_total);
				totalPageLabel.setText((textDocument.currentPage()) + " Page");
				final SeekBar seekBar = (SeekBar) fontMenuView.findViewById(
						R.id.inputSeek);
				// The seek bar is 0-based: 120 pages give a max of 119 with page 1 at 0, and an
				// empty document gets max 0.
				if (totalPages > 0) {
					seekBar.setMax(totalPages - 1);
				} else {
					seekBar.setMax(0);
				}
				seekBar.setProgress(textDocument.currentPage() - 1);
				// The title shows the valid range, from 1 to the page count.
				final DialogBuilder dialogBuilder = DialogFactory.createWithTitle(
						this, String.format(
								getResources()
										.getString(
												R.string.pagenumber_moving_text),
								1, textDocument.pageCount()));
				final DialogParams params = (DialogParams) dialogBuilder.params;
				params.view = fontMenuView;
				params.onDismissListener = new DialogClickListener(this, 0);
				dialogBuilder.setPositiveButton(R.string.current_pos_button,
						new DialogButtonListener(this, 2));
				activeDialog = dialogBuilder.create();
				// The soft keyboard is forced visible and the field focused before the dialog
				// shows.
				activeDialog
						.getWindow()
				.setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			pageNumberInput.requestFocus();
			activeDialog.show();
			seekBar.setOnSeekBarChangeListener(new SeekBarListener(this, 1));
			// The dialog is stored as the field's tag before the editor action listener is
			// attached.
			pageNumberInput.setTag(activeDialog);
			pageNumberInput.setOnEditorActionListener(
					new EditorActionListener(this, 3));
				break;
			}
			case DIALOG_JUMP_PAGE: {
				final View pageTextView = LayoutInflater.from(this)
						.inflate(2131558466, null);
				// Scroll mode takes page text at index 0; paged mode uses the 1-based displayed
				// page.
				final String pageText = scrollMode ? textDocument.getPageText(0)
						: textDocument.getPageText(pageViewer.getDisplayedViewIndex() + 1);
				pageTextInput = (EditText) pageTextView.findViewById(2131361904);
				pageTextInput.setText(pageText);
				pageTextInput.selectAll();
				final DialogBuilder dialogBuilder = DialogFactory.createWithTitleRes(
						this, 2131951972);
				final DialogParams params = (DialogParams) dialogBuilder.params;
				params.view = pageTextView;
				params.onDismissListener = new DialogClickListener(this, 3);
				dialogBuilder.setPositiveButton(2131951712,
						new DialogButtonListener(this, 6));
				activeDialog = dialogBuilder.create();
				activeDialog.show();
				break;
			}
			case DIALOG_NEXT_PAGE:
			case DIALOG_JUMP: {
				String shortName;
				if (zipEntryMode) {
					// In archive mode the name shown is the part after '?'; otherwise it is the
					// file name.
					int dotPos = pendingPath.indexOf("?");
					shortName = pendingPath.substring(dotPos + 1);
				} else {
					shortName = new File(pendingPath).getName();
				}
				String title;
				if (id == DIALOG_NEXT_PAGE) {
					// The next-file case sets readMoreMode 2 and uses the next-file message; the
					// jump case sets 3 with the jump message.
					readMoreMode = 2;
					title = String.format(
							getResources().getString(R.string.text_file_next),
							shortName);
				} else {
					readMoreMode = 3;
					title = String.format(
							getResources().getString(R.string.text_file_jump),
							shortName);
				}
				// Unless the read-more-first-page preference is on, plain files fall back to
				// readMoreMode 1; archive entries keep 2 or 3.
				SharedPreferences prefs = PreferenceHelper.get(this);
				if (!prefs.getBoolean("pref_set_read_more_first_page", false)
						&& !zipEntryMode) {
					readMoreMode = 1;
				}
				// A running auto-read is recorded here, and onPause clears the record.
				if (autoReadRunning) {
					autoReadWasRunning = true;
				}
				// The yes/no dialog is built once and reused, with only its message changing. It
				// lives in infoDialog rather than activeDialog, so rotation does not cancel it.
				if (infoDialog != null) {
					infoDialog.setMessage(title);
				} else {
					final DialogBuilder dialogBuilder = DialogFactory.createWithTitleRes(
							this, R.string.info_title_text);
					final DialogParams params = (DialogParams) dialogBuilder.params;
					params.message = title;
					params.onDismissListener = new DialogClickListener(this, 2);
					dialogBuilder.setNegativeButton(R.string.no_button,
							new DialogButtonListener(this, 5));
					dialogBuilder.setPositiveButton(R.string.yes_button,
							new DialogButtonListener(this, 4));
					infoDialog = dialogBuilder.create();
				}
				infoDialog.show();
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Shows or hides the bottom bar with animation.
	 */
	public final void toggleBottomBar(final boolean show) {
		// Any pending bottom-bar effect message is replaced by one posted 300 ms later.
		uiHandler.removeMessages(MSG_BOTTOM_BAR_EFFECT_START);
		uiHandler.sendEmptyMessageDelayed(MSG_BOTTOM_BAR_EFFECT_START, 300);
		bottomBarVisible = show;
		if (show) {
			// With a file path, the auto-read command is disabled and greyed once the document
			// reports endReached.
			if (filePath != null) {
				final boolean endReached = textDocument.endReached;
				final TextView lastPageView = (TextView) findViewById(
						R.id.button_command_auto_read);
				lastPageView.setEnabled(!endReached);
				lastPageView.setTextColor(endReached ? Color.rgb(102, 102, 102) : Color.WHITE);
			}
			// The command bar uses the search-bar animations loaded into topBarShowAnim and
			// topBarHideAnim, and the side buttons use the bottom-bar animations that carry
			// rightAnimListener.
			topBar.bringToFront();
			bottomBar.startAnimation(topBarShowAnim);
			sideBar.startAnimation(bottomBarShowAnim);
		} else {
			bottomBar.startAnimation(topBarHideAnim);
			sideBar.startAnimation(bottomBarHideAnim);
		}
	}

	/**
	 * Saves the recent file position to the database.
	 */
	public final void saveRecentState() {
		try {
			// Nothing is stored until the document has loaded. Every failure, including a null
			// document or a closed database, is swallowed by the catch below.
			if (textDocument.loaded == false) {
				return;
			}
			// File paths go through PositionStore, with viewer type 20 for archive entries and 2
			// otherwise.
			if (filePath != null) {
				ReadingPosition position = new ReadingPosition();
				position.path = filePath;
				position.position = String.format("%d",
						textDocument.currentPosition());
				position.totalPage = textDocument.pageCount();
				position.currentPage = textDocument.currentPage();
				position.viewerType = zipEntryMode ? 20 : 2;
				PositionStore.savePosition(recentDb, position);
			} else if (uriCalled) {
				// URI openings write the recentlist_cache table directly, stamped with the local
				// time as yyyy-MM-dd HH:mm:ss.
				final Date nowDate = Calendar.getInstance().getTime();
				final SimpleDateFormat dateFormat = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				final String currentTime = dateFormat.format(nowDate);
				int fileType = 2;
				if (zipEntryMode) {
					fileType = 20;
				}
				// Quotes are doubled so the path stays inside its SQL literal.
				final String safeUriString = uriString != null
						? uriString.replace("'", "''") : null;
				// For LIKE, backslash, % and _ are prefixed with a backslash so the URI matches
				// literally; this pairs with ESCAPE '\\' in the queries.
				final String likeUriString = safeUriString != null
						? safeUriString.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") : null;
				String selectQuery;
				// Archive mode matches every row whose path is the URI followed by '?' and any
				// entry; other URIs must match exactly.
				if (zipEntryMode) {
					selectQuery = "SELECT * FROM recentlist_cache WHERE path LIKE '"
							+ likeUriString + "?%' ESCAPE '\\'";
				} else {
					selectQuery = "SELECT * FROM recentlist_cache WHERE path = '"
							+ safeUriString + "'";
				}
				final Cursor cursor = recentDb.query(selectQuery);
				final boolean exists = cursor.getCount() > 0;
				cursor.close();
				// Matching rows are deleted first, so the insert leaves one row per URI, or one
				// per archive URI in archive mode.
				if (exists) {
					String deleteQuery;
					if (zipEntryMode) {
						deleteQuery = "DELETE FROM recentlist_cache WHERE path LIKE '"
								+ likeUriString + "?%' ESCAPE '\\'";
					} else {
						deleteQuery = "DELETE FROM recentlist_cache WHERE path = '"
								+ safeUriString + "'";
					}
					recentDb.execute(deleteQuery);
				}
				String targetPath = uriString;
				// Archive rows store the URI plus the '?entry' tail of uriCachePath; a '?' at
				// index 0 or no '?' at all adds nothing.
				if (zipEntryMode) {
					final int queryPos = uriCachePath.lastIndexOf("?");
					if (queryPos > 0) {
						targetPath = targetPath
								+ uriCachePath.substring(queryPos);
					}
				}
				final String safeTargetPath = targetPath != null
						? targetPath.replace("'", "''") : null;
				// viewer_type is 1 in this table. file_type is 20 or 2, and the position, total
				// pages and current page come from the document.
				String insertQuery = "INSERT INTO recentlist_cache(viewer_type, path, file_type, rdate, position, totalpage, currentpage) VALUES(1, '"
						+ safeTargetPath
						+ "', " + fileType + ", '" + currentTime
						+ "', '" + String.format("%d",
								textDocument.currentPosition()) + "', "
						+ textDocument.pageCount() + ","
						+ textDocument.currentPage() + ")";
				recentDb.execute(insertQuery);
			}
		} catch (Exception e) {
		}
	}

	/* ---- Lifecycle and overrides ---- */

	@Override
	public final void onBackPressed() {
		// Back unwinds one layer at a time: auto-read first, then search, then the bottom bar.
		// Only after that is leavingActivity set and the activity closed.
		if (autoReadRunning) {
			setAutoRead(false);
			return;
		}
		if (searchMode) {
			startSearch(false, null, null);
			return;
		}
		if (bottomBarVisible) {
			toggleBottomBar(false);
			return;
		}
		leavingActivity = true;
		super.onBackPressed();
	}

	@Override
	public final void onConfigurationChanged(Configuration configuration) {
		super.onConfigurationChanged(configuration);
		// On a real orientation change the active dialog is cancelled; infoDialog and the find
		// screen are left alone.
		if (isDialogShowing() && lastOrientation != configuration.orientation) {
			if (activeDialog != null && activeDialog.isShowing()) {
				activeDialog.cancel();
				activeDialog = null;
			}
		}
		lastOrientation = configuration.orientation;
		final TextDocument doc = textDocument;
		if (doc != null && doc.loaded) {
			// The state is saved only when the saved position is no longer on screen.
			boolean positionVisible = false;
			try {
				final int savedPosition = doc.savedPositionFor(doc.filePath);
				final int firstPosition = doc.currentPosition();
				int lastLine;
				// The visible range ends at topLine in scroll mode, or at the page's last line in
				// paged mode; topLine 25 with 10 lines gives (2 + 1) * 10 - 1 = 29.
				if (doc.scrollMode) {
					lastLine = doc.topLine;
				} else {
					final int lines = doc.pageLines;
					lastLine = (doc.topLine / lines + 1) * lines - 1;
				}
				int lastPosition;
				// The last visible character is one before the next line's offset, or
				// characterCount when no next line exists.
				if (lastLine + 1 >= doc.pageOffsets.size()) {
					lastPosition = doc.characterCount;
				} else {
					lastPosition = ((Integer) doc.pageOffsets.get(lastLine + 1)).intValue() - 1;
				}
				positionVisible = savedPosition >= firstPosition && savedPosition <= lastPosition;
			} catch (Exception e) {
			}
			if (!positionVisible) {
				saveRecentState();
				textDocument.saveState();
			}
			// With a loaded document, search mode is always left on a configuration change.
			if (searchMode) {
				startSearch(false, null, null);
			}
		}
	}

	@Override
	public final void onReloadRequested() {
		// The unlock and load-completed state are reset and the position saved. Then the cover
		// layer is shown, MSG_PAGE_MOVE is posted after 50 ms, and command_touch gets listener
		// variant 4.
		deviceFlag = false;
		loadCompleted = false;
		wasActive = false;
		saveRecentState();
		View layerView = findViewById(R.id.layer);
		layerView.setVisibility(View.VISIBLE);
		uiHandler.sendEmptyMessageDelayed(MSG_PAGE_MOVE, 50L);
		View clickView = findViewById(R.id.command_touch);
		clickView.setOnClickListener(new ViewClickListener(this, 4));
	}

	@Override
	public final void onScreenTimeoutChanged() {
		// The screen flag is read again as in onCreate, and window flag 128 is set or cleared to
		// match it.
		keepScreenOnFlag = PositionStore.getKeepScreenFlag(this);
		setScreenTimeout(keepScreenOnFlag);
		if (keepScreenOnFlag != 0L) {
			getWindow().addFlags(128);
		} else {
			getWindow().clearFlags(128);
		}
	}

	@Override
	public final void onMultiWindowChanged(boolean isInMultiWindowMode) {
		super.onMultiWindowChanged(isInMultiWindowMode);
		// Entering multi-window mode hides the brightness overlay; leaving it applies the overlay
		// again. Either way the position is saved.
		if (isInMultiWindowMode) {
			if (brightnessOverlayShown) {
				brightnessOverlayShown = false;
				final BrightnessController overlay = brightnessOverlay;
				if (overlay != null) {
					final View overlayView = overlay.overlayView;
					if (overlayView != null) {
						overlayView.setVisibility(View.GONE);
					}
				}
			}
		} else {
			showBrightnessOverlay(textBrightness);
		}
		try {
			if (filePath != null || uriCalled) {
				saveRecentState();
				textDocument.saveState();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				// Result launchers are registered during onCreate, before the activity starts, as
				// the AndroidX result API requires; each ResultCallback carries its own variant, 0
				// to 3.
				bookmarkLauncher = registerForActivityResult(
						new M_2(2),
						new ResultCallback(this, 0));
				findLauncher = registerForActivityResult(new M_2(2),
						new ResultCallback(this, 1));
				settingLauncher = registerForActivityResult(
						new M_2(2),
						new ResultCallback(this, 2));
				exportLauncher = registerForActivityResult(
						new M_2(2),
						new ResultCallback(this, 3));
		mainActivity = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		annunSupportText = PreferenceHelper.get(this).getBoolean(
				"pref_set_annun_support_text", true);
		// With the status-bar preference off, window flag 1024 is set and the status bar is
		// hidden.
		if (!annunSupportText) {
			getWindow().setFlags(1024, 1024);
			setStatusBarHidden(true);
		}
		deviceFlag = DeviceSettings.isUnlocked(this);
		orientationSetting = PositionStore.getOrientation(this);
		margins = PositionStore.loadMargins(PreferenceHelper.get(this));
		themeInfo = PositionStore.loadTheme(this);
		// Orientation settings 1 to 4 request orientation values 1, 0, 9 and 8; any other setting
		// leaves the request unchanged here.
		if (orientationSetting == 1) {
			setRequestedOrientation(1);
		} else if (orientationSetting == 2) {
			setRequestedOrientation(0);
		} else if (orientationSetting == 3) {
			setRequestedOrientation(9);
		} else if (orientationSetting == 4) {
			setRequestedOrientation(8);
		}
		lastOrientation = getResources().getConfiguration().orientation;
		keepScreenOnFlag = PositionStore.getKeepScreenFlag(this);
		setScreenTimeout(keepScreenOnFlag);
		if (keepScreenOnFlag != 0L) {
			getWindow().addFlags(128);
		} else {
			getWindow().clearFlags(128);
		}
		buttonBacklight = PreferenceHelper.get(this)
				.getBoolean("pref_set_button_backlight", true);
		// With the preference on, the button backlight brightness is forced to 0.
		if (buttonBacklight) {
			final Window window = getWindow();
			final WindowManager.LayoutParams layoutParams = window
					.getAttributes();
			layoutParams.buttonBrightness = 0.0f;
			window.setAttributes(layoutParams);
		}
		final Intent intent = getIntent();
		String imagePath = intent.getStringExtra("PATH");
		filePath = intent.getStringExtra("FILEPATH");
		filePosition = intent.getStringExtra("POSITION");
		// After recreation, the saved path and position take precedence over the intent, the
		// intent's POSITION is dropped, and imagePath is cleared so it is rebuilt from the path.
		if (savedInstanceState != null) {
			filePosition = null;
			final String savedFilePath = savedInstanceState
					.getString("FILE_PATH");
			final String savedFilePosition = savedInstanceState
					.getString("FILE_POSITION");
			if (savedFilePath != null) {
				filePath = savedFilePath;
			}
			if (savedFilePosition != null) {
				filePosition = savedFilePosition;
			}
			imagePath = null;
		}
		// A '?' after the first character splits archive from entry. Archive mode is set only when
		// the detected type is 4 and, for split paths, the archive file exists.
		if (filePath != null) {
			final int queryPos = filePath.indexOf("?");
			if (queryPos > 0) {
				final String archivePath = filePath.substring(0, queryPos);
						if (FileTypes.detect(archivePath) == 4) {
					final File archiveFile = new File(archivePath);
					if (archiveFile.exists()) {
						zipEntryMode = true;
						zipFilePath = archivePath;
					}
				}
			} else {
						if (FileTypes.detect(filePath) == 4) {
					zipEntryMode = true;
					zipFilePath = filePath;
				}
			}
		}
		// Without FILEPATH, only a URI opening is accepted. Its cached file, or for archives the
		// path in uriCachePath up to the last '?', must exist or the activity finishes.
		if (filePath == null) {
			uriCalled = intent.getBooleanExtra(
					"URI_IS_CALLED", false);
			if (!uriCalled) {
				finish();
				return;
			}
			filePosition = null;
			zipEntryMode = intent.getBooleanExtra(
					"URI_IS_ZIP", false);
			uriString = intent
					.getStringExtra("URI_STRING");
			uriCachePath = intent
					.getStringExtra("URI_CACHE_PATH");
			if (zipEntryMode) {
				zipFilePath = uriCachePath;
				final int queryPos = uriCachePath.lastIndexOf("?");
				if (queryPos > 0) {
					zipFilePath = uriCachePath.substring(0, queryPos);
				}
				final File zipFile = new File(zipFilePath);
				if (!zipFile.exists()) {
					finish();
					return;
				}
			} else {
				final File cacheFile = new File(uriCachePath);
				if (cacheFile.exists() == false) {
					finish();
					return;
				}
			}
		}
		// imagePath falls back to the folder of the file or archive, with a trailing slash.
		if (filePath != null && imagePath == null) {
			File pathFile;
			if (zipEntryMode) {
				pathFile = new File(zipFilePath);
			} else {
				pathFile = new File(filePath);
			}
			imagePath = pathFile.getParent() + "/";
		}
		setContentView(R.layout.textviewer);
		recentDb = new DatabaseHelper(this);
		recentDb.open();
		// The database is opened before restorePosition, which receives it along with the folder
		// and path.
		if (filePath != null) {
			PositionStore.restorePosition(recentDb, imagePath,
					filePath);
		}
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		final int brightness = PositionStore.brightness;
		// A stored brightness of 1–255 becomes a 0–1 window value (128 / 255 ≈ 0.50); 0 or
		// out-of-range values leave the window brightness alone.
		if (brightness > 0 && brightness <= 255) {
			final Window window = getWindow();
			final WindowManager.LayoutParams layoutParams = getWindow()
					.getAttributes();
			layoutParams.screenBrightness = (float) brightness / 255.0f;
			window.setAttributes(layoutParams);
		}
		final SharedPreferences easterEggPrefs = getSharedPreferences(
				"easter_egg", MODE_PRIVATE);
		final boolean hidePageInfoBar = easterEggPrefs.getBoolean(
				"HIDING_PAGE_BAR_IN_TEXTVIEWER", false);
		// A flag in the 'easter_egg' preferences hides the page info bar.
		if (hidePageInfoBar) {
			View pageInfoBar = findViewById(R.id.page_info_bar);
			pageInfoBar.setVisibility(View.GONE);
		}
		backgroundLayout = (FrameLayout) findViewById(R.id.image_layout);
		pageContainer = (FrameLayout) findViewById(R.id.pageview_root);
		backgroundImage = (ImageView) findViewById(R.id.image_view);
		titleTextView = (TextView) findViewById(R.id.tv_title);
		// The first theme apply passes a null old theme, so only the colour and image-path branch
		// runs.
		applyTheme(backgroundImage, themeInfo, null);
		searchBarShowAnim = AnimationUtils.loadAnimation(this,
				R.anim.searchbar_show);
		searchBarHideAnim = AnimationUtils.loadAnimation(this,
				R.anim.searchbar_hide);
		searchBarShowAnim.setAnimationListener(leftAnimListener);
		searchBarHideAnim.setAnimationListener(leftAnimListener);
		searchBar = (FrameLayout) findViewById(R.id.search_control);
		pageCounter = (TextView) findViewById(R.id.search_Info_1);
		prevButton = (ImageView) findViewById(R.id.b_search_left);
		nextButton = (ImageView) findViewById(R.id.b_search_right);
		prevButton.setOnClickListener(new ViewClickListener(this, 7));
		nextButton.setOnClickListener(new ViewClickListener(this, 8));
		bottomBarShowAnim = AnimationUtils.loadAnimation(this,
				R.anim.bottom_bar_show);
		bottomBarHideAnim = AnimationUtils.loadAnimation(this,
				R.anim.bottom_bar_hide);
		topBarShowAnim = AnimationUtils.loadAnimation(this,
				R.anim.searchbar_show);
		topBarHideAnim = AnimationUtils.loadAnimation(this,
				R.anim.searchbar_hide);
		bottomBarShowAnim.setAnimationListener(rightAnimListener);
		bottomBarHideAnim.setAnimationListener(rightAnimListener);
		topBar = findViewById(R.id.textviewer_titlebar);
		sideBar = findViewById(R.id.textviewer_button);
		bottomBar = findViewById(R.id.textviewer_command_bar);
		// One listener, variant 9, serves the title bar and all the command buttons, which share
		// one press-highlight touch listener.
		final ViewClickListener clickListener = new ViewClickListener(this, 9);
		topBar.setOnClickListener(clickListener);
		final PressEffectListener pressEffect = new PressEffectListener();
		pressEffect.highlightColor = ResourceCompat.getColor(this, R.color.text_viewef_btn);
		pressEffect.pressEffect = true;
		pressEffect.setBackgroundColor(Color.argb(255, 36, 36, 36));
		View cmdPrev = findViewById(R.id.button_command_prev);
		cmdPrev.setOnClickListener(clickListener);
		cmdPrev.setOnTouchListener(pressEffect);
		View cmdNext = findViewById(
				R.id.button_command_next);
		cmdNext.setOnClickListener(clickListener);
		cmdNext.setOnTouchListener(pressEffect);
		View cmdFind = findViewById(
				R.id.button_command_find);
		cmdFind.setOnClickListener(clickListener);
		cmdFind.setOnTouchListener(pressEffect);
		// URI openings (no filePath) get the secondary commands greyed and left without listeners;
		// in archive mode the menu command is greyed as well.
		if (filePath != null) {
			View cmdAutoRead = findViewById(
					R.id.button_command_auto_read);
			cmdAutoRead.setOnClickListener(clickListener);
			cmdAutoRead.setOnTouchListener(pressEffect);
			View cmdJump = findViewById(
					R.id.button_command_jump);
			cmdJump.setOnClickListener(clickListener);
			cmdJump.setOnTouchListener(pressEffect);
			View cmdMenu = findViewById(
					R.id.button_command_menu);
			if (zipEntryMode) {
				final TextView menuTextView = (TextView) cmdMenu;
				menuTextView.setTextColor(Color.DKGRAY);
			} else {
				cmdMenu.setOnClickListener(clickListener);
				cmdMenu.setOnTouchListener(pressEffect);
			}
			View cmdFont = findViewById(R.id.button_command_font);
			cmdFont.setOnClickListener(clickListener);
			cmdFont.setOnTouchListener(pressEffect);
			View cmdBrightness = findViewById(
					R.id.button_command_brightness);
			cmdBrightness.setOnClickListener(clickListener);
			cmdBrightness.setOnTouchListener(pressEffect);
			View cmdConfig = findViewById(
					R.id.button_command_config);
			cmdConfig.setOnClickListener(clickListener);
			cmdConfig.setOnTouchListener(pressEffect);
		} else {
			final TextView zipAutoReadText = (TextView) findViewById(
					R.id.button_command_auto_read);
			zipAutoReadText.setTextColor(Color.DKGRAY);
			final TextView zipJumpText = (TextView) findViewById(R.id.button_command_jump);
			zipJumpText.setTextColor(Color.DKGRAY);
			final TextView zipMenuText = (TextView) findViewById(
					R.id.button_command_menu);
			zipMenuText.setTextColor(Color.DKGRAY);
			final TextView zipFontText = (TextView) findViewById(R.id.button_command_font);
			zipFontText.setTextColor(Color.DKGRAY);
			final TextView zipBrightnessText = (TextView) findViewById(
					R.id.button_command_brightness);
			zipBrightnessText.setTextColor(Color.DKGRAY);
			final TextView zipConfigText = (TextView) findViewById(
					R.id.button_command_config);
			zipConfigText.setTextColor(Color.DKGRAY);
		}
		final SharedPreferences prefs = getSharedPreferences("common",
				MODE_PRIVATE);
		// Defaults: brightness 0, auto-read 1 min 0 s, first-time true, and both text filters off.
		textBrightness = prefs.getInt("TEXT_SCREEN_BRIGHTNESS", 0);
		autoReadMinute = prefs.getInt("IMAGE_AUTO_READ_MINUTE", 1);
		autoReadSecond = prefs.getInt("IMAGE_AUTO_READ_SECOND", 0);
		firstTimeViewing = prefs.getBoolean("TEXT_FIRST_TIME", true);
		textFilter.removeEmptyLines = prefs.getBoolean("TEXT_FILTER_EMPTY_LINES_REMOVE", false);
		textFilter.trimLines = prefs.getBoolean("TEXT_FILTER_TRIM", false);
		autoReadTimeText = (TextView) findViewById(R.id.tv_time);
		autoReadBar = findViewById(R.id.textviewer_auto_read);
		autoReadBar.setOnTouchListener(new TouchListener(4, this));
		final TextView brightnessLabel = (TextView) findViewById(R.id.brightness_text);
		// The label and seek bar show 100 minus textBrightness, so a stored 30 reads (70%).
		final int brightnessPercentText = 100 - textBrightness;
		brightnessLabel.setText("(" + brightnessPercentText + "%)");
		final SeekBar brightnessSeekBar = (SeekBar) findViewById(R.id.brightness_seekbar);
		brightnessSeekBar.setProgress(100 - textBrightness);
		brightnessSeekBar.setOnSeekBarChangeListener(new SeekBarListener(this, 0));
		pageListener = new ViewClickListener(this, 0);
		final int pageMode = PositionStore.getPageMode(this);
		// Page modes 2 and 3 use the scroll viewer. This choice lasts for the activity's life,
		// since onResume only updates the viewer's options.
		scrollMode = pageMode == 2 || pageMode == 3;
		final ImageView backgroundImageView = (ImageView) findViewById(R.id.mImageView);
		final DatabaseHelper cacheDb = recentDb;
		// A fresh TextDocument gets empty buffers, a 65535-entry width table and a 200-entry zoom
		// history. The activity, database, background view, click listener and theme are then
		// attached to it.
		final TextDocument newDocument = new TextDocument();
		newDocument.filterOptions = new TextFilterOptions();
		newDocument.characterCount = 0;
		newDocument.margins = new int[]{0, 0, 0, 0};
		newDocument.searchResults = null;
		newDocument.searchString = null;
		newDocument.searchMode = false;
		newDocument.loaded = false;
		newDocument.pageOffsets = new Vector<>();
		newDocument.lineIndex = new PageIndexList();
		newDocument.textBuffer = null;
		newDocument.lineHeight = 1;
		newDocument.viewWidth = 0;
		newDocument.viewHeight = 0;
		newDocument.pageLines = 1;
		newDocument.scrollOffset = 0L;
		newDocument.useSystemFont = false;
		newDocument.filePosition = null;
		newDocument.loadMode = 0;
		newDocument.drawCache = null;
		Typeface.create(Typeface.SERIF, 0);
		newDocument.typeface = null;
		newDocument.startLine = 0;
		newDocument.zoomLevel = 0;
		newDocument.zoomHistory = new int[200];
		newDocument.endReached = false;
		newDocument.charWidths = new float[65535];
		newDocument.measuredCount = 0;
		newDocument.measured = false;
		newDocument.lastText = "";
		newDocument.touchX = 0;
		newDocument.touchY = 0;
		newDocument.theme = null;
		newDocument.zipEntryMode = false;
		newDocument.reflowPending = false;
		newDocument.pendingTask = null;
		newDocument.activity = this;
		newDocument.database = cacheDb;
		newDocument.backgroundView = backgroundImageView;
		newDocument.pageClickListener = pageListener;
		newDocument.scrollMode = scrollMode;
		newDocument.theme = PositionStore.loadTheme(this);
		// A custom font file is used when it exists; a failed load leaves the typeface null.
		final String fontPath = TIVSettingPrefActivity.customFontPath;
		final File fontFile = new File(fontPath);
		if (fontFile.exists()) {
			try {
				newDocument.typeface = Typeface.createFromFile(fontFile);
			} catch (Exception e) {
			}
		}
		// The document shares this activity's TextSource and TextFilterOptions objects rather than
		// its own fresh ones.
		textDocument = newDocument;
		newDocument.zipEntryMode = zipEntryMode;
		newDocument.source = textSource;
		newDocument.filterOptions = textFilter;
		if (scrollMode) {
			final TextDocument document = textDocument;
			// singleTab is true only for page mode 2; onResume later calls
			// setSingleTabAllow(pageMode != 3).
			final boolean singleTab = pageMode == 2;
			final ActionCallback callback = new ActionCallback(
					14, this);
			final ViewClickListener clickListener2 = new ViewClickListener(this, 1);
			scrollViewer = new ScrollPageViewer(this, this,
					document, singleTab, callback, clickListener2);
			scrollViewer.setPageAnimation(PreferenceHelper.get(this)
					.getBoolean("pref_set_page_animation", true));
			pageContainer.addView(scrollViewer);
			final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);
			// Theme margins become the viewer's layout margins, and onResume replaces them when
			// they change.
			layoutParams.setMargins(themeInfo.marginLeft, themeInfo.marginTop,
					themeInfo.marginRight, themeInfo.marginBottom);
			layoutParams.gravity = Gravity.NO_GRAVITY;
			scrollViewer.setLayoutParams(layoutParams);
			scrollViewer.requestLayout();
		} else {
			final CompletionCallback completionCallback = new CompletionCallback(
					14, this);
			pageViewer = new HorizontalPageViewer(this, this,
					completionCallback);
			// The pager runs horizontally only for page mode 1.
			pageViewer.setHorizontalMode(PositionStore
					.getPageMode(this) == 1);
			pageViewer.setPageAnimation(PreferenceHelper.get(this)
					.getBoolean("pref_set_page_animation", true));
			pageAdapter = new PageAdapter(this);
			pageAdapter.document = textDocument;
			pageViewer.setAdapter(pageAdapter);
			pageContainer.addView(pageViewer);
			final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);
			layoutParams.setMargins(themeInfo.marginLeft,
					themeInfo.marginTop, themeInfo.marginRight,
					themeInfo.marginBottom);
			layoutParams.gravity = Gravity.NO_GRAVITY;
			pageViewer.setLayoutParams(layoutParams);
			pageViewer.requestLayout();
		}
		setupPageTouch(pageContainer,
				new ViewClickListener(this, 2));
		backgroundImageView.bringToFront();
		progressBar.bringToFront();
		// IndexTask runs only for plain file paths, not for archives or URI openings.
		if (filePath != null && !zipEntryMode) {
			new IndexTask(this).execute(new Void[0]);
		}
		// A back-light check message is posted after 100 ms.
		uiHandler.sendEmptyMessageDelayed(MSG_BACK_LIGHT_CHECK, 100L);
		// When the lock is on and not unlocked, the cover layer stays, MSG_PAGE_MOVE is posted
		// after 50 ms, and command_touch gets variant 3. Otherwise the layer is hidden and
		// loadCompleted is set, and a locked but unlocked device also gets the page hint.
		if (DeviceSettings.isLockEnabled(this) && !deviceFlag) {
			uiHandler.sendEmptyMessageDelayed(MSG_PAGE_MOVE, 50L);
			final View touchView = findViewById(
					R.id.command_touch);
			touchView.setOnClickListener(new ViewClickListener(this, 3));
		} else {
			final View layerView = findViewById(R.id.layer);
			layerView.setVisibility(View.GONE);
			loadCompleted = true;
			if (DeviceSettings.isLockEnabled(this) && deviceFlag) {
				showPageHint();
			}
		}
		// The first-time flag is cleared in the preferences, while the field keeps true for this
		// session.
		if (firstTimeViewing) {
			final SharedPreferences prefs2 = getSharedPreferences("common",
					MODE_PRIVATE);
			final SharedPreferences.Editor editor = prefs2.edit();
			editor.putBoolean("TEXT_FIRST_TIME", false);
			editor.commit();
		}
		// The remaining start-up step is handed to runWhenReady as deferred action variant 10.
		runWhenReady(
				new DeferredAction(10, this));
	}

	@Override
	public final boolean onCreateOptionsMenu(final Menu menu) {
		// No options menu is offered before the document has loaded.
		if (textDocument != null && textDocument.loaded) {
			return super.onCreateOptionsMenu(menu);
		}
		return false;
	}

	@Override
	public final void onDestroy() {
		// The overlay is hidden and its flag cleared, as in onPause.
		if (brightnessOverlayShown) {
			brightnessOverlayShown = false;
			final BrightnessController overlay = brightnessOverlay;
			if (overlay != null) {
				final View overlayView = overlay.overlayView;
				if (overlayView != null) {
					overlayView.setVisibility(View.GONE);
				}
			}
		}
		// Pending messages are removed so they do not run against a destroyed activity.
		uiHandler.removeMessages(512);
		uiHandler.removeMessages(256);
		uiHandler.removeMessages(768);
		uiHandler.removeMessages(MSG_UPDATE);
		uiHandler.removeMessages(MSG_PAGE_MOVE);
		final TextSource source = textSource;
		try {
			final ZipFile zipFile = source.zipFile;
			if (zipFile != null) {
				// The ZipFile is closed while holding its monitor, so the close cannot overlap
				// other code synchronized on the same ZipFile.
				synchronized (zipFile) {
					source.zipFile.close();
				}
			}
			final ZipIndex zipIndex = source.zipIndex;
			if (zipIndex != null) {
				zipIndex.close();
				source.zipIndex = null;
			}
			final CacheFile cacheFile = source.cacheFile;
			if (cacheFile != null) {
				cacheFile.close();
				source.cacheFile = null;
			}
			final ArchiveReader archiveReader = source.archiveReader;
			if (archiveReader != null) {
				archiveReader.close();
				source.archiveReader = null;
			}
			final ArrayList entryList = source.entryList;
			if (entryList != null) {
				entryList.clear();
				source.entryList = null;
			}
			final Vector entryNames = source.entryNames;
			if (entryNames != null) {
				entryNames.clear();
				source.entryNames = null;
			}
			final Vector displayNames = source.displayNames;
			if (displayNames != null) {
				displayNames.clear();
				source.displayNames = null;
			}
			final Vector entryIndexes = source.entryIndexes;
			if (entryIndexes != null) {
				entryIndexes.clear();
				source.entryIndexes = null;
			}
			final Vector entryLengths = source.entryLengths;
			if (entryLengths != null) {
				entryLengths.clear();
				source.entryLengths = null;
			}
		} catch (Exception e) {
		}
		// open is cleared even when one of the close steps throws.
		source.open = false;
		// The position is saved before release; release and nulling sit in finally, so they run
		// even if saving throws.
		if (textDocument != null && textDocument.loaded) {
			try {
				if (filePath != null || uriCalled) {
					saveRecentState();
					textDocument.saveState();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (textDocument != null) {
					textDocument.release();
					textDocument = null;
				}
			}
		}
		// The database is closed after the save that uses it.
		if (recentDb != null) {
			recentDb.close();
			recentDb = null;
		}
		// For URI openings the cached archive or cached file is deleted; failures are ignored.
		if (uriCalled) {
			try {
				if (zipEntryMode) {
					final File zipFile = new File(zipFilePath);
					if (zipFile.exists()) {
						zipFile.delete();
					}
				} else {
					final File cacheFile = new File(uriCachePath);
					if (cacheFile.exists()) {
						cacheFile.delete();
					}
				}
			} catch (Exception e) {
			}
		}
		super.onDestroy();
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		// With the volume-key preference off, every key takes the default path.
		if (!volumeKeyEnabled) {
			return super.onKeyDown(keyCode, event);
		}
		if (handleVolumeKey(keyCode)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public final boolean onKeyUp(int keyCode, KeyEvent event) {
		if (!volumeKeyEnabled) {
			return super.onKeyUp(keyCode, event);
		}
		// Releases of the page keys are consumed whenever the preference is on, even when
		// handleVolumeKey declined the press.
		if (keyCode == KeyEvent.KEYCODE_DPAD_UP
				|| keyCode == KeyEvent.KEYCODE_DPAD_DOWN
				|| keyCode == KeyEvent.KEYCODE_VOLUME_UP
				|| keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
				|| keyCode == KeyEvent.KEYCODE_ENTER
				|| keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public final void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
		super.onMultiWindowModeChanged(isInMultiWindowMode);
		onMultiWindowChanged(isInMultiWindowMode);
	}

	@Override
	public final boolean onOptionsItemSelected(final MenuItem item) {
		// Every menu selection is reported as handled.
		handleMenuItem(item.getItemId());
		return true;
	}

	@Override
	public final void onPause() {
		super.onPause();
		// Auto-read stops on pause and the record of a running auto-read is cleared.
		if (autoReadRunning) {
			setAutoRead(false);
		}
		autoReadWasRunning = false;
		// Unless the activity is leaving through back, the overlay is hidden and its flag cleared
		// so that onResume can apply it again.
		if (!leavingActivity && brightnessOverlayShown) {
			brightnessOverlayShown = false;
			final BrightnessController overlay = brightnessOverlay;
			if (overlay != null) {
				final View overlayView = overlay.overlayView;
				if (overlayView != null) {
					overlayView.setVisibility(View.GONE);
				}
			}
		}
		// Window flag 128 is cleared while paused.
		getWindow().clearFlags(128);
		uiHandler.removeMessages(256);
		// The position is saved and the database closed only for a loaded document; onResume
		// reopens the database and hands it back to the document.
		if (textDocument != null && textDocument.loaded) {
			if (filePath != null || uriCalled) {
				saveRecentState();
				textDocument.saveState();
			}
			if (recentDb != null) {
				recentDb.close();
				recentDb = null;
			}
		}
	}

	@Override
	public final boolean onPrepareOptionsMenu(Menu menu) {
		// The menu key works as a toggle: it stops auto-read, does nothing in search mode, or
		// opens or closes the bottom bar. Returning false keeps the options menu from showing.
		if (autoReadRunning) {
			setAutoRead(false);
			return false;
		}
		if (searchMode) {
			return false;
		}
		if (bottomBarVisible) {
			toggleBottomBar(false);
			return false;
		}
		toggleBottomBar(true);
		return false;
	}

	@Override
	public final void onResume() {
		super.onResume();
		SharedPreferences prefs = PreferenceHelper.get(this);
		// The volume-key preference is read again on every resume.
		volumeKeyEnabled = prefs.getBoolean("pref_set_volumn_button", true);
		// The overlay is applied unless DeviceChecker reports overlays disabled;
		// showBrightnessOverlay does nothing while it is already shown.
		if (!DeviceChecker.isOverlayDisabled(this)) {
			showBrightnessOverlay(textBrightness);
		}
		// The database closed in onPause is reopened and handed back to the document.
		if (recentDb == null) {
			recentDb = new DatabaseHelper(this);
			recentDb.open();
			if (textDocument != null) {
				textDocument.database = recentDb;
			}
		}
		// Everything below needs a loaded document.
		if (textDocument == null || !textDocument.loaded) {
			return;
		}
			// A changed orientation setting is applied, with values other than 1–4 requesting -1.
			// fontSizeSetting is reset to 0 so the font-size check below differs for any nonzero
			// setting and forces a reload.
			final int newOrientation = PositionStore.getOrientation(this);
			if (newOrientation != orientationSetting) {
				orientationSetting = newOrientation;
				if (newOrientation == 1) {
					setRequestedOrientation(1);
				} else if (newOrientation == 2) {
					setRequestedOrientation(0);
				} else if (newOrientation == 3) {
					setRequestedOrientation(9);
				} else if (newOrientation == 4) {
					setRequestedOrientation(8);
				} else {
					setRequestedOrientation(-1);
				}
				textDocument.fontSizeSetting = 0;
			}
		final SharedPreferences prefs2 = PreferenceHelper.get(this);
		final boolean newAnnun = prefs2.getBoolean("pref_set_annun_support_text",
				true);
		if (newAnnun != annunSupportText) {
			annunSupportText = newAnnun;
			if (annunSupportText) {
				getWindow().clearFlags(1024);
				setStatusBarHidden(false);
			} else {
				getWindow().setFlags(1024, 1024);
				setStatusBarHidden(true);
			}
			textDocument.fontSizeSetting = 0;
		}
		refreshLayout();
		// The old theme is kept for comparison, so the image, margins and colours are applied
		// again only where they differ.
		final ThemeInfo oldTheme = themeInfo;
		themeInfo = PositionStore.loadTheme(this);
		applyTheme(this.backgroundImage, themeInfo, oldTheme);
		final int[] newMargins = PositionStore.loadMargins(PreferenceHelper.get(this));
		// A change in any of the four margins also forces a reload through fontSizeSetting.
		if (margins != null && margins.length == 4) {
			for (int i = 0; i < 4; i++) {
				if (newMargins[i] != margins[i]) {
					textDocument.fontSizeSetting = 0;
					break;
				}
			}
		}
		margins = newMargins;
		// Changed theme margins replace the viewer's layout parameters.
		if (themeInfo.marginLeft != oldTheme.marginLeft
				|| themeInfo.marginRight != oldTheme.marginRight
				|| themeInfo.marginTop != oldTheme.marginTop
				|| themeInfo.marginBottom != oldTheme.marginBottom) {
			View viewerView;
			if (scrollMode) {
				viewerView = scrollViewer;
			} else {
				viewerView = pageViewer;
			}
			final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);
			layoutParams.setMargins(themeInfo.marginLeft,
					themeInfo.marginTop, themeInfo.marginRight,
					themeInfo.marginBottom);
			layoutParams.gravity = Gravity.NO_GRAVITY;
			viewerView.setLayoutParams(layoutParams);
			viewerView.requestLayout();
		}
		final boolean newBacklight = PreferenceHelper.get(this).getBoolean(
				"pref_set_button_backlight", true);
		// The backlight is written only when the preference changed: off sets -1 and on sets 0.
		if (buttonBacklight != newBacklight) {
			buttonBacklight = newBacklight;
			final Window window = getWindow();
			final WindowManager.LayoutParams lp = window.getAttributes();
			if (!newBacklight) {
				lp.buttonBrightness = -1.0f;
			} else {
				lp.buttonBrightness = 0.0f;
			}
			window.setAttributes(lp);
		}
		// 1: reload the text, 0: only redraw, -1: nothing changed.
		int refreshMode = -1;
		final TextDocument doc = textDocument;
		final boolean useSystemFont = PreferenceHelper.get(this).getBoolean(
				"pref_use_system_font", true);
		final int fontSize = PositionStore.getFontSizeSetting(this);
		final double lineSpacing = PositionStore.getLineSpacingSetting(this);
		final ThemeInfo theme = themeInfo;
		final int bgColor = theme.backgroundColor;
		final int textColor = theme.textColor;

		// Font size, line spacing, system-font or font-name changes need a reload. A colour-only
		// change reloads the document's theme and just redraws.
		if (doc.fontSizeSetting != fontSize
				|| doc.lineSpacingSetting != lineSpacing
				|| useSystemFont != doc.useSystemFont) {
			refreshMode = 1;
		} else if (!doc.savedFontName.equals(PreferenceHelper.get(doc.activity).getString("pref_set_font", "serif"))) {
			refreshMode = 1;
		} else if (bgColor != doc.theme.backgroundColor
				|| textColor != doc.theme.textColor) {
			doc.theme = PositionStore.loadTheme(doc.activity);
			refreshMode = 0;
		}

		if (refreshMode == 1) {
			// The reload keeps the saved position and passes a null path.
			loadFromPosition(null, 1, false);
		} else if (refreshMode == 0) {
			View viewerView2;
			if (scrollMode) {
				viewerView2 = scrollViewer;
			} else {
				viewerView2 = pageViewer.getDisplayedView();
			}
			if (viewerView2 != null) {
				viewerView2.invalidate();
			}
		}
		final boolean animationEnabled = PreferenceHelper.get(this).getBoolean(
				"pref_set_page_animation", true);
		// The page mode is read again for single-tab and horizontal options; the viewer type
		// itself does not change.
		final int pageMode = PositionStore.getPageMode(this);
		if (scrollMode) {
			scrollViewer.setSingleTabAllow(pageMode != 3);
			scrollViewer.setPageAnimation(animationEnabled);
		} else {
			pageViewer.setHorizontalMode(pageMode == 1);
			pageViewer.setPageAnimation(animationEnabled);
		}
		deviceFlag = DeviceSettings.isUnlocked(this);
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		// The path and current character position are stored as strings for onCreate to restore;
		// failures are ignored.
		if (outState != null) {
			try {
				if (filePath != null) {
					outState.putString("FILE_PATH", filePath);
				}
				if (textDocument != null) {
					final String position = String.format("%d",
							textDocument.currentPosition());
					outState.putString("FILE_POSITION", position);
				}
			} catch (Exception e) {
			}
		}
		// The active dialog is cancelled and forgotten before the superclass saves state.
		if (activeDialog != null) {
			activeDialog.cancel();
			activeDialog = null;
		}
		super.onSaveInstanceState(outState);
	}

	/**
	 * Page-change callbacks are accepted and ignored.
	 */
	@Override
	public final void onPageChanged(Object page, int index, int position, int totalPages) {
	}
}
