/*
 * Each tab button id maps to a menuMode, a stats object from selectedBook and a highlight view.
 * Clicking the tab already in that mode returns early. For a new mode, all three views get
 * panelColorDark, the chosen one gets panelColor, and the graphs are redrawn.
 */
package app.core;

import android.view.View;

import com.welderio.valrato.R;
import com.welderio.valrato.WebUserActivity;

/**
 * Switches the stats between reads, recommendations and bookmarks, with menuMode set to 1, 2 or
 * 3.
 */
public class WebTabSwitchClickListener implements View.OnClickListener {
    public final WebUserActivity activity;

    public WebTabSwitchClickListener(WebUserActivity webUserActivity) {
        this.activity = webUserActivity;
    }

    public void onClick(View v) {
        View selectedTab;

        // The daily button means mode 1, readStats and topBar, last 7 days means mode 2,
        // recomStats and sideBarLeft, and last 28 days means mode 3, bmStats and sideBarRight.
        int i = v.getId();
        if (i != R.id.btn_tab_daily) {
            if (i != R.id.btn_tab_last_7_days) {
                if (i != R.id.btn_tab_last_28_days) {
                    // Any other id leaves selectedTab null, so menuMode stays unchanged and
                    // nothing below runs.
                    selectedTab = null;
                } else {
                    if (this.activity.menuMode == 3) {
                        // Clicking the current tab again skips the recolouring and the redraw.
                        return;
                    }
                    this.activity.menuMode = 3;
                    this.activity.progressCalc = this.activity.selectedBook.bmStats;
                    selectedTab = this.activity.sideBarRight;
                }
            } else {
                if (this.activity.menuMode == 2) {
                    return;
                }
                this.activity.menuMode = 2;
                this.activity.progressCalc = this.activity.selectedBook.recomStats;
                selectedTab = this.activity.sideBarLeft;
            }
        } else {
            if (this.activity.menuMode == 1) {
                return;
            }
            this.activity.menuMode = 1;
            this.activity.progressCalc = this.activity.selectedBook.readStats;
            selectedTab = this.activity.topBar;
        }

        if (selectedTab != null) {
            this.activity.topBar.setBackgroundColor(this.activity.panelColorDark);
            this.activity.sideBarLeft.setBackgroundColor(this.activity.panelColorDark);
            this.activity.sideBarRight.setBackgroundColor(this.activity.panelColorDark);
            selectedTab.setBackgroundColor(this.activity.panelColor);
            // Redraws the graphs from the progressCalc chosen above.
            this.activity.updateCircleGraphs();
        }
    }
}
