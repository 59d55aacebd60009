package app.core;

// One web-novel entry of the recent-files history: the book and chapter that were read.
public class NovelHistory {
    public int type;
    public int bookId;
    public String bookTitle;
    public int chapterNo;
    public String chapterTitle;
}
