package app.core;

import com.google.android.material.tabs.TabLayout;
import com.welderio.valrato.WebUserActivity;

/**
 * Forwards a tab selection to showTab, passing the Integer held in the tab's tag.
 */
public class WebTabSelectedListener implements TabLayout.OnTabSelectedListener {
    public final WebUserActivity activity;

    public WebTabSelectedListener(WebUserActivity webUserActivity) {
        this.activity = webUserActivity;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
    	// The cast throws if the tag is not an Integer, and unboxing throws if it is null.
    	int switchIdx = (Integer) tab.getTag();
		WebUserActivity.showTab(this.activity, switchIdx);
    }

    public void onTabUnselected(TabLayout.Tab tab) {}

	public void onTabReselected(TabLayout.Tab tab) {}
    
}
