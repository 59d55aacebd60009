/*
 * Reacts to a select-all toggle by setting each file item's readable flag and refreshing the file
 * adapter. Checking marks every item except the "." and ".." entries and shows a toast with the
 * number marked. Unchecking clears the flag on all items and shows no toast.
 */
package app.core;

import android.widget.CompoundButton;

import app.core.model.FileItem;
import com.welderio.valrato.R;
import com.welderio.valrato.TIVFileListActivity;

public class SelectAllListener implements CompoundButton.OnCheckedChangeListener {
	public final TIVFileListActivity activity;
	
	public SelectAllListener(TIVFileListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton view, boolean checked) {
		int count;

		if(checked) {
			count = 0;
			for(int i=0; i<activity.fileItems.size(); i++) {
				final FileItem item = activity.fileItems.get(i);
				// "." and ".." are never marked or counted, so a list holding only those reports
				// 0.
				if(!item.name.equals(".") && !item.name.equals("..")) {
					count ++;
					item.readable = true;				
				}
			}
			// The adapter must be notified after the flags change, or the list keeps showing the
			// old state.
			activity.fileAdapter.notifyDataSetChanged();
			activity.showTextToast(String.format(activity.getResources().getString(R.string.selected_number), count));
		}
		else {
			for(int i=0; i<activity.fileItems.size(); i++) {
				activity.fileItems.get(i).readable = false;
			}
			activity.fileAdapter.notifyDataSetChanged();
		}
	}

}
