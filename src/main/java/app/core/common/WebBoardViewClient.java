package app.core.common;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welderio.valrato.WebBoardViewerActivity;

// Shows the board viewer's loading overlay while a page loads.
public class WebBoardViewClient extends WebViewClient {
    public final WebBoardViewerActivity activity;

    public WebBoardViewClient(WebBoardViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        activity.setLoading(true);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        activity.setLoading(false);
    }
}
