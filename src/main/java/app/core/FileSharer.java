package app.core;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * Makes a file the app has just written visible to other apps: it connects to the media scanner
 * and has it index the path, then disconnects.
 */
public class FileSharer implements MediaScannerConnection.MediaScannerConnectionClient {
    public final MediaScannerConnection connection;
    public final String path;

    public FileSharer(Context context, String path) {
        this.path = path;
        connection = new MediaScannerConnection(context.getApplicationContext(), this);
        connection.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        connection.scanFile(path, null);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        connection.disconnect();
    }
}
