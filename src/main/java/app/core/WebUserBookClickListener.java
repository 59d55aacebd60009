/*
 * Handles clicks on a book entry's controls. The view's Integer tag indexes the activity's book
 * list, and the chosen book is stored on the activity. The clicked view's id then picks a panel,
 * frame, dialog or detail screen.
 */
package app.core;

import android.view.View;

import com.welderio.valrato.R;
import com.welderio.valrato.WebNovelFullItem;
import com.welderio.valrato.WebUserActivity;

/**
 * Implements a click handler for the WebUserActivity.
 *
 */
public class WebUserBookClickListener implements View.OnClickListener {
    public final WebUserActivity activity;

    public WebUserBookClickListener(WebUserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Untagged views do nothing.
        if (v.getTag() == null)
            return;
        int index = (Integer) v.getTag();
        // An index at or past the list size is dropped before the selection changes; for example,
        // tag 5 with 5 books.
        if (activity.books.size() <= index)
            return;
        activity.selectedBookIndex = index;
        activity.selectedBook = (WebNovelFullItem) activity.books.get(index);
        // Ids not listed here leave only the selection updated.
        switch (v.getId()) {
            case R.id.action_two:
                activity.showGraphPanel(true);
                break;
            case R.id.action_three:
                activity.bookAddMode = false;
                activity.showFrame(3);
                break;
            case R.id.reply_button:
                // A book with zero comments gets an error toast instead of the dialog.
                if (activity.selectedBook.commentCount <= 0) {
                    activity.showResToast(R.string.error_no_comments);
                    return;
                }
                activity.showDialogOf(9);
                break;
            case R.id.action_button2:
                activity.showDialogOf(3);
                break;
            case R.id.action_button1:
                WebUserActivity.openBookDetail(activity, activity.selectedBook);
                break;
        }
    }
}
