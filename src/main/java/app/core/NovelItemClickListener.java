/*
 * Opens the detail screen for a tapped book. The row position indexes activity.books, and the book
 * and its index are stored on the activity before openBookDetail is called. Positions past the end
 * of the list are ignored.
 */
package app.core;

import android.view.View;
import android.widget.AdapterView;

import com.welderio.valrato.WebNovelFullItem;
import com.welderio.valrato.WebUserActivity;

    public class NovelItemClickListener implements AdapterView.OnItemClickListener {
        public final WebUserActivity activity;

        public NovelItemClickListener(WebUserActivity outer) {
            activity = outer;
        }

        @Override
        public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
            if (activity.books.size() <= position)
                return;
            activity.selectedBookIndex = position;
            activity.selectedBook = (WebNovelFullItem) activity.books.get(position);
            WebUserActivity.openBookDetail(activity, activity.selectedBook);
        }
    }
