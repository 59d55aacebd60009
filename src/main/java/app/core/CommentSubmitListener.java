/*
 * Submits a heart rating with a message for the current chapter when the comment dialog's button
 * is pressed. It disables the activity's comment button, then builds a POST request from the book
 * id, chapter number, spinner choice and message. It sends the request and clears the message
 * field.
 */
package app.core;

import android.content.DialogInterface;

import com.welderio.valrato.WebNovelViewerActivity;

public class CommentSubmitListener
    implements DialogInterface.OnClickListener
{
    public final WebNovelViewerActivity activity;

    public CommentSubmitListener(WebNovelViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.commentButton.setEnabled(false);
        ApiClient api = activity.apiClient;
        String url = api.apiUrls.get(95);
        long bid = activity.bookId;
        int no = activity.chapterNo;
        // Spinner positions start at 0, so the first entry sends heart 1 and the third sends heart
        // 3.
        int heart = 1 + activity.heartSpinner.getSelectedItemPosition();
        String msg = ""
                + activity.heartMessageInput.getText().toString();

        // Request id 95 must match the URL key used above.
        ApiRequest req = new ApiRequest(95, api.context, api);
        // The user's registered time is sent as uid and the session token as key; the text
        // parameters go through addTextParam, the numbers through addParam.
        req.addParam("uid", ApiClient.userData.registeredTime);
        req.addTextParam("key", ApiClient.userData.token);
        req.addParam("bid", bid);
        req.addParam("no", no);
        req.addParam("heart", heart);
        req.addTextParam("msg", msg);
        req.method = "POST";
        req.setUrl(url);
        req.execute();
        activity.heartMessageInput.setText("");
    }
}
