/*
 * Checks that a WebView driven by MyWebViewClient stores the address of a page it has finished
 * loading in the static Activity.urlact, which the assertion reads back after the load.
 */
package vod.prest42.com.commun.mobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A WebView using MyWebViewClient finishes a page; its URL is kept in Activity.urlact. */
@RunWith(RobolectricTestRunner.class)
public class MyWebViewClientTest {

    @Test
    public void finishedPageUrlIsKeptInUrlact() {
        WebView web = new WebView(RuntimeEnvironment.getApplication());
        web.setWebViewClient(new MyWebViewClient());
        // Without these shadow callbacks loadUrl would not call the client's page hooks, so urlact
        // would never be written.
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();

        web.loadUrl("https://vod-portal.example/serie/?idserie=1&KCO=x");
        // The client callbacks are posted to the main looper, so it is drained before urlact is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://vod-portal.example/serie/?idserie=1&KCO=x", Activity.urlact);
    }
}
