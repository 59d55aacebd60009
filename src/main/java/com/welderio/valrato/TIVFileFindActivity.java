/*
 * Lets the user search storage for files and folders whose names contain a keyword, and returns
 * the chosen path to the caller. The checkboxes pick which kinds count, and the search button is
 * enabled only while at least one of them is checked. Pressing it starts a FileSearchTask with the
 * checkbox states. The task walks the directory tree on a background thread and passes each hit
 * through publishProgress into the shared results vector on the UI thread, then refreshes the list
 * when done. ResultAdapter reads that same vector to draw rows, and a tap sends the row's path
 * back with RESULT_OK and closes the screen.
 */
package com.welderio.valrato;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.core.model.FileTypes;
import app.core.model.PathEntry;
import app.core.LoadingDialog;

import java.io.File;
import java.util.Vector;

public class TIVFileFindActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, CompoundButton.OnCheckedChangeListener {
    public EditText keywordInput;
    public ListView fileListView;
    public ResultAdapter resultAdapter;
    /**
     * Shared by the task and the adapter. It is cleared in onPreExecute, appended to in
     * onProgressUpdate, and read by getView and onItemClick, all on the UI thread.
     */
    public Vector<PathEntry> results = new Vector<PathEntry>();
    public CheckBox checkTypeOne;
    public CheckBox checkTypeTwo;
    public CheckBox checkTypeThree;
    public CheckBox checkTypeFour;
    public CheckBox checkFolders;
    public CheckBox checkTypeSix;

    /**
     * Reads the checkbox states at call time and hands them to a new task in the order of the
     * constructor's parameters. A fresh task is built for every search.
     */
    public void startSearch(String keyword){
        FileSearchTask t = new FileSearchTask(keyword,
                checkTypeOne.isChecked(),
                checkTypeTwo.isChecked(),
                checkTypeThree.isChecked(),
                checkFolders.isChecked(),
                checkTypeSix.isChecked(),
                checkTypeFour.isChecked()
        );
        t.execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_find);

        keywordInput = (EditText)findViewById(R.id.source_keyword_input);

        fileListView = (ListView)findViewById(R.id.source_file_list);
        resultAdapter = new ResultAdapter(this);
        fileListView.setAdapter(resultAdapter);
        fileListView.setOnItemClickListener(this);
        fileListView.setOnItemLongClickListener(this);
        checkTypeOne = (CheckBox)findViewById(R.id.source_type_one);
        checkTypeTwo = (CheckBox)findViewById(R.id.source_type_two);
        checkTypeThree = (CheckBox)findViewById(R.id.source_type_three);
        checkFolders = (CheckBox)findViewById(R.id.source_type_four);
        checkTypeSix = (CheckBox)findViewById(R.id.source_type_five);
        checkTypeFour = (CheckBox)findViewById(R.id.source_type_six);

        checkTypeOne.setOnCheckedChangeListener(this);
        checkTypeTwo.setOnCheckedChangeListener(this);
        checkTypeThree.setOnCheckedChangeListener(this);
        checkFolders.setOnCheckedChangeListener(this);
        checkTypeSix.setOnCheckedChangeListener(this);
        checkTypeFour.setOnCheckedChangeListener(this);


        Button searchButton = (Button)findViewById(R.id.source_search_button);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String keyword = keywordInput.getText().toString();
                // Spaces are stripped before the length check, so a keyword needs at least two
                // non-space characters. The keyword itself is searched with its spaces kept.
                if ( keyword.replace(" ", "").length() < 2){
                    showResToastFor(R.string.too_short_keyword, Toast.LENGTH_SHORT);
                    return;
                }
                InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE); //입력 서비스를 가져와서
                imm.hideSoftInputFromWindow(keywordInput.getWindowToken(), 0);  // 키보드를 숨긴다
                startSearch(keyword);

            }
        });

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Returns early only when position exceeds the result count. Otherwise the entry's path is
        // sent back under SELECTED_FILE_NAME and the screen closes.
        if (results.size() < position ) return;
        PathEntry path = results.get(position);

        Intent intent = new Intent();
        intent.putExtra("SELECTED_FILE_NAME", path.path);
        this.setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning false leaves long presses unconsumed, so they have no effect of their own
        // here.
        return false;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // ORs all six boxes, so the search button is disabled only when every box is unchecked.
        // For example, unchecking the last checked box disables it.
        boolean willChecked = false;

        willChecked = willChecked || checkTypeOne.isChecked();
        willChecked = willChecked || checkTypeTwo.isChecked();
        willChecked = willChecked || checkTypeThree.isChecked();
        willChecked = willChecked || checkFolders.isChecked();
        willChecked = willChecked || checkTypeSix.isChecked();
        willChecked = willChecked || checkTypeFour.isChecked();

        ((Button)findViewById(R.id.source_search_button)).setEnabled(willChecked);

    }

    /**
     * Draws the results as rows of file_list_item and reuses views through ViewHolder, so each
     * recycled row skips the findViewById calls.
     */
    public class ResultAdapter extends BaseAdapter{
        public LayoutInflater inflater;

        public class ViewHolder{
            public TextView label;
            public ImageView icon;
        }

        public ResultAdapter(Context c){
            inflater = LayoutInflater.from(c);
        }

        @Override
        public int getCount() {
            return results.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the entry. Code that needs the entry reads results
            // directly, as onItemClick does.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if ( convertView == null ){
                convertView = inflater.inflate(R.layout.file_list_item, null);
                holder = new ViewHolder();
                holder.label = (TextView)convertView.findViewById(R.id.text);
                holder.icon = (ImageView)convertView.findViewById(R.id.icon);
                convertView.setTag(holder);
            }
            else{
                holder = (ViewHolder)convertView.getTag();
            }
            if ( results.size() <= position ) return convertView; // 혹시 고쳐지는동안 리스트가 받아질 수도 있으므로...
            PathEntry path = results.get(position);
            holder.label.setText(path.path);

            // path.position holds the type code set by the task: 1 for folders from the directory
            // branch, and 2, 3, 4, 6 or 7 for files. Any other code shows the default icon.
            if ( path.position == 2 )
                holder.icon.setImageResource(R.drawable.list_icon_txt);
            else if ( path.position == 4 )
                holder.icon.setImageResource(R.drawable.list_icon_image);
            else if ( path.position == 3 )
                holder.icon.setImageResource(R.drawable.list_icon_epub);
            else if ( path.position == 6 )
                holder.icon.setImageResource(R.drawable.list_icon_pdf);
            else if ( path.position == 7 )
                holder.icon.setImageResource(R.drawable.list_icon_word);
            else if ( path.position == 1 )
                holder.icon.setImageResource(R.drawable.list_icon_folder);
            else
                holder.icon.setImageResource(R.drawable.list_icon_default);
            return convertView;
        }
    }


    /**
     * Runs one search. onPreExecute clears the old results and shows a modal dialog,
     * doInBackground walks the tree and publishes each match, onProgressUpdate stores it, and
     * onPostExecute closes the dialog and refreshes the list. cancelled is the stop signal checked
     * throughout the walk.
     */
    public class FileSearchTask extends AsyncTask<Void, PathEntry, Void>{

        public String keyword;

        public boolean wantTypeTwo;
        public boolean wantTypeThree;
        public boolean wantTypeFour;
        public boolean wantTypeSix;
        public boolean wantTypeSeven;
        public boolean wantFolders;
        public boolean wantAll;

        /**
         * keyword is upper-cased here, and each name is upper-cased before the contains test, so
         * matching ignores case. wantAll is true only when all six flags are set, which skips the
         * per-type filter in scanDirectory.
         */
        public FileSearchTask(String k, boolean o, boolean t, boolean f, boolean foo, boolean six, boolean s){
            keyword = k.toUpperCase();

            wantTypeTwo = o;
            wantTypeThree = t;
            wantTypeFour = f;
            wantTypeSix = foo;
            wantTypeSeven = six;
            wantFolders = s;

            wantAll = (wantTypeTwo && wantTypeThree && wantTypeFour
                    && wantTypeSix && wantTypeSeven && wantFolders);
        }

        public boolean cancelled = false;
        public int foundCount = 0;
        public LoadingDialog progressDialog;
        // set once the external storage directory itself has been visited
        public boolean rootVisited = false;
        /**
         * Absolute path of the external storage directory, compared against each visited directory
         * to set rootVisited.
         */
        public String rootPath;

        /**
         * Recursive walk from currentRoot. A file is kept when its type passes the filter and its
         * upper-cased name contains the keyword. A directory is reported as type 1 when folders
         * are wanted, and is then descended into. Each hit goes through publishProgress, so no
         * list is touched on this thread.
         */
        public final void scanDirectory(File currentRoot, int currentRecuLevel){
            if ( cancelled ) return;

            if ( currentRoot.isFile() ){
                String fileName = currentRoot.getName().toUpperCase();

                int type = FileTypes.getFileType(fileName);
                // Without wantAll, a recognised type survives only when its own flag is set, and
                // otherwise becomes defaultType and is dropped below. For example, a type 4 file
                // with wantTypeFour false ends up as defaultType. Files of defaultType are never
                // reported.
                if ( type != FileTypes.defaultType && !wantAll ){
                    if ( wantTypeTwo && type == 2 ) type = 2;
                    else if ( wantTypeFour && type == 4 ) type = 4;
                    else if ( wantTypeThree && type == 3 ) type = 3;
                    else if ( wantTypeSix && type == 6 ) type = 6;
                    else if ( wantTypeSeven && type == 7 ) type = 7;
                    else type = FileTypes.defaultType;
                }

                if ( type != FileTypes.defaultType){
                    if (fileName.contains(keyword)) {
                        PathEntry file = new PathEntry();
                        file.path = currentRoot.getAbsolutePath();
                        String name = currentRoot.getName();
                        file.position = type;

                        publishProgress(file);
                    }
                }
            }
            else{
                if ( currentRoot.getAbsolutePath().equals(rootPath) ) rootVisited = true;
                String fileName = currentRoot.getName().toUpperCase();
                if ( wantFolders ){
                    if (fileName.contains(keyword)) {
                        PathEntry file = new PathEntry();
                        file.path = currentRoot.getAbsolutePath();
                        String name = currentRoot.getName();
                        file.position = 1;
                        publishProgress(file);
                    }
                }

                // Depth guard: a directory deeper than level 100 is still matched by name, but its
                // contents are not listed, which bounds the recursion.
                if ( currentRecuLevel > 100 ) return;

                File[] subFiles = currentRoot.listFiles();
                // listFiles returns null for a directory that cannot be read, which ends this
                // branch instead of throwing.
                if ( subFiles == null ) return;

                for ( int i = 0; i < subFiles.length; i++ ){
                    // Checked between children, so a Back press stops the walk soon even inside a
                    // large directory.
                    if ( cancelled ) break;
                    File subFile = subFiles[i];
                    scanDirectory(subFile, currentRecuLevel+1);
                }
            }

        }

        @Override
        public Void doInBackground(Void... voids) {
            // Climbs from the external storage directory to its highest ancestor below the
            // filesystem root and scans from there. For example, /storage/emulated/0 goes to
            // /storage/emulated and then to /storage, whose parent is /, so /storage is scanned.
            File currentRoot = Environment.getExternalStorageDirectory();
            rootPath = currentRoot.getAbsolutePath();
            rootVisited = false;
            while (true){
                File parent = currentRoot.getParentFile();
                if (parent != null && !parent.getAbsolutePath().equals( File.separator ) ){
                    currentRoot = parent;
                }
                else{
                    break;
                }
            }


            scanDirectory(currentRoot, 1);

            // If the walk from the ancestor never reached the external storage directory, for
            // instance because a directory on the way could not be listed, that directory is
            // scanned on its own.
            if ( !rootVisited ) scanDirectory(Environment.getExternalStorageDirectory(), 1);

            File mediaRw = new File("/mnt/media_rw");
            // A further scan of /mnt/media_rw when it exists. Hits are not checked against earlier
            // ones, so a path reached by two scans is published twice.
            if ( mediaRw.exists() && mediaRw.isDirectory()) scanDirectory( mediaRw, 1);
            return null;
        }

        @Override
        public void onCancelled(){
            // Sets the same flag the walk checks, so an AsyncTask cancel also stops scanDirectory.
            cancelled = true;
            super.onCancelled();
        }

        @Override
        public void onPostExecute(Void result){
            try{
                // Errors while dismissing the dialog are ignored, so the result handling below
                // still runs.
                if ( progressDialog != null && progressDialog.isShowing() == true)
                    progressDialog.cancel();
            }
            catch (Exception e2){}
            // A Back press sets cancelled without cancelling the AsyncTask, so this method still
            // runs. The count toast is skipped, but the partial results are shown.
            if ( !cancelled ){
                showTextToastFor(String.format(getResources().getString(R.string.search_file_result), foundCount), Toast.LENGTH_SHORT);
            }
            resultAdapter.notifyDataSetChanged();
            fileListView.invalidateViews();
            super.onPostExecute(result);
        }

        @Override
        public void onPreExecute(){
            progressDialog = new LoadingDialog(TIVFileFindActivity.this);
            progressDialog.setMessage( getResources().getString(R.string.searching) );
            progressDialog.setCancelable(false);
            // The dialog is not cancelable, so Back is caught here instead. Key-up sets cancelled,
            // and returning false lets the dialog handle the key as usual.
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if ( event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP){
                        cancelled = true;
                    }
                    return false;
                }
            });
            progressDialog.show();

            // Old results are cleared before the walk starts publishing, so the list shows only
            // this search.
            results.clear();
            resultAdapter.notifyDataSetChanged();
            fileListView.setSelection(0);
            fileListView.invalidateViews();
            super.onPreExecute();
        }

        @Override
        public void onProgressUpdate(PathEntry ... sdcard){
            try{

                if ( sdcard.length >= 1) {
                    // foundCount tracks the number of entries added and fills in the result toast.
                    foundCount++;
                    PathEntry file = sdcard[0];
                    results.add(file);
                }
            }
            catch (Exception e){}

            super.onProgressUpdate(sdcard);
        }
    }



}
