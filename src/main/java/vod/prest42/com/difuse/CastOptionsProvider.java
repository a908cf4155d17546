/*
 * Builds the Cast framework options: a receiver application ID and a media notification with two
 * actions, toggle playback and stop casting. The class holds no state, and each call builds new
 * option objects.
 */
package vod.prest42.com.difuse;

import android.content.Context;

import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.MediaIntentReceiver;
import com.google.android.gms.cast.framework.media.NotificationOptions;

import java.util.List;

public class CastOptionsProvider implements OptionsProvider {
    @Override
    public CastOptions getCastOptions(Context context) {
        // The int array lists indices into the action list that are shown in the compact
        // notification. Here both are shown: index 0 is the playback toggle and index 1 is stop
        // casting.
        NotificationOptions notifOpts = new NotificationOptions.Builder()
            .setActions(
                List.of(
                    MediaIntentReceiver.ACTION_TOGGLE_PLAYBACK,
                    MediaIntentReceiver.ACTION_STOP_CASTING
                ),
                new int[] { 0, 1 }
            )
            .build();

        CastMediaOptions mediaOpts = new CastMediaOptions.Builder()
            .setNotificationOptions(notifOpts)
            .build();

        return new CastOptions.Builder()
            .setReceiverApplicationId("CC1AD845") 
            .setCastMediaOptions(mediaOpts)
            .build();
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        // Returns null, so no session providers are supplied beyond the Cast one.
        return null; 
    }
}
