/*
 * Builds its whole layout in code: a horizontal bar holding the close button and the title, above
 * a WebView that takes all the remaining height. The WebView field links onCreate to
 * onBackPressed, which walks back through the page history before leaving the screen.
 */
package lansavan.cd.sdk.webview;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows the page of the extra "my_webview_url" under the title of "my_webview_title"; back goes
 * back in the page's history, or closes the screen; the close button closes it.
 */
public class MyWebViewActivity extends Activity {
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("my_webview_url");
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        Button close = new Button(this);
        close.setText("Close");
        // Closes the screen at once, whatever page history there is.
        close.setOnClickListener(v -> finish());
        TextView title = new TextView(this);
        title.setText(getIntent().getStringExtra("my_webview_title"));
        title.setTextSize(18);
        bar.addView(close);
        bar.addView(title);

        mWebView = new WebView(this);
        // Setting a WebViewClient makes links load inside this WebView instead of being handed to
        // another app.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl(url);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(bar);
        // A height of 0 with weight 1 gives the WebView all the height the bar leaves.
        root.addView(mWebView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    @Override
    public void onBackPressed() {
        // mWebView is null only before onCreate has run.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
