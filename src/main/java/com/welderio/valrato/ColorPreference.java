/*
 * A dialog preference that edits a color as a six-digit hex RGB string using three 0–255 seek bars
 * and six preset buttons. onCreateDialogView builds the controls, reads the stored string or
 * defaultValue, parses it into the bars and draws the preview. Every bar change rewrites value and
 * the preview through updatePreview, and only the OK button persists value.
 */
package com.welderio.valrato;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.preference.DialogPreference;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

public class ColorPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {
	protected ColorPreference(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Fallback when the stored string is not six characters; it must hold six hex digits, since
	 * both fallback paths parse it.
	 */
	public String defaultValue;
	public SeekBar redSeekBar;
	public SeekBar greenSeekBar;
	public SeekBar blueSeekBar;
	public TextView hexText;
	public TextView preview;
	public Context context;
	/**
	 * Current color as RRGGBB with no prefix, rewritten on every bar change.
	 */
	public String value;
	public final void updatePreview()
	{
		int red = redSeekBar.getProgress();
		int green = greenSeekBar.getProgress();
		int blue = blueSeekBar.getProgress();
		// Example: bars at 255, 174 and 201 give FFAEC9, shown as 0xFFAEC9.
		value = String.format("%02X%02X%02X",
				red,green,blue);
		hexText.setText("0x" + value);
		preview.setBackgroundColor(Color.rgb(red, green, blue));
	}
	
	@Override
	public void onBindDialogView(View view) {
		super.onBindDialogView(view);
	}

	@Override
	public View onCreateDialogView() {
		LayoutInflater inflater = LayoutInflater.from(context);
		View dialogView = inflater.inflate(R.layout.color_selector, null);

		redSeekBar = (SeekBar) dialogView.findViewById(R.id.red_seekbar);
		greenSeekBar = (SeekBar) dialogView.findViewById(R.id.green_seekbar);
		blueSeekBar = (SeekBar) dialogView.findViewById(R.id.blue_seekbar);
		preview = (TextView)dialogView.findViewById(R.id.preview);
		hexText = (TextView)dialogView.findViewById(R.id.hex);
		
		// Presets only move the bars; the progress callbacks then refresh value and the preview.
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.white:
					redSeekBar.setProgress(255);
					greenSeekBar.setProgress(255);
					blueSeekBar.setProgress(255);
					break;
				case R.id.gray:
					redSeekBar.setProgress(136);
					greenSeekBar.setProgress(136);
					blueSeekBar.setProgress(136);
					break;
				case R.id.black:
					redSeekBar.setProgress(0);
					greenSeekBar.setProgress(0);
					blueSeekBar.setProgress(0);
					break;
				case R.id.khaki:
					redSeekBar.setProgress(185);
					greenSeekBar.setProgress(122);
					blueSeekBar.setProgress(87);
					break;
				case R.id.pink:
					redSeekBar.setProgress(255);
					greenSeekBar.setProgress(174);
					blueSeekBar.setProgress(201);
					break;
				case R.id.blue:
					redSeekBar.setProgress(122);
					greenSeekBar.setProgress(146);
					blueSeekBar.setProgress(190);
					break;
				}
			}
		};
		dialogView.findViewById(R.id.black).setOnClickListener(listener);
		dialogView.findViewById(R.id.gray).setOnClickListener(listener);
		dialogView.findViewById(R.id.white).setOnClickListener(listener);
		dialogView.findViewById(R.id.khaki).setOnClickListener(listener);
		dialogView.findViewById(R.id.pink).setOnClickListener(listener);
		dialogView.findViewById(R.id.blue).setOnClickListener(listener);
		
		// The maximum must be set before the progress values below, or values above the seek bar's
		// default maximum of 100 would be clamped.
		redSeekBar.setMax(255);
		greenSeekBar.setMax(255);
		blueSeekBar.setMax(255);
		redSeekBar.setOnSeekBarChangeListener(this);
		greenSeekBar.setOnSeekBarChangeListener(this);
		blueSeekBar.setOnSeekBarChangeListener(this);
		
		if(this.shouldPersist())
		{
			value = getPersistedString(defaultValue);
		}
		int red = 0;
		int green = 0;
		int blue = 0;
		try
		{
			// A six-character value is used as it is; otherwise defaultValue is used, or 000000
			// when that is not six characters either.
			boolean implode = value != null && value.length() == 6 && value.equals("YELLOW") == false;
			String str;
			if(implode)
			{
				str = value;
			}
			else
			{
				str = defaultValue;
				if(str.length() != 6)
					str = "000000";
			}
			// Each pair of hex digits is one channel: FFAEC9 gives 255, 174 and 201.
			red = Integer.parseInt(str.substring(0,2),16);
			green = Integer.parseInt(str.substring(2,4),16);
			blue = Integer.parseInt(str.substring(4,6),16);
		}
		catch(Exception e)
		{
			// Bad hex digits fall back to parsing defaultValue, which throws in turn if that is
			// malformed too.
			e.printStackTrace();
			red = Integer.parseInt(defaultValue.substring(0,2),16);
			green = Integer.parseInt(defaultValue.substring(2,4),16);
			blue = Integer.parseInt(defaultValue.substring(4,6),16);
		}
		redSeekBar.setProgress(red);
		greenSeekBar.setProgress(green);
		blueSeekBar.setProgress(blue);
		// Called once directly, because setProgress with an unchanged value fires no callback and
		// value and the preview would otherwise stay unset.
		updatePreview();

		return dialogView;
	}

	@Override
	public void onPrepareDialogBuilder(AlertDialog.Builder builder)
	{
		super.onPrepareDialogBuilder(builder);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dlg, int which)
			{
				// Persists only on OK; dismissing the dialog any other way keeps the stored string
				// even though value has already changed in memory.
				if(ColorPreference.this.shouldPersist())
					ColorPreference.this.persistString(ColorPreference.this.value);
				dlg.dismiss();
			}
		});
	}
	
	@Override
	public void onSetInitialValue(boolean restore, Object defaultValue) {
		super.onSetInitialValue(restore, defaultValue);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		updatePreview(); 
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
	}
}
