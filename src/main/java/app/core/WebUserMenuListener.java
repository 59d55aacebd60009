package app.core;

import android.view.View;

import com.welderio.valrato.WebUserActivity;

public class WebUserMenuListener implements View.OnClickListener {
    public final WebUserActivity activity;
    
    public WebUserMenuListener(WebUserActivity activity) {
        this.activity = activity;
    }
    
    /**
     * Any click switches the activity to mode 6.
     */
    @Override
    public void onClick(View view) {
        WebUserActivity.changeMode(activity, 6);
    }
}
