/*
 * Sorts FileItem records purely by the chosen sortMode, without putting directories first. Modes
 * match FileComparator: 1 is reverse name, 2 and 3 are size up and down, 4 and 5 are lastModified
 * up and down, and others use the inherited name comparison.
 */
package app.core.model;

import app.core.NaturalOrderComparator;

public class FileItemComparator extends NaturalOrderComparator {
    public int sortMode = 2;

    public FileItemComparator(int sortMode) {
        this.sortMode = sortMode;
    }

    /**
     * Reads the size and lastModified fields held in the records rather than the file system.
     * Example: in mode 5, lastModified 2000 against 1000 returns -1, so the newer item comes
     * first; equal values return 0. On a cast failure the exception is printed and 0 is returned.
     */
    @Override
    public int compare(Object objLhs, Object objRhs) {
        int result = 0;
        try {
            FileItem lhs = (FileItem) objLhs;
            FileItem lhs2 = (FileItem) objRhs;
            int i = this.sortMode;
            if (i != 1) {
                if (i != 2) {
                    if (i != 3) {
                        if (i != 4) {
                            if (i != 5) {
                                return super.compare(lhs.name, lhs2.name);
                            }
                            if (lhs.lastModified <= lhs2.lastModified) {
                                return lhs.lastModified == lhs2.lastModified ? 0 : 1;
                            }
                            return -1;
                        } else if (lhs.lastModified < lhs2.lastModified) {
                            return -1;
                        } else {
                            return lhs.lastModified == lhs2.lastModified ? 0 : 1;
                        }
                    } else if (lhs.size <= lhs2.size) {
                        return lhs.size == lhs2.size ? 0 : 1;
                    } else {
                        return -1;
                    }
                } else if (lhs.size < lhs2.size) {
                    return -1;
                } else {
                    return lhs.size == lhs2.size ? 0 : 1;
                }
            } else {
                result = super.compare(lhs.name, lhs2.name) * -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
