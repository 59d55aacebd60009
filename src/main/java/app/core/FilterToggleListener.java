/*
 * Switches ImageFilterPanel from mode 1 to mode 0 on click; in any other mode the click does
 * nothing.
 */
package app.core;

import android.view.View;

public class FilterToggleListener implements View.OnClickListener {
	public final ImageFilterPanel controller;

	public FilterToggleListener(ImageFilterPanel ctrl) {
		controller = ctrl;
	}

	@Override
	public void onClick(View v) {
		if (controller.mode != 1)
			return;

		controller.setMode(0);
	}
}
