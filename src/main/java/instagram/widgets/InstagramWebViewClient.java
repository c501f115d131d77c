package instagram.widgets;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import instagram.interfaces.InstagramAuthCallbackListener;

public class InstagramWebViewClient extends WebViewClient {

    public InstagramAuthCallbackListener authCallbackListener;

    public InstagramWebViewClient() {

    }

    public InstagramWebViewClient(InstagramAuthCallbackListener authCallbackListener) {
        this.authCallbackListener = authCallbackListener;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The listener returns true when it has consumed the URL.
        if (authCallbackListener.onRedirect(url)) {
            // The listener handled the redirect
        } else {
            // Allow the new url to be loaded in the web view
            view.loadUrl(url);
        }
        // This always returns true, so the WebView never loads anything on its own. Unhandled URLs
        // load only through the loadUrl call above.
        return true;

    }
}
