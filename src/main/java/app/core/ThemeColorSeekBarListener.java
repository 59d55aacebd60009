package app.core;

import android.graphics.Color;
import android.widget.SeekBar;

import com.welderio.valrato.ThemeActivity;

/**
 * Event listener used to implement color picking.
 *
 */
public class ThemeColorSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final ThemeActivity activity;
    public ThemeColorSeekBarListener(ThemeActivity activity){
        this.activity = activity;
    }
    /**
     * Callback called when the seek position is updated on one of the SeekBar elements.
     *
     * @param seekBar  SeekBar instance.
     * @param progress New position.
     * @param fromUser True if user changed the position.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // All three bars are read, so a change on any bar updates the whole color, including
        // changes not made by the user.
        int r = activity.redSeekBar.getProgress();
        int g = activity.greenSeekBar.getProgress();
        int b = activity.blueSeekBar.getProgress();
        // Each progress must stay within 0..255 for two hex digits and a valid Color.rgb; 10, 128,
        // 255 gives 0x0A80FF.
        activity.colorHexText.setText(String.format("0x%02X%02X%02X", r, g, b));
        activity.colorPreview.setBackgroundColor(Color.rgb(r,g,b));
    }

    /**
     * Callback called when the user starts dragging the SeekBar.
     *
     * @param seekBar SeekBar instance.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Callback called when the user stops touching the SeekBar.
     *
     * @param seekBar SeekBar instance.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
