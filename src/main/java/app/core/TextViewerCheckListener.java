package app.core;

import android.widget.CompoundButton;

import com.welderio.valrato.R;
import com.welderio.valrato.TIVTextViewerActivity;

/**
 * Checkbox listener for the text filter panel.
 * Stores the checked state in the pending filter options.
 */
public class TextViewerCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final TIVTextViewerActivity activity;

    public TextViewerCheckListener(TIVTextViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the pending options change here. filterOptions stays as it was until the confirm
        // listener applies them. Other ids are ignored.
        switch (buttonView.getId()) {
            case R.id.OptionCheckBox1:
                activity.tempFilterOptions.showHidden = isChecked;
                break;
            case R.id.OptionCheckBox2:
                activity.tempFilterOptions.sortReverse = isChecked;
                break;
        }
    }
}
