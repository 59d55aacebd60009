package com.welderio.valrato;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;
import app.core.AesCrypto;
import app.core.ApiClient;
import app.core.DataCallback;
import app.core.ResultCallback;
import app.valrato.file.FtpListTask;
import app.valrato.file.FtpSource;
import app.valrato.file.RemoteSource;
import app.valrato.file.SmbListTask;
import app.valrato.file.SmbSource;
import app.core.model.FileItem;
import app.core.model.FileItemComparator;
import app.core.model.FileTypes;
import c.f.z0;
import com.welderio.valrato.home.HomeItem;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class TIVFileListActivity extends ADActivity
        implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, ResultCallback, DataCallback {
    public static String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";

    public Vector<FileItem> fileItems;
    public boolean canEdit;

    public WebView webView;
    public TextView pathText;
    public FileListAdapter fileAdapter;

    public int selectedPosition = -1;

    public boolean showHidden = false;
    public int lastPage = 0;
    public ApiClient bookmarkManager = null;

    public int sortOrder = 0;

    // 0~4: 파일 종류별 표시 여부, 5: 숨김 파일 표시 여부, 6: 숨김 폴더 표시 여부
    public boolean[] fileTypeFilter = { true, true, true, true, true, true, true };

    public FileListTask loadTask = null;
    public boolean firstLoad = true;

    public boolean hasSelectedFile = false;

    public HomeItem homeItem = new HomeItem(0);

    /**
     * Returns true only when results was filled before returning (local storage, handled on this
     * thread); false when a FileListTask or a remote list thread fills the list later.
     */
    public final boolean loadDirectory(String path, Vector<FileItem> results, int sortMode, boolean[] filters,
                                  boolean showParent, boolean selectFirst) {
        hasSelectedFile = false;

        if (homeItem.type == 0) {
            // 루트 파일 카운트
            File[] files = new File(path).listFiles();

            // 이전에 실행되던 파일 로딩 오퍼레이션 취소
            if (loadTask != null) {
                loadTask.cancelled = true;
            }
            // Sort modes 0 and 1 move to the background above 200 entries, other modes above 600;
            // e.g. 300 entries under mode 2 with selectFirst still load on this thread.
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

                // ".." is offered only below the share's base path (homeItem.path), so browsing
                // cannot go above it.
                if (!path.equals(homeItem.path)) {
                    FileItem fileItem2 = new FileItem();
                    fileItem2.name = "..";
                    fileItem2.isFile = false;
                    results.addElement(fileItem2);
                }
            }

            // Refreshes now so only "." and ".." show while the server is being listed.
            fileAdapter.notifyDataSetChanged();

            SmbSource smbSource = new SmbSource(homeItem);
            smbSource.completionListener = new RemoteSource.LoadListener() {
                @Override
                public void onLoaded(RemoteSource.ConnectionStatus status, Object[] list, boolean empty) {
                    // Editing is enabled only after a SUCCESS status, even if the listing then
                    // turns out to be empty.
                    canEdit = false;
                    if (status != RemoteSource.ConnectionStatus.SUCCESS) {
                        return;
                    }

                    canEdit = true;

                    if (list == null || list.length <= 0) {
                        return;
                    }
                    z0[] files = (z0[]) list;
                    Vector<FileItem> vfile = new Vector<>();
                    Vector<FileItem> dfile = new Vector<>();
                    for (int i = 0; i < files.length; i++) {
                        try {
                            z0 remoteFile = files[i];
                            int fileKind = FileTypes.defaultType;
                            if (remoteFile.u()) {
                                fileKind = FileTypes.getFileType(remoteFile.m());
                                // Files of an unrecognised type are never listed; directories keep
                                // defaultType, so the kind filters below never drop them.
                                if (fileKind == FileTypes.defaultType) {
                                    continue;
                                }
                            } else if (remoteFile.q() == 16) {
                                // 타입 16인 항목은 읽기 가능 여부를 검사하지 않음
                            } else if (!remoteFile.h()) {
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
                            // Filter index 5 hides hidden files and index 6 hides hidden folders,
                            // matching the local listing.
                            if (!fileTypeFilter[5] && remoteFile.u() && remoteFile.v())
                                continue;
                            if (!fileTypeFilter[6] && !remoteFile.u() && remoteFile.v())
                                continue;
                            FileItem fileItem = new FileItem();
                            fileItem.isHidden = remoteFile.v();
                            fileItem.isFile = remoteFile.u();
                            fileItem.name = remoteFile.m();
                            // Strips one trailing separator from directory names, but a name that
                            // is only the separator is kept as is.
                            if (fileItem.isFile == false && fileItem.name.endsWith(File.separator)) {
                                if (fileItem.name.length() > 1) {
                                    fileItem.name = fileItem.name.substring(0, fileItem.name.length() - 1);
                                }
                            }
                            fileItem.size = remoteFile.y();
                            fileItem.lastModified = remoteFile.x();
                            fileItem.kind = fileKind;
                            if (remoteFile.u()) {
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

                    // Directories are appended before files; these items go to fileItems after the
                    // "." and ".." already added.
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
                public void onUpdate(RemoteSource.ConnectionStatus status, boolean empty) {
                }
            };
            smbSource.data = null;
            smbSource.status = RemoteSource.ConnectionStatus.UNKNOWN_ERROR;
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

                // On FTP ".." is offered everywhere except the server root "/".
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
            smbSource.completionListener = new RemoteSource.LoadListener() {
                @Override
                public void onLoaded(RemoteSource.ConnectionStatus status, Object[] list, boolean empty) {
                    // The progress indicator is hidden on every outcome, before the status is
                    // checked.
                    findViewById(R.id.tiv_file_list_progress).setVisibility(View.GONE);
                    canEdit = false;
                    if (status != RemoteSource.ConnectionStatus.SUCCESS) {
                        return;
                    }

                    canEdit = true;

                    if (list == null || list.length <= 0) {
                        return;
                    }
                    e.a.a.b.e.g[] files = (e.a.a.b.e.g[]) list;
                    Vector<FileItem> vfile = new Vector<>();
                    Vector<FileItem> dfile = new Vector<>();
                    for (int i = 0; i < files.length; i++) {
                        try {
                            e.a.a.b.e.g remoteFile = files[i];
                            int fileKind = FileTypes.defaultType;
                            if (remoteFile.a()) {
                                fileKind = FileTypes.getFileType(remoteFile.d);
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
                            // FTP entries are never marked hidden, so filter indexes 5 and 6 are
                            // not applied here.
                            fileItem.isHidden = false;
                            fileItem.isFile = remoteFile.a();
                            fileItem.name = remoteFile.d;
                            if (fileItem.isFile == false && fileItem.name.endsWith(File.separator)) {
                                if (fileItem.name.length() > 1) {
                                    fileItem.name = fileItem.name.substring(0, fileItem.name.length() - 1);
                                }
                            }
                            fileItem.size = remoteFile.b;
                            // lastModified is kept in milliseconds, like File.lastModified() in
                            // the local listing.
                            fileItem.lastModified = remoteFile.e.getTimeInMillis();
                            fileItem.kind = fileKind;
                            if (remoteFile.a()) {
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
                public void onUpdate(RemoteSource.ConnectionStatus status, boolean empty) {
                }
            };
            smbSource.data = null;
            smbSource.status = RemoteSource.ConnectionStatus.UNKNOWN_ERROR;
            FtpListTask listTask = new FtpListTask(smbSource, path, true);
            Thread thread = new Thread(listTask);
            thread.start();
        }

        return false;
    }

    /**
     * Null or empty data is ignored, so an earlier serverdata.txt is kept rather than emptied.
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
            // getBytes() uses the platform default charset, which is UTF-8 on Android.
            os.write(serverData.getBytes());
            os.flush();
            os.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Closes the stream here too in case write or flush threw before the close above.
            try {
                if (os != null)
                    os.close();
            } catch (IOException ioEx) {
                ioEx.printStackTrace();
            }
        }
    }

    /**
     * Always returns true. When inFiles is null the directory is listed here; if that also fails
     * only the "." and ".." entries are produced.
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
        // count is the number of "." and ".." entries, so the storage folder search and insert
        // below skip past them.
        int count = 0;
        if (markParentDir) {
            FileItem fileItem1 = new FileItem();
            fileItem1.name = ".";
            fileItem1.isFile = false;
            result.addElement(fileItem1);
            count++;

            // path must be given in the same trailing-slash form as rootPath for ".." to be left
            // out at the root.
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

                // When showHiddenFolder is false every directory is left out, hidden or not; only
                // files go through the filters.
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
                    fileItem.isHidden = files[i].isHidden();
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
            // When path is an ancestor of external storage, makes sure its next folder is listed
            // even if listFiles() did not return it. With external "/storage/emulated/0/" and path
            // "/storage/", "emulated" is added if missing.
            if (externalPath.startsWith(path) && externalPath.length() + 2 >= path.length()) {
                int pathLength = path.length();
                int nextNamePos = externalPath.indexOf(File.separator, pathLength);
                // indexOf returns -1 when path already equals the storage path, so nothing is
                // added there.
                if (nextNamePos > pathLength) {
                    String externalRoot = externalPath.substring(pathLength, nextNamePos);
                    FileItem existFile = null;
                    for (int i = count; i < result.size(); i++) {
                        existFile = result.get(i);
                        if (existFile.isFile == false && existFile.name.equals(externalRoot)) {
                            existStorageDir = true;
                            break;
                        }
                    }

                    if (existStorageDir == false) {
                        existFile = new FileItem();
                        existFile.name = externalRoot;
                        existFile.isFile = false;
                        // Inserted straight after the "." and ".." entries, ahead of the sorted
                        // folders, not in sort order.
                        result.insertElementAt(existFile, count);
                    }
                }
            }
        } catch (Exception ex) {

        }

        return true;
    }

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
        // For versionCode 57 on model "Pixel 5" this is "57androidPixel 5" before encryption; the
        // version stays 0 if the package lookup fails.
        String tempString = appVersionCode+"android"+Build.MODEL;

        tempString = AesCrypto.encrypt(tempString);

        headerMap.put("app_package_name", "" + getPackageName());
        headerMap.put("platform_version", "" + Build.VERSION.SDK_INT);
        headerMap.put("app_version", "" + appVersionCode);
        headerMap.put("connect_type", "android");
        headerMap.put("model_name", "" + Build.MODEL);
        headerMap.put("temp_string", "" + tempString);

        // Nothing is loaded without a WebView; when it is set, bookmarkManager must be non-null or
        // this throws NullPointerException.
        if (webView != null) {
            if (isMainPage) {
                webView.loadUrl(bookmarkManager.getApiUrl(this, 201), headerMap);
            } else {
                // Parameters are appended with "&", so the URL for id 202 must already carry a
                // query string.
                webView.loadUrl(
                        bookmarkManager.getApiUrl(this, 202) + "&btype=" + btype + "&page="
                                + page,
                        headerMap);
            }
        }
    }

}
