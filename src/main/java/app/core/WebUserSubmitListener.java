/*
 * After a non-blank title is entered, locks the confirm, cancel and title controls. It then hands
 * off to the activity's handler with message 1280, starting from part 1 at text offset 0 for the
 * editor's book.
 */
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
        WebUserActivity activity = (WebUserActivity) holder.activity;
        // A title of only whitespace counts as empty, and the controls stay enabled.
        if (activity.splitTitleInput.getText().toString().trim().length() <= 0) {
            activity.showTextToast("제목을 입력하세요!");
            return;
        }

        activity.splitConfirmButton.setEnabled( false );
        activity.splitCancelButton.setEnabled( false );
        activity.splitTitleInput.setEnabled( false );

        activity.hasMoreChunks = true;
        activity.partNumber = 1;
        activity.splitBookId = holder.book.boardId;
        activity.textOffset = 0;
        activity.uiHandler.sendEmptyMessage(1280);
    }
};
