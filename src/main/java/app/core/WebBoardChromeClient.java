/*
 * Uses JavaScript alert() calls from the board page as a command channel to the native viewer.
 * onJsAlert splits the message on a fixed separator. Messages whose first part is EXECUTE dispatch
 * on the second part to reply actions, post delete or edit, reporting, or opening a book. Reply,
 * board and report commands first require a logged-in user whose level is not 0. Every path
 * confirms the JsResult and returns true, so the WebView never shows its own alert dialog.
 */
package app.core;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.welderio.valrato.WebBoardAddActivity;
import com.welderio.valrato.WebBoardViewerActivity;
import com.welderio.valrato.WebNovelBookActivity;
import com.welderio.valrato.WebNovelItem;

public class WebBoardChromeClient extends WebChromeClient{

    public final WebBoardViewerActivity activity;

    public WebBoardChromeClient(WebBoardViewerActivity activity) {
        this.activity = activity;
    }

    /**
     * Left empty, so page load progress is not shown.
     */
    @Override
    public void onProgressChanged(WebView view, int progress) {
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

        // Fields are positional. For example, EXECUTE, REPLY, NEW, 42 joined by the separator
        // opens a new reply editor for board 42.
        String[] d = message.split("_20650205_");
        try {
            // Each branch checks the field count before indexing, so a short or unknown message
            // falls through to the final confirm.
            if (d.length >= 2 && d[0].equals("EXECUTE")) {

                if (d[1].equals("REPLY") && d.length >= 3) {

                    // When the user is not logged in or has level 0, this offers login, confirms
                    // the alert and stops before the draft is touched.
                    if (ApiClient.isLoggedIn() == false || ApiClient.getUserLevel() == 0) {
                        WebBoardViewerActivity.showConfirmDialog(activity, "로그인", "로그인후 이용 가능합니다.", "로그인", new DialogInterface.OnClickListener() { @Override public void onClick(DialogInterface d, int w) { WebBoardViewerActivity.requestLogin(activity); } });
                        result.confirm();
                        return true;
                    }

                    // One ReplyDraft per activity is reused and reset, so values from an earlier
                    // command do not carry over.
                    if (activity.draft == null) {
                        activity.draft = activity.new ReplyDraft();
                    }
                    else {
                        activity.draft.reset();
                    }

                    // draft.mode encodes the command: 0 for NEW, 1 for ADD, 2 for UPDATE and 3 for
                    // DELETE.
                    if (d[2].equals("NEW") && d.length >= 4) {
                        activity.draft.mode = 0;
                        // A parseLong failure is caught below and logged, and the alert is still
                        // confirmed.
                        activity.draft.boardIdOfDraft = Long.parseLong(d[3]);
                        activity.showReplyEditor(activity.draft);
                    } else if (d[2].equals("DELETE") && d.length >= 5) {
                        activity.draft.mode = 3;
                        activity.draft.boardIdOfDraft = Long.parseLong(d[3]);
                        activity.draft.replyId = Long.parseLong(d[4]);
                        // The delete request is sent only when the dialog's delete button is
                        // pressed, and it reads activity.draft at that moment.
                        activity.showDialog("댓글 삭제", "\n선택하신 댓글을 삭제하시겠습니까?\n", "삭제", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                ApiClient session = activity.session;
                                WebBoardViewerActivity.ReplyDraft draft = activity.draft;

                                // Request code 271 selects both the request and its URL from
                                // session.apiUrls.
                                ApiRequest request = new ApiRequest(271, session.context, session);
                                request.addParam("rid", draft.replyId);
                                // The user is identified by registeredTime as uid and by the
                                // stored token as key, the same as for post deletion.
                                request.addParam("uid", ApiClient.userData.registeredTime);
                                request.addTextParam("key", ApiClient.userData.token);
                                request.addParam("bid", draft.boardIdOfDraft);
                                request.method = "POST";
                                request.setUrl( session.apiUrls.get(271) );
                                request.execute( );

                                // Shows the loading state right after the request is queued.
                                activity.setLoading(true);
                            }
                        });

                    } else if (d[2].equals("UPDATE") && d.length >= 6) {
                        activity.draft.mode = 2;
                        activity.draft.boardIdOfDraft = Long.parseLong(d[3]);
                        activity.draft.replyId = Long.parseLong(d[4]);
                        // d[5] is the existing reply text handed to the editor.
                        activity.draft.originalContent = d[5];
                        activity.showReplyEditor(activity.draft);

                    } else if (d[2].equals("ADD") && d.length >= 11) {
                        // ADD needs eleven fields: board id, depth, type, level, reply id, author
                        // name, content and title in d[3] through d[10].
                        activity.draft.mode = 1;
                        activity.draft.boardIdOfDraft = Long.parseLong(d[3]);
                        activity.draft.replyDepth = Integer.parseInt(d[4]);
                        activity.draft.replyType = Integer.parseInt(d[5]);
                        activity.draft.replyLevel = Integer.parseInt(d[6]);
                        activity.draft.replyId = Long.parseLong(d[7]);
                        activity.draft.authorName = d[8];
                        activity.draft.originalContent = d[9];
                        activity.draft.draftTitle = d[10];
                        activity.showReplyEditor(activity.draft);
                    }

                } else if (d[1].equals("BOARD") && d.length >= 4) {

                    if (ApiClient.isLoggedIn() == false || ApiClient.getUserLevel() == 0) {
                        WebBoardViewerActivity.showConfirmDialog(activity, "로그인", "로그인후 이용 가능합니다.", "로그인", new DialogInterface.OnClickListener() { @Override public void onClick(DialogInterface d, int w) { WebBoardViewerActivity.requestLogin(activity); } });
                        result.confirm();
                        return true;
                    }

                    if (d[2].equals("DELETE")) {
                        // extraId holds the post id until the dialog's click handler reads it.
                        activity.extraId = Long.parseLong(d[3]);
                        activity.showDialog("글 삭제", "\n글을 삭제하시겠습니까?\n", "삭제", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                ApiClient session = activity.session;
                                long bid = activity.extraId;

                                // Request code 213 selects the request and its URL from
                                // session.apiUrls, as 271 does for reply deletion.
                                ApiRequest request = new ApiRequest(213, session.context, session);
                                request.addParam("uid", ApiClient.userData.registeredTime);
                                request.addTextParam("key", ApiClient.userData.token);
                                request.addParam("bid", bid);
                                request.method = "POST";
                                request.setUrl( session.apiUrls.get(213) );
                                request.execute( );

                                activity.setLoading(true);
                            }
                        });
                    } else if (d[2].equals("UPDATE") && d.length >= 9) {
                        activity.extraId = Long.parseLong(d[3]);

                        Intent intent = new Intent(activity, WebBoardAddActivity.class);
                        intent.putExtra("STATUS", "UPDATE");
                        intent.putExtra("BID", Long.parseLong(d[3]));
                        intent.putExtra("BTYPE", Integer.parseInt(d[4]));
                        intent.putExtra("TITLE", d[5]);
                        intent.putExtra("CONTENT", d[6]);
                        intent.putExtra("REPLY_NOTI", Integer.parseInt(d[7]));
                        intent.putExtra("BOOK_ID", Long.parseLong(d[8]));

                        // 257 is the request code the activity receives when the edit screen
                        // returns.
                        activity.startActivityForResult(intent, 257);
                    }
                } else if (d[1].equals("PROSECUTION") && d.length >= 4) {

                    if (ApiClient.isLoggedIn() == false ||  ApiClient.getUserLevel() == 0) {
                        WebBoardViewerActivity.showConfirmDialog(activity, "로그인", "로그인후 이용 가능합니다.", "로그인", new DialogInterface.OnClickListener() { @Override public void onClick(DialogInterface d, int w) { WebBoardViewerActivity.requestLogin(activity); } });
                        result.confirm();
                        return true;
                    }

                    // For reports, the post id is in d[2] and the target string in d[3]. Both are
                    // stored on the activity for showReportDialog.
                    activity.extraId = Long.parseLong(d[2]);
                    activity.reportTarget = d[3];
                    WebBoardViewerActivity.showReportDialog(activity);
                } else if (d[1].equals("BOOK") && d.length >= 3) {
                    // BOOK needs no login. Only boardId is set before the item is passed inside a
                    // Bundle under BUNDLE.
                    WebNovelItem bookItem = new WebNovelItem( );
                    bookItem.boardId = Long.parseLong(d[2]);

                    Intent intent = new Intent(activity, WebNovelBookActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("BOOK", bookItem);
                    intent.putExtra("BUNDLE", bundle);
                    activity.startActivity(intent);
                }
            }
        } catch (Exception e) {
            // Malformed numbers end up here; the exception is logged and the alert is still
            // confirmed below.
            e.printStackTrace();
        }

        // The page's script stays blocked inside alert() until the JsResult is settled.
        result.confirm();
        return true;
    }
}
