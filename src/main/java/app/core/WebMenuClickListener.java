/*
 * Click listener that opens dialog 7 of the given WebUserActivity through its static showDialogOf
 * helper.
 */
package app.core;

import android.view.View;

import com.welderio.valrato.WebUserActivity;

public class WebMenuClickListener implements View.OnClickListener {
	public final WebUserActivity activity;
	
	public WebMenuClickListener(WebUserActivity webUserActivity) {
		this.activity = webUserActivity;
	}

    @Override
    public void onClick(View v) {
    	WebUserActivity.showDialogOf(this.activity, 7);
    }
}
