/*
 * Stores the selected spinner position of the text viewer directly as its autoReadMinute, so
 * position 3 sets 3 and entries must be ordered to match.
 */
package app.core;

import android.view.View;
import android.widget.AdapterView;

import com.welderio.valrato.TIVTextViewerActivity;

public class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    public final TIVTextViewerActivity activity;
    
    public SpinnerSelectionListener(TIVTextViewerActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        activity.autoReadMinute = position;
    }
    
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
