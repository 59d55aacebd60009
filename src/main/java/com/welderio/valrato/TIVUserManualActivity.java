/*
 * Shows a help page in a landscape-locked web view with JavaScript enabled and, from API 26, safe
 * browsing off; a default WebViewClient keeps links inside the view. Only the locale equal to
 * Locale.KOREA, Korean language with country Korea, gets the Korean page. Every other locale,
 * including Korean with any other or no country, gets the default page.
 */
package com.welderio.valrato;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Locale;

public class TIVUserManualActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_manual);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        WebView view = (WebView) findViewById(R.id.web_view);
        view.setWebViewClient(new WebViewClient());
        if (Build.VERSION.SDK_INT >= 26) {
            view.getSettings().setSafeBrowsingEnabled(false);
        }
        view.getSettings().setJavaScriptEnabled(true);
        Locale current = getResources().getConfiguration().locale;
        if (current.equals(Locale.KOREA)) {
            view.loadUrl("https://manual.example/help/help_ko.html");
        } else {
            view.loadUrl("https://manual.example/help/help.html");
        }
    }
}
