package com.welderio.valrato;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import app.core.DataCallback;
import app.core.ListMode;
import app.core.ResultCallback;
import app.core.model.FileItem;
import app.core.model.FileTypes;
import com.facebook.ads.R;
import com.welderio.valrato.home.HomeItem;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

public class TIVFileListActivity extends ADActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, ResultCallback, DataCallback {
	/**
	 * Ends with "/", so an equality test against it only matches paths built with the same
	 * trailing slash.
	 */
	public static String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
	public static String currentDirName;
	/**
	 * The current path and directory name both start at the storage root.
	 */
	public static String currentPath = currentDirName = rootPath;
	public Vector<FileItem> fileItems;
    
    // Adapter that draws the rows of the file list
	public class FileListAdapter extends BaseAdapter {
        public LayoutInflater inflater = null;
        public SimpleDateFormat dateFormat = null;
        public ListMode mode;
        public boolean atRootDir = false;
        public int normalColor = 0;
        public int highlightColor = 0;

        public Bitmap currentDirIcon = null;
        public Bitmap folderIcon = null;
        public Bitmap archiveIcon = null;
        public Bitmap audioIcon = null;
        public Bitmap imageIcon = null;
        public Bitmap fileIcon = null;
        public Bitmap videoIcon = null;
        public Bitmap documentIcon = null;

        // Loads the text colors and the row icons
        public FileListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            mode = ListMode.LIST_NORMAL;
            // Reads the outer dateStyle, which starts at 1, so rows show the short "MM-dd HH:mm"
            // date unless it is changed first.
            setDateStyle(dateStyle, false);
            normalColor = ContextCompat.getColor(context, 2131099861);
            highlightColor = ContextCompat.getColor(context, 2131099862);

            currentDirIcon = BitmapFactory.decodeResource(context.getResources(), 2131230892);
            folderIcon = BitmapFactory.decodeResource(context.getResources(), 2131230881);
            archiveIcon = BitmapFactory.decodeResource(context.getResources(), 2131230885);
            audioIcon = BitmapFactory.decodeResource(context.getResources(), 2131230888);
            imageIcon = BitmapFactory.decodeResource(context.getResources(), 2131230882);
            fileIcon = BitmapFactory.decodeResource(context.getResources(), 2131230884);
            videoIcon = BitmapFactory.decodeResource(context.getResources(), 2131230883);
            documentIcon = BitmapFactory.decodeResource(context.getResources(), 2131230887);
        }

        // 1: short date, 2: full date, anything else: no date
        public void setDateStyle(int style, boolean updateUI) {
        	switch (style) {
	        	case 1:
	        		dateFormat = new SimpleDateFormat("MM-dd HH:mm");
	        		break;
	        	case 2:
        			dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        			break;
        		default:
	        		dateFormat = null;
	        		break;
        	}
        	if (updateUI) {
        		notifyDataSetChanged();
        	}
        }
        
        // This will be called when the listview needs to include one more row and
        // wants us to say how many rows we have.
        @Override
        public int getCount() {
            // The inflater is cleared by recycleIcons, so it is fetched again from the activity.
            // Reporting zero rows keeps the list empty when none is available.
            if (inflater == null) {
            	inflater = getLayoutInflater();
            	if (inflater == null) {
            	    return 0;
            	}
        	}
        	return fileItems.size();
        }
 
        @Override
        public Object getItem(int position) {
            // Returns the position, not the FileItem; callers read fileItems themselves.
            return position;
        }
 
        @Override
        public long getItemId(int position) {
            return position;
        }
 
        // This will be called when the listview wants us to give it the nth row.
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            ViewHolder holder;
 
            // This will be called only for first view and afterwards
            // we will reuse the view returned below.
            if(v == null) {
            	// The inflater may have been cleared by recycleIcons, so it is fetched again here.
            	if (inflater == null) {
            		inflater = getLayoutInflater();
            		if (inflater == null) {
            		    return null;
            		}
            	}
                v = inflater.inflate(2131492977, null);
 
                holder = new ViewHolder();
                holder.nameView = (TextView) v.findViewById(R.id.text);
                holder.sizeView = (TextView) v.findViewById(2131296892);
                holder.iconView = (ImageView) v.findViewById(com.kakao.adfit.ads.R.id.icon);
                holder.checkBox = (CheckBox) v.findViewById(2131296424);
                holder.dateView = (TextView) v.findViewById(2131296888);
 
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }
 
            // Holder contains the reference to
            // the child controls.
            // Hence we dont need to call FindViewById for finding child
            // control in the listviewitem layout file.
            // Here we set the child controls properties.
            if (fileItems.size() <= position) {
            	return v;
            }
            FileItem obj = fileItems.get(position);
 
            // Rows are recycled, so the color is reset before the conditional highlight.
            holder.nameView.setTextColor(normalColor);
            // At the root, subdirectories are highlighted, except "." and the entry named like the
            // current directory.
            if (atRootDir && !obj.isFile && !(obj.name.equals(currentDirName)) && !obj.name.equals(".")) {
            	holder.nameView.setTextColor(highlightColor);
            }
            holder.nameView.setText(obj.name);
            if (obj.isFile) {
	            String strSize = "";
	            long size = obj.size;
	            // Thresholds are powers of 1024 and are divided as floats, so 1536 bytes shows as
	            // "1.50KB" and 1023 as "1023B".
	            if (size < 1024L) {
	            	strSize = String.format("%dB", size);
	            } else if (size < 1048576L) {
	            	strSize = String.format("%4.2fKB", (float)size / 1024.0f);
	            } else if (size < 1073741824L) {
	            	strSize = String.format("%4.2fMB", (float)size / 1048576.0f);
	            } else {
	            	strSize = String.format("%4.2fGB", (float)size / 1073741824.0f);
	            }
	            holder.sizeView.setText(strSize);
            } else {
            	holder.sizeView.setText("");
            }
            if (mode == ListMode.LIST_MULTI_SELECT) {
            	holder.checkBox.setChecked(obj.checked);
            	holder.checkBox.setVisibility(View.VISIBLE);
            	holder.checkBox.setEnabled(true);
            } else {
            	holder.checkBox.setVisibility(View.GONE);
            	if (obj.highlighted) {
                    v.setBackgroundColor(0x40a2b6d6);
            	} else {
                    v.setBackgroundColor(0);
            	}
            }
            // "." and ".." can never be ticked, which matches setMode never pre-checking them.
            if (!obj.isFile) {
            	if (mode == ListMode.LIST_MULTI_SELECT) {
                    if (obj.name.equals(".")) {
                    	holder.checkBox.setEnabled(false);
                    } else if (obj.name.equals("..")) {
                    	holder.checkBox.setEnabled(false);
                    }
            	}
            	if (obj.name.equals(".")) {
                    holder.iconView.setImageBitmap(currentDirIcon);
	            } else {
                    holder.iconView.setImageBitmap(folderIcon);
	            }
            } else {
            	if (obj.kind == 2) {
	            	holder.iconView.setImageBitmap(archiveIcon);
            	} else if (obj.kind == 4) {
            		holder.iconView.setImageBitmap(audioIcon);
            	} else if (obj.kind == 3) {
            		holder.iconView.setImageBitmap(imageIcon);
            	} else if (obj.kind == 6) {
            		holder.iconView.setImageBitmap(videoIcon);
            	} else if (obj.kind == 7) {
            		holder.iconView.setImageBitmap(documentIcon);
            	} else {
            		holder.iconView.setImageBitmap(fileIcon);
            	}
            }
            // A lastModified of 0 or a null format hides the date line.
            if (obj.lastModified != 0 && dateFormat != null) {
            	holder.dateView.setVisibility(View.VISIBLE);
            	holder.dateView.setText(dateFormat.format(new Date(obj.lastModified)));
            } else {
            	holder.dateView.setVisibility(View.GONE);
            }
            return v;
        }

        @Override
    	public void notifyDataSetChanged() {
    		super.notifyDataSetChanged();
            // The root flag is recomputed on every refresh from the shared static currentPath.
            if (currentPath == null) {
            	atRootDir = false;
            } else {
            	atRootDir = currentPath.equals(rootPath);
            }
    	}

		/**
		 * Checks are cleared only when entering multi-select from another mode, so calling it
		 * again in multi-select keeps the existing selection.
		 */
		public void setMode(ListMode mode, int initialSelection) {
			if (this.mode != ListMode.LIST_MULTI_SELECT && mode == ListMode.LIST_MULTI_SELECT) {
                if (fileItems != null) {
                    int size = fileItems.size();
                    for (int i = 0; i < size; i++) {
                    	fileItems.get(i).checked = false;
                    }
                    // An out-of-range initialSelection, such as -1, just leaves nothing checked.
                    if (initialSelection < size && initialSelection >= 0) {
                        FileItem obj = fileItems.get(initialSelection);
                        if (!obj.name.equals(".") && !obj.name.equals("..")) {
                        	obj.checked = true;
                        }
                    }
                }
			}
            this.mode = mode;
            notifyDataSetChanged();
        }

        /**
         * Needs all icons still loaded. After this the adapter must not draw rows, because the
         * icon fields are null.
         */
        public void recycleIcons() {
    		inflater = null;

    		currentDirIcon.recycle();
    		folderIcon.recycle();
    		archiveIcon.recycle();
    		audioIcon.recycle();
    		imageIcon.recycle();
    		fileIcon.recycle();
    		videoIcon.recycle();
    		documentIcon.recycle();
    		
    		currentDirIcon = null;
    		folderIcon = null;
    		archiveIcon = null;
    		audioIcon = null;
    		imageIcon = null;
    		fileIcon = null;
    		videoIcon = null;
    		documentIcon = null;
        }

        // child view에 대한 참조를 저장해 두면 findViewById() 이용한
        // 재탐색을 방지할 수 있다.
        public class ViewHolder {
            public TextView nameView;
            public TextView sizeView;
            public TextView dateView;
            public ImageView iconView;
            public CheckBox checkBox;
        }
   }
	
	// 최종으로 선택했던 파일 기억을 위한 클래스
	public class RecentFileRecord {
		public String filePath = null;
		public int pageNumber = 0;
		public int offset = 0;
		public int fileType;

		/**
		 * Expects "path,page,offset". Only the last two fields are numbers, so commas inside the
		 * path survive.
		 */
		public RecentFileRecord(String informations) {
			try {
            	String[] splitted = informations.split(",");
            	// With fewer than three fields the path stays null and both numbers stay 0.
            	if (splitted.length == 3) {
            		filePath = splitted[0];
            		pageNumber = Integer.parseInt(splitted[1]);
            		offset = Integer.parseInt(splitted[2]);
            	} else if (splitted.length > 3) {
            		// For "a,b.txt,3,120" this rebuilds the path "a,b.txt", with page 3 and offset
            		// 120.
            		filePath = splitted[0];
            		for (int i = 1; i < splitted.length - 2; i++) {
            			filePath += "," + splitted[i];
            		}
            		pageNumber = Integer.parseInt(splitted[splitted.length - 2]);
            		offset = Integer.parseInt(splitted[splitted.length - 1]);
            	}
            	fileType = FileTypes.getFileType(filePath);
            } catch (Exception e) {
            }
		}

		public int getFileType() { 
			return fileType; 
		}

		public int getOffset() {
			return offset;
		}
	}

	public String currentCategory = "HOME";
	public int lastPage = 0;
	public int dateStyle = 1;

	public boolean hasSelectedFile = false;
	public HomeItem clipboardHome = new HomeItem(0);
}
