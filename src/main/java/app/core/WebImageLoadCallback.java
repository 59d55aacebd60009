/*
 * Volley image listener that shows a downloaded cover in a BookEditor holder. The bitmap is
 * displayed in place of the placeholder only when the holder has no coverFile, and errors leave
 * the views unchanged.
 */
package app.core;

import android.view.View;

import com.welderio.valrato.WebUserActivity;

public class WebImageLoadCallback implements com.android.volley.toolbox.ImageLoader.ImageListener {
	public final WebUserActivity.BookEditor holder;
	
	public WebImageLoadCallback(WebUserActivity.BookEditor editorHolder) {
		this.holder = editorHolder;
	}
	
	@Override
	public void onErrorResponse(com.android.volley.VolleyError errorX) {
	}

	@Override
	public void onResponse(com.android.volley.toolbox.ImageLoader.ImageContainer result, boolean isLocalFlag) {
		// Volley's ImageLoader can call back first with a null bitmap while the request is
		// pending, so that case is skipped.
		if(result.getBitmap() != null) {
			if(this.holder.coverFile == null) {
				this.holder.coverImage.setImageBitmap(result.getBitmap());
				this.holder.coverImage.setVisibility(View.VISIBLE);
				this.holder.coverPlaceholder.setVisibility(View.GONE);
			}
		}
	}
}
