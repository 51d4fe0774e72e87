/*
 * Builds a full-screen WebView in code and loads the url taken from the Serializable intent extra.
 */
package com.elnoren.mobile.webapp.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elnoren.mobile.webapp.WebViewerParams;

/** Shows the web page of its "webViewerParams" extra. */
public class WebAppViewerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent must carry this extra, since params is dereferenced without a null check.
        WebViewerParams params = (WebViewerParams) getIntent().getSerializableExtra("webViewerParams");
        WebView webView = new WebView(this);
        // A plain WebViewClient keeps link clicks inside this WebView instead of handing them to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(params.getUrl());
    }
}
