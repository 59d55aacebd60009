/*
 * Shows or hides the chapter editor's message view and its count label together, according to
 * which radio button is checked.
 */
package app.core;

import android.view.View;
import android.widget.RadioGroup;

import com.welderio.valrato.R;
import com.welderio.valrato.WebUserActivity;

public class VisibilityToggleListener implements RadioGroup.OnCheckedChangeListener {
	
	public final WebUserActivity.ChapterEditor section;
	
	public VisibilityToggleListener(final WebUserActivity.ChapterEditor section) {
		this.section = section;
	}
	
	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
		// Any other checked id leaves both views as they are.
		switch(checkedId) {
		
			case R.id.message_partial_enable: {
				section.messageView.setVisibility(View.VISIBLE);
				section.countLabel.setVisibility(View.VISIBLE);
			}
			break;
			
			case R.id.message_partial_disable: {
				// INVISIBLE keeps the views' layout space, so nearby views do not shift.
				section.messageView.setVisibility(View.INVISIBLE);
				section.countLabel.setVisibility(View.INVISIBLE);
			}
			break;
		}
	}

}
