/*
 * Copies the minutes spinner's row position straight into autoReadMinute, so row N means N
 * minutes. The auto-read dialog's confirm step saves it.
 */
package app.core;

import android.view.View;
import android.widget.AdapterView;

import com.welderio.valrato.TIVImageViewerActivity;

public class ImageViewerSpinnerListener implements AdapterView.OnItemSelectedListener
{
    public final TIVImageViewerActivity activity;

    public ImageViewerSpinnerListener(TIVImageViewerActivity activity)
    {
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
