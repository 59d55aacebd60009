/*
 * Copies the seconds spinner's row position straight into autoReadSecond, so row N means N
 * seconds. The auto-read dialog's confirm step saves it.
 */
package app.core;

import android.view.View;
import android.widget.AdapterView;

import com.welderio.valrato.TIVImageViewerActivity;

public class ImageViewerSecondsSpinnerListener implements AdapterView.OnItemSelectedListener
{
    public final TIVImageViewerActivity activity;

    public ImageViewerSecondsSpinnerListener(TIVImageViewerActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        activity.autoReadSecond = position;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
