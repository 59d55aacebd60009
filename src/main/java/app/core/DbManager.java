/*
 * Opens, upgrades and queries the app's SQLite database "TIV_DATA" at schema version 3 through a
 * nested SQLiteOpenHelper. The connection is opened lazily: query, execute and beginTransaction
 * call open() whenever db is null, and close() drops both db and helper so the next call opens
 * them again. Query and execute failures are swallowed, so callers see either null or nothing at
 * all. Static helpers swap single quotes for a marker token in values and back.
 */
package app.core;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public class DbManager{

	public class TivDataHelper extends SQLiteOpenHelper{
		public TivDataHelper(Context context){
			// The 3 is the schema version; raising it makes Android call onUpgrade with the old
			// and new numbers.
			super(context, "TIV_DATA", null, 3);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs only for a fresh install and must produce the full current schema, since
			// onUpgrade is skipped then.
			db.execSQL("CREATE TABLE recentlist (no CHAR(10) NOT NULL, ftype INTEGER DEFAULT 0, path TEXT NOT NULL , rdate TEXT, position TEXT NOT NULL, totalpage INTEGER DEFAULT 0 NOT NULL, currentpage INTEGER DEFAULT 0 NOT NULL)");
			db.execSQL("CREATE TABLE recentlist_cache (viewer_type INTEGER DEFAULT 0, path TEXT NOT NULL primary key, file_type INTEGER DEFAULT 0, rdate TEXT, position TEXT NOT NULL, totalpage INTEGER DEFAULT 0 NOT NULL, currentpage INTEGER DEFAULT 0 NOT NULL)");
			db.execSQL("CREATE TABLE home (order_no INTEGER DEFAULT 0 primary key, home_type INTEGER DEFAULT 0, title TEXT NOT NULL, path TEXT DEFAULT '', ip TEXT DEFAULT '', id TEXT DEFAULT '', pw TEXT DEFAULT '', charset TEXT DEFAULT '', port INTEGER DEFAULT 0, anonymous INTEGER DEFAULT 0, passive INTEGER DEFAULT 0)");
			db.execSQL("CREATE TABLE info (code TEXT NOT NULL , name TEXT NOT NULL)");
			db.execSQL("CREATE TABLE bookmark (path TEXT NOT NULL, type INTEGER DEFAULT 0 NOT NULL, title TEXT, position INTEGER DEFAULT 0 NOT NULL)");
            // The unique constraints reject a second row with the same (bid, no) pair in
            // novel_history or the same bid in board_history.
            db.execSQL("CREATE TABLE novel_history (rtime DATETIME DEFAULT CURRENT_TIMESTAMP, bid INTEGER, no INTEGER, unique (bid, no) )");
            db.execSQL("CREATE TABLE board_history (rtime DATETIME DEFAULT CURRENT_TIMESTAMP, bid INTEGER, unique (bid) )");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Steps are cumulative: upgrading from 1 to 3 runs both blocks, adding
            // recentlist_cache and then home.
            if (oldVersion < 2 && newVersion >= 2){
                try{
                    // CREATE TABLE here has no IF NOT EXISTS, so an existing table throws; the
                    // empty catch keeps that from aborting the upgrade.
                    db.execSQL("CREATE TABLE recentlist_cache (viewer_type INTEGER DEFAULT 0, path TEXT NOT NULL  primary key, file_type INTEGER DEFAULT 0, rdate TEXT, position TEXT NOT NULL, totalpage INTEGER DEFAULT 0 NOT NULL, currentpage INTEGER DEFAULT 0 NOT NULL)");
                }catch (Exception e){}
            }
            if (oldVersion < 3 && newVersion >= 3) {
                try {
                    db.execSQL("CREATE TABLE home (order_no INTEGER DEFAULT 0 primary key, home_type INTEGER DEFAULT 0, title TEXT NOT NULL, path TEXT DEFAULT '', ip TEXT DEFAULT '', id TEXT DEFAULT '', pw TEXT DEFAULT '', charset TEXT DEFAULT '', port INTEGER DEFAULT 0, anonymous INTEGER DEFAULT 0, passive INTEGER DEFAULT 0)");
                }catch (Exception e){}
            }
		}
	}
	
	public SQLiteDatabase db = null;
	public TivDataHelper helper = null;
    public final Context context;
	
	public DbManager(Context mContext){
        this.context = mContext;
		helper = null;
		db = null;
	}
	
	public void open(){
		try{
            helper = new TivDataHelper(this.context);
			// If this throws SQLiteException, db stays null and the error is only printed.
			db = helper.getWritableDatabase();
		}catch(SQLiteException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Closes the database before its helper and nulls both, so later calls reopen lazily.
	 */
	public void close(){
		if (db!=null){
			if (db.isOpen()){db.close();}
			db = null;
		}
		if (helper!=null){
			helper.close();
			helper = null;
		}
	}
	
	public void beginTransaction(){
		if (db==null){ open(); }
		db.beginTransaction();
	}
	
	/**
	 * Requires an earlier beginTransaction; with cancel true the success mark is never set, so
	 * endTransaction rolls back every change since then.
	 */
	public void endTransaction(boolean cancel){
		if (!cancel){ db.setTransactionSuccessful(); }
		db.endTransaction();
	}
	
	/**
	 * Runs raw SQL with no bound arguments, so values must already be escaped; any error yields
	 * null, and the caller owns closing the returned cursor.
	 */
	public Cursor query(String sql){
		if (db==null){ open(); }
		try{
			return db.rawQuery(sql, null);
		}catch(Exception e){
		}
		return null;
	}
	
	public void execute(String sql){
		if (db==null){ open(); }
		try{
			db.execSQL(sql);
		}catch(Exception e){
		}
	}
	
	/**
	 * Replaces each single quote with a fixed marker token so the value can sit inside a quoted
	 * SQL literal; unescapeQuotes reverses it when reading back.
	 */
	public static String escapeQuotes(String _v){
		return _v.replace("'", "`&##@^@^&@");
	}
	
	public static String unescapeQuotes(String _v){
		return _v.replace("`&##@^@^&@", "'");
	}
}
