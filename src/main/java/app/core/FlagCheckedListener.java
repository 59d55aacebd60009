/*
 * Sets or clears the grayscale flag of the panel's current image filter and reapplies it to the
 * preview; nothing happens unless both are present.
 */
package app.core;

import android.widget.CompoundButton;

public class FlagCheckedListener implements CompoundButton.OnCheckedChangeListener{
	public final ImageFilterPanel holder;
	public FlagCheckedListener(final ImageFilterPanel _v){
		this.holder = _v;
	}
	@Override
	public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
		if (holder.currentFilter!=null && holder.preview!=null){
			holder.currentFilter.grayscale = arg1;
			holder.currentFilter.dirty = true;
			holder.preview.setColorFilter(holder.currentFilter.getColorFilter());
		}
	}

}
