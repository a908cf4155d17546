package vod.prest42.com.chaines;

import android.app.Activity;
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

import java.util.Collections;

import vod.prest42.com.R;

/**
 * Full-screen player for the one stream whose address arrives in the "urlvideochaine" extra. An
 * error, the end of the stream, or leaving the screen closes it.
 */
public class PlayerChaine extends FragmentActivity implements View.OnClickListener  {

    private ExoPlayer player;
    private Activity activity;
    MediaItem mediaItem;

    private PlayerView playerView;

    long time_act = 0 ;
    long Ttotal = 0  ;

    ImageView recul ;
    ImageView play;
    ImageView avance ;
    ImageView debut;
    ImageView vote;
    ImageView signal;
    ImageView favorit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exoplayer_prive );

        //pour empecher l'ecran de s'eteinre
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        String url = getIntent().getStringExtra("urlvideochaine");
        Log.d("PlayerChaine_Debug", "URL reçue pour la lecture : " + url);

        activity = PlayerChaine.this;

        playerView = findViewById(R.id.player_view_prive);

        initViews();

        //quand le controleur est masqué le curseur passe sur le bouton play
        playerView.setControllerVisibilityListener(new PlayerView.ControllerVisibilityListener() {
            @Override
            public void onVisibilityChanged(int visibility) {
                // Once the controller hides, focus goes back to play so the next key press goes to
                // a known button.
                if (visibility == View.GONE)
                {
                    play.requestFocus() ;
                }
            }
        });

        // Configuration du DefaultHttpDataSourceFactory avec un User-Agent
        DefaultHttpDataSource.Factory dataSourceFactory = new DefaultHttpDataSource.Factory();

        // Requests go out with a desktop browser User-Agent instead of the library default.
        String userAgent = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/108.0.0.0 Safari/537.36";
        dataSourceFactory.setUserAgent(userAgent);

        //  Timeout de 30 secondes pour la connexion
        dataSourceFactory.setConnectTimeoutMs(30000);

        //  Timeout de 30 secondes pour la lecture des données
        dataSourceFactory.setReadTimeoutMs(30000);

        //  Autoriser les redirections cross-protocol (ex: de HTTPS vers HTTP)
        dataSourceFactory.setAllowCrossProtocolRedirects(true);

        // Extraire le host de l'URL et l'utiliser comme Referer
        try
        {
            Uri uri = Uri.parse(url);
            String referer = uri.getScheme() + "://" + uri.getHost() + "/";

            // singletonMap holds just this one header. It becomes the default for every request
            // this factory makes, for the playlist and the segments alike.
            java.util.Map<String, String> headers = Collections.singletonMap("Referer", referer);
            dataSourceFactory.setDefaultRequestProperties(headers);

            Log.d("PlayerChaine", "Referer ajouté : " + referer);
        }
        catch (Exception e)
        {
            // A parse failure only drops the header, and player setup continues without it.
            Log.e("PlayerChaine", "Impossible de créer le Referer depuis l'URL", e);
        }

        //avec protection du referer
        DefaultMediaSourceFactory mediaSourceFactory = new DefaultMediaSourceFactory(dataSourceFactory);
        // The player must use this factory, or the User-Agent, timeouts and Referer above would
        // not apply.
        player = new ExoPlayer.Builder(this)
                .setMediaSourceFactory(mediaSourceFactory)
                .build();

        // Associer le lecteur ExoPlayer à la vue
        playerView.setPlayer(player);
        // Construire une instance de MediaItem pour l'URI
        Uri uri = Uri.parse(url);
        mediaItem = MediaItem.fromUri(url);

        // Forcer le type MIME HLS
        MediaItem.Builder builder = mediaItem.buildUpon();
        // Every address is treated as an HLS playlist, whatever its extension. A stream in another
        // format fails to prepare, and onPlayerError then closes the screen.
        builder.setMimeType("application/x-mpegURL");
        mediaItem = builder.build();

        // Préparez le contenu à lire
        player.setMediaItem(mediaItem);
        player.prepare();
        // Playback starts on its own as soon as enough is buffered.
        player.setPlayWhenReady(true);

        // Ajouter un écouteur pour détecter la fin de la lecture
        player.addListener(new Player.Listener()
        {
            @Override
            public void onIsPlayingChanged(boolean isPlaying)
            {
                if (isPlaying)
                {
                    // The icon shows the action the button now performs: pause while playing, play
                    // otherwise.
                    play.setImageResource(R.drawable.btn_pause_selector);
                }
                else
                {
                    play.setImageResource(R.drawable.btn_play_selector);
                }
            }

            // Any playback error ends the activity. Nothing is retried and no message is shown.
            @Override
            public void onPlayerError(PlaybackException playbackException)
            {
                //ferme le player
                activity.finish();
            }

            @Override
            public void onPlaybackStateChanged(int state)
            {
                if (state == Player.STATE_ENDED)
                {
                    // La lecture est terminée
                    Log.d("ExoPlayerEvent", "Playback has ended.");

                    //ferme le player
                    player.release();
                    // Cleared so that onClick, onStop and onDestroy skip the released player.
                    player  = null ;
                    activity.finish();
                }
            }
        });
    }

    private void initViews()
    {
        recul = findViewById(R.id.exo_recul);
        play = findViewById(R.id.exo_play);
        avance = findViewById(R.id.exo_avance);

        // Ajouter l'écouteur de clic pour chaque bouton
        for (View view : new View[]{recul,  play , avance })
        {
            //rend cliquable
            view.setOnClickListener(this);

            //passage du focus
            view.setFocusable(true);
            // Also focusable in touch mode, so requestFocus still works after touch input.
            view.setFocusableInTouchMode(true);
        }

        //la touche play a le focus
        play.requestFocus();
    }


    // Méthode pour gérer le clic des boutons
    @Override
    public void onClick(View v) {

        if (player != null)
        {
            if (v.getId() == R.id.exo_recul) {
                // Goes ten seconds back from the current position.
                player.seekTo( player.getCurrentPosition() - 10000) ;
            }
            if (v.getId() == R.id.exo_play) {
                if (player.isPlaying())
                {
                    player.pause();
                }
                else {
                    player.play();
                }
            }
            if (v.getId() == R.id.exo_avance) {
                // A forward seek is allowed only inside what is already buffered. At 50 000 ms
                // with the buffer reaching 55 000 ms, the target of 60 000 ms is refused and a
                // toast is shown.
                long nouvellePosition = player.getCurrentPosition() + 10000;

                // Vérifier si la nouvelle position est supérieure à la position du tampon
                if (nouvellePosition <= player.getBufferedPosition())
                {
                    // Avancer la vidéo
                    player.seekTo(nouvellePosition);
                }
                else
                {
                    // Afficher le Toast si la vidéo n'a pas encore chargé jusqu'à cette position
                    Toast.makeText(this, "⏩ Impossible d'avancer plus, la vidéo n'est pas encore chargée", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    protected void  onStop ()
    {
        super.onStop();

        if (player != null)
        {
            // The player is released on every stop, so nothing plays in the background. With the
            // finish below, the screen is never resumed and must be launched again.
            player.release();
            player = null;
        }

        System.out.println("ARRET DE ACTIViTY");

        //ferme activité
        if (activity != null)
        {
            activity.finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onStop has usually released it already; the null check prevents a second release.
        if (player != null) {
            player.release() ;
        }
        player = null;
        activity.finish();
    }

}
