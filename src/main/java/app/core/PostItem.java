/*
 * Holds one board post filled in from a JSON object. Every key except "confirm" is required, and a
 * missing one makes loadFromJson throw JSONException. A missing or bad "confirm" leaves its
 * previous value, which starts at 1.
 */
package app.core;

import org.json.JSONException;
import org.json.JSONObject;

public class PostItem {
	
	public int postNo;
	public int showNo;
	public int readCount;
	public String title;
	public String uploadTime;
	public int textCount;
	public int recomCount;
	public int replyCount;
	public boolean adult;
	public boolean newItem;
	public int contentType;
	public int confirm = 1;
	
	public void loadFromJson(JSONObject object) throws JSONException{
		postNo = object.getInt("no");
		showNo = object.getInt("show_no");
		contentType = object.getInt("ctype");
		readCount = object.getInt("rcount");
		textCount = object.getInt("text_count");
		recomCount = object.getInt("recom_count");
		replyCount = object.getInt("reply_count");
		// Any positive value counts as true, so 0 and negative values give false.
		adult = object.getInt("adult")>0;
		newItem = object.getInt("new_item")>0;
		title = object.getString("title");
		uploadTime = object.getString("upload_time");
		try{
			confirm = object.getInt("confirm");
		}catch(Exception e){}
	}
	
}
