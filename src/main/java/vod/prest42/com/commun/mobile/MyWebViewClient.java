/*
 * Records the URL of each page a WebView finishes loading: logs it, then stores it in the static
 * field Activity.urlact.
 */
package vod.prest42.com.commun.mobile;

import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MyWebViewClient extends WebViewClient
{
    @Override
    public void onPageFinished(WebView view, String urlact) {
        super.onPageFinished(view, urlact);

        Log.d("Current URL", "URL actuelle : " + urlact);

        Activity.urlact = urlact ;
    }
}
