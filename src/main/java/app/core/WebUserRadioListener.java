package app.core;

import android.widget.RadioGroup;

import com.welderio.valrato.R;
import com.welderio.valrato.WebUserActivity;

/**
 * Radio group listener that stores which option is checked in WebUserActivity.
 */
public class WebUserRadioListener implements RadioGroup.OnCheckedChangeListener {
    public final WebUserActivity activity;

    public WebUserRadioListener(WebUserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Only these two ids change the flag. Any other id, including -1 when the group is
        // cleared, leaves genderFlag unchanged.
        if (checkedId == R.id.wr_etc) {
            activity.genderFlag = true;
        } else if (checkedId == R.id.wr_rs) {
            activity.genderFlag = false;
        }
    }
}
