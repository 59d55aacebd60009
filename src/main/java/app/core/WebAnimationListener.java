package app.core;

import android.view.animation.Animation;
import android.widget.TextView;

import com.welderio.valrato.WebUserActivity;

/**
 * Resets the five percent labels to 0% when the animation starts and shows the values from
 * progressCalc when it ends.
 */
public class WebAnimationListener implements Animation.AnimationListener {
    public final WebUserActivity activity;
    
    public WebAnimationListener(WebUserActivity webUserActivity) {
        this.activity = webUserActivity;
    }
    
    @Override
    public void onAnimationEnd(Animation animation) {
        // progressCalc is read when the animation ends, so a tab switch during the animation shows
        // the newly chosen numbers.
        this.activity.graphLabel1.setText(this.activity.progressCalc.toPercent(this.activity.progressCalc.detailPart1) + "%");
        this.activity.graphLabel2.setText(this.activity.progressCalc.toPercent(this.activity.progressCalc.detailPart2) + "%");
        this.activity.graphLabel3.setText(this.activity.progressCalc.toPercent(this.activity.progressCalc.detailPart3) + "%");
        this.activity.graphLabel4.setText(this.activity.progressCalc.toPercent(this.activity.progressCalc.detailPart4) + "%");
        this.activity.graphLabel5.setText(this.activity.progressCalc.toPercent(this.activity.progressCalc.detailPart5) + "%");
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {
        this.activity.graphLabel1.setText("0%");
        this.activity.graphLabel2.setText("0%");
        this.activity.graphLabel3.setText("0%");
        this.activity.graphLabel4.setText("0%");
        this.activity.graphLabel5.setText("0%");
    }
}
