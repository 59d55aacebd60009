package app.core;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welderio.valrato.WebUserActivity;

// Shows the user screen's loading bar while a page of the earnings tab loads.
public class UserWebViewClient extends WebViewClient {
    public final WebUserActivity activity;

    public UserWebViewClient(WebUserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        activity.loadingBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        activity.loadingBar.setVisibility(View.GONE);
    }
}
