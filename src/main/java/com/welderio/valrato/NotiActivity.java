/*
 * Shows the web page named by the NOTI_URL extra and lets the user tick a "don't show again" box
 * before leaving. The checkbox listener records the choice in saveChecked. The close button and
 * the back key both return the same URL as SAVE_NOTI_URL with RESULT_OK, but only when the box is
 * ticked. Otherwise no result is set, and the caller gets the default RESULT_CANCELED.
 */
package com.welderio.valrato;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.app.Activity;

public class NotiActivity extends BaseActivity {
    public boolean saveChecked = false;
    public String notiUrl = null;

    /**
     * Static so the anonymous click listener can share it. It must run before finish(), because
     * the result goes to the caller when the activity finishes.
     */
    public static void setResultWithUrl(NotiActivity activity) {
        if (activity.saveChecked) {
            Intent result = new Intent();
            result.putExtra("SAVE_NOTI_URL", activity.notiUrl);
            activity.setResult(Activity.RESULT_OK, result);
        }
    }

    @Override
    public void onBackPressed() {
        if (this.saveChecked) {
            Intent result = new Intent();
            result.putExtra("SAVE_NOTI_URL", this.notiUrl);
            setResult(RESULT_OK, result);
        }
        // setResult has to come first, since super.onBackPressed() finishes the activity and
        // delivers whatever result is set at that moment.
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_noti);
        this.notiUrl = getIntent().getStringExtra("NOTI_URL");
        WebView webView = (WebView) findViewById(R.id.web_view_2);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an outside browser.
        webView.setWebViewClient(new WebViewClient());
        WebSettings settings = webView.getSettings();
        if (Build.VERSION.SDK_INT >= 26) {
            settings.setSafeBrowsingEnabled(false);
        }
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        // Loads after the settings above, so the page starts with JavaScript and DOM storage
        // already on. A missing extra leaves notiUrl null.
        webView.loadUrl(this.notiUrl);
        ((CheckBox) findViewById(R.id.dont_show_again_check)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                NotiActivity.this.saveChecked = isChecked;
            }
        });
        ((Button) findViewById(R.id.close_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotiActivity.setResultWithUrl(NotiActivity.this);
                NotiActivity.this.finish();
            }
        });
    }
}
