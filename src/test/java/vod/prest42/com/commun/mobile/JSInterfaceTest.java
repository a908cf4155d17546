/*
 * Calls the AndroidApp interface that the portal registers on its WebView and checks the resulting
 * requests and screens. favTog and signal post to the server and change the stored user. player
 * starts UniversalPlayerActivity only when the JSON has a type. castUrl asks for a token and then
 * offers a dialog whose first item starts CastManager with a URL that answers. A refused token
 * opens nothing. Each test resets the server state and saves the key first.
 */
package vod.prest42.com.commun.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vod.prest42.com.TestSupport.KCO;
import static vod.prest42.com.TestSupport.control;
import static vod.prest42.com.TestSupport.requests;
import static vod.prest42.com.TestSupport.waitFor;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.net.HttpURLConnection;
import java.net.URL;

import vod.prest42.com.R;
import vod.prest42.com.commun.MyApplication;
import vod.prest42.com.commun.UniversalPlayerActivity;
import vod.prest42.com.difuse.CastManager;

/** The AndroidApp bridge that mobile.Activity gives the portal's pages, called as their buttons call it. */
@RunWith(RobolectricTestRunner.class)
public class JSInterfaceTest {
    private Activity portal;
    private JSInterface androidApp;

    @Before
    public void openPortal() {
        control("reset");
        MyApplication.session.saveKCO(KCO);
        portal = Robolectric.setupActivity(Activity.class);
        // The interface is read back from the WebView shadow under the name pages use, so the test
        // calls the very instance given to the pages.
        androidApp = (JSInterface) shadowOf((WebView) portal.findViewById(R.id.viewer)).getJavascriptInterface("AndroidApp");
    }

    @Test
    public void favTogAndSignalPostToTheServer() throws Exception {
        androidApp.favTog("3", "add", "VOD");
        androidApp.signal("3");
        // Both calls complete in the background, and the wait holds until each endpoint has been
        // hit once.
        waitFor(() -> requests("favoris").length() == 1 && requests("signalevod").length() == 1);

        JSONObject alice = control("user?key=" + KCO);
        assertTrue(alice.getJSONObject("favoris").getJSONArray("VOD").toString().contains("3"));
        // reports holds the reported id 3 as a number.
        assertEquals("[3]", alice.getJSONArray("reports").toString());
    }

    @Test
    public void playerOpensTheUniversalPlayerOnlyWithAType() {
        // Without a type in the JSON nothing is started, even with idvods and time present.
        androidApp.player("{\"idvods\":\"3\",\"time\":0}");
        assertNull(shadowOf(portal).getNextStartedActivity());

        // idvods becomes MEDIA_ID and time 95 becomes START_TIME 95 unchanged.
        androidApp.player("{\"type\":\"VOD\",\"idvods\":\"3\",\"time\":95}");
        Intent player = shadowOf(portal).getNextStartedActivity();
        assertEquals(UniversalPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("VOD", player.getStringExtra("MEDIA_TYPE"));
        assertEquals("3", player.getStringExtra("MEDIA_ID"));
        assertEquals(95L, player.getLongExtra("START_TIME", -1));
    }

    @Test
    public void castUrlOffersTheSecuredUrlToChromecastOrDlna() throws Exception {
        androidApp.castUrl("1", "VOD");
        // The dialog only appears after the generate-token answer, so the first request's body can
        // be read now.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        JSONObject asked = new JSONObject(requests("generate-token").getJSONObject(0).getString("body"));
        assertEquals("1", asked.getString("id"));
        assertEquals("VOD", asked.getString("type"));

        // Item 0 of the offered choices starts CastManager.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent cast = shadowOf(portal).getNextStartedActivity();
        assertEquals(CastManager.class.getName(), cast.getComponent().getClassName());
        String url = cast.getStringExtra("extra_video_url");
        // The URL handed on is fetched for real and must answer 200.
        assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
    }

    @Test
    public void castUrlRefusedOpensNothing() throws Exception {
        // An unknown key makes the token answer success=false, which is only logged.
        MyApplication.session.saveKCO("KCO-INCONNU");
        androidApp.castUrl("1", "VOD");
        waitFor(() -> ShadowLog.getLogsForTag("JSInterface").stream().anyMatch(l -> "L'API a répondu success=false.".equals(l.msg)));
        // Exactly one token request was made for the refused call.
        assertEquals(1, requests("generate-token").length());
        // Idling first lets any queued dialog appear before checking that none exists.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void castUrlThroughTheBridgeMadeWithoutWebViewOffersTheUrlToo() {
        // A bridge built from the activity alone, not taken from the WebView, still reaches the
        // dialog.
        new JSInterface(portal).castUrl("1", "VOD");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
    }
}
