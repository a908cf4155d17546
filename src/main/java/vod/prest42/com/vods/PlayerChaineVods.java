/*
 * Plays a server-scheduled VOD like a TV channel. chargeMovie asks the remote API which VOD is on
 * air and from which offset, and resolves it through VodList; onCreate then builds one ExoPlayer
 * on that URL and seeks to the offset. When playback ends or fails, the listener calls
 * fetchNextVodFromTV, which stops and clears the same player, repeats the API query and restarts,
 * so the screen follows the schedule until the user leaves. The fields movie and act carry the
 * current program between these calls.
 */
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
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.ui.PlayerView;

import org.json.JSONObject;

import vod.prest42.com.R;
import vod.prest42.com.commun.MyApplication;
import vod.prest42.com.commun.Utils;
import vod.prest42.com.commun.tv.Fragment;

public class PlayerChaineVods extends FragmentActivity implements View.OnClickListener {


    private ExoPlayer player;
    private PlayerView playerView;
    private Activity activity;
    MediaItem mediaItem;
    ImageView debut,recul,play,avance,favorit,vote;
    Uri uri;
    String videoUrl;
    private Vod movie;
    long time_act=0;
    /**
     * Offset taken from the API's seek_time and passed straight to seekTo, so it is read as
     * milliseconds. It only changes when the scheduled id is found in VodList, so a failed lookup
     * leaves the previous value.
     */
    long act=0;
    long Ttotal=0;

    /**
     * Reuses the existing player: stop and clearMediaItems drop the finished or failed item, then
     * chargeMovie refreshes movie and act, and the new URL is prepared with play-when-ready.
     * Because the player listener calls this, a program that keeps failing triggers a new API
     * query on each failure.
     */
    private void fetchNextVodFromTV() {
        if (player != null) {
            player.stop(); // Arrêter la lecture actuelle
            player.clearMediaItems(); // Effacer les anciens éléments
        }

        chargeMovie();

        if (movie == null) {
            Toast.makeText(this, "Aucune vidéo trouvée.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        videoUrl = movie.getVideoUrl();
        uri = Uri.parse(videoUrl);

        mediaItem = MediaItem.fromUri(uri);

        player.setMediaItem(mediaItem);
        player.prepare();
        player.setPlayWhenReady(true);

        // Values 0 and 1 skip the seek, so a program reported at its start plays from the
        // beginning; seek_time 90000 starts it at 90 s.
        if (act > 1) {
            player.seekTo(act);
        }

        // Met à jour l'icône de favoris
        runOnUiThread(() -> updateFavorisVoteIcons());

    }
    private void updateFavorisVoteIcons() {
        // Mets à jour l'icône de favoris selon les informations du nouveau film
        if (movie.isFavorit()) {
            favorit.setImageResource(R.drawable.yesfavorit);
        } else {
            favorit.setImageResource(R.drawable.notfavorit);
        }
    }
    /**
     * Fills movie and act from the remote schedule without touching the player, so callers prepare
     * playback afterwards.
     */
    private void chargeMovie() {
        try {
            // Appel à l'API distante
            String response = Utils.sendHttpGETRequest(MyApplication.urlapi+"recupvodtv/?key="+MyApplication.session.getKCO());
            JSONObject jsonResponse = new JSONObject(response);

            // Vérifiez si les clés existent avant d'y accéder
            if (!jsonResponse.has("idvod") || !jsonResponse.has("seek_time")) {
                Log.w("VodList", "Aucune vidéo programmée pour la chaîne TV.");
                finish();
            }

            // Also reached after the finish() above when a key is missing, since finish() does not
            // return; getInt then throws and control moves to the catch, leaving movie and act
            // unchanged.
            int idvod = jsonResponse.getInt("idvod");
            int seekTime = jsonResponse.getInt("seek_time");

            // Récupère la vidéo depuis la liste locale
            movie = VodList.getMovieById(idvod);

            // Si la vidéo existe localement, on met à jour le seekTime
            if (movie != null) {
                act = seekTime; // Définit le temps de recherche donné par l'API
            }

        } catch (Exception e) {
            // Network, JSON and missing-key failures all end here, and movie keeps its previous
            // value. In onCreate that value is still null, so the caller's null check closes the
            // screen; in fetchNextVodFromTV it still holds the last program, which is then
            // prepared again.
            Log.e("VodList", "Erreur lors de la récupération du programme TV : " + e.getMessage());
            finish(); // Termine l'activité en cas d'erreur
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.exoplayer_chainevod);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Runs before the views are set up because initViews reads the movie's title and favourite
        // flag.
        chargeMovie();

        // Set before the early return, so onDestroy, which calls activity.finish() without a null
        // check, has a reference even when no program was found.
        activity=this;

        if (movie == null) {
            Toast.makeText(this, "Aucune vidéo trouvée.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        playerView = findViewById(R.id.player_view_chainevod);
        initViews();
        playerView.setControllerVisibilityListener(new PlayerView.ControllerVisibilityListener() {
            @Override
            public void onVisibilityChanged(int visibility) {
                Log.d("WIFIBLOG","detect visibilite controller : "+visibility);
                // Focus returns to the play button so remote navigation keeps working.
                if(visibility==View.GONE)
                    play.requestFocus();
            }
        });
        // 30 s connect and read timeouts, with redirects allowed between http and https. Passing
        // them through DefaultMediaSourceFactory means every item loaded later by
        // fetchNextVodFromTV uses the same settings.
        DefaultHttpDataSource.Factory dataSourceFactory = new DefaultHttpDataSource.Factory();
        dataSourceFactory.setUserAgent("Mozilla/5.0 (platform; rv:gecko-version) Gecko/gecko-trail Firefox/firefox-version");
        dataSourceFactory.setConnectTimeoutMs(30_000); // 30 secondes
        dataSourceFactory.setReadTimeoutMs(30_000);    // 30 secondes
        dataSourceFactory.setAllowCrossProtocolRedirects(true);

        player = new ExoPlayer.Builder(this)
                .setMediaSourceFactory(new DefaultMediaSourceFactory(dataSourceFactory))
                .build();
        playerView.setPlayer(player);

        videoUrl=movie.getVideoUrl();
        uri=Uri.parse(videoUrl);
        mediaItem = MediaItem.fromUri(uri);
        player.setMediaItem(mediaItem);
        player.prepare();
        player.setPlayWhenReady(true);
        // Gestion des événements de lecture
        player.addListener(new Player.Listener() {

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                if (isPlaying) {
                    play.setImageResource(R.drawable.btn_pause_selector);
                } else {
                    play.setImageResource(R.drawable.btn_play_selector);
                }
            }

            // Does not close the activity: it reloads whatever the API schedules now, which may be
            // the same program.
            @Override
            public void onPlayerError(PlaybackException error) {
                // En cas d'erreur, passer à la vidéo programmée suivante
                Log.d("wifiblog",error.toString());
                Log.d("wifiblog",movie.getVideoUrl());
                fetchNextVodFromTV();
            }

            @Override
            public void onPlaybackStateChanged(int state) {
                if (state == Player.STATE_ENDED) {
                    // Lecture terminée, passer à la prochaine vidéo
                    Log.d("wifiblog","dureetotaldufilm "+player.getDuration());
                    fetchNextVodFromTV();
                }
            }
        });

        if(act>1)player.seekTo(act);
    }

    /**
     * The controls are looked up inside playerView, so playerView must be assigned first. Each one
     * gets this click listener and is made focusable in touch mode so a D-pad remote can reach it.
     * Both favourite branches set Fragment.recharge, so opening the player always raises that
     * flag.
     */
    private void initViews() {
        debut=playerView.findViewById(R.id.exo_debut);
        recul=playerView.findViewById(R.id.exo_recul);
        play=playerView.findViewById(R.id.exo_play);
        avance=playerView.findViewById(R.id.exo_avance);
        favorit=playerView.findViewById(R.id.exo_favorit);
        View[] viewsToSetOnClickListener = new View[]{debut,recul, play, avance,favorit};

        for (View view : viewsToSetOnClickListener) {
            view.setOnClickListener(this);
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
        }

        // Vérifiez si le film est favoris
        Log.d("WIFIBLOG","movie : "+movie.getTitle());
        if (movie.isFavorit()) {
            Log.d("WIFIBLOG","favorit yes");
            favorit.setImageResource(R.drawable.btn_yesfavorit_selector);
            Fragment.recharge = true;
        } else {
            Log.d("WIFIBLOG","favorit no");
            favorit.setImageResource(R.drawable.btn_nofavorit_selector);
            Fragment.recharge = true;
        }
        play.requestFocus();
    }


    /**
     * Leaving the screen ends the channel: the player is released and the activity finished, so
     * coming back needs a new launch, which queries the schedule again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Libérez les ressources du player
        if (player != null) {
            player.release();
            player = null;
        }
        if(activity!=null){
            activity.finish();
        }
    }
    /**
     * Clicks arriving after the player was released, in onStop or at the end of playback, are
     * ignored.
     */
    @Override
    public void onClick(View v) {
        if (player != null) {
            if (v.getId() == R.id.exo_debut) {
                player.seekTo(0);
            }
            if (v.getId() == R.id.exo_recul) {
                player.seekTo(player.getCurrentPosition() - 10_000);
            }
            if (v.getId() == R.id.exo_play) {
                if (player.isPlaying()) {
                    player.pause();

                } else {
                    player.play();
                }
            }
            // The end check comes before the buffer check. At 120 s with data buffered to 126 s,
            // the 130 s target is refused with a toast; if the duration is 125 s, the same press
            // goes to 124.9 s instead.
            if (v.getId() == R.id.exo_avance) {
                // Calculez le temps cible
                long targetTime = player.getCurrentPosition() + 10_000;

                // Récupérez la position jusqu'à laquelle la vidéo a été bufferisée
                long bufferedPosition = player.getBufferedPosition();

                // Récupérez la durée totale de la vidéo
                long duration = player.getDuration();

                // While the duration is unknown, getDuration() returns C.TIME_UNSET and there is
                // no end to seek to.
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
            // The flag and icon change at once; the empty callback ignores the server's result, so
            // the icon neither waits for nor depends on it.
            if (v.getId() == R.id.exo_favorit) {

                if (movie.isFavorit()) {
                    Utils.recFavorit(movie.getId(), "VOD", "supp", result -> { });

                    movie.setIsFavorit(false);

                    favorit.setImageResource(R.drawable.btn_nofavorit_selector);

                } else {
                    Utils.recFavorit(movie.getId(), "VOD", "add", result -> { });

                    movie.setIsFavorit(true);

                    favorit.setImageResource(R.drawable.btn_yesfavorit_selector);
                }
            }

        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (player != null) {
            player.release();
        }
        player = null;
        activity.finish();

    }




}
