/*
 * When an animation ends, hides the activity's graph panel unless bookMenuShown is true by then.
 * Start and repeat events are ignored.
 */
package app.core;

import android.view.View;
import android.view.animation.Animation;

import com.welderio.valrato.WebUserActivity;

public class WebUserAnimationListener
    implements Animation.AnimationListener
{
    public final WebUserActivity activity;

    public WebUserAnimationListener(WebUserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationRepeat(Animation animation) { }
    @Override
    public void onAnimationStart(Animation animation) { }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (!activity.bookMenuShown)
            activity.graphPanel.setVisibility(View.GONE);
    }
}
