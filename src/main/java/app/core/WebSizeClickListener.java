/*
 * Click listener that calls WebUserActivity.pickImageOf on its activity with the fixed arguments
 * 2, 1, 1, 200 and 200.
 */
package app.core;

import android.view.View;

import com.welderio.valrato.WebUserActivity;

public class WebSizeClickListener implements View.OnClickListener {
    public final WebUserActivity activity;

    public WebSizeClickListener(WebUserActivity webUserActivity) {
        this.activity = webUserActivity;
    }

    public void onClick(View view) {
        WebUserActivity.pickImageOf(this.activity, 2, 1, 1, 200, 200);
    }
}
