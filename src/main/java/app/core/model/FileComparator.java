/*
 * Orders java.io.File objects for a listing: directories always come before files, and within each
 * group sortMode picks the key. Mode 1 is reverse name order, 2 and 3 are size ascending and
 * descending, 4 and 5 are modification time ascending and descending, and any other value falls
 * back to the inherited NaturalOrderComparator comparison of names.
 */
package app.core.model;

import app.core.NaturalOrderComparator;

import java.io.File;

public class FileComparator extends NaturalOrderComparator {
    public int sortMode = 0;

    public FileComparator(int sortMode2) {
        this.sortMode = sortMode2;
    }

    /**
     * Casts both arguments to File; a failed cast or other exception is printed and the method
     * returns the result held by then, 0 or the ±1 from the directory check. Example: in mode 3,
     * files of 500 and 200 bytes give -1, so the larger sorts first.
     */
    @Override
    public int compare(Object objLhs, Object objRhs) {
        int result = 0;
        try {
            if (((File) objLhs).isFile() && ((File) objRhs).isDirectory()) {
                result = 1;
            } else if (((File) objLhs).isDirectory() && ((File) objRhs).isFile()) {
                result = -1;
            }
            if (result == 0) {
                File lhs = (File) objLhs;
                File lhs2 = (File) objRhs;
                int i = this.sortMode;
                if (i != 1) {
                    if (i != 2) {
                        if (i != 3) {
                            if (i != 4) {
                                if (i != 5) {
                                    return super.compare(lhs.getName(), lhs2.getName());
                                }
                                if (lhs.lastModified() > lhs2.lastModified()) {
                                    return -1;
                                }
                                return lhs.lastModified() == lhs2.lastModified() ? 0 : 1;
                            } else if (lhs.lastModified() < lhs2.lastModified()) {
                                return -1;
                            } else {
                                return lhs.lastModified() == lhs2.lastModified() ? 0 : 1;
                            }
                        } else if (lhs.length() > lhs2.length()) {
                            return -1;
                        } else {
                            return lhs.length() == lhs2.length() ? 0 : 1;
                        }
                    } else if (lhs.length() < lhs2.length()) {
                        return -1;
                    } else {
                        return lhs.length() == lhs2.length() ? 0 : 1;
                    }
                } else {
                    result = super.compare(lhs.getName(), lhs2.getName()) * -1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
