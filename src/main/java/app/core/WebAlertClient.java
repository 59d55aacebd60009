/*
 * Treats JavaScript alert() calls from the viewer's WebView as commands instead of showing them.
 * CLOSE_PAGE leaves HTML mode, and PAGE_MOVE:n picks an action by n. Every alert is confirmed and
 * true is returned, so the WebView shows no dialog of its own.
 */
package app.core;

import androidx.appcompat.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.welderio.valrato.R;
import com.welderio.valrato.TIVImageViewerActivity;

public class WebAlertClient extends WebChromeClient {
	public final TIVImageViewerActivity activity;

	public WebAlertClient(TIVImageViewerActivity outer) {
		super();
		activity = outer;
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
		if (message.equals("CLOSE_PAGE")) {
			TIVImageViewerActivity.setHtmlModeStatic(activity, false);
			result.confirm();
			return true;
		}
		// Only a message shaped like PAGE_MOVE:n sets move. Any other text, or an n that is not a
		// number, leaves move at 0, which matches no case.
		String[] message2 = message.split(":");
		int move = 0;
		if (message2.length >= 2 && message2[0].equals("PAGE_MOVE")) {
			try {
				move = Integer.parseInt(message2[1]);
			} catch (Exception e) {
				// a malformed page number means no move
			}
		}
		// Case 1 does nothing. Cases 2 and 3 call isPrevAllowed and isNextAllowed and discard the
		// results. Case 5 shows the page list.
		switch (move) {
		case 1:
			break;
		case 2:
			activity.isPrevAllowed();
			break;
		case 3:
			activity.isNextAllowed();
			break;
		case 4: {
			androidx.appcompat.app.AlertDialog.Builder builder2 = new AlertDialog.Builder(activity).setTitle(R.string.webtoon_improve_image);
			builder2.setMessage(R.string.html_engine_change_message);
			builder2.setPositiveButton(R.string._continue, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Switching the WebView to a software layer happens before the page's
					// hiddenControl('btn_improve') script runs, and only if the user presses
					// continue.
					activity.webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
					activity.webView.loadUrl("javascript:hiddenControl('btn_improve')");
				}
			});
			builder2.setNegativeButton(R.string._close, null);
			builder2.show();
		}
			break;
		case 5:
			TIVImageViewerActivity.setPageListStatic(activity, true);
			break;
		}
		result.confirm();
		return true;
	}
}
