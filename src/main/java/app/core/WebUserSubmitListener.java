package app.core;

import android.view.View;

import com.welderio.valrato.WebUserActivity;

public class WebUserSubmitListener implements View.OnClickListener {

    public final WebUserActivity.ChapterEditor holder;

    public WebUserSubmitListener(WebUserActivity.ChapterEditor holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        // A title made only of whitespace counts as empty.
        if (holder.activity.titleInput.getText().toString().trim().length() <= 0) {
            holder.activity.showMessage("제목을 입력하세요!");
            return;
        }

        // Inputs are disabled so the text cannot change or be submitted twice while the request is
        // pending.
        holder.activity.submitButton.setEnabled( false );
        holder.activity.contentInput.setEnabled( false );
        holder.activity.titleInput.setEnabled( false );

        // These fields must be set before message 1280 is sent, since they describe the request it
        // starts.
        holder.activity.isRequesting = true;
        holder.activity.requestMode = 1;
        holder.activity.requestBookId = holder.book.boardId;
        holder.activity.requestPage = 0;
        holder.activity.handler.sendEmptyMessage(1280);
    }
};
