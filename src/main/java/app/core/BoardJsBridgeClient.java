/*
 * Uses JavaScript alert() calls from the board page as a command channel into the file list
 * activity. A message is split on colons, and only one that starts with EXECUTE and names a known
 * command is acted on: it opens screens, reloads the list page or shows toasts. Every alert is
 * confirmed and swallowed, whether it was handled, ignored or failed to parse.
 */
package app.core;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.welderio.valrato.TIVFileListActivity;
import com.welderio.valrato.WebBoardAddActivity;
import com.welderio.valrato.WebBoardViewerActivity;
import com.welderio.valrato.WebNovelBookActivity;
import com.welderio.valrato.WebNovelItem;

public class BoardJsBridgeClient extends WebChromeClient {
	public final TIVFileListActivity activity;
	
	public BoardJsBridgeClient(TIVFileListActivity activity){
		super();
		this.activity = activity;
	}
	
    @Override
    public void onProgressChanged(WebView view, int progress) {
    }
    
    @Override 
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result){
		// Fields are split on every colon, so no argument can itself contain one; for example,
		// toast text with a colon is cut short at that colon.
		String[] values = message.split(":");
		try{
			if (values.length >= 2 &&  values[0].equals("EXECUTE")){
				if (values[1].equals("WRITE")){
					if (values.length >= 3){
						// Writing needs a login and a user level other than zero; anyone else gets
						// a toast and the web login screen instead of the add screen.
						if (ApiClient.isLoggedIn() && ApiClient.getUserLevel()!=0){
							Intent intent = new Intent(this.activity, WebBoardAddActivity.class);  
							intent.putExtra("STATUS", "ADD");
							intent.putExtra("BTYPE", Integer.parseInt(values[2]));
							// The activity receives the outcome through its result callback with
							// this request code; VIEW uses 4241 the same way.
							this.activity.startActivityForResult(intent, 4240);
						}else{
							this.activity.showTextToast("로그인후 이용 가능합니다.");
							TIVFileListActivity.openWebLogin(this.activity, true);
						}
					}
				}else if (values[1].equals("VIEW")){
					Intent intent = new Intent(this.activity, WebBoardViewerActivity.class);  
					intent.putExtra("BOARD_ID", Long.parseLong(values[2]));
					this.activity.startActivityForResult(intent, 4241);
				}else if (values[1].equals("LIST") &&
							values.length==4){
					// For example "EXECUTE:LIST:3:2" reloads board type 3 at page 2; LIST needs
					// exactly four fields.
					final int btype = Integer.parseInt(values[2]);
					final int page_no = Integer.parseInt(values[3]);
					this.activity.loadUrlPage(false, btype, page_no);
				}else if (values[1].equals("BOOK") &&
							values.length >= 3){
					if (values[2].equals("VIEW") &&
							values.length >= 4){
						// Only the board id is set on the item before it is wrapped in a Bundle
						// under "BOOK" and sent as the "BUNDLE" extra.
						final WebNovelItem book = new WebNovelItem();
						book.boardId = Long.parseLong(values[3]);
						Intent intent = new Intent(this.activity, WebNovelBookActivity.class);
						Bundle bundleToSend = new Bundle();
						bundleToSend.putParcelable("BOOK", book);
						intent.putExtra("BUNDLE", bundleToSend);
						this.activity.startActivity(intent);
					}
				}else if (values[1].equals("NOTICE") &&
							values.length >= 3){
					if (values[2].equals("VIEW")){
						if (values.length >= 4){
							int notice_no = Integer.parseInt(values[3]);
							TIVFileListActivity.openNotice(this.activity, notice_no);
						}else{
							// Without a notice number, -1 is passed on.
							TIVFileListActivity.openNotice(this.activity, -1);
						}
					}
				}else if (values.length >= 3 &&
							values[1].equals("SHOW")){
					if (values.length >= 4 &&
							values[2].equals("TOAST")){
						// For example "EXECUTE:SHOW:TOAST:hi:2000" passes "hi" and 2000; without
						// the fifth field the default toast is used.
						if (values.length >= 5){
							this.activity.showTextToastFor(values[3], 
									Integer.parseInt(values[4]));
						}else{
							this.activity.showTextToast(values[3]);
						}
					}
				}
			}
		}catch(Exception e){
			// for malformed messages
			e.printStackTrace();
		}
		// The page's script waits on the alert until the result is confirmed, and returning true
		// stops WebView from showing its own dialog.
		result.confirm();
		return true;
	}
}
