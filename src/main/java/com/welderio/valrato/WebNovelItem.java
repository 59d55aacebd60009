/*
 * Holds one novel board entry and moves it between JSON, another instance and a Parcel. parseJson
 * fills the fields from a server object, and copyFrom takes them from another item. writeToParcel
 * and readFromParcel carry the same 18 fields in one fixed order, and CREATOR uses that order to
 * rebuild an item. Subclasses call these methods first and then append their own fields, so the
 * base order has to stay fixed.
 */
package com.welderio.valrato;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class WebNovelItem implements Parcelable {

	public int boardType;
	public long boardId;
	public boolean finished = false;
	public boolean newItem = false;

	public int bookmarkCount;
	public int readCount;
	public int commentCount;
	public int newCount;
	public int textCount;
	public int recomCount;

	public String coverPath;
	public String title;
	public String authorName;
	public String subTitle;
	public String uploadTime;
	public String serverTime;
	public String synopsis;

	/**
	 * Defaults to 1 and keeps that value when the JSON has no min_confirm.
	 */
	public int minConfirm = 1;


	/**
	 * Copies every field, minConfirm included; string fields end up pointing at the same String
	 * objects as other.
	 */
	public void copyFrom(WebNovelItem other) {
		boardId = other.boardId;
		coverPath = other.coverPath;
		title = other.title;
		authorName = other.authorName;
		subTitle = other.subTitle;
		boardType = other.boardType;
		synopsis = other.synopsis;
		readCount = other.readCount;
		commentCount = other.commentCount;
		newCount = other.newCount;
		bookmarkCount = other.bookmarkCount;
		textCount = other.textCount;
		recomCount = other.recomCount;
		finished = other.finished;
		newItem = other.newItem;
		uploadTime = other.uploadTime;
		serverTime = other.serverTime;
		minConfirm = other.minConfirm;
	}


	@Override
	public int describeContents() {
		return 0;
	}
	
	

	/**
	 * 현재 객체의 데이터를 패킹한다.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Parcel values are read back by position, so this order must match readFromParcel; a new
		// field goes at the same spot in both.
		dest.writeLong(this.boardId);
		dest.writeString(this.coverPath);
		dest.writeString(this.title);
		dest.writeString(this.authorName);
		dest.writeString(this.subTitle);
		dest.writeInt(this.boardType);
		dest.writeString(this.synopsis);
		dest.writeInt(this.readCount);
		dest.writeInt(this.commentCount);
		dest.writeInt(this.newCount);
		dest.writeInt(this.bookmarkCount);
		dest.writeInt(this.textCount);
		dest.writeInt(this.recomCount);
		// Booleans are written as 1 or 0.
		dest.writeInt(this.finished?1:0);
		dest.writeInt(this.newItem?1:0);
		dest.writeString(this.uploadTime);
		dest.writeString(this.serverTime);
		dest.writeInt(this.minConfirm);
	}

	/**
	 * JSON에서 데이터를 파싱한다.
	 */
    public void parseJson(JSONObject json) throws JSONException {
        // Every key except min_confirm is required; a missing one throws JSONException with the
        // earlier fields already set.
        this.boardId = json.getLong("bid");
        this.coverPath = json.getString("cover_path");
        this.title = json.getString("title");
        this.authorName = json.getString("name");
        this.boardType = json.getInt("btype");

        this.uploadTime = json.getString("upload_time");
        this.serverTime = json.getString("stime");

        this.subTitle = json.getString("sub_title");
        this.synopsis = json.getString("synopsis");
	
        this.bookmarkCount = json.getInt("bmcount");
        this.readCount = json.getInt("rcount");
        this.commentCount = json.getInt("ccount");
        this.newCount = json.getInt("ncount");
        this.textCount = json.getInt("text_count");
        this.recomCount = json.getInt("recom_count");
		
        // Any nonzero value, negatives included, counts as true.
        this.finished = (0 != json.getInt("finish"));
        this.newItem = (0 != json.getInt("new_item"));
		// min_confirm is optional: any failure reading it is ignored and the previous value stays,
		// which is 1 on a new item.
		try {
            this.minConfirm = json.getInt("min_confirm");
		} catch(Exception e) {
		}
    }
 
	
	public void readFromParcel(Parcel src) {
		this.boardId = src.readLong();
		this.coverPath = src.readString();
		this.title = src.readString();
		this.authorName = src.readString();
		this.subTitle = src.readString();
		this.boardType = src.readInt();
		this.synopsis = src.readString();
		this.readCount = src.readInt();
		this.commentCount = src.readInt();
		this.newCount = src.readInt();
		this.bookmarkCount = src.readInt();
		this.textCount = src.readInt();
		this.recomCount = src.readInt();
		// Values above zero read back as true, matching the 1 written for true.
		this.finished = src.readInt()>0;
		this.newItem = src.readInt()>0;
		this.uploadTime = src.readString();
		this.serverTime = src.readString();
		this.minConfirm = src.readInt();
	}

    /**
     * 파라미터 Parcel객체로 부터 아이템 정보를 복원한다.
     */
    public static final Parcelable.Creator<WebNovelItem> CREATOR = new Parcelable.Creator<WebNovelItem>()
    {
		public WebNovelItem createFromParcel(Parcel parcel) {
			// Builds a default item and fills it in the order writeToParcel wrote.
			WebNovelItem item = new WebNovelItem();
			item.readFromParcel(parcel);
            return item;
        }

        // Array factory required by the Parcelable contract.
        public WebNovelItem[] newArray(int size) {
            return new WebNovelItem[size];
        }
    };

}
