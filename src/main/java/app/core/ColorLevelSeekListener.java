/*
 * Turns seek bar moves into a contrast value on the shared filter panel. It marks the filter dirty
 * and pushes the rebuilt color filter to the preview image.
 */
package app.core;

import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Seek bar listener for color level (contrast).
 * Clamps progress to 0-100 and applies it as the contrast level.
 */
public class ColorLevelSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final ImageFilterPanel panel;

    public ColorLevelSeekListener(ImageFilterPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // With no filter or no preview nothing changes, not even the label.
        if (panel.currentFilter == null || panel.preview == null) {
            return;
        }
        int level = progress;
        if (level > 100) {
            level = 100;
        } else if (level < 0) {
            level = 0;
        }
        panel.currentFilter.contrast = level;
        panel.currentFilter.dirty = true;
        panel.preview.setColorFilter(panel.currentFilter.getColorFilter());
        TextView label = panel.contrastLabel;
        if (label != null) {
            // The label shows the raw progress while contrast gets the clamped value, so a
            // progress of 120 stores 100.
            label.setText(panel.adjustName + " (" + progress + ")");
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
