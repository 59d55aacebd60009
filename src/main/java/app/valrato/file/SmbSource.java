/*
 * Provides SMB access through jcifs. Static helpers build NTLM credentials, open an SmbFile for a
 * HomeItem and delete whole trees. listAsync checks on a new thread that the configured path
 * exists as a directory, stores the outcome in status and success, and posts message 256 so the
 * inherited handler calls resultListener. Directory listing itself is done by SmbListTask with the
 * auth built in the constructor.
 */
package app.valrato.file;

import app.viewer.core.file.common.ConnectionStatus;
import app.viewer.core.file.common.LoadListener;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbAuthException;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

import com.welderio.valrato.home.HomeItem;

import java.io.IOException;
import java.net.MalformedURLException;

/**
 *  SMB 의 path 에 대한 파일 목록
 */
public class SmbSource extends RemoteSource {

    /**
     * Built once in the constructor; later changes to username, password or anonymous do not
     * update it.
     */
    public NtlmPasswordAuthentication auth;

    public SmbSource(HomeItem item) {
        super(item);
        this.auth = buildAuth(this.anonymous, this.username, this.password);
    }

    static public SmbFile createSmbFile(HomeItem item, String path) {
        SmbFile file = null;
        try {
            NtlmPasswordAuthentication auth = buildAuth(item.anonymous, item.id, item.pw);
            // Any failure, such as a malformed path, is swallowed and null is returned, so callers
            // must check for null.
            file = new SmbFile(path, auth);
        } catch (Exception ignore) {
        }
        return file;
    }

    /**
     * Deletes children before the entry itself. The first child that returns false stops the walk,
     * and entries already deleted stay deleted. Returns false for null or when exists() is false, and
     * SmbException propagates to the caller.
     */
    static public boolean deleteRecursive(SmbFile fileOrDirectory) throws SmbException {
        if (fileOrDirectory == null || !fileOrDirectory.exists()) {
            return false;
        }
        if (fileOrDirectory.isDirectory()) {
            // A null or empty listing skips straight to deleting the entry itself.
            SmbFile[] files = fileOrDirectory.listFiles();
            if (files != null && files.length > 0) {
                for (int i = 0; i < files.length; i++) {
                    if (deleteRecursive(files[i]) == false) {
                        return false;
                    }
                }
            }
        }
        // True is returned whenever this delete completes without throwing.
        fileOrDirectory.delete();
        return true;
    }

    static public NtlmPasswordAuthentication buildAuth(boolean anonymous, String username, String password) {
        NtlmPasswordAuthentication auth;
        // Anonymous access uses the shared ANONYMOUS instance and ignores username and password.
        if (anonymous) {
            auth = NtlmPasswordAuthentication.ANONYMOUS;
        } else {
            // The domain argument is null, so only the user name and password are supplied.
            auth = new NtlmPasswordAuthentication(null, username, password);
        }
        return auth;
    }

    @Override
    public void listAsync(LoadListener resultListener) {
        this.resultListener = resultListener;
        this.success = false;
        // Reset before the thread starts so the listener never sees a result left from an earlier
        // call.
        this.status = ConnectionStatus.UNKNOWN_ERROR;
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    SmbFile smb2 = new SmbFile("smb://" + host + path, auth);
                    // The returned entries are not kept; the call is there for its exceptions,
                    // which the catch clauses below map to statuses.
                    smb2.listFiles();
                    if (smb2.exists() && !smb2.isFile()) {
                        // success is set only for a directory; an entry that exists but is neither
                        // a file nor a directory still gets SUCCESS with success false.
                        if (smb2.isDirectory()) {
                            success = true;
                            status = ConnectionStatus.SUCCESS;
                        } else {
                            status = ConnectionStatus.SUCCESS;
                        }
                    } else {
                        status = ConnectionStatus.PATH_NOT_FOUND;
                    }
                } catch (MalformedURLException mue) {
                    status = ConnectionStatus.MALFORMED_URL;
                } catch (SmbAuthException ae) {
                    status = ConnectionStatus.AUTH_ERROR;
                    ae.printStackTrace();
                } catch (IOException ie) {
                    String ess = ie.toString();
                    if (ess.indexOf("java.net.UnknownHostException") >= 0 ||
                            ess.indexOf("java.net.ConnectException") >= 0) {
                        status = ConnectionStatus.MALFORMED_URL;
                    } else {
                        status = ConnectionStatus.UNKNOWN_ERROR;
                    }
                } catch (Exception e) {
                    status = ConnectionStatus.UNKNOWN_ERROR;
                }
                // Posted on every outcome, including after any exception caught above; no session
                // is closed beforehand.
                handler.sendEmptyMessage(256);
            }
        };
        new Thread(task).start();
    }

}
