/*
 * Validates and sends the chapter form of a WebUserActivity.ChapterEditor when its submit button
 * is clicked. In new mode it fills editor.newChapter and passes the form fields to
 * apiClient.requestChapterAdd. In edit mode it copies editor.chapter into newChapter and builds a
 * POST ApiRequest itself. Either path stops with a toast, before any network call, when the title
 * is blank or the content is too short, and it shows a loading dialog once a request starts.
 */
package app.core;

import android.view.View;

import com.welderio.valrato.R;
import com.welderio.valrato.WebUserActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;

    public class ChapterSubmitListener implements View.OnClickListener {
        public final WebUserActivity.ChapterEditor editor;

        public ChapterSubmitListener(WebUserActivity.ChapterEditor outer) {
            editor = outer;
        }

        @Override
        public void onClick(View v) {
            String titleStr;
            int length;
            // isNewMode chooses between adding a chapter and editing editor.chapter. Both branches
            // run the same title check but decide the length rule and build the request
            // differently.
            if (editor.isNewMode) {
                titleStr = editor.titleInput.getText().toString();
                // Removing plain spaces before the length test rejects a title made only of
                // spaces. The trimmed title, not the raw input, is what gets stored and sent.
                if (titleStr != null && titleStr.replace(" ", "").length() > 0) {
                    titleStr = titleStr.trim();
                    boolean isHtml = (editor.typeGroup.getCheckedRadioButtonId() == R.id.message_partial_disable);
                    int contentSize = editor.contentInput.length();
                    // HTML content has no minimum, and plain text needs 300 characters for a first
                    // chapter and 2000 otherwise. For example, a later plain-text chapter of 1500
                    // characters gets a toast naming 2000, and nothing is sent.
                    int condSize = (isHtml ? 0 : (editor.isFirstChapter ? 300 : 2000));
                    if (contentSize < condSize)
                        ((WebUserActivity) editor.activity).showTextToast(condSize + "자 이상 입력되어야만 등록가능합니다.");
                    else {
                        editor.newChapter = new ReplyItemInfo();
                        Calendar cal = Calendar.getInstance();
                        SimpleDateFormat uploadTimeFormat = new SimpleDateFormat("yyyy-MM-dd");
                        editor.newChapter.title = titleStr;
                        // The upload date is the device's current date, formatted as yyyy-MM-dd in
                        // the default time zone.
                        editor.newChapter.uploadTime = uploadTimeFormat.format(cal.getTime());
                        // A contentType of 1 marks HTML and 0 marks plain text. The same flag goes
                        // to requestChapterAdd.
                        editor.newChapter.contentType = (isHtml ? 1 : 0);
                        String content = editor.contentInput.getText().toString();
                        // textCount is the String's char count, the same measure
                        // contentInput.length() gave the minimum check.
                        editor.newChapter.textCount = content.length();
                        ((WebUserActivity) editor.activity).apiClient.requestChapterAdd(
                                editor.book.boardId,
                                (isHtml ? 1 : 0),
                                titleStr,
                                false,
                                editor.serialCheckBox.isChecked(),
                                content,
                                editor.writerInput.getText().toString(),
                                editor.htmlCheckBox.isChecked());
                        WebUserActivity.showLoadingDialog((WebUserActivity) editor.activity, "등록중...");
                    }
                } else {
                    ((WebUserActivity) editor.activity).showTextToast("제목을 입력해주세요");
                    // Focus goes back to the title field so the missing title can be typed at
                    // once.
                    editor.titleInput.requestFocus();
                }
            } else {
                titleStr = editor.titleInput.getText().toString();
                if (titleStr != null && titleStr.replace(" ", "").length() > 0) {
                    titleStr = titleStr.trim();
                    String content = editor.contentInput.getText().toString();
                    length = content.length();
                    // In edit mode the rule follows the stored chapter, not the radio buttons.
                    // contentType 0 needs 300 characters when postNo is 1 and 2000 otherwise, and
                    // any other contentType needs none.
                    int condSize = (editor.chapter.contentType == 0
                            ? (editor.chapter.postNo == 1 ? 300 : 2000) : 0);
                    if (length < condSize)
                        ((WebUserActivity) editor.activity).showTextToast(condSize + "자 이상 입력되어야만 등록가능합니다.");
                    else {
                        editor.newChapter = new ReplyItemInfo();
                        Calendar cal = Calendar.getInstance();
                        SimpleDateFormat uploadTimeFormat = new SimpleDateFormat("yyyy-MM-dd");
                        // newChapter starts from editor.chapter through copyFrom. Only title,
                        // textCount and, for changed text, confirm are then set here.
                        editor.newChapter.copyFrom(editor.chapter);
                        editor.newChapter.title = titleStr;
                        // textCount is taken before content may be set to null below, so it holds
                        // the current text length even when the text is not resent.
                        editor.newChapter.textCount = content.length();
                        // unchanged content is not sent again
                        if (content.equals(editor.contentText)) {
                            content = null;
                        } else {
                            editor.newChapter.confirm = 1;
                        }
                        ApiClient ac = ((WebUserActivity) editor.activity).apiClient;
                        long bookId = editor.book.boardId;
                        int postNo = editor.chapter.postNo;
                        // finish is read from serialCheckBox and use_html from htmlCheckBox,
                        // the same order the new-chapter requestChapterAdd call uses.
                        int finish = editor.serialCheckBox.isChecked() ? 1 : 0;
                        String writerWord = editor.writerInput.getText().toString();
                        int useHtml = editor.htmlCheckBox.isChecked() ? 1 : 0;
                        // Request id 14 also picks the URL from ac.apiUrls further down, so the two
                        // must stay in step.
                        ApiRequest request = new ApiRequest(14, ac.context, ac);
                        // uid carries the user's registeredTime and key carries the token, both
                        // read from the static ApiClient.userData. The adult field is always 0 on
                        // this path.
                        request.addParam("uid", ApiClient.userData.registeredTime);
                        request.addTextParam("key", ApiClient.userData.token);
                        request.addParam("bid", bookId);
                        request.addParam("no", postNo);
                        request.addTextParam("title", titleStr);
                        request.addParam("adult", 0);
                        request.addParam("finish", finish);
                        // When the text was unchanged, the content parameter is left out of the
                        // request entirely.
                        if (content != null) {
                            request.addTextParam("content", content);
                        }
                        request.addTextParam("writer_word", writerWord);
                        request.addParam("use_html", useHtml);
                        request.method = "POST";
                        request.setUrl(ac.apiUrls.get(14));
                        request.execute();
                        WebUserActivity.showLoadingDialog((WebUserActivity) editor.activity, "등록중...");
                    }
                } else {
                    ((WebUserActivity) editor.activity).showTextToast("제목을 입력해주세요");
                    editor.titleInput.requestFocus();
                }
            }
        }
    }
