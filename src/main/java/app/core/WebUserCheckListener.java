/*
 * Enables the signup button only while both the terms and privacy check boxes are checked. Both
 * boxes are reread on every change, so one instance can serve either box.
 */
package app.core;

import android.widget.CompoundButton;

import com.welderio.valrato.R;
import com.welderio.valrato.WebUserActivity;

public class WebUserCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final WebUserActivity activity;

    public WebUserCheckListener(WebUserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        boolean working = activity.termsCheckBox.isChecked() && activity.privacyCheckBox.isChecked();
        activity.findViewById(R.id.signup_button).setEnabled( working );
    }
}
