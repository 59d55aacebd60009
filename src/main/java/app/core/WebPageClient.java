package app.core;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welderio.valrato.TIVImageViewerActivity;

/**
 * Reports when the webtoon page template has loaded. Until then the viewer queues its image URLs
 * and holds the first image in pendingImage; once ready that image is shown, which also replays
 * the queued ones.
 */
public class WebPageClient extends WebViewClient {
	public final TIVImageViewerActivity activity;

	public WebPageClient(TIVImageViewerActivity outer) {
		super();
		activity = outer;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// Only the template page counts; none.html and animation.html do not carry its functions.
		activity.pageReady = url != null && url.equals(activity.pageSource.webtoonPageUrl);
		if (activity.pageReady && activity.pendingImage != null) {
			String image = activity.pendingImage;
			activity.pendingImage = null;
			TIVImageViewerActivity.showPageImage(activity, image);
		}
	}
}
