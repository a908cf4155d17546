/*
 * Plays one media item chosen by the MEDIA_TYPE, MEDIA_ID and START_TIME extras of the launching
 * intent. onCreate reads the extras and wires the buttons, and for SERIE it asks the API for a
 * following episode. A background task then fetches the JSON that describes the source, and its
 * result builds an ExoPlayer that seeks once to the start time. Outside CHAINE and VOD-BA, the
 * position kept in tact is sent to the server whenever playback has moved more than seven seconds
 * past it. Reaching the end, pressing Suivant or stopping the screen releases the player and
 * finishes the activity, and a SERIE with a known next episode first opens a new instance for it.
 */
package vod.prest42.com.commun;

import android.content.Intent;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.video.VideoFrameMetadataListener;
import androidx.media3.ui.PlayerView;

import java.util.Collections;

import org.json.JSONObject;

import vod.prest42.com.R;

public class UniversalPlayerActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Holds this instance so the network callbacks, player listeners and releasePlayer can reach
     * it.
     */
    private UniversalPlayerActivity activity;
    private ExoPlayer player;
    private PlayerView playerView;
    private ImageView btnReprendre, btnPlay, btnRecul, btnAvance, btnFavorit, btnSuivant,btnSignal;
    private View layoutProgress;
    private ProgressBar progressBar;
    private MediaItem mediaItem;
    private TextView PlayerTitre;
    // Données de lecture
    private String mediaType;
    /**
     * Replaced by the "id" field of the source reply; Integer.valueOf parses it whenever a
     * position or favorite change is sent.
     */
    private String mediaId;
    private boolean isFavorit=false;
    /**
     * Position in ms to jump to once, on the first READY state; 0 starts at the beginning.
     */
    private long startTime;
    /**
     * Last position in ms sent to the server. It starts at START_TIME, so the first save happens
     * only once playback passes that point by seven seconds.
     */
    private long tact;
    /**
     * Duration in ms, read each time playback starts.
     */
    private long Ttotal;
    /**
     * Stays empty until the chargeepisode reply gives an id; a non-empty value shows Suivant and
     * enables the automatic jump at the end.
     */
    private String episodeSuivante = ""; // Pour stocker l'ID du prochain épisode

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.exoplayer);
        // Keeps the display awake for the life of this window.
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Récupération des extras
        mediaType = getIntent().getStringExtra("MEDIA_TYPE");
        mediaId = getIntent().getStringExtra("MEDIA_ID");
        // Both fields come from one extra, which defaults to 0 when it is absent.
        tact = startTime = getIntent().getLongExtra("START_TIME", 0L);

        Log.d("DONNEES RECU", mediaType + " " + mediaId + " " + startTime + " " + tact);

        // initViews runs first so the views exist before either network reply writes into them.
        initViews();
        loadMediaData();
    }

    private void initViews() {
        playerView = findViewById(R.id.player_view);
        btnReprendre = findViewById(R.id.exo_debut);
        btnPlay = findViewById(R.id.exo_play);
        btnRecul = findViewById(R.id.exo_recul);
        btnAvance = findViewById(R.id.exo_avance);
        btnFavorit = findViewById(R.id.exo_favorit);
        btnSuivant = findViewById(R.id.exo_suivant);
        layoutProgress = findViewById(R.id.progress);
        progressBar = findViewById(R.id.progressBar);
        PlayerTitre = findViewById(R.id.PlayerTitre);

        btnReprendre.setOnClickListener(this);
        btnPlay.setOnClickListener(this);
        btnRecul.setOnClickListener(this);
        btnAvance.setOnClickListener(this);
        btnFavorit.setOnClickListener(this);
        btnSuivant.setOnClickListener(this);

        // Suivant starts hidden and becomes visible only once a next episode is found.
        btnSuivant.setVisibility(View.GONE);
        if("SERIE".equals(mediaType)) {
            btnFavorit.setVisibility(View.GONE);
        }

        if("CHAINE".equals(mediaType)) {
            btnFavorit.setVisibility(View.GONE);
            btnSuivant.setVisibility(View.GONE);
            btnReprendre.setVisibility(View.GONE);
        }
        // On vérifie si c'est une série pour afficher le bouton "Suivant"
        if ("SERIE".equals(mediaType)) {
            // Asks the API for the episode following mediaId; the reply decides only whether
            // Suivant is shown.
            String endpoint = MyApplication.urlapi + "chargeepisode/?id=" + mediaId + "&KCO=" + MyApplication.session.getKCO();

            Utils.sendHttpGETRequestAsync(endpoint, new Utils.ResponseCallback() {
                        @Override
                        public void onResponse(String result) {
                            // The callback may arrive off the main thread, so every view change is
                            // posted through runOnUiThread.
                            if (UniversalPlayerActivity.this.activity != null) {
                                UniversalPlayerActivity.this.activity.runOnUiThread(() -> {
                                    try {
                                        JSONObject json = new JSONObject(result);
                                        // Only this exact retour value counts. Any other reply, a
                                        // parse failure or a request error keeps Suivant hidden.
                                        if ("EPISODE SUIVANT TROUVE".equals(json.optString("retour", ""))) {
                                            JSONObject episode = json.getJSONObject("episode");
                                            episodeSuivante = episode.optString("id", "");
                                            if (!episodeSuivante.isEmpty()) {
                                                btnSuivant.setVisibility(View.VISIBLE);
                                                btnSuivant.setFocusable(true);
                                                Log.d("PLAYER", "Épisode suivant trouvé ID: " + episodeSuivante);
                                            }
                                        } else {
                                            btnSuivant.setVisibility(View.GONE);
                                        }
                                    } catch (Exception e) {
                                        Log.e("PLAYER", "Erreur parse chargeepisode : " + e.getMessage());
                                        btnSuivant.setVisibility(View.GONE);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                            if(UniversalPlayerActivity.this.activity != null) {
                                UniversalPlayerActivity.this.activity.runOnUiThread(() -> btnSuivant.setVisibility(View.GONE));
                            }
                        }
                    }


            );
        }
    }

    private void loadMediaData() {
        String KCO = MyApplication.session.getKCO();
        String url = "";
        // The type picks the endpoint: for example, VOD with id 12 becomes urlapi +
        // "vod/?id=12&KCO=" + KCO. Any other type leaves url empty.
        switch (mediaType) {
            case "VOD": url = MyApplication.urlapi + "vod/?id=" + mediaId + "&KCO=" + KCO; break;
            case "VOD-BA": url = MyApplication.urlapi + "vodba/?id=" + mediaId + "&KCO=" + KCO; break;
            case "SERIE": url = MyApplication.urlapi + "episode/?id=" + mediaId + "&KCO=" + KCO; break;
            case "CHAINE": url = MyApplication.urlapi + "chaine/?id=" + mediaId + "&KCO=" + KCO; break;
        }
        new FetchSourceTask().execute(url);
    }

    /**
     * Runs the blocking GET on a background thread and handles the reply on the UI thread.
     */
    private class FetchSourceTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) { return Utils.sendHttpGETRequest(urls[0]); }
        @Override
        protected void onPostExecute(String result) {
            // A screen left before the source came needs no player.
            if (isFinishing() || isDestroyed()) return;
            try {
                JSONObject jsonObject = new JSONObject(result);
                // Takes "url" when present and falls back to "source"; when both are missing, the
                // result is empty.
                String url = jsonObject.optString("url", jsonObject.optString("source", ""));
                String ref = jsonObject.optString("ref", "");
                PlayerTitre.setText(jsonObject.optString("titreAffiche", ""));
                // Later position saves and favorite toggles use this id from the server, not the
                // one from the intent.
                mediaId = jsonObject.optString("id", "");
                isFavorit= jsonObject.optBoolean("isFavorit", false);
                if (isFavorit) {
                    btnFavorit.setImageResource(R.drawable.btn_yesfavorit_selector);
                } else {
                    btnFavorit.setImageResource(R.drawable.btn_nofavorit_selector);
                }
                if (!url.isEmpty()) {
                    String finalUrl = url + (url.contains("?") ? "&" : "/?") + "KCO=" + MyApplication.session.getKCO();
                    preparePlayer(finalUrl, ref);
                } else {
                    Toast.makeText(activity, "Source vidéo vide", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                // No source at all (unreachable server or a reply that is no JSON): same toast.
                Log.e("PLAYER", "Erreur JSON : " + result);
                Toast.makeText(activity, "Source vidéo vide", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds a fresh player for the given URL, attaches it to the view, starts playback and
     * installs the listeners that drive seeking, saving and closing.
     */
    private void preparePlayer(String url, String ref) {

        Log.d("URL PLAYER", url);

        // Releases any earlier player so that only one instance holds the decoders.
        if (player != null) {
            player.release();
        }
        // HTTP source with a fixed browser user agent, 30-second connect and read timeouts, and
        // redirects allowed between http and https.
        DefaultHttpDataSource.Factory factory = new DefaultHttpDataSource.Factory()
                .setUserAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/110.0.0.0 Safari/537.36")
                .setConnectTimeoutMs(30000).setReadTimeoutMs(30000).setAllowCrossProtocolRedirects(true);
        try {
            Uri uri = Uri.parse(url);
            // The Referer is just the scheme and host of the stream URL plus "/". If parsing
            // fails, playback continues without it.
            factory.setDefaultRequestProperties(Collections.singletonMap("Referer", uri.getScheme() + "://" + uri.getHost() + "/"));
        } catch (Exception e) { Log.e("Player", "Erreur Referer", e); }
        player = new ExoPlayer.Builder(this).setMediaSourceFactory(new DefaultMediaSourceFactory(factory)).build();
        playerView.setPlayer(player);
        // When the controller hides, focus goes back to Play so the remote keeps a target.
        playerView.setControllerVisibilityListener(new PlayerView.ControllerVisibilityListener() {
            @Override
            public void onVisibilityChanged(int visibility) {
                Log.d("WIFIBLOG","detect visibilite controller : "+visibility);
                // visibility == View.GONE signifie que le menu s'est caché
                if (visibility == View.GONE) {
                    btnPlay.requestFocus(); // Force le focus sur Play quand on rappuie sur OK
                }
            }
        });


        MediaItem.Builder builder = new MediaItem.Builder().setUri(url);
        // CHAINE streams are declared as HLS, so the media source factory chooses HLS whatever the
        // URL looks like.
        if ("CHAINE".equals(mediaType)) builder.setMimeType("application/x-mpegURL");
        mediaItem = builder.build();
        player.setMediaItem(mediaItem);
        player.prepare();
        player.setPlayWhenReady(true);
        // This listener is added after prepare; the READY transition is delivered later on the
        // main looper, so the first one is still caught.
        player.addListener(new Player.Listener() {

            // Limits the startTime seek to one. Later READY states, after a user seek or
            // rebuffering, must not jump back to the resume point.
            private boolean isSeeked = false;

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                if (isPlaying) {
                    btnPlay.setImageResource(R.drawable.btn_pause_selector);
                    progressBar.setVisibility(View.GONE);

                    // Can be C.TIME_UNSET when the stream has no known length, as with live
                    // channels.
                    Ttotal=player.getDuration();
                } else {
                    btnPlay.setImageResource(R.drawable.btn_play_selector);
                }
            }

            @Override
            public void onPlaybackStateChanged(int state) {

            switch (state) {
                case Player.STATE_READY:
                    // Example: START_TIME 60000 makes the first READY seek to 60 s, and every
                    // later READY leaves the position alone.
                    if (!isSeeked) {
                        player.seekTo(startTime);
                        isSeeked = true;
                    }
                    break;
                case Player.STATE_ENDED:
                    // Lecture terminée
                    if ("SERIE".equals(mediaType) && !episodeSuivante.isEmpty()) {
                        Log.d("PLAYER", "Fin de l'épisode, lancement du suivant : " + episodeSuivante);
                        // Opens the next episode from its start, then releases this player and
                        // finishes this screen so only one player remains.
                        Intent intent = new Intent(activity, UniversalPlayerActivity.class);
                        intent.putExtra("MEDIA_TYPE", "SERIE");
                        intent.putExtra("MEDIA_ID", episodeSuivante);
                        intent.putExtra("START_TIME", 0L); // L'épisode suivant commence au début
                        startActivity(intent);
                        // On nettoie l'actuel lecteur
                        if (player != null) {
                            player.release();
                            player = null;
                        }
                        activity.finish();
                    } else {
                        // Cas fin de série ou film : on ferme simplement
                        if (player != null) {
                            player.release();
                            player = null;
                        }
                        activity.finish();
                    }
                    break;
            }

            }

            @Override
            public void onPlayerError(@NonNull PlaybackException e) {
                // When a position had been recorded, tact is cleared and prepare is called. In
                // every case the error is then logged, shown and the activity finished.
                if(tact > 1) {
                    tact = 0L;
                    player.prepare();
                }
                Log.e("EXO_ERROR", "Code: " + e.errorCode + " Cause: " + e.getCause());
                Toast.makeText(activity, "Erreur de lecture: " + e.getErrorCodeName(), Toast.LENGTH_LONG).show();
                activity.finish(); // Ferme l'activité au lieu de boucler

            }
        });

        // Position saving is only set up for types other than CHAINE and VOD-BA.
        if((!"CHAINE".equals(mediaType)) && (!"VOD-BA".equals(mediaType))){
            player.setVideoFrameMetadataListener(new VideoFrameMetadataListener() {
                @Override
                public void onVideoFrameAboutToBeRendered(long presentationTimeUs, long releaseTimeNs, @NonNull Format format, @Nullable MediaFormat mediaFormat) {
                    // Seul le temps suffit à décider
                    long tactl=presentationTimeUs / 1000;
                    // Example: with tact 60000, a frame at 67001 ms passes 67000 and is saved, and
                    // the next save waits until a frame passes 74000 ms.
                    if ((tact + (7 * 1000)) < tactl) { // tact est en ms
                        tact = tactl;
                        // Sends the id and the new tact in the background; the reply is ignored.
                        Utils.recPositionAsync(Integer.valueOf(mediaId), tact,1,mediaType, result -> {
                        });
                    }
                }
            });

        }

    }


    @Override
    public void onClick(View v) {
        // Presses are ignored before the source reply has built a player and after it is released.
        if (player == null) return;
        int id = v.getId();

        if (id == R.id.exo_debut) {
            player.seekTo(0);
            // Resetting tact lets saving resume seven seconds after the restart instead of waiting
            // to pass the old position.
            tact=0;
            //update sur le site
            if((!"CHAINE".equals(mediaType)) && (!"VOD-BA".equals(mediaType))) {
                // The same types that skip periodic saving also skip this reset on the server.
                Utils.recPositionAsync(Integer.valueOf(mediaId), 0L, 1, mediaType, result -> {

                });
            }
        }else if (id == R.id.exo_recul) {
            // Rewinds 10 s without going below zero, so at 4 s it lands on 0.
            player.seekTo(Math.max(0, player.getCurrentPosition() - 10000));
        } else if (id == R.id.exo_play) {
            if (player.isPlaying()) {
                player.pause();
            } else {
                player.play();
            }
        } else if (id == R.id.exo_avance) {
            long currentPosition = player.getCurrentPosition();
            long bufferedPosition = player.getBufferedPosition(); // Position max chargée
            long duration = player.getDuration();
            // Example: with duration 100000 and current 95000, 105000 reaches the end and the seek
            // goes to 99900. At current 30000 with 45000 buffered it seeks to 40000; with only
            // 38000 buffered the toast is shown instead.
            long nextPosition = currentPosition + 10000;

            // Past the end it seeks to 100 ms before the duration. Inside the buffered range it
            // seeks 10 s ahead, and beyond it only the toast is shown. An unknown duration
            // (C.TIME_UNSET) has no end to seek to.
            if (duration != C.TIME_UNSET && nextPosition >= duration) {
                // On peut aller jusqu'à la toute fin
                player.seekTo(Math.max(0, duration - 100));
            } else if (nextPosition <= bufferedPosition) {
                // On a de la donnée chargée pour avancer
                player.seekTo(nextPosition);
            } else {
                // Message pour l'utilisateur
                Toast.makeText(this, "⏩ Impossible d'avancer plus, la vidéo n'est pas encore chargée", Toast.LENGTH_SHORT).show();
            }

        } else if (id == R.id.exo_favorit) {
            toggleFavorit();
        }else if (id == R.id.exo_suivant) {
            // On appelle la logique de lancement immédiat du prochain épisode
            if ("SERIE".equals(mediaType) && !episodeSuivante.isEmpty()) {
                Log.d("PLAYER", "Fin de l'épisode, lancement du suivant : " + episodeSuivante);
                Intent intent = new Intent(activity, UniversalPlayerActivity.class);
                intent.putExtra("MEDIA_TYPE", "SERIE");
                intent.putExtra("MEDIA_ID", episodeSuivante);
                intent.putExtra("START_TIME", 0L);
                startActivity(intent);
                if (player != null) {
                    player.release();
                    player = null;
                }
                activity.finish();
            }
        }
    }


    private void toggleFavorit() {
        // The request is chosen from the state before the flip: a favorite sends "supp" and any
        // other item sends "add".
        String method = isFavorit ? "supp" : "add";
        isFavorit = !isFavorit;
        // The icon changes at once, without waiting for the server reply.
        btnFavorit.setImageResource(isFavorit ? R.drawable.btn_yesfavorit_selector : R.drawable.btn_nofavorit_selector);
        Utils.recFavorit(Integer.valueOf(mediaId), mediaType, method, result -> { });
    }
    @Override
    protected void onStop() {
        // Stopping the screen, for example by leaving it, releases the player and ends the
        // activity. Positions were already sent during playback.
        super.onStop();
        releasePlayer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releasePlayer();
    }

    /**
     * Setting player to null makes a second call, such as onDestroy after onStop, skip the release
     * and lets onClick ignore later presses.
     */
    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
        if (activity != null) {
            activity.finish();
        }
    }
}
