/*
 * Displays one of two bundled HTML pages, chosen by the "view" intent extra, in a WebView given
 * the app accent colour and the device language. A value of 0, also the default when the extra is
 * absent, shows the privacy policy, and 1 shows the data disclosure. Any other value leaves the
 * layout with no page and no toolbar title.
 */
package com.renneza.spywaredetector.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.renneza.spywaredetector.R;

import app.scan.service.ActivityUtils;
import web.WebViewFactory;
import app.brivotra.ui.BaseActivity;

import java.util.Locale;

public class ActivityTerms extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firstlaunch_page2);
        int page = getIntent().getIntExtra("view", 0);
        switch (page) {
            case 0:
                loadPage("policy.html");
                ActivityUtils.ToolbarHelper.setup(this, getString(R.string.privacy_policy));
                break;
            case 1:
                loadPage("disclosure.html");
                ActivityUtils.ToolbarHelper.setup(this, getString(R.string.data_policy));
                break;
        }
    }

    public final void loadPage(String name) {
        try {
            // Masking drops the alpha byte so the colour prints as six hex digits; for example,
            // 0xFF3F51B5 becomes #3f51b5.
            String hex = String.format("#%06x", (0xFFFFFF & ContextCompat.getColor(this, R.color.colorAccent)));
            WebView webView = WebViewFactory.create(this, name, hex, Locale.getDefault().getLanguage());
            LinearLayout mainLayout = findViewById(R.id.main);
            mainLayout.addView(webView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
