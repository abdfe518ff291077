package app.dialog;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.melrevan.up7723.tools.Constants;

public final class WebPageHelper {

  /**
   * Fills container with a WebView that keeps links inside it and loads the app's page.
   */
  public void attach(Context context, FrameLayout container, View root) {
    WebView webView = new WebView(context);
    // A plain WebViewClient makes clicked links load inside this WebView instead of being handed
    // to another app.
    webView.setWebViewClient(new WebViewClient());
    container.addView(webView, new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    webView.loadUrl(Constants.PAGE_URL);
  }
}
