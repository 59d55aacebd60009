/*
 * Low-level file helpers that use java.io directly or, when AppUtils.isLollipop() holds and the
 * path lies under AppUtils.getRootPath(), go through a Storage Access Framework document tree
 * whose URI is kept in the "config" preferences. getDocumentFile resolves a File to a DocumentFile
 * by walking that tree from its root, and makeDirectories, moveOrCopy's output and deleteFile all
 * rely on it. Shared static state covers the granted treeUri, a cache of resolved directory
 * documents and a cancelled flag that stops copyStream. moveOrCopy and deleteTree recurse through
 * directories and report success as a boolean instead of throwing.
 */
package app.core.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.webkit.MimeTypeMap;

import androidx.documentfile.provider.DocumentFile;

import app.core.AppUtils;
import app.core.ProgressCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.util.Vector;

public class FileOps {
    /**
     * Static and shared by every copy; copyStream stops at the next chunk while it is true, and it
     * stays set until setCancelled(false).
     */
    public static boolean cancelled = false;
    /**
     * Resolved directory documents keyed by full path, newest at index 0, capped at 100 by
     * cacheDocument.
     */
    public static Vector<CachedDocument> documentCache = new Vector<>();
    /**
     * Null until loadTreeUri succeeds; reset by clearTreeUri.
     */
    public static Uri treeUri = null;

    public static class CachedDocument {
        public DocumentFile document = null;
        public String path = "";

        public CachedDocument() {
        }
    }

    public static void setCancelled(boolean value) {
        cancelled = value;
    }

    /**
     * Asks the platform MimeTypeMap first by lower-cased extension, then falls back: "cbz" gives
     * "application/zip" and an unknown "xyz" gives "application/xyz". A name without a dot returns
     * null.
     */
    public static String getMimeType(String path) {
        String ext = getExtension(path);
        if (ext == null) {
            return null;
        }
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        if (type != null) {
            return type;
        }
        if (ext.equals("cbr")) {
            return "application/rar";
        }
        if (ext.equals("cbz")) {
            return "application/zip";
        }
        return "application/" + ext;
    }

    public static boolean makeDirectories(Context context, File acc) {
        // In the document tree, asking for the path as a directory creates every missing level, as
        // mkdirs does.
        if (!AppUtils.isLollipop() || !AppUtils.isUnderRootPath(acc.getAbsolutePath())) {
            return acc.mkdirs();
        }
        if (getDocumentFile(context, acc, true) == null) {
            return false;
        }
        return true;
    }

    public static boolean moveOrCopy(Context context, File src, File dst, boolean deleteTree, ProgressCallback listener) {
        try {
            if (!src.exists()) {
                return false;
            }
            int i = 1;
            // i acts as a flag that drops to 0 when any child fails, while the loop keeps going so
            // the other children are still handled.
            if (src.isDirectory()) {
                if (!dst.exists() && !makeDirectories(context, dst)) {
                    return false;
                }
                String[] files = src.list();
                for (int i2 = 0; i2 < files.length; i2++) {
                    if (!moveOrCopy(context, new File(src, files[i2]), new File(dst, files[i2]), deleteTree, listener)) {
                        i = 0;
                    }
                }
                if (i == 0) {
                    return false;
                }
                // For a move, the source directory is removed only when all children succeeded.
                if (deleteTree && !deleteTree(context, src)) {
                    return false;
                }
            } else if (dst.exists()) {
                return false;
            } else {
                FileInputStream input = new FileInputStream(src);
                OutputStream outputStream = null;
                try {
                    // Outside the document tree the destination is opened directly; inside it,
                    // getDocumentFile creates the file first.
                    if (!AppUtils.isLollipop() || !AppUtils.isUnderRootPath(dst.getAbsolutePath())) {
                        outputStream = new FileOutputStream(dst);
                    } else {
                        DocumentFile documentFile = getDocumentFile(context, dst, false);
                        if (documentFile != null) {
                            outputStream = context.getContentResolver().openOutputStream(documentFile.getUri());
                        }
                    }
                } catch (Exception e) {
                }
                // Any failure to open the destination, including a caught exception, leaves
                // outputStream null.
                if (outputStream == null) {
                    input.close();
                    return false;
                }
                // copyStream closes both streams itself, whether or not it succeeds.
                if (!copyStream(input, outputStream, src.length(), listener)) {
                    return false;
                }
                if (deleteTree) {
                    // For a move the source file is deleted only after a full copy.
                    deleteTree(context, src);
                }
            }
            return true;
        } catch (Exception e2) {
            return false;
        }
    }

    /**
     * Inside the document tree a directory goes to deleteFile in one call; otherwise children are
     * removed depth first and the first failure stops the walk, leaving what was already deleted
     * gone. An empty directory is deleted directly because ret2 stays true.
     */
    public static boolean deleteTree(Context context, File key) {
        boolean ret = false;
        try {
            if (!key.isDirectory()) {
                return deleteFile(context, key);
            } else if (AppUtils.isLollipop() && AppUtils.isUnderRootPath(key.getAbsolutePath())) {
                return deleteFile(context, key);
            } else {
                File[] children = key.listFiles();
                if (children == null) {
                    return false;
                }
                boolean ret2 = true;
                for (int i = 0; i < children.length; i++) {
                    if (children[i].isDirectory()) {
                        ret2 = deleteTree(context, children[i]);
                        if (!ret2) {
                            return ret2;
                        }
                    } else {
                        ret2 = deleteFile(context, children[i]);
                        if (!ret2) {
                            return ret2;
                        }
                    }
                }
                if (ret2) {
                    return deleteFile(context, key);
                }
                return ret2;
            }
        } catch (Exception e) {
            return ret;
        }
    }

    // The stored tree URI is only trusted for the SDK version it was granted on
    public static boolean loadTreeUri(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        String uriStr = prefs.getString("HIDDEN_PATH_DOCUMENT_URI", "");
        // A stored version of 0 or a different SDK level leaves treeUri untouched and returns
        // false.
        if (prefs.getInt("HIDDEN_PATH_DOCUMENT_URI_VERSION", 0) != Build.VERSION.SDK_INT) {
            return false;
        }
        if (uriStr.isEmpty()) {
            return false;
        }
        treeUri = Uri.parse(uriStr);
        return true;
    }

    /**
     * Copies input to output in chunks of up to 65535 bytes, reporting whole-percent progress when
     * a listener is given. Example: contentLength 250000 makes percentSize 2500, so after a first
     * full read progress is 26. Returns true only when the copy ends without the cancelled flag;
     * both streams are closed in every case.
     */
    public static boolean copyStream(InputStream input, OutputStream output, long contentLength, ProgressCallback listener) {
        boolean ret = false;
        try {
            ReadableByteChannel inputChannel = Channels.newChannel(input);
            WritableByteChannel outputChannel = Channels.newChannel(output);
            long percentSize = contentLength / 100;
            // Lengths under 100 would give a step of 0 and a division by zero, so the step is at
            // least 1 byte.
            if (percentSize <= 0) {
                percentSize = 1;
            }
            ByteBuffer buffer = ByteBuffer.allocate(65535);
            long pos = 0;
            while (true) {
                int read = inputChannel.read(buffer);
                if (read > 0) {
                    ((Buffer) buffer).flip();
                    outputChannel.write(buffer);
                    // compact moves any bytes the write did not take to the front of the buffer
                    // for the next round.
                    buffer.compact();
                    if (listener != null) {
                        pos += (long) read;
                        int progress = (int) (pos / percentSize);
                        // Capped because the integer step rounds down; contentLength 150 gives
                        // percentSize 1, so 150 bytes would otherwise read as 150.
                        if (progress > 100) {
                            progress = 100;
                        }
                        listener.onProgress(progress, 0, null);
                    }
                    if (cancelled) {
                        break;
                    }
                } else {
                    // A read of 0 or -1 ends the loop.
                    break;
                }
            }
            if (!cancelled) {
                // Write out whatever is still left in the buffer
                ((Buffer) buffer).flip();
                while (buffer.hasRemaining()) {
                    outputChannel.write(buffer);
                    if (cancelled) {
                        break;
                    }
                }
                if (listener != null) {
                    listener.onProgress(100, 0, null);
                }
            }
            inputChannel.close();
            outputChannel.close();
            // A cancelled copy returns false, and the partial output stays written.
            ret = !cancelled;
        } catch (Exception e) {
        }
        try {
            input.close();
        } catch (Exception e2) {
        }
        try {
            output.close();
        } catch (Exception e3) {
        }
        return ret;
    }

    public static String getExtension(String fileName) {
        String ret = null;
        if (fileName == null) {
            return null;
        }
        // Uses the last dot, so "a.tar.gz" gives "gz", and a trailing dot gives an empty string.
        int i = fileName.lastIndexOf(".");
        if (i < 0) {
            return null;
        }
        try {
            return fileName.substring(i + 1, fileName.length()).toLowerCase();
        } catch (Exception e) {
            return ret;
        }
    }

    public static boolean deleteFile(Context context, File file) {
        // Outside the document tree a plain File.delete is used; inside it, a document that cannot
        // be resolved counts as failure.
        if (!AppUtils.isLollipop() || !AppUtils.isUnderRootPath(file.getAbsolutePath())) {
            return file.delete();
        }
        DocumentFile acc = getDocumentFile(context, file, file.isDirectory());
        if (acc != null) {
            return acc.delete();
        }
        return false;
    }

    // Walks the granted document tree down to the given file, creating missing parts on the way
    public static DocumentFile getDocumentFile(Context context, File file, boolean isDirectory) {
        // Each caller in this file checks AppUtils.isUnderRootPath first, because the relative
        // path is cut from the canonical path right after the root and its separator: root "/r"
        // and file "/r/a/b.txt" give the components "a" and "b.txt".
        try {
            String fullPath2 = AppUtils.getRootPath();
            if (fullPath2 == null) {
                return null;
            }
            String relativePath;
            try {
                relativePath = file.getCanonicalPath().substring(fullPath2.length() + 1);
            } catch (IOException e) {
                return null;
            }
            // Loaded lazily from preferences; a missing or outdated grant yields null.
            if (treeUri == null) {
                loadTreeUri(context);
                if (treeUri == null) {
                    return null;
                }
            }
            DocumentFile acc = DocumentFile.fromTreeUri(context, treeUri);
            if (acc == null) {
                // A tree URI that no longer opens is forgotten, so the next call reloads it from
                // preferences or fails fast.
                clearTreeUri(context);
                return null;
            }
            String[] pathComponents = relativePath.split("\\/");
            for (int i = 0; i < pathComponents.length; i++) {
                fullPath2 = fullPath2 + File.separator + pathComponents[i];
                DocumentFile result = null;
                boolean existingDirectory = false;
                boolean cached = false;
                File f = new File(fullPath2);
                // Only existing directories are cached and looked up in the cache; existing files
                // are always searched with findFile.
                if (f.exists() && f.isDirectory()) {
                    for (int k = 0; k < documentCache.size(); k++) {
                        if (documentCache.get(k).path.equals(fullPath2)) {
                            result = documentCache.get(k).document;
                            cached = true;
                            break;
                        }
                    }
                    existingDirectory = true;
                }
                if (f.exists() && !cached) {
                    result = acc.findFile(pathComponents[i]);
                }
                // Missing components are created: every one before the last as a directory, and
                // the last as a file with a MIME type from its name unless isDirectory asks for a
                // directory.
                if (result == null) {
                    if (i < pathComponents.length - 1 || isDirectory) {
                        String displayName = pathComponents[i];
                        acc = acc.createDirectory(displayName);
                        cacheDocument(fullPath2, acc);
                    } else {
                        String mimeType = getMimeType(pathComponents[i]);
                        if (mimeType == null) {
                            return null;
                        }
                        acc = acc.createFile(mimeType, pathComponents[i]);
                    }
                } else {
                    if (existingDirectory && !cached) {
                        cacheDocument(fullPath2, result);
                    }
                    acc = result;
                }
                // A failed create forgets the tree URI and ends the walk, so the method returns
                // null.
                if (acc == null) {
                    clearTreeUri(context);
                    break;
                }
            }
            return acc;
        } catch (SecurityException e2) {
            clearTreeUri(context);
            return null;
        }
    }

    // Most recently used first, limited to 100 entries
    public static void cacheDocument(String fullpath, DocumentFile acc) {
        // Null paths or documents are ignored; duplicates are kept, and a lookup takes the first
        // match from the front.
        if (fullpath != null && acc != null) {
            CachedDocument cd = new CachedDocument();
            cd.path = fullpath;
            cd.document = acc;
            documentCache.add(0, cd);
            if (documentCache.size() > 100) {
                while (true) {
                    documentCache.remove(100);
                    if (documentCache.size() <= 100) {
                        break;
                    }
                }
            }
        }
    }

    public static void clearTreeUri(Context context) {
        // Resets the stored URI to empty and the version to 0, which loadTreeUri rejects, then
        // clears the in-memory copy.
        SharedPreferences.Editor prefsEdit = context.getSharedPreferences("config", Context.MODE_PRIVATE).edit();
        prefsEdit.putString("HIDDEN_PATH_DOCUMENT_URI", "");
        prefsEdit.putInt("HIDDEN_PATH_DOCUMENT_URI_VERSION", 0);
        prefsEdit.commit();
        treeUri = null;
    }
}
