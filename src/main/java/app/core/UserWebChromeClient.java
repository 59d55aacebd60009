package app.core;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.welderio.valrato.WebUserActivity;

// Moves the user screen's loading bar with the page's load progress.
public class UserWebChromeClient extends WebChromeClient {
    public final WebUserActivity activity;

    public UserWebChromeClient(WebUserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        activity.loadingBar.setProgress(newProgress);
    }
}
