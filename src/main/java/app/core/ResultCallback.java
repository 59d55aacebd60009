/*
 * Single-method callback that delivers a clip operation's file, folder and selection results.
 */
package app.core;

import app.core.model.ClipOperation;

import java.util.Vector;

public interface ResultCallback {
    void onResult(ClipOperation op, String searchPath, Vector files, Vector folders, Vector selected, boolean searchMode);
}
