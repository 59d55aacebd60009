/*
 * Sends a report about a board post when the dialog is confirmed. The checked radio button maps to
 * a reason code: 1 illegal, 2 advertisement, 3 other. A POST request with id 251 is built with the
 * user's uid and key, the board id, the reason and free text, and sent to the URL registered for
 * 251 in the session's apiUrls.
 */
package app.core;

import android.content.DialogInterface;

import com.welderio.valrato.R;
import com.welderio.valrato.WebBoardViewerActivity;

public class WebBoardWriteListener implements DialogInterface.OnClickListener {
	public final WebBoardViewerActivity activity;

	public WebBoardWriteListener(WebBoardViewerActivity act) {
		activity = act;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Stays 0 when no radio button, or one not listed here, is checked.
		int reason = 0;
		switch (activity.reasonGroup.getCheckedRadioButtonId()) {
			case R.id.rb_reason_illegal:
				reason = 1;
				break;
			case R.id.rb_reason_advertisement:
				reason = 2;
				break;
			case R.id.rb_reason_etc:
				reason = 3;
				break;
		}

		ApiClient mbs = activity.session;
		long boardId = activity.extraId;
		String changes = activity.reasonInput.getText().toString();

		// The same id 251 selects both the request type and its URL, so the two must change
		// together.
		ApiRequest reqSetReport = new ApiRequest(251, mbs.context, mbs);
		// uid comes from the static ApiClient.userData.registeredTime and key from its token.
		reqSetReport.addParam("uid", ApiClient.userData.registeredTime);
		reqSetReport.addTextParam("key", ApiClient.userData.token);
		reqSetReport.addParam("bid", boardId);
		reqSetReport.addParam("ptype", reason);
		reqSetReport.addTextParam("content", changes);
		reqSetReport.method = "POST";
		reqSetReport.setUrl(mbs.apiUrls.get(251));
		reqSetReport.execute();
	}
}
