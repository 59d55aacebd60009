package app.core;

import android.view.animation.Animation;
import android.widget.TextView;

import com.welderio.valrato.WebUserActivity;

/**
 * Resets the five percent labels to 0% when the animation starts and shows the values from
 * currentStats when it ends.
 */
public class WebAnimationListener implements Animation.AnimationListener {
    public final WebUserActivity activity;
    
    public WebAnimationListener(WebUserActivity webUserActivity) {
        this.activity = webUserActivity;
    }
    
    @Override
    public void onAnimationEnd(Animation animation) {
        // currentStats is read when the animation ends, so a tab switch during the animation shows
        // the newly chosen numbers.
        this.activity.percentText1.setText(this.activity.currentStats.toPercent(this.activity.currentStats.value1) + "%");
        this.activity.percentText2.setText(this.activity.currentStats.toPercent(this.activity.currentStats.value2) + "%");
        this.activity.percentText3.setText(this.activity.currentStats.toPercent(this.activity.currentStats.value3) + "%");
        this.activity.percentText4.setText(this.activity.currentStats.toPercent(this.activity.currentStats.value4) + "%");
        this.activity.percentText5.setText(this.activity.currentStats.toPercent(this.activity.currentStats.value5) + "%");
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {
        this.activity.percentText1.setText("0%");
        this.activity.percentText2.setText("0%");
        this.activity.percentText3.setText("0%");
        this.activity.percentText4.setText("0%");
        this.activity.percentText5.setText("0%");
    }
}
