/*
 * Plain record describing one listed entry, sortable by its natural order.
 */
package app.core.model;

public class FileItem implements Comparable {
    public String name;
    public int kind;
    public boolean isFile;
    public boolean isLink;
    public long size;
    public boolean readable;
    public boolean writable;
    public long lastModified;

    /**
     * Directories (isFile false) sort before files; two entries of the same kind compare by
     * lower-cased name, so "b" follows "A".
     */
    @Override
    public int compareTo(Object objOther) {
        FileItem other = (FileItem) objOther;
        if (this.isFile == other.isFile) {
            return name.toLowerCase().compareTo(other.name.toLowerCase());
        } else if (!this.isFile && other.isFile) {
            return -1;
        } else if (!this.isFile || other.isFile) {
            return 0;
        } else {
            return 1;
        }
    }
}
