/*
 * Tests CastManager, the activity that DifuseManager starts when item 0 of its choice dialog is
 * picked. The first test follows the path from DifuseManager.lance to a started session and checks
 * the media loaded on the remote client. The second calls each session-listener callback on a
 * fresh CastManager and checks the toast. The third connects a session before the activity exists,
 * so the URL goes out when the activity is created. Every test ends with the activity finishing.
 */
package vod.prest42.com.difuse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vod.prest42.com.TestSupport.KCO;

import android.content.Intent;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.Consumer;

import vod.prest42.com.commun.MyApplication;
import vod.prest42.com.commun.mobile.Activity;

/** "Chromecast" chosen in DifuseManager's dialog; the cast stand-in plays the device. */
@RunWith(RobolectricTestRunner.class)
public class CastManagerTest {
    /**
     * The assertions compare the loaded content id with this exact string.
     */
    private static final String URL = "https://cloud.videoproxy.example/stream/abc123";

    @Test
    public void aStartedSessionPlaysTheUrlAndCloses() {
        MyApplication.session.saveKCO(KCO);
        Activity portal = Robolectric.setupActivity(Activity.class);
        // lance shows the choice dialog. Picking item 0 starts CastManager, which is then built
        // from that started intent so it gets whatever lance put in it.
        DifuseManager.lance(portal, URL);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        CastManager cast = Robolectric.buildActivity(CastManager.class, shadowOf(portal).getNextStartedActivity()).setup().get();

        // Starting the session after setup makes CastManager's listener load the URL, show the
        // toast and finish.
        CastSession session = CastContext.getSharedInstance(cast).getSessionManager().startSession();
        assertEquals(URL, session.getRemoteMediaClient().getLoadRequest().getMediaInfo().getContentId());
        assertEquals("Casting en cours…", ShadowToast.getTextOfLatestToast());
        assertTrue(cast.isFinishing());
    }

    @Test
    public void failedOrEndedSessionsToastAndClose() {
        CastSession session = new CastSession();
        // Each callback is paired by index with the toast it must show. The code passed in is
        // repeated in the toast text.
        List<Consumer<CastManager>> callbacks = List.of(c -> c.onSessionStartFailed(session, 2100),
                c -> c.onSessionResumeFailed(session, 2101), c -> c.onSessionSuspended(session, 1), c -> c.onSessionEnded(session, 0));
        String[] toasts = {"Échec du démarrage de session: 2100", "Échec de la reprise de session: 2101", "Session suspendue: 1", "Session terminée"};
        for (int i = 0; i < toasts.length; i++) {
            // A new activity for each callback, because each callback finishes the activity it is
            // called on.
            CastManager cast = Robolectric.buildActivity(CastManager.class).setup().get();
            callbacks.get(i).accept(cast);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            assertTrue(cast.isFinishing());
        }
    }

    @Test
    public void aSessionAlreadyConnectedPlaysTheUrlAtOnce() {
        // The session is already connected before CastManager is created, so it must load the URL
        // during setup without waiting for a listener callback.
        CastSession session = CastContext.getSharedInstance(RuntimeEnvironment.getApplication()).getSessionManager().startSession();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CastManager.class).putExtra("extra_video_url", URL);
        CastManager cast = Robolectric.buildActivity(CastManager.class, intent).setup().get();
        assertEquals(URL, session.getRemoteMediaClient().getLoadRequest().getMediaInfo().getContentId());
        assertTrue(cast.isFinishing());
    }
}
