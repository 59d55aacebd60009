/*
 * Selects the filter whose index is in the clicked view's tag, stores the selection as
 * IMAGE_FILTER_SELECTED in the "common" preferences and records it in savedIndex.
 */
package app.core;

import android.content.SharedPreferences;
import android.view.View;
import android.content.Context;

public class FilterSelectListener implements View.OnClickListener {
	public final ImageFilterPanel controller;

	public FilterSelectListener(ImageFilterPanel ctrl) {
		controller = ctrl;
	}

	@Override
	public void onClick(View v) {
		int idx = (Integer) v.getTag();
		controller.selectFilter(idx);

		SharedPreferences.Editor ed = controller.activity.getSharedPreferences("common", Context.MODE_PRIVATE).edit();
		// The stored value is selectedIndex as left by selectFilter, not the raw tag.
		ed.putInt("IMAGE_FILTER_SELECTED", controller.selectedIndex);
		ed.commit();

		controller.savedIndex = controller.selectedIndex;
	}
}
