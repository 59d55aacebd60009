/*
 * Enables the heart dialog's positive button only while the entered text is exactly 1234. The
 * button is looked up from the dialog on the first edit and kept. Any exception, such as the
 * dialog not existing yet, is printed and leaves the button unchanged.
 */
package app.core;

import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;

import com.welderio.valrato.WebNovelViewerActivity;

public class PinTextWatcher
    implements TextWatcher
{
    public final WebNovelViewerActivity activity;
    public Button confirmButton;

    public PinTextWatcher(WebNovelViewerActivity activity) {
        this.activity = activity;
        confirmButton = null;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count){}
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after){}

    @Override
    public void afterTextChanged(Editable s) {
        try {
            if (confirmButton == null)
                confirmButton = activity.heartDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            String pstr = s.toString();
            // The equality test alone decides, so 123 and 12345 both disable the button.
            boolean valid = (pstr.length() == 4
                && pstr.equals("1234"));
            confirmButton.setEnabled(valid);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
