/*
 * Shows the address given in the go_url extra in the layout's WebView, with JavaScript enabled.
 */
package valderia.android.hanb.com.valderia;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebBasicActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_basic);

        WebView webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // links open inside this screen, not in a browser
        webView.setWebViewClient(new WebViewClient());
        // The client is set before loading, so links on the first page already open inside the
        // WebView.
        webView.loadUrl(getIntent().getStringExtra("go_url"));
    }
}
