/*
 * Lets the user browse the file system and pick one file, which goes back to the caller as the
 * activity result. onCreate reads the start path, root path, highlight folder name and extension
 * filter from the intent, then calls openPath. openPath runs loadEntries on a background task and
 * swaps the resulting list into the entries field, which FileAdapter draws. Tapping a folder or
 * the "." and ".." entries changes currentPath and reloads. Tapping a file returns SELECT_FILE and
 * SELECT_PATH. Paths are kept with a trailing separator so that names can be appended directly.
 */
package com.welderio.valrato;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.core.model.FileItem;
import app.core.model.FileItemComparator;
import app.core.model.FileTypes;

import java.io.File;
import java.util.Collections;
import java.util.Vector;

public class FileSelectActivity extends BaseActivity
{			
	/**
	 * Replaced as a whole by openPath after each load; the adapter and the click listener both
	 * index into whichever vector is current.
	 */
	public Vector<FileItem> entries;
	public TextView pathText;
	public View loadingView;
	public ListView listView;
	public FileAdapter adapter; 
	public String currentPath;	
	public String rootPath;
	public String extRoot;
	
	/**
	 * FileTypes.defaultType means no filter: any file whose type is recognized is listed. Any
	 * other value keeps only files of that kind.
	 */
	public int findExtension;
	
	public FileSelectActivity()
	{
		entries = new Vector<FileItem>();
	}
		
	public final void loadEntries(String path, Vector<FileItem> loadEntries)
	{
		// listFiles returns null for a path that is not a readable directory; the listing then
		// holds only the navigation entries and any external-storage placeholder.
		File dir = new File(path); 
		boolean hasParent;
		File[] fileList = dir.listFiles(); 
		
		if (path.equals(File.separator) == true) // 루트 이면
			hasParent = false;
		else 
			hasParent = true;
        
		// The caller's vector is emptied first, so the result replaces rather than appends.
		loadEntries.clear();
				
		int startIdx = 0;
		// Below rootPath, "." and ".." lead the list; startIdx records these two slots so the
		// placeholder search and insert skip them.
		if (path.equals(rootPath) == false)
		{
			// 현재 디렉토리
			FileItem parent = new FileItem(); 				
			parent.name = ".";
			parent.isFile = false; 
			loadEntries.addElement(parent); 
			
			// 상위 디렉토리
			parent = new FileItem(); 				
			parent.name = "..";
			parent.isFile = false; 
			loadEntries.addElement(parent); 	
			
			startIdx = 2;
		}
		
		// 디렉토리를 모은다.
		if(fileList != null)
		{
		  Vector<FileItem> folderEntries = new Vector<FileItem>();
		  Vector<FileItem> fileEntries = new Vector<FileItem>();
		  
			for(int i=0; i < fileList.length; i++)
			{
				boolean isFile = fileList[i].isFile(); 
				
				// Directories keep the default kind; only files are classified.
				int fileKind = FileTypes.defaultType;
				if (isFile == true)
				{
					if(findExtension == FileTypes.defaultType)
					{
						fileKind = FileTypes.getFileType(fileList[i].getName());
						if(fileKind == FileTypes.defaultType)
							continue;
					}
					else
					{
						// Under filter 8 the kind is forced to 8, and only names longer than four
						// characters ending in ".TTF" in any case pass. For example, "a.ttf"
						// passes, while ".ttf" (length 4) is dropped.
						fileKind = 8;
						if(findExtension == 8)
						{
							// 폰트
							String name = fileList[i].getName();
							if(name.length() <= 4 || name.substring(name.length() - 4).toUpperCase().equals(".TTF") == false)
								continue;						
						}
						else
							fileKind = FileTypes.getFileType(fileList[i].getName());
						
						// 특정 확장자가 아니면 패스
						if(fileKind != findExtension)
							continue; 
					}
				}
				else if (fileList[i].canRead() == false)
					continue;
			
				// Hidden files and hidden folders are both skipped here, after the type filter and
				// the readability check.
				if ((isFile == false && fileList[i].isHidden() == true) == true)
					continue;
				else if ((isFile == true && fileList[i].isHidden() == true) == true)
					continue;											
				
				FileItem entry = new FileItem();
				entry.isLink = fileList[i].isHidden();
				entry.name = fileList[i].getName();
				entry.isFile = isFile;
				// The adapter shows the size only for files, so the length of a directory is never
				// displayed.
				entry.size = fileList[i].length(); 
				entry.kind = fileKind;
				
				if (entry.isFile == true)
					fileEntries.addElement(entry);
				else
					folderEntries.addElement(entry);
			}

			// Folders and files are sorted apart and then joined, so every folder comes before
			// every file in the listing.
			FileItemComparator comparator = new FileItemComparator(0); 		
			try 
			{
				Collections.sort(folderEntries, comparator); 
				Collections.sort(fileEntries, comparator); 
			} 
			catch(IllegalArgumentException ex)
			{
				// Collections.sort throws IllegalArgumentException when a comparator breaks its
				// contract; catching it keeps the listing, possibly only partly ordered.
				ex.printStackTrace();				
			}			
			
			// 디렉토리 카피 
			for(int i = 0; i < folderEntries.size(); i++)
			{
				loadEntries.addElement(folderEntries.get(i));
			}
			
			for(int i = 0; i < fileEntries.size(); i++)
			{
				loadEntries.addElement(fileEntries.get(i));
			}		
			folderEntries.clear();
			fileEntries.clear();
		}
        
		// 외부 저장장치가 있는데 리스트에 없으면 빈기기로 만들어주기.
		try 
		{
			// When the external storage path lies below the listed folder but its next path
			// segment is missing from the listing (for example, unreadable), an empty folder entry
			// is added so the user can still reach it. The loop body always ends in break, so it
			// runs at most once.
			String externalStorage = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";			
			while (true) 
			{
				if (externalStorage.startsWith(path) == false)
					break;
				
				if (externalStorage.length() + 2 < path.length()) //겹치는 부분빼니까 2오하
					break;				

				// Trace with path "/storage/" and external "/storage/emulated/0/": the search
				// starts at index 9, finds the slash at 17, and exterPart becomes "emulated".
				int nextSlash = externalStorage.indexOf(File.separator, path.length());
				// This stops when the path is the storage path itself (indexOf gives -1), or when
				// the path lacks its trailing slash and the next character is the separator
				// itself.
				if (nextSlash <= path.length())
					break;
					
				String exterPart = externalStorage.substring(path.length(), nextSlash);
				boolean exist = false; 
				// Only folders after the navigation entries are compared with the missing segment
				// name.
				for(int i = startIdx; i < loadEntries.size(); i++)
				{	
					FileItem item = loadEntries.get(i); 
					if (item.isFile == true)
						continue; 
					
					if (item.name.equals(exterPart) == true) 
					{
						exist = true; 
						break; 
					}
				}
				
				if (exist == false) // 없음, 빈기기를 만든다.
				{
					FileItem parent = new FileItem(); 			
					parent.name = exterPart;
					parent.isFile = false; 	
					// The placeholder goes right after "." and "..", ahead of the sorted folders.
					loadEntries.insertElementAt(parent, startIdx);
				}
				break; 
			}
			
		} 
		catch(Exception ex)
		{	}
	}
	
	/**
	 * The list is disabled while loading, so taps can't index entries while it is being replaced.
	 * The adapter reads the entries field, which onPostExecute swaps for the new list.
	 */
	public final void openPath(String path)
	{				
		// doInBackground reads currentPath when it runs, not the path argument, so the field must
		// be set before execute.
		currentPath = path; 
		pathText.setText(currentPath); 
		new AsyncTask()
		{						
			@Override
			public void onPreExecute()
			{						
				super.onPreExecute();				
				listView.setEnabled(false);
				loadingView.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onPostExecute(Object result)
			{
				super.onPostExecute(result);	
				listView.setEnabled(true);				
				loadingView.setVisibility(View.GONE);
				// The old vector is emptied before the field points at the new one;
				// notifyDataSetChanged then makes the adapter redraw from the new vector.
				entries.clear();			
				entries = (Vector<FileItem>)result;								
				adapter.notifyDataSetChanged();				
			}

			@Override
			public Object doInBackground(Object... arg0)
			{
				Vector<FileItem> vecItem = new Vector<FileItem>();					
				// Loading fills a fresh vector off the UI thread, so the displayed list is
				// untouched until onPostExecute.
				loadEntries(currentPath, vecItem);	
				
				return vecItem;
			}			
		}.execute(null, null, null);		
	}
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    
    setContentView(R.layout.activity_fileselect);
    
    Intent intent = getIntent();
    currentPath = intent.getStringExtra("PATH");
    extRoot = intent.getStringExtra("EXT_ROOT");
    rootPath = intent.getStringExtra("PATH_ROOT");
    // A missing FIND_EXTENSION leaves the default, which lists every recognized file type.
    findExtension = intent.getIntExtra("FIND_EXTENSION", FileTypes.defaultType);
    
    // The PATH extra must be present. Only an empty value falls back to the external storage root,
    // which is given a trailing slash to match the rest of the path handling.
    if(currentPath.isEmpty())
    {
      currentPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
    }

    loadingView = findViewById(R.id.vw_loading); 
    pathText = (TextView)findViewById(R.id.pathtxt);
    listView = (ListView)findViewById(R.id.folderlist);    
    
    adapter = new FileAdapter(this);     
    listView.setAdapter(adapter);
    
    loadingView.setVisibility(View.GONE);
        
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
    {
    	@Override
    	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) 
    	{ 
    		// arg2 is the tapped position, which matches the index in entries because getView
    		// draws entries in order.
    		FileItem item = entries.get(arg2); 
    		if (item.isFile == true)
    		{
    			// 이경로를 리턴 한다 .
    			Intent intent = new Intent();
    			// This relies on currentPath ending in a separator, which every path built by this
    			// listener keeps.
    			intent.putExtra("SELECT_FILE", currentPath + item.name);
    			intent.putExtra("SELECT_PATH", currentPath);
    			setResult(RESULT_OK, intent);
    			finish();
    			
    			return; 
    		}
    		else 
    		{
    			// The identity comparison matches only the literal "." and ".." strings that
    			// loadEntries puts in the list.
    			if (item.name == ".")
    			{
    				currentPath = rootPath;
    			}
    			else if (item.name == "..")
    			{	
    				// This drops the trailing slash and last character, then cuts after the
    				// previous slash. For example, "/sdcard/Music/" becomes "/sdcard/Musi", the
    				// last slash is at 7, and the result is "/sdcard/".
    				String halfPath = currentPath.substring(0, currentPath.length() - 2); 
    				int idx = halfPath.lastIndexOf("/");
    				if (idx < 0) 
    				{
    					currentPath = rootPath;
    				}
    				else
    					currentPath = currentPath.substring(0, idx + 1);
    			}
    			else 	
    				currentPath = currentPath + item.name +File.separator; 
    			openPath(currentPath);
    		}
    	}        
    });	
   
    openPath(currentPath);
  }
	
	/**
	 * An inner class, so it reads the activity's entries, currentPath, rootPath and extRoot
	 * directly.
	 */
	public class FileAdapter extends BaseAdapter
	{
    public LayoutInflater inflater;
    /**
     * Recomputed on every notifyDataSetChanged, so it follows the path that was current when the
     * last load finished.
     */
    public boolean atRoot = false;
    public int textColor = 0;
    public int highlightColor = 0;
            
    public FileAdapter(Context c)
    {
      super();
      inflater = LayoutInflater.from(c);
      
      textColor = ContextCompat.getColor(c, R.color.tail_text_06);
      highlightColor = ContextCompat.getColor(c, R.color.red);
    }
    
    @Override
    public void notifyDataSetChanged()
    {
      super.notifyDataSetChanged();
      if(currentPath == null)      
        atRoot = false;
      else
        atRoot = currentPath.equals(rootPath);
    }
    
    public int getCount()
    {
      return entries.size();
    }

    /**
     * This returns the position itself, not the FileItem; the click listener looks items up in
     * entries instead.
     */
    public Object getItem(int arg0)
    { 
      return arg0;
    }

    public long getItemId(int arg0)
    {
      return arg0;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
      View v = convertView;
      ViewHolder holder;
      
      if(null == v)
      {        
        v = inflater.inflate(R.layout.folder_list_item, null);        
        holder = new ViewHolder();
        
        holder.nameView = (TextView)v.findViewById(R.id.text);
        holder.sizeView = (TextView)v.findViewById(R.id.fileSize);
        holder.iconView = (ImageView)v.findViewById(R.id.icon);
        
        View letterView = v.findViewById(R.id.ly_letter);
        letterView.setVisibility(View.GONE);
        View bottomView = v.findViewById(R.id.bottomDivider);
        bottomView.setVisibility(View.GONE);
        
        v.setTag(holder);
      }      
      else
        holder = (ViewHolder)v.getTag();
      
      // A position past the end of the current vector gets the view back without binding new data.
      if(entries.size() <= position)
        return v;
            
      FileItem item = entries.get(position);
      
      // The colour is reset on every bind because recycled rows may carry the highlight from an
      // earlier item.
      holder.nameView.setTextColor(textColor);
      // At the root, every folder except the one named extRoot is shown in the highlight colour.
      if(atRoot && item.isFile == false && item.name.equals(extRoot) == false)
        holder.nameView.setTextColor(highlightColor);
      
      holder.nameView.setText(item.name);
      
      String ssize;
      if(item.isFile)
      {
        long bigsize = item.size;       
        // Sizes use binary units. For example, 1536 gives "1.50KB" and 3145728 gives "3.00MB".
        // String.format uses the default locale, so the decimal mark may vary.
        if (bigsize < 1024)            
          ssize = String.format("%dB", bigsize);
        else if (bigsize < 1048576)       
          ssize = String.format("%4.2fKB", (float) bigsize/1024);
        else           
          ssize = String.format("%4.2fMB", (float) bigsize/(1024 * 1024));
        holder.sizeView.setText(ssize);
      }
      else
        holder.sizeView.setText("");
           
      // Folders get one icon. Kinds 4 and 8 share the font icon, and 8 is the kind loadEntries
      // assigns under the .TTF filter.
      if(false == item.isFile)
        holder.iconView.setImageResource(R.mipmap.icon_file);  
      else if(item.kind == 2)
        holder.iconView.setImageResource(R.mipmap.icon_file_zip);
      else if(item.kind == 4 || item.kind == 8 )
        holder.iconView.setImageResource(R.mipmap.icon_file_font);
      else if(item.kind == 3)
        holder.iconView.setImageResource(R.mipmap.icon_file_image);
      else if(item.kind == 6)
        holder.iconView.setImageResource(R.mipmap.icon_file_rec);
      else if(item.kind == 7)
        holder.iconView.setImageResource(R.mipmap.icon_file_doc);
      else
        holder.iconView.setImageResource(R.mipmap.icon_file_unknown);
  
      return v;
    }
    /**
     * Holds the row's child views on the row's tag, so recycled rows skip findViewById.
     */
    public class ViewHolder
    {
      public TextView nameView;
      public TextView sizeView;
      public ImageView iconView;
    }
	}
}
