/*
 * Runs when the dialog is confirmed. It copies four seek bar positions into the current theme's
 * margins, applies them to the image preview, and writes a summary of them into the size label.
 * The theme fields are set first, so the preview and the label both read the same stored values.
 */
package app.core;

import android.content.DialogInterface;
import android.content.res.Resources;

import com.welderio.valrato.R;
import com.welderio.valrato.ThemeActivity;

public class ThemeConfirmListener implements DialogInterface.OnClickListener {
	public final ThemeActivity activity;
	
	public ThemeConfirmListener(final ThemeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface view, int which) {
		activity.currentTheme.marginTop = activity.offsetXSeekBar.getProgress();
		activity.currentTheme.marginBottom = activity.offsetYSeekBar.getProgress();
		activity.currentTheme.marginLeft = activity.widthSeekBar.getProgress();
		activity.currentTheme.marginRight = activity.heightSeekBar.getProgress();
		
		// The arguments are passed in top, bottom, left, right order.
		activity.imagePreview.setMargins(
				activity.currentTheme.marginTop, activity.currentTheme.marginBottom,
				activity.currentTheme.marginLeft, activity.currentTheme.marginRight);

		final Resources resources = activity.getResources();
		
		// Builds four entries, each a resource label followed by its value in parentheses, joined
		// by ", ". For example, values 1, 2, 3 and 4 give label(1), label(2), label(3), label(4).
		final StringBuilder builder = new StringBuilder();
		builder.append(resources.getString(R.string.left));
		builder.append("(");
		builder.append(activity.currentTheme.marginTop);
		builder.append("), ");

		builder.append(resources.getString(R.string.bottom));
		builder.append("(");
		builder.append(activity.currentTheme.marginBottom);
		builder.append("), ");
		
		builder.append(resources.getString(R.string.center));
		builder.append("(");
		builder.append(activity.currentTheme.marginLeft);
		builder.append("), ");
		
		builder.append(resources.getString(R.string.width));
		builder.append("(");
		builder.append(activity.currentTheme.marginRight);
		// The last entry has no trailing separator.
		builder.append(")");
		
		activity.setUnderlinedText(activity.sizeLabel, builder.toString());
	}

}
