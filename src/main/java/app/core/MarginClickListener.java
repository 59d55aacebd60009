/*
 * Handles clicks on eight margin buttons. Each button moves one of the activity's four cut margins
 * by one step. Afterwards every margin label is rewritten and the whole margin array is passed to
 * the cut view. An id that matches no case changes no margin, but the labels and the view are
 * still refreshed.
 */
package app.core;

import android.view.View;

import com.welderio.valrato.TIVImageViewerActivity;
import com.welderio.valrato.R;

public class MarginClickListener implements View.OnClickListener {
	public final TIVImageViewerActivity activity;
	
	public MarginClickListener(TIVImageViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		// Each pair of buttons steps one margin value within 0..20
		switch(view.getId()) {
		// Button suffixes do not match array order: the unsuffixed pair drives index 3, and
		// suffixes 2, 3 and 4 drive indexes 0, 1 and 2.
		case R.id.cut_plus_buttons : if(activity.cutMargins[3] > 0) activity.cutMargins[3] --;
		break;
		case R.id.cut_minus_buttons : if(activity.cutMargins[3] < 20) activity.cutMargins[3] ++;
		break;
		case R.id.cut_plus_buttons_2 : if(activity.cutMargins[0] > 0) activity.cutMargins[0] --;
		break;
		case R.id.cut_minus_buttons_2 : if(activity.cutMargins[0] < 20) activity.cutMargins[0] ++;
		break;
		case R.id.cut_plus_buttons_3 : if(activity.cutMargins[1] > 0) activity.cutMargins[1] --;
		break;
		case R.id.cut_minus_buttons_3 : if(activity.cutMargins[1] < 20) activity.cutMargins[1] ++;
		break;
		case R.id.cut_plus_buttons_4 : if(activity.cutMargins[2] > 0) activity.cutMargins[2] --;
		break;
		case R.id.cut_minus_buttons_4 : if(activity.cutMargins[2] < 20) activity.cutMargins[2] ++;
		break;
		}
		
		// All four labels are redrawn, not only the changed one. Each label format is filled with
		// its margin and given a trailing percent sign.
		for(int i=0; i<4; i++) {
			activity.cutValueTexts[i].setText(String.format(activity.cutLabels[i], activity.cutMargins[i])+"%");
		}
		// The full array is passed, so the view gets unchanged margins along with the changed one.
		activity.cutView.setMargin(activity.cutMargins);
	}

}
