/*
 * Runs a batch delete, copy or move of file items on a background thread, across local storage
 * (type 0), SMB shares reached through jcifs (type 2) and FtpSource sessions that list commons-net
 * FTPFile entries (type 1). The constructor opens FtpSource objects for type 1 locations and
 * decides whether the batch is one file; that choice switches the dialog from an item counter to a
 * percentage fed by transferCallback. onPreExecute shows a non-cancelable dialog whose back key
 * raises the cancel flags. doInBackground walks items in order, sorting them into succeededItems
 * or failedItems, then logs out and disconnects any sessions. onPostExecute dismisses the dialog,
 * hands both lists to listener and clears the FileOps cancel flag.
 */
package app.core.model;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.KeyEvent;

import app.core.AppUtils;
import app.core.DbManager;
import app.core.ReaderSettings;
import app.core.ResultCallback;
import app.core.ProgressCallback;
import app.valrato.file.FtpSource;
import app.valrato.file.SmbSource;
import app.core.LoadingDialog;

import androidx.documentfile.provider.DocumentFile;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;

import org.apache.commons.net.ftp.FTPFile;

import com.welderio.valrato.home.HomeItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

public class FileTransferTask extends AsyncTask<Void, Integer, Void> {

	// ################ 상태 변수들

	// progress dialog 표시위한 컨텍스트
	public Context context;
	/**
	 * Created in onPreExecute only when items is non-null and showProgress is true; otherwise it
	 * stays null and progress updates are skipped.
	 */
	public LoadingDialog progressView;
	// Delete|Copy|Move 작업 종류
	public ClipOperation operation;
	// 작업 취소 여부
	public boolean cancelled = false;
	// Delete|Copy|Move 작업 목록
	public Vector<FileItem> items = null;
	// 진행 표시 형식 (ex, "(%d/%d)") 및 앞에 붙는 문구
	public String progressFormat = "(%d/%d)", progressPrefix = "";
	// Delete|Copy|Move 작업 완료 callback
	public ResultCallback listener = null;
	// true면 작업전에 진행 progress 표시하고, 완료후 progress 지움
	public boolean showProgress = true,
	// true면 로컬 폴더 삭제 시 미디어 파일만 있는지 확인하지 않고 삭제
			forceDelete = false;
	// Delete|Copy|Move : 원본/대상 디렉토리 경로
	public String sourcePath, targetPath;
	// Delete|Copy|Move : 실패/성공 항목 목록
	public Vector<FileItem> failedItems = new Vector<FileItem>(), succeededItems = new Vector<FileItem>();
	public byte[] buffer = null;
	// Delete|Copy|Move : 원본/대상 위치 (type 0: 로컬)
	public HomeItem sourceItem, targetItem;
	/**
	 * True only for COPY or CUT of exactly one item that is a file; it makes the dialog show a
	 * percentage instead of "(i/n)".
	 */
	public boolean singleItem = false;
	/**
	 * Set during copy or move when a caught exception's message starts with "Failed to connect";
	 * nothing in this class resets it.
	 */
	public boolean connectionFailed = false;

	/*
	 * 단일 항목 복사/이동 시 진행률(%) 콜백
	 */
	public ProgressCallback transferCallback = null;

	/*
	 * 원본/대상 위치가 type 1일 때 사용하는 세션
	 */
	public FtpSource sourceSession = null, targetSession = null;
	
	// ################ 상태 함수들
	public FileTransferTask(Context ctx, HomeItem source, HomeItem target, String sourcePath, String targetPath, Vector<FileItem> items,
			ClipOperation op) {
		this.context = ctx;
		this.sourcePath = sourcePath;
		this.targetPath = targetPath;
		this.items = items;
		this.operation = op;
		this.sourceItem = source;
		this.targetItem = target;
		// Only builds the session objects; the connection is made later by ensureConnected in
		// doInBackground.
		if (sourceItem != null && sourceItem.type == 1) {
			sourceSession = new FtpSource(sourceItem, false);
		}
		if (targetItem != null && targetItem.type == 1) {
			targetSession = new FtpSource(targetItem, false);
		}
		// Example: a COPY of one folder leaves singleItem false, so the dialog shows "(1/1)"
		// rather than a percentage.
		if ((operation == ClipOperation.COPY || operation == ClipOperation.CUT) && items != null && items.size() == 1 && items.get(0).isFile) {
			singleItem = true;
		}
		if (singleItem) {
			transferCallback = new ProgressCallback() {
				@Override
				public void onProgress(int step, int max, String msg) {
					// The step is published unchanged and shown as "step% ...", so max is ignored
					// and step is treated as a percentage.
					publishProgress(step);
				};

				@Override
				public void onStatus(boolean finished, String msg, Object result) {
				};
			};
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		// 작업 종류(Delete, Copy, Cut)에 따라 항목별로 수행하고 성공/실패 목록을 채움
		if (items == null)
			return null;

		// Both sessions are connected before any item is handled, even for DELETE, which uses only
		// the source.
		if (sourceSession != null) {
			sourceSession.ensureConnected();
		}
		if (targetSession != null) {
			targetSession.ensureConnected();
		}
		if (operation == ClipOperation.DELETE) {
			// ----------------삭제 작업 수행 시작
			int i = 0;
			boolean done = false;
			// Once cancelled is set, each remaining item goes straight to failedItems without
			// touching storage, so each item ends up in exactly one of the two lists.
			while (i < items.size()) {
				// Published 1-based, so the first item reads "(1/n)", matching the text set in
				// onPreExecute.
				publishProgress(i + 1);
				FileItem first = items.get(i);
				if (cancelled) {
					failedItems.add(first);
				} else {
					done = false;
					if (sourceItem.type == 0) {
						// A plain file skips isMediaDirectory and is deleted directly. A folder is
						// deleted only when it holds media files alone or forceDelete is set.
						if (forceDelete || first.isFile || isMediaDirectory(sourcePath + first.name)) {
							File f = new File(sourcePath + first.name);
							// If the path has already vanished, done stays false and the item is
							// reported as failed.
							if (f.exists()) {
								done = FileOps.deleteTree(context, new File(sourcePath + first.name));
							}
						} else {
							failedItems.add(first);
							i++;
							continue;
						}
					} else if (sourceItem.type == 2) {
						// Folder paths get a trailing separator because jcifs expects directory
						// paths to end with a slash; File.separator is "/" on Android.
						String path = sourcePath + first.name + (first.isFile ? "" : File.separator);
						try {
							NtlmPasswordAuthentication auth = SmbSource.buildAuth(sourceItem.anonymous, sourceItem.id, sourceItem.pw);
							done = SmbSource.deleteRecursive(new SmbFile(path, auth));
						} catch (Exception e) {
							done = false;
						}
					} else if (sourceItem.type == 1) {
						done = sourceSession.deleteFile(sourcePath + first.name);
					}
					// 결과 목록 업데이트
					if (done) {
						succeededItems.add(first);
						if (sourceItem.type == 0) {
							// The deleted local path is sent to the media scanner so the media
							// index drops it.
							context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + sourcePath + first.name)));
						}
					} else {
						failedItems.add(first);
					}
				}
				i++;
			}
		} else if (operation == ClipOperation.COPY || operation == ClipOperation.CUT) {
			// -------------복사/이동 수행 시작
			int i = 0;
			boolean done = false;
			// The database stays open for the whole loop because local moves rewrite recent-path
			// records through ReaderSettings.renameRecentPath; it is closed after the loop.
			DbManager db = new DbManager(context);
			db.open();
			while (i < items.size()) {
				// A single file reports a percentage through transferCallback instead of an item
				// counter.
				if (!singleItem)
					publishProgress(i + 1);
				FileItem file = items.get(i);
				if (cancelled) {
					failedItems.add(file);
				} else {
					if (sourceItem.type == 0 && targetItem.type == 0) {
						File srcFile = new File(sourcePath + file.name);
						File dstFile = new File(targetPath + file.name);
						if (operation == ClipOperation.COPY) {
							// A missing source counts as a failure without calling FileOps.
							done = srcFile.exists() ? FileOps.moveOrCopy(context, srcFile, dstFile, false, transferCallback) : false;
							if (done) {
								succeededItems.add(file);
								context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + targetPath + file.name)));
							} else
								failedItems.add(file);
						} else {
							done = false;
							boolean isSrcFile = srcFile.isFile();
							// A move never overwrites: an existing destination fails the item.
							// renameTo is tried first, and if it returns false, FileOps copies and
							// removes the source with the move flag set.
							if (srcFile.exists() && !dstFile.exists()) {
								done = srcFile.renameTo(dstFile);
								if (!done) {
									done = FileOps.moveOrCopy(context, srcFile, dstFile, true, transferCallback);
								}
							}
							if (done) {
								succeededItems.add(file);
								// isSrcFile was read before the move, because after success
								// srcFile no longer exists and isFile() would return false.
								ReaderSettings.renameRecentPath(context, db, sourcePath + file.name, targetPath + file.name, isSrcFile);
								context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + sourcePath + file.name)));
								context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + targetPath + file.name)));
							} else {
								failedItems.add(file);
							}
						}
					} else if (sourceItem.type == 0 && targetItem.type == 2) {
						done = false;
						try {
							if (operation == ClipOperation.COPY) {
								File srcFile = new File(sourcePath + file.name);
								boolean isSrcFile = srcFile.isFile();
								SmbFile dstFile = SmbSource.createSmbFile(targetItem, targetPath + file.name + (isSrcFile ? "" : File.separator));
								// The result is discarded; the call contacts the server, so an
								// unreachable share throws here and is caught below before any
								// copying starts.
								dstFile.isFile();
								done = copyLocalToRemote(srcFile, dstFile);
								if (done) {
									succeededItems.add(file);
								} else
									failedItems.add(file);
							} else if (operation == ClipOperation.CUT) {
								File srcFile = new File(sourcePath + file.name);
								boolean isSrcFile = srcFile.isFile();
								SmbFile dstFile = SmbSource.createSmbFile(targetItem, targetPath + file.name + (isSrcFile ? "" : File.separator));
								dstFile.isFile();
								done = copyLocalToRemote(srcFile, dstFile);
								if (done) {
									succeededItems.add(file);
									// The local source is deleted only after the remote copy
									// succeeded; deleteTree's result is not checked, so the item
									// stays in succeededItems either way.
									FileOps.deleteTree(context, srcFile);
									context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + sourcePath + file.name)));
								} else
									failedItems.add(file);
							}
						} catch (Exception e) {
							// If the exception came after done became true, the item is already in
							// succeededItems and is not also listed as failed.
							if (!done)
								failedItems.add(file);
							if (e.getMessage() != null && e.getMessage().startsWith("Failed to connect")) {
								connectionFailed = true;
							}
						}
					} else if (sourceItem.type == 0 && targetItem.type == 1) {
						// type 1 대상으로의 복사/이동은 항상 실패로 처리
						try {
							File srcFile = new File(sourcePath + file.name);
							boolean isSrcFile = srcFile.isFile();
							FtpSource dstFile = new FtpSource(targetItem, true);
							String srcPath = targetPath + file.name + (isSrcFile ? "" : File.separator);
							failedItems.add(file);
						} catch (Exception e) {
							failedItems.add(file);
							if (e.getMessage() != null && e.getMessage().startsWith("Failed to connect")) {
								connectionFailed = true;
							}
						}
					} else if (sourceItem.type == 2 && targetItem.type == 0) {
						done = false;
						try {
							if (operation == ClipOperation.COPY) {
								SmbFile srcFile = SmbSource.createSmbFile(sourceItem, sourcePath + file.name + (file.isFile ? "" : File.separator));
								File nFile = new File(targetPath + file.name);
								srcFile.isFile();
								done = copyRemoteToLocal(srcFile, nFile);
								if (done) {
									succeededItems.add(file);
									context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + targetPath + file.name)));
								} else
									failedItems.add(file);
							} else if (operation == ClipOperation.CUT) {
								SmbFile srcFile = SmbSource.createSmbFile(sourceItem, sourcePath + file.name + (file.isFile ? "" : File.separator));
								File nFile = new File(targetPath + file.name);
								srcFile.isFile();
								done = copyRemoteToLocal(srcFile, nFile);
								if (done) {
									succeededItems.add(file);
									try {
										// Errors while deleting the remote source are swallowed;
										// the item has already been recorded as succeeded.
										SmbSource.deleteRecursive(srcFile);
									} catch (Exception e) {
									}
									context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + targetPath + file.name)));
								} else
									failedItems.add(file);
							}
						} catch (Exception e) {
							if (!done)
								failedItems.add(file);
							if (e.getMessage() != null && e.getMessage().startsWith("Failed to connect")) {
								connectionFailed = true;
							}
						}
					} else if (sourceItem.type == 2 && targetItem.type == 2) {
						try {
							SmbFile srcFile = SmbSource.createSmbFile(sourceItem, sourcePath + file.name + (file.isFile ? "" : File.separator));
							SmbFile dstFile = SmbSource.createSmbFile(targetItem, targetPath + file.name + (file.isFile ? "" : File.separator));
							srcFile.isFile();
							// jcifs renameTo and copyTo report failure by throwing, so reaching
							// succeededItems.add means the server operation returned normally.
							if (sourceItem.isSameAs(targetItem)) {
								// 같은 위치 안에서는 서버 측에서 바로 이동/복사
								if (operation == ClipOperation.CUT)
									srcFile.renameTo(dstFile);
								else if (operation == ClipOperation.COPY)
									srcFile.copyTo(dstFile);
								succeededItems.add(file);
							} else {
								// Between different locations the copy goes through this client;
								// for CUT the source is deleted only after copyTo returned.
								srcFile.copyTo(dstFile);
								if (operation == ClipOperation.CUT) {
									srcFile.delete();
								}
								succeededItems.add(file);
							}
						} catch (Exception e) {
							failedItems.add(file);
							if (e.getMessage() != null && e.getMessage().startsWith("Failed to connect")) {
								connectionFailed = true;
							}
						}
					} else if (sourceItem.type == 1 && targetItem.type == 0) {
						done = false;
						try {
							if (operation == ClipOperation.COPY) {
								File nFile = new File(targetPath + file.name);
								// file.isFile tells copyRemotePathToLocal whether to download one
								// file or list and recurse into a folder.
								done = copyRemotePathToLocal(sourcePath + file.name, nFile, file.isFile);
								if (done) {
									succeededItems.add(file);
									context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + targetPath + file.name)));
								} else
									failedItems.add(file);
							} else if (operation == ClipOperation.CUT) {
								File nFile = new File(targetPath + file.name);
								done = copyRemotePathToLocal(sourcePath + file.name, nFile, file.isFile);
								if (done) {
									succeededItems.add(file);
									// The remote source is removed only after a successful
									// download; deleteFile's result is not checked.
									sourceSession.deleteFile(sourcePath + file.name);
									context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + targetPath + file.name)));
								} else
									failedItems.add(file);
							}
						} catch (Exception e) {
							if (!done)
								failedItems.add(file);
							if (e.getMessage() != null && e.getMessage().startsWith("Failed to connect")) {
								connectionFailed = true;
							}
						}
					}
				}
				i++;
			}
			db.close();
		}
		// 세션 종료
		if (sourceSession != null) {
			sourceSession.logout();
			sourceSession.disconnect();
		}
		if (targetSession != null) {
			targetSession.logout();
			targetSession.disconnect();
		}

		return null;
	}

	@Override
	protected void onCancelled() {
		// AsyncTask calls this on the UI thread after doInBackground returns when cancel() was
		// used, in place of onPostExecute; here it only records the flag.
		cancelled = true;
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(Void result) {
		try {
			// Dismissal errors, such as a window that is already gone, are swallowed so the
			// listener is still called.
			if (progressView != null && progressView.isShowing()) {
				progressView.cancel();
			}
		} catch (Exception e) {
		}

		if (this.buffer != null)
			this.buffer = null;
		if (this.items != null && listener != null) {
			// cancelled is passed along so the listener can tell an aborted batch from a finished
			// one.
			listener.onResult(operation, sourcePath, items, succeededItems, failedItems, cancelled);
		}
		super.onPostExecute(result);
		// Clears the FileOps flag that the back key may have raised, so the next transfer does not
		// start out cancelled.
		FileOps.setCancelled(false);
	}

	@Override
	protected void onPreExecute() {
		if (this.items != null && showProgress) {
			progressView = new LoadingDialog(context);
			if (singleItem) {
				progressView.setProgressText(progressPrefix + "0% ...");
			} else {
				// The counter starts at "(1/n)" before any work is done, and doInBackground then
				// republishes from 1.
				progressView.setProgressText(progressPrefix + String.format(progressFormat, 1, items.size()));
			}
			// With cancelable false the dialog cannot be closed by back; the key listener below
			// still sees the key and uses it to request cancellation.
			progressView.setCancelable(false);
			progressView.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
						// Sets this task's flag, checked before each item, and FileOps' flag as
						// well; onPostExecute clears the FileOps flag.
						FileOps.setCancelled(cancelled = true);
					}
					return false;
				}
			});
			progressView.show();
		}
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		try {
			if (progressView != null && progressView.isShowing()) {
				if (singleItem) {
					// For a single item values[0] is the percentage passed in from
					// transferCallback.
					progressView.setProgressText(progressPrefix + (values[0] + "% ..."));
				} else {
					progressView.setProgressText(progressPrefix + String.format(progressFormat, values[0], items.size()));
				}
			}
		} catch (Exception exc) {
		}
		super.onProgressUpdate(values);
	}

	/**
	 * 로컬(0) 폴더 내용이 미디어 파일로만 구성되었는지 조사수행
	 */
	public static boolean isMediaDirectory(String path) {
		File f = new File(path);
		// A missing path yields false, so the delete branch fails the folder instead of deleting
		// it.
		if (f != null && f.exists() == false)
			return false;

		File[] files = f.listFiles();
		// listFiles returns null for a non-directory or an I/O error; both make the folder count
		// as non-media.
		if (files == null)
			return false;
		boolean r = true;
		for (int j = 0; j < files.length; j++) {
			if (files[j] == null)
				return false;
			if (files[j].isDirectory()) {
				// Subfolders are checked recursively, and the first one that is not all media
				// stops the scan.
				r &= isMediaDirectory(files[j].getAbsolutePath());
				if (r == false)
					break;
			}
			if (files[j].isFile()) {
				String name = files[j].getName().toUpperCase();
				// Example: "A.MP3" has 5 characters and passes if FileTypes recognises it; "a.mp"
				// has only 4 and makes the whole folder non-media. ".nomedia" is matched on the
				// original name.
				if (name.length() > 4) {
					if ((FileTypes.getFileType(name) != FileTypes.defaultType) || files[j].getName().equals(".nomedia")) {
						continue;
					}
				}
				return false;
			}
		}

		// An empty folder leaves r true, so an empty local folder is deleted without forceDelete.
		return r;
	}
	
	/**
	 * Copies an SMB file or folder tree to local storage. A file is written only when the local
	 * target does not exist, so an existing file returns false. A folder returns false as soon as
	 * one child fails.
	 */
	public final boolean copyRemoteToLocal(SmbFile srcFile, File nFile) throws IOException {
		OutputStream output = null;
		boolean lolipop = AppUtils.isLollipop();
		// doc is true when AppUtils.isLollipop, AppUtils.isUnderRootPath and FileOps.loadTreeUri
		// all hold; writes then go through a DocumentFile and the content resolver instead of
		// java.io.
		boolean doc = lolipop && AppUtils.isUnderRootPath(nFile.getAbsolutePath()) && FileOps.loadTreeUri(context);
		boolean ok = true;
		if (srcFile != null && srcFile.exists()) {
			if (srcFile.isDirectory()) {
				if (doc && FileOps.getDocumentFile(context, nFile, true) == null) {
					return false;
				}
				if ((!nFile.exists() || nFile.isFile()) && !doc) {
					nFile.mkdirs();
				}
				SmbFile[] list = srcFile.listFiles();
				if (list != null && list.length > 0) {
					for (int i = 0; i < list.length; i++) {
						File f = new File(nFile.getAbsolutePath() + File.separator + list[i].getName());
						// Entries whose names resolve outside nFile, such as "..", are skipped
						// silently and do not count as failures.
						if (!isInsideDirectory(nFile, f)) {
							continue;
						}
						// 하위 항목 복사에 실패하면 중단
						if (copyRemoteToLocal(list[i], f) == false) {
							ok = false;
							break;
						}
					}
				}
				return ok;
			} else if (!nFile.exists()) {
				if (doc) {
					DocumentFile dirFile = FileOps.getDocumentFile(context, nFile, false);
					if (dirFile == null) {
						return false;
					}
					output = context.getContentResolver().openOutputStream(dirFile.getUri());
				} else {
					nFile.createNewFile();
					output = new FileOutputStream(new File(nFile.getAbsolutePath()));
				}
				// length() is passed as the expected length for progress reporting.
				if (FileOps.copyStream(new SmbFileInputStream(srcFile), output, srcFile.length(), transferCallback)) {
					return ok;
				}
			}
		}
		return false;
	}
	
	/**
	 * Compares canonical paths; the separator is appended so that "/a/b" does not accept
	 * "/a/bc/x".
	 */
	private static boolean isInsideDirectory(File dir, File child) throws IOException {
		String base = dir.getCanonicalPath();
		if (!base.endsWith(File.separator))
			base += File.separator;
		return child.getCanonicalPath().startsWith(base);
	}

	/**
	 * Mirrors a local file or folder tree onto an SMB target, using targetItem's credentials for
	 * every child. A file is written only when the remote file is absent, and a folder stops at
	 * the first failing child.
	 */
	public final boolean copyLocalToRemote(File sourceFile, SmbFile targetFile) throws IOException {
		boolean ok = true;
		if (sourceFile == null || sourceFile.exists() == false)
			return false;
		if (sourceFile.isDirectory()) {
			if (!targetFile.exists() || targetFile.isFile()) {
				// mkdir creates a single level; the recursion runs top-down, so each parent exists
				// before its children are copied.
				targetFile.mkdir();
			}
			File[] files = sourceFile.listFiles();
			if (files != null && files.length > 0) {
				for (int i = 0; i < files.length; i++) {
					// Builds the child's SMB path from the target folder's path, adding a
					// separator when it is missing.
					String srcPath = targetFile.getPath();
					if (srcPath.endsWith(File.separator) == false)
						srcPath += File.separator;
					SmbFile dFile = SmbSource.createSmbFile(targetItem, srcPath + files[i].getName());
					// 하위 항목 복사에 실패하면 중단
					if (!copyLocalToRemote(files[i], dFile)) {
						ok = false;
						break;
					}
				}
			}
			return ok;
		}
		if (!targetFile.exists()) {
			// The remote file is created first, and then its output stream receives the local
			// bytes; the result is copyStream's return value.
			targetFile.createNewFile();
			if (FileOps.copyStream(new FileInputStream(sourceFile), targetFile.getOutputStream(), sourceFile.length(), transferCallback)) {
				return ok;
			}
		}
		return false;
	}

	/*
	 * type 1 원격 경로 -> 로컬 복사 (remoteFile이 false면 폴더)
	 */
	public final boolean copyRemotePathToLocal(String remotePath, File localFile, boolean remoteFile) throws IOException {
        OutputStream lOutputStream = null;
        boolean lolipop = AppUtils.isLollipop();
        DocumentFile docDir = null;
        boolean doc = lolipop && AppUtils.isUnderRootPath(localFile.getAbsolutePath()) && FileOps.loadTreeUri(context);
        boolean ok = true;

        // remoteFile false means a folder: it is listed through sourceSession, which
        // doInBackground must already have connected.
        if (!remoteFile) {
        	if (doc && FileOps.getDocumentFile(context, localFile, true) == null) {
        		ok = false;
        	} else {
                if ((!localFile.exists() || localFile.isFile()) && !doc) {
                    localFile.mkdirs();
                }
				FTPFile[] files = sourceSession.listDirectory(remotePath);
				if (files != null && files.length > 0) {
					for (int i = 0; i < files.length; i++) {
						File f = new File(localFile.getAbsolutePath() + File.separator + files[i].getName());
						if (!isInsideDirectory(localFile, f)) {
							continue;
						}
						// 하위 항목 복사에 실패하면 중단
						if (copyRemotePathToLocal(remotePath + "/" + files[i].getName(), f, files[i].isFile()) == false) {
							ok = false;
							break;
						}
					}
				} 
        	}
        	
		} else if (!localFile.exists()) {
			if (doc) {
				docDir = FileOps.getDocumentFile(context, localFile, false);
				if (docDir == null) {
					ok = false;
					return ok;
				}
				lOutputStream = context.getContentResolver().openOutputStream(docDir.getUri());
			} else {
				localFile.createNewFile();
				lOutputStream = new FileOutputStream(new File(localFile.getAbsolutePath()));
			}
			// The stream is closed in finally even if downloadFile throws; ok is downloadFile's
			// own result.
			try {
				ok = sourceSession.downloadFile(remotePath, lOutputStream);
				lOutputStream.flush();
			} finally {
				lOutputStream.close();
			}
		} else
			ok = false;
		// An existing local file yields false without overwriting; for a folder, ok reflects the
		// recursion, false if the DocumentFile could not be obtained.
		return ok;
	}
}
