/*
 * Stores the position picked in the activity's spinner as its heightIndex; clearing the selection
 * leaves the last value in place.
 */
package app.core;

import android.view.View;
import android.widget.AdapterView;

import com.welderio.valrato.WebUserActivity;

public class WebUserItemSelectListener implements AdapterView.OnItemSelectedListener{
	public final WebUserActivity activity;
	public WebUserItemSelectListener(final WebUserActivity activity){
		this.activity = activity;
	}
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		activity.heightIndex = position;
	}
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}
}
