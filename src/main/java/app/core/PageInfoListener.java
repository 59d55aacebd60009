package app.core;

/**
 * Simple interface used to notify users of the current image position.
 *
 */
public interface PageInfoListener {
    /**
     * Receives the current position as an index out of count, with the book name.
     */
    public void onPageInfo(int index, int count, String bookName);
}
