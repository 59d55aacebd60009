/*
 * Enables the report dialog's positive button only while the typed text holds something other than
 * spaces. The button is fetched from activity.reportDialog on the first change and then cached.
 */
package app.core;

import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;

import com.welderio.valrato.WebBoardViewerActivity;

public class ButtonEnableWatcher implements TextWatcher {

	public final WebBoardViewerActivity activity;
	public Button button;
	
	public ButtonEnableWatcher(WebBoardViewerActivity activity) {
		this.activity = activity;
		button = null;
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		try {
			if (button == null) {
				button = activity.reportDialog.getButton(DialogInterface.BUTTON_POSITIVE);
			}
			// Only space characters are removed, so "  " disables the button and " a " enables it;
			// any exception, such as a missing dialog, is swallowed.
			String reason = s.toString().replace(" ", "");
			button.setEnabled(reason.length() > 0);
		} catch (Exception ignored) {
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

}
