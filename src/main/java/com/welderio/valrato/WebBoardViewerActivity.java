/*
 * Shows one board post in a WebView and handles the native dialogs around it. onCreate sets up the
 * WebView, reads BOARD_ID and calls openBoard. openBoard records the visit in the board_history
 * table of the DbManager opened by openHistoryDb, then loads the API page with user and device
 * headers. Replies and reply edits go through showReplyEditor, which sends requests on the
 * ApiClient session and shows the loading overlay; onCompleted takes the responses and either
 * reloads the page or finishes with RESULT_OK. The history database is opened in onCreate and
 * onResume and closed in onPause and onDestroy, so the field is normally null while paused.
 */
package com.welderio.valrato;


import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.core.AesCrypto;
import app.core.ApiClient;
import app.core.ApiRequest;
import app.core.ButtonEnableWatcher;
import app.core.DataCallback;
import app.core.DbManager;
import app.core.ImageLoaderProvider;
import app.core.NoOpDialogListener;
import app.core.WebBoardChromeClient;
import app.core.common.WebBoardViewClient;
import app.core.WebBoardWriteListener;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WebBoardViewerActivity extends ADActivity implements DataCallback {

    /**
     * Request code for the login-only WebUserActivity; onActivityResult takes no action when it
     * comes back.
     */
    public static final int REQUEST_LOGIN = 256;
    /**
     * Request code whose RESULT_OK reply makes this activity report RESULT_OK in turn and reload
     * the page.
     */
    private static final int REQUEST_RELOAD = 257;

    public ApiClient session;
    public View loadingOverlay;
    public TextView userNameView, targetView;
    public EditText reasonInput;
    public RadioGroup reasonGroup;

    public WebView webView;
    /**
     * Built on the first showReportDialog call and reused by every later call.
     */
    public AlertDialog reportDialog;
    /**
     * Null while paused or when opening failed; openBoard queries it to record the visit.
     */
    public DbManager historyDb;
    /**
     * Post id from the BOARD_ID extra; it is -1 when the extra is absent, and onCreate then closes
     * the activity.
     */
    public long boardId;
    /**
     * Read by the reply dialog's OK listener, which uses this field rather than its own argument,
     * so it has to point at the draft passed to showReplyEditor.
     */
    public ReplyDraft draft;
    public long extraId;
    /**
     * Shown on the report dialog's target line; an unset value appears as the text null through
     * string concatenation.
     */
    public String reportTarget;
    public ImageLoader webImageLoader;

    /**
     * Ad reload and ad fallback hooks are overridden with no action on this screen.
     */
    @Override
    public void reloadAds() {
    }

    @Override
    public void onAdFallback() {
    }

    /**
     * State for one reply dialog: mode 0 adds a comment, 1 replies to a reply with a quote, 2
     * edits an existing reply, matching the cases in showReplyEditor.
     */
    public class ReplyDraft {
        public int mode;
        public int replyType;
        public int replyLevel;
        public int replyDepth;
        public long boardIdOfDraft;
        public long replyId;
        public String authorName;
        public String originalContent;
        public String draftTitle;
        /**
         * Set by showReplyEditor to the dialog's text field; the OK listener reads the typed text
         * from it.
         */
        public EditText inputField;

        public ReplyDraft() {
            this.reset();
        }

        /**
         * Sets mode 0, zero ids and null strings; the constructor calls it, so a new draft starts
         * as a plain new-comment draft.
         */
        public void reset() {
            this.mode = 0;
            this.replyType = 0;
            this.replyLevel = 0;
            this.replyDepth = 0;
            this.boardIdOfDraft = 0L;
            this.replyId = 0L;
            this.authorName = null;
            this.originalContent = null;
            this.draftTitle = null;
            this.inputField = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result from the login screen falls through with no action.
        if (requestCode == REQUEST_LOGIN) ;
        else if (requestCode == REQUEST_RELOAD) {
            if (resultCode == RESULT_OK) {
                // Tells whoever started this activity that something changed, then refreshes the
                // post.
                this.setResult(RESULT_OK);
                webView.reload();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps through the WebView's own history first and only leaves the activity when
        // there is none.
        if (webView.canGoBack()) webView.goBack();
        else super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.board_viewer);
        session = new ApiClient(this, this);

        loadingOverlay = findViewById(R.id.loadingIndicator);

        // 상세뷰어용 요소들을 찾는다.
        webView = (WebView) findViewById(R.id.mainWebView);
        webView.setLongClickable(false);
        webView.setBackgroundColor(Color.BLACK);
        WebSettings webSettings = webView.getSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            webSettings.setSafeBrowsingEnabled(false);
        }
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            webView.setVerticalScrollbarOverlay(true);
        }
        webView.setWebChromeClient(new WebBoardChromeClient(this));
        webView.setWebViewClient(new WebBoardViewClient(this));

        // 전달받은 파라미터를 획득한다.
        Intent intent = getIntent();
        // A missing extra yields -1, and any negative id ends the activity before anything loads.
        boardId = intent.getLongExtra("BOARD_ID", -1);
        if (boardId < 0) {
            this.finish();
            return;
        }

        // GCM을 통해 들어온 경우, 로그인되어 있지 않으면 로그인한다.
        String callfrom = intent.getStringExtra("FROM");
        // Only a launch tagged FROM=GCM triggers login; other launches load the post whether or
        // not the user is logged in.
        if (callfrom != null && callfrom.equals("GCM")) {
            if (!ApiClient.isLoggedIn()) {
                session.startLogin(this, false);
            }
        }

        webImageLoader = ImageLoaderProvider.getInstance(this).imageLoader;

        // The database has to be open before openBoard runs. onResume then finds it already open
        // and returns early.
        openHistoryDb();
        openBoard(boardId);
        initAds(R.id.adViewId, "serverdata.txt", 4);
        this.showAd(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.closeHistoryDb();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Because it closes here and reopens in onResume, the history table is pruned again on
        // every resume.
        this.closeHistoryDb();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.openHistoryDb();
    }

    public final void closeHistoryDb() {
        try {
            // Repeated calls are harmless because the field is nulled after close, and the next
            // call then returns at once.
            if (historyDb == null) return;
            historyDb.close();
            historyDb = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void openHistoryDb() {
        try {
            if (historyDb != null) return;
            historyDb = new DbManager(this);
            historyDb.open();
            // A null db after the first open gets exactly one more open; if it stays null, the
            // prune below throws and the exception is ignored.
            if (historyDb.db == null) {
                historyDb.open();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // 최근 1000개를 넘는 방문기록은 삭제한다.
        try {
            // Keeps the 1000 rows with the newest rtime and deletes the rest, so 1005 rows drop to
            // 1000 by removing the 5 oldest; failures are ignored so the post still opens.
            String sql = "DELETE FROM board_history WHERE bid not in (SELECT bid FROM board_history ORDER BY rtime DESC limit 1000)";
            historyDb.db.execSQL(sql);
        } catch (Exception e) {
        }
    }

    public void openBoard(long bid) {
        // 게시글 방문기록 처리
        int userAlreadyReaded = 0;
        try {
            // A matching row means the post was seen before; otherwise a row is inserted. The
            // first open of bid 42 sends "0" and a reopen sends "1". A null historyDb throws here,
            // the catch logs it, and the header stays "0".
            String sql = "SELECT * FROM board_history WHERE bid=" + bid;
            Cursor cursor = historyDb.query(sql);
            if (cursor.getCount() > 0) {
                cursor.close();
                userAlreadyReaded = 1;
            } else {
                cursor.close();
                sql = "INSERT INTO board_history(bid) VALUES(" + bid + ")";
                historyDb.execute(sql);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        HashMap<String, String> extraHeaders = new HashMap<String, String>();
        extraHeaders.put("user_already_read", (userAlreadyReaded != 0 ? "1" : "0"));
        extraHeaders.put("uid", "" + ApiClient.getUserId(this));
        extraHeaders.put("key", "" + ApiClient.getUserKey(this));
        // Stays 0 if the package lookup fails, and that 0 is then sent in app_version and inside
        // the encrypted string.
        int versionCode = 0;
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Encrypts the version code, the text android and the device model joined with no
        // separators, so version 57 on model M gives 57androidM before encryption.
        String tempString = AesCrypto.encrypt(versionCode + "android" + Build.MODEL);
        extraHeaders.put("app_package_name", "" + getPackageName());
        extraHeaders.put("platform_version", "" + Build.VERSION.SDK_INT);
        extraHeaders.put("app_version", "" + versionCode);
        extraHeaders.put("connect_type", "android");
        extraHeaders.put("model_name", "" + Build.MODEL);
        extraHeaders.put("temp_string", "" + tempString);
        // Page URL from API code 230 with the bid appended, loaded with every header gathered
        // above.
        String url = session.getApiUrl(this, 230);
        url += "&bid=" + bid;
        webView.loadUrl(url, extraHeaders);

        this.setBid(bid, -1);
    }

    public final void setLoading(boolean isLoading) {
        // Disables the WebView while the overlay shows; onCompleted clears both for the reply and
        // finish responses.
        if (isLoading) {
            loadingOverlay.setVisibility(View.VISIBLE);
            webView.setEnabled(false);
        } else {
            loadingOverlay.setVisibility(View.GONE);
            webView.setEnabled(true);
        }
    }

    public static void requestLogin(WebBoardViewerActivity activity) {
        // Opens WebUserActivity in login-only mode; its result comes back to onActivityResult as
        // REQUEST_LOGIN.
        activity.startLoginForResult();
    }

    public final void startLoginForResult() {
        Intent intent = new Intent(this, WebUserActivity.class);
        intent.putExtra("ONLY_LOGIN", true);
        startActivityForResult(intent, REQUEST_LOGIN);
    }

    public static void showConfirmDialog(WebBoardViewerActivity activity, String title, String message, String okText, DialogInterface.OnClickListener onClickListener) {
        activity.showDialog(title, message, okText, onClickListener);
    }

    public final void showDialog(String title, String message, String okText, DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(okText, onClickListener);
        // An empty cancel listener, so pressing cancel only dismisses the dialog.
        builder.setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public static void showReportDialog(final WebBoardViewerActivity activity) {
        // The dialog and its views are built once and kept in the activity fields; later calls
        // only reset their contents.
        if (activity.reportDialog == null) {
            View view = ((LayoutInflater) activity.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_board_report, null);
            activity.userNameView = (TextView) view.findViewById(R.id.reportUserName);
            activity.targetView = (TextView) view.findViewById(R.id.reportTarget);
            activity.reasonInput = (EditText) view.findViewById(R.id.reasonInput);
            activity.reasonGroup = (RadioGroup) view.findViewById(R.id.reasonGroup);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("신고하기");
            builder.setView(view);
            builder.setPositiveButton("신고", new WebBoardWriteListener(activity));
            builder.setNegativeButton(R.string.dialog_button_cancel, new NoOpDialogListener(activity));
            activity.reportDialog = builder.create();
            activity.reasonInput.addTextChangedListener(new ButtonEnableWatcher(activity));
        }
        // Each showing starts from the user's email, the current reportTarget, an empty reason and
        // the first reason option.
        activity.userNameView.setText(ApiClient.getUserEmail(activity));
        activity.targetView.setText("" + activity.reportTarget);
        activity.reasonInput.setText("");
        activity.reasonGroup.check(R.id.reason0);
        activity.reportDialog.show();
        // The dialog's buttons exist only after show(), so the submit button is disabled after
        // showing. It therefore starts off each time.
        activity.reportDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
    }

    public final void showReplyEditor(final ReplyDraft draft) {
        DialogInterface.OnClickListener okClickListener;
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View view = layoutInflater.inflate(R.layout.dialog_reply_edit, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // 기본 타이틀 대신 커스텀타이틀로 대체
        View titleView = layoutInflater.inflate(R.layout.dialog_default_title, null);
        builder.setCustomTitle(titleView);
        builder.setView(view);
        // Stored on the draft passed in; the OK listener reads it back through the activity's
        // draft field.
        draft.inputField = (EditText) view.findViewById(R.id.reply_input);
        switch (draft.mode) {
            case 0:
                ((TextView) titleView.findViewById(R.id.dialog_title)).setText("댓글 등록");
                view.findViewById(R.id.reply_quote_draft_info).setVisibility(View.GONE);
                view.findViewById(R.id.reply_quote_layout).setVisibility(View.GONE);
                break;
            case 1:
                ((TextView) titleView.findViewById(R.id.dialog_title)).setText("답글 등록");
                NetworkImageView draftImage = (NetworkImageView) view.findViewById(R.id.draft_icon);
                // draftTitle is used as the icon's image URL, with article_icon_normal as the
                // default image.
                draftImage.setDefaultImageResId(R.drawable.article_icon_normal);
                draftImage.setImageUrl(draft.draftTitle, webImageLoader);
                ((TextView) view.findViewById(R.id.draft_info)).setText(draft.authorName);
                ((TextView) view.findViewById(R.id.reply_quote_draft)).setText(draft.originalContent);
                break;
            case 2:
                ((TextView) titleView.findViewById(R.id.dialog_title)).setText("댓글 수정");
                view.findViewById(R.id.reply_quote_draft_info).setVisibility(View.GONE);
                view.findViewById(R.id.reply_quote_layout).setVisibility(View.GONE);
                // Fills in the existing text with the cursor at its end; originalContent has to be
                // non-null here or length() throws.
                draft.inputField.setText(draft.originalContent);
                draft.inputField.setSelection(draft.originalContent.length());
                break;
        }
        // A null listener makes Cancel just dismiss the dialog.
        builder.setNegativeButton("취소", null);
        okClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A null draft field makes OK close the dialog without sending anything.
                ReplyDraft current = WebBoardViewerActivity.this.draft;
                if (current == null) return;
                String input = current.inputField.getText().toString();
                // Only space characters are removed for this check, so a reply of spaces alone is
                // dropped. "  hi " passes and is sent as "hi".
                if (input.replace(" ", "").length() <= 0) return;
                input = input.trim();
                switch (current.mode) {
                    case 0:
                        // A top-level comment sends zero depth, type, level and reply id and an
                        // empty author name.
                        session.requestWebBoardReplyAdd(current.boardIdOfDraft, 0, 0, 0, 0, "", input);
                        // The overlay stays until onCompleted handles the response.
                        setLoading(true);
                        break;
                    case 1:
                        session.requestWebBoardReplyAdd(current.boardIdOfDraft, current.replyDepth, current.replyType, current.replyLevel, current.replyId, current.authorName, input);
                        setLoading(true);
                        break;
                    case 2:
                        // The edit request is built here with id 272, one of the codes onCompleted
                        // handles, and credentials from ApiClient.userData.
                        ApiRequest request = new ApiRequest(272, session.context, session);
                        request.addParam("rid", current.replyId);
                        request.addParam("uid", ApiClient.userData.registeredTime);
                        request.addTextParam("key", ApiClient.userData.token);
                        request.addParam("bid", current.boardIdOfDraft);
                        request.addTextParam("content", input);
                        request.method = "POST";
                        // The URL is looked up in apiUrls under the same code 272, and the
                        // response arrives in onCompleted under 272.
                        request.setUrl(session.apiUrls.get(272));
                        request.execute();
                        setLoading(true);
                        break;
                }
            }
        };
        builder.setPositiveButton("등록", okClickListener);
        Dialog dialog = builder.create();
        // Opens the soft keyboard together with the dialog.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
    }

    @Override
    public void onCompleted(int reqCode, int errorCode, int contentLength, Object result) {
        try {
            // 404 is reported as an unreachable server and returns before any handler, leaving the
            // loading overlay as it is.
            if (errorCode == 404) {
                String message = "서버에 접속할 수 없습니다.\n잠시후 시도해주세요.";
                showTextToast(message);
                return;
            }
            // Only a nonzero errorCode with a non-null result reaches the handlers; errorCode 0 or
            // a null result shows the connection message instead. Request codes not listed are
            // ignored.
            if (errorCode != 0 && result != null) {
                switch (reqCode) {
                    case 270:
                    case 271:
                    case 272:
                        // Cleared before parsing, so the overlay goes away even when the JSON is
                        // bad.
                        setLoading(false);
                        handleReloadResult(result);
                        break;
                    case 213:
                        // Here parsing runs first; if it throws, the catch below swallows it and
                        // setLoading(false) is skipped.
                        handleFinishResult(result);
                        setLoading(false);
                        break;
                }
            } else {
                String message = "인터넷 연결상태를 확인하세요.";
                showTextToast(message);
                return;
            }
        } catch (Exception e) {
        }
    }

    public final void handleReloadResult(Object result) throws JSONException {
        // result has to be a JSON string with an integer result field; a cast or parse failure
        // throws up to onCompleted's catch.
        JSONObject json = new JSONObject((String) result);
        int errorCode = json.getInt("result");
        // 1 means success: the caller gets RESULT_OK and the page reloads to show the change. Any
        // other value is shown, so a result of -2 gives [Error Code :-2].
        if (errorCode == 1) {
            this.setResult(RESULT_OK);
            webView.reload();
        } else {
            String message = "오류가 발생하였습니다.\n[Error Code :" + errorCode + "]";
            showTextToastFor(message, Toast.LENGTH_LONG);
        }
    }

    public final void handleFinishResult(Object result) throws JSONException {
        JSONObject json = new JSONObject((String) result);
        int errorCode = json.getInt("result");
        // On 1 the activity closes with RESULT_OK instead of reloading; other values show the same
        // error toast.
        if (errorCode == 1) {
            this.setResult(RESULT_OK);
            finish();
        } else {
            String message = "오류가 발생하였습니다.\n[Error Code :" + errorCode + "]";
            showTextToastFor(message, Toast.LENGTH_LONG);
        }
    }
}
