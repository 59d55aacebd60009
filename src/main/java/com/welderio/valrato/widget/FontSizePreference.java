/*
 * A font size preference that opens its own dialog with a seek bar covering sizes 6 to 60, a size
 * label, and a preview line drawn in the font stored under pref_set_font. m() builds the dialog:
 * it finds the views, registers this object as the seek bar listener and sets the starting
 * position. From then on, onProgressChanged keeps currentValue, the label and the preview in step
 * as the bar moves.
 */
package com.welderio.valrato.widget;

import com.welderio.valrato.R;

import C.o;

import I.k_2;

import listener.CancelClickListener;
import listener.SizeClickListener;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.Preference;

import c0.q_2;

import e.f;
import e.i_2;

public class FontSizePreference extends Preference implements SeekBar.OnSeekBarChangeListener {

	public final Context context;
	public String currentValue;

	public SeekBar sizeBar;
	public TextView sizeText;
	public TextView previewText;

	public final String defaultValue;
	public final String summaryPrefix;

	public FontSizePreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;

		// Read as raw text from the android namespace, so it is null when the attribute is absent.
		defaultValue = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "defaultValue");

		summaryPrefix = context.getResources().getString(R.string.font_size) + " : ";
	}

	@Override
	public final void m() {

		k_2 builder = new k_2(context);

		LayoutInflater layoutInflater = LayoutInflater.from(context);
		View titleView = layoutInflater.inflate(R.layout._title, null);

		TextView t = (TextView) titleView.findViewById(R.id.title);
		t.setText(h);

		f p = (f) builder.b;
		p.e = titleView;
		p.d = h;

		layoutInflater = LayoutInflater.from(context);
		View contentView = layoutInflater.inflate(R.layout.font_size_seek_bar, null);

		sizeBar = (SeekBar)contentView.findViewById(R.id.seek_bar);
		sizeText = (TextView)contentView.findViewById(R.id.size_text);
		previewText = (TextView)contentView.findViewById(R.id.font_preview);

		Typeface typeface = CustomFontListPreference.resolveTypeface(context, q_2.a(context).getString("pref_set_font", "serif"));
		previewText.setTypeface(typeface);

		// sizes 6..60
		sizeBar.setMax(54);
		// The views are found and the listener is set before setProgress, because
		// onProgressChanged writes to sizeText and previewText.
		sizeBar.setOnSeekBarChangeListener(this);

		// The value must parse as an integer or parseInt throws. It is shifted down by 6, so size
		// 16 sits at progress 10.
		currentValue = e(defaultValue);
		int fontSize = Integer.parseInt(currentValue);
		sizeBar.setProgress(fontSize - 6);

		sizeText.setText(summaryPrefix + fontSize);

		p.q = contentView;

		builder.h(R.string.set, new SizeClickListener(this,1));
		builder.g(R.string.cancel, new CancelClickListener());

		i_2 dialog = builder.a();
		dialog.show();

		// The styling happens after show(), and each lookup is null-checked, so a missing view is
		// simply skipped.
		View view = dialog.findViewById(android.R.id.content);
		if (view != null) {
			view = view.getRootView();
			if (view != null) {
				view.setBackgroundResource(R.drawable.preference_dialog);
				view.setPadding(0, 0, 0, 0);
			}
		}
		View button2 = dialog.findViewById(android.R.id.button2);
		if (button2 != null && button2 instanceof Button) {
			((Button) button2).setTextSize(TypedValue.COMPLEX_UNIT_PX, a_4.getResources().getDimension(R.dimen.dialog_btn_text_size));
			((Button) button2).setTextColor(o.b(a_4.getResources()));
		}
		View button1 = dialog.findViewById(android.R.id.button1);
		if (button1 != null && button1 instanceof Button) {
			((Button) button1).setTextSize(TypedValue.COMPLEX_UNIT_PX, a_4.getResources().getDimension(R.dimen.dialog_btn_text_size));
			((Button) button1).setTextColor(o.b(a_4.getResources()));
		}
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Progress 0..54 maps to sizes 6..60, so progress 10 stores "16" and sizes the preview at
		// 16 dip.
		currentValue = Integer.toString(progress + 6);
		sizeText.setText(summaryPrefix + currentValue);
		previewText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (progress + 6));
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {

	}
}
