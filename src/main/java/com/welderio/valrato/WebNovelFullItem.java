/*
 * Extends the base novel item with reply, level, penalty and visibility fields, plus three per-sex
 * and per-age statistics blocks for reads, recommendations and bookmarks. parseJson, copyFrom and
 * the Parcel methods each run the base class version first, then handle the added fields. The
 * statistics are filled only by parseJson; copyFrom and the Parcel round trip leave them as this
 * object's own ProgressCalculator instances.
 */
package com.welderio.valrato;

import android.os.Parcel;
import android.os.Parcelable;

import app.core.ProgressCalculator;

import org.json.JSONException;
import org.json.JSONObject;

public class WebNovelFullItem extends WebNovelItem implements Parcelable {

	public boolean newItemReply = false;
	public boolean bookPrivate = false;
	/**
	 * Defaults to true while the other two flags default to false; parseJson and readFromParcel
	 * overwrite all three.
	 */
	public boolean replyNoti = true;

	public int replyCount;
	public int bookLevel;
	public int bookPenalty;
	public String penaltyContent = "";

	public ProgressCalculator readStats = new ProgressCalculator();
	public ProgressCalculator recomStats = new ProgressCalculator();
	public ProgressCalculator bmStats = new ProgressCalculator();


    /**
     * The base fields come first; strings here are assigned by reference to other's objects.
     */
    public void copyFrom(WebNovelFullItem other) {
    	super.copyFrom(other);
    	replyCount = other.replyCount;
    	bookLevel = other.bookLevel;
    	bookPenalty = other.bookPenalty;
        newItemReply = other.newItemReply;
        bookPrivate = other.bookPrivate;
        replyNoti = other.replyNoti;
        this.penaltyContent = other.penaltyContent;
    }


	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// Written after the base fields in the order readFromParcel reads them back, with booleans
		// sent as 1 or 0.
		dest.writeInt(replyCount);
		dest.writeInt(bookLevel);
		dest.writeInt(bookPenalty);
		dest.writeInt(newItemReply?1:0);
		dest.writeInt(bookPrivate?1:0);
		dest.writeInt(replyNoti?1:0);
		dest.writeString(penaltyContent);
	}

	@Override
	public void parseJson(JSONObject json) throws JSONException {
		super.parseJson(json);
		// Every key is required: a missing one throws JSONException, and the fields assigned
		// before it stay updated.
		this.replyCount = json.getInt("reply_count");
		this.bookLevel = json.getInt("book_level");
		this.bookPenalty = json.getInt("book_penalty");
		// These flags are true only for values above zero, so -1 gives false, while the base class
		// counts any nonzero value.
		this.newItemReply = (json.getInt("new_item_reply") > 0);
		this.bookPrivate = (json.getInt("book_private") > 0);
		this.replyNoti = (json.getInt("reply_noti") > 0);
        penaltyContent = json.getString("penalty_content");

        // 성별 - 연령별 방문분포 통계
        readStats.sex0 = json.getInt("stat_read_sex0");
        readStats.sex1 = json.getInt("stat_read_sex1");
        readStats.age0 = json.getInt("stat_read_age0");
        readStats.age1 = json.getInt("stat_read_age1");
        readStats.age2 = json.getInt("stat_read_age2");
        readStats.age3 = json.getInt("stat_read_age3");
        readStats.age4 = json.getInt("stat_read_age4");
        readStats.age5 = json.getInt("stat_read_age5");
        readStats.reset();

        // 성별 - 연령별 추천 통계
        recomStats.sex0 = json.getInt("stat_recom_sex0");
        recomStats.sex1 = json.getInt("stat_recom_sex1");
        recomStats.age0 = json.getInt("stat_recom_age0");
        recomStats.age1 = json.getInt("stat_recom_age1");
        recomStats.age2 = json.getInt("stat_recom_age2");
        recomStats.age3 = json.getInt("stat_recom_age3");
        recomStats.age4 = json.getInt("stat_recom_age4");
        recomStats.age5 = json.getInt("stat_recom_age5");
        recomStats.reset();

        // 성별 - 연령별 북마크 통계
        bmStats.sex0 = json.getInt("stat_bm_sex0");
        bmStats.sex1 = json.getInt("stat_bm_sex1");
        bmStats.age0 = json.getInt("stat_bm_age0");
        bmStats.age1 = json.getInt("stat_bm_age1");
        bmStats.age2 = json.getInt("stat_bm_age2");
        bmStats.age3 = json.getInt("stat_bm_age3");
        bmStats.age4 = json.getInt("stat_bm_age4");
        bmStats.age5 = json.getInt("stat_bm_age5");
        bmStats.reset();
	}

	@Override
	public void readFromParcel(Parcel src) {
		super.readFromParcel(src);
		this.replyCount = src.readInt();
		this.bookLevel = src.readInt();
		this.bookPenalty = src.readInt();
		// Any positive int reads back as true, matching the 1 written for true.
		newItemReply = src.readInt() > 0;
		bookPrivate = src.readInt() > 0;
		replyNoti = src.readInt() > 0;
		penaltyContent = src.readString();
	}

    public static final Parcelable.Creator<WebNovelFullItem> CREATOR = new Parcelable.Creator<WebNovelFullItem>()
    {
		public WebNovelFullItem createFromParcel(Parcel parcel) {
			// Starts from a default item, so only the parcelled fields are restored.
			WebNovelFullItem item = new WebNovelFullItem();
			item.readFromParcel(parcel);
            return item;
        }

        public WebNovelFullItem[] newArray(int size) {
            return new WebNovelFullItem[size];
        }
    };

	@Override
	public int describeContents() {
		return 0;
	}
}
