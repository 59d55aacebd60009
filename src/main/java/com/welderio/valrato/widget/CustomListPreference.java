/*
 * A ListPreference whose dialog uses an inflated custom title view, a replaced window background
 * and a restyled cancel button. onPrepareDialogBuilder sets the title before the dialog is built;
 * showDialog restyles it after the superclass has created and shown it.
 */
package com.welderio.valrato.widget;

import androidx.core.content.res.ResourcesCompat;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welderio.valrato.R;

/**
 * ListPreference 팝업창의 제목, 배경, 버튼 모양을 바꿈
 */
public class CustomListPreference extends ListPreference {

	public CustomListPreference(Context context) {
		super(context);
	}

	public CustomListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		// The superclass fills in entries first; this only swaps the title for a layout showing
		// the preference title.
		super.onPrepareDialogBuilder(builder);

		if (builder != null) {
			LayoutInflater li = LayoutInflater.from(this.getContext());
			View dialogView = li.inflate(R.layout.activity_preference_custom_list, null);
			TextView tv = (TextView)dialogView.findViewById(R.id.prf_custom_list_text_title);
			tv.setText(getTitle());
			
			builder.setCustomTitle(dialogView);
		}		
	}

	@Override
	public void showDialog(Bundle state) {
		super.showDialog(state);

		// getDialog returns the dialog only after super.showDialog has created it, so styling must
		// come after that call.
		Dialog dialog = this.getDialog();

		if (dialog != null) {
			View contentView = dialog.findViewById(android.R.id.content);
			if (contentView != null) {
				View mainView = contentView.getRootView();
				if (mainView != null) {
					// API level 19 and lower gets a transparent background; later levels get the
					// dialog drawable.
					if (Build.VERSION.SDK_INT <= 19)  {
						mainView.setBackgroundResource(R.color.transparent);
					} else {
						mainView.setBackgroundResource(R.drawable.dialog_alldevice_bg);
					}
					// Removes root padding so the background reaches the window edges.
					mainView.setPadding(0, 0, 0, 0);
				}
			}

			// button2 is the dialog's negative button; its size comes from a dimension in pixels,
			// so it is set with COMPLEX_UNIT_PX.
			View buttonView = dialog.findViewById(android.R.id.button2);
			if(buttonView != null) {
				if(buttonView instanceof Button) {
					Button button = (Button)buttonView;
					float fontSize = getContext().getResources().getDimension(R.dimen.preference_dialog_button_text_size);
					
					button.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
					button.setTextColor(ResourcesCompat.getColor(getContext().getResources(), R.color.select_text_color, null));
				}
			}
		}
	}
}
