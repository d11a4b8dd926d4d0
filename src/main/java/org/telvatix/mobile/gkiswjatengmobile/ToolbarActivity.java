/*
 * Base for detail screens: setToolbar installs the layout's toolbar as the action bar, with an up
 * arrow that acts as back. showHtml loads an HTML fragment into a WebView whose link taps go to
 * openLink, which hands the URL to another app.
 */
package org.telvatix.mobile.gkiswjatengmobile;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A detail screen with its own toolbar, whose home button goes back, and an HTML body whose links
 * open in the browser.
 */
public abstract class ToolbarActivity extends AppCompatActivity {

    /**
     * Call after setContentView, because the toolbar is looked up by id in the current layout.
     */
    protected void setToolbar(String title) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * With no app able to open the URL, the exception is caught and the tap does nothing.
     */
    protected void openLink(String url) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            // no app can open the link
        }
    }

    protected void showHtml(int webViewId, String body) {
        WebView webView = findViewById(webViewId);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                openLink(url);
                return true;
            }
        });
        // Wraps the fragment in a full document with black text at 150% line height, decoded as
        // UTF-8.
        webView.loadDataWithBaseURL("fake://not/needed", "<html><head><style type=\"text/css\">"
                + "body{color: #000;line-height: 150%;}</style></head><body>" + body
                + "</body></html>", "text/html;charset=UTF-8", "utf-8", "");
    }
}
