/*
 * Turns the spinner position into a birth year stored on the activity, counting from its
 * birthYearStart; clearing the selection leaves the last year in place.
 */
package app.core;

import android.view.View;
import android.widget.AdapterView;

import com.welderio.valrato.WebUserActivity;

public class WebUserPageSelectListener implements AdapterView.OnItemSelectedListener{
	public final WebUserActivity activity;
	public WebUserPageSelectListener(final WebUserActivity activity){
		this.activity = activity;
	}
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions count from birthYearStart, e.g. birthYearStart 1900 and position 2 select 1902.
		this.activity.birthYear = this.activity.birthYearStart + position;
	}
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}
}
