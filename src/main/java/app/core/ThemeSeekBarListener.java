/*
 * Handles the theme screen's four layout seek bars. On each change it labels the bar that moved
 * with its value in pixels, then reapplies all four positions to the preview margins.
 */
package app.core;

import android.widget.SeekBar;

import com.welderio.valrato.R;
import com.welderio.valrato.ThemeActivity;

public class ThemeSeekBarListener implements SeekBar.OnSeekBarChangeListener
{
    public final ThemeActivity activity;

    public ThemeSeekBarListener(ThemeActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // A bar with any other id skips the label update but still reaches setMargins below.
        switch (seekBar.getId())
        {
            case R.id.SeekBarX:
                activity.offsetXValue.setText(activity.offsetXLabel + seekBar.getProgress() + " pixel");
                break;
            case R.id.SeekBarY:
                activity.offsetYValue.setText(activity.offsetYLabel + seekBar.getProgress() + " pixel");
                break;
            case R.id.WidthSeekBar:
                activity.widthValue.setText(activity.widthLabel + seekBar.getProgress() + " pixel");
                break;
            case R.id.HeightSeekBar:
                activity.heightValue.setText(activity.heightLabel + seekBar.getProgress() + " pixel");
                break;
        }
        // Reads all four bars on every change, so the preview reflects every bar's current
        // position, not just the one that moved.
        activity.imagePreview.setMargins(activity.offsetXSeekBar.getProgress(), activity.offsetYSeekBar.getProgress(), activity.widthSeekBar.getProgress(), activity.heightSeekBar.getProgress());
    }

    /**
     * Start and stop of touch need no work, since onProgressChanged already follows each move.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
