/*
 * Shows a web page in a WebView, using the URL, title and optional source tag from the launching
 * intent. onCreate applies the stored reader brightness, turns on JavaScript and DOM storage, then
 * loads the URL. Identifying request headers are added only when isServerUrl finds that the URL
 * matches the API server's scheme, host and port. Link clicks inside the page stay in the WebView
 * for server addresses and go to outside apps otherwise. Back walks the WebView history first.
 */
package com.welderio.valrato;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.core.AesCrypto;
import app.core.ApiClient;
import app.core.ReaderSettings;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class WebActivity extends BaseActivity {

    public WebView webView;
    /**
     * Launch URL from the intent. The link filter below reads it through WebActivity.this, because
     * its own url parameter hides this field.
     */
    public String url;
    /**
     * Set when the intent's FROM extra is "GCM". It lets the launch URL stay in the WebView even
     * when that URL is not on the server.
     */
    public boolean isFromGcm = false;

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) webView.goBack();
        else super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        int brightness_value = ReaderSettings.brightness;
        // Only values 1 to 255 are applied, and 0 or anything out of range keeps the system
        // brightness. For example, 128 gives 128 / 255.0f ≈ 0.50.
        if (brightness_value > 0 && brightness_value <= 255) {
            // 최대값 1.0 최소값 0
            Window w = getWindow();
            WindowManager.LayoutParams lp = getWindow().getAttributes();

            lp.screenBrightness = brightness_value / 255.0f;
            w.setAttributes(lp);
        }

        Intent i = getIntent();
        url = i.getStringExtra("URL");
        String title = i.getStringExtra("TITLE");
        String from = i.getStringExtra("FROM");
        if (null != from && from.equals("GCM")) isFromGcm = true;

        setTitle(title);

        webView = findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();

        // The setter exists only from API 26, so older devices keep their default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            settings.setSafeBrowsingEnabled(false);
        }
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);

        webView.setBackgroundColor(Color.BLACK);

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A null link keeps true and is left to the WebView. Otherwise only links starting
                // with the server address stay, which is a plain prefix test and looser than
                // isServerUrl.
                boolean isAddr = true;
                if (null != url) isAddr = url.startsWith(ApiClient.getServerAddress(WebActivity.this));
                if (isFromGcm && null != WebActivity.this.url && WebActivity.this.url.equals(url)) isAddr = true;
                if (isAddr) {
                    return false;
                } else {
                    // Returning true after handing the link to another app stops the WebView from
                    // loading it. If no app can open the link, the exception is dropped and the
                    // click does nothing.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        WebActivity.this.startActivity(intent);
                    } catch (android.content.ActivityNotFoundException e) {
                    }
                    return true;
                }
            }
        });

        // A null URL loads nothing, and a URL off the server loads with no extra headers.
        if (null != url && !isServerUrl(url)) {
            webView.loadUrl(url);
        } else if (null != url) {
            Map<String, String> extraHeaders = new HashMap<String, String>();
            extraHeaders.put("uid", ""+ ApiClient.getUserId(this));

            int versionCode = 0;
            try {
                versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
            }
            // For example, version code 12 on model "X" encrypts the string "12androidX".
            // versionCode stays 0 if the package lookup fails.
            String tempString = AesCrypto.encrypt(versionCode + "android" + android.os.Build.MODEL);

            extraHeaders.put("app_package_name", ""+getPackageName());
            extraHeaders.put("platform_version", ""+android.os.Build.VERSION.SDK_INT);
            extraHeaders.put("app_version", ""+versionCode);
            extraHeaders.put("connect_type", ""+"android");
            extraHeaders.put("model_name", ""+android.os.Build.MODEL);
            extraHeaders.put("temp_string", ""+tempString);
            try {
                extraHeaders.put("language", java.util.Locale.getDefault().getLanguage());
            } catch (Exception e) {
            }

            webView.loadUrl(url, extraHeaders);
        }
    }

    private boolean isServerUrl(String target) {
        String serverAddress = ApiClient.getServerAddress(this);
        if (null == serverAddress || null == target) return false;
        Uri server = Uri.parse(serverAddress);
        Uri uri = Uri.parse(target);
        if (null == server.getScheme() || null == server.getHost()) return false;
        return server.getScheme().equalsIgnoreCase(uri.getScheme())
                && server.getHost().equalsIgnoreCase(uri.getHost())
                && server.getPort() == uri.getPort();
    }
}
