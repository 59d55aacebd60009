/*
 * Turns the what codes posted by RemoteSource workers into listener calls on the handler's thread.
 * 256 hands status and success to resultListener, and 272 hands status and data to
 * completionListener. Any other code, or a null listener, is ignored.
 */
package app.valrato.file;

import android.os.Handler;
import android.os.Message;

/***
 RemoteSource 의 handler 생성시에 넣기 위한 객체
 ***/
public class ResultHandler extends Handler {
    public final RemoteSource owner;

    public ResultHandler(RemoteSource owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 256: // 접속 확인 결과
                if (owner.resultListener != null) {
                    owner.resultListener.onResult(owner.status, owner.success);
                }
                break;
            case 272: // 파일 목록 결과
                if (owner.completionListener != null) {
                    owner.completionListener.onListResult(owner.status, owner.data, false);
                }
                break;
            default:
                break;
        }
    }
}
