/*
 * Holds the connection settings copied from a HomeItem, together with the result state of the
 * latest remote operation, for its subclasses. Worker threads fill status, data and success, then
 * post a message to handler. ResultHandler reads those fields back and calls resultListener or
 * completionListener.
 */
package app.valrato.file;

import android.os.Handler;

import app.viewer.core.file.common.ConnectionStatus;
import app.viewer.core.file.common.LoadListener;

import com.welderio.valrato.home.HomeItem;

import java.io.File;

public abstract class RemoteSource {
    public String host;
    /**
     * These initial values are replaced by the constructor, which copies every setting from the
     * item, nulls included.
     */
    public String username = "";
    public String password = "";
    public String path = File.separator;
    public String encoding = "utf8";
    public int port = 21;
    public boolean anonymous;
    // FTP 패시브 모드 사용 여부
    public boolean secure;

    public Handler handler;

    public ConnectionStatus status;
    public Object[] data;
    public boolean success;
    public LoadListener resultListener;
    public LoadListener completionListener;

    public RemoteSource(HomeItem item) {
        String host = item.ip;
        int port = item.port;
        String username = item.id;
        String password = item.pw;
        String path = item.path;
        boolean anonymous = item.anonymous;
        boolean secure = item.passive;
        String encoding = item.charset;

        this.host = host;
        this.port = port;
        this.username = username;
        this.password = password;
        this.path = path;
        this.anonymous = anonymous;
        this.secure = secure;
        this.encoding = encoding;

        // A Handler built with no arguments binds to the Looper of the constructing thread, so a
        // source must be created on a thread that has one, and results arrive there.
        handler = new ResultHandler(this);
    }

    public abstract void listAsync(LoadListener lister);

}
