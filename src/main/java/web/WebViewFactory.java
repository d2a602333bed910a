/*
 * Creates a WebView that shows a bundled HTML asset, recolours its links once the page has loaded,
 * and hands every navigation to another app instead of loading it in place. create picks the
 * folder, loads the page, attaches the client and turns JavaScript on. The link colour comes from
 * a script run in onPageFinished, so it depends on JavaScript being enabled.
 */
package web;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.brivotra.ui.LongClickConsumer;

import java.util.Arrays;

/**
 * Builds the WebView of a page from the assets, as MYPSPolicy does: links take the given colour
 * and open outside the view. The page is read from the folder of the language, else from "en".
 */
public class WebViewFactory {

    public static WebView create(final Activity activity, String name, final String colorHex, String language) {
        WebView webView = new WebView(activity.createConfigurationContext(new Configuration()));
        String folder = "en";
        try {
            // Any exception while listing the language folder leaves en in place. For example,
            // language de loads the page from de when that folder holds it, and from en otherwise.
            if (Arrays.asList(activity.getAssets().list(language)).contains(name)) folder = language;
        } catch (Exception ignored) {
        }
        webView.loadUrl("file:///android_asset/" + folder + "/" + name);
        webView.setLongClickable(false);
        webView.setOnLongClickListener(LongClickConsumer.INSTANCE);
        // Transparent so the hosting screen's background shows behind the page.
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                view.evaluateJavascript("javascript:(function() {var elements = document.getElementsByTagName('a');for (var i = 0; i < elements.length; i++) {"
                        + String.format("elements[i].style.color = '%s';", colorHex) + "}})()", null);
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, request.getUrl()));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                // Returning true keeps the WebView from loading the target itself; when no app
                // handles the intent, the stack trace is printed and nothing opens.
                return true;
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        return webView;
    }
}
