package app.core;

import android.view.View;

import com.welderio.valrato.WebUserActivity;

/**
 * Shows a loaded bitmap as the cover. Load errors are ignored.
 */
public class WebImageLoadCallback implements b.a.c.w.j.e_2 {
	public final WebUserActivity.BookEditor holder;
	
	public WebImageLoadCallback(WebUserActivity.BookEditor editorHolder) {
		this.holder = editorHolder;
	}
	
	@Override
	public void a(b.a.c.u errorX) {
	}

	@Override
	public void a(b.a.c.w.j.d_2 result, boolean isLocalFlag) {
		if(result.a_5 != null) {
			// A set coverFile takes precedence, so a late network image does not replace it.
			if(this.holder.coverFile == null) {
				this.holder.coverImage.setImageBitmap(result.a_5);
				this.holder.coverImage.setVisibility(View.VISIBLE);
				this.holder.coverPlaceholder.setVisibility(View.GONE);
			}
		}
	}
}
