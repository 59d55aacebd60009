package app.core;

import android.view.View;

import com.welderio.valrato.R;
import com.welderio.valrato.WebUserActivity;

/**
 * Switches the stats between daily, last 7 days and last 28 days, with selectedTab set to 1, 2 or
 * 3.
 */
public class WebTabSwitchClickListener implements View.OnClickListener {
    public final WebUserActivity activity;

    public WebTabSwitchClickListener(WebUserActivity webUserActivity) {
        this.activity = webUserActivity;
    }

    public void onClick(View v) {
        View selectedTab;

        int i = v.getId();
        // Clicking the tab that is already selected returns early, with no recolouring and no
        // graph redraw.
        if (i != R.id.btn_tab_daily) {
            if (i != R.id.btn_tab_last_7_days) {
                if (i != R.id.btn_tab_last_28_days) {
                    // An unknown view id leaves all state unchanged.
                    selectedTab = null;
                } else {
                    if (this.activity.selectedTab == 3) {
                        return;
                    }
                    this.activity.selectedTab = 3;
                    this.activity.currentStats = this.activity.stats.last28Days;
                    selectedTab = this.activity.last28DaysTab;
                }
            } else {
                if (this.activity.selectedTab == 2) {
                    return;
                }
                this.activity.selectedTab = 2;
                this.activity.currentStats = this.activity.stats.last7Days;
                selectedTab = this.activity.last7DaysTab;
            }
        } else {
            if (this.activity.selectedTab == 1) {
                return;
            }
            this.activity.selectedTab = 1;
            this.activity.currentStats = this.activity.stats.daily;
            selectedTab = this.activity.dailyTab;
        }

        // All three tabs are reset to the normal colour first, then the chosen one is highlighted.
        if (selectedTab != null) {
            this.activity.dailyTab.setBackgroundColor(this.activity.tabNormalColor);
            this.activity.last7DaysTab.setBackgroundColor(this.activity.tabNormalColor);
            this.activity.last28DaysTab.setBackgroundColor(this.activity.tabNormalColor);
            selectedTab.setBackgroundColor(this.activity.tabSelectedColor);
            // Redraws the graphs from the currentStats chosen above.
            this.activity.updateCircleGraphs();
        }
    }
}
