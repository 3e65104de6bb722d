/*
 * Loads the bundled terms-of-use HTML from the app assets into a WebView, hides the menu, and
 * tracks the screen only on first creation, not on recreation.
 */
package nz.co.qv.app.ui.options;

import android.os.Bundle;
import android.webkit.WebView;

import nz.co.qv.app.R;

import app.property.Analytics;
import app.property.BaseActivity;

public class TermsConditionsActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);

        final WebView webView = (WebView) findViewById(R.id.webview);
        webView.loadUrl("file:///android_asset/terms_use.html");

        if (savedInstanceState == null) {
            Analytics.INSTANCE.trackScreen(Analytics.AnalyticsEvent.TERMS_OF_USE);
        }
    }

    @Override
    protected boolean hasMenu() {
        return false;
    }

}
