/*
 * Full-screen player activity that streams the URL passed in the "urlvideoprive" extra through
 * Media3 ExoPlayer, using an HTTP data source with a fixed user agent and 30-second timeouts.
 * Three custom buttons rewind, toggle play and skip ahead by 10 seconds. A player listener swaps
 * the play icon and closes the activity on an error or at the end of playback. The player is
 * released at the end of playback, in onStop and in onDestroy, and each release sets the field to
 * null, so the null checks keep later clicks and callbacks away from a released player.
 */
package vod.prest42.com.prives;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.ui.PlayerView;

import vod.prest42.com.R;

public class PlayerPrive extends FragmentActivity implements View.OnClickListener {

    private PlayerView playerView;
    private ExoPlayer player;
    ImageView recul, play, avance;
    MediaItem mediaItem;
    long Ttotal = 0 ;
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exoplayer_prive);
        // Keeps the display from sleeping while the video plays without user input.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Intent intent = getIntent();
        String videoUrl = intent.getStringExtra("urlvideoprive");

        // Kept so the anonymous listeners below can finish the activity.
        activity = this ;

        playerView = findViewById(R.id.player_view_prive);
        initViews();

        playerView.setControllerVisibilityListener(new PlayerView.ControllerVisibilityListener() {
            @Override
            public void onVisibilityChanged(int visibility) {
                // When the controller hides, focus returns to play, so the next key press acts on
                // play-pause.
                if (visibility == View.GONE) {
                    // Je remets le focus sur play-pause
                    play.requestFocus();
                }
            }
        });

        DefaultHttpDataSource.Factory dataSourceFactory = new DefaultHttpDataSource.Factory();
        dataSourceFactory.setUserAgent("Mozilla/5.0 (platform; rv:gecko-version) Gecko/gecko-trail Firefox/firefox-version");
        dataSourceFactory.setConnectTimeoutMs(30000);
        dataSourceFactory.setReadTimeoutMs(30000);
        // Lets the source follow redirects that switch between http and https, which the default
        // factory refuses.
        dataSourceFactory.setAllowCrossProtocolRedirects(true);

        DefaultMediaSourceFactory mf = new DefaultMediaSourceFactory(dataSourceFactory);

        // The player is built with the custom factory so its requests use the user agent and
        // timeouts set above.
        player = new ExoPlayer.Builder(this).setMediaSourceFactory(mf).build();
        playerView.setPlayer(player);

        // Je déclare un Media Item
        mediaItem = MediaItem.fromUri(Uri.parse(videoUrl));

        player.setMediaItem(mediaItem);
        player.prepare();
        // Playback starts on its own as soon as enough is buffered.
        player.setPlayWhenReady(true);

        player.addListener(new Player.Listener() {
            @Override
            public void onIsPlayingChanged (boolean isPlaying) {
                if (isPlaying) {
                    play.setImageResource(R.drawable.btn_pause_selector);
                } else {
                    play.setImageResource(R.drawable.btn_play_selector);
                }
            }

            @Override
            public void onPlayerError(PlaybackException playbackException) {
                // A playback error, such as a failed network request, closes the player screen.
                activity.finish();
            }

            @Override
            public void onPlaybackStateChanged(int playbackState) {
                // Vérifier si l'état est ENDED
                if (playbackState == Player.STATE_ENDED) {
                    // La lecture est terminée
                    Log.d("ExoPlayerEvent", "Playback has ended.");
                    // The player is released and nulled here, so onStop and onDestroy skip a
                    // second release.
                    player.release();
                    player = null;
                    activity.finish();
                }
            }

        });
    }

    private void initViews() {
        recul = findViewById(R.id.exo_recul);
        play = findViewById(R.id.exo_play);
        avance = findViewById(R.id.exo_avance);

        // Each button gets this activity as its click handler and is made focusable so key
        // navigation can reach it.
        View[] views = {recul, play, avance};
        for (View view : views) {
            view.setOnClickListener(this);
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
        }

        play.requestFocus();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (player != null) {
            player.release();
            player = null;
        }
        System.out.println("ARRET DE ACTIViTY");
        // Leaving the screen, for example with Home, ends the activity instead of keeping it in
        // the background, and the player is already released by this point.
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public void onClick(View v) {

        // Clicks that arrive after the player has been released and nulled are ignored.
        if (player != null) {

            if (v.getId() == R.id.exo_recul) {
                Toast.makeText(this, "recul", Toast.LENGTH_SHORT).show();
                // Récupérer la position de lecture actuelle
                long currentPosition = player.getCurrentPosition();
                // Soustraire une valeur en ms (ici 10 s) à la position actuelle
                long newPosition = currentPosition -10000;
                // Effectuer le déplacement vers la nouvelle position
                player.seekTo(newPosition);
            }

            // Toggles on the player's current state; the icon is updated by onIsPlayingChanged,
            // not here.
            if (v.getId() == R.id.exo_play) {
                Toast.makeText(this, "play", Toast.LENGTH_SHORT).show();
                if (player.isPlaying()) {
                    player.pause();
                } else {
                    player.play();
                }
            }

            // Skipping ahead is only allowed inside the buffered range: at 50,000 ms with data
            // buffered to 55,000 ms, the target of 60,000 ms is refused with a toast and the
            // position stays the same.
            if (v.getId() == R.id.exo_avance) {
                // Récupérer la position de lecture actuelle
                long currentPosition = player.getCurrentPosition();
                // Ajouter une valeur en ms (ici 10 s) à la position actuelle
                long newPosition = currentPosition +10000;
                // Vérifier si la nouvelle position est inférieure à la position de vidéo chargée
                if (newPosition <= player.getBufferedPosition()) {
                    // Effectuer le déplacement vers la nouvelle position
                    player.seekTo(newPosition);
                } else {
                    // Gérer le cas où la vidéo n'est pas encore chargé à new position
                    Toast.makeText(this, "⏩ Impossible d'avancer plus, la vidéo n'est pas encore chargée", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases only if the end-of-playback handler or onStop has not already done it.
        if (player != null) player.release();
        player = null ;
        activity.finish();
    }
}
