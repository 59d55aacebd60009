/*
 * Handles the action buttons on each row of the activity's post list. The row index is read from
 * the clicked view's tag, which must be an Integer, and an index past the end of posts does
 * nothing.
 */
package app.core;

import android.view.View;

import com.welderio.valrato.R;
import com.welderio.valrato.WebUserActivity;

    public class PostActionClickListener implements View.OnClickListener {
        public final WebUserActivity activity;

        public PostActionClickListener(WebUserActivity outer) {
            activity = outer;
        }

        @Override
        public void onClick(View view) {
            int position = (Integer) view.getTag();
            if (activity.posts.size() <= position)
                return;
            // selectedDraft is set before the switch, so edit, menu and preview all act on this
            // row.
            activity.selectedDraft = (ReplyItemInfo) activity.posts.get(position);
            // action_two opens frame 4 with chapterIsNew false, action_three opens dialog 4 and
            // reply_button opens the viewer. Any other id changes only selectedDraft.
            switch (view.getId()) {
                case R.id.action_two:
                    activity.chapterIsNew = false;
                    activity.showFrame(4);
                    break;
                case R.id.action_three:
                    activity.showDialogOf(4);
                    break;
                case R.id.reply_button:
                    activity.openViewerActivity();
                    break;
            }
        }
    }
