/*
 * Turns seek bar moves into a brightness value on the shared filter panel and reapplies the filter
 * to the preview. Nothing happens while either of them is null.
 */
package app.core;

import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Seek bar listener for the color filter's brightness.
 * Maps progress to progress * 2 - 100.
 */
public class ColorSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final ImageFilterPanel panel;

    public ColorSeekBarListener(ImageFilterPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (panel.currentFilter == null || panel.preview == null) {
            return;
        }
        // Progress 0 to 100 maps to -100 to 100, with 50 giving zero; for example, 75 gives 50,
        // and the label shows that mapped value.
        int brightness = progress * 2 - 100;
        panel.currentFilter.setBrightness(brightness);
        panel.preview.setColorFilter(panel.currentFilter.getColorFilter());
        if (panel.brightnessLabel != null) {
            panel.brightnessLabel.setText(panel.defaultName + " (" + brightness + ")");
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
