/*
 * Post item that also carries a newItemReply flag. loadFromJson lets PostItem parse the shared
 * fields and then sets the flag from new_item_reply, and copyFrom copies the listed fields from
 * another instance.
 */
package app.core;

import org.json.JSONException;
import org.json.JSONObject;

public class ReplyItemInfo extends PostItem {

	public boolean newItemReply = false;
	
	public ReplyItemInfo() {
		super();
	}

	@Override
	public void loadFromJson(JSONObject json) throws JSONException {
		super.loadFromJson(json);
		// Any positive count gives true, so 3 gives true and 0 gives false; a missing key throws
		// JSONException.
		newItemReply = (json.getInt("new_item_reply") > 0);
	}
	
	public void copyFrom(ReplyItemInfo from) {
		this.postNo = from.postNo;
		this.readCount = from.readCount;
		this.title = from.title;
		this.uploadTime = from.uploadTime;
		this.adult = from.adult;
		this.replyCount = from.replyCount;
		this.textCount = from.textCount;
		this.recomCount = from.recomCount;
		this.confirm = from.confirm;
		this.newItemReply = from.newItemReply;
	}
	
}
