/*
 * Plays one episode of a series in an ExoPlayer and then moves on to the next episode. onCreate
 * reads the episode from the intent and starts FetchVideoSourcesTask. That task gets the episode's
 * source list from the API, ranks it by PREFERRED_SERVERS and asks DecodeUrl for a playable URL.
 * onPostExecute then builds the player through initializePlayerOptIn, or ends the activity, and
 * asks the API which episode comes next, filling the PRECHARGE fields. When playback ends, or the
 * next button is pressed, those fields replace the current ones and a new task runs. While video
 * plays, the position is saved about every five seconds of media time.
 */
package vod.prest42.com.series;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.video.VideoFrameMetadataListener;
import androidx.media3.ui.DefaultTimeBar;
import androidx.media3.ui.PlayerView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vod.prest42.com.R;
import vod.prest42.com.commun.MyApplication;
import vod.prest42.com.commun.Utils;
import vod.prest42.com.commun.tv.Fragment;

public class PlayerSerie extends FragmentActivity implements View.OnClickListener {
    private static final String TAG = "PlayerSerie";

    // Extras pour la requête
    public static final String EXTRA_SAISON_ID = "saison_id";
    public static final String EXTRA_SAISON_TITLE = "saison_title";
    public static final String EXTRA_EPISODE_ID = "episode_id";
    public static final String EXTRA_EPISODE_TITLE = "episode_title";
    public static final String EXTRA_SERIE_ID = "serie_id";
    /**
     * The ACT extra is the resume position in milliseconds, read as a long. A value of 1 or less
     * starts the episode from the beginning.
     */
    public static final String ACT = "act";

    // Préférences d’hôtes
    private static final String[] PREFERRED_SERVERS = {"uqload", "voe", "doodstream", "youtube"};

    /**
     * Describes the episode now playing. The five fields are always replaced together from the
     * PRECHARGE fields when moving to the next episode.
     */
    private int idsaison;
    private String saisonTitle;
    private int episodeid;
    private String episodeTitle;
    private int serieid;

    /**
     * These fields are filled by the preload callback in onPostExecute. PRECHARGEepisodeid == 0
     * means no next episode is known; both the end-of-playback handler and the next button test
     * exactly that.
     */
    private int PRECHARGEidsaison;
    private String  PRECHARGEsaisonTitle;
    private String PRECHARGEepisodeTitle;
    private int PRECHARGEserieid;
    private int PRECHARGEepisodeid = 0;

    long act = 0;
    private PlayerView playerView;
    private ExoPlayer player;
    private Activity activity;
    /**
     * Holds only the latest task. It is replaced on each episode change, and onDestroy cancels
     * only the one held here.
     */
    private FetchVideoSourcesTask fetchTask; // Référence à la tâche asynchrone
    private ImageView recul, avance, suivant, play;
    private WebView webView;
    private String lastHtmlFallback = null;
    private ProgressBar progressBar, loadingIndicator;
    /**
     * Set in onDestroy and checked by onPostExecute, so a result that arrives late never builds a
     * player on a destroyed activity.
     */
    private boolean isActivityDestroyed = false; // Pour éviter les appels après onDestroy

    /**
     * time_act is the media position in milliseconds of the last saved frame, and the frame
     * listener uses it to throttle saves. actuelle is the resume position, reset to 0 for each
     * following episode.
     */
    long time_act = 0;
    long actuelle = 0;
    long Ttotal = 0;
    long PRECHARGEact = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exoplayer_serie);
        // Keeps the display awake for the whole time the activity is shown, because the viewer may
        // give no input during playback.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        activity = this;

        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);

        playerView = findViewById(R.id.player_view_serie);
        // initViews must run before the listener below is set, because that listener and the
        // player callbacks use the play field it assigns.
        initViews();
        playerView.setControllerVisibilityListener(new PlayerView.ControllerVisibilityListener() {
            @Override
            public void onVisibilityChanged(int visibility) {
                Log.d("WIFIBLOG", "detect visibilite controller : " + visibility);
                // When the controller hides, focus goes back to the play button, so the next key
                // press lands on a control.
                if (visibility==View.GONE) {
                    play.requestFocus();

                }
            }
        });
        Intent intent = getIntent();
        Log.d("LANCEEPISODE", "intent : " + intent.getExtras());
        idsaison = intent.getIntExtra(EXTRA_SAISON_ID, 0);
        saisonTitle = intent.getStringExtra(EXTRA_SAISON_TITLE);
        episodeid = intent.getIntExtra(EXTRA_EPISODE_ID, 0);
        episodeTitle = intent.getStringExtra(EXTRA_EPISODE_TITLE);
        serieid = intent.getIntExtra(EXTRA_SERIE_ID, 0);
        actuelle = getIntent().getLongExtra(ACT, 0);
        Log.d("LANCEEPISODE", "serieid : " + serieid + " - saison : " + saisonTitle + " - episode : " + episodeTitle + " - act : " + actuelle + " - id : " + episodeid);
        webView = findViewById(R.id.webview_fallback);
        // A missing or zero episode id ends the activity before any network request is made.
        if (episodeid == 0) {
            finish();
            return;
        }
        // The source lookup runs off the main thread; the result comes back on the main thread in
        // onPostExecute.
        fetchTask = new FetchVideoSourcesTask();
        fetchTask.execute(episodeid);
    }

    // Fallback WebView
    private void showFallbackWebView(String html) {
        // The WebView takes the player's place on screen; the player view is hidden rather than
        // released.
        playerView.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setBackgroundColor(Color.BLACK); // fond noir
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load every navigation itself instead of passing
                // it to another app.
                return false; // Garde tout dans WebView
            }
        });

        // A null base URL gives the HTML no page origin of its own, so it must carry absolute
        // links.
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

    // Headers communs pour ExoPlayer
    private Map<String, String> buildHeaders(String cookies) {
        // Each request gets the same desktop User-Agent and the same fixed Referer whatever server
        // was chosen; only the cookie value changes per source.
        Map<String, String> headers = new HashMap<>();
        headers.put("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64)");
        headers.put("Cookie", cookies);
        headers.put("Referer", "https://uqload.cx/");
        return headers;
    }

    /**
     * Carries a DecodeUrl extractor's result. url is what gets played, cookies go into the Cookie
     * header, and server picks the player setup in initializePlayerOptIn.
     */
    public static class VideoInfo {
        String url;
        String cookies;
        String server;

        VideoInfo(String url, String cookies, String server) {
            this.url = url;
            this.cookies = cookies;
            this.server = server;
        }
    }

    /**
     * Builds a fresh player for each episode, so callers release and null the previous one first,
     * as the end-of-playback handler and the next button both do. The media item is set, prepared
     * and started before the listeners are added and the resume seek is made.
     */
    private void initializePlayerOptIn(String url, String server, String cookies) {
        progressBar.setVisibility(View.INVISIBLE);
        // Restarts save throttling for the new episode, so the first frame past 5 s of media time
        // is saved.
        time_act = 0;
        // Création de la data source avec les headers
        DefaultHttpDataSource.Factory dataSourceFactory = new DefaultHttpDataSource.Factory();
        dataSourceFactory.setUserAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64)");
        dataSourceFactory.setConnectTimeoutMs(30000);
        dataSourceFactory.setReadTimeoutMs(30000);
        // Lets redirects switch between http and https, which the default factory does not follow.
        dataSourceFactory.setAllowCrossProtocolRedirects(true);

        // Ajout des headers personnalisés
        dataSourceFactory.setDefaultRequestProperties(buildHeaders(cookies));

        ExoPlayer.Builder builder;
        // Only the server value "voe" (as DecodeUrl names it) takes this branch: 64–256 s of
        // buffering, and the seek bar is hidden below.
        if (server.equals("voe")) {
            // Configuration spécifique pour voe

            DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                    .setBufferDurationsMs(
                            64 * 1000, // minBufferMs (64s)
                            256 * 1000, // maxBufferMs (256s)
                            1500,  // bufferForPlaybackMs (1.5s)
                            2500   // bufferForPlaybackAfterRebufferMs (2.5s)
                    )
                    .build();

            builder = new ExoPlayer.Builder(this)
                    .setLoadControl(loadControl)
                    .setMediaSourceFactory(new DefaultMediaSourceFactory(dataSourceFactory));
            // Construction de player
            player = builder.build();
        } else {
            // Configuration standard
            builder = new ExoPlayer.Builder(this)

                    .setMediaSourceFactory(new DefaultMediaSourceFactory(dataSourceFactory));
            // Construction de player
            player = builder.build();
        }

        playerView.setPlayer(player);
        if (server.equals("voe")) {

            // Looks up the default time bar by its standard id inside the player view; a custom
            // layout may lack it, hence the null check.
            DefaultTimeBar timeBar = playerView.findViewById(R.id.exo_progress);

            if (timeBar != null) {
                timeBar.setEnabled(false); // désactive le drag
                timeBar.setVisibility(View.GONE); // optionnel
            }
        }
        player.setMediaItem(MediaItem.fromUri(url));
        player.prepare();
        player.play();

        player.addListener(new Player.Listener() {
            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                if (isPlaying) {
                    // The icon follows the player's real state, not button presses, so it also
                    // shows play while the player is buffering.
                    play.setImageResource(R.drawable.btn_pause_selector); // icône pause
                } else {
                    play.setImageResource(R.drawable.btn_play_selector);  // icône play
                }
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                // Any playback error closes the activity; the other ranked sources are not tried.
                activity.finish();
            }

            @Override
            public void onPlaybackStateChanged(int state) {
                // At the end of an episode the player is released at once. Then either the
                // preloaded episode starts, the same way the next button starts it, or the
                // activity closes when none is known.
                if (state == Player.STATE_ENDED) {
                    // Libérer l'ancien player proprement
                    player.release();
                    player = null;

                    if(PRECHARGEepisodeid!=0){

                        idsaison = PRECHARGEidsaison;                 // insert saison id
                        saisonTitle = PRECHARGEsaisonTitle;             // insert saison title
                        episodeid = PRECHARGEepisodeid;             // insert episode id
                        episodeTitle = PRECHARGEepisodeTitle;           // insert episode title
                        serieid =  PRECHARGEserieid;                // insert serie id
                        // The following episode always starts from the beginning, whatever resume
                        // position the first one had.
                        actuelle = 0;              // insert time act si besoin
                        Log.d("LANCEEPISODE", "PRECHARGEserieid : " + PRECHARGEserieid + " - PRECHARGEsaison : " + PRECHARGEsaisonTitle + " - PRECHARGEepisode : " + PRECHARGEepisodeTitle + " - id : " + PRECHARGEepisodeid);
                        Log.d("LANCEEPISODE", "serieid : " + serieid + " - saison : " + saisonTitle + " - episode : " + episodeTitle + " - act : " + actuelle + " - id : " + episodeid);
                        fetchTask = new FetchVideoSourcesTask();
                        fetchTask.execute(episodeid);
                        play.requestFocus();
                    }else{
                        activity.finish();
                    }
                }
            }
        });
        // Called with each frame's presentation time in microseconds; dividing by 1000 gives the
        // milliseconds used by time_act and the save.
        player.setVideoFrameMetadataListener(new VideoFrameMetadataListener() {
            @Override
            public void onVideoFrameAboutToBeRendered(long presentationTimeUs, long releaseTimeNs, Format format, MediaFormat mediaFormat) {
                // Throttles on media time, not wall time. With time_act 0, a frame at 5001 ms
                // saves and sets time_act to 5001; the next save needs a frame past 10001 ms. A
                // frame before time_act (after a rewind) saves at once.
                if (time_act + 5000 < presentationTimeUs / 1000 || presentationTimeUs / 1000 < time_act) {  // chaque 5 secondes
                    time_act = presentationTimeUs / 1000;
                    try {
                        // Builds the resume record kept on the series entry: season and episode
                        // titles, their ids, and the saved position in ms.
                        JSONObject tact = new JSONObject();


                        // Ajouter saison
                        tact.put("saison", saisonTitle);

                        // Ajouter l'épisode courant
                        tact.put("episode", episodeTitle);
                        tact.put("idepisode", episodeid);
                        tact.put("idsaison", idsaison);
                        tact.put("tact", time_act);

                        // Sends the position in milliseconds to the server for this episode. The
                        // empty callback ignores the result, so a failed upload is not retried.
                        Utils.recPositionAsync(episodeid, presentationTimeUs / 1000, 1, "SERIE", result -> { });
                        // Stores the JSON as a string on the SerieList entry for serieid,
                        // replacing the previous record. A missing entry throws, and the catch
                        // below logs it.
                        SerieList.getMovieById(serieid).setTact(tact.toString());
                    }catch(Exception e){
                        Log.d("PLAYERSERIE", "erreur");
                        e.printStackTrace();
                    }
                    // Set after every save attempt, whether or not it succeeded, so the list
                    // screen knows to reload its data.
                    Fragment.recharge = true;
                }
            }
        });
        // The seek comes after prepare and play, so the player starts loading from the saved
        // point; values of 0 or 1 leave it at the start.
        if (actuelle > 1) {
            player.seekTo(actuelle);
        }
    }

    private void initViews() {
        recul = findViewById(R.id.exo_recul);
        play = findViewById(R.id.exo_play);
        avance = findViewById(R.id.exo_avance);
        suivant = findViewById(R.id.exo_suivant);
        // Each control is optional in the layout, but the lines after the loop use play and
        // suivant directly.
        for (View view : new View[]{recul, play, avance, suivant}) {
            if (view != null) {
                view.setOnClickListener(this);
                view.setFocusable(true);
                view.setFocusableInTouchMode(true);
            }
        }
        // The next button stays hidden until the preload callback confirms a following episode.
        suivant.setVisibility(View.INVISIBLE);
        play.requestFocus();
    }

    @Override
    public void onClick(View v) {
        // All button presses are ignored while no player exists, for example during a source fetch
        // between episodes.
        if (player != null) {
            if (v.getId() == R.id.exo_recul) {
                // Always targets exactly 10 s before the current position; no lower bound is
                // applied here.
                player.seekTo(player.getCurrentPosition() - 10000);
            }

            if (v.getId() == R.id.exo_play) {
                if (player.isPlaying()) player.pause();
                else player.play();

            }
            if (v.getId() == R.id.exo_avance) {
                // For example, at position 30000 with 45000 buffered, the target 40000 is within
                // the buffer and is used. With only 35000 buffered, the toast is shown instead and
                // the position stays put.
                long newPosition = player.getCurrentPosition() + 10000;
                long bufferedPosition = player.getBufferedPosition();
                long duration = player.getDuration();

                // Moves forward 10 s only inside the buffered range. A target at or past the end
                // seeks to 100 ms before the end, e.g. duration 60000 → 59900; an unknown
                // duration (C.TIME_UNSET) has no end.
                if (duration != C.TIME_UNSET && newPosition >= duration) {
                    // Trop loin → ramener 100ms avant la fin
                    player.seekTo(Math.max(0, duration - 100));
                } else if (newPosition <= bufferedPosition) {
                    // Position déjà bufferisée
                    player.seekTo(newPosition);
                } else {
                    // Pas encore bufferisé
                    Toast.makeText(this, "⏩ Impossible d'avancer plus, la vidéo n'est pas encore chargée", Toast.LENGTH_SHORT).show();
                }
            }
            if (v.getId() == R.id.exo_suivant) {
                // Without a preloaded episode the press does nothing; the button is normally
                // hidden in that case anyway.
                if (PRECHARGEepisodeid != 0) {

                // Libérer l'ancien player proprement
                player.release();
                player = null;

                idsaison = PRECHARGEidsaison;                 // insert saison id
                saisonTitle = PRECHARGEsaisonTitle;             // insert saison title
                episodeid = PRECHARGEepisodeid;             // insert episode id
                episodeTitle = PRECHARGEepisodeTitle;           // insert episode title
                serieid = PRECHARGEserieid;                // insert serie id

                actuelle = 0;              // insert time act si besoin
                Log.d("LANCEEPISODE", "PRECHARGEserieid : " + PRECHARGEserieid + " - PRECHARGEsaison : " + PRECHARGEsaisonTitle + " - PRECHARGEepisode : " + PRECHARGEepisodeTitle + " - id : " + PRECHARGEepisodeid);
                Log.d("LANCEEPISODE", "serieid : " + serieid + " - saison : " + saisonTitle + " - episode : " + episodeTitle + " - act : " + actuelle + " - id : " + episodeid);
                fetchTask = new FetchVideoSourcesTask();
                fetchTask.execute(episodeid);
                play.requestFocus();
            }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isActivityDestroyed = true;
        // Annule la tâche asynchrone si elle tourne encore
        if (fetchTask != null) {
            // cancel(true) also interrupts the background work; a cancelled task gets no
            // onPostExecute call.
            fetchTask.cancel(true);
        }
        // Libère le player
        if (player != null) {
            player.release();
        }
        player = null;
        activity.finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen releases the player and closes the activity, so playback never goes
        // on in the background. The last saved position stays as the resume point.
        if (player != null) {
            player.release();
            player = null;
        }
        if (activity != null) activity.finish();
    }

    /**
     * Takes an episode id and returns the playable URL, or null when no source could be resolved.
     * The matching VideoInfo is passed on through mediaInfoHolder.
     */
    private class FetchVideoSourcesTask extends AsyncTask<Integer, Void, String> {
        /**
         * A one-element holder carries the chosen VideoInfo from doInBackground to onPostExecute.
         * It is only written when a URL is found.
         */
        VideoInfo[] mediaInfoHolder = new VideoInfo[1];

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Each fetch hides the next button, and forgets the episode preloaded before, until the
            // new preload response arrives.
            if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
            if (suivant != null) suivant.setVisibility(View.INVISIBLE);
            PRECHARGEepisodeid = 0;
        }

        @Override
        protected String doInBackground(Integer... params) {
            int episodeId = params[0];

            try {
                String urlString = MyApplication.urlapi + "seriesvideos/?id=" + episodeId;
                Log.d("PLAYERSERIE", urlString);
                URL url = new URL(urlString);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                int responseCode = connection.getResponseCode();
                // Any status other than 200 gives null, and onPostExecute then shows the fallback
                // or closes the activity.
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    connection.disconnect();
                    return null;
                }

                StringBuilder response = new StringBuilder();
                // The reader and the connection are released even when the read fails.
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                    String line;
                    while ((line = reader.readLine()) != null) response.append(line);
                } finally {
                    connection.disconnect();
                }

                // Parcourir les "sources"
                JSONArray sourcesArray = new JSONArray(response.toString());
                List<JSONObject> sources = new ArrayList<>();
                for (int i = 0; i < sourcesArray.length(); i++) sources.add(sourcesArray.getJSONObject(i));

                // Trier selon les préférences
                Collections.sort(sources, new Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject o1, JSONObject o2) {
                        String s1 = o1.optString("server", "").toLowerCase();
                        String s2 = o2.optString("server", "").toLowerCase();
                        int idx1 = Arrays.asList(PREFERRED_SERVERS).indexOf(s1);
                        if (idx1 == -1) idx1 = PREFERRED_SERVERS.length;
                        int idx2 = Arrays.asList(PREFERRED_SERVERS).indexOf(s2);
                        if (idx2 == -1) idx2 = PREFERRED_SERVERS.length;
                        return Integer.compare(idx1, idx2);
                    }
                });

                // The first source whose extractor yields a non-null URL wins. Unknown servers
                // leave info null and are skipped. An exception from any extractor jumps to the
                // outer catch and ends the whole search with null.
                for (JSONObject source : sources) {
                    String server = source.optString("server", "").toLowerCase();
                    String sourceUrl =  source.optString("url");
                    // optString with no fallback gives an empty string for a missing "url", so
                    // such entries are skipped here.
                    if (sourceUrl == null || sourceUrl.isEmpty()) continue;
                    VideoInfo info = null;
                    switch (server) {
                        case "voe":
                            info = DecodeUrl.extractMp4FromVoe(sourceUrl); break;
                        case "doodstream":
                            info = DecodeUrl.extractMp4FromDood(sourceUrl); break;
                        case "uqload":
                            info = DecodeUrl.extractMp4FromUqload(sourceUrl, episodeId); break;
                        case "youtube":
                            info = DecodeUrl.extractYoutubeUrl(sourceUrl); break;
                    }
                    if (info != null && info.url != null) {
                        mediaInfoHolder[0] = info;
                        return info.url;
                    }
                }

            } catch (Exception e) {
                Log.e(TAG, "Erreur FetchVideoSourcesTask", e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(String mediaUrl) {
            // A cancelled task or a destroyed activity touches no views and sends no preload
            // request.
            if (isCancelled() || isActivityDestroyed) return;

            progressBar.setVisibility(View.INVISIBLE);

            if (mediaUrl != null) {
                // mediaUrl is only non-null when the holder was set, so the empty-string defaults
                // are only a guard.
                String cookies = mediaInfoHolder[0] != null ? mediaInfoHolder[0].cookies : "";
                String server = mediaInfoHolder[0] != null ? mediaInfoHolder[0].server : "";
                initializePlayerOptIn(mediaUrl, server, cookies);
            } else {
                if (lastHtmlFallback != null) {
                    showFallbackWebView(lastHtmlFallback);
                } else {
                    Toast.makeText(PlayerSerie.this, "Aucune source vidéo disponible", Toast.LENGTH_LONG).show();
                    finish();
                }
            }

            // Préchargement de l'épisode suivant
            Utils.sendHttpGETRequestAsync(MyApplication.urlapi + "prechargeepisode/?id=" + episodeid, new Utils.ResponseCallback() {
                @Override
                public void onResponse(String result) {
                    Log.d("PrechargeVideo String", result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // A response without "retour" counts as the end of the series.
                        String retour = jsonObject.optString("retour", "SERIE TERMINE");

                        if (!"SERIE TERMINE".equals(retour)) {
                            JSONObject episodeData = jsonObject.optJSONObject("episode");

                            if (episodeData != null) {
                                // optInt defaults to 0, so a missing idepisode leaves the next
                                // episode unknown, even though the button below is still shown.
                                PRECHARGEepisodeid = episodeData.optInt("idepisode", 0);
                                PRECHARGEserieid = episodeData.optInt("idserie", 0);
                                PRECHARGEepisodeTitle = episodeData.optString("episodetitre", "");
                                PRECHARGEidsaison = episodeData.optInt("idsaison", 0);
                                PRECHARGEsaisonTitle = episodeData.optString("saisontitre", "");

                                Log.d("PrechargeVideo", "Préchargement épisode suivant :");
                                Log.d("PrechargeVideo", "  PRECHARGEepisodeid: " + PRECHARGEepisodeid);
                                Log.d("PrechargeVideo", "  PRECHARGEserieid: " + PRECHARGEserieid);
                                Log.d("PrechargeVideo", "  PRECHARGEepisodeTitle: " + PRECHARGEepisodeTitle);
                                Log.d("PrechargeVideo", "  PRECHARGEidsaison: " + PRECHARGEidsaison);
                                Log.d("PrechargeVideo", "  PRECHARGEsaisonTitle: " + PRECHARGEsaisonTitle);

                                // Exécutez les opérations liées à l'UI sur le thread principal
                                runOnUiThread(() -> {
                                    suivant.setVisibility(View.VISIBLE);
                                });

                            } else {
                                // PRECHARGEepisodeid stays at the 0 set in onPreExecute, so
                                // playback will end the activity.
                                Log.d("PrechargeVideo", "L'objet 'episode' est manquant dans la réponse JSON, même si 'retour' n'est pas 'SERIE TERMINE'.");
                            }

                        } else {
                            Log.d("PrechargeVideo", "Série terminée, pas de préchargement d'épisode suivant.");
                            // Clearing every field makes both the end of playback and the next
                            // button treat this as the last episode.
                            PRECHARGEepisodeid = 0;
                            PRECHARGEserieid = 0;
                            PRECHARGEepisodeTitle = "";
                            PRECHARGEidsaison = 0;
                            PRECHARGEsaisonTitle = "";
                        }

                    } catch (JSONException e) {
                        Log.d("PrechargeVideo", "Erreur lors du parsing JSON de préchargement", e);
                        // A response that cannot be parsed counts as having no next episode; the
                        // button stays hidden since onPreExecute hid it.
                        PRECHARGEepisodeid = 0;
                        PRECHARGEserieid = 0;
                        PRECHARGEepisodeTitle = "";
                        PRECHARGEidsaison = 0;
                        PRECHARGEsaisonTitle = "";
                    }
                }
            });
        }
    }
}
