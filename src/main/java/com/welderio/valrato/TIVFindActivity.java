/*
 * Searches the text of the document held in ReaderSettings.viewerState for an exact,
 * case-sensitive string and returns every match to the caller. The button starts a FindTask, which
 * scans the text block by block on a background thread. It records each match offset in matchList
 * and each distinct page in pageList, and on success sends both back with the query as the
 * activity result. When nothing is found, the controls are re-enabled for another try. The last
 * typed text is kept in a static field, so it reappears the next time the screen opens.
 */
package com.welderio.valrato;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.core.IntBlockList;
import app.core.ReaderSettings;
import app.core.ViewerState;

public class TIVFindActivity extends  BaseActivity {
    /**
     * Static, so the text outlives this activity within the process. It is set on each button
     * press, even when the text is too short to search.
     */
    public static String lastSearchText = "";


    public ViewerState searchDocument = null;
    public TextView searchButton = null;
    public EditText searchInput = null;
    public ProgressBar progressBar = null;
    public TextView statusView = null;
    public FindTask searchTask = null;

    /**
     * Runs one search. A new instance is made per press, so matchList, pageList and lastPage start
     * fresh each time.
     */
    public class FindTask extends AsyncTask<String, Integer, Boolean> {
        public char[] text = null;
        /**
         * Volatile because the UI thread sets it, on a new press or in onDestroy, while
         * doInBackground polls it. The loop must see that write.
         */
        public volatile boolean cancelled = false;
        public IntBlockList matchList = null;
        public IntBlockList pageList = null;
        public int lastPage = -1;
        public String query = null;

        @Override
        public Boolean doInBackground(String ...arg) {
            query = arg[0];

            ViewerState doc = searchDocument;
            ViewerState document = doc;
            IntBlockList bookmarkPositions = document.bookmarkPositions;
            text = document.text;
            char[] target = new char[query.length()];
            query.getChars(0, target.length, target, 0);
            // Searches each block between consecutive bookmark positions separately. The first
            // block starts at the text's start (a wrapped line's position is that of its last row)
            // and the last one runs to the end of the text.
            for(int i=0; i<bookmarkPositions.count && !cancelled; i++){
                int st = i == 0 ? 0 : bookmarkPositions.get(i);
                // ed is the block length, not an end offset. With bookmarks at 0, 40 and 90 and a
                // text length of 120, the blocks are 0 to 40, 40 to 90 and 90 to 120, of lengths
                // 40, 50 and 30.
                int ed = (i + 1 < bookmarkPositions.count ? bookmarkPositions.get(i+1) : document.textLength) - st;

                // When the whole text is shorter than the query, every block is skipped and
                // nothing matches.
                if ( text.length < target.length )
                    continue;
                // Only starts that leave target.length chars before the block end are tried, so a
                // hit must lie inside one block. For example, a 10-char block and a 3-char query
                // try j from 0 to 7.
                for(int j=0; j<=ed - target.length; j++){
                    int p = st + j;

                    if ( cancelled ) break;

                    // Cheap first-character test before comparing the rest.
                    if ( text[p] != target[0] )
                        continue;

                    boolean match=false;

                    if ( target.length == 1 )
                        match = true;
                    else{
                        match = true;
                        for(int k=1; k<target.length; k++){
                            if ( text[p+k] != target[k] ){
                                match = false;
                                break;
                            }
                        }
                    }

                    if ( match ){

                        matchList.append(p);

                        int curPage = searchDocument.getPageNumberOf(p);

                        // Consecutive matches on the same page add only one page entry, so
                        // pageList.count counts pages, not matches.
                        if ( lastPage != curPage ){
                            pageList.append( curPage );
                        }

                        lastPage = curPage;

                    }
                }
            }

            return true;
        }

        @Override
        public void onProgressUpdate(Integer ...v) {

            super.onProgressUpdate(v);
        }

        @Override
        public void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Clears the screen-on flag set in onPreExecute, whether the search found something,
            // found nothing or was cancelled.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            if ( cancelled == false ){
                if ( pageList != null && pageList.count > 0){
                    // The toast counts pages with matches, not matches, since pageList holds one
                    // entry per run of matches on a page.
                    String msg = (pageList.count +
                            getResources().getString(R.string.search_success)
                    );
                    showTextToast(msg);
                    Intent intent = new Intent();
                    // Result extras: LIST holds the match offsets, LIST_PAGE the page numbers and
                    // FIND_STRING the query.
                    intent.putExtra("LIST", matchList);
                    intent.putExtra("LIST_PAGE", this.pageList);
                    intent.putExtra("FIND_STRING", this.query);


                    setResult(RESULT_OK, intent);
                    finish();
                }
                else{
                    progressBar.setVisibility(View.GONE);
                    statusView.setVisibility(View.GONE);
                    searchButton.setEnabled(true);
                    searchInput.setEnabled(true);
                    // The lists are emptied, so a failed search leaves nothing behind before the
                    // user tries again.
                    matchList.clear();
                    pageList.clear();
                    showResToast(R.string.can_not_find_text);
                }
            }
            return;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            matchList = new IntBlockList();
            pageList = new IntBlockList();
            progressBar.setVisibility(View.VISIBLE);
            statusView.setVisibility(View.VISIBLE);
            searchButton.setEnabled(false);
            searchInput.setEnabled(false);
            // Keeps the display on during a long search. onPostExecute clears the flag.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_find_text);

        searchDocument = ReaderSettings.viewerState;

        if (searchDocument == null)finish();

        int version = Build.VERSION.SDK_INT;

        setFinishOnTouchOutside(false); //밖을 눌렀을 때 dialog가 종료되지 않게한다

        searchInput = (EditText)findViewById(R.id.find_text_view);
        progressBar = (ProgressBar)findViewById(R.id.find_text_progress);
        statusView = (TextView)findViewById(R.id.find_text_status);
        searchButton = (TextView)findViewById(R.id.find_text_start_button);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String testString = searchInput.getText().toString();
                lastSearchText = testString;

                if ( testString.replace(" ", "").length() < 1){
                    showResToast(R.string.need_string_for_find);
                    return;
                }

                // A running search is only flagged, not awaited. Its loop stops at the next check,
                // and its onPostExecute does nothing because cancelled is set.
                if ( searchTask != null )
                    searchTask.cancelled = true;
                searchTask = new FindTask();
                searchTask.execute(testString);
            }
        });

        // Restores the text from the previous opening of this screen.
        searchInput.setText(lastSearchText);
    }

    @Override
    public void onDestroy() {
        // Flags a running search so it stops scanning once the screen is gone.
        if ( searchTask != null )
            searchTask.cancelled = true;
        super.onDestroy();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Any pause, such as switching apps, closes the screen. onDestroy then flags the running
        // search to stop.
        finish();
    }

}
