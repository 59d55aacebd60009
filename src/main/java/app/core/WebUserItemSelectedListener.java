/*
 * Stores a spinner selection as the activity's heightIndex. It sends a user update request
 * carrying that index only when the selection differs from the stored one.
 */
package app.core;

import android.view.View;
import android.widget.AdapterView;

import com.welderio.valrato.WebUserActivity;

public class WebUserItemSelectedListener implements AdapterView.OnItemSelectedListener {
	public final WebUserActivity activity;
	
	public WebUserItemSelectedListener(WebUserActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
		// A repeated callback for the position already stored sends no request.
		if(activity.heightIndex != position) {
			activity.heightIndex = position;
			
			activity.apiClient.requestUserUpdate(5, null, null, null, false, 0, activity.heightIndex, null, null);
		}
	}

	/**
	 * Clearing the selection changes nothing.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

}
