/*
 * Plays one VOD chosen elsewhere and keeps its resume point up to date. onCreate resolves the
 * movie from the intent through VodList, starts playback and seeks to the saved position; a frame
 * listener then saves the position about every 5 s, both to the server and to the local movie.
 * onClick handles seeking, play/pause, restarting from zero, votes and favourites; vote and
 * favourite changes are applied locally at once, whatever the server replies. The end of playback,
 * an error or onStop each release the player and close the activity.
 */
package vod.prest42.com.vods;

import android.app.Activity;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.video.VideoFrameMetadataListener;
import androidx.media3.ui.PlayerView;

import vod.prest42.com.R;
import vod.prest42.com.commun.Utils;
import vod.prest42.com.commun.tv.Fragment;

@UnstableApi public class PlayerVod extends FragmentActivity implements View.OnClickListener {


    private ExoPlayer player;
    private PlayerView playerView;
    private Activity activity;
    MediaItem mediaItem;
    ImageView debut,recul,play,avance,favorit,vote;
    private Vod movie;
    /**
     * time_act is the position in ms of the last save and drives the 5 s throttle; act is the
     * resume position read at start. Ttotal is the duration read when playback starts and feeds
     * the debug print.
     */
    long time_act=0,act=0,Ttotal=0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.exoplayer_vod);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Only the extra's id is used; movie is the VodList entry for that id, which is the object
        // later given new positions through setTact.
        Vod temp = (Vod) getIntent().getSerializableExtra("Movie");
        movie=VodList.getMovieById(temp.getId());

        activity=this;

        playerView = findViewById(R.id.player_view_vod);
        // Must follow the movie lookup, since initViews reads the title and favourite flag.
        initViews();


        DefaultHttpDataSource.Factory dataSourceFactory = new DefaultHttpDataSource.Factory();
        dataSourceFactory.setUserAgent("Mozilla/5.0 (platform; rv:gecko-version) Gecko/gecko-trail Firefox/firefox-version");
        dataSourceFactory.setConnectTimeoutMs(30_000); // 30 secondes
        dataSourceFactory.setReadTimeoutMs(30_000);    // 30 secondes
        dataSourceFactory.setAllowCrossProtocolRedirects(true);
        player = new ExoPlayer.Builder(this)
                .setMediaSourceFactory(new DefaultMediaSourceFactory(dataSourceFactory))
                .build();
        playerView.setPlayer(player);
        playerView.setControllerVisibilityListener(new PlayerView.ControllerVisibilityListener() {
            @Override
            public void onVisibilityChanged(int visibility) {
                Log.d("WIFIBLOG","detect visibilite controller : "+visibility);
                if(visibility==View.GONE)
                    play.requestFocus();
            }
        });
        String videoUrl=movie.getVideoUrl();

        // Saved resume position in ms. The seek at the end of onCreate applies it once the
        // listeners are in place; 0 or 1 means start from the beginning.
        act=movie.getTact();
        mediaItem = MediaItem.fromUri(Uri.parse(videoUrl));
        player.setMediaItem(mediaItem);
        player.prepare();
        player.setPlayWhenReady(true);

        player.addListener(new Player.Listener() {

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                if (isPlaying) {
                    play.setImageResource(R.drawable.btn_pause_selector);
                    Ttotal=player.getDuration();
                } else {
                    play.setImageResource(R.drawable.btn_play_selector);
                }
            }
            @Override
            public void onPlayerError(PlaybackException e) {
                activity.finish();
            }

            @Override
            public void onPlaybackStateChanged(int state) {
                // Nulling player after release makes later clicks and onStop skip it.
                if (state == Player.STATE_ENDED) {
                    player.release();
                    player=null;
                    activity.finish();
                }
            }
        });

        // Enregistre la position de lecture toutes les 5 secondes environ
        player.setVideoFrameMetadataListener(new VideoFrameMetadataListener() {
            @Override
            public void onVideoFrameAboutToBeRendered(long presentationTimeUs, long releaseTimeNs, Format format, @Nullable MediaFormat mediaFormat) {
                long currentPosition = presentationTimeUs / 1000;
                System.out.println("WIFIBLOG : "+Ttotal+" - "+currentPosition+" = "+(Ttotal-currentPosition));
                if ((time_act + 5000 < currentPosition)) {
                    time_act = currentPosition;
                    // The empty callback ignores the server's reply. The local tact, the CathList
                    // entry with id 1000000 and Fragment.recharge are updated without waiting for
                    // it.
                    Utils.recPositionAsync(movie.getId(), currentPosition, 1, "VOD", new Utils.ResponseCallback() {
                        @Override
                        public void onResponse(String response) {
                        }
                    });



                    movie.setTact(currentPosition);
                    Cath cath = CathList.getMovieById(1000000);
                    cath.addList(movie.getId());
                    Fragment.recharge=true;
                }
            }
        });


        if(act>1)player.seekTo(act);
    }

    /**
     * Views come from the activity layout. Every control gets this click listener and is focusable
     * in touch mode so a remote can reach it.
     */
    private void initViews() {
        debut=findViewById(R.id.exo_debut);
        recul=findViewById(R.id.exo_recul);
        play=findViewById(R.id.exo_play);
        avance=findViewById(R.id.exo_avance);
        favorit=findViewById(R.id.exo_favorit);
        vote=findViewById(R.id.exo_vote);
        View[] viewsToSetOnClickListener = new View[]{debut,recul, play, avance,favorit,vote};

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
            Fragment.recharge=true;
        } else {
            Log.d("WIFIBLOG","favorit no");
            favorit.setImageResource(R.drawable.btn_nofavorit_selector);
            Fragment.recharge=true;
        }
        play.requestFocus();
    }


    /**
     * The resume point stays at the last throttled save, so the final few seconds watched before
     * leaving may not be recorded.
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
    @Override
    public void onClick(View v) {
        if (player != null) {
            // Resets time_act together with the position so the 5 s throttle restarts from zero.
            // It writes 0 both locally and to the server, so the resume point is cleared at once.
            if (v.getId() == R.id.exo_debut) {
                player.seekTo(0);
                time_act=0;
                movie.setTact(0);
                Utils.recPositionAsync(movie.getId(), 0, 1, "VOD", new Utils.ResponseCallback() {
                    @Override
                    public void onResponse(String response) {
                    }
                });
                Fragment.recharge=true;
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
            if (v.getId() == R.id.exo_avance) {
                // Calculez le temps cible
                long targetTime = player.getCurrentPosition() + 10_000;

                // Récupérez la position jusqu'à laquelle la vidéo a été bufferisée
                long bufferedPosition = player.getBufferedPosition();

                // Récupérez la durée totale de la vidéo
                long duration = player.getDuration();

                // While the duration is unknown, getDuration() returns C.TIME_UNSET and there is
                // no end to seek to. Forward seeks stay inside buffered data.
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
            // Flips the flag and icon right away; the server is addressed with movie.getRef(), not
            // the id.
            if (v.getId() == R.id.exo_vote) {

                if (movie.isVote()) {
                    Utils.suppvote(movie.getRef());

                    movie.setIsVote(false);
                    vote.setImageResource(R.drawable.bvote);
                } else {
                    Utils.addvote(movie.getRef());

                    movie.setIsVote(true);
                    vote.setImageResource(R.drawable.avote);
                }
            }
            // Reads the current flag from movie but writes the new one to the entry fetched again
            // from VodList with the same id.
            if (v.getId() == R.id.exo_favorit) {
                Vod local=VodList.getMovieById(movie.getId());
                if (movie.isFavorit()) {
                    local.setIsFavorit(false);
                    Utils.recFavorit(movie.getId(), "VOD", "supp", result -> { });
                    favorit.setImageResource(R.drawable.btn_nofavorit_selector);
                    Fragment.recharge=true;
                } else {
                    Utils.recFavorit(movie.getId(), "VOD", "add", result -> { });
                    local.setIsFavorit(true);
                    favorit.setImageResource(R.drawable.btn_yesfavorit_selector);
                    Fragment.recharge=true;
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
