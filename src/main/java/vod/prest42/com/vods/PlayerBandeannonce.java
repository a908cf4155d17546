package vod.prest42.com.vods;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.ui.PlayerView;

import vod.prest42.com.R;

/**
 * Full-screen trailer player. It plays the URL passed in the "urlbandeannonce" extra once, then
 * closes itself when playback ends, fails or the activity stops.
 */
public class PlayerBandeannonce extends FragmentActivity implements View.OnClickListener {


    private ExoPlayer player;
    private PlayerView playerView;
    private Activity activity;
    MediaItem mediaItem;
    ImageView debut,recul,play,avance,signal,favorit,vote;
    long time_act=0;
    long Ttotal=0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.exoplayer_prive);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Récupération de l'URL depuis l'Intent.
        String urlbandeannonce = getIntent().getStringExtra("urlbandeannonce");

        activity=this;

        playerView = findViewById(R.id.player_view_prive);
        initViews();

        playerView.setControllerVisibilityListener(new PlayerView.ControllerVisibilityListener() {
            @Override
            public void onVisibilityChanged(int visibility) {
                // When the controller hides, focus goes back to the play button, so the next
                // remote key press still lands on a control.
                if(visibility==View.GONE)
                    play.requestFocus();
            }
        });


        DefaultHttpDataSource.Factory dataSourceFactory = new DefaultHttpDataSource.Factory();
        dataSourceFactory.setUserAgent("Mozilla/5.0 (platform; rv:gecko-version) Gecko/gecko-trail Firefox/firefox-version");
        dataSourceFactory.setConnectTimeoutMs(30_000); // 30 secondes
        dataSourceFactory.setReadTimeoutMs(30_000);    // 30 secondes
        // Cross-protocol redirects are allowed, so an http URL that redirects to https (or the
        // reverse) still loads.
        dataSourceFactory.setAllowCrossProtocolRedirects(true);

        // Créer un LoadControl avec des durées de buffer personnalisées
        DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                .setBufferDurationsMs(
                        64 * 1000, // Buffer minimum
                        256 * 1000, // Buffer maximal
                        1500,  // Temps pour commencer la lecture après un seek
                        2500   // Temps pour recommencer à lire après une interruption
                )
                .build();

        // The load control above keeps 64 to 256 s buffered ahead. Playback starts once 1.5 s is
        // buffered, or 2.5 s after a rebuffer.
        player = new ExoPlayer.Builder(this)
                .setLoadControl(loadControl)
                .setMediaSourceFactory(new DefaultMediaSourceFactory(dataSourceFactory))
                .build();
        playerView.setPlayer(player);

        // The intent must carry "urlbandeannonce". The value is parsed with no null check.
        mediaItem = MediaItem.fromUri(Uri.parse(urlbandeannonce));
        player.setMediaItem(mediaItem);
        player.prepare();
        player.setPlayWhenReady(true);

        // Écouteur pour l'état du player
        player.addListener(new Player.Listener() {
            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                if (isPlaying) {
                    play.setImageResource(R.drawable.btn_pause_selector);
                } else {
                    play.setImageResource(R.drawable.btn_play_selector);
                }
            }
            @Override
            public void onPlayerError(PlaybackException e) {
                // Any playback error closes the activity; there is no retry.
                activity.finish();
            }

            @Override
            public void onPlaybackStateChanged(int state) {
                if (state == Player.STATE_ENDED) {
                    Log.d("ExoPlayerEvent", "Playback has ended.");
                    // The player is released and nulled here, so onStop and onDestroy skip a
                    // second release and onClick ignores further clicks.
                    player.release();
                    player=null;
                    activity.finish();
                }
            }
        });
    }

    /**
     * Only recul, play and avance are looked up and wired here. They are made focusable in touch
     * mode too, so D-pad navigation reaches them.
     */
    private void initViews() {
        recul=findViewById(R.id.exo_recul);
        play=findViewById(R.id.exo_play);
        avance=findViewById(R.id.exo_avance);

        View[] viewsToSetOnClickListener = new View[]{recul, play, avance};

        for (View view : viewsToSetOnClickListener) {
            view.setOnClickListener(this);
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
        }
    }

    /**
     * Leaving the screen always ends the trailer: the player is released and the activity
     * finished, so it never resumes.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Libérez les ressources du player
        if (player != null) {
            player.release();
            player = null;
        }
        System.out.println("ARRET DE ACTIViTY");
        if(activity!=null){
            activity.finish();
        }
    }
    @Override
    public void onClick(View v) {
        if (player != null) {

            if (v.getId() == R.id.exo_recul) {
                Toast.makeText(this, "recul", Toast.LENGTH_SHORT).show();
                player.seekTo(player.getCurrentPosition() - 10_000);
            }
            if (v.getId() == R.id.exo_play) {
                Toast.makeText(this, "play", Toast.LENGTH_SHORT).show();
                if (player.isPlaying()) {
                    player.pause();

                } else {
                    player.play();
                }
            }
            if (v.getId() == R.id.exo_avance) {
                // Calculez le temps cible
                long targetTime = player.getCurrentPosition() + 10_000;

                // Récupérez la position jusqu'à laquelle la vidéo a été bufferisée
                long bufferedPosition = player.getBufferedPosition();

                // Récupérez la durée totale de la vidéo
                long duration = player.getDuration();

                // While the duration is unknown, getDuration() returns C.TIME_UNSET and there is
                // no end to seek to. Otherwise, at 95 s of a 100 s video the target 105 s seeks to
                // 99.9 s. Forward seeks stay inside buffered data: at 30 s with the buffer at 38 s,
                // the 40 s target is refused with a toast.
                if (duration != C.TIME_UNSET && targetTime >= duration) {
                    // Si le temps cible dépasse la fin, se positionner à la fin de la vidéo
                    player.seekTo(Math.max(0, duration - 100)); // Léger décalage avant la fin
                } else if (targetTime <= bufferedPosition) {
                    // Si le temps cible est bufferisé, avancer
                    player.seekTo(targetTime);
                } else {
                    // Si le temps cible dépasse le buffer, afficher un message
                    Toast.makeText(this, "⏩ Impossible d'avancer plus, la vidéo n'est pas encore chargée", Toast.LENGTH_SHORT).show();
                }
            }

        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The player may already have been released and nulled by onStop or at STATE_ENDED, so the
        // null check is needed.
        if (player!= null) {
            player.release();
        }
        player=null;
        activity.finish();

    }
}
