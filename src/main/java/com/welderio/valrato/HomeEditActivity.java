/*
 * Edits the home screen settings: six title and path pairs, plus inner and external storage paths,
 * all kept in the "home" preferences. onCreate fills the fields from saved values, with resource
 * defaults for the titles. The apply button saves the fields as typed. The optimize button asks
 * for confirmation, detects storage on a background task, rewrites every field with default titles
 * and paths, and saves at once. Both paths go through saveSettings, which also marks the result as
 * OK for the caller.
 */
package com.welderio.valrato;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.core.StorageInfo;

import java.io.File;

public class HomeEditActivity extends BaseActivity
{
	/**
	 * Index i pairs with the preference keys TITLE_USER(i+1) and PATH_USER(i+1).
	 */
	public EditText[] titleEdits = new EditText[6];
	public EditText[] pathEdits = new EditText[6];
	
	public EditText innerPathEdit, externalPathEdit;
	
	/**
	 * Writes every field plus the SET_HOME flag, whatever was changed. It is static and takes the
	 * activity so that the inner listeners can call it with HomeEditActivity.this.
	 */
	public static void saveSettings(HomeEditActivity activity)
	{
		SharedPreferences pref = activity.getSharedPreferences("home", MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		
		edit.putBoolean("SET_HOME", true);
    
    edit.putString("TITLE_USER1", activity.titleEdits[0].getText().toString());
    edit.putString("TITLE_USER2", activity.titleEdits[1].getText().toString());
    edit.putString("TITLE_USER3", activity.titleEdits[2].getText().toString());
    edit.putString("TITLE_USER4", activity.titleEdits[3].getText().toString());
    edit.putString("TITLE_USER5", activity.titleEdits[4].getText().toString());
    edit.putString("TITLE_USER6", activity.titleEdits[5].getText().toString());
    
    edit.putString("PATH_INNER", activity.innerPathEdit.getText().toString());
    edit.putString("PATH_EXTERNAL", activity.externalPathEdit.getText().toString());
    
    edit.putString("PATH_USER1", activity.pathEdits[0].getText().toString());
    edit.putString("PATH_USER2", activity.pathEdits[1].getText().toString());
    edit.putString("PATH_USER3", activity.pathEdits[2].getText().toString());
    edit.putString("PATH_USER4", activity.pathEdits[3].getText().toString());
    edit.putString("PATH_USER5", activity.pathEdits[4].getText().toString());
    edit.putString("PATH_USER6", activity.pathEdits[5].getText().toString());

    // commit writes synchronously on the calling thread, so the values are stored before the
    // result is set.
    edit.commit();
    
    // RESULT_OK tells the caller the settings were saved, even if the user stays on this screen
    // for a while.
    activity.setResult(RESULT_OK);
	}
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    
    setContentView(R.layout.activity_home_edit);
    
    innerPathEdit = (EditText)findViewById(R.id.innerPathEdit);
    externalPathEdit = (EditText)findViewById(R.id.externalPathEdit);
    
    titleEdits[0] = (EditText)findViewById(R.id.tile_01);
    titleEdits[1] = (EditText)findViewById(R.id.tile_02);
    titleEdits[2] = (EditText)findViewById(R.id.tile_03);
    titleEdits[3] = (EditText)findViewById(R.id.tile_04);
    titleEdits[4] = (EditText)findViewById(R.id.tile_05);
    titleEdits[5] = (EditText)findViewById(R.id.tile_06);
    
    pathEdits[0] = (EditText)findViewById(R.id.edit_01);
    pathEdits[1] = (EditText)findViewById(R.id.edit_02);
    pathEdits[2] = (EditText)findViewById(R.id.edit_03);
    pathEdits[3] = (EditText)findViewById(R.id.edit_04);
    pathEdits[4] = (EditText)findViewById(R.id.edit_05);
    pathEdits[5] = (EditText)findViewById(R.id.edit_06);
    
    Resources res = getResources();
    
    SharedPreferences pref = getSharedPreferences("home", MODE_PRIVATE);
    innerPathEdit.setText(pref.getString("PATH_INNER", ""));
    externalPathEdit.setText(pref.getString("PATH_EXTERNAL", ""));
    
    
    // Titles absent from preferences fall back to string resources tile00 to tile05; paths fall
    // back to empty.
    titleEdits[0].setText(pref.getString("TITLE_USER1", res.getString(R.string.tile00)));
    titleEdits[1].setText(pref.getString("TITLE_USER2", res.getString(R.string.tile01)));
    titleEdits[2].setText(pref.getString("TITLE_USER3", res.getString(R.string.tile02)));
    titleEdits[3].setText(pref.getString("TITLE_USER4", res.getString(R.string.tile03)));
    titleEdits[4].setText(pref.getString("TITLE_USER5", res.getString(R.string.tile04)));
    titleEdits[5].setText(pref.getString("TITLE_USER6", res.getString(R.string.tile05)));
    
    pathEdits[0].setText(pref.getString("PATH_USER1", ""));
    pathEdits[1].setText(pref.getString("PATH_USER2", ""));
    pathEdits[2].setText(pref.getString("PATH_USER3", ""));
    pathEdits[3].setText(pref.getString("PATH_USER4", ""));
    pathEdits[4].setText(pref.getString("PATH_USER5", ""));
    pathEdits[5].setText(pref.getString("PATH_USER6", ""));

    findViewById(R.id.applyBtn).setOnClickListener(new View.OnClickListener()
    {      
      @Override
      public void onClick(View v)
      {                    
        saveSettings(HomeEditActivity.this);
        showResToast(R.string.msg28);
      }      
    });
    
    findViewById(R.id.optimizeBtn).setOnClickListener(new View.OnClickListener()
    {      
      @Override
      public void onClick(View v)
      {          
        // Nothing changes until the user confirms. The negative button only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(HomeEditActivity.this).setTitle(R.string.dlg_title_multi_choice); 
        builder.setMessage(R.string.dlg_msg_optimize_home);
        builder.setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener()
        {
          @Override
          public void onClick(DialogInterface dialog, int which)
          {              
            new AsyncTask<Void, Void, Void>()
            {
              // Created in onPreExecute on the UI thread; AsyncTask runs that before
              // doInBackground, so detectStorage never sees a null field.
              public StorageInfo storage;
              @Override
              public Void doInBackground(Void... params)
              {
                // Storage detection runs off the UI thread; the fields are filled only in
                // onPostExecute.
                storage.detectStorage();                
                return null;
              }
              
              @Override
              public void onPreExecute()
              {
                super.onPreExecute();
                storage = new StorageInfo();
              }
              
              @Override
              public void onPostExecute(Void result)
              {
                super.onPostExecute(result);
                
                // webDownload is non-empty only when that folder exists, and its emptiness decides
                // both the fourth path and the title layout below.
                String webDownload = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WebDownload";
                File webFolder = new File(webDownload);
                
                if(false == webFolder.exists())
                  webDownload = "";
                
                Resources res = getResources();                
                
                innerPathEdit.setText(storage.getPrimaryPath());
                externalPathEdit.setText(storage.getSecondaryPath());
                
                titleEdits[0].setText(res.getString(R.string.tile00));
                titleEdits[1].setText(res.getString(R.string.tile01));
                titleEdits[2].setText(res.getString(R.string.tile02));
                // With the folder present, slot 3 gets title tile06 and tiles 03 and 04 move down
                // one slot, dropping tile05. Without it, slots 3 to 5 get tiles 03 to 05.
                if(null != webDownload && !webDownload.isEmpty())
                {
                  titleEdits[3].setText(res.getString(R.string.tile06));
                  titleEdits[4].setText(res.getString(R.string.tile03));
                  titleEdits[5].setText(res.getString(R.string.tile04));
                }
                else
                {                
                  titleEdits[3].setText(res.getString(R.string.tile03));
                  titleEdits[4].setText(res.getString(R.string.tile04));
                  titleEdits[5].setText(res.getString(R.string.tile05));
                }
                
                File downFolder = Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_DOWNLOADS );
                // An empty string is used when the public downloads folder is missing or is not a
                // directory.
                String download = null != downFolder && downFolder.exists() && downFolder.isDirectory()
                    ? downFolder.getAbsolutePath() : "";
                
                // The defaults are: slot 0 the file system root, slot 1 downloads, slot 2 the app
                // directory, slot 3 the web download folder or empty, and slots 4 and 5 cleared.
                pathEdits[0].setText("/");               
                pathEdits[1].setText(download);
                pathEdits[2].setText(storage.getAppDirectory());
                pathEdits[3].setText(webDownload);
                pathEdits[4].setText("");
                pathEdits[5].setText("");
                
                // These results are saved right away, so the user does not need to press apply.
                saveSettings(HomeEditActivity.this);
                
                showResToast(R.string.msg23);
              }
              
            }.execute();
          }
        });
        builder.setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener()
        {
          @Override
          public void onClick(DialogInterface dialog, int which)
          { }
        });
        builder.create().show();
      }
    });
  }
}
