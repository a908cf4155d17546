/*
 * Tests the DLNA choice, item 1 of DifuseManager's dialog, end to end. The system property
 * ssdp.adresse aims discovery at localhost. There a DlnaRenderer opened by the test answers and
 * records each action it receives as a header and body pair. One test expects SetAVTransportURI
 * with the escaped URL followed by Play. The other runs with no renderer and expects the not-found
 * toast. Results come asynchronously, so both tests wait on the toast text.
 */
package vod.prest42.com.difuse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vod.prest42.com.TestSupport.KCO;
import static vod.prest42.com.TestSupport.waitFor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import vod.prest42.com.commun.MyApplication;
import vod.prest42.com.commun.mobile.Activity;

/** "DLNA" chosen in DifuseManager's dialog; the SSDP search goes to this machine (ssdp.adresse). */
@RunWith(RobolectricTestRunner.class)
public class DlnaManagerTest {
    /**
     * The ampersand lets the test check that the URL is escaped as &amp; inside the XML body.
     */
    private static final String URL = "https://cloud.videoproxy.example/stream/abc123?KCO=x&t=1";

    private Activity portal;

    @Before
    public void openPortal() {
        // Set before each test, so the test with no renderer also searches only this machine.
        System.setProperty("ssdp.adresse", "localhost");
        MyApplication.session.saveKCO(KCO);
        portal = Robolectric.setupActivity(Activity.class);
    }

    @Test
    public void theRendererFoundBySsdpGetsTheUrlThenPlay() throws Exception {
        // The renderer is closed when the test ends, so it stops answering before the next test.
        try (DlnaRenderer renderer = new DlnaRenderer()) {
            DifuseManager.lance(portal, URL);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
            waitFor(() -> "Lecture DLNA démarrée".equals(ShadowToast.getTextOfLatestToast()));

            // Exactly two actions, in order. Entry [0] is the quoted SOAPAction header value and
            // [1] the request body.
            assertEquals(2, renderer.actions.size());
            assertEquals("\"urn:schemas-upnp-org:service:AVTransport:1#SetAVTransportURI\"", renderer.actions.get(0)[0]);
            assertTrue(renderer.actions.get(0)[1].contains("<CurrentURI>https://cloud.videoproxy.example/stream/abc123?KCO=x&amp;t=1</CurrentURI>"));
            assertEquals("\"urn:schemas-upnp-org:service:AVTransport:1#Play\"", renderer.actions.get(1)[0]);
            // Only the first request carries the URI. Play is sent without it.
            assertFalse(renderer.actions.get(1)[1].contains("CurrentURI"));
        }
    }

    @Test
    public void withoutRendererNothingIsFound() {
        // No renderer is running, so discovery must end with the not-found toast.
        DifuseManager.lance(portal, URL);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitFor(() -> "Aucun appareil DLNA trouvé".equals(ShadowToast.getTextOfLatestToast()));
    }
}
