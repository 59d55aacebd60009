package app.valrato.file;

import app.viewer.core.file.common.ConnectionStatus;

import org.apache.commons.net.ftp.FTPFile;

/***
 FTP 디렉토리의 파일 목록 구하는 task
 ***/
public class FtpListTask implements Runnable {
    public final FtpSource owner;
    public final String path;
    public final boolean disconnectAfter;

    public FtpListTask(FtpSource owner, String path, boolean disconnectAfter) {
        super();
        this.owner = owner;
        this.path = path;
        this.disconnectAfter = disconnectAfter;
    }

    @Override
    public void run() {
        try {
            // ftp에 연결되어 있지 않다면, 다시 연결한다.
            if ( owner.ensureConnected() ) {
                FTPFile[] files = null;
                // Set before listing, so an exception from listFiles replaces it with
                // UNKNOWN_ERROR.
                owner.status = ConnectionStatus.SUCCESS;
                files = owner.client.listFiles( path );
                if( files == null ) {
                    owner.status = ConnectionStatus.PATH_NOT_FOUND;
                } else {
                    owner.success = true;
                    owner.data = files;
                    owner.status = ConnectionStatus.SUCCESS;
                }
            } else {
                // If the client is neither connected nor logged in, status is not touched here. It
                // keeps its earlier value, which may be MALFORMED_URL from connect().
                if (owner.client.isConnected()) {
                    // 접속은 되었으나 로그인에 실패한 경우
                    owner.status = ConnectionStatus.AUTH_ERROR;
                }
            }
        } catch (Exception e) {
            owner.status = ConnectionStatus.UNKNOWN_ERROR;
        } // end of catch

        // 결과 전달
        if( disconnectAfter ) {
            // Both calls swallow their own exceptions, so message 272 is always sent, whether the
            // listing succeeded or failed.
            owner.logout();
            owner.disconnect();
        }
        owner.handler.sendEmptyMessage(272);
    }
}
