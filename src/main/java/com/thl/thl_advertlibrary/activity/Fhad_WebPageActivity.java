/*
 * Hosts a single WebView for a url and title passed in the intent by openActivity. onCreate wires
 * the back view to finish, enables JavaScript and DOM storage, and keeps navigation inside the
 * view with a plain WebViewClient. It also mirrors load progress in the bar, hiding the bar at
 * 100. The WebView is destroyed together with the activity.
 */
package com.thl.thl_advertlibrary.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.thl.thl_advertlibrary.R;

/**
 * Shows a web page under a title bar; back steps through the page history before leaving.
 */
public class Fhad_WebPageActivity extends AppCompatActivity {
    private static final String KEY_URL = "fhad_url";
    private static final String KEY_TITLE = "fhad_title";

    private WebView webView;
    private ProgressBar progressBar;

    public static void openActivity(Context context, String url, String title) {
        Intent intent = new Intent(context, Fhad_WebPageActivity.class);
        intent.putExtra(KEY_URL, url);
        intent.putExtra(KEY_TITLE, title);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK, otherwise startActivity throws.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fhad_activity_web_page);
        TextView tvTitle = findViewById(R.id.fhad_tv_title);
        progressBar = findViewById(R.id.fhad_progress);
        webView = findViewById(R.id.fhad_webview);
        findViewById(R.id.fhad_tv_back).setOnClickListener(v -> finish());

        tvTitle.setText(getIntent().getStringExtra(KEY_TITLE));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Without a WebViewClient, link taps would hand the url to an outside browser instead of
        // loading it here.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // Progress runs from 0 to 100, so the bar appears again whenever a new load
                // reports less than 100.
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }
        });
        String url = getIntent().getStringExtra(KEY_URL);
        // A missing url extra leaves a blank page under the title.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // Only the system back key goes through page history; the title bar's back view calls
        // finish directly.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
