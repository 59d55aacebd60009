/*
 * Sets the two percentage labels around the activity's animation. Both show 0% when it starts.
 * When it ends, they show progressCalc's two totals converted by toPercent.
 */
package app.core;

import android.view.animation.Animation;

import com.welderio.valrato.WebUserActivity;

public class PercentAnimationListener
    implements Animation.AnimationListener
{
    public final WebUserActivity activity;

    public PercentAnimationListener(WebUserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationRepeat(Animation animation) { }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.firstPercentText.setText(activity.progressCalc.toPercent(activity.progressCalc.totalPart1) + "%");
        activity.secondPercentText.setText(activity.progressCalc.toPercent(activity.progressCalc.totalPart2) + "%");
    }

    @Override
    public void onAnimationStart(Animation animation) {
        activity.firstPercentText.setText("0%");
        activity.secondPercentText.setText("0%");
    }
}
