/*
 * Lays out and pages plain text for an on-screen reader, and keeps the reading state between
 * calls. `open` stores the path and calls `layout`, which loads and decodes the file, measures
 * character widths, splits the text into display lines in `lineOffsets`, restores the saved
 * position, and notifies `layoutListener`. Navigation methods then move `currentIndex` (the top
 * display line) and the pixel offset `scrollPos` together, and refresh the bookmark icon for the
 * visible range. Saved positions and bookmarks are read from and written to the database as
 * character offsets into `text`, so they stay valid when the layout changes. The static helpers
 * choose a charset from the locale, a byte order mark, and byte patterns in the first kilobyte of
 * the file.
 */
package app.core;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import app.display.DisplayOptions;

import com.welderio.valrato.R;
import com.welderio.valrato.TIVSettingPrefActivity;
import com.welderio.valrato.TIVTextViewerActivity;
import com.welderio.valrato.ThemeInfo;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.Vector;

public class ViewerState {

    public enum StartMode { SAVED, FIRST, LAST }

    /**
     * Picks the charset to fall back on from the default locale's language. Korean and English
     * both map to EUC-KR, Chinese to BIG5 and Japanese to SHIFT_JIS; any other language gets
     * UTF-8. `detectEncoding` also uses this result to decide which byte-pattern checks to run.
     */
    public static String defaultCharset() {
        try {
            String lang = Locale.getDefault().getLanguage();
            if (lang.equals("ko") || lang.equals("en")) {
                return "EUC-KR";
            } else if (lang.equals("zh")) {
                return "BIG5";
            } else if (lang.equals("ja")) {
                return "SHIFT_JIS";
            } else {
                return "UTF-8";
            }
        } catch (Exception e) {
            return "EUC-KR";
        }
    }

    // ==================== Constructor Dependencies ====================
    public TIVTextViewerActivity activity;
    public DbManager db = null;
    public ImageView bookmarkIcon;
    /**
     * Its onClick is called with a null view at the end of every `layout`, so the listener must
     * accept null.
     */
    public View.OnClickListener layoutListener = null;
    /**
     * When true, page starts and previews follow `currentIndex` line by line instead of being
     * rounded down to whole pages of `linesPerPage`.
     */
    public boolean scrollByLine = false;

    // ==================== State Fields ====================

    // Session state
    public String filePath;
    public ThemeInfo theme = null;
    public DisplayOptions options = new DisplayOptions();
    /**
     * When set, `filePath` holds an entry name after a '?', and text comes from `archiveReader`
     * instead of the file system.
     */
    public boolean usesDataSource = false;
    public String cachePath = null;
    /**
     * In cache mode, saved positions come from the `recentlist_cache` table keyed by `cachePath`,
     * and bookmarks are neither loaded nor saved.
     */
    public boolean isCacheMode = false;
    /**
     * Start offsets in `text` of the search hits that `drawHighlights` paints. The walk there
     * relies on them being in ascending order.
     */
    public IntBlockList bookmarks = null;

    // Layout state & metrics
    public boolean layoutReady = false;
    public Paint paint = null;
    public Typeface monospaceFace;
    public Typeface customFace = null;
    /**
     * Width cache indexed by char value, where 0 means "not measured yet". `layout` clears it only
     * when the text size or bold flag changes, so widths carry over between layouts with the same
     * font settings.
     */
    public float[] charWidths = new float[65535];
    /**
     * Widths measured from a sample string in `layout`. `measureChars` uses them as fallbacks for
     * characters the paint reports as zero or negative width.
     */
    public float hangulWidth;
    public float asciiWidth;
    public float cjkWidth;
    public int lineHeightRaw;
    /**
     * Pixel height of one display line including spacing. It is kept at least 1 because positions
     * are divided by it.
     */
    public int lineHeight = 1;
    public int headerHeight;
    public Rect pageRect;
    public int viewWidth = 0;
    public int viewHeight = 0;
    public int linesPerPage = 1;
    /**
     * Margins in the order top, bottom, left, right, as the layout code indexes them.
     */
    public int[] padding = new int[]{0, 0, 0, 0};
    public double lineSpacing;
    public int fixedWidth = 0;
    public int fixedHeight = 0;
    public int cachedTextSize = 0;
    public boolean cachedBoldFlag = false;
    public boolean boldEnabled = false;
    /**
     * Character count minus the carriage returns found during line breaking. It marks the end of
     * the last line in `isSavedPositionOnPage`.
     */
    public int visibleLength = 0;

    // Page navigation & scrolling
    public Vector<Integer> lineOffsets = new Vector<>();
    /**
     * Start offsets of lines that begin a new paragraph after a newline, plus the final partial
     * line.
     */
    public IntBlockList bookmarkPositions = new IntBlockList();
    /**
     * Despite the name, this counts display lines (it grows with every entry added to
     * `lineOffsets`). `getPageCount` turns it into pages.
     */
    public int pageCount = 0;
    /**
     * Index in `lineOffsets` of the top visible line. In page mode it is kept at a multiple of
     * `linesPerPage`.
     */
    public int currentIndex;
    public int textSize;
    /**
     * Vertical scroll in pixels, always between `minScrollPos` and 0. Its negation divided by
     * `lineHeight` gives `currentIndex`.
     */
    public long scrollPos = 0;
    public long minScrollPos;

    // Text & bookmark data
    public char[] text = null;
    public int textLength = 0;
    /**
     * Furthest line start offset the reader has reached. It only grows within one layout, and
     * `saveBookmark` stores it as the last-read position.
     */
    public int maxOffset;
    /**
     * Fixed capacity of 200, which is why `loadBookmarks` caps the count it copies.
     */
    public int[] bookmarkOffsets = new int[200];
    public int bookmarkCount = 0;
    public boolean hasBookmarkOnPage = false;
    public boolean searchActive = false;

    // External data
    public TextArchiveReader archiveReader;
    /**
     * Search string whose hits `drawHighlights` paints; its summed character widths give the width
     * of each highlight box.
     */
    public String sampleText = null;

    // ==================== Constructor ====================
    public ViewerState(Context context, DbManager db, boolean scrollByLine,
                       ImageView bookmarkIcon, View.OnClickListener layoutListener) {
        monospaceFace = Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL);
        // The context must be the viewer activity itself, or this cast throws.
        activity = (TIVTextViewerActivity) context;
        this.db = db;
        this.bookmarkIcon = bookmarkIcon;
        this.layoutListener = layoutListener;
        this.scrollByLine = scrollByLine;

        theme = ReaderSettings.getCurrentTheme(context);
        // Loads the user-chosen font file if it exists. Any load failure leaves `customFace` null,
        // so `layout` falls back to the monospace or default face.
        File f = new File(TIVSettingPrefActivity.systemFontPath);
        if (f.exists()) {
            try {
                customFace = Typeface.createFromFile(f);
            } catch (Exception e) {
            }
        }
    }

    // ==================== Methods ====================

    public void open(String path, String positionText) {
        // The position text is kept for `layout` to consume once; a full layout with text loading
        // and the saved start mode follows.
        this.filePath = path;
        this.pendingPositionText = positionText;
        layout(true, StartMode.SAVED);
    }

    /**
     * One-shot start offset as decimal text. `layout` parses it, clears it, and prefers it over
     * the database position when it is positive.
     */
    public String pendingPositionText = null;

    public void release() {
        // Drops the text and line tables. After this the object must not be laid out or drawn
        // again, because `layout` and the page methods dereference `lineOffsets` without a null
        // check.
        text = null;
        lineOffsets.clear();
        lineOffsets = null;
        monospaceFace = null;
        bookmarkOffsets = null;
        bookmarkPositions.clear();
        bookmarkPositions = null;
        System.gc();
    }

    /**
     * Returns the stored character offset for the path, or 0 when there is no row, the value does
     * not parse, or the query fails. A null path returns 0 without touching the database.
     */
    public final int readSavedPosition(String path) {
        if (path == null) return 0;
        try {
            Cursor cur;
            // In cache mode the lookup is keyed by `cachePath`, not by the path argument.
            if (this.isCacheMode) {
                cur = db.query("SELECT position FROM recentlist_cache WHERE path = '"
                        + DbManager.escapeQuotes(this.cachePath) + "'");
            } else {
                cur = db.query("SELECT position FROM recentlist WHERE path = '"
                        + path.replace("'", "`&##@^@^&@") + "'");
            }
            int position = 0;
            if (cur.getCount() > 0) {
                cur.moveToFirst();
                String posStr = cur.getString(cur.getColumnIndex("position"));
                if (posStr != null) {
                    try {
                        position = Integer.parseInt(posStr);
                    } catch (Exception e) {
                    }
                }
            }
            cur.close();
            return position;
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * Returns the first non-blank display line among the `linesPerPage` lines starting at line
     * index i, trimmed, with line breaks turned into spaces. It returns an empty string when the
     * lines run out or all of them are blank.
     */
    public final String getPageText(int i) {
        int size = 1024;
        char[] tempText = new char[size];
        String text = null;
        for (int rowN = 0; rowN < this.linesPerPage; ++rowN) {
            // Too few lines remain for this row, so the page ends here.
            if (this.lineOffsets.size() < rowN + i + 1) {
                return "";
            }
            int start = this.lineOffsets.get(rowN + i);
            int end;
            // The last line runs to the end of the loaded text.
            if (this.lineOffsets.size() == rowN + i + 1) {
                end = this.textLength;
            } else {
                end = this.lineOffsets.get(rowN + i + 1);
            }
            int len = end - start;
            try {
                // The scratch buffer starts at 1024 chars and is replaced only by a larger one
                // when a longer line turns up.
                if (len > size) {
                    size = len;
                    tempText = new char[size];
                }
                System.arraycopy(this.text, start, tempText, 0, len);
                for (int c = 0; c < len; ++c) {
                    if (tempText[c] == '\r' || tempText[c] == '\n') {
                        tempText[c] = ' ';
                    }
                }
                text = new String(tempText, 0, len);
            } catch (Exception e) {
                e.printStackTrace();
                text = null;
            }
            // Lines made only of spaces (including the replaced CR and LF) are skipped in favour
            // of the next row.
            if (text == null || text.replace(" ", "").equals("")) continue;
            return text.trim();
        }
        return "";
    }

    /**
     * Tells whether the saved reading offset falls between the first character of the current page
     * and the last character of its last line. Any failure counts as "not on page".
     */
    public boolean isSavedPositionOnPage() {
        boolean flag = false;
        try {
            int num = readSavedPosition(this.filePath);
            int start = getCurrentPageStart();
            int lastLine;
            if (this.scrollByLine) {
                lastLine = this.currentIndex;
            } else {
                lastLine = (this.currentIndex / linesPerPage + 1) * linesPerPage - 1;
            }
            // The page ends one character before the next line's start, or at `visibleLength` when
            // no line follows.
            int last = (lastLine + 1 < this.lineOffsets.size()) ? this.lineOffsets.get(lastLine + 1) - 1 : this.visibleLength;
            if (num >= start && num <= last) {
                flag = true;
            }
        } catch (Exception e) {
        }
        return flag;
    }

    /**
     * Refills `bookmarkOffsets` with the ascending offsets of type-0 bookmarks for the current
     * file. The count is reset first, so an early return leaves no bookmarks.
     */
    public final void loadBookmarks() {
        this.hasBookmarkOnPage = false;
        this.bookmarkCount = 0;
        if (this.filePath == null) return;
        if (this.isCacheMode) return;
        if (this.db == null) return;
        String query = new StringBuilder("SELECT position FROM bookmark WHERE path='")
                .append(DbManager.escapeQuotes(this.filePath))
                .append("' AND type=0 ORDER BY position")
                .toString();
        Cursor cur = this.db.query(query);
        if (cur == null) return;
        if (cur.isClosed()) return;
        if (cur.getCount() <= 0) {
            cur.close();
            return;
        }
        this.bookmarkCount = cur.getCount();
        // Only the first 200 rows fit the fixed array, so extra bookmarks are dropped.
        if (200 < this.bookmarkCount) {
            this.bookmarkCount = 200;
        }
        cur.moveToFirst();
        for (int i = 0; i < this.bookmarkCount; ++i) {
            this.bookmarkOffsets[i] = cur.getInt(0);
            cur.moveToNext();
        }
        cur.close();
    }

    /**
     * Moves the top line to a line index, clamped to `maxScrollIndex`. It returns false for
     * indexes outside `lineOffsets` and leaves the state unchanged in that case.
     */
    public boolean goToIndex(int position) {
        if (position < 0) return false;
        if (position >= lineOffsets.size()) return false;
        int newIndex = position;
        if (position > this.maxScrollIndex) {
            newIndex = this.maxScrollIndex;
        }
        int oldIndex = this.currentIndex;
        this.currentIndex = newIndex;
        // Scroll offsets are negative pixels: index 10 with `lineHeight` 30 gives -300.
        this.scrollPos = -currentIndex * lineHeight;
        if (oldIndex != currentIndex) {
            updateBookmarkIcon();
        }
        return true;
    }

    public boolean goToPage(int page) {
        if (page <= 0) return false;
        if (page > getPageCount()) return false;
        int oldIndex = this.currentIndex;
        this.currentIndex = (page - 1) * linesPerPage;
        this.scrollPos = -currentIndex * lineHeight;
        if (oldIndex != currentIndex) {
            updateBookmarkIcon();
        }
        return true;
    }

    /**
     * Index of the top line of the last page, set by `layout`. It limits `goToIndex` and derives
     * `minScrollPos`.
     */
    public int maxScrollIndex;

    /**
     * Scrolls by a pixel delta, where positive values move toward the end (`scrollPos` decreases).
     * The result is clamped to [`minScrollPos`, 0]; it returns false if the position was already
     * at that bound or the new top line does not exist.
     */
    public boolean scrollByPixels(int pixels) {
        if (lineOffsets == null) return false;
        long newPos = this.scrollPos - pixels;
        if (newPos < this.minScrollPos) {
            if (this.scrollPos == this.minScrollPos) return false;
            newPos = this.minScrollPos;
        }
        if (newPos > 0) {
            if (this.scrollPos == 0) return false;
            newPos = 0;
        }
        int newIndex = (int) (Math.abs(newPos) / lineHeight);
        if (lineOffsets.size() <= newIndex) return false;
        int oldIndex = this.currentIndex;
        this.currentIndex = newIndex;
        this.scrollPos = newPos;
        if (oldIndex != currentIndex) {
            updateBookmarkIcon();
        }
        return true;
    }

    /**
     * Paints green boxes over the search hits listed in `bookmarks` for the page whose first line
     * index is i. Each hit covers `sampleText.length()` characters starting at its offset. Boxes
     * are placed by summing `charWidths` from the line start, so they line up only while those
     * widths match what was drawn.
     */
    public final void drawHighlights(Canvas canvas, int i) {
        Rect drawRect = new Rect();
        int left = this.padding[2];
        int top = this.padding[0];
        int dbotMarginRow = this.padding[3];
        try {
            int diva = 0;
            // Half of the extra line spacing, which centres the box on the glyphs.
            if (this.lineHeight > this.lineHeightRaw) {
                diva = (this.lineHeight - this.lineHeightRaw) / 2;
            }
            char[] find = new char[this.sampleText.length()];
            this.sampleText.getChars(0, find.length, find, 0);
            int fidx = find.length;
            float findWidth = 0.0f;
            for (int t = 0; t < fidx; t++) {
                char c = find[t];
                findWidth += this.charWidths[c];
            }
            this.paint.setColor(Color.rgb(0, 255, 0));
            // the hit index carries over from one line to the next
            int currentBookmark = 0;
            for (int n = 0; n < this.linesPerPage; ++n) {
                int firstOff = 0;
                int lastOff = 0;
                if (this.lineOffsets.size() < n + i + 1) {
                    break;
                }
                firstOff = this.lineOffsets.get(n + i).intValue();
                if (this.lineOffsets.size() == n + i + 1) {
                    lastOff = this.text.length;
                } else {
                    lastOff = this.lineOffsets.get(n + i + 1).intValue();
                }
                --lastOff;
                // Three cases per hit: it starts on this line (box from its x for the search
                // width), it ends on this line (box from the left margin to its end), or it covers
                // the whole line (box up to the right margin). Hits that end before this line are
                // simply passed over.
                for (; currentBookmark < this.bookmarks.count; ++currentBookmark) {
                    int b_startOff = this.bookmarks.get(currentBookmark);
                    int b_endOff = b_startOff + fidx - 1;
                    // The x position is the left margin plus the widths of the characters before
                    // the hit on this line.
                    if (b_startOff >= firstOff && b_startOff <= lastOff) {
                        float ar = left;
                        for (int off = firstOff; off < b_startOff; ++off) {
                            float cw = this.charWidths[this.text[off]];
                            ar += cw;
                        }
                        float t = (float) (n * this.lineHeight + 5 + diva) + top;
                        drawRect.set((int) ar, (int) t, (int) (ar + findWidth), (int) (t + (float) this.lineHeight));
                        canvas.drawRect(drawRect, this.paint);
                        continue;
                    }
                    // A hit that began on an earlier line is painted from the left margin through
                    // its last character.
                    if (b_endOff >= firstOff && b_endOff <= lastOff) {
                        float al = left;
                        for (int off = firstOff; off <= b_endOff; ++off) {
                            float cw = this.charWidths[this.text[off]];
                            al += cw;
                        }
                        float y = (float) (n * this.lineHeight + 5 + diva) + top;
                        drawRect.set(left, (int) y, (int) al, (int) (y + (float) this.lineHeight));
                        canvas.drawRect(drawRect, this.paint);
                        continue;
                    }
                    // The right edge is the view width minus the right margin.
                    if (b_startOff < firstOff && b_endOff > lastOff) {
                        float until = this.viewWidth - dbotMarginRow;
                        float y = (float) (n * this.lineHeight + 5 + diva) + top;
                        drawRect.set(left, (int) y, (int) until, (int) (y + (float) this.lineHeight));
                        canvas.drawRect(drawRect, this.paint);
                        continue;
                    }
                    if (b_endOff > lastOff) {
                        // step back so the next line sees the hit that may run into it
                        if (currentBookmark > 0) {
                            --currentBookmark;
                        }
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Recomputes whether any loaded bookmark lies in the current page's offset range (start
     * inclusive, end exclusive), and shows or hides the icon to match. It also raises `maxOffset`
     * as a side effect.
     */
    public void updateBookmarkIcon() {
        this.hasBookmarkOnPage = false;
        if (this.currentIndex < this.lineOffsets.size() && this.currentIndex >= 0) {
            // Only moves forward, so scrolling back does not lower the position `saveBookmark`
            // stores.
            if (this.lineOffsets.get(this.currentIndex) > this.maxOffset) {
                this.maxOffset = this.lineOffsets.get(this.currentIndex);
            }
            int pageStart = this.lineOffsets.get(this.currentIndex);
            // When fewer than `linesPerPage` lines follow, the page ends at the end of the text.
            int pageEnd = this.lineOffsets.size() <= this.currentIndex + this.linesPerPage
                    ? this.textLength
                    : this.lineOffsets.get(this.currentIndex + this.linesPerPage);
            for (int i = 0; i < this.bookmarkCount; ++i) {
                if (this.bookmarkOffsets[i] >= pageStart && this.bookmarkOffsets[i] < pageEnd) {
                    this.hasBookmarkOnPage = true;
                    break;
                }
            }
        }
        if (this.hasBookmarkOnPage) {
            this.bookmarkIcon.setVisibility(View.VISIBLE);
        } else {
            this.bookmarkIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Fills `charWidths` for every character in `text`. Unmeasured characters are measured in one
     * `getTextWidths` call, characters the paint still gives no positive width get fallback
     * widths, and backspace, CR and LF are forced to 0. Requires `paint` to be set up, so `layout`
     * calls it after building the paint.
     */
    public final void measureChars() {
        int len = this.textLength;
        int cnt = 0;
        // -1 marks characters whose width still has to be measured
        for (int n = 0; n < len; ++n) {
            char ch = this.text[n];
            if (this.charWidths[ch] != 0.0f || ch == 0) continue;
            this.charWidths[ch] = -1.0f;
            ++cnt;
        }
        if (cnt > 0) {
            char[] chars = new char[cnt];
            int idx = 0;
            // Collects the marked characters in char order and resets them to 0, so `chars[n]`
            // matches `widths[n]` after the single measurement call.
            for (int n = 0; n < 65535; ++n) {
                if (this.charWidths[n] != -1.0f) continue;
                chars[idx] = (char) n;
                this.charWidths[n] = 0.0f;
                ++idx;
            }
            float[] widths = new float[cnt];
            this.paint.getTextWidths(String.valueOf(chars), widths);
            for (int n = 0; n < cnt; ++n) {
                this.charWidths[chars[n]] = widths[n];
            }
        }
        // Fallbacks: Hangul syllables and Jamo get the Hangul width, U+3400..U+9FFF the Han width,
        // any other non-ASCII character the Hangul width, and ASCII the digit width.
        for (int n = 0; n < len; ++n) {
            char ch = this.text[n];
            if (this.charWidths[ch] > 0.0f) continue;
            if ((ch < '\uac00' || ch > '\ud7af') && (ch < '\u0c3a' || ch > '\u013e') && (ch < '\u1100' || ch > '\u11ff')) {
                if (ch >= '\u3400' && ch <= '\u9fff') {
                    this.charWidths[ch] = this.cjkWidth;
                } else if (ch >= '\u0080') {
                    this.charWidths[ch] = this.hangulWidth;
                } else {
                    this.charWidths[ch] = this.asciiWidth;
                }
            } else {
                this.charWidths[ch] = this.hangulWidth;
            }
        }
        // Zero width makes the '\b' marks written by `markLeadingWhitespace` and all line-break
        // characters take no space in line breaking.
        this.charWidths[8] = 0.0f;
        this.charWidths[13] = 0.0f;
        this.charWidths[10] = 0.0f;
    }

    /**
     * Returns at most the first 15 characters of the first non-blank line of a 1-based page. In
     * line-scroll mode the argument is ignored and the current top line is used.
     */
    public String getPagePreview(int i) {
        i = this.scrollByLine ? this.currentIndex : (i - 1) * linesPerPage;
        String pagePreviewText = this.getPageText(i);
        pagePreviewText = pagePreviewText.length() > 15 ? pagePreviewText.substring(0, 15) : pagePreviewText;
        return pagePreviewText;
    }

    /**
     * Finds the display line containing character offset n by a linear scan of `lineOffsets`.
     * Example with starts [0, 40, 85]: n 40 gives 1, n 50 gives 1. An empty table gives 0, and an
     * offset before the first start gives -1.
     */
    public int findLineIndex(int n) {
        if (this.lineOffsets.size() <= 0) {
            return 0;
        }
        // Offsets past the last line start take the branch below. Example: n 100 with the starts
        // above returns 3, the line count.
        if (this.lineOffsets.get(this.lineOffsets.size() - 1) >= n) {
            for (int i = 0; i < this.lineOffsets.size(); ++i) {
                if (this.lineOffsets.get(i) == n) {
                    return i;
                }
                if (this.lineOffsets.get(i) > n) {
                    return i - 1;
                }
            }
            return -1;
        }
        return this.lineOffsets.size();
    }

    /**
     * Rewrites spaces and tabs inside each newline-terminated line of the first len chars of
     * `text` as '\b', which `measureChars` gives zero width. Text after the last newline is not
     * processed. Exceptions are printed and stop the pass.
     */
    public final void markLeadingWhitespace(int len) {
        int lineStart = 0;
        int emptyStreak = 0;
        try {
            int lineEnd;
            for (int i = 0; i < len; ++i) {
                if (this.text[i] != '\n') continue;
                // The line's content runs from `lineStart` to just before the newline; a newline
                // at offset 0 makes the range the newline itself, which counts as not blank.
                lineEnd = i - 1;
                if (lineEnd < 0) {
                    lineEnd = 0;
                }
                boolean allBlank = true;
                // In this mode trailing whitespace is blanked scanning backward, and if the line
                // has visible text, leading whitespace is blanked too. Lines made only of
                // whitespace end up fully blanked.
                if (options.sortReverse) {
                    for (int pos = lineEnd; pos >= lineStart; --pos) {
                        if (this.text[pos] == ' ' || this.text[pos] == '\t') {
                            this.text[pos] = '\b';
                            continue;
                        }
                        if (this.text[pos] == '\r') continue;
                        allBlank = false;
                        break;
                    }
                    if (!allBlank) {
                        for (int pos = lineStart; pos <= lineEnd; ++pos) {
                            if (this.text[pos] == ' ' || this.text[pos] == '\t') {
                                this.text[pos] = '\b';
                                continue;
                            }
                            if (this.text[pos] == '\r') continue;
                            break;
                        }
                    }
                } else {
                    // Without that mode the text is not changed here; the scan only decides
                    // whether the line is blank for the rule below.
                    for (int pos = lineStart; pos <= lineEnd; ++pos) {
                        if (this.text[pos] == ' ' || this.text[pos] == '\t' || this.text[pos] == '\r')
                            continue;
                        allBlank = false;
                        break;
                    }
                }
                if (options.showHidden) {
                    // from the third blank line in a row on, the line break is hidden
                    emptyStreak = allBlank ? emptyStreak + 1 : 0;
                    if (emptyStreak >= 3) {
                        this.text[i] = '\b';
                    }
                }
                // Both the blank test and the streak use the previous newline as the line start.
                lineStart = i + 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps one type-1 bookmark row per file that holds `maxOffset`. It inserts the row the first
     * time, then only updates it when the new offset is further on, so the stored position never
     * moves back. Database errors are ignored; nothing is written in cache mode or without a path.
     */
    public void saveBookmark() {
        if (this.filePath == null) return;
        if (this.isCacheMode) return;
        String query;
        Cursor cur;
        int currentPos = this.maxOffset;
        try {
            query = "SELECT position FROM bookmark WHERE path = '"
                    + DbManager.escapeQuotes(this.filePath)
                    + "' AND type = 1";
            cur = this.db.query(query);
            if (cur.getCount() <= 0) {
                cur.close();
                String title = this.activity.getResources().getString(R.string.txtview_lastpos);
                query = "INSERT INTO bookmark(path, type, title, position) values('"
                        + DbManager.escapeQuotes(this.filePath)
                        + "', 1, '" + title + "', " + currentPos + ")";
                this.db.execute(query);
            } else {
                cur.moveToFirst();
                // An equal or smaller stored position is left alone.
                if (cur.getInt(0) < currentPos) {
                    query = "UPDATE bookmark SET position=" + currentPos
                            + " WHERE path = '"
                            + DbManager.escapeQuotes(this.filePath)
                            + "' AND type = 1";
                    this.db.execute(query);
                }
                cur.close();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads up to the first 1024 bytes of the file and hands them to `detectEncoding`. If the file
     * cannot be read, the locale default charset is returned with no byte order mark length set.
     */
    public static NamedIntValue readFileWithCharset(String path) {
        NamedIntValue result = new NamedIntValue();
        String charset = defaultCharset();
        result.name = charset;
        byte[] buffer = new byte[1024];
        try {
            FileInputStream input = new FileInputStream(path);
            int total = 0;
            while (true) {
                int bytesLeft = buffer.length - total;
                int bytesRead = input.read(buffer, total, bytesLeft);
                if (bytesRead <= 0) break;
                total += bytesRead;
                // Stops at end of file or when the buffer is full, so short reads are retried
                // until one of the two happens.
                if (total < buffer.length) continue;
                break;
            }
            input.close();
            return detectEncoding(buffer, total);
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        }
    }

    public int getPageNumberOf(int offset) {
        return this.findLineIndex(offset) / linesPerPage + 1;
    }

    public int getCurrentPageStart() {
        int startIdx;
        if (this.scrollByLine) {
            startIdx = this.currentIndex;
        } else {
            // Rounds the top line down to its page's first line: 45 becomes 40 with 20 lines per
            // page.
            startIdx = (this.currentIndex / this.linesPerPage + 1 - 1) * this.linesPerPage;
        }
        return (startIdx < this.lineOffsets.size()) ? this.lineOffsets.get(startIdx) : 0;
    }

    /**
     * Ceiling of lines over lines per page, never below 1. Example: 45 lines at 20 per page gives
     * 3 pages, and 0 lines gives 1.
     */
    public int getPageCount() {
        int count = this.pageCount / this.linesPerPage;
        if (this.linesPerPage * count < this.pageCount) {
            ++count;
        }
        if (count <= 0) {
            count = 1;
        }
        return count;
    }

    /**
     * Rebuilds everything derived from the text and the settings, in this order: bookmarks, paint
     * and sample widths, line height, view size, lines per page, optional text load, width table,
     * line breaks, start position, scroll bounds. `loadText` false reuses the current `text` and
     * `textLength`, for example after a font change. `layoutReady` is false during the run and
     * true at the end.
     */
    public final void layout(boolean loadText, StartMode mode) {
        String file = this.filePath;

        // The entry to read is the part of the path after the first '?'.
        if (this.usesDataSource) {
            int i = filePath.indexOf("?");
            String filter = this.filePath.substring(i + 1);
            this.archiveReader.selectEntry(filter);
        }

        this.layoutReady = false;
        this.theme = ReaderSettings.getCurrentTheme(activity);

        System.gc();

        // Bookmark offsets are loaded before the layout so `updateBookmarkIcon` can use them
        // later.
        this.loadBookmarks();

        // Position and scroll state are reset here; the start position is chosen again after line
        // breaking.
        this.maxOffset = 0;
        this.currentIndex = 0;
        this.scrollPos = 0;

        this.boldEnabled = ReaderSettings.isSystemFontUsed(activity);

        this.textSize = ReaderSettings.getFontSizePx(activity);
        this.lineSpacing = ReaderSettings.getRowHeightRatio(activity);
        this.padding = ReaderSettings.getMargins(activity);

        int size = this.textSize;
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        this.paint.setTextAlign(Paint.Align.LEFT);
        this.paint.setTextSize(size);
        if (this.customFace != null) {
            this.paint.setTypeface(this.customFace);
        } else if (!this.boldEnabled) {
            this.paint.setTypeface(this.monospaceFace);
        }

        // sample widths: Hangul, digit, Han character
        float[] textWidths = new float[6];
        Rect bound = new Rect();
        // Measures a fixed sample whose first three widths are a Hangul syllable, a digit and a
        // Han character; its bounding box gives the raw text height.
        paint.measureText("\ud55c9\u97d3day");
        paint.getTextWidths("\ud55c9\u97d3day", textWidths);
        paint.getTextBounds("\ud55c9\u97d3day", 0, 6, bound);

        this.hangulWidth = textWidths[0];
        this.asciiWidth = textWidths[1];
        this.cjkWidth = textWidths[2];
        this.lineHeightRaw = bound.height();

        // Cached widths are only valid for one text size and bold setting, so a change clears the
        // whole table and `measureChars` measures again.
        if (this.cachedTextSize != size || this.cachedBoldFlag != this.boldEnabled) {
            this.cachedTextSize = size;
            this.cachedBoldFlag = this.boldEnabled;
            for (int n = 0; n < 65535; ++n) {
                this.charWidths[n] = 0.0f;
            }
        }

        // A font reporting no height falls back to the Hangul width, so `lineHeight` stays
        // positive.
        if (this.lineHeightRaw <= 0) {
            this.lineHeightRaw = (int) this.hangulWidth;
        }

        // Example: raw height 30 with spacing 0.5 gives a 45-pixel line.
        this.lineHeight = (int) ((double) this.lineHeightRaw * (1.0 + this.lineSpacing));
        if (this.lineHeight <= 0) {
            this.lineHeight = 1;
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        float scale = displayMetrics.density;
        // Header and navigation bar heights are fixed sizes in dp, converted to pixels with the
        // display density.
        this.headerHeight = (int) (18.0f * scale);

        int navBarHeight = (int) (50.0f * scale);

        // A fixed size, when both parts are set, replaces the display size.
        if (this.fixedWidth > 0 && this.fixedHeight > 0) {
            this.viewWidth = this.fixedWidth;
            this.viewHeight = this.fixedHeight;
        } else {
            int sdk = Build.VERSION.SDK_INT;

            {
                Point pt = new Point();
                activity.getWindowManager().getDefaultDisplay().getSize(pt);
                this.viewWidth = pt.x;
            }
            {
                Point pt = new Point();
                activity.getWindowManager().getDefaultDisplay().getSize(pt);
                this.viewHeight = pt.y;
            }
            sdk = Build.VERSION.SDK_INT;
            // The height is reduced by the stored `cachedFlags` value and the header, and
            // increased by the navigation bar height when not in full screen.
            this.viewHeight -= ReaderSettings.cachedFlags;
            this.viewHeight -= this.headerHeight;
            if (!activity.fullScreen) {
                this.viewHeight += navBarHeight;
            }
        }

        this.pageRect = new Rect(0, 0, this.viewWidth, this.viewHeight);
        // Usable height is the view height minus 5 pixels, the top and bottom margins, and the
        // font descent plus one, capped at the raw line height. Example: 1000 minus 5, 20, 20 and
        // a descent of 7.5 (8) leaves 947.
        int textHeight = this.viewHeight - 5 - this.padding[0] - this.padding[1];
        if (this.paint.descent() > 0.0f) {
            int desc = (int) this.paint.descent() + 1;
            if (desc > this.lineHeightRaw) {
                desc = this.lineHeightRaw;
            }
            textHeight -= desc;
        } else if (this.paint.descent() < 0.0f) {
            int desc = Math.abs((int) this.paint.descent()) + 1;
            if (desc > this.lineHeightRaw) {
                desc = this.lineHeightRaw;
            }
            textHeight -= desc;
        }

        if (textHeight < this.lineHeight) {
            textHeight = this.lineHeight;
        }

        // Example: 947 / 45 gives 21 lines per page. At least 1 line is kept even when the view is
        // too small.
        this.linesPerPage = textHeight / this.lineHeight;
        if (this.lineHeight * this.linesPerPage > textHeight) {
            --this.linesPerPage;
        }
        if (this.linesPerPage <= 0) {
            this.linesPerPage = 1;
        }

        String fileto = this.filePath;
        try {
            int n = 0;
            // Available line width is the view width minus the left and right margins, but never
            // less than one wide character, so each line takes at least one character and the
            // breaking loop always advances.
            int n2 = this.viewWidth - this.padding[2] - this.padding[3];
            float wordWidth = 0.0f;
            int lineSize = 0;
            int lastSpace = 0;
            float minRemain = this.cjkWidth > this.hangulWidth ? this.cjkWidth : this.hangulWidth;
            if ((float) n2 < minRemain) {
                n2 = (int) minRemain;
                if (minRemain > (float) n2) {
                    ++n2;
                }
            }
            this.lineOffsets.clear();
            this.bookmarkPositions.clear();
            this.pageCount = 0;

            // Text is read from disk or the archive only when asked; otherwise the previously
            // loaded buffer is broken again.
            if (loadText && fileto != null) {
                n = this.loadText(fileto);
                this.textLength = n;
            } else {
                n = this.textLength;
            }

            // Widths must be filled before breaking, since every step below adds `charWidths`
            // entries.
            this.measureChars();

            this.visibleLength = n;

            // lineSize holds the start offset of the line being filled
            for (int idx = 0; idx < n; ++idx) {
                char ch = this.text[idx];

                // Hangul may break between any two characters: the line is closed before the
                // character that overflows, and `--idx` makes that character the first of the next
                // line.
                if (ch >= '\uac00' && ch <= '\ud7af' || ch >= '\u0c3a' && ch <= '\u013e' || ch >= '\u1100' && ch <= '\u11ff') {
                    wordWidth += this.charWidths[ch];
                    if (!(wordWidth > (float) n2)) continue;
                    this.lineOffsets.addElement(lineSize);
                    ++this.pageCount;
                    lineSize = idx;
                    --idx;
                    wordWidth = 0.0f;
                    continue;
                }

                // Han characters break the same way, between any two characters.
                if (ch >= '\u3400' && ch <= '\u9fff') {
                    wordWidth += this.charWidths[ch];
                    if (!(wordWidth > (float) n2)) continue;
                    this.lineOffsets.addElement(lineSize);
                    ++this.pageCount;
                    lineSize = idx;
                    --idx;
                    wordWidth = 0.0f;
                    continue;
                }

                // Other non-ASCII text prefers to break after the last space on the line, and
                // falls back to breaking before the overflowing character.
                if (ch >= '\u0080') {
                    wordWidth += this.charWidths[ch];
                    if (!(wordWidth > (float) n2)) continue;
                    if (lastSpace > lineSize) {
                        this.lineOffsets.addElement(lineSize);
                        ++this.pageCount;
                        lineSize = lastSpace + 1;
                        // The loop resumes right after that space, so the words after it are
                        // measured again on the new line.
                        idx = lastSpace;
                    } else {
                        this.lineOffsets.addElement(lineSize);
                        ++this.pageCount;
                        lineSize = idx;
                        --idx;
                    }
                    wordWidth = 0.0f;
                    continue;
                }

                wordWidth += this.charWidths[ch];

                // A newline always ends the line and also records it as a paragraph start. The
                // newline itself belongs to the finished line.
                if (ch == '\n') {
                    this.lineOffsets.addElement(lineSize);
                    this.bookmarkPositions.append(lineSize);
                    ++this.pageCount;
                    lineSize = idx + 1;
                    wordWidth = 0.0f;
                } else if (ch == '\r') {
                    // Carriage returns take no width and are not counted as visible characters.
                    wordWidth -= this.charWidths[ch];
                    --this.visibleLength;
                } else if (ch == ' ') {
                    lastSpace = idx;
                }

                // Example: with 10-pixel ASCII and a 300-pixel line, 30 characters fit; the 31st
                // pushes the width to 310 and forces a break.
                if (!(wordWidth > (float) n2)) continue;

                this.lineOffsets.addElement(lineSize);
                ++this.pageCount;
                // A letter that overflows moves the whole word after the last space to the next
                // line; if there is no space on the line, the break comes before that letter.
                if (lastSpace > lineSize && (ch >= 'A' && ch <= 'Z' || ch >= 'a' && ch <= 'z')) {
                    // wrap the Latin word at the last space
                    lineSize = lastSpace + 1;
                    idx = lastSpace;
                } else if (ch == ' ' || ch == '\t') {
                    lineSize = idx + 1;
                } else {
                    lineSize = idx;
                    --idx;
                }
                wordWidth = 0.0f;
            }

            // A last line without a closing newline is added if it has any width.
            if (wordWidth != 0.0f) {
                this.lineOffsets.addElement(lineSize);
                this.bookmarkPositions.append(lineSize);
                ++this.pageCount;
            }
        } catch(OutOfMemoryError e) {
            e.printStackTrace();

            this.pageCount = 0;
            this.lineOffsets.clear();
        } catch(Exception e) {
            e.printStackTrace();
            this.pageCount = 0;
            this.lineOffsets.clear();
        }

        // The start offset comes from the one-shot position text when it parses to a positive
        // number, and otherwise from the database.
        int readPos = 0;

        if (this.pendingPositionText != null && this.pendingPositionText.length() >= 1) {
            try {
                readPos = Integer.parseInt(this.pendingPositionText);
            } catch (Exception e) {
            }
            this.pendingPositionText = null;
        }

        if (readPos <= 0 && this.filePath != null) {
            readPos = readSavedPosition(this.filePath);
        }

        int currentPage = 0;

        for (int pageStart = 0; pageStart < this.pageCount; pageStart = this.scrollByLine ? pageStart + 1 : pageStart + this.linesPerPage) {
            int st = this.lineOffsets.get(pageStart);
            if (st == readPos) {
                this.currentIndex = pageStart;
                break;
            }
            if (st > readPos) {
                this.currentIndex = currentPage;
                break;
            }
            currentPage = pageStart;
        }
        // An offset past the last page start leaves the loop without a match, so the last page
        // start it saw is used.
        if (this.currentIndex == 0 && readPos > 0) {
            this.currentIndex = currentPage;
        }

        // FIRST and LAST override the restored position; SAVED keeps it.
        switch (mode) {
            case FIRST:
                this.currentIndex = 0;
                break;
            case LAST:
                this.currentIndex = (this.getPageCount() - 1) * this.linesPerPage;
                if (this.currentIndex < 0) {
                    this.currentIndex = 0;
                }
            default:
                break;
        }
        // Example: 3 pages of 20 lines with `lineHeight` 45 give `maxScrollIndex` 40 and
        // `minScrollPos` -1800.
        this.maxScrollIndex = (this.getPageCount() - 1) * this.linesPerPage;
        this.minScrollPos = -maxScrollIndex * this.lineHeight;

        if (currentIndex > maxScrollIndex) {
            this.currentIndex = maxScrollIndex;
        }
        // Keeps `scrollPos` in step with the clamped top line.
        this.scrollPos = -currentIndex * this.lineHeight;

        this.layoutReady = true;
        if (this.layoutListener != null) {
            this.layoutListener.onClick(null);
        }
    }

    /**
     * Returns "EUC-KR" when every byte with the high bit set starts a pair whose two bytes are
     * both in 161..254, and `elseReturn` otherwise. Pure ASCII input also passes and yields
     * "EUC-KR". The pair test reads one byte past the last checked index, so callers keep that
     * byte inside the buffer.
     */
    public static String checkEucKr(byte[] texts, int nSize, String elseReturn) {
        boolean isEucKr = true;
        for (int i = 0; i < nSize; ++i) {
            if ((texts[i] & 128) == 0) {
                continue;
            }
            if ((texts[i] & 255) < 161 || (texts[i] & 255) > 254) {
                isEucKr = false;
                break;
            }
            // The pre-increment consumes the second byte of the pair, so the loop goes on with the
            // next character.
            if ((texts[++i] & 255) < 161 || (texts[i] & 255) > 254) {
                isEucKr = false;
                break;
            }
        }
        if (isEucKr) {
            elseReturn = "EUC-KR";
        }
        return elseReturn;
    }

    /**
     * Returns the charset name and, in `value`, the byte order mark length to skip. A UTF-8,
     * UTF-16LE or UTF-16BE mark decides the result at once. Without a mark, byte patterns in the
     * first bytes are tested, and the order of the tests depends on the locale default. If a check
     * throws, the charset chosen so far is kept.
     */
    public static NamedIntValue detectEncoding(byte[] texts, int nSize) {
        NamedIntValue result = new NamedIntValue();
        String type = defaultCharset();
        try {
            // A size of 0 means "use the array", capped at 1024 bytes.
            int n = (nSize == 0 ? (texts.length < 1024 ? texts.length : 1024) : nSize);
            // UTF-8 mark, three bytes: 239, 187, 191.
            if (n >= 3 && (texts[0] & 255) == 239 && (texts[1] & 255) == 187 && (texts[2] & 255) == 191) {
                type = "UTF-8";
                result.value = 3;

            } else if (n >= 2 && (texts[0] & 255) == 255 && (texts[1] & 255) == 254) {
                type = "UTF-16LE";
                result.value = 2;

            } else if (n >= 2 && (texts[0] & 255) == 254 && (texts[1] & 255) == 255) {
                type = "UTF-16BE";
                result.value = 2;

            } else if (n >= 1) {
                boolean isEucKr = false;
                boolean isUTF8 = false;
                boolean isShiftJIS = false;
                // Two bytes are kept back because multibyte checks read up to two bytes ahead of
                // the lead byte. Example: n 500 checks 498 bytes, and more than 1000 bytes checks
                // 998.
                int checkSize = n;
                if (n > 1000) {
                    checkSize = 998;
                } else {
                    checkSize -= 2;
                }
                if (checkSize < 0) {
                    checkSize = 0;
                }
                // the locale's default charset decides which candidates are tried
                if (type.equals("BIG5")) {
                    boolean isUtf8Pass = true;
                    for (int i = 0; i < checkSize; ++i) {
                        if ((texts[i] & 128) == 0) {
                            continue;
                        }
                        // First pass: each high byte must be a lead in 161..249 followed by a
                        // trail of at least 64. If every pair passes, including pure ASCII, the
                        // result is BIG5.
                        if ((texts[i] & 255) >= 161 && (texts[i] & 255) <= 249) {
                            if ((texts[++i] & 255) < 64 || (texts[i] & 255) > 255) {
                                isUtf8Pass = false;
                                break;
                            }
                        } else {
                            isUtf8Pass = false;
                            break;
                        }
                    }
                    if (isUtf8Pass) {
                        type = "BIG5";
                    } else {
                        // Second pass accepts the wider lead range 129..254 and gives GBK. Failing
                        // both, the EUC-KR pair test decides between EUC-KR and UTF-8.
                        isUTF8 = true;
                        for (int i = 0; i < checkSize; ++i) {
                            if ((texts[i] & 128) == 0) {
                                continue;
                            }
                            if ((texts[i] & 255) >= 129 && (texts[i] & 255) <= 254) {
                                if ((texts[++i] & 255) >= 64 && (texts[i] & 255) <= 255) {
                                    continue;
                                }
                                isUTF8 = false;
                                break;
                            }
                            isUTF8 = false;
                            break;
                        }
                        if (isUTF8) {
                            type = "GBK";
                        } else {
                            type = checkEucKr(texts, checkSize, "UTF-8");
                        }
                    }
                } else if (type.equals("SHIFT_JIS")) {
                    boolean isUtf8Pass = true;
                    for (int i = 0; i < checkSize; ++i) {
                        if ((texts[i] & 128) == 0) {
                            continue;
                        }
                        // First pass for the Japanese default: leads 129..159 or 224..239,
                        // followed by a trail in 64..126 or 128..252. If every pair passes, the
                        // result is SHIFT_JIS.
                        if (((texts[i] & 255) >= 129 && (texts[i] & 255) <= 159) || ((texts[i] & 255) >= 224 && (texts[i] & 255) <= 239)) {
                            if ((texts[++i] & 255) < 64 || (texts[i] & 255) > 126) {
                                if ((texts[i] & 255) < 128 || (texts[i] & 255) > 252) {
                                    isUtf8Pass = false;
                                    break;
                                }
                            }
                            continue;
                        } else {
                            isUtf8Pass = false;
                            break;
                        }
                    }
                    if (isUtf8Pass) {
                        type = "SHIFT_JIS";
                    } else {
                        // Second pass checks EUC-JP shapes: pairs in 161..254, 142 followed by
                        // 161..223, or 143 followed by two bytes in 161..254. If all pass, the
                        // result is EUC-JP; otherwise the EUC-KR pair test decides against UTF-8.
                        isShiftJIS = true;
                        for (int i = 0; i < checkSize; ++i) {
                            if ((texts[i] & 128) == 0) {
                                continue;
                            }
                            if ((texts[i] & 255) >= 161 && (texts[i] & 255) <= 254) {
                                if (!((texts[++i] & 255) >= 161 && (texts[i] & 255) <= 254)) {
                                    isShiftJIS = false;
                                    break;
                                }
                            } else if ((texts[i] & 255) == 142) {
                                if (!((texts[++i] & 255) >= 161 && (texts[i] & 255) <= 223)) {
                                    isShiftJIS = false;
                                    break;
                                }
                            } else if ((texts[i] & 255) == 143) {
                                if ((texts[++i] & 255) >= 161 && (texts[i] & 255) <= 254) {
                                    if (!((texts[++i] & 255) >= 161 && (texts[i] & 255) <= 254)) {
                                        isShiftJIS = false;
                                        break;
                                    }
                                } else {
                                    isShiftJIS = false;
                                    break;
                                }
                            } else {
                                isShiftJIS = false;
                                break;
                            }
                        }
                        if (isShiftJIS) {
                            type = "EUC-JP";
                        } else {
                            type = checkEucKr(texts, checkSize, "UTF-8");
                        }
                    }
                } else if (type.equals("EUC-KR")) {
                    // For the Korean or English default this flag actually tracks well-formed
                    // UTF-8: leads 194..223 with one continuation byte in 128..191, 224 with a
                    // second byte in 160..191, or 225..239 with two continuation bytes. Passing
                    // gives UTF-8, and any other high byte gives EUC-KR. Pure ASCII passes and
                    // yields UTF-8.
                    isEucKr = true;
                    for (int i = 0; i < checkSize; ++i) {
                        if ((texts[i] & 128) == 0) {
                            continue;
                        }
                        if ((texts[i] & 255) >= 194 && (texts[i] & 255) <= 223) {
                            if ((texts[++i] & 255) < 128 || (texts[i] & 255) > 191) {
                                isEucKr = false;
                                break;
                            }
                        } else if ((texts[i] & 255) == 224) {
                            if ((texts[++i] & 255) >= 160 && (texts[i] & 255) <= 191) {
                                if ((texts[++i] & 255) < 128 || (texts[i] & 255) > 191) {
                                    isEucKr = false;
                                    break;
                                }
                            } else {
                                isEucKr = false;
                                break;
                            }
                        } else if ((texts[i] & 255) >= 225 && (texts[i] & 255) <= 239) {
                            if ((texts[++i] & 255) >= 128 && (texts[i] & 255) <= 191) {
                                if ((texts[++i] & 255) < 128 || (texts[i] & 255) > 191) {
                                    isEucKr = false;
                                    break;
                                }
                            } else {
                                isEucKr = false;
                                break;
                            }
                        } else {
                            isEucKr = false;
                            break;
                        }
                    }
                    if (isEucKr) {
                        type = "UTF-8";
                    } else {
                        type = "EUC-KR";
                    }
                } else {
                    // Other locales default to UTF-8 and switch to EUC-KR only if the pair test
                    // passes, which pure ASCII does.
                    type = checkEucKr(texts, checkSize, type);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        result.name = type;
        return result;
    }

    /**
     * Decodes the whole text into a new `text` array and returns the number of chars read, or 0 if
     * decoding setup or reading fails. It decodes the data twice: once to count chars so the array
     * can be sized exactly, then to fill it. Whitespace marking is applied afterward when either
     * display option asks for it.
     */
    public final int loadText(String fileName) {
        int rn = 0;
        InputStream instream;
        InputStreamReader sr;
        BufferedReader br;
        try {
            NamedIntValue encodingEx;
            int length;
            // Archive entries are read fully into memory, so detection sees up to their first 1024
            // bytes; files are sniffed by reading only their head.
            if (this.usesDataSource) {
                byte[] contentBytes = this.archiveReader.readEntry();
                encodingEx = detectEncoding(contentBytes, 0);
                length = readTextLength(contentBytes, encodingEx);
                instream = new ByteArrayInputStream(contentBytes);
            } else {
                encodingEx = readFileWithCharset(fileName);
                length = readFileTextLength(fileName, encodingEx);
                instream = new FileInputStream(fileName);
            }
            sr = new InputStreamReader(instream, encodingEx.name);

            br = new BufferedReader(sr);
            // Sized from the counting pass. If the data decodes to more chars, the read loop stops
            // once the array is full, because a read of zero length returns 0.
            this.text = new char[length];
            int headerLen = encodingEx.value;
            // skip the byte order mark
            if (headerLen > 0) {
                // The mark bytes are taken from the raw stream before the first read through the
                // reader, so decoding starts after them.
                instream.read(new byte[headerLen], 0, headerLen);
            }
            int buffLen;
            while ((buffLen = br.read(this.text, rn, this.text.length - rn)) > 0) {
                rn += buffLen;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        try {
            // Runs on the chars actually read, which can be fewer than the array length.
            if (this.options.showHidden || this.options.sortReverse) {
                this.markLeadingWhitespace(rn);
            }

            br.close();
            sr.close();
            instream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rn;
    }

    /**
     * Counts the chars the whole byte array decodes to in the given charset, after skipping the
     * byte order mark. Decoding errors end the count early and return what was counted so far.
     */
    public static int readTextLength(byte[] buffer, NamedIntValue encoding) {
        int bufferCount = 0;
        try {
            ByteArrayInputStream instream = new ByteArrayInputStream(buffer);
            InputStreamReader sr = new InputStreamReader(instream, encoding.name);
            BufferedReader br = new BufferedReader(sr);
            if (encoding.value > 0) {
                int headerLen = encoding.value;
                byte[] headerBuff = new byte[headerLen];
                instream.read(headerBuff, 0, headerLen);
            }
            int count = 0;
            char[] buff = new char[51200];
            while ((count = br.read(buff, 0, buff.length)) > 0) {
                bufferCount += count;
            }
            br.close();
            sr.close();
            instream.close();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return bufferCount;
    }

    /**
     * Same count as `readTextLength`, but streamed from a file, so the file is decoded in full
     * just to size the buffer.
     */
    public static int readFileTextLength(String fileName, NamedIntValue encoding) {
        int bufferCount = 0;
        try {
            FileInputStream instream = new FileInputStream(fileName);
            InputStreamReader sr = new InputStreamReader(instream, encoding.name);
            BufferedReader br = new BufferedReader(sr);
            if (encoding.value > 0) {
                int headerLen = encoding.value;
                byte[] headerBuff = new byte[headerLen];
                instream.read(headerBuff, 0, headerLen);
            }
            int count = 0;
            char[] buff = new char[51200];
            while ((count = br.read(buff, 0, buff.length)) > 0) {
                bufferCount += count;
            }
            br.close();
            sr.close();
            instream.close();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return bufferCount;
    }

    /**
     * Puts a 1-based page on top and refreshes `maxOffset` and the bookmark icon, using the same
     * rules as `updateBookmarkIcon`. It does not update `scrollPos`, so the scroll offset must be
     * set separately if scrolling is used.
     */
    public void showPage(int pageNum) {
        this.currentIndex = Math.abs(pageNum - 1) * linesPerPage;

        this.hasBookmarkOnPage = false;
        if (this.currentIndex < this.lineOffsets.size()) {
            if (this.lineOffsets.get(this.currentIndex) > this.maxOffset) {
                this.maxOffset = this.lineOffsets.get(this.currentIndex);
            }
            int start = this.lineOffsets.get(this.currentIndex);
            int last;
            if (this.lineOffsets.size() <= this.currentIndex + this.linesPerPage) {
                last = this.textLength;
            } else {
                last = this.lineOffsets.get(this.currentIndex + this.linesPerPage);
            }
            for (int n = 0; n < this.bookmarkCount; ++n) {
                if (this.bookmarkOffsets[n] >= start && this.bookmarkOffsets[n] < last) {
                    this.hasBookmarkOnPage = true;
                    break;
                }
            }
        }
        if (this.hasBookmarkOnPage) {
            this.bookmarkIcon.setVisibility(View.VISIBLE);
        } else {
            this.bookmarkIcon.setVisibility(View.INVISIBLE);
        }
    }

    public int getCurrentPage() {
        int page = this.currentIndex / this.linesPerPage + 1;
        return page;
    }
}
