package app.core;

import android.view.View;

import com.welderio.valrato.TIVImageViewerActivity;

/**
 * A long press on the webtoon page opens the viewer menu, as a long press on the image view does.
 */
public class WebLongClickListener implements View.OnLongClickListener {
	public final TIVImageViewerActivity activity;

	public WebLongClickListener(TIVImageViewerActivity outer) {
		activity = outer;
	}

	@Override
	public boolean onLongClick(View v) {
		activity.showMenuIfTapEnabled();
		return true;
	}
}
