/*
 * Shows the privacy policy from a bundled HTML asset in a full-screen WebView. The title comes
 * from the "title" extra when that is non-empty; otherwise the layout's own text stays. A progress
 * bar is visible during loading. It is hidden once progress reaches 30, when the page finishes, or
 * when the older integer-code error callback fires.
 */
package com.evnevio.policy;

import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.telegram.messenger.R;

public class PolicyActivity extends AppCompatActivity
{
    private ProgressBar progressBar;
    private WebView webView;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        TextView titleText = findViewById(R.id.textTitle);
        final String title = getIntent().getStringExtra("title");
        final String urlData = getIntent().getStringExtra("link");
        if (title != null && title.length() > 0)
        {
            titleText.setText(title);
        }
        // White text is set unconditionally, so it applies to both the extra's title and the
        // layout's default text.
        titleText.setTextColor(Color.WHITE);
        ImageView imageViewBack = findViewById(R.id.imageButtonBack);

        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        webView = findViewById(R.id.webView2);
        // JavaScript, DOM storage and wide-viewport overview mode are enabled so the HTML page can
        // run its scripts and scale to the screen width.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(final WebView view, SslErrorHandler handler, SslError e) {
                super.onReceivedSslError(view, handler, e);
            }
        });
        webView.loadUrl("file:///android_asset/privacy_policy.html");
        progressBar = findViewById(R.id.myProgressBar);
        // Made visible before any progress callback arrives, so the bar shows from the moment the
        // load starts.
        progressBar.setVisibility(View.VISIBLE);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Hides the bar early instead of waiting for a full load. For example, progress 10
                // keeps the bar, while 30 or 45 hides it; later callbacks just set GONE again.
                if (newProgress >= 30) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });

        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                // Hides the bar again when the page finishes, covering loads where the progress
                // callbacks did not hide it.
                progressBar.setVisibility(View.GONE);
            }
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                // Only this integer-code overload hides the bar. The WebResourceRequest overload
                // above just delegates to super and leaves the bar as it is.
                super.onReceivedError(view, errorCode, description, failingUrl);
                progressBar.setVisibility(View.GONE);
            }
        });
    }

}
