/*
 * Downloads a novel chapter by chapter as a loop driven by response callbacks. A chapter list
 * response (type 44) refills items, and each chapter response (type 51) writes one chapter. After
 * either, while the step succeeded and items remain, the next chapter is requested through api.
 * Output is either one file at savePath that every chapter is appended to, or one numbered text
 * file per chapter built on the savePath prefix. Progress, completion and errors go to the
 * ProgressCallback.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.welderio.valrato.WebNovelFullItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NovelDownloader implements DataCallback {
    public WebNovelFullItem novel;
    public Context context;
    public ProgressCallback callback;
    /**
     * Not set by the constructor; it must be assigned before the chapter list response arrives.
     */
    public ApiClient api;
    /**
     * Not created here: it must be assigned before the list response, since parseChapterList only
     * clears and refills it.
     */
    public Vector<ReplyItemInfo> items;
    /**
     * Index into items of the chapter being fetched; reset to 0 by the list response and advanced
     * after each chapter response.
     */
    public int chapterIndex;
    public String errorMessage;
    /**
     * In append mode the full path of the single output file; otherwise a prefix that the chapter
     * number and title are joined to with no separator added.
     */
    public String savePath;
    public String fileName;
    public ReplyItemInfo currentItem;
    public boolean appendMode;
    public boolean includeAuthorWords;
    public boolean includeNotices;
    
    public NovelDownloader(Context context, WebNovelFullItem novel, boolean appendMode, boolean includeAuthorWords, boolean includeNotices, ProgressCallback callback) {
        this.context = context;
        this.novel = novel;
        this.callback = callback;
        this.appendMode = appendMode;
        this.includeAuthorWords = includeAuthorWords;
        this.includeNotices = includeNotices;
    }
    
    @Override
    public void onCompleted(int requestType, int statusCode, int apiCode, Object data) {
        // A request type other than 44 or 51 leaves success false and is reported as an error with
        // whatever errorMessage holds.
        boolean success = false;
        
        switch (requestType) {
            // chapter list response
            case 44:
                try {
                    success = parseChapterList(statusCode, data);
                    // If parsing throws, chapterIndex is not reset and the generic error message
                    // is reported.
                    chapterIndex = 0;
                } catch (Exception e) {
                    errorMessage = "다운로드 중 알 수 없는 오류가 발생하였습니다.";
                }
                break;
                
            // chapter text response
            case 51:
                try {
                    success = downloadChapter(statusCode, data);
                    // The index advances whenever downloadChapter returns, even with false, but on
                    // false the loop stops below.
                    chapterIndex++;
                } catch (Exception e) {
                    errorMessage = "다운로드 중 알 수 없는 오류가 발생하였습니다.";
                }
                break;
        }
        
        if (success) {
            // An empty list finishes at once: chapterIndex 0 is not below size 0, so completion is
            // reported without any chapter request.
            if (chapterIndex >= items.size()) {
                callback.onStatus(false, savePath, fileName);
                
                // In append mode the combined file gets one media scan here; per-chapter files are
                // scanned as each is written.
                if (appendMode) {
                    Intent scanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", 
                            Uri.parse("file://" + savePath));
                    context.sendBroadcast(scanIntent);
                }
            } else {
                // currentItem is set before the request because downloadChapter reads its title
                // and type when the response arrives; progress uses the zero-based index, e.g. 0
                // of 12 for the first chapter.
                currentItem = items.get(chapterIndex);
                callback.onProgress(chapterIndex, items.size(), 
                        (currentItem.contentType != 0 ? "[공지] " : "") + currentItem.title);
                api.requestChapterView(novel.boardId, currentItem.postNo);
            }
        } else {
            callback.onStatus(true, errorMessage, null);
        }
    }
    
    public final boolean parseChapterList(int statusCode, Object data) throws JSONException {
        // 404 is checked before the zero or null case, so a 404 that carries data is still
        // reported as a server error.
        if (statusCode == 404) {
            errorMessage = "서버에 접속할 수 없습니다.\n잠시후 시도해주세요.";
            return false;
        }
        
        if (statusCode == 0 || data == null) {
            errorMessage = "인터넷 연결상태를 확인하세요";
            return false;
        }
        
        JSONObject root = new JSONObject((String) data);
        int result = root.getInt("result");
        
        if (result != 1) {
            errorMessage = "오류가 발생하였습니다.\n[Error Code :" + result + "]";
            return false;
        }
        
        JSONArray chapterArray = root.getJSONObject("data").getJSONArray("list");
        items.clear();
        
        // Walks the array from last to first, so items are in reverse of the server order, e.g. C,
        // B, A becomes A, B, C.
        for (int i = chapterArray.length() - 1; i >= 0; i--) {
            JSONObject obj = chapterArray.getJSONObject(i);
            ReplyItemInfo item = new ReplyItemInfo();
            item.loadFromJson(obj);
            
            // Notice entries (contentType != 0) are kept only when includeNotices is set.
            if (includeNotices || (!includeNotices && item.contentType == 0)) {
                items.add(item);
            }
        }
        
        return true;
    }
    
    /**
     * Returns true once the chapter is written and false with errorMessage set on a network,
     * result or write failure. A missing content or writer_word key throws inside the write block
     * and ends as the generic error.
     */
    public final boolean downloadChapter(int statusCode, Object data) throws IOException, JSONException {
        if (statusCode == 0 || data == null) {
            errorMessage = "인터넷 연결상태를 확인하세요.";
            return false;
        }
        
        if (statusCode == 404) {
            errorMessage = "서버에 접속할 수 없습니다.\n잠시후 시도해주세요.";
        }
        
        JSONObject root = new JSONObject((String) data);
        int result = root.getInt("result");
        
        if (result != 1) {
            errorMessage = "데이터를 불러오는데 실패하였습니다!";
            return false;
        }
        
        JSONObject dataObj = root.getJSONObject("data");
        String targetPath;
        
        if (appendMode) {
            targetPath = savePath;
        } else {
            // For chapterIndex 4 and title Rain this is savePath + 005_Rain.txt, with savePath +
            // 005.txt as the fallback.
            targetPath = savePath + String.format("%03d", chapterIndex + 1) + "_" + currentItem.title + ".txt";
            File file = new File(targetPath);
            String fallbackPath = savePath + String.format("%03d", chapterIndex + 1) + ".txt";
            
            boolean created = false;
            // The titled name is used only if it resolves to the same folder as the fallback and
            // createNewFile succeeds; an existing file is deleted first so a rerun can still
            // create it.
            if (isInSameFolder(file, new File(fallbackPath))) {
                if (file.exists()) {
                    file.delete();
                }
                
                try {
                    created = file.createNewFile();
                } catch (Exception e) {
                }
            }
            
            // fall back to a name without the title if it cannot be used as a file name
            if (!created) {
                targetPath = fallbackPath;
                // An existing fallback file is kept here but truncated when the stream below opens
                // it without append.
                new File(targetPath).createNewFile();
            }
        }
        
        FileOutputStream fos = null;
        OutputStreamWriter writer = null;
        try {
            // appendMode doubles as the append flag: per-chapter files are overwritten, the single
            // file grows.
            fos = new FileOutputStream(targetPath, appendMode);
            
            // These three leading bytes go only into per-chapter files, so the appended file never
            // gets them between chapters.
            if (!appendMode) {
                byte[] bom = new byte[]{(byte) 0xef, (byte) 0xbb, (byte) 0xbf};
                fos.write(bom);
            }
            
            writer = new OutputStreamWriter(fos);
            
            if (appendMode) {
                // Each appended chapter starts with two blank lines, its one-based number, a
                // notice prefix for notice entries, the title and two more blank lines.
                StringBuilder header = new StringBuilder();
                header.append("\r\n\r\n").append(chapterIndex + 1).append(". ")
                        .append(currentItem.contentType != 0 ? "[공지] " : "")
                        .append(currentItem.title)
                        .append("\r\n\r\n");
                writer.write(header.toString());
            }
            
            String content = dataObj.getString("content");
            if (content == null) {
                content = "";
            }
            // CRLF is first reduced to LF so existing CRLF pairs are not doubled, then every LF
            // becomes CRLF, e.g. a\r\nb\nc becomes a\r\nb\r\nc.
            content = content.replace("\r\n", "\n").replace("\n", "\r\n");
            writer.write(content);
            
            String authorWords = dataObj.getString("writer_word");
            if (authorWords == null) {
                authorWords = "";
            }
            authorWords = authorWords.replace("\r\n", "\n").replace("\n", "\r\n");
            
            // The author's words block is written only when requested and when the converted text
            // is non-empty.
            if (includeAuthorWords && !authorWords.isEmpty()) {
                writer.write("\r\n------------------------------------------\r\n");
                writer.write("작가의 말");
                writer.write("\r\n------------------------------------------\r\n");
                writer.write(authorWords);
            }
            
            writer.close();
            
            if (!appendMode) {
                Intent scanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.parse("file://" + targetPath));
                context.sendBroadcast(scanIntent);
            }
        } catch (Exception e) {
            errorMessage = "다운로드 중 알 수 없는 오류가 발생하였습니다.";
            return false;
        } finally {
            // Closing the writer also closes fos, so fos is closed directly only when the writer
            // was never created.
            try {
                if (writer != null) {
                    writer.close();
                } else if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
            }
        }
        
        return true;
    }
    
    /**
     * Compares the canonical parent folders of the two files; a resolution failure counts as
     * different, which sends the caller to the fallback name.
     */
    private static boolean isInSameFolder(File file, File reference) {
        try {
            File parent = file.getCanonicalFile().getParentFile();
            File expected = reference.getCanonicalFile().getParentFile();
            return parent != null && parent.equals(expected);
        } catch (IOException e) {
            return false;
        }
    }
}
