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
		// Positions count from firstPage, e.g. firstPage 11 and position 2 select page 13.
		this.activity.selectedPage = this.activity.firstPage + position;
	}
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}
}
