/*
 * Shows a privacy text in a WebView, preferring the loaded config's text over the built-in string
 * resource.
 */
package com.symeza.squidcinemasmovies;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

/** The privacy screen (drawer item): the loaded config's privacy text, else the built-in one. */
public class PrivacyPolicyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String text = getString(R.string.gdpr_privacy_policy);
        // A null or empty beatItems means no config has loaded yet, so the resource text stays.
        if (AdLoaderActivity.beatItems != null && !AdLoaderActivity.beatItems.isEmpty()) {
            text = AdLoaderActivity.beatItems.get(0).getPrivacyPolicy();
        }
        WebView webView = new WebView(this);
        // The text is inserted as HTML into a body, with no base URL.
        webView.loadDataWithBaseURL(null, "<html><body>" + text + "</body></html>", "text/html", "utf-8", null);
        setContentView(webView);
    }
}
