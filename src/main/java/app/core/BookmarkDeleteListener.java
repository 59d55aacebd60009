/*
 * Deletes one bookmark when a row button is clicked. The view tag holds the row index into
 * activity.bookmarks. The matching database row is removed by path, position and type 0, then the
 * list, the adapter and the activity result marked DELETED are updated.
 */
package app.core;

import android.view.View;

import com.welderio.valrato.TIVBookMarkActivity;
import android.app.Activity;

public class BookmarkDeleteListener implements View.OnClickListener {
	public final TIVBookMarkActivity activity;

	public BookmarkDeleteListener(TIVBookMarkActivity act) {
		activity = act;
	}

	@Override
	public void onClick(View v) {
		if (activity.dbHelper == null)
			return;

		int tag = (Integer) v.getTag();
		// Tags past the end of the list are ignored.
		if (tag >= activity.bookmarks.size())
			return;

		// Quotes in the path are escaped before it is placed in the SQL string literal.
		String safePath = DbManager.escapeQuotes(activity.filePath);
		String query = "DELETE FROM bookmark WHERE path='" + safePath + "' AND position=" + ((TIVBookMarkActivity.BookmarkItem) activity.bookmarks.get(tag)).position + " AND type=0";
		activity.dbHelper.execute(query);

		activity.intentResult.putExtra("DELETED", true);
		activity.setResult(Activity.RESULT_OK, activity.intentResult);

		// The item is removed only after the query, so the index still points at the bookmark
		// whose position was used.
		activity.bookmarks.remove(tag);
		activity.adapter.notifyDataSetChanged();
	}
}
