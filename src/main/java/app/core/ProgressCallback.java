/*
 * Callback interface with one method for status and one for progress.
 */
package app.core;

public interface ProgressCallback
{
    void onStatus(boolean res, String msg, Object data);

    void onProgress(int requestCode, int step, String msg);
}
