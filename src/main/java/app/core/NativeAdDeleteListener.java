package app.core;

import android.view.View;

import com.welderio.valrato.ADActivity;

/**
 * Close button of the native ad: stops the ads of the activity.
 */
public class NativeAdDeleteListener implements View.OnClickListener {
	public final ADActivity activity;

	public NativeAdDeleteListener(ADActivity act) {
		activity = act;
	}

	@Override
	public void onClick(View v) {
		activity.stopAds();
	}
}
