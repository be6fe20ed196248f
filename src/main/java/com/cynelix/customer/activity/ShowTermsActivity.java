/*
 * Shows a terms page in a WebView, using the URL and title passed as intent extras. onCreate reads
 * the extras and adds a scheme if the URL has none, then mappingWidget sets up the toolbar,
 * configures the WebView and starts the load. A MyBrowser client and an inline chrome client drive
 * the progress bar during loads. The back key steps through page history before it leaves the
 * screen.
 */
package com.cynelix.customer.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.cynelix.customer.R;

public class ShowTermsActivity extends AppCompatActivity {

    RelativeLayout rlParent;
    WebView wvTerms;
    ProgressBar progressBar;
    Activity activity;
    Toolbar toolbar;
    String termsUrl;
    String termsTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_terms);
        activity = ShowTermsActivity.this;
        if (getIntent().hasExtra("termsUrl")) {
            termsUrl = getIntent().getStringExtra("termsUrl");
        }
        if (getIntent().hasExtra("termsTitle")) {
            termsTitle = getIntent().getStringExtra("termsTitle");
        }
        if (!termsUrl.startsWith("http")) {
            termsUrl = "https://" + termsUrl;
        }
        // This has to run after both extras are read, because it sets the toolbar title and loads
        // termsUrl.
        mappingWidget();
    }

    private void mappingWidget() {
        rlParent = findViewById(R.id.rlParent);
        wvTerms = findViewById(R.id.wvTerms);
        progressBar = findViewById(R.id.progressBar);
        toolbar = findViewById(R.id.toolbar);
        // The title is set before setSupportActionBar, so the action bar shows it from the start.
        toolbar.setTitle(termsTitle);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        WebSettings webSettings = wvTerms.getSettings();
        webSettings.setJavaScriptEnabled(true);
        wvTerms.getSettings().setLoadsImagesAutomatically(true);
        wvTerms.getSettings().setSupportZoom(true);
        wvTerms.getSettings().setBuiltInZoomControls(true);
        wvTerms.getSettings().setDisplayZoomControls(false);
        wvTerms.getSettings().setUseWideViewPort(true);
        wvTerms.getSettings().setLoadWithOverviewMode(true);
        wvTerms.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        wvTerms.getSettings().setDomStorageEnabled(true);
        // 8388608 bytes is 8 × 1024 × 1024, an 8 MiB app cache.
        wvTerms.getSettings().setAppCacheMaxSize(8388608L);
        wvTerms.getSettings().setAppCachePath(activity.getCacheDir().getPath());
        wvTerms.getSettings().setAllowFileAccess(true);
        wvTerms.getSettings().setAppCacheEnabled(true);
        // A cached copy is used even if it has expired, and the network is used only when nothing
        // is cached, so a terms page seen earlier may be shown stale.
        wvTerms.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        wvTerms.getSettings().setEnableSmoothTransition(true);
        // Hardware layers are used from KitKat onward, and older devices render in software.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            wvTerms.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            wvTerms.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        wvTerms.setWebChromeClient(new WebChromeClient() {
            // WebView reports progress from 0 to 100, and the bar shows it directly.
            public void onProgressChanged(WebView view, int progress) {
                progressBar.setProgress(progress);
            }
        });
        wvTerms.setWebViewClient(new MyBrowser());
        wvTerms.loadUrl(termsUrl);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView history; it falls through to the default behaviour only
        // when there is no earlier page.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && wvTerms.canGoBack()) {
            wvTerms.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private class MyBrowser extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
            super.onPageStarted(view, url, favicon);
        }

        /**
         * Loading the URL here and returning true keeps every followed link inside this WebView
         * instead of handing it to another app.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // The bar is hidden on error too, so a failed load does not leave it showing.
            progressBar.setVisibility(View.GONE);
            super.onReceivedError(view, request, error);
        }
    }
}
