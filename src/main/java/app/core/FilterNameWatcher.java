package app.core;

import android.text.Editable;
import android.text.TextWatcher;

public class FilterNameWatcher implements TextWatcher {
	public final ImageFilterPanel holder;
	public FilterNameWatcher(final ImageFilterPanel _v){
		this.holder = _v;
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
	@Override
	public void afterTextChanged(Editable s) {
		// The typed name goes to the working filter; the apply button stores it in the slot.
		if (holder.currentFilter != null) {
			holder.currentFilter.label = s.toString();
		}
	}
}
