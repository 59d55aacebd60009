package app.valrato.file;

import android.util.Log;

import app.viewer.core.file.common.ConnectionStatus;
import app.viewer.core.file.common.LoadListener;

import com.welderio.valrato.home.HomeItem;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 *  FTP 의 path 에 대한 파일 목록
 */
public class FtpSource extends RemoteSource {
    /**
     * Cleared by connect and at the start of login and set only by a successful login, so it
     * reflects the latest login attempt on the current connection.
     */
    public boolean loggedIn = false;
    public FTPClient client;

    public FtpSource(HomeItem item, boolean login) {
        super(item);
        // Anonymous entries log in as "anonymous" with an empty password, whatever credentials the
        // item carried.
        if (super.anonymous) {
            super.username = "anonymous";
            super.password = "";
        }
        client = new FTPClient();
        // With login true the constructor connects and logs in on the calling thread, blocking on
        // network I/O; with false nothing touches the network until ensureConnected is called.
        if( login ) {
            if (connect()) {
                login();
            }
        }
    }

    public final boolean ensureConnected() {
        // The session is reused only when client.isConnected() and loggedIn both hold. Otherwise the client
        // reconnects and logs in again.
        if ( client.isConnected() && loggedIn ) {
            return true;
        }
        if ( connect() ) {
            return login();
        }
        return false;
    }

    // FTP 접속
    public final boolean connect() {
        try {
            // Cleared even when the client is already connected, so ensureConnected always follows
            // a successful connect with a fresh login.
            loggedIn = false;

            // 이미 접속된 경우 처리함 connected !!!
            if( client.isConnected() ) {
                return true;
            }

            client.setControlEncoding(encoding);
            // getByName resolves the host here; an unresolvable name throws UnknownHostException,
            // which is reported as MALFORMED_URL below.
            client.connect(InetAddress.getByName(host), port, null, -1);
            // A reply outside 2xx closes the socket so the next connect starts fresh instead of
            // returning early on isConnected.
            if ( !FTPReply.isPositiveCompletion( client.getReplyCode() ) ) {
                client.disconnect();
                return false;
            }
            // 로컬 패시브 모드 적용
            if( secure ) {
                // The secure flag selects passive mode; without it the client keeps the library's
                // default active mode.
                client.enterLocalPassiveMode();
            }

            // Blocking reads on the control socket give up after 5 seconds.
            client.setSoTimeout(5000);

            // 전송 버퍼 크기를 1MB로 설정함
            client.setBufferSize(1024 * 1024 * 1);

            // Turns on TCP keep-alive for the control connection socket.
            client.setKeepAlive(true);

            return true;
        } catch (UnknownHostException e) {
            // Only an unresolvable host changes status; any other failure prints the trace and
            // returns false with status left as it was.
            status = ConnectionStatus.MALFORMED_URL;
        } catch ( Exception e ) {
            e.printStackTrace();
        }
        return false;
    }

    // FTP 접속 해제
    public final void disconnect() {
        // Errors while closing are ignored, so disconnect can be called after any failure.
        try {
            client.disconnect();
        } catch (Exception e) {
        }
    }

    // FTP 사용자 로그인
    public final boolean login() {

        loggedIn = false;

        try {
            loggedIn = client.login( username, password );
            if ( loggedIn ) {
                // Binary type is set after every successful login so that transfers are not
                // altered by ASCII line-ending translation.
                client.setFileType(FTPClient.BINARY_FILE_TYPE);
            }
        } catch ( Exception e ) {
            e.printStackTrace();
        }

        return loggedIn;
    }

    public void logout() {
        try {
            client.logout();
        } catch (Exception e) {
        }
    }

    public FTPFile[] listDirectory(String directory) {
        // Preset to UNKNOWN_ERROR so a connect failure with a closed client reports that, while a
        // connected client that fails login reports AUTH_ERROR.
        status = ConnectionStatus.UNKNOWN_ERROR;
        FTPFile[] files = null;
        try {
            // ftp에 연결되어 있지 않다면, 다시 연결한다.
            if( ensureConnected() ) {
                status = ConnectionStatus.SUCCESS;
                // The directory is stripped by toRelativePath and the reply code is not checked
                // here, so only a null array counts as PATH_NOT_FOUND.
                files = client.listFiles(toRelativePath(directory));
                if (files == null) {
                    status = ConnectionStatus.PATH_NOT_FOUND;
                } else {
                    status = ConnectionStatus.SUCCESS;
                }
            } else {
                if (client.isConnected()) {
                    // 접속은 되었으나 로그인에 실패한 경우
                    status = ConnectionStatus.AUTH_ERROR;
                }
            }

        } catch (Exception e) {
            status = ConnectionStatus.UNKNOWN_ERROR;
        } // end of catch
        // Null whenever the listing did not succeed; status tells why.
        return files;
    }

    @Override
    public void listAsync(LoadListener resultListener) {
        // Reset before the thread starts so success or status left by an earlier call never
        // reaches the listener.
        this.resultListener = resultListener;
        this.success = false;
        status = ConnectionStatus.UNKNOWN_ERROR;
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    // ftp에 연결되어 있지 않다면, 다시 연결한다.
                    if ( ensureConnected() ) {
                        status = ConnectionStatus.SUCCESS;
                        // Lists the inherited path field as stored, not passed through
                        // toRelativePath, and the returned entries are not kept.
                        FTPFile[] files = client.listFiles(path);
                        // Either a null array or a reply code outside 2xx counts as
                        // PATH_NOT_FOUND.
                        if (files == null || !FTPReply.isPositiveCompletion(client.getReplyCode())) {
                            status = ConnectionStatus.PATH_NOT_FOUND;
                        } else {
                            success = true;
                            status = ConnectionStatus.SUCCESS;
                        }
                    } else {
                        if (client.isConnected()) {
                            // 접속은 되었으나 로그인에 실패한 경우
                            status = ConnectionStatus.AUTH_ERROR;
                        }
                    }
                } catch (Exception e) {
                    status = ConnectionStatus.UNKNOWN_ERROR;
                }

                // 연결을 해제한다.
                logout();
                // The session is logged out and closed on every outcome, so later operations must
                // reconnect through ensureConnected.
                disconnect();

                // 결과 전달
                handler.sendEmptyMessage(256);
            }
        };
        // Each call starts a new thread; status and success are plain fields written there and
        // read when the handler delivers message 256.
        new Thread(task).start();
    }

    public boolean downloadFile(String remotePath, OutputStream fos) {
        boolean result = false;
        try {
            Log.i("NETWORK", "copyFile()");
            String path = remotePath;
            if (remotePath.startsWith("ftp://")) {
                int index = remotePath.indexOf("/", 6);
                path = remotePath.substring(index);
            }

            // No connect or login happens here, so the caller must already hold a logged-in
            // session.
            result = client.retrieveFile(path, fos);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("NETWORK", "ERR:" + e.getMessage());
        } // end of catch

        return result;
    }

    // 디렉토리 확인
    public boolean ensureDirectory(String path, boolean isOnlyDir) {
        boolean result = false;
        try {
            String realPath = toRelativePath(path);

            // 상위 디렉토리의 이름 목록에서 찾는다.
            if (!isOnlyDir) {
                String dirName = "";
                // 경로를 상위 디렉토리와 이름으로 나눈다.
                int lastIndex = realPath.lastIndexOf(File.separator);
                // Example: "/pub/docs" splits into dirName "docs" and realPath "/pub/"; a path
                // ending in the separator, or with none, is left whole and dirName stays empty.
                if (lastIndex >= 0 && lastIndex != (realPath.length() - 1)) {
                    dirName = realPath.substring(lastIndex + 1);
                    realPath = realPath.substring(0, lastIndex + 1);
                }
                String[] dirs = client.listNames(realPath);
                // If listNames returns null, the loop throws and the method returns false.
                for (int i = 0; i < dirs.length; i++) {
                    String cname = dirs[i];
                    if (cname.equals(dirName)) {
                        result = true;
                        break;
                    }
                }
            }
            // 디렉토리로 이동할 수 있는지 확인한다.
            else {
                // This changes the session's working directory, so later relative paths resolve
                // against realPath.
                client.changeWorkingDirectory(realPath);
                // Success requires reply code 250 right after changeWorkingDirectory. Any exception means
                // false.
                if (client.getReplyCode() == 250)
                    result = true;
            }
        } catch (Exception ignore) {
        }

        return result;
    }

    public final String toRelativePath(String path) {
        String rpath = path;
        if (path.startsWith("ftp://" + host)) {
            rpath = path.substring(("ftp://" + host).length());
        }
        return rpath;
    }

    // 디렉토리 생성
    public boolean createDirectory(String path, String dirname) {

        boolean result = false;
        Log.i("FTP", "FTP mkdirs()");

        try {
            // The ensureDirectory check below runs in directory mode, which also moves the
            // server's working directory into rpath.
            String rpath = toRelativePath(path);

            // 상위 디렉토리가 없으면 실패
            if (!ensureDirectory(rpath, true)) {
                return false;
            }

            // 디렉토리를 생성한다.
            dirname = rpath + dirname;
            // The name was appended to rpath with no separator in between, so rpath must end in
            // one: "/pub/" and "new" give "/pub/new".
            result = client.makeDirectory(dirname);
            Log.i("FTP", "result : " + result);
        } catch (Exception e) {
            Log.i("FTP", e.getMessage());
        } // end of catch

        return result;

    }

    // 이름 변경
    public boolean renameFile(String srcName, String destName) {

        boolean result = false;

        try {
            result = client.rename(toRelativePath(srcName), toRelativePath(destName));
        } catch (Exception e) {
            Log.i("FTP", e.getMessage());
        } // end of catch

        return result;
    }

    // 파일 삭제
    public boolean deleteFile(String path) {
        boolean result = false;
        Log.i("FTP", "delete(" + path);
        try {
            String rpath = toRelativePath(path);
            Log.i("FTP", "real path : " + rpath);
            result = client.deleteFile(rpath);
            Log.i("FTP", "delete result : " + result);
        } catch (Exception e) {
            Log.i("FTP", e.getMessage());
        } // end of catch

        return result;
    }
}
