/*
 * Ties page loading in the file list's web view to the activity's controls. onPageStarted shows
 * the toolbar menu, disables the navigation buttons and the view, and arms a timeout message;
 * onPageFinished undoes all of this. handleExternalUrl decides whether a URL loads in the web view
 * or in an external viewer, and both error callbacks put the error text in the empty view.
 */
package app.core;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welderio.valrato.R;
import com.welderio.valrato.TIVFileListActivity;

/**
 * WebViewClient for TIVFileListActivity.
 * Locks the category buttons while a page loads and opens URLs outside the server in another app.
 */
public class FileListWebViewClient extends WebViewClient {
    public final TIVFileListActivity activity;

    public FileListWebViewClient(TIVFileListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favIcon) {
        super.onPageStarted(view, url, favIcon);
        // The category buttons and the web view stay disabled until onPageFinished. Any control disabled
        // here must also be re-enabled there.
        activity.toolbarMenu.setVisibility(View.VISIBLE);
        activity.backButton.setEnabled(false);
        activity.sortButton.setEnabled(false);
        activity.homeButton.setEnabled(false);
        activity.refreshButton.setEnabled(false);
        activity.tabFolderIcon.setEnabled(false);
        view.setEnabled(false);
        // Message 272 fires if the page has not finished loading within 15 seconds
        activity.messageHandler.removeMessages(272);
        activity.messageHandler.sendEmptyMessageDelayed(272, 15000L);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Mirrors onPageStarted step for step, and cancelling the timeout message keeps a finished
        // load from firing it.
        activity.toolbarMenu.setVisibility(View.GONE);
        activity.backButton.setEnabled(true);
        activity.sortButton.setEnabled(true);
        activity.homeButton.setEnabled(true);
        activity.refreshButton.setEnabled(true);
        activity.tabFolderIcon.setEnabled(true);
        view.setEnabled(true);
        activity.messageHandler.removeMessages(272);
    }

    /**
     * Returns false for null or for any URL that starts with ApiClient's server address, so the
     * web view loads it itself. Any other URL goes to an ACTION_VIEW intent, and returning true
     * stops the web view from loading it. The test is a plain string prefix match.
     */
    public final boolean handleExternalUrl(String url) {
        if (url == null || url.startsWith(ApiClient.getServerAddress(activity))) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        activity.startActivity(intent);
        return true;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return handleExternalUrl(url);
    }

    /**
     * Both overloads route to the same check: the String form serves older platform versions and
     * the WebResourceRequest form newer ones.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return handleExternalUrl(request.getUrl().toString());
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        activity.emptyText.setText(R.string.msg_webview_error);
        activity.emptyText.setVisibility(View.VISIBLE);
    }

    /**
     * Same handling as the older overload; only the empty-text view changes.
     */
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        activity.emptyText.setText(R.string.msg_webview_error);
        activity.emptyText.setVisibility(View.VISIBLE);
    }
}
