/*
 * Handles a tap in the bookmark list by returning the tapped bookmark's position to the caller. It
 * puts JUMP=true and POSITION into the activity's intentResult, sets RESULT_OK and finishes the
 * activity.
 */
package app.core;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.welderio.valrato.TIVBookMarkActivity;

public class BookmarkItemClickListener implements AdapterView.OnItemClickListener {

	public final TIVBookMarkActivity activity;
	
	public BookmarkItemClickListener(TIVBookMarkActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list position must index activity.bookmarks in the same order the adapter shows.
		TIVBookMarkActivity.BookmarkItem item = (TIVBookMarkActivity.BookmarkItem) activity.bookmarks.get(position);
		
		activity.intentResult.putExtra("JUMP", true);
		activity.intentResult.putExtra("POSITION", item.position);
		activity.setResult(Activity.RESULT_OK, activity.intentResult);
		activity.finish();
	}

}
