/*
 * A dialog preference that edits four margins (top, bottom, left, right) with seek bars and stores
 * them as one comma-separated string such as 10,40,0,0. onCreateDialogView inflates the layout,
 * sizes the bars, loads the persisted string into them and registers this object as their
 * listener. onProgressChanged rebuilds savedMargins from all four bars on each change, and the
 * Done button persists that string. showDialog restyles the window and the buttons after the base
 * class has shown them.
 */
package com.welderio.valrato;

import androidx.core.content.res.ResourcesCompat;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class MarginPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener
{
	/**
	 * Raw android:defaultValue text read in the constructor, used as the fallback when nothing has
	 * been persisted.
	 */
	public String defaultValueAttr;

	/**
	 * Current margins string; it is rewritten on every bar change but only persisted by the Done
	 * button.
	 */
	public String savedMargins;
	public Context context;

	public SeekBar topSeekBar;
	public SeekBar bottomSeekBar;
	public SeekBar leftSeekBar;
	public SeekBar rightSeekBar;

	public TextView topValueView;
	public TextView bottomValueView;
	public TextView leftValueView;
	public TextView rightValueView;

	public String topLabel;
	public String bottomLabel;
	public String leftLabel;
	public String rightLabel;

	/**
	 * Upper limit of the bottom bar, never below 100; the other three bars stop at 100.
	 */
	public int maxProgress;

	public MarginPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		this.context = context;

		final String androidNamespace = "http://schemas.android.com/apk/res/android";
		defaultValueAttr = attrs.getAttributeValue(androidNamespace, "defaultValue");

		Resources res = context.getResources();
		// Each label ends with " : " so that setLabel can append the number directly.
		topLabel = res.getString(R.string.alert_show_margin_top) + " : ";
		bottomLabel = res.getString(R.string.alert_show_margin_bottom) + " : ";
		leftLabel = res.getString(R.string.alert_show_margin_left) + " : ";
		rightLabel = res.getString(R.string.alert_show_margin_right) + " : ";
	}

	@Override public void onBindDialogView(View view)
	{
		super.onBindDialogView(view);

	}

	/**
	 * Static wrapper that the Done listener calls to check shouldPersist on the given preference.
	 */
	public static boolean canPersist(MarginPreference object) { return object.shouldPersist(); }

	@Override public View onCreateDialogView()
	{
		View rootView = LayoutInflater.from(this.context).inflate(R.layout.alert_show_margin, null);

		topSeekBar = rootView.findViewById(R.id.alert_show_margin_top_seek);
		bottomSeekBar = rootView.findViewById(R.id.alert_show_margin_bottom_seek);
		leftSeekBar = rootView.findViewById(R.id.alert_show_margin_left_seek);
		rightSeekBar = rootView.findViewById(R.id.alert_show_margin_right_seek);

		topValueView = rootView.findViewById(R.id.alert_show_margin_top_value);
		bottomValueView = rootView.findViewById(R.id.alert_show_margin_bottom_value);
		leftValueView = rootView.findViewById(R.id.alert_show_margin_left_value);
		rightValueView = rootView.findViewById(R.id.alert_show_margin_right_value);

		topSeekBar.setMax(100);

		maxProgress = 100;

		// The bottom margin may go up to a third of the longer screen side
		try
		{
			// If the context is not an AppCompatActivity the cast throws, the empty catch swallows
			// it and maxProgress stays 100.
			Point windowSize = new Point();
			((AppCompatActivity) context).getWindowManager().getDefaultDisplay().getSize(windowSize);
			int screenWidth = windowSize.x;
			int screenHeight = windowSize.y;

			// Example: a 1080 x 2340 window gives 2340 / 3 = 780.
			int maxRadius = screenWidth > screenHeight ? screenWidth : screenHeight;
			maxProgress = maxRadius / 3;
		}
		catch (Exception e) { }

		// Small screens still get the full 0 to 100 range; e.g. a 240 x 280 window would give 93,
		// which is raised to 100.
		if (maxProgress < 100) maxProgress = 100;

		bottomSeekBar.setMax(maxProgress);
		leftSeekBar.setMax(100);
		rightSeekBar.setMax(100);

		// Listeners are attached before setProgress below, so those calls already reach
		// onProgressChanged whenever a value changes and rewrite savedMargins from the bars.
		topSeekBar.setOnSeekBarChangeListener(this);
		bottomSeekBar.setOnSeekBarChangeListener(this);
		leftSeekBar.setOnSeekBarChangeListener(this);
		rightSeekBar.setOnSeekBarChangeListener(this);

		// When persisting is off, savedMargins keeps whatever the previous dialog left, or null
		// the first time.
		if (this.shouldPersist()) savedMargins = this.getPersistedString(defaultValueAttr);

		int top = 0;
		int bottom = 0;
		int left = 0;
		int right = 0;

		// Saved value holds four comma-separated margins; values parsed before a failure are kept
		if (savedMargins != null)
		{
			String[] splitMargins = savedMargins.split(",");
			// A string that does not split into exactly four parts leaves all margins at 0.
			if (splitMargins.length == 4)
			{
				try
				{
					top = Integer.parseInt(splitMargins[0]);
					bottom = Integer.parseInt(splitMargins[1]);
					left = Integer.parseInt(splitMargins[2]);
					right = Integer.parseInt(splitMargins[3]);
				}
				catch (Exception e) { }
			}
		}

		// A saved bottom larger than the bar range is cut to maxProgress so that the label matches
		// the bar; e.g. 900 with maxProgress 780 shows 780.
		if (bottom > maxProgress) bottom = maxProgress;

		topSeekBar.setProgress(top);
		bottomSeekBar.setProgress(bottom);
		leftSeekBar.setProgress(left);
		rightSeekBar.setProgress(right);

		setLabel(topValueView, topLabel, top);
		setLabel(bottomValueView, bottomLabel, bottom);
		setLabel(leftValueView, leftLabel, left);
		setLabel(rightValueView, rightLabel, right);

		return rootView;
	}

	@Override public void onPrepareDialogBuilder(AlertDialog.Builder builder)
	{
		super.onPrepareDialogBuilder(builder);

		// Replaces the default title with the layout_title view, which shows the preference title.
		if (builder != null)
		{
			LayoutInflater li = LayoutInflater.from(getContext());
			View rootView = li.inflate(R.layout.layout_title, null);

			TextView title = rootView.findViewById(R.id.layout_title_text);
			title.setText(getTitle());

			builder.setCustomTitle(rootView);
		}

		// Done persists savedMargins when persisting is on, then dismisses the dialog.
		builder.setPositiveButton(R.string.alert_done, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				if (canPersist(MarginPreference.this)) persistValue(MarginPreference.this, savedMargins);
				dialog.dismiss();
			}
		});
	}

	public final void setLabel(TextView valueView, String label, int value)
	{
		// The text is label + value + " pixel", so a value of 12 ends in "12 pixel".
		valueView.setText(label + value + " pixel");
	}

	@Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		// All four bars are read, not only the one that moved, so savedMargins always holds the
		// full set; e.g. bars at 5, 40, 0 and 0 give 5,40,0,0.
		int top = this.topSeekBar.getProgress();
		int bottom = this.bottomSeekBar.getProgress();
		int left = this.leftSeekBar.getProgress();
		int right = this.rightSeekBar.getProgress();

		savedMargins = String.format("%d,%d,%d,%d", top, bottom, left, right);

		// Only the label of the bar that moved is refreshed; an id not listed here changes no
		// label.
		switch (seekBar.getId())
		{
			case R.id.alert_show_margin_top_seek:
				setLabel(topValueView, topLabel, top);
				break;

			case R.id.alert_show_margin_bottom_seek:
				setLabel(bottomValueView, bottomLabel, bottom);
				break;

			case R.id.alert_show_margin_left_seek:
				setLabel(leftValueView, leftLabel, left);
				break;

			case R.id.alert_show_margin_right_seek:
				setLabel(rightValueView, rightLabel, right);
				break;
		}
	}

	@Override public void onStartTrackingTouch(SeekBar seekBar) { }

	@Override public void onStopTrackingTouch(SeekBar seekBar) { }

	@Override public void onSetInitialValue(boolean restoreValue, Object defaultValue)
	{
		super.onSetInitialValue(restoreValue, defaultValue);

	}

	public static boolean persistValue(MarginPreference preference, String value)
	{
		return preference.persistString(value);
	}

	@Override public void showDialog(Bundle state)
	{
		// The styling runs after super.showDialog, because getDialog only returns the dialog once
		// it has been shown.
		super.showDialog(state);

		Dialog dialog = getDialog();
		if (dialog != null)
		{
			View root = dialog.findViewById(android.R.id.content);
			if (root != null)
			{
				View content = root.getRootView();
				if (content != null)
				{
					// KitKat and older get a transparent background and newer versions the
					// dialog_background drawable; the padding is cleared in both cases.
					if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) content.setBackgroundResource(R.color.transparent);
					else content.setBackgroundResource(R.drawable.dialog_background);
					content.setPadding(0, 0, 0, 0);
				}
			}

			// button2 and button1 are the platform ids of the negative and positive dialog
			// buttons, and both get the same text size and white color.
			View negButton = dialog.findViewById(android.R.id.button2);
			if (negButton != null)
			{
				if (negButton instanceof Button)
				{
					Button button = (Button) negButton;
					button.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getContext().getResources().getDimension(R.dimen.dialog_button_text_size));
					button.setTextColor(ResourcesCompat.getColor(this.getContext().getResources(), R.color.colorWhite, null));
				}
			}

			View posButton = dialog.findViewById(android.R.id.button1);
			if (posButton != null)
			{
				if (posButton instanceof Button)
				{
					Button button = (Button) posButton;
					button.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getContext().getResources().getDimension(R.dimen.dialog_button_text_size));
					button.setTextColor(ResourcesCompat.getColor(this.getContext().getResources(), R.color.colorWhite, null));
				}
			}
		}
	}
}
