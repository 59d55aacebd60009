/*
 * Checks the book editor form and sends it, either as a new book under request code 10 or as
 * changes to the edited book under code 11. Both branches check the title and pen name, with a
 * toast and focus on a blank one. Each fills holder.newBook, builds a POST ApiRequest with user
 * id, token, form values and any cover file, runs it and shows a loading dialog. The new-book
 * branch sets today's date and an empty subtitle; the edit branch starts from editingBook and adds
 * its board id.
 */
package app.core;

import android.view.View;

import com.welderio.valrato.R;
import com.welderio.valrato.WebNovelFullItem;
import com.welderio.valrato.WebUserActivity;


import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class WebUserSubmitClickListener implements View.OnClickListener {

    public final WebUserActivity.BookEditor holder;

    public WebUserSubmitClickListener(WebUserActivity.BookEditor holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        // This cast throws before any check if holder.activity is not a WebUserActivity.
        WebUserActivity activity = (WebUserActivity) holder.activity;
        if (holder.isNewMode) {
            // 신간 등록
            String title = holder.titleInput.getText().toString();
            // A title of only spaces such as "   " is rejected. Any other title is trimmed of
            // surrounding whitespace before use.
            if (title == null || title.replace(" ", "").length() <= 0) {
                activity.showTextToast("제목을 입력해주세요");
                holder.titleInput.requestFocus();
                return;
            }
            title = title.trim();

            String penName = "";
            // Without a pen name list the typed name is used. Otherwise the spinner row picks an
            // entry, and a row past the end leaves penName empty, so the blank check rejects it.
            if (activity.penNames == null)
                penName = holder.penNameInput.getText().toString();
            else {
                int pos = holder.penNameSpinner.getSelectedItemPosition();
                if (pos < activity.penNames.length)
                    penName = activity.penNames[pos];
            }
            if (penName == null || penName.replace(" ", "").length() <= 0) {
                activity.showTextToast("필명을 입력해주세요");
                // Focus goes to the text input even when the name came from the spinner.
                holder.penNameInput.requestFocus();
                return;
            }
            penName = penName.trim();

            holder.newBook = new WebNovelFullItem();
            // Upload time is today's local date, formatted as zero-padded year-month-day.
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

            holder.newBook.title = title;
            holder.newBook.authorName = penName;
            // genreIds is indexed by spinner position, so the genre rows must follow that array's
            // order.
            holder.newBook.boardType = activity.coverInfo.genreIds[holder.genreSpinner.getSelectedItemPosition()];
            holder.newBook.uploadTime = simpleDateFormat.format(cal.getTime());
            holder.newBook.subTitle = "";
            holder.newBook.synopsis = holder.descriptionInput.getText().toString();

            int rg = holder.statusGroup.getCheckedRadioButtonId();
            // With no radio button checked the id is -1, so that flag is false; only secret_rb
            // makes the book private and only adult_rb sets replyNoti.
            holder.newBook.bookPrivate = rg == R.id.secret_rb;
            rg = holder.adultGroup.getCheckedRadioButtonId();
            holder.newBook.replyNoti = rg == R.id.adult_rb;

            ApiClient client = activity.apiClient;
            int boardType = holder.newBook.boardType;
            // Booleans are sent as 1 or 0.
            int bookPrivate = holder.newBook.bookPrivate ? 1 : 0;
            int replyNoti = holder.newBook.replyNoti ? 1 : 0;
            String synopsis = holder.descriptionInput.getText().toString();
            File coverFile = holder.coverFile;

            // 작품 등록 요청 (요청 코드 10)
            ApiRequest request = new ApiRequest(10, client.context, client);
            request.addParam("uid", ApiClient.userData.registeredTime);
            request.addTextParam("key", ApiClient.userData.token);
            request.addParam("btype", boardType);
            request.addTextParam("title", title);
            request.addTextParam("name", penName);
            request.addParam("book_private", bookPrivate);
            request.addParam("reply_noti", replyNoti);
            request.addTextParam("synopsis", synopsis);
            // cover_index is always -1; the cover file is attached only if one was chosen.
            request.addParam("cover_index", -1);
            if (coverFile != null)
                request.addFile("cover", coverFile);
            // The URL comes from apiUrls under the same code 10 passed to the constructor.
            request.method = "POST";
            request.setUrl(client.apiUrls.get(10));
            request.execute();
            WebUserActivity.showLoadingDialog(activity, "등록중...");
        } else {
            // 편집 등록
            String title = holder.titleInput.getText().toString();
            if (title == null || title.replace(" ", "").length() <= 0) {
                activity.showTextToast("제목을 입력해주세요");
                holder.titleInput.requestFocus();
                return;
            }
            title = title.trim();

            String penName = "";
            if (activity.penNames == null)
                penName = holder.penNameInput.getText().toString();
            else {
                int pos = holder.penNameSpinner.getSelectedItemPosition();
                if (pos < activity.penNames.length)
                    penName = activity.penNames[pos];
            }
            if (penName == null || penName.replace(" ", "").length() <= 0) {
                activity.showTextToast("필명을 입력해주세요");
                holder.penNameInput.requestFocus();
                return;
            }
            penName = penName.trim();

            holder.newBook = new WebNovelFullItem();
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

            // copyFrom fills newBook from editingBook before the form overwrites title, author,
            // genre, synopsis and both flags.
            holder.newBook.copyFrom(holder.editingBook);

            holder.newBook.title = title;
            holder.newBook.authorName = penName;
            holder.newBook.boardType = activity.coverInfo.genreIds[holder.genreSpinner.getSelectedItemPosition()];
            holder.newBook.synopsis = holder.descriptionInput.getText().toString();

            int rg = holder.statusGroup.getCheckedRadioButtonId();
            holder.newBook.bookPrivate = rg == R.id.secret_rb;
            rg = holder.adultGroup.getCheckedRadioButtonId();
            holder.newBook.replyNoti = rg == R.id.adult_rb;

            ApiClient client = activity.apiClient;
            // The edited book's board id is sent as bid to name the book being changed.
            long boardId = holder.editingBook.boardId;
            int boardType = holder.newBook.boardType;
            int bookPrivate = holder.newBook.bookPrivate ? 1 : 0;
            int replyNoti = holder.newBook.replyNoti ? 1 : 0;
            String synopsis = holder.descriptionInput.getText().toString();
            File coverFile = holder.coverFile;

            // 작품 수정 요청 (요청 코드 11)
            ApiRequest request = new ApiRequest(11, client.context, client);
            request.addParam("uid", ApiClient.userData.registeredTime);
            request.addTextParam("key", ApiClient.userData.token);
            request.addParam("bid", boardId);
            request.addParam("btype", boardType);
            request.addTextParam("title", title);
            request.addTextParam("name", penName);
            request.addParam("book_private", bookPrivate);
            request.addParam("reply_noti", replyNoti);
            request.addTextParam("synopsis", synopsis);
            request.addParam("cover_index", -1);
            if (coverFile != null)
                request.addFile("cover", coverFile);
            request.method = "POST";
            // Code 11 both tags the request and picks its URL, as in the new-book branch.
            request.setUrl(client.apiUrls.get(11));
            request.execute();
            WebUserActivity.showLoadingDialog(activity, "등록중...");
        }
    }
}
