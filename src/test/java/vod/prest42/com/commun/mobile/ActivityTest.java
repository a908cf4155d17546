/*
 * Tests mobile.Activity, which shows the portal site in the viewer WebView with the session key.
 * Each test calls the captured WebViewClient directly and reads what the shadow recorded: loaded
 * URLs, evaluated JavaScript, reload count and history. It covers adding the key to site links,
 * handing outside links to the system, the cast button on pages that carry a media id, back
 * navigation and recreation.
 */
package vod.prest42.com.commun.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vod.prest42.com.TestSupport.KCO;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import vod.prest42.com.R;
import vod.prest42.com.commun.MyApplication;

/** The portal in the phone's WebView (the WebView shadow does not fetch; its client is driven as a page would). */
@RunWith(RobolectricTestRunner.class)
public class ActivityTest {
    /**
     * Portal root from which every expected URL is built.
     */
    private static final String SITE = "https://vod-portal.example/";

    private ActivityController<Activity> controller;
    private WebView web;
    private ShadowWebView shadowWeb;
    private WebViewClient client;

    @Before
    public void openPortal() {
        MyApplication.session.saveKCO(KCO);
        controller = Robolectric.buildActivity(Activity.class).setup();
        web = controller.get().findViewById(R.id.viewer);
        shadowWeb = shadowOf(web);
        client = shadowWeb.getWebViewClient();
    }

    @Test
    public void portalOpensWithTheKeyAndSiteLinksCarryIt() {
        // The first load adds the key as the only query parameter, with ?KCO=.
        assertEquals(SITE + "?KCO=" + KCO, shadowWeb.getLastLoadedUrl());

        // A site link without the key is overridden and reloaded with &KCO= added after its own
        // query. Once it carries the key it is let through, so the override does not loop.
        assertTrue(client.shouldOverrideUrlLoading(web, SITE + "film/?idvods=1"));
        assertEquals(SITE + "film/?idvods=1&KCO=" + KCO, shadowWeb.getLastLoadedUrl());
        assertFalse(client.shouldOverrideUrlLoading(web, SITE + "film/?idvods=1&KCO=" + KCO));

        // Links off the site are overridden too, but open elsewhere through ACTION_VIEW instead of
        // the WebView.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://www.example.org/aide"));
        Intent outside = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://www.example.org/aide", outside.getDataString());
    }

    @Test
    public void sitePagesWithAMediaIdGetTheCastButton() {
        shadowWeb.performSuccessfulPageLoadClientCallbacks();
        // The root carries no media id, so no script is evaluated.
        client.shouldOverrideUrlLoading(web, SITE);
        // Idling is needed because the script evaluation is posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowWeb.getLastEvaluatedJavascript());

        // idchaine=2 marks a channel page. The injected script adds a 'Diffuser' button that calls
        // castUrl with id 2 and type CHAINE.
        client.shouldOverrideUrlLoading(web, SITE + "chaine/?idchaine=2");
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowWeb.getLastEvaluatedJavascript();
        assertTrue(js, js.contains("'Diffuser'") && js.contains("AndroidApp.castUrl(\"2\",'CHAINE')"));
    }

    @Test
    public void backWalksTheHistoryAndAReturnReloads() {
        // Returning to the activity reloads the page exactly once.
        controller.pause().resume();
        assertEquals(1, shadowWeb.getReloadInvocations());

        // With two history entries the first back goes to the previous page. With one left, back
        // finishes the activity.
        shadowWeb.pushEntryToHistory(SITE + "?KCO=" + KCO);
        shadowWeb.pushEntryToHistory(SITE + "film/?idvods=1&KCO=" + KCO);
        controller.get().onBackPressed();
        assertEquals(SITE + "?KCO=" + KCO, web.getUrl());
        assertFalse(controller.get().isFinishing());
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void aRecreatedPortalShowsTheSamePage() {
        shadowWeb.pushEntryToHistory(SITE + "film/?idvods=1&KCO=" + KCO);
        // After recreate the new WebView shows the last history URL, so the page is kept.
        controller.recreate();
        WebView recreated = controller.get().findViewById(R.id.viewer);
        assertEquals(SITE + "film/?idvods=1&KCO=" + KCO, recreated.getUrl());
    }
}
