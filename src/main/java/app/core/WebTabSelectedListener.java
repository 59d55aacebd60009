package app.core;

import com.google.android.material.tabs.TabLayout;
import com.welderio.valrato.WebUserActivity;

/**
 * Forwards a tab selection to onTabChanged, passing the Integer held in tab.a_5.
 */
public class WebTabSelectedListener implements TabLayout.d_2 {
    public final WebUserActivity activity;

    public WebTabSelectedListener(WebUserActivity webUserActivity) {
        this.activity = webUserActivity;
    }

    @Override
    public void c(TabLayout.g tab) {
    	// The cast throws if a_5 is not an Integer, and unboxing throws if it is null.
    	int switchIdx = (Integer) tab.a_5;
		WebUserActivity.onTabChanged(this.activity, switchIdx);
    }

    public void a(TabLayout.g tab) {}

	public void b(TabLayout.g tab) {}
    
}
