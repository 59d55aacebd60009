package app.core;

/**
 * Start and end of a background load on the file list screen.
 */
public interface FileTaskCallback {
    void onLoadStart();

    void onLoadEnd();
}
