/*
 * Casts one video URL to a Cast receiver, then closes. launch puts the URL in the intent. onCreate
 * copies it into the static pendingUrl, sets up the route button so the user can pick a device,
 * and registers this activity for session events. When a session starts or resumes, or is already
 * connected at creation, castMedia loads the URL on the receiver and finishes the activity. A
 * failed, suspended or ended session shows a toast and finishes as well.
 */
package vod.prest42.com.difuse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.mediarouter.app.MediaRouteButton;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import vod.prest42.com.R;

public class CastManager extends FragmentActivity
        implements SessionManagerListener<CastSession> {

    private static final String EXTRA_VIDEO_URL = "extra_video_url";
    /**
     * Static, so the URL stays set until the next onCreate overwrites it, and the session
     * callbacks read it from here rather than from the intent. It is null when the intent carried
     * no extra, and then no callback casts anything.
     */
    private static String pendingUrl;

    private CastContext castContext;
    private MediaRouteButton mediaRouteButton;

    /**
     * Usable from any Context. The URL travels as the EXTRA_VIDEO_URL string extra and is read
     * back in onCreate.
     */
    public static void launch(Context ctx, String videoUrl) {
        Intent i = new Intent(ctx, CastManager.class);
        i.putExtra(EXTRA_VIDEO_URL, videoUrl);
        ctx.startActivity(i);
    }

    @Override protected void onCreate(Bundle saved) {
        super.onCreate(saved);
        setContentView(R.layout.activity_cast);
        pendingUrl = getIntent().getStringExtra(EXTRA_VIDEO_URL);

        castContext = CastContext.getSharedInstance(getApplicationContext());
        mediaRouteButton = findViewById(R.id.media_route_button);
        CastButtonFactory.setUpMediaRouteButton(this, mediaRouteButton);

        // The session manager belongs to the shared CastContext, which is created from the
        // application context and outlives this activity. That is why the removal in onDestroy
        // must match this registration.
        castContext.getSessionManager().addSessionManagerListener(this, CastSession.class);
        // A session already connected to a device starts or resumes nothing: cast on it now.
        CastSession session = castContext.getSessionManager().getCurrentCastSession();
        if (session != null && session.isConnected() && pendingUrl != null) castMedia(session, pendingUrl);
    }

    @Override protected void onDestroy() {
        castContext.getSessionManager().removeSessionManagerListener(this, CastSession.class);
        super.onDestroy();
    }

    /**
     * Ends the activity on both paths. getRemoteMediaClient can return null, and that case is
     * reported as no device available. The content type is fixed to video/mp4 whatever the URL
     * points to. finish() follows load() without waiting on the result that load returns.
     */
    private void castMedia(CastSession session, String url) {
        RemoteMediaClient client = session.getRemoteMediaClient();
        if (client == null) {
            Toast.makeText(this, "Aucun appareil disponible", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        MediaInfo mi = new MediaInfo.Builder(url).setContentType("video/mp4").build();
        MediaLoadRequestData ld = new MediaLoadRequestData.Builder().setMediaInfo(mi).build();
        client.load(ld);
        Toast.makeText(this, "Casting en cours…", Toast.LENGTH_SHORT).show();
        finish();
    }

    /* --- Callbacks interface ---- */

    @Override
    public void onSessionStarted(@NonNull CastSession session, @NonNull String sessionId) {
        // A started and a resumed session are handled the same way: the pending URL is cast if
        // there is one.
        if (pendingUrl != null) castMedia(session, pendingUrl);
    }
        @Override
    public void onSessionStartFailed(@NonNull CastSession session, int error) {
        // error is the numeric status code passed in by the Cast framework. Every failure callback
        // finishes the activity, so the user goes back to the previous screen.
        Toast.makeText(this, "Échec du démarrage de session: "+error,
                       Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onSessionResumed(@NonNull CastSession session, boolean wasSuspended) {
        if (pendingUrl != null) castMedia(session, pendingUrl);
    }

    @Override
    public void onSessionResumeFailed(@NonNull CastSession session, int error) {
        Toast.makeText(this, "Échec de la reprise de session: "+error,
                       Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onSessionSuspended(@NonNull CastSession session, int reason) {
        Toast.makeText(this, "Session suspendue: "+reason,
                       Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onSessionEnded(@NonNull CastSession session, int error) {
        Toast.makeText(this, "Session terminée",
                       Toast.LENGTH_SHORT).show();
        finish();
    }


    /* --- Non utilisés ----------------------------------------------------- */

    @Override public void onSessionStarting(@NonNull CastSession session) {}
    @Override public void onSessionResuming(@NonNull CastSession session, @NonNull String id) {}
    @Override public void onSessionEnding(@NonNull CastSession session) {}
}
