/*
 * Applies the image filter panel's scale slider to the filter being edited and refreshes the
 * preview and its label on each change. It does nothing while the panel has no currentFilter,
 * which setMode(2) creates.
 */
package app.core;

import android.widget.SeekBar;
import android.widget.TextView;

public class FilterSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final ImageFilterPanel owner;
    
    public FilterSeekBarListener(ImageFilterPanel panel) {
        this.owner = panel;
    }
    
    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        ImageFilterSettings settings = owner.currentFilter;
        
        if (settings != null && owner.preview != null) {
            // Progress is clamped to 0..100 before storing, e.g. 130 gives 100 and -5 gives 0,
            // while the label below shows the unclamped progress.
            settings.scale = (progress <= 100 ? (progress < 0 ? 0 : progress) : 100);
            // fromUser is not checked, so setProgress calls made by code also mark the filter
            // dirty.
            settings.dirty = true;
            
            owner.preview.setColorFilter(owner.currentFilter.getColorFilter());
            
            TextView label = owner.contrast2Label;
            if (label != null) {
                label.setText(owner.nameBase + " (" + progress + ")");
            }
        }
    }
    
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }
    
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
