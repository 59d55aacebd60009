package app.core;

/**
 * One row of the recent list (table recentlist): number is the row's no column, pageCount its
 * totalpage, index its currentpage and type its ftype (2 a text file, 20 an archive entry, 3 and
 * 4 image folders and archives, 5 a web novel).
 */
public class RecentEntry {
    public String number;
    public String path;
    public String position;
    public String date;
    public int pageCount;
    public int index;
    public int type;
    public boolean selected;
    public String name;
    public String label;
    public String key;
    public String numberText;
}
