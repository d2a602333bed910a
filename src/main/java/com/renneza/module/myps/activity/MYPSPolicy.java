/*
 * Shows the privacy policy from a bundled HTML asset in a WebView that is added to the screen's
 * layout. When a page finishes loading, injected JavaScript paints every link in the theme accent
 * color. Link taps are handed to the system as view intents instead of loading in the WebView. If
 * building or adding the view throws, the exception is printed and the screen stays without it.
 */
package com.renneza.module.myps.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.renneza.spywaredetector.R;

import app.scan.service.ActivityUtils.Utility;
import app.brivotra.ui.BaseActivity;
import app.brivotra.ui.LongClickConsumer;

public class MYPSPolicy extends BaseActivity {

    public WebView webView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myps_activity_policy);
        Utility.ToolbarUtility.setup(this, "Privacy Policy");
        try {
            // The accent color is masked to its low 24 bits to drop alpha, then formatted as
            // six-digit hex. For example, 0xFF112233 becomes "#112233".
            WebView policyView = loadPolicy(this, String.format("#%06x", ContextCompat.getColor(this, R.color.colorAccent) & 0xffffff));
            ((LinearLayout) findViewById(R.id.main)).addView(policyView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public WebView loadPolicy(Activity activity, final String colorHex) {
        webView = new WebView(activity.createConfigurationContext(new Configuration()));
        // Only the English asset is loaded, whatever the device locale.
        final String url = "file:///android_asset/en/myps_policy.html";
        webView.loadUrl(url);
        webView.setLongClickable(false);
        webView.setOnLongClickListener(LongClickConsumer.INSTANCE);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            @SuppressLint("ObsoleteSdkInt")
            public void onPageFinished(WebView view, String url) {
                // The script loops over every anchor element and sets its color. colorHex is
                // placed inside a quoted JavaScript string, so it must be a plain value like
                // "#112233".
                String javascriptOne = "javascript:(function() {var elements = document.getElementsByTagName('a');for (var i = 0; i < elements.length; i++) {";
                String javascriptTwo = String.format("elements[i].style.color = '%s';", colorHex);
                String javascriptThree = "}})()";
                String jsUrl = javascriptOne + javascriptTwo + javascriptThree;
                webView.evaluateJavascript(jsUrl, null);
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Every request is reported as handled, so the WebView never navigates itself.
                // When no app can view the URL, the tap only prints the exception.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(request.getUrl());
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            }

            @SuppressLint("ObsoleteSdkInt")
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The deprecated string overload keeps the default behavior. From API 24 on, the
                // request overload above is the one the WebView calls.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        return webView;
    }
}
