/*
 * Holds one row of the home table: an order number, a type (0, 1 or 2) and the path, host and
 * login settings that go with it. getUrl turns the type and fields into a URL, and insert, update
 * and delete build SQL text from the same fields and run it through DbManager.execute, with
 * orderNo as the row key. The Parcelable methods write and read the fields in one fixed order so
 * an item can be passed between Android components. copyFrom and isSameAs copy or compare every
 * field but title.
 */
package com.welderio.valrato.home;

import android.os.Parcel;
import android.os.Parcelable;

import app.core.DbManager;

/**
 * 홈 목록 데이터 한 줄
 */
public class HomeItem implements Parcelable {
    /**
     * Row key: written as order_no by insert and used in the WHERE clause of update and delete.
     */
    public int orderNo;
    /**
     * Chooses both the URL scheme in getUrl and the columns written by insert and update; any
     * value other than 0, 1 or 2 gives an empty URL and leaves wsql empty.
     */
    public int type;
    public String path;
    public String title;
    public String ip;
    public String id;
    public String pw;
    public String charset;
    /**
     * port and passive are stored only for type 1; anonymous is stored for types 1 and 2.
     */
    public int port = 0;
    public boolean anonymous = false;
    public boolean passive = false;

    /**
     * Every String field starts as an empty string rather than null, which isSameAs relies on when
     * it calls equals on them.
     */
    public HomeItem(int orderNo) {
        this.orderNo = orderNo;
        this.type = 0;
        this.path = "";
        this.title = "";
        this.ip = "";
        this.id = "";
        this.pw = "";
        this.charset = "";
        this.port = 0;
        this.anonymous = false;
        this.passive = false;
    }

    /**
     * Keeps the defaults from the first constructor, so the item stays type 0 with only path set.
     */
    public HomeItem(int orderNo, String path) {
        this(orderNo);
        this.path = path;
    }

    public String getUrl() {
        String url;
        switch(this.type) {
            case 0:
                url = path;
                break;
            case 1:
                url = "ftp://" + ip + path;
                break;
            case 2:
                url = "smb://" + ip + path;
                break;
            default:
                url = "";
                break;
        }
        return url;
    }

    /**
     * Text fields go through DbManager.escapeQuotes before being wrapped in single quotes; numbers
     * are inlined and booleans become 1 or 0.
     */
    public void insert(DbManager historyDb) {
        String wsql = "";

        switch(type) {
            case 1:
                // Type 1 fills all eleven columns.
                wsql = "INSERT INTO home(order_no, home_type, title, path, ip, id, pw, charset, port, anonymous, passive) VALUES("
                            + orderNo + "," + type + ", '" + DbManager.escapeQuotes(title) + "', '"
                            + DbManager.escapeQuotes(path) + "', '" + DbManager.escapeQuotes(ip) + "', "
                            + "'" + DbManager.escapeQuotes(id) + "', '" + DbManager.escapeQuotes(pw) + "', '" + DbManager.escapeQuotes(charset) + "', "
                            + port + ", " + (anonymous ? 1 : 0) + ", " + (passive ? 1 : 0) + ")";
                break;
            case 2:
                // Type 2 leaves out charset, port and passive.
                wsql = "INSERT INTO home(order_no, home_type, title, path, ip, id, pw, anonymous) VALUES("
                            + orderNo + "," + type + ", '" + DbManager.escapeQuotes(title) + "', '"
                            + DbManager.escapeQuotes(path) + "', '" + DbManager.escapeQuotes(ip) + "', "
                            + "'" + DbManager.escapeQuotes(id) + "', "
                            + "'" + DbManager.escapeQuotes(pw) + "', "
                            + (anonymous ? 1 : 0) + ")";
                break;
            case 0:
                // Type 0 writes only the order number, type, title and path.
                wsql = "INSERT INTO home(order_no, home_type, title, path) VALUES("
                            + orderNo + "," + type + ", '" + DbManager.escapeQuotes(title) + "', '"
                            + DbManager.escapeQuotes(path) + "')";
                break;
        }

        historyDb.execute(wsql);
    }

    /**
     * Finds the row by orderNo and rewrites the columns for the current type; order_no and
     * home_type themselves are never changed here.
     */
    public void update(DbManager historyDb) {
        String wsql = "";

        switch(type) {
            case 1:
                wsql = "UPDATE home SET title = '" + DbManager.escapeQuotes(title) + "', ip = '" + DbManager.escapeQuotes(ip) + "', "
                            + "id = '" + DbManager.escapeQuotes(id) + "', pw = '" + DbManager.escapeQuotes(pw) + "', path = '" + DbManager.escapeQuotes(path) + "', "
                            + "charset = '" + DbManager.escapeQuotes(charset) + "', port = " + port + ", anonymous = " + (anonymous ? 1 : 0) + ", passive = " + (passive ? 1 : 0) + " "
                    		+ "WHERE order_no = " + orderNo;
                break;
            case 2:
                wsql = "UPDATE home SET title = '" + DbManager.escapeQuotes(title) + "', ip = '" + DbManager.escapeQuotes(ip) + "', "
                            + "id = '" + DbManager.escapeQuotes(id) + "', pw = '" + DbManager.escapeQuotes(pw) + "', path = '" + DbManager.escapeQuotes(path) + "', "
                            + "anonymous = " + (anonymous ? 1 : 0) + " "
                            + "WHERE order_no = " + orderNo;
                break;
            case 0:
                wsql = "UPDATE home SET title = '" + DbManager.escapeQuotes(title) + "', path = '" + DbManager.escapeQuotes(path) + "' "
                            + "WHERE order_no = " + orderNo;
                break;
        }

        historyDb.execute(wsql);
    }

    public void delete(DbManager historyDb) {
        // Removes every row whose order_no equals this item's orderNo.
        historyDb.execute("DELETE FROM home WHERE order_no = " + orderNo);
    }

    /**
     * A null argument leaves this item unchanged; Strings are shared rather than copied, which is
     * harmless since they are immutable.
     */
    public void copyFrom(HomeItem other) {
        if(other == null) {
            return;
        }

        orderNo = other.orderNo;
        type = other.type;
        path = other.path;
        title = other.title;
        ip = other.ip;
        id = other.id;
        pw = other.pw;
        charset = other.charset;
        port = other.port;
        anonymous = other.anonymous;
        passive = other.passive;
    }

    /**
     * title is not compared, so two items differing only in title count as the same; other and all
     * String fields must be non-null.
     */
    public boolean isSameAs(HomeItem other) {
        if(type != other.type) {
            return false;
        }

        if(port != other.port) {
			return false;
        }

        if(anonymous != other.anonymous) {
            return false;
        }

        if(passive != other.passive) {
            return false;
        }

        if(!path.equals(other.path)) {
            return false;
        }

        if(!ip.equals(other.ip)) {
            return false;
        }

        if(!id.equals(other.id)) {
            return false;
        }

        if(!pw.equals(other.pw)) {
            return false;
        }

        if(!charset.equals(other.charset)) {
            return false;
        }

        return true;
    }

    public static final Creator<HomeItem> CREATOR = new Creator<HomeItem>() {

        @Override
        public HomeItem createFromParcel(Parcel in) {
            // Starts from the defaults and overwrites each field in the exact order writeToParcel
            // used.
            HomeItem homeItem = new HomeItem(0);

            homeItem.orderNo = in.readInt();
            homeItem.type = in.readInt();
            homeItem.path = in.readString();
            homeItem.title = in.readString();
            homeItem.ip = in.readString();
            homeItem.id = in.readString();
            homeItem.pw = in.readString();
            homeItem.charset = in.readString();
            homeItem.port = in.readInt();
            // Booleans travel as ints, 1 for true and 0 for false.
            homeItem.anonymous = (in.readInt() != 0);
            homeItem.passive = (in.readInt() != 0);

            return homeItem;
        }

        @Override
        public HomeItem[] newArray(int size) {
            return new HomeItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Field order here must match createFromParcel, since a Parcel is read back positionally.
        parcel.writeInt(orderNo);
        parcel.writeInt(type);
        parcel.writeString(path);
        parcel.writeString(title);
        parcel.writeString(ip);
        parcel.writeString(id);
        parcel.writeString(pw);
        parcel.writeString(charset);
        parcel.writeInt(port);
        parcel.writeInt(anonymous ? 1 : 0);
        parcel.writeInt(passive ? 1 : 0);
    }
}
