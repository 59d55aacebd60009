/*
 * Runs archive jobs off the UI thread as an Android AsyncTask. It can pack files or folders into
 * ZIP archives, extract ZIP, RAR, 7z, TAR and TAR.GZ archives each into a new folder, or extract
 * one 7z, TAR.GZ or RAR archive to a temporary folder and repack it as ZIP. A caller sets mode and
 * the option fields, then calls startExtraction, which stores the items and destination and starts
 * the task. onPreExecute prepares the folder and a progress dialog, doInBackground dispatches on
 * mode to the extract and pack helpers, and onPostExecute reports through the listener and a
 * dialog or toast. The helpers share the copy buffer, the progress counters and progressText,
 * which publishProgress hands to onProgressUpdate; they record failures in errorCode and check
 * cancelled between entries.
 */
package app.core;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.welderio.valrato.BaseActivity;
import com.welderio.valrato.R;

import app.core.model.FileItem;
import app.core.model.FileOps;
import app.core.model.FileTypes;
import app.core.LoadingDialog;

import androidx.appcompat.app.AlertDialog;
import androidx.documentfile.provider.DocumentFile;

import com.github.junrar.Archive;
import com.github.junrar.exception.RarException;
import com.github.junrar.rarfile.FileHeader;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * An AsyncTask can be executed only once, so each job needs a new instance. It is configured
 * through public fields rather than constructor arguments, and the UI-thread callbacks read the
 * same fields that the background work writes.
 */
public class ArchiveExtractTask extends AsyncTask {
  // Archive format constants
  private static final int FORMAT_ZIP        = 0;
  /**
   * These values match what formatOf returns. formatOf also returns 3 for a plain .GZ name and 255
   * for anything unrecognised, and neither of those has a constant here.
   */
  private static final int FORMAT_RAR        = 1;
  private static final int FORMAT_7Z         = 2;
  private static final int FORMAT_TAR        = 4;
  private static final int FORMAT_TAR_GZIP   = 5;

  // Operation mode constants
  private final static int MODE_COMPRESS_FILES  = 1;
  /**
   * mode selects the branch in doInBackground, onPreExecute and onPostExecute. Any other value,
   * including the default 0, makes doInBackground return without doing anything.
   */
  private final static int MODE_DECOMPRESS_FILES = 2;
  private final static int MODE_EXTRACT_SINGLE   = 256;

  // Output file extensions
  private static final String EXT_ZIP = "zip";
  /**
   * useWtz picks this extension in compress mode; the bytes written are still an ordinary ZIP
   * stream from ZipOutputStream.
   */
  private static final String EXT_WTZ = "wtz";

  // Set to false by onPreExecute when the output folder cannot be created
  public boolean ready;

  public BaseActivity activity;
  public String rootDir;
  public String workDir;
  public FileItem[] items;
  /**
   * onPostExecute calls this only when results is non-null, and it does so before the cancel and
   * error checks.
   */
  public CompletionListener listener;
  public int mode = 0;
  public boolean useWtz;
  public boolean combineFolders;
  /**
   * Filled by doInBackground: one element per created archive in compress mode, one slot per input
   * item in decompress mode, and one element in single mode.
   */
  public FileItem[] results;
  /**
   * This class never allocates successFlags. Decompress mode writes successFlags[i] and
   * onPostExecute walks the whole array, so the caller must assign an array at least as long as
   * items before starting that mode.
   */
  public boolean[] successFlags;
  /**
   * A single 102400-byte buffer is reused by every copy loop; doInBackground runs one helper at a
   * time, so the loops never use it at the same moment.
   */
  public byte[] buffer;
  /**
   * Entry total behind the percentage in onProgressUpdate. packFiles sets it to 0, so compression
   * shows no percent, and extractTar leaves it at 0 for TAR.GZ.
   */
  public int totalCount;
  public int doneCount;
  /**
   * -1 means no error; any other value is a string resource id that onPostExecute shows as a
   * toast. Helpers stop at the first error they set, and decompress mode then abandons the
   * remaining items.
   */
  public int errorCode;
  /**
   * Format of the archive now being decompressed. onProgressUpdate reads it to show an item count
   * instead of a percentage for TAR.GZ.
   */
  public int formatType;
  public LoadingDialog progressDialog;
  public String progressText;
  /**
   * The progress dialog's cancel listener is the only writer. Copy loops read it between entries,
   * so cancellation takes effect once the current entry is finished.
   */
  public boolean cancelled;

  // Callback interface for post-execute completion
  public interface CompletionListener {
    /**
     * Receives the mode, the destination exactly as given to startExtraction, the results array,
     * and a path this class always passes as null; the boolean return is ignored here.
     */
    boolean onComplete(int mode, String workDir, FileItem[] items, String filePath);
  }

  /**
   * Sets defaults only. items, the destination and the listener come from startExtraction, while
   * mode, useWtz, combineFolders and successFlags are assigned by the caller before that call.
   */
  public ArchiveExtractTask(BaseActivity activity) {
    this.useWtz = false;
    this.combineFolders = false;
    this.results = null;
    this.successFlags = null;
    this.ready = true;
    this.buffer = new byte[102400];
    this.errorCode = -1;
    this.cancelled = false;
    this.listener = null;
    this.activity = activity;
  }

  /**
   * Classifies a name by its uppercased suffix: .ZIP, .CBZ and .WTZ give 0; .RAR and .CBR give 1;
   * .TAR gives 4; .7Z gives 2; .GZ gives 3, or 5 for .TAR.GZ; anything else gives 255. For
   * example, "Comic.cbr" gives 1.
   */
  public static int formatOf(String filename) {
    int format = 255;
    try {
      String upper = filename.toUpperCase();
      String ext3 = upper.substring(upper.length() - 4);
      if (ext3.equals(".ZIP")) {
        format = 0;
      } else {
        if (!ext3.equals(".RAR") && !ext3.equals(".CBR")) {
          if (ext3.equals(".CBZ") || ext3.equals(".WTZ")) {
            format = 0;
          } else if (ext3.equals(".TAR")) {
            format = 4;
          } else {
            // Dropping the first of the last four characters tests two-letter extensions; for
            // example, "PICS.7Z" gives ".7Z".
            String ext2 = ext3.substring(1);
            if (ext2.equals(".7Z")) {
              format = 2;
            } else if (ext2.equals(".GZ")) {
              // A plain .GZ stays 3, which neither doInBackground nor scanArchive handles. Only a
              // name longer than seven characters ending in .TAR.GZ becomes 5: "a.tar.gz" has
              // length 8 and last seven ".TAR.GZ".
              format = 3;
              if (upper.length() > 7) {
                String tarGz = upper.substring(upper.length() - 7);
                if (tarGz.equals(".TAR.GZ")) {
                  format = 5;
                }
              }
            }
          }
        } else {
          format = 1;
        }
      }
    } catch (Exception e) {}
    // Names shorter than four characters make substring throw, so the catch leaves format at 255;
    // a null name ends the same way.
    return format;
  }

  // Scans the entries of an archive by file type: returns 256 as soon as an entry of type 3 is found,
  // otherwise 257 if an entry of type 2 was seen, otherwise 511
  @SuppressWarnings("unchecked")
  public static int scanArchive(String filename) {
    // The scan stops at the first type-3 entry. A type-2 entry only changes 511 to 257, so a later
    // type-3 entry still wins.
    final int MODE_CHECK_DIRS = 256;

    List entries = null;
    int result = 511; // 256 + 255
    // Formats 3 and 255 match no branch and return 511. An archive that fails to open or read
    // returns whatever value was reached before the failure.
    int fmt = formatOf(filename);
    if (fmt == FORMAT_ZIP) {
      ZipFile zf = null;
      try {
        // From Android N the Charset constructor is used so that entry names decode as EUC-KR;
        // earlier versions open the file with the default constructor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
          zf  = new ZipFile(filename, Charset.forName("euc-kr"));
        } else {
          zf  = new ZipFile(filename);
        }
        try {
          entries = Collections.list(zf.entries());
        } catch (IllegalArgumentException e) {
          // Listing throws IllegalArgumentException when a name does not decode. When
          // AppUtils.isNougat() holds, the file is reopened with the default charset; otherwise zf
          // is closed and set to null and entries stays null, so the scan ends in the catch blocks
          // with 511.
          if (AppUtils.isNougat()) {
            zf.close();
            zf  = new ZipFile(filename);
            entries = Collections.list(zf.entries());
          } else {
            zf.close();
            zf  = null;
          }
        }
        for (int i = 0; i < entries.size(); i++) {
          ZipEntry zipEntry = (ZipEntry) entries.get(i);
          String extractName = zipEntry.getName();
          // Only the ZIP branch skips names of four characters or fewer; directories are skipped
          // in every branch.
          if (extractName.length() <= 4 || zipEntry.isDirectory()) {
            continue;  // too short or is directory
          }
          int type = FileTypes.getFileType(extractName);
          if (type == 3) {
            result = MODE_CHECK_DIRS;
            break;
          }
          if (type == 2) {
            result = 257;
          }
        }
        entries.clear();
      } catch (IOException e1) {
        e1.printStackTrace();
      } catch (IllegalArgumentException e1) {
        e1.printStackTrace();
      } catch (Exception e1) {
        e1.printStackTrace();
      }
      if (zf != null) {
        try {
          zf.close();
        } catch (Exception e) {}
      }
      return result;
    } else if (fmt == FORMAT_RAR) {
      Archive rar = null;
      try {
        File inFile = new File(filename);
        rar = new Archive(inFile);
        entries = (List) rar.getFileHeaders();
        for (int i = 0; i < entries.size(); i++) {
          FileHeader header = (FileHeader) entries.get(i);
          if (header != null && !header.isDirectory()) {
            String extractName = header.getFileNameString();
            // RAR headers can hold the name in a wide-character field, so an empty plain name
            // falls back to getFileNameW.
            if (extractName != null && extractName.isEmpty()) {
              extractName = header.getFileNameW();
            }
            if (extractName != null) {
              int type = FileTypes.getFileType(extractName);
              if (type == 3) {
                result = MODE_CHECK_DIRS;
                break;
              }
              if (type == 2) {
                result = 257;
              }
            }
          }
        }
      } catch (RarException e2) {
        e2.printStackTrace();
      } catch (IOException e3) {
        e3.printStackTrace();
      } catch (Exception e3) {
        e3.printStackTrace();
      }
      // Closing comes after the catches so it also runs after a failed scan. A close failure
      // returns at once, without clearing the list.
      if (rar != null) {
        try {
          rar.close();
        } catch (Exception e4) {
          return result;
        }
      }
      try {
        if (entries != null) {
          entries.clear();
        }
      } catch (Exception e5) {}
      return result;
    } else if (fmt == FORMAT_7Z) {
      SevenZFile inSevenZ = null;
      try {
        inSevenZ = new SevenZFile(new File(filename));
        // Entries are walked in order with getNextEntry. The result is returned from inside the
        // try after closing, so the method's last return is reached here only after an exception.
        while (true) {
          SevenZArchiveEntry sevenZ = inSevenZ.getNextEntry();
          if (sevenZ == null) {
            break;
          }
          if (sevenZ.isDirectory()) {
            continue; // is directory
          }
          int type = FileTypes.getFileType(sevenZ.getName());
          if (type == 3) {
            result = MODE_CHECK_DIRS;
            break;
          }
          if (type == 2) {
            result = 257;
          }
        }
        inSevenZ.close();
        return result;
      } catch (Exception e6) {
        e6.printStackTrace();
        if (inSevenZ != null) {
          try {
            inSevenZ.close();
          } catch (Exception e) {}
        }
      }
    } else if (fmt == FORMAT_TAR || fmt == FORMAT_TAR_GZIP) {
      TarArchiveInputStream inTarGz = null;
      try {
        if (fmt == FORMAT_TAR_GZIP) {
          inTarGz = new TarArchiveInputStream(new GzipCompressorInputStream(new FileInputStream(filename)));
        } else {
          inTarGz = new TarArchiveInputStream(new FileInputStream(filename));
        }
        while (true) {
          TarArchiveEntry tarEntry = inTarGz.getNextTarEntry();
          if (tarEntry == null) {
            break;
          }
          // Only regular files are classified; directories and any other tar entry types are
          // skipped.
          if (!tarEntry.isFile()) {
            continue;
          }
          int type = FileTypes.getFileType(tarEntry.getName());
          if (type == 3) {
            result = MODE_CHECK_DIRS;
            break;
          }
          if (type == 2) {
            result = 257;
          }
        }
        inTarGz.close();
        return result;
      } catch (Exception e7) {
        e7.printStackTrace();
        if (inTarGz != null) {
          try {
            inTarGz.close();
          } catch (Exception e) {}
        }
      }
    }
    return result;
  }

  // Extract all entries from a ZIP file to destPath, with per-entry progress
  public final boolean extractZip(String filePath, String destPath) {
    // true only when the loop ends without cancellation and errorCode is still -1. A thrown
    // exception leaves it false without setting errorCode.
    boolean success = false;
    ZipFile zipFile = null;
    try {
      List files = null;
      try {
        // EUC-KR name decoding is tried first. If opening or listing throws, the file is reopened
        // with the default charset, and a failure there reaches the outer catch and returns false.
        zipFile = new ZipFile(filePath, Charset.forName("euc-kr"));
        files = Collections.list(zipFile.entries());
      } catch (Exception e) {
        if (zipFile != null) {
          try {
            zipFile.close();
          } catch (IOException ex) {}
        }
        zipFile = new ZipFile(filePath);
        files = Collections.list(zipFile.entries());
      }

      totalCount = files.size();
      doneCount = 0;
      for (int i = 0; i < totalCount; i++) {
        // Check for task cancellation request
        if (cancelled) {
          break;
        }

        ZipEntry zipEntry = (ZipEntry) files.get(i);
        String extractName = zipEntry.getName();
        // Removing a leading separator makes an absolute entry name land under destPath instead of
        // at the filesystem root.
        if (extractName.startsWith(File.separator)) {
          extractName = extractName.substring(1);
        }

        String currentFile = destPath + extractName;
        File file = new File(currentFile);
        // Entries that resolve outside destPath are skipped: they produce no output, no count and
        // no progress update.
        if (!isInsideDir(file, destPath)) {
          continue;
        }
        // deleted records whether the target spot was prepared. An existing file or folder at the
        // path is removed first; otherwise missing parent folders are created. A false result
        // stops extraction with io_error_file.
        boolean deleted = true;
        if (!zipEntry.isDirectory()) {
          if (file.exists()) {
            deleted = FileOps.deleteTree(activity, file);
          } else {
            String parent = file.getParent();
            if (parent != null) {
              File parentDir = new File(parent);
              deleted = !parentDir.exists()
                  ? FileOps.makeDirectories(activity, parentDir) : true;
            } else {
              deleted = true;
            }
          }

          if (!deleted) {
            errorCode = R.string.io_error_file;
            break;
          }
          OutputStream writer = null;
          // From Lollipop on, paths for which AppUtils.isUnderRootPath holds are written through a
          // DocumentFile and the content resolver; other paths use a FileOutputStream. A missing
          // DocumentFile stops extraction with io_error_file.
          if (AppUtils.isLollipop() && AppUtils.isUnderRootPath(file.getAbsolutePath())) {
            DocumentFile docFile = FileOps.getDocumentFile(activity, file, false);
            if (docFile == null) {
              errorCode = R.string.io_error_file;
              break;
            }
            ContentResolver ctRev = activity.getContentResolver();
            writer = ctRev.openOutputStream(docFile.getUri());
          } else {
            writer = new FileOutputStream(file);
          }

          // try-with-resources closes the entry stream and the finally closes the writer, so both
          // close even when copying throws; that exception then ends the whole extraction through
          // the outer catch.
          try (InputStream in = zipFile.getInputStream(zipEntry)) {
            int bytesReaded;
            while ((bytesReaded = in.read(buffer)) != -1) {
              writer.write(buffer, 0, bytesReaded);
            }
          } finally {
            if (writer != null) {
              writer.close();
            }
          }
          Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.parse("file://" + currentFile));
          activity.sendBroadcast(intent);
        } else if (!file.exists()) {
          deleted = FileOps.makeDirectories(activity, file);
        }

        // Directories count as well as files, so with 8 entries and 2 handled onProgressUpdate
        // shows 2*100/8 = 25%.
        if (deleted) {
          ++doneCount;
        }
        publishProgress();
      }

      if (!cancelled && errorCode == -1) {
        success = true;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (zipFile != null) {
      try {
        zipFile.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return success;
  }

  /**
   * Runs on the worker thread and always returns null. Outcomes reach onPostExecute only through
   * results, successFlags and errorCode.
   */
  @Override
  public Object doInBackground(Object[] args) {
    // ready is false only after onPreExecute failed to create the decompress destination, and
    // errorCode is already set in that case.
    if (!ready) {
      return null;
    }

    if (mode == MODE_EXTRACT_SINGLE) {
      // ---- Extract single archive, then re-compress ----
      int format = formatOf(items[0].name);

      // Only items[0] is used in this mode. The extension length is cut off to name the temp
      // folder and the output: "book.7z" loses 3 characters, "book.tar.gz" loses 7, and the
      // default cuts 4, so "book.rar" becomes "book".
      String extrDirName = null;
      if (format == FORMAT_7Z) {
        extrDirName = items[0].name.substring(0, items[0].name.length() - 3);
      } else if (format == FORMAT_TAR_GZIP) {
        extrDirName = items[0].name.substring(0, items[0].name.length() - 7);
      } else {
        extrDirName = items[0].name.substring(0, items[0].name.length() - 4);
      }

      // The temp folder lives under external storage. Any earlier folder of the same name is
      // deleted first so that leftovers never get repacked.
      String extrDirPath = Environment.getExternalStorageDirectory().getAbsolutePath()
          + "/ValraTo/temp/rezip/" + extrDirName + File.separator;

      // The new ZIP goes into workDir beside the source, with a " (N)" suffix when the name is
      // taken.
      String outCompFile = uniqueOutputPath(workDir, extrDirName, EXT_ZIP);

      // Create extraction temp directory
      File fd = new File(extrDirPath);
      if (fd.exists()) {
        FileOps.deleteTree(activity, fd);
      }
      FileOps.makeDirectories(activity, fd);

      String inCompFile = workDir + items[0].name;
      progressText = "Decompressing  " + items[0].name;

      // Extract to temp directory; other formats are not handled here
      boolean extractOk = false;
      // Formats other than 7z, TAR.GZ and RAR leave extractOk false, so the method returns with
      // results null and errorCode unchanged.
      if (format == FORMAT_7Z) {
        extractOk = extract7z(inCompFile, extrDirPath);
      } else if (format == FORMAT_TAR_GZIP) {
        extractOk = extractTar(FORMAT_TAR_GZIP, inCompFile, extrDirPath);
      } else if (format == FORMAT_RAR) {
        extractOk = extractRar(inCompFile, extrDirPath);
      }

      // After a failed extraction the partial temp folder is removed and nothing is packed;
      // errorCode keeps any value the helper set.
      if (!extractOk) {
        fd = new File(extrDirPath);
        if (fd.exists()) {
          FileOps.deleteTree(activity, fd);
        }
        return null;
      }

      // Re-compress as ZIP
      boolean ok = packFiles(new File(extrDirPath).listFiles(), extrDirPath, outCompFile);
      if (ok) {
        File compFile = new File(outCompFile);
        if (compFile.exists()) {
          results = new FileItem[1];
          results[0] = new FileItem();
          results[0].name = compFile.getName();
          // Every archive result in this class uses kind 4, and the folder results of decompress
          // mode use 1.
          results[0].kind = 4;
          results[0].isFile = true;
          results[0].size = compFile.length();
          results[0].lastModified = compFile.lastModified();
          Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE",
              Uri.parse("file://" + outCompFile));
          activity.sendBroadcast(intent);
        } else {
          errorCode = R.string.io_error_compress;
        }
      } else {
        // A failed pack deletes the partial ZIP so that no incomplete archive is left in workDir.
        File compFile = new File(outCompFile);
        FileOps.deleteTree(activity, compFile);
        errorCode = R.string.io_error_compress;
      }

      // Clean up temp
      fd = new File(extrDirPath);
      // The temp folder is removed whether packing succeeded or not.
      if (fd.exists()) {
        FileOps.deleteTree(activity, fd);
      }
    } else if (mode == MODE_DECOMPRESS_FILES) {
      // ---- Decompress each archive into its own folder ----
      results = new FileItem[items.length];
      // One slot per item keeps results[i], items[i] and successFlags[i] aligned.
      for (int i = 0; i < items.length; i++) {
        String path = workDir + items[i].name;
        File source = new File(path);
        // A missing source is skipped: its results slot stays null and its success flag keeps the
        // caller's value.
        if (!source.exists()) {
          continue;
        }
        String filename = source.getName();

        formatType = formatOf(filename);
        int extPos;
        // The extension is cut off to name the output folder. For TAR.GZ the search for ".TAR.GZ"
        // in the uppercased name removes both suffixes, so "logs.tar.gz" gives "logs"; otherwise
        // everything from the last dot goes, so "photos.zip" gives "photos".
        if (formatType == FORMAT_TAR_GZIP) {
          extPos = filename.toUpperCase().lastIndexOf(".TAR.GZ");
        } else {
          extPos = filename.lastIndexOf(".");
        }

        // When the last dot is the first character, as in ".zip", "apple" is used as the folder
        // name. With no dot at all (-1) the full name is kept.
        if (extPos == 0) {
          filename = "apple";
        } else if (extPos > 0) {
          filename = filename.substring(0, extPos);
        }

        String destPath = workDir + filename;
        File dfile = new File(destPath);
        // An existing folder gets the first free " (N)" suffix, for example "photos (1)" and then
        // "photos (2)". If every suffix up to 99999 is taken, the plain name is kept.
        if (dfile.exists()) {
          for (int index = 1; index < 100000; index++) {
            File folder = new File(destPath + " (" + index + ")");
            if (!folder.exists()) {
              destPath += " (" + index + ")";
              break;
            }
          }
        }

        // The trailing separator is needed because every helper builds output paths as destPath
        // plus the entry name.
        destPath = destPath + File.separator;

        progressText = "[" + (i + 1) + "/" + items.length + "]  " + source.getName();
        // This update shows the "[i/n] name" line before any entry counts start.
        publishProgress();
        boolean extractOk = false;
        switch (formatType) {
        case FORMAT_ZIP:
          // From Android N the shared extractZip is used. Older versions use the Commons Compress
          // ZipFile below, reading data through java.util.zip when both listings agree.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            extractOk = extractZip(path, destPath);
          } else {
            org.apache.commons.compress.archivers.zip.ZipFile zipIn = null;
            ZipFile zipp = null;
            try {
              List files = null;
              try {
                // Commons Compress is opened with EUC-KR names and Unicode extra fields honoured;
                // if that throws, it is reopened with UTF8.
                zipIn = new org.apache.commons.compress.archivers.zip.ZipFile(new File(path), "euc-kr", true);
                files = Collections.list(zipIn.getEntries());
              } catch (Exception ex) {
                zipIn = new org.apache.commons.compress.archivers.zip.ZipFile(new File(path), "UTF8");
                files = Collections.list(zipIn.getEntries());
              }

              totalCount = files.size();
              doneCount = 0;

              // Read through java.util.zip only if its entries match the stream reader's entries
              ZipEntry zipEntry = null;
              List pentries = null;
              // java.util.zip is used for reading only when both listings agree, index by index,
              // on the directory flag and the size. A mismatch, a shorter java.util.zip listing or
              // any exception closes it and leaves zipp and zipEntry null, so every entry is then
              // read through zipIn.getInputStream(zentry) instead.
              try {
                zipp = new ZipFile(path);
                pentries = Collections.list(zipp.entries());
                boolean usedRandomAccess = true;
                for (int pi = 0; pi < totalCount; pi++) {
                  ZipArchiveEntry zentry = (ZipArchiveEntry) files.get(pi);
                  zipEntry = (ZipEntry) pentries.get(pi);
                  if ((zentry.isDirectory() != zipEntry.isDirectory()
                      || zentry.getSize() != zipEntry.getSize())) {
                    usedRandomAccess = false;
                    break; // inconsistent!! use forward pass
                  }
                }

                if (!usedRandomAccess) {
                  zipp.close();
                  pentries = null;
                  zipp  = null;
                  zipEntry = null;
                }
              } catch (Exception ex) {
                if (zipp != null) {
                  try {
                    zipp.close();
                  } catch (Exception ex2) {}
                }
                pentries = null;
                zipp = null;
                zipEntry = null;
              }

              // This loop mirrors extractZip: the same leading-separator removal, containment
              // check, target preparation, writer choice, media scan and counting.
              for (int index = 0; index < totalCount; index++) {
                // Check for task cancellation request
                if (cancelled) {
                  break;
                }

                ZipArchiveEntry zentry = (ZipArchiveEntry) files.get(index);
                if (pentries != null) {
                  zipEntry = (ZipEntry) pentries.get(index);
                }

                String extractName = zentry.getName();
                if (extractName.startsWith(File.separator)) {
                  extractName = extractName.substring(1);
                }

                String currentFile = destPath + extractName;
                File file = new File(currentFile);
                if (!isInsideDir(file, destPath)) {
                  continue;
                }
                boolean deleted = true;
                if (!zentry.isDirectory()) {
                  if (file.exists()) {
                    deleted = FileOps.deleteTree(activity, file);
                  } else {
                    String parent = file.getParent();
                    if (parent != null) {
                      File parentDir = new File(parent);
                      deleted = !parentDir.exists()
                          ? FileOps.makeDirectories(activity, parentDir) : true;
                    } else {
                      deleted = true;
                    }
                  }
                  if (!deleted) {
                    errorCode = R.string.io_error_file;
                    break;
                  }
                  OutputStream writer = null;
                  if (AppUtils.isLollipop() && AppUtils.isUnderRootPath(file.getAbsolutePath())) {
                    DocumentFile docFile = FileOps
                        .getDocumentFile(this.activity, file, false);
                    if (docFile == null) {
                      errorCode = R.string.io_error_file;
                      break;
                    }
                    ContentResolver ctRev = activity.getContentResolver();
                    writer = ctRev.openOutputStream(docFile.getUri());
                  } else {
                    writer = new FileOutputStream(file);
                  }

                  // Data comes from java.util.zip when the comparison above kept zipp; otherwise
                  // it comes from the Commons Compress entry.
                  try (InputStream in = zipp != null && zipEntry != null
                      ? zipp.getInputStream(zipEntry) : zipIn.getInputStream(zentry)) {
                    int bytesReaded;
                    while ((bytesReaded = in.read(buffer)) != -1) {
                      writer.write(buffer, 0, bytesReaded);
                    }
                  } finally {
                    if (writer != null) {
                      writer.close();
                    }
                  }
                  Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE",
                      Uri.parse("file://" + currentFile));
                  activity.sendBroadcast(intent);
                } else if (!file.exists()) {
                  deleted = FileOps.makeDirectories(activity, file);
                }

                if (deleted) {
                  ++doneCount;
                }
                publishProgress();
              }

              // An exception while copying skips this line, so extractOk stays false.
              extractOk = !cancelled && errorCode == -1;
            } catch (IOException e1) {
              e1.printStackTrace();
            } catch (Exception e1) {
              e1.printStackTrace();
            }
            // Both readers are closed after the catches, so they are released on success and
            // failure alike.
            if (zipIn != null) {
              try {
                zipIn.close();
              } catch (IOException e1) {
                e1.printStackTrace();
              }
            }
            if (zipp != null) {
              try {
                zipp.close();
              } catch (IOException e1) {
                e1.printStackTrace();
              }
            }
          }
          break;
        case FORMAT_RAR:
          extractOk = extractRar(path, destPath);
          break;
        case FORMAT_7Z:
          extractOk = extract7z(path, destPath);
          break;
        case FORMAT_TAR:
        case FORMAT_TAR_GZIP:
          extractOk = extractTar(formatType, path, destPath);
          break;
        // formatOf values 3 and 255 land here. The folder name has already been chosen but no
        // extraction runs, so the item counts as failed.
        default:
          extractOk = false;
          break;
        }

        // Any helper error ends the batch: later items are not attempted, and their results slots
        // stay null.
        if (errorCode != -1) {
          return null;
        }
        // A folder result is recorded whenever destPath exists, even after a failed extraction,
        // but successFlags[i] becomes true only when extractOk holds.
        results[i] = null;
        File extractedDirect = new File(destPath);
        if (extractedDirect.exists()) {
          results[i] = new FileItem();
          results[i].isFile = false;
          results[i].kind  = 1;
          results[i].name = extractedDirect.getName();
          results[i].lastModified = extractedDirect.lastModified();
          if (extractOk) {
            successFlags[i] = true;
          }
        }
        // Cancellation is checked after the item is recorded, so a partly extracted folder still
        // appears in results.
        if (cancelled) {
          return null;
        }
      }
    } else if (mode == MODE_COMPRESS_FILES) {
      // ---- Compress files to archive ----
      String compfileExt = useWtz ? EXT_WTZ : EXT_ZIP;
      // With combineFolders and at least two items, each folder gets its own archive in workDir,
      // named after that folder.
      if (combineFolders && items.length >= 2) {
        // tresults fills from the front, so its first resultsCount elements are the created
        // archives; they are then copied into an array of exactly that length.
        FileItem[] tresults = new FileItem[items.length];
        int resultsCount = 0;
        // Files are skipped. Each remaining item is opened as a folder,
        // and its contents are packed into an archive named after it. Empty or unlistable folders
        // are skipped without an error.
        for (int i = 0; i < items.length; i++) {
          tresults[i] = null;
          if (items[i].isFile) {
            continue;
          }
          // rootPath is the folder itself, so entry names are relative to its inside: "x.txt"
          // inside folder "a" is stored as "x.txt".
          String  outCompFile = uniqueOutputPath(workDir, items[i].name, compfileExt);
          String  rootPath = workDir + items[i].name + File.separator;
          File[]  files = new File(rootPath).listFiles();
          if (files != null && files.length > 0) {
            boolean ok = packFiles(files, rootPath, outCompFile);
            if (ok) {
              File compFile = new File(outCompFile);
              if (compFile.exists()) {
                tresults[resultsCount] = new FileItem();
                tresults[resultsCount].name = compFile.getName();
                tresults[resultsCount].kind = 4;
                tresults[resultsCount].isFile = true;
                tresults[resultsCount].size = compFile.length();
                tresults[resultsCount].lastModified = compFile.lastModified();
                ++resultsCount;
                Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.parse("file://" + outCompFile));
                activity.sendBroadcast(intent);
              }
            } else {
              File compFile = new File(outCompFile);
              FileOps.deleteTree(activity, compFile);
            }
          }
        }
        // With no archive made, results becomes a one-element array holding null. The listener
        // still runs, and onPostExecute shows the error toast.
        if (resultsCount == 0) {
          errorCode = R.string.io_error_compress;
          results = new FileItem[1];
          return null;
        }
        results = new FileItem[resultsCount];
        for (int i = 0; i < resultsCount; i++) {
          results[i] = tresults[i];
        }
        return null;
      }

      // Single-archive path: results always has exactly one slot here.
      results = new FileItem[1];
      String outCompFile = null;
      File[] files = null;
      // For one folder, the archive is named after it and workDir moves inside it, so entries are
      // stored relative to the folder's contents. Otherwise, items "a.txt" and "b" in "/d/docs/"
      // go into "/d/docs/docs.zip" under their own names.
      if (items.length == 1 && !items[0].isFile) {
        outCompFile = uniqueOutputPath(workDir, items[0].name, compfileExt);

        String rootPath = workDir + items[0].name + File.separator;
        workDir = rootPath;
        files = new File(rootPath).listFiles();
        // An empty or unlistable folder fails with io_error_task before any output file is
        // created.
        if (files == null || files.length <= 0) {
          errorCode = R.string.io_error_task;
          return null;
        }
      } else {
        outCompFile = uniqueOutputPath(workDir, null, compfileExt);

        files = new File[items.length];
        for (int i = 0; i < items.length; i++) {
          files[i] = new File(workDir + items[i].name);
        }
      }

      boolean ok = packFiles(files, workDir, outCompFile);
      if (ok) {
        File compFile = new File(outCompFile);
        if (compFile.exists()) {
          results[0] = new FileItem();
          results[0].name = compFile.getName();
          results[0].kind = 4;
          results[0].isFile = true;
          results[0].size = compFile.length();
          results[0].lastModified = compFile.lastModified();
          Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE",
              Uri.parse("file://" + outCompFile));
          activity.sendBroadcast(intent);
        } else {
          errorCode = R.string.io_error_compress;
        }
      } else {
        File compFile = new File(outCompFile);
        FileOps.deleteTree(activity, compFile);
        errorCode = R.string.io_error_compress;
      }
    }
    return null;
  }

  /**
   * Runs on the UI thread after doInBackground. It closes the dialog, hands results to the
   * listener, and then reports either the error or a summary for the mode.
   */
  @Override
  public void onPostExecute(Object result) {
    super.onPostExecute(result);
    if (progressDialog != null) {
      try {
        // The keep-screen-on flag added in onPreExecute is cleared before dismissal. Failures here
        // are ignored so that reporting still happens.
        progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        progressDialog.dismiss();
      } catch (Exception e) {}
    }

    if (listener == null) {
      return;
    }
    // The listener runs before the cancel check, so a cancelled run still delivers the results it
    // has. rootDir is passed because compression may have moved workDir into a folder.
    if (results != null) {
      listener.onComplete(mode, rootDir, results, null);
    }
    if (cancelled) {
      return;
    }
    // A set errorCode replaces the mode summary with a short toast of that string resource.
    if (errorCode != -1) {
      activity.showResToastFor(errorCode, Toast.LENGTH_SHORT);
    } else if (mode == MODE_COMPRESS_FILES) {
      // One archive produces a message naming it. Several archives, from combineFolders, produce a
      // count followed by one name per line.
      if (results != null && results[0] != null) {
        if (results.length == 1) {
          String notice = String.format(activity.getResources().getString(R.string.msg_archive_created), results[0].name);
          AlertDialog.Builder builder = new AlertDialog.Builder(this.activity).setTitle(R.string.title_compress_result);
          builder.setMessage(notice);
          builder.setPositiveButton(R.string.ok, null);
          builder.create().show();
        } else {
          String notice = String.format(activity.getResources().getString(R.string.msg_archives_created),
              results.length);
          for (int i = 0; i < results.length; i++) {
            notice = notice + "\n" + results[i].name;
          }
          AlertDialog.Builder builder = new AlertDialog.Builder(this.activity).setTitle(R.string.title_compress_result);
          builder.setMessage(notice);
          builder.setPositiveButton(R.string.ok, null);
          builder.create().show();
        }
      }
    } else if (mode == MODE_DECOMPRESS_FILES) {
      // total counts items whose flag is false, including sources skipped as missing. Flags [true,
      // false, true] give total 1, the failure header, and one [Success] or [Fail] line per item.
      boolean allDecompressed = true;
      int total = 0;
      for (int i = 0; i < successFlags.length; i++) {
        if (!successFlags[i]) {
          ++total;
          allDecompressed = false;
        }
      }

      String notice = null;
      if (allDecompressed) {
        notice = String.format(activity.getResources().getString(R.string.msg_archives_extracted), items.length) + "\n";
      } else {
        notice = String.format(activity.getResources().getString(R.string.msg_fail_archive_extract), total) + "\n";
      }

      for (int i = 0; i < successFlags.length; i++) {
        if (successFlags[i]) {
          notice = notice + "\n[Success] " + items[i].name;
        } else {
          notice = notice + "\n[Fail] " + items[i].name;
        }
      }

      AlertDialog.Builder builder = new AlertDialog.Builder(this.activity).setTitle(R.string.title_extract_result);
      builder.setMessage(notice);
      builder.setPositiveButton(R.string.ok, null);
      builder.create().show();
    } else if (mode == MODE_EXTRACT_SINGLE) {
      if (results != null && results[0] != null) {
        String notice = String.format(activity.getResources().getString(R.string.msg_archive_created), results[0].name);
        activity.showTextToastFor(notice, Toast.LENGTH_SHORT);
      }
    }
  }

  /**
   * Runs on the UI thread before doInBackground. It picks the dialog title by mode, creates the
   * decompress destination when needed, and opens a progress dialog that keeps the screen on.
   */
  @Override
  public void onPreExecute() {
    super.onPreExecute();
    int title = R.string.dialog_progress_working;
    if (mode == MODE_DECOMPRESS_FILES) {
      title = R.string.dialog_title_extract;
    } else if (mode == MODE_EXTRACT_SINGLE) {
      title = R.string.dialog_title_extract_n_compress;
    }

    // Only decompress mode creates workDir here. A failure sets errorCode and ready to false, so
    // no dialog opens, doInBackground returns at once, and onPostExecute shows the error.
    if (mode == MODE_DECOMPRESS_FILES) {
      File oFile = new File(workDir);
      if (!oFile.exists()) {
        boolean created = FileOps.makeDirectories(activity, oFile);
        if (!created) {
          errorCode = R.string.io_error_file;
          ready = false;
          return;
        }
      }
    }

    if (ready) {
      progressDialog = new LoadingDialog(activity);
      // setCancelable(false) stops the back key and outside touches from cancelling; cancelled
      // becomes true only when the cancel listener below fires.
      progressDialog.setCancelable(false);
      progressDialog.message = "Loading...";
      TextView messageView = progressDialog.messageView;
      if (messageView != null) {
        messageView.setText("Loading...");
      }
      progressDialog.setTitle(title);
      progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
          cancelled = true;
        }
      });
      progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      progressDialog.show();
    }
  }

  /**
   * Runs on the UI thread for each publishProgress call and rebuilds the dialog line from
   * progressText plus a suffix taken from the shared counters.
   */
  @Override
  public void onProgressUpdate(Object[] values) {
    super.onProgressUpdate(values);
    if (progressDialog != null) {
      String percent = "";
      // TAR.GZ archives are not counted ahead of time (totalCount stays 0), so decompressing them
      // shows the number of items done instead of a percentage.
      if (mode == MODE_DECOMPRESS_FILES
          && formatType == FORMAT_TAR_GZIP) {
        percent = "  " + doneCount + " item created.";
      } else {
        // Compress mode adds no suffix. Other modes use integer math, so 3 of 8 entries gives
        // 3*100/8 = 37%; totalCount 0 adds nothing.
        if (mode != MODE_COMPRESS_FILES && totalCount > 0) {
          try {
            percent = "  " + doneCount * 100 / totalCount + "%";
          } catch (Exception e) {}
        }
      }

      progressDialog.setProgressText(progressText + percent);
    }
  }

  /** Stores the inputs and starts the task */
  public final void startExtraction(FileItem[] files, String destDir, CompletionListener listener) {
    // workDir gets a trailing separator because every path is built by string concatenation: "/d"
    // becomes "/d/", so outputs go to "/d/a.zip" rather than "/da.zip". execute must be called on
    // the UI thread, once per task.
    this.listener = listener;
    this.items = files;
    rootDir = destDir;
    workDir = rootDir;
    if (!workDir.endsWith(File.separator)) {
      workDir += File.separator;
    }
    this.execute();
  }

  // --- Helpers ---

  /** Returns true if file resolves to a location inside the folder dirPath */
  private static boolean isInsideDir(File file, String dirPath) {
    // Canonical paths resolve ".", ".." and symbolic links. With destPath "/d/out/", the entry
    // "../x.txt" becomes "/d/x.txt" and is rejected, and appending the separator also rejects a
    // sibling such as "/d/outer/x". A path that cannot be resolved counts as outside.
    try {
      String base = new File(dirPath).getCanonicalPath();
      String target = file.getCanonicalPath();
      return target.equals(base) || target.startsWith(base + File.separator);
    } catch (IOException e) {
      return false;
    }
  }

  /** Returns a unique output path by appending (N) suffixes if needed */
  public final String uniqueOutputPath(String workDir, String baseName, String ext) {
    // A null baseName uses workDir's last path component, so "/d/docs/" gives "/d/docs/docs". If
    // "/d/pics.zip" exists but "/d/pics (1).zip" does not, the result is "/d/pics (1).zip". After
    // 99999 taken suffixes the plain path is returned.
    String outCompFile = baseName != null
        ? workDir + baseName
        : workDir + new File(workDir).getName();
    if (new File(outCompFile + "." + ext).exists()) {
      for (int index = 1; index < 100000; index++) {
        if (!new File(outCompFile + " (" + index + ")." + ext).exists()) {
          outCompFile += " (" + index + ")";
          break;
        }
      }
    }
    return outCompFile + "." + ext;
  }

  /** Packs files into a zip archive */
  public final boolean packFiles(File[] files, String rootPath, String outCompFile) {
    // Returns false after any exception or cancellation, and also when the output cannot be
    // opened, in which case errorCode is set to io_error_file. Callers delete the output file when
    // the result is false.
    boolean ok = true;
    ZipOutputStream out = null;
    try {
      OutputStream srv = null;
      // Write through a document file when the target path requires it
      if (AppUtils.isLollipop()
          && AppUtils.isUnderRootPath(outCompFile)
          && FileOps.loadTreeUri(activity)) {
        DocumentFile docFile = FileOps.getDocumentFile(activity, new File(outCompFile), false);
        if (docFile == null) {
          errorCode = R.string.io_error_file;
          return false;
        }
        ContentResolver ctRev = activity.getContentResolver();
        srv = ctRev.openOutputStream(docFile.getUri());
      } else {
        // createNewFile fails when the path already exists, so an existing file is never
        // overwritten; uniqueOutputPath picks a free name before this.
        boolean created = new File(outCompFile).createNewFile();
        if (!created) {
          errorCode = R.string.io_error_file;
          return false;
        }
        srv = new FileOutputStream(outCompFile);
      }

      // totalCount is set to 0 because files are not counted ahead, which makes onProgressUpdate
      // omit the percentage.
      out = new ZipOutputStream(new BufferedOutputStream(srv));
      totalCount = 0;
      for (int i = 0; i < files.length; i++) {
        if (cancelled) {
          break;
        }
        // The child path is rebuilt from rootPath and the file name, so every element of files
        // must sit directly inside rootPath for its entry name to come out right.
        addToZip(rootPath, rootPath + files[i].getName(), out);
      }

      ok = !cancelled;
    } catch (Exception e1) {
      ok = false;
    }
    // Closing the zip stream writes the archive's central directory and closes the underlying
    // output. It runs on both success and failure.
    if (out != null) {
      try {
        out.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return ok;
  }

  /** Recursively adds files/directories to a zip output stream */
  public final void addToZip(String rootPath, String path, ZipOutputStream out) throws IOException {
    // Entry names are the absolute path with the length of rootPath cut off, so rootPath must be
    // an absolute prefix ending in a separator. With rootPath "/d/pics/", the file
    // "/d/pics/trip/a.jpg" gives "trip/a.jpg".
    File file = new File(path);
    if (!file.exists()) {
      return;
    }

    String entryPath = null;
    File[] files = null;
    if (file.isDirectory()) {
      files = file.listFiles();
      // Only a folder with no listed children gets its own entry, named with a trailing separator,
      // so that it survives in the archive; non-empty folders are implied by their files' paths.
      if (files == null || files.length <= 0) {
        entryPath = file.getAbsolutePath().substring(rootPath.length()) + File.separator;
        progressText = "Compressing  " + entryPath;
        publishProgress();

        ZipEntry zipEntry = new ZipEntry(entryPath);
        out.putNextEntry(zipEntry);
      }
    } else {
      files = new File[1];
      files[0] = file;
    }

    // Recursion is depth-first in listFiles order. The cancel check stops the current level, and
    // each caller's loop stops at its next check.
    for (int i = 0; i < files.length; i++) {
      if (cancelled) {
        break;
      }
      if (!files[i].exists()) {
        continue;
      }
      if (files[i].isDirectory()) {
        addToZip(rootPath, files[i].getAbsolutePath(), out);
      } else {
        // The input is buffered at 102400 bytes, matching buffer. The finally closes it only when
        // copying threw before the explicit close.
        BufferedInputStream origin = new BufferedInputStream(new FileInputStream(files[i]), 102400);
        try {
          entryPath = files[i].getAbsolutePath().substring(rootPath.length());
          progressText = "Compressing  " + entryPath;
          publishProgress();
          ZipEntry entry = new ZipEntry(entryPath);
          out.putNextEntry(entry);

          int byteReaded;
          while ((byteReaded = origin.read(buffer, 0, 102400)) != -1) {
            out.write(buffer, 0, byteReaded);
          }

          origin.close();
          origin = null;
        } finally {
          if (origin != null) {
            origin.close();
          }
        }
      }
    }
  }

  // ---- Archive format extraction helpers ----

  /** Extracts a RAR archive to destPath with per-entry progress */
  public final boolean extractRar(String filePath, String destPath) {
    // Entries come from the header list returned by getFileHeaders, so totalCount is known before
    // copying starts.
    boolean success = false;
    Archive rar = null;
    try {
      List entries = null;
      File inFile = new File(filePath);
      rar = new Archive(inFile);
      entries = (List) rar.getFileHeaders();

      totalCount = entries.size();
      doneCount = 0;
      for (int i = 0; i < entries.size(); i++) {
        // Check for task cancellation request
        if (cancelled) {
          break;
        }

        FileHeader header = (FileHeader) entries.get(i);
        if (header == null) {
          continue;
        }

        String currentFile = header.getFileNameString();
        if (currentFile.isEmpty()) {
          currentFile = header.getFileNameW();
        }
        // Backslashes in RAR names become the platform separator before the containment check, so
        // "dir\a.txt" is written as "dir/a.txt" under destPath.
        currentFile = destPath + currentFile.replaceAll("\\\\", File.separator);
        File file = new File(currentFile);
        if (!isInsideDir(file, destPath)) {
          continue;
        }
        // Unlike the other extractors this starts as false, but every branch below assigns it
        // before it is read.
        boolean deleted = false;
        if (!header.isDirectory()) {
          if (file.exists()) {
            deleted = FileOps.deleteTree(this.activity, file);
          } else {
            String parent = file.getParent();
            if (parent != null) {
              File parentDir = new File(parent);
              deleted = !parentDir.exists()
                  ? FileOps.makeDirectories(this.activity, parentDir) : true;
            } else {
              deleted = true;
            }
          }

          if (!deleted) {
            errorCode = R.string.io_error_file;
            break;
          }
          OutputStream writer = null;
          if (AppUtils.isLollipop() && AppUtils.isUnderRootPath(file.getAbsolutePath())) {
            DocumentFile docFile = FileOps
                .getDocumentFile(this.activity, file, false);
            if (docFile == null) {
              errorCode = R.string.io_error_file;
              break;
            }
            ContentResolver ctRev = activity.getContentResolver();
            writer = ctRev.openOutputStream(docFile.getUri());
          } else {
            writer = new FileOutputStream(file);
          }

          try {
            // Junrar decodes the entry straight into the writer. The writer is closed in the
            // finally even when decoding throws, and a RarException or IOException then ends
            // extraction through the catches.
            rar.extractFile(header, writer);
          } finally {
            if (writer != null) {
              writer.close();
            }
          }

          Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE",
              Uri.parse("file://" + currentFile));
          this.activity.sendBroadcast(intent);
        } else {
          // Directory headers count as done whether the folder already existed or was just
          // created.
          deleted = !file.exists() ? FileOps.makeDirectories(this.activity, file) : true;
        }
        if (deleted) {
          ++doneCount;
        }
        publishProgress();
      }

      if (!cancelled && errorCode == -1) {
        success = true;
      }
    } catch (RarException e1) {
      e1.printStackTrace();
    } catch (IOException e1) {
      e1.printStackTrace();
    }
    if (rar != null) {
      try {
        rar.close();
      } catch (IOException e1) {
        e1.printStackTrace();
      }
    }
    return success;
  }

  /** Extracts a 7z archive to destPath with per-entry progress */
  public final boolean extract7z(String filePath, String destPath) {
    // deleted is declared outside the loop but reset for each entry, so one entry's result never
    // carries over to the next.
    boolean deleted = true;
    boolean success = false;
    SevenZFile in = null;
    try {
      in = new SevenZFile(new File(filePath));

      totalCount = 0;
      // getEntries lists every entry up front to set totalCount for the percentage; getNextEntry
      // then walks the same entries in order.
      for (SevenZArchiveEntry counted : in.getEntries()) {
        ++totalCount;
      }
      doneCount = 0;
      SevenZArchiveEntry entry;
      while ((entry = in.getNextEntry()) != null) {
        // Check for task cancellation request
        if (cancelled) {
          break;
        }

        String extractName = entry.getName();
        if (extractName.startsWith(File.separator)) {
          extractName = extractName.substring(1);
        }

        String currentFile = destPath + extractName;
        File file = new File(currentFile);
        if (!isInsideDir(file, destPath)) {
          continue;
        }
        deleted = true;
        if (!entry.isDirectory()) {
          if (file.exists()) {
            deleted = FileOps.deleteTree(this.activity, file);
          } else {
            String parent = file.getParent();
            if (parent != null) {
              File parentDir = new File(parent);
              deleted = !parentDir.exists()
                  ? FileOps.makeDirectories(this.activity, parentDir) : true;
            } else {
              deleted = true;
            }
          }

          if (!deleted) {
            errorCode = R.string.io_error_file;
            break;
          }
          OutputStream writer = null;
          if (AppUtils.isLollipop()
              && AppUtils.isUnderRootPath(file.getAbsolutePath())) {
            DocumentFile docFile = FileOps
                .getDocumentFile(this.activity, file, false);
            if (docFile == null) {
              errorCode = R.string.io_error_file;
              break;
            }
            ContentResolver ctRev = activity.getContentResolver();
            writer = ctRev.openOutputStream(docFile.getUri());
          } else {
            writer = new FileOutputStream(file);
          }

          try {
            int bytesReaded;
            // in.read returns data of the entry last returned by getNextEntry, so each entry's
            // data must be copied before moving to the next one.
            while ((bytesReaded = in.read(buffer, 0, buffer.length)) != -1) {
              writer.write(buffer, 0, bytesReaded);
            }
          } finally {
            if (writer != null) {
              writer.close();
            }
          }

          // In single mode the files are temporary and are repacked later, so they are not
          // announced to the media scanner.
          if (mode != MODE_EXTRACT_SINGLE) {
            Intent intent = new Intent(
                "android.intent.action.MEDIA_SCANNER_SCAN_FILE",
                Uri.parse("file://" + currentFile));
            this.activity.sendBroadcast(intent);
          }
        } else if (!file.exists()) {
          deleted = FileOps.makeDirectories(this.activity, file);
        }

        if (deleted) {
          ++doneCount;
        }
        publishProgress();
      }

      if (!cancelled && errorCode == -1) {
        success = true;
      }
    } catch (IOException e1) {
      e1.printStackTrace();
    } catch (Exception e2) {
      e2.printStackTrace();
    }
    if (in != null) {
      try {
        in.close();
        in = null;
      } catch (IOException e2) {
        e2.printStackTrace();
      }
    }
    return success;
  }

  /** Extracts a TAR or TAR.GZ archive to destPath with per-entry progress */
  public final boolean extractTar(int kind, String filePath, String destPath) {
    boolean deleted = true;
    boolean success = false;
    TarArchiveInputStream in = null;
    try {
      totalCount = 0;
      doneCount = 0;
      // Plain TAR is counted by a full pass over a separate stream, which is then closed. TAR.GZ
      // is not counted, so totalCount stays 0 and progress shows a count of items done.
      if (kind == FORMAT_TAR) {
        in = new TarArchiveInputStream(new FileInputStream(filePath));
        while (in.getNextTarEntry() != null) {
          ++totalCount;
        }
        in.close();
      }
      TarArchiveEntry entry = null;
      if (kind == FORMAT_TAR_GZIP) {
        InputStream tempGzip = new GzipCompressorInputStream(new FileInputStream(filePath));
        in = new TarArchiveInputStream(tempGzip);
      } else {
        in = new TarArchiveInputStream(new FileInputStream(filePath));
      }

      while ((entry = in.getNextTarEntry()) != null) {
        // Check for task cancellation request
        if (cancelled) {
          break;
        }

        String extractName = entry.getName();
        if (extractName.startsWith(File.separator)) {
          extractName = extractName.substring(1);
        }

        String currentFile = destPath + extractName;
        File file = new File(currentFile);
        if (!isInsideDir(file, destPath)) {
          continue;
        }
        // Entries whose path contains "/._" are neither written nor treated as failures: deleted
        // stays true, so they still count toward doneCount. The check needs a slash before "._",
        // so a top-level "._a" is still written. Directory entries are created if missing and
        // counted.
        deleted = true;
        if (entry.isDirectory()) {
          if (!file.exists()) {
            deleted = FileOps.makeDirectories(this.activity, file);
          } else {
            deleted = true;
          }
        } else if (!extractName.contains("/._")) {
          if (file.exists()) {
            deleted = FileOps.deleteTree(this.activity, file);
          } else {
            String parent = file.getParent();
            if (parent != null) {
              File parentDir = new File(parent);
              deleted = !parentDir.exists()
                  ? FileOps.makeDirectories(this.activity, parentDir) : true;
            } else {
              deleted = true;
            }
          }

          if (!deleted) {
            errorCode = R.string.io_error_file;
            break;
          }
          OutputStream writer = null;
          if (AppUtils.isLollipop() && AppUtils.isUnderRootPath(file.getAbsolutePath())) {
            DocumentFile docFile = FileOps.getDocumentFile(this.activity, file, false);
            if (docFile == null) {
              errorCode = R.string.io_error_file;
              break;
            }
            ContentResolver ctRev = activity.getContentResolver();
            writer = ctRev.openOutputStream(docFile.getUri());
          } else {
            writer = new FileOutputStream(file);
          }

          try {
            int bytesReaded;
            // TarArchiveInputStream.read returns -1 at the end of the current entry, which bounds
            // each copy.
            while ((bytesReaded = in.read(buffer)) != -1) {
              writer.write(buffer, 0, bytesReaded);
            }
          } finally {
            if (writer != null) {
              writer.close();
            }
          }

          if (mode != MODE_EXTRACT_SINGLE) {
            Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE",
                Uri.parse("file://" + currentFile));
            this.activity.sendBroadcast(intent);
          }
        }
        if (deleted) {
          ++doneCount;
        }
        publishProgress();
      }

      // Success needs both no cancellation and an untouched errorCode; an exception skips this
      // line and leaves success false.
      if (cancelled || errorCode != -1) {
        success = false;
      } else {
        success = true;
      }
    } catch (IOException e1) {
      e1.printStackTrace();
    } catch (Exception e1) {
      e1.printStackTrace();
    }
    if (in != null) {
      try {
        in.close();
        in = null;
      } catch (IOException e1) {
        e1.printStackTrace();
      }
    }
    return success;
  }

}
