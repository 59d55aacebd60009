/*
 * Lists the bookmarks saved for one file and labels each with a "page/total" string. The bookmarks
 * are read from the bookmark table by path. onCreate reads the path, total page count and lines
 * per page from the launching intent and fills the bookmarks vector through loadBookmarks. It then
 * hands that same vector to BookmarkAdapter, whose row clicks go to BookmarkDeleteListener while
 * list item clicks go to BookmarkItemClickListener. The DbManager is opened in onCreate, closed on
 * pause and reopened on resume.
 */
package com.welderio.valrato;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.core.BookmarkDeleteListener;
import app.core.BookmarkItemClickListener;
import app.core.DbManager;
import app.core.ReaderSettings;

import java.util.Vector;

public class TIVBookMarkActivity extends BaseActivity {
    public Vector bookmarks;
    public DbManager dbHelper = null;
    public String filePath;
    public Intent intentResult = null;
    public int lastPosition;
    public ListView listView;
    public int linesPerPage;
    public BookmarkAdapter adapter;
    public int totalPage;

    /**
     * Renders the bookmark vector. getItem returns the row position rather than the BookmarkItem,
     * so listeners look items up by index.
     */
    public class BookmarkAdapter extends BaseAdapter {
        public Vector items;
        public LayoutInflater inflater;
        public View.OnClickListener itemClickListener;
        public Bitmap bookmarkIcon;

        /**
         * Decodes the icon once per adapter, not once per row.
         */
        public BookmarkAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            bookmarkIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.bookmark_last);
        }

        @Override
        public int getCount() {
            // items must be set before the list asks for a count.
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return Integer.valueOf(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            BookmarkViewHolder viewHolder;
            // View-holder reuse: a row is inflated and its child views cached in the tag only when
            // no recycled view is offered.
            if (convertView == null) {
                view = inflater.inflate(R.layout.bookmark_list_item, null);
                viewHolder = new BookmarkViewHolder();
                viewHolder.titleView = (TextView) view.findViewById(R.id.title_view);
                viewHolder.pageView = (TextView) view.findViewById(R.id.page_view);
                viewHolder.rowView = view.findViewById(R.id.row_view);
                viewHolder.iconView = (ImageView) view.findViewById(R.id.icon_view);
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (BookmarkViewHolder) convertView.getTag();
            }
            // The tag carries the position so the one shared click listener can tell which row was
            // tapped.
            viewHolder.rowView.setTag(Integer.valueOf(position));
            viewHolder.rowView.setOnClickListener(itemClickListener);
            BookmarkItem item = (BookmarkItem) items.get(position);
            // Type 0 rows show their stored title. Every other type shows the last-page text and
            // icon, and its inner row view is made invisible, which also stops it from taking
            // clicks.
            if (item.type == 0) {
                viewHolder.titleView.setText("" + item.title);
                viewHolder.rowView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.titleView.setText(parent.getResources().getString(R.string.bookmark_last_page));
                viewHolder.iconView.setImageBitmap(bookmarkIcon);
                viewHolder.rowView.setVisibility(View.INVISIBLE);
            }
            viewHolder.pageView.setText(item.pageLabel);
            return view;
        }

        @Override
        public long getItemId(int position) {
            return (long) position;
        }

        public class BookmarkViewHolder {
            public TextView pageView;
            public View rowView;
            public TextView titleView;
            public ImageView iconView;

            public BookmarkViewHolder() {
            }
        }
    }

    /**
     * One row of the list. type picks the row style in getView, position is the stored position,
     * and pageLabel is the text for the page column.
     */
    public class BookmarkItem {
        public int position;
        public String title;
        public String pageLabel;
        public int type;

        public BookmarkItem() {
        }
    }

    /**
     * Rows come sorted by type and then position, so positions rise within each type. That lets
     * the scan over cachedList resume where the previous bookmark stopped instead of restarting at
     * zero.
     */
    public final void loadBookmarks(String mPathOfBookReader) {
        int i;
        Vector cachedList = ReaderSettings.cachedList;
        // Quotes in the path are stored in the app's escaped form
        String sQuery = new StringBuilder("SELECT type, title, position FROM bookmark WHERE path = '")
                .append(mPathOfBookReader.replace("'", "`&##@^@^&@")).append("' ORDER BY type, position").toString();
        Cursor cursor = this.dbHelper.query(sQuery);
        // A null cache counts as empty, which leaves every label at the "total/total" default set
        // below.
        int cachedListSize = cachedList == null ? 0 : cachedList.size();
        int rowSize = cursor.getCount();
        cursor.moveToFirst();
        int internalPage = 1;
        int offset = 0;
        int prevType = 0;
        for (i = 0; i < rowSize; i++) {
            BookmarkItem item = new BookmarkItem();
            item.type = cursor.getInt(0);
            // A new type starts a new ascending run of positions, so the scan restarts from the
            // first page.
            if (i > 0 && item.type != prevType) {
                offset = 0;
                internalPage = 1;
            }
            prevType = item.type;
            item.title = DbManager.unescapeQuotes(cursor.getString(1));
            item.position = cursor.getInt(2);
            // This default holds for a position beyond every page start in the cache.
            item.pageLabel = String.format("%d/%d", Integer.valueOf(this.totalPage), Integer.valueOf(this.totalPage));
            // Step through the cached line offsets a page at a time; offset and page carry over to the next bookmark of the same type
            while (offset < cachedListSize) {
                int currentIndex = ((Integer) cachedList.get(offset)).intValue();
                if (currentIndex == item.position) {
                    item.pageLabel = String.format("%d/%d", Integer.valueOf(internalPage), Integer.valueOf(this.totalPage));
                    break;
                }
                // Example with linesPerPage 2 and cachedList 0,10,20,30,40: position 20 meets 20
                // at offset 2 and is labelled page 2. A following position 25 resumes at offset 2,
                // passes 20, then meets 40 at offset 4 on page 3, so it is labelled page 2.
                if (currentIndex > item.position) {
                    // The current page begins after this position, so the position lies on the
                    // page before it.
                    item.pageLabel = String.format("%d/%d", Integer.valueOf(internalPage - 1), Integer.valueOf(this.totalPage));
                    break;
                }
                offset += this.linesPerPage;
                internalPage++;
            }
            this.bookmarks.add(item);
            cursor.moveToNext();
        }
        cursor.close();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_bookmark);
        this.listView = (ListView) findViewById(R.id.list_view);
        setTitle(R.string.menu_bookmark_list);
        Intent intent = getIntent();
        this.filePath = intent.getStringExtra("FilePath");
        this.lastPosition = intent.getIntExtra("LastPosition", 0);
        this.totalPage = intent.getIntExtra("TotalPage", 0);
        this.linesPerPage = intent.getIntExtra("PageLine", 0);
        this.bookmarks = new Vector();
        this.dbHelper = new DbManager(this);
        this.dbHelper.open();
        // Needs totalPage and linesPerPage set above, because loadBookmarks uses both for the
        // labels.
        loadBookmarks(this.filePath);
        this.adapter = new BookmarkAdapter(this);
        // The adapter holds the same vector object, so changes to bookmarks show after the adapter
        // is notified.
        this.adapter.items = this.bookmarks;
        this.adapter.itemClickListener = new BookmarkDeleteListener(this);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(new BookmarkItemClickListener(this));
        this.intentResult = new Intent();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Set to null after closing so that onResume knows to reopen it.
        if (this.dbHelper != null) {
            this.dbHelper.close();
            this.dbHelper = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.dbHelper == null) {
            this.dbHelper = new DbManager(this);
            this.dbHelper.open();
        }
    }

    @Override
    public void onDestroy() {
        // The null check skips closing when onPause has already closed it.
        super.onDestroy();
        if (this.dbHelper != null) {
            this.dbHelper.close();
            this.dbHelper = null;
        }
    }
}
