package app.core;

import android.view.View;

import com.welderio.valrato.R;
import com.welderio.valrato.WebNovelFullItem;
import com.welderio.valrato.WebUserActivity;

import app.util.TextBuilder;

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
        if (holder.isNewMode) {
            // 신간 등록
            String title = holder.titleInput.getText().toString();
            if (title == null || title.replace(" ", "").length() <= 0) {
                holder.activity.showTextToast("제목을 입력해주세요");
                holder.titleInput.requestFocus();
                return;
            }
            title = title.trim();

            String penName = "";
            if (holder.activity.penNames == null)
                penName = holder.penNameInput.getText().toString();
            else {
                int pos = holder.penNameSpinner.getSelectedItemPosition();
                if (pos < holder.activity.penNames.length)
                    penName = holder.activity.penNames[pos];
            }
            if (penName == null || penName.replace(" ", "").length() <= 0) {
                holder.activity.showTextToast("필명을 입력해주세요");
                holder.penNameInput.requestFocus();
                return;
            }
            penName = penName.trim();

            holder.newBook = new WebNovelFullItem();
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

            holder.newBook.title = title;
            holder.newBook.authorName = penName;
            holder.newBook.boardType = holder.activity.genreCodes.codeAt(holder.genreSpinner.getSelectedItemPosition());
            holder.newBook.uploadTime = simpleDateFormat.format(cal.getTime());
            holder.newBook.subTitle = "";
            holder.newBook.synopsis = TextBuilder.textOf(holder.descriptionInput);

            int rg = holder.statusGroup.getCheckedRadioButtonId();
            holder.newBook.bookPrivate = rg == R.id.secret_rb;
            rg = holder.adultGroup.getCheckedRadioButtonId();
            holder.newBook.replyNoti = rg == R.id.adult_rb;

            ApiClient client = holder.activity.apiClient;
            int boardType = holder.newBook.boardType;
            int bookPrivate = holder.newBook.bookPrivate ? 1 : 0;
            int replyNoti = holder.newBook.replyNoti ? 1 : 0;
            String synopsis = TextBuilder.textOf(holder.descriptionInput);
            File coverFile = holder.coverFile;

            // 작품 등록 요청 (요청 코드 10)
            WebRequest request = new WebRequest(10, client.context, client);
            request.addParam("uid", ApiClient.userInfo.uid);
            request.addText("key", ApiClient.userInfo.authKey);
            request.addParam("btype", boardType);
            request.addText("title", title);
            request.addText("name", penName);
            request.addParam("book_private", bookPrivate);
            request.addParam("reply_noti", replyNoti);
            request.addText("synopsis", synopsis);
            request.addParam("cover_index", -1);
            if (coverFile != null)
                request.addParam("cover", coverFile);
            request.method = "POST";
            request.setUrl(client.urls.get(10));
            request.execute();
            WebUserActivity.showLoadingDialog(holder.activity, "등록중...");
        } else {
            // 편집 등록
            String title = holder.titleInput.getText().toString();
            if (title == null || title.replace(" ", "").length() <= 0) {
                holder.activity.showTextToast("제목을 입력해주세요");
                holder.titleInput.requestFocus();
                return;
            }
            title = title.trim();

            String penName = "";
            if (holder.activity.penNames == null)
                penName = holder.penNameInput.getText().toString();
            else {
                int pos = holder.penNameSpinner.getSelectedItemPosition();
                if (pos < holder.activity.penNames.length)
                    penName = holder.activity.penNames[pos];
            }
            if (penName == null || penName.replace(" ", "").length() <= 0) {
                holder.activity.showTextToast("필명을 입력해주세요");
                holder.penNameInput.requestFocus();
                return;
            }
            penName = penName.trim();

            holder.newBook = new WebNovelFullItem();
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

            holder.newBook.copyFrom(holder.editingBook);

            holder.newBook.title = title;
            holder.newBook.authorName = penName;
            holder.newBook.boardType = holder.activity.genreCodes.codeAt(holder.genreSpinner.getSelectedItemPosition());
            holder.newBook.synopsis = TextBuilder.textOf(holder.descriptionInput);

            int rg = holder.statusGroup.getCheckedRadioButtonId();
            holder.newBook.bookPrivate = rg == R.id.secret_rb;
            rg = holder.adultGroup.getCheckedRadioButtonId();
            holder.newBook.replyNoti = rg == R.id.adult_rb;

            ApiClient client = holder.activity.apiClient;
            long boardId = holder.editingBook.boardId;
            int boardType = holder.newBook.boardType;
            int bookPrivate = holder.newBook.bookPrivate ? 1 : 0;
            int replyNoti = holder.newBook.replyNoti ? 1 : 0;
            String synopsis = TextBuilder.textOf(holder.descriptionInput);
            File coverFile = holder.coverFile;

            // 작품 수정 요청 (요청 코드 11)
            WebRequest request = new WebRequest(11, client.context, client);
            request.addParam("uid", ApiClient.userInfo.uid);
            request.addText("key", ApiClient.userInfo.authKey);
            request.addParam("bid", boardId);
            request.addParam("btype", boardType);
            request.addText("title", title);
            request.addText("name", penName);
            request.addParam("book_private", bookPrivate);
            request.addParam("reply_noti", replyNoti);
            request.addText("synopsis", synopsis);
            request.addParam("cover_index", -1);
            if (coverFile != null)
                request.addParam("cover", coverFile);
            request.method = "POST";
            request.setUrl(client.urls.get(11));
            request.execute();
            WebUserActivity.showLoadingDialog(holder.activity, "등록중...");
        }
    }
}
