/*
 * Copies the spinner's selected position into the text viewer's autoReadSecond, so position 15
 * sets it to 15. Clearing the selection changes nothing.
 */
package app.core;

import android.view.View;
import android.widget.AdapterView;

import com.welderio.valrato.TIVTextViewerActivity;

public class TextViewerSpinnerListener
    implements AdapterView.OnItemSelectedListener
{
    public final TIVTextViewerActivity activity;

    public TextViewerSpinnerListener(TIVTextViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) { }

    @Override
    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        activity.autoReadSecond = arg2;
    }
}
