/*
 * Loads a text file into an editor screen, tracks edits and writes them back. onCreate reads the
 * intent extras and wires the views, then either restores text from saved state or reads the file
 * on a background task through readFile. A file with more than 20000 decoded characters is held
 * whole in buffer, and only a window of it is shown, bounded by headCharCount and visibleEnd.
 * writeFile later puts the untouched head and tail from buffer back around the edited window. The
 * modified and loaded flags are shared by the text watcher, the save button and the back handler,
 * and decide when saving is enabled and when leaving asks for confirmation.
 */
package com.welderio.valrato;

import androidx.appcompat.app.AlertDialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.documentfile.provider.DocumentFile;

import app.core.AppUtils;
import app.core.FileSharer;
import app.core.NamedIntValue;
import app.core.LoadingDialog;
import app.core.ReaderSettings;
import app.core.TextEditConfirmListener;
import app.core.TextEditSaveListener;
import app.core.ViewerState;
import app.core.model.FileOps;

import com.welderio.valrato.widget.CustomEditText;
import com.welderio.valrato.widget.CustomScrollView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TIVTextEditActivity extends BaseActivity {

    /**
     * Set by the text watcher on the first change after loading and cleared by the save button. It
     * is restored from saved state, so a recreated screen keeps its save button state.
     */
    public boolean modified = false;
    /**
     * Stays false while the file's text is being put into the editor, so that setText does not
     * count as an edit.
     */
    public boolean loaded = false;

    public ThemeInfo theme;
    public String filePath;
    public boolean showKeyboard;
    /**
     * Character offset for the initial cursor, taken from the FILE_POSITION extra; -1 puts the
     * cursor at the end. The fling listener sets it to zero after using it once.
     */
    public int filePosition = -1;
    /**
     * Taken from the LINE_POSITION extra; for an oversized file, readFile uses it as the character
     * offset where the visible window begins.
     */
    public int linePosition = 0;

    public CustomEditText editText;
    public CustomScrollView scrollView;
    public View saveButton;
    public LoadingDialog loadingDialog;

    /**
     * Set by readFile when the decoded file has more than 20000 characters. buffer then holds the
     * whole text and textLength its length, and the editor shows
     * buffer[headCharCount..visibleEnd], both ends inclusive. writeFile writes the parts outside
     * that range back around the edited text.
     */
    public boolean oversized = false;
    public int headCharCount;
    public int visibleEnd;
    public int textLength;
    public char[] buffer = null;
    public TextView charCountView;
    public TextView prevCountView;
    public TextView nextCountView;

    public final String formatString(int id, Object... objects) {
        return String.format(getString(id), objects);
    }

    /**
     * A negative loc puts the cursor at the end, zero at the start, and a positive loc at that
     * offset. Any exception from setSelection, such as for a loc beyond the text length, is
     * swallowed. In the positive case the cursor then stays at the end, because that selection is
     * set first.
     */
    public final void moveCursor(int loc) {
        try {
            if (loc < 0) {
                editText.setSelection(editText.length());
            } else if (loc == 0) {
                editText.setSelection(0);
            } else {
                editText.setSelection(editText.length());
                editText.setSelection(loc);
            }
        }
        catch (Exception e) { }
    }

    @Override
    public void onBackPressed() {
        // Unsaved edits open a dialog whose two button listeners receive this activity; with no
        // edits the screen closes at once.
        if (modified) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.AlertDialog);
            dialogBuilder.setMessage(R.string.save_confirmation);
            dialogBuilder.setPositiveButton(R.string._continue, new TextEditSaveListener(this));
            dialogBuilder.setNegativeButton(R.string.wo_save, new TextEditConfirmListener(this));
            dialogBuilder.create().show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.text_edit);

        // FILE_PATH is required, FILE_POSITION and LINE_POSITION default to -1 and 0, and
        // SHOW_KEYBOARD defaults to true. When SHOW_KEYBOARD is false, the window pans instead of
        // resizing for the soft keyboard.
        Intent intent = getIntent();
        filePath = intent.getStringExtra("FILE_PATH");
        filePosition = intent.getIntExtra("FILE_POSITION", -1);
        linePosition = intent.getIntExtra("LINE_POSITION", 0);
        showKeyboard = intent.getBooleanExtra("SHOW_KEYBOARD", true);
        if (!showKeyboard) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        theme = ReaderSettings.getCurrentTheme(this);

        // Without a path there is nothing to edit, so the screen finishes and setup stops here.
        if (filePath == null) {
            finish();
            return;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            finish();
        }

        charCountView = (TextView) findViewById(R.id.char_count);
        prevCountView = (TextView) findViewById(R.id.previous_count);
        nextCountView = (TextView) findViewById(R.id.next_count);
        // The counter shows the current text length over a fixed 22000; it starts at zero and the
        // text watcher updates it.
        String maxCharText = "0 / 22000";
        charCountView.setText(maxCharText);
        ((TextView) findViewById(R.id.file_name)).setText(file.getName());
        saveButton = findViewById(R.id.save);
        saveButton.setEnabled(false);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled while saving and enabled again only if saveFile fails. On
                // success the caller gets FILE_UPDATE in an OK result. modified is cleared in both
                // cases.
                saveButton.setEnabled(false);
                boolean result = saveFile(filePath, editText.getText().toString());
                if (result) {
                    Intent intent = new Intent();
                    intent.putExtra("FILE_UPDATE", true);
                    setResult(Activity.RESULT_OK, intent);
                } else {
                    saveButton.setEnabled(true);
                }
                modified = false;
            }
        });
        View findButton = findViewById(R.id.find_text);
        // The find button is hidden and its click does nothing; onPreExecute and onPostExecute
        // still toggle whether it is enabled.
        findButton.setVisibility(View.GONE);
        findButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        scrollView = (CustomScrollView) findViewById(R.id.scroll_view);
        editText = (CustomEditText) findViewById(R.id.edit_text);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ReaderSettings.getFontSizePx(this));
        editText.setTextColor(theme.textColor);
        editText.setBackgroundColor(theme.backColor);
        scrollView.setBackgroundColor(theme.backColor);
        // The stored row height ratio is added to 1.0 and used as the line spacing multiplier; for
        // example, a ratio of 0.2 gives 1.2 times the font's line height.
        float lineSpacing = (float) (ReaderSettings.getRowHeightRatio(this) + 1.0);
        editText.setLineSpacing(0, lineSpacing);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the first change after loading enables saving, so later keystrokes skip the
                // button update; the counter is refreshed on every change.
                if (loaded && !modified) {
                    saveButton.setEnabled(true);
                    modified = true;
                }
                String maxCharText = s.length() + " / 22000";
                charCountView.setText(maxCharText);
            }

            @Override
            public void afterTextChanged(Editable editable) { }
        });
        scrollView.setOnFlingListener(new EditorFlingListener(this) {
            @Override
            public boolean onFling() {
                // Acts only while a positive initial cursor offset inside the text is still
                // pending. It steps down the editor in line-height increments, at most 20 steps,
                // to the first point at or below the scroll view's offset, and moves the cursor to
                // the start of that line. It then sets filePosition to zero so later flings do
                // nothing. Layout errors are ignored, and returning false leaves the fling to the
                // scroll view.
                if (filePosition > 0 && filePosition < editText.length()) {
                    try {
                        for (int i = 0; i < 20; i++) {
                            if (editText.getLineHeight() * i + editText.getScrollY() >= scrollView.getScrollY()) {
                                int line = editText.getLayout().getLineForVertical(editText.getLineHeight() * i + editText.getScrollY());
                                int index = editText.getLayout().getLineStart(line);
                                moveCursor(index);
                                filePosition = 0;
                                break;
                            }
                        }
                    } catch (Exception e) { }
                }
                return false;
            }
        });

        // After recreation, the text comes from the saved CONTENT rather than from the file.
        if (savedInstanceState != null) {
            try {
                String content = savedInstanceState.getString("CONTENT", null);
                if (content != null) {
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                    editText.setText(content);
                    int scrollY = savedInstanceState.getInt("SCROLL_Y");
                    scrollView.setScrollY(scrollY);
                    // for over size content
                    NamedIntValue nameAndOffset = ViewerState.readFileWithCharset(filePath);
                    // readFile runs here only to rebuild buffer, textLength, headCharCount and
                    // visibleEnd for saving, and its returned text is discarded. On this path it
                    // runs on the main thread.
                    readFile(filePath, nameAndOffset);
                    // for save button
                    modified = savedInstanceState.getBoolean("UPDATE");
                    saveButton.setEnabled(modified);
                    loaded = true;
                    if (oversized) {
                        // The labels show how many characters lie before and after the visible
                        // window. Here the counts are not digit-grouped, unlike after a fresh
                        // load. For example, textLength 50000 and visibleEnd 20048 give 50000 -
                        // 20048 - 1 = 29951 following characters.
                        if (headCharCount > 0) {
                            prevCountView.setVisibility(View.VISIBLE);
                            String text = formatString(R.string.head_char_count, headCharCount);
                            prevCountView.setText(text);
                        }
                        if (visibleEnd < textLength - 1) {
                            nextCountView.setVisibility(View.VISIBLE);
                            String text = formatString(R.string.next_char_count, textLength - visibleEnd - 1);
                            nextCountView.setText(text);
                        }
                    }
                    // Returning skips the file load below; any exception instead falls through to
                    // it.
                    return;
                }
            }
            catch (Exception e) {
                // fall through
            }
        }

        // An empty file needs no read: the cursor goes to the end and editing is ready at once.
        if (file.length() <= 0) {
            filePosition = -1;
            moveCursor(filePosition);
            loaded = true;
            if (showKeyboard) {
                editText.setCursorVisible(true);
                editText.requestFocus();
            }
        } else {
            (new AsyncTask<Object, Object, Object>() {
                // Text returned by readFile. If it is null, the read failed, and onPostExecute
                // leaves the editor disabled and loaded false.
                public String result = null;

                @Override
                public void onPreExecute() {
                    super.onPreExecute();
                    // Editing is blocked and a non-cancelable loading dialog is shown until
                    // onPostExecute runs; the dialog is created once and reused.
                    findViewById(R.id.find_text).setEnabled(false);
                    editText.setEnabled(false);
                    if (loadingDialog == null) {
                        loadingDialog = new LoadingDialog(TIVTextEditActivity.this);
                    }
                    loadingDialog.setCancelable(false);
                    loadingDialog.message = "Loading...";
                    // The message is stored in the field and is also pushed into messageView when
                    // that view already exists.
                    TextView messageView = loadingDialog.messageView;
                    if (messageView != null) {
                        messageView.setText("Loading...");
                    }
                    loadingDialog.show();
                }

                @Override
                public Object doInBackground(Object... objects) {
                    // nameAndOffset supplies the charset name and the number of leading bytes that
                    // readFile skips.
                    NamedIntValue nameAndOffset = ViewerState.readFileWithCharset(filePath);
                    result = readFile(filePath, nameAndOffset);
                    return null;
                }

                @Override
                public void onPostExecute(Object o) {
                    super.onPostExecute(o);
                    loadingDialog.dismiss();
                    if (result != null) {
                        // An empty result leaves the editor blank instead of calling setText.
                        if (result.length() > 0) {
                            editText.setText(result);
                        }
                        editText.setEnabled(true);
                        if (showKeyboard) {
                            editText.setCursorVisible(true);
                            editText.requestFocus();
                        }
                        findViewById(R.id.find_text).setEnabled(true);
                        // The initial cursor offset is applied only when the whole file is shown.
                        if (!oversized) {
                            moveCursor(filePosition);
                        }
                        if (oversized) {
                            if (headCharCount > 0) {
                                prevCountView.setVisibility(View.VISIBLE);
                                String text = formatString(R.string.head_char_count, String.format("%,d", headCharCount));
                                prevCountView.setText(text);
                            }
                            if (visibleEnd < textLength - 1) {
                                nextCountView.setVisibility(View.VISIBLE);
                                String text = formatString(R.string.next_char_count, String.format("%,d", textLength - visibleEnd - 1));
                                nextCountView.setText(text);
                            }

                            // The explanatory dialog appears unless its checkbox was ticked
                            // before, which stores SHOW_OVER_SIZE_DIALOG as false in the common
                            // preferences.
                            SharedPreferences shared = TIVTextEditActivity.this.getSharedPreferences("common", Context.MODE_PRIVATE);
                            boolean whether = shared.getBoolean("SHOW_OVER_SIZE_DIALOG", true);
                            if (whether) {
                                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(TIVTextEditActivity.this).setTitle("Over size");
                                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                View textEntryView = inflater.inflate(R.layout.alert_dialog_textview_checkbox, null);
                                final TextView textView = (TextView) textEntryView.findViewById(R.id.textView);
                                String s = TIVTextEditActivity.this.getString(R.string.file_is_oversized);
                                // The message takes the digit-grouped counts of characters before
                                // and after the window, such as 100 and 29,951.
                                s = String.format(s, String.format("%,d", headCharCount), String.format("%,d", textLength - visibleEnd - 1));
                                textView.setText(s);
                                final CheckBox checkBox = (CheckBox) textEntryView.findViewById(R.id.checkBox);
                                dialogBuilder.setView(textEntryView);
                                dialogBuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        boolean isChecked = checkBox.isChecked();
                                        if (isChecked) {
                                            SharedPreferences sharedPreferences = getSharedPreferences("common", Context.MODE_PRIVATE);
                                            SharedPreferences.Editor editor = sharedPreferences.edit();
                                            editor.putBoolean("SHOW_OVER_SIZE_DIALOG", false);
                                            editor.commit();
                                        }
                                    }
                                });
                                dialogBuilder.show();
                            }
                        }
                        // Set last, after the text and cursor are in place, so the watcher starts
                        // tracking edits only from now on.
                        loaded = true;
                    }
                }
            }).execute();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        try {
            // Saves the text, the scroll offset and the modified flag for onCreate's restore path.
            // Unsaved edits are also copied to a temp backup file. Errors are ignored, so the base
            // state is still saved.
            if (outState != null) {
                outState.putString("CONTENT", editText.getText().toString());
                outState.putInt("SCROLL_Y", scrollView.getScrollY());
                // for save button
                outState.putBoolean("UPDATE", modified);
            }
            if (modified) {
                backupToTemp(editText.getText().toString());
            }
        } catch (Exception e) { }
        super.onSaveInstanceState(outState);
    }

    /**
     * Returns true only when the file was written. A writable parent directory gets a plain delete
     * and write, and empty content just creates an empty file and returns at once. Otherwise the
     * document file route is used only on Lollipop or later, for a path under the storage root,
     * and when a tree grant loads. If any of those fails, or anything throws, the content goes to
     * a temp backup, a toast is shown and false is returned. On success a FileSharer is created
     * for the path.
     */
    public final boolean saveFile(String fileName, String content) {
        boolean result = false;
        try {
            File f = new File(fileName);
            if (f.getParentFile().canWrite()) {
                if (f.exists()) f.delete();
                if (content.length() <= 0) {
                    f.createNewFile();
                    return true;
                }
                writeFile(fileName, content);
                result = true;
            } else if (!AppUtils.isLollipop() || !AppUtils.isUnderRootPath(fileName) || !FileOps.loadTreeUri(this)) {
                backupToTemp(content);
                showResToast(R.string.failed_to_save_file);
            } else {
                // we can do it if Lollipop or better and file under external root
                DocumentFile su = FileOps.getDocumentFile(this, f, false);
                su.delete();
                writeFile(fileName, content);
                result = true;
            }
            if (result) {
                new FileSharer(this, fileName);
            }
        } catch (Exception e) {
            e.printStackTrace();
            backupToTemp(content);
            showResToast(R.string.failed_to_save_file);
        }
        return result;
    }

    /**
     * Writes to ValraTo/temp on external storage as yyyy-MM-dd_HH-mm-ss.txt. Null or empty
     * content writes nothing, and every failure is ignored.
     */
    public final void backupToTemp(String content) {
        try {
            if (content != null && content.length() > 0) {
                String rootDir = Environment.getExternalStorageDirectory().getAbsolutePath();
                String path = rootDir + "/ValraTo/temp";
                File f = new File(path);
                if (!f.exists() && !f.mkdirs()) {
                    return;
                }
                Date date = new Date();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
                String fileName = path + "/" + sdf.format(date.getTime()) + ".txt";
                writeFile(fileName, content);
            }
        }
        catch (Exception e) { }
    }

    /**
     * Uses a plain file stream when the parent directory is writable; otherwise, on Lollipop or
     * later under the storage root, it uses a content resolver stream for the document file. It
     * writes a fixed three-byte prefix, then the untouched head of buffer, the edited content and
     * the untouched tail of buffer. The text is encoded with the platform default charset.
     */
    public final void writeFile(String fileName, String content) throws IOException {
        OutputStream stream = null;
        File file = new File(fileName);
        if (file.getParentFile().canWrite()) {
            stream = new FileOutputStream(fileName);
        } else if (AppUtils.isLollipop() && AppUtils.isUnderRootPath(fileName)) {
            DocumentFile su = FileOps.getDocumentFile(this, file, false);
            stream = this.getContentResolver().openOutputStream(su.getUri());
        }
        try {
            stream.write(new byte[]{ (byte)0xef, (byte)0xbb, (byte)0xbf });
            OutputStreamWriter writer = new OutputStreamWriter(stream);
            // For an oversized file, the first headCharCount characters of buffer come before the
            // edited window; for example, headCharCount 100 writes buffer[0..99].
            if (oversized && headCharCount > 0) {
                writer.write(buffer, 0, headCharCount);
            }
            if (content.length() > 0) {
                // Line endings become CRLF. Turning CRLF into LF first keeps existing CRLF pairs
                // from being doubled, so a\nb\r\nc becomes a\r\nb\r\nc.
                content = content.replace("\r\n", "\n").replace("\n", "\r\n");
                writer.write(content);
            }
            if (oversized && visibleEnd < textLength - 1) {
                // The tail starts right after visibleEnd. With textLength 50000 and visibleEnd
                // 20048, it writes buffer[20049..49999], which is 29951 characters and includes
                // the line break where the window was cut.
                writer.write(buffer, visibleEnd + 1, textLength - visibleEnd - 1);
            }
            // Closing the writer flushes its encoder; the stream is closed again in finally, where
            // any error from the second close is ignored.
            writer.close();
        } finally {
            try {
                stream.close();
            } catch (Exception e) { }
        }
    }

    /**
     * Returns "" for an empty file, null on a read error, and otherwise the decoded text with
     * lines joined by LF. It makes two passes. The first counts the decoded characters to size
     * buffer and decide whether the file is oversized. The second reads the text after skipping
     * the byte offset from nameAndOffset.
     */
    public final String readFile(String fileName, NamedIntValue nameAndOffset) {
        String result = null;
        FileInputStream input = null;
        try {
            File f = new File(fileName);
            if (f.length() <= 0) {
                return "";
            }
            String charsetName = nameAndOffset.name;
            // get the total length
            int len = 0;
            try (FileInputStream stream = new FileInputStream(fileName)) {
                char[] temp = new char[51200];
                InputStreamReader reader = new InputStreamReader(stream, charsetName);
                BufferedReader br = new BufferedReader(reader);
                int readLen;
                // Counting ends at the end of the stream. An error here is only printed and leaves
                // len at the count reached so far.
                while ((readLen = br.read(temp, 0, temp.length)) > 0) {
                    len += readLen;
                }
                br.close();
                reader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // the length is oversized?
            if (len > 20000) {
                oversized = true;
            }
            FileInputStream stream = new FileInputStream(fileName);
            input = stream;
            InputStreamReader reader = new InputStreamReader(stream, nameAndOffset.name);
            BufferedReader br = new BufferedReader(reader);
            int offset = nameAndOffset.value;
            // The offset bytes are read from the raw stream before the buffered reader pulls any
            // data, so decoding starts after them.
            if (offset > 0) {
                byte[] temp = new byte[offset];
                stream.read(temp, 0, offset);
            }
            if (oversized) {
                buffer = new char[len]; // to use for saving
                textLength = 0;
                int readLen;
                // Fills buffer up to len characters or until the stream ends, leaving textLength
                // as the number of characters read.
                while ((readLen = br.read(buffer, textLength, buffer.length - textLength)) > 0) {
                    textLength += readLen;
                }
                headCharCount = linePosition;
                // The window spans up to 20000 characters from headCharCount. When text remains
                // past it, the end is pulled back to just before the last line break in the
                // window, also dropping a CR that comes before the LF. For example, headCharCount
                // 100 gives visibleEnd 20099, and a LF at 20050 after a CR at 20049 moves
                // visibleEnd to 20048. If no break lies after headCharCount, or the cut would
                // reach headCharCount, the full 20000-character end is kept.
                visibleEnd = headCharCount + 20000 - 1;
                if (visibleEnd < textLength - 1) {
                    // cut the visible part at a line break
                    for (int i = visibleEnd ; i > headCharCount; i--) {
                        if (buffer[i] == '\n') {
                            i--;
                            if (buffer[i] == '\r') {
                                i--;
                            }
                            if (i > headCharCount) {
                                visibleEnd = i;
                            }
                            break;
                        }
                    }
                } else {
                    // The text ends inside the window, so the window runs to the last character.
                    visibleEnd = textLength - 1;
                }
                result = new String(buffer, headCharCount, visibleEnd - headCharCount + 1);
                // CRLF becomes LF for display, and writeFile turns LF back into CRLF on save.
                result = result.replace("\r\n", "\n");
            } else {
                // readLine drops each line terminator, so CR characters and a final trailing line
                // break are lost, and the lines are joined again with LF.
                String line = null;
                while ((line = br.readLine()) != null) {
                    if (result == null) {
                        result = line;
                    } else {
                        result += "\n" + line;
                    }
                }
            }
            try {
                br.close();
                reader.close();
                stream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            if (input != null) {
                try {
                    input.close();
                } catch (Exception ce) { }
            }
            return null;
        }
    }

    /**
     * The scroll view's fling listener. CustomScrollView reaches the editor through activity.
     */
    public abstract static class EditorFlingListener implements CustomScrollView.FlingListener {
        public final TIVTextEditActivity activity;

        public EditorFlingListener(TIVTextEditActivity activity) {
            this.activity = activity;
        }
    }
}
