package vod.prest42.com.commun;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.AudioTrack;
import android.os.Looper;
import android.os.SystemClock;

import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.video.VideoFrameMetadataListener;
import androidx.media3.ui.PlayerView;

import android.view.View;
import android.widget.ImageView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

import vod.prest42.com.TestSupport;

/**
 * Playback under Robolectric for the player tests: the looper clock runs with real time while the
 * loaders fetch from the server stand-in, and the audio output plays at its sample rate.
 */
public final class Lecture {
    private Lecture() {}

    /** Idles the main looper and advances its clock with real time until the condition holds (20 s at most). */
    public static void jusqua(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("condition not reached in 20 s");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** The last stream of this kind that the video proxy served (https://vod.example/_test/streams). */
    public static JSONObject flux(String kind) {
        JSONArray all = TestSupport.control("streams").optJSONArray("streams");
        for (int i = all.length() - 1; i >= 0; i--) {
            if (kind.equals(all.optJSONObject(i).optString("kind"))) return all.optJSONObject(i);
        }
        return null;
    }

    /** The resource an ImageView shows. */
    public static int icone(View v) {
        return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
    }

    /** The player that the screen gave to its PlayerView. */
    public static ExoPlayer lecteur(Activity activity, int playerViewId) {
        return (ExoPlayer) ((PlayerView) activity.findViewById(playerViewId)).getPlayer();
    }

    /** The frame listener the screen installed (called by a video renderer for each frame). */
    public static VideoFrameMetadataListener ecouteurImages(ExoPlayer player) throws ReflectiveOperationException {
        java.lang.reflect.Field f = player.getClass().getDeclaredField("videoFrameMetadataListener");
        f.setAccessible(true);
        return (VideoFrameMetadataListener) f.get(player);
    }

    /**
     * Robolectric's AudioTrack reports every written frame as played at once, so a film would
     * reach its end in one step: here the playback head moves with the clock, as on a device.
     */
    @Implements(AudioTrack.class)
    public static class ShadowAudioTrackTempsReel extends ShadowAudioTrack {
        @RealObject private AudioTrack piste;
        private long joues;
        private long depuis = -1;

        @Implementation
        @Override
        protected void play() {
            super.play();
            depuis = SystemClock.uptimeMillis();
        }

        @Implementation
        protected void native_pause() {
            joues = tete();
            depuis = -1;
        }

        @Implementation
        protected void native_stop() {
            native_pause();
        }

        @Implementation
        @Override
        protected void flush() {
            super.flush();
            joues = 0;
            if (depuis >= 0) depuis = SystemClock.uptimeMillis();
        }

        @Implementation
        @Override
        protected int getPlaybackHeadPosition() {
            return (int) tete();
        }

        private long tete() {
            long t = joues + (depuis < 0 ? 0 : (SystemClock.uptimeMillis() - depuis) * piste.getSampleRate() / 1000);
            return Math.min(t, super.getPlaybackHeadPosition());
        }
    }
}
