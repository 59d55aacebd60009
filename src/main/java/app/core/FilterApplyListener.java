/*
 * Handles the apply/edit button of ImageFilterPanel as a two-step toggle on controller.mode: mode
 * 1 enters editing (mode 2), and mode 2 saves the edited filter and returns to mode 1. Saving
 * copies currentFilter into the selected slot of filters, updates that slot's tab label and stores
 * its settings in the "common" preferences under keys ending in the slot index.
 */
package app.core;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.welderio.valrato.R;
import android.widget.Toast;
import android.content.Context;

public class FilterApplyListener implements View.OnClickListener {
	public final ImageFilterPanel controller;

	public FilterApplyListener(ImageFilterPanel ctrl) {
		controller = ctrl;
	}

	@Override
	public void onClick(View v) {
		if (controller.mode == 1) {
			// Slot 0 cannot be edited; a short help toast is shown instead.
			if (controller.selectedIndex == 0) {
				controller.activity.showResToastFor(R.string.modify_filter_help, Toast.LENGTH_SHORT);
				return;
			}
			controller.setMode(2);

		} else if (controller.mode == 2) {
			controller.filters[controller.selectedIndex].copyFrom(controller.currentFilter);

			ImageFilterSettings fs = controller.filters[controller.selectedIndex];

			TextView txt = (TextView) controller.activity.findViewById(controller.tabLabelIds[controller.selectedIndex]);
			txt.setText(fs.label);

			SharedPreferences.Editor ed = controller.activity.getSharedPreferences("common", Context.MODE_PRIVATE).edit();
			// Example: slot 3 is saved as IMAGE_FILTER_NAME_3, IMAGE_FILTER_MONO_3 and so on;
			// scale goes under the CONTRAST2 key, so code that loads these must use the same keys.
			ed.putString("IMAGE_FILTER_NAME_" + controller.selectedIndex, fs.label);
			ed.putBoolean("IMAGE_FILTER_MONO_" + controller.selectedIndex, fs.grayscale);
			ed.putBoolean("IMAGE_FILTER_INVERSE_" + controller.selectedIndex, fs.negative);
			ed.putInt("IMAGE_FILTER_BRIGHTNESS_" + controller.selectedIndex, fs.brightness);
			ed.putInt("IMAGE_FILTER_CONTRAST_" + controller.selectedIndex, fs.contrast);
			ed.putInt("IMAGE_FILTER_CONTRAST2_" + controller.selectedIndex, fs.scale);
			ed.commit();

			// Any mode other than 1 or 2 makes the click do nothing.
			controller.setMode(1);
		}
	}
}
