/*
 * Lists one SMB directory with jcifs on whatever thread runs it. It stores the entries in the
 * owner's data and a ConnectionStatus in status, then posts message 272 so ResultHandler passes
 * them to completionListener. It does not reset success, data or status first, so after a failure
 * success and data keep whatever the owner held before.
 */
package app.valrato.file;

import app.viewer.core.file.common.ConnectionStatus;

import jcifs.smb.SmbAuthException;
import jcifs.smb.SmbFile;

import java.io.IOException;
import java.net.MalformedURLException;

/**
 * SMB 디렉토리의 파일 목록 구하는 task
 */
public class SmbListTask implements Runnable {

    public final SmbSource owner;
    public final String path;

    public SmbListTask(SmbSource owner, String path) {
        super();
        this.owner = owner;
        this.path = path;
    }

    @Override
    public void run() {
        try {

            // The URL is the owner's host followed directly by path, so path needs a leading
            // slash, as in "/share/dir/".
            SmbFile smb2 = new SmbFile("smb://" + owner.host + path, owner.auth);
            SmbFile[] files = smb2.listFiles();
            if (smb2.exists() && !smb2.isFile()) {
                if (smb2.isDirectory()) {
                    owner.success = true;
                    owner.data = files;
                    owner.status = ConnectionStatus.SUCCESS;
                } else {
                    owner.status = ConnectionStatus.PATH_NOT_FOUND;
                }
            } else {
                owner.status = ConnectionStatus.PATH_NOT_FOUND;
            }

        } catch (MalformedURLException mue) {
            owner.status = ConnectionStatus.MALFORMED_URL;
        } catch (SmbAuthException ae) {
            // SmbAuthException is a subclass of IOException, so this clause has to come before the
            // IOException one.
            owner.status = ConnectionStatus.AUTH_ERROR;
        } catch (IOException ie) {
            String ess = ie.toString();
            // Unreachable or unknown hosts are recognized from the exception text and reported as
            // MALFORMED_URL, the same as a bad URL.
            if (ess.indexOf("java.net.UnknownHostException") >= 0 ||
                    ess.indexOf("java.net.ConnectException") >= 0) {
                owner.status = ConnectionStatus.MALFORMED_URL;
            } else {
                owner.status = ConnectionStatus.UNKNOWN_ERROR;
            }
        } catch (Exception e) {
            owner.status = ConnectionStatus.UNKNOWN_ERROR;
        } // end of catch

        // 결과 전달
        owner.handler.sendEmptyMessage(272);
    }
}
