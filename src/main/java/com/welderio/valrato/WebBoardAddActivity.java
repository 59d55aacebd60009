/*
 * Form for writing a new board post or editing an existing one, chosen by the intent's STATUS
 * extra. onCreate fills the form from the intent, wires the listeners, and requests the board list
 * while a loading dialog shows. onCompleted routes responses by request code: 200 fills the board
 * and book spinners, while 211 and 212 finish the screen after an add or an edit. The book spinner
 * is shown for board type 15; it links a post to a book and copies the book's title into the title
 * field. The submit button checks the form and posts the add or edit request.
 */
package com.welderio.valrato;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.core.ApiClient;
import app.core.ApiRequest;
import app.core.DataCallback;
import app.core.LoadingDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebBoardAddActivity extends BaseActivity implements DataCallback {
    public Spinner boardSpinner;
    public Spinner bookSpinner;
    public EditText titleEdit;
    public EditText contentEdit;
    public CheckBox replyNotiCheck;
    public View submitButton;

    public boolean isAdd = false;
    /**
     * Post id sent with the edit request. It is unset in add mode.
     */
    public long bid;
    /**
     * Board type from the intent. It preselects the board spinner once the list loads and sets the
     * first visibility of the book spinner.
     */
    public int boardType;
    /**
     * Book already linked to the post being edited, or 0. An edit may keep this book even when it
     * has no inserts left.
     */
    public long bookId = 0;

    /**
     * Parallel arrays indexed by board spinner position. They stay null until the list response
     * arrives.
     */
    public int[] boardTypes;
    public String[] boardNames;

    /**
     * Parallel arrays indexed by book spinner position. Index 0 is a placeholder with id 0 and
     * count 0, so real books start at 1.
     */
    public long[] bookIds;
    public String[] bookTitles;
    public int[] bookInsertCounts;

    public ApiClient apiClient;

    public LoadingDialog progressDialog;

    // Set while a new adapter is attached so the resulting selection event is ignored
    public boolean skipBookSelection = false;

    /**
     * Content hint from the list response, shown while board type 15 is selected.
     */
    public String bookAddHint = "";

    @Override
    public void onCompleted(int what, int isSuccess, int result, Object obj) {
        try {
            // Status 404 means the server could not be reached, so the dialog closes with a toast.
            if (isSuccess == 404) {
                progressDialog.dismiss();
                showTextToast("서버에 접속할 수 없습니다.\n잠시후 시도해주세요.");
                return;
            }
            // A zero isSuccess or a null body is treated as a connection failure. Failures and
            // what 200, 211 and 212 dismiss the dialog.
            if (isSuccess != 0 && null != obj) {
                switch (what) {
                    case 200:
                        progressDialog.dismiss();
                        populateLists(obj);
                        break;
                    case 211:
                        progressDialog.dismiss();
                        onAddResult(obj);
                        break;
                    case 212:
                        progressDialog.dismiss();
                        onEditResult(obj);
                        break;
                }
            } else {
                progressDialog.dismiss();
                showTextToast("인터넷 연결상태를 확인하세요.");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Expects a JSON string with result 1 and a data object. That object holds book_add_hint, a
     * list of boards with btype and name, and optionally books with id, title and
     * board_insert_count. Any other result only shows its error code.
     */
    public final void populateLists(Object res) throws JSONException {
        JSONObject jObj = new JSONObject((String) res);
        int retResult = jObj.getInt("result");
        if (retResult == 1) {
            JSONObject data = jObj.getJSONObject("data");
            bookAddHint = data.getString("book_add_hint");
            JSONArray itemArray = data.getJSONArray("list");
            int length = itemArray.length();
            boardTypes = new int[length];
            boardNames = new String[length];

            // Stays 0 when no board matches boardType. With duplicate matches the last one wins.
            int selectIdx = 0;
            for(int idx = 0; idx < length; idx++) {
                JSONObject item = itemArray.getJSONObject(idx);
                boardTypes[idx] = item.getInt("btype");
                boardNames[idx] = ""+item.getString("name");

                if (boardType == boardTypes[idx]) selectIdx = idx;
            }

            ArrayAdapter<CharSequence> adapter;
            adapter = new ArrayAdapter(this, R.layout.single_line_spinner_short, boardNames);
            adapter.setDropDownViewResource(R.layout.single_line_spinner_dropdown);
            boardSpinner.setAdapter(adapter);
            boardSpinner.setSelection(selectIdx);

            int selectBookIdx = 0;
            try {
                JSONArray books = data.getJSONArray("books");
                int bookLength = books.length();

                // The arrays are one slot longer than the books so slot 0 can hold the
                // placeholder. For example, books with ids 7 and 9 and a bookId of 9 give three
                // slots and select index 2.
                bookIds = new long[bookLength + 1];
                bookTitles = new String[bookLength + 1];
                bookInsertCounts = new int[bookLength + 1];

                bookIds[0] = 0;
                bookTitles[0] = "연결할 작품을 선택하세요";
                bookInsertCounts[0] = 0;

                int matchedBookIdx = 0;
                for (int bookIdx = 0; bookIdx < bookLength; bookIdx++) {
                    JSONObject item = books.getJSONObject(bookIdx);
                    bookIds[bookIdx + 1] = item.getLong("id");
                    bookTitles[bookIdx + 1] = "" + item.getString("title");
                    bookInsertCounts[bookIdx + 1] = item.getInt("board_insert_count");
                    if (bookId == bookIds[bookIdx + 1]) matchedBookIdx = bookIdx + 1;
                }
                selectBookIdx = matchedBookIdx;
            } catch (Exception e) {
                bookIds = new long[1];
                bookTitles = new String[1];
                bookInsertCounts = new int[1];

                bookIds[0] = 0;
                bookTitles[0] = "연결할 작품을 선택하세요";
                bookInsertCounts[0] = 0;

            }

            // Set just before the adapter is attached, so the listener does not replace an edited
            // post's stored title with the matched book's title.
            skipBookSelection = true;
            adapter = new ArrayAdapter(this, R.layout.single_line_spinner_short, bookTitles);
            adapter.setDropDownViewResource(R.layout.single_line_spinner_dropdown);
            bookSpinner.setAdapter(adapter);
            bookSpinner.setSelection(selectBookIdx);

        } else {
            showTextToastFor("오류가 발생하였습니다.\n[Error Code :"+retResult+"]", Toast.LENGTH_LONG);
        }
    }

    /**
     * Result 1 returns RESULT_OK to the caller and closes the screen. Any other result keeps the
     * form open and shows the code.
     */
    public final void onAddResult(Object res) throws JSONException {
        JSONObject jObj = new JSONObject((String) res);
        int retResult = jObj.getInt("result");
        if (retResult == 1) {
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            showTextToastFor("오류가 발생하였습니다.\n[Error Code :"+retResult+"]", Toast.LENGTH_LONG);
        }
    }

    /**
     * Same handling as onAddResult, for the edit response.
     */
    public final void onEditResult(Object res) throws JSONException {
        JSONObject jObj = new JSONObject((String) res);
        int retResult = jObj.getInt("result");
        if (retResult == 1) {
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            showTextToastFor("오류가 발생하였습니다.\n[Error Code :"+retResult+"]", Toast.LENGTH_LONG);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_board_add);

        apiClient = new ApiClient(this, this);

        boardSpinner = findViewById(R.id.board_sel);
        bookSpinner = findViewById(R.id.book_sel);
        titleEdit = findViewById(R.id.title);
        contentEdit = findViewById(R.id.content);
        replyNotiCheck = findViewById(R.id.reply_noti);
        submitButton = findViewById(R.id.submit);

        Intent intent = getIntent();
        // STATUS must be present, because a missing extra makes equals throw. Any value other than
        // "ADD" means edit mode.
        String status = intent.getStringExtra("STATUS");
        boardType = intent.getIntExtra("BTYPE", 0);
        if (status.equals("ADD")) {
            isAdd = true;
        } else {
            bid = intent.getLongExtra("BID", 0);
            titleEdit.setText(""+intent.getStringExtra("TITLE"));
            contentEdit.setText(""+intent.getStringExtra("CONTENT"));

            int reply_noti = intent.getIntExtra("REPLY_NOTI", 0);
            replyNotiCheck.setChecked(reply_noti > 0);

            bookId = intent.getLongExtra("BOOK_ID", 0);
            // An edited post that is already linked to a book cannot change its book.
            if (bookId > 0) {
                bookSpinner.setEnabled(false);
            }
        }
        if (boardType == 15) {
            bookSpinner.setVisibility(View.VISIBLE);
        } else {
            bookSpinner.setVisibility(View.GONE);
        }

        if (isAdd) {
            TextView titleView = findViewById(R.id.activity_title);
            titleView.setText(R.string.board_add);
            ((TextView)submitButton).setText(R.string.board_btn_regist);
        } else {
            TextView titleView = findViewById(R.id.activity_title);
            titleView.setText(R.string.board_edit);
            ((TextView)submitButton).setText(R.string.board_btn_edit_block);
        }

        boardSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // boardTypes is null until the list loads, so earlier selection events are
                // ignored.
                if (null != boardTypes && boardTypes.length > i) {
                    if (boardTypes[i] == 15) {
                        bookSpinner.setVisibility(View.VISIBLE);
                        if (null != bookAddHint) {
                            contentEdit.setHint(bookAddHint);
                        }
                    } else {
                        bookSpinner.setVisibility(View.GONE);
                        contentEdit.setHint("");
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        bookSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (skipBookSelection) {
                    skipBookSelection = false;
                    return;
                }
                // Index 0 is the placeholder and is ignored. The check uses the visibility of the
                // selected item view, not of the spinner.
                if (view.getVisibility() == View.VISIBLE && i != 0) {
                    // A book with no inserts left is refused unless it is the one already linked.
                    // For example, a bookId of 9 with count 0 still copies its title.
                    if (bookInsertCounts[i] <= 0) {
                        if (bookId != bookIds[i]) {
                            showTextToastFor("해당 작품은 홍보할 수 있는 횟수가 남지 않아 등록이 불가능합니다.", Toast.LENGTH_LONG);
                            titleEdit.setText("");
                            return;
                        }
                    }

                    titleEdit.setText(bookTitles[i]);
                    // Moves the cursor to the end of the copied title.
                    titleEdit.setSelection(bookTitles[i].length());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        progressDialog = new LoadingDialog(this);
        progressDialog.message = "Loading...";
        TextView messageView = progressDialog.messageView;
        if (null != messageView) {
            messageView.setText("Loading...");
        }
        // Not cancelable, so the dialog stays until onCompleted dismisses it.
        progressDialog.setCancelable(false);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isAdd) {
                    // The position is negative when the spinner has no items, for example before
                    // the list has loaded.
                    if (boardSpinner.getSelectedItemPosition() < 0) {
                        showTextToast("게시판을 선택해주세요");
                        return;
                    } else {
                        int btype = boardTypes[boardSpinner.getSelectedItemPosition()];
                        // The book id is read for every board type. When the book spinner is
                        // hidden, its current selection is still sent.
                        long book_id = bookIds[bookSpinner.getSelectedItemPosition()];
                        String title = titleEdit.getText().toString();
                        String content = contentEdit.getText().toString();
                        if (btype == 15) {
                            if (book_id == 0) {
                                showTextToast("연결할 작품을 선택하세요");
                                return;
                            }
                        }
                        // In add mode any book with zero inserts left is refused.
                        if (btype == 15 && bookInsertCounts[bookSpinner.getSelectedItemPosition()] <= 0) {
                            showTextToastFor("해당 작품은 홍보할 수 있는 횟수가 남지 않아 등록이 불가능합니다.", Toast.LENGTH_LONG);
                        } else if (title.length() <= 0) {
                            showTextToast("제목을 입력해주세요.");
                        } else if (null == content || content.replace(" ", "").length() <= 0) {
                            showTextToast("내용을 입력해주세요.");
                        } else {
                            progressDialog.show();
                            int replyNoti = (replyNotiCheck.isChecked()) ? 1 : 0;
                            // Request code 211 comes back through apiClient to the add case in
                            // onCompleted. uid carries userData.registeredTime and key carries the
                            // token.
                            ApiRequest request = new ApiRequest(211, apiClient.context, apiClient);
                            request.addParam("uid", ApiClient.userData.registeredTime);
                            request.addTextParam("key", ApiClient.userData.token);
                            request.addParam("btype", btype);
                            request.addTextParam("title", title);
                            request.addTextParam("content", content);
                            request.addParam("reply_noti", replyNoti);
                            request.addParam("book_id", book_id);
                            request.method = "POST";
                            request.setUrl(apiClient.apiUrls.get(211));
                            request.execute();
                        }
                    }
                } else {
                    if (boardSpinner.getSelectedItemPosition() < 0) {
                        showTextToast("게시판을 선택해주세요");
                        return;
                    } else {
                        int btype = boardTypes[boardSpinner.getSelectedItemPosition()];
                        long book_id = bookIds[bookSpinner.getSelectedItemPosition()];
                        String title = titleEdit.getText().toString();
                        String content = contentEdit.getText().toString();
                        if (btype == 15) {
                            if (book_id == 0) {
                                showTextToast("연결할 작품을 선택하세요");
                                return;
                            }
                        }
                        // An edit may keep the already linked book even with zero inserts, but
                        // switching to another book needs a positive count.
                        if (btype == 15 && bookId != book_id && bookInsertCounts[bookSpinner.getSelectedItemPosition()] <= 0) {
                            showTextToastFor("해당 작품은 홍보할 수 있는 횟수가 남지 않아 등록이 불가능합니다.", Toast.LENGTH_LONG);
                            return;
                        }
                        if (title.length() <= 0) {
                            showTextToast("제목을 입력해주세요.");
                        } else if (null == content || content.replace(" ", "").length() <= 0) {
                            showTextToast("내용을 입력해주세요.");
                        } else {
                            progressDialog.show();
                            int replyNoti = (replyNotiCheck.isChecked()) ? 1 : 0;
                            // Code 212 routes the response to onEditResult, and bid identifies the
                            // post being edited.
                            ApiRequest request = new ApiRequest(212, apiClient.context, apiClient);
                            request.addParam("uid", ApiClient.userData.registeredTime);
                            request.addTextParam("key", ApiClient.userData.token);
                            request.addParam("bid", bid);
                            request.addParam("btype", btype);
                            request.addTextParam("title", title);
                            request.addTextParam("content", content);
                            request.addParam("reply_noti", replyNoti);
                            request.addParam("book_id", book_id);
                            request.method = "POST";
                            request.setUrl(apiClient.apiUrls.get(212));
                            request.execute();
                        }
                    }
                }
            }
        });

        // Both modes load the same board list, and the dialog shows until its response is handled.
        if (isAdd) {
            apiClient.requestBoardTypes();
            progressDialog.show();
        } else {
            apiClient.requestBoardTypes();
            progressDialog.show();
        }
    }
}
