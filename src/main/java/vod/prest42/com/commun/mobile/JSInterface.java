/*
 * Exposes methods to page JavaScript. Page calls become favourite and report posts through Utils,
 * start UniversalPlayerActivity with a media type, id and start time, or fetch a playback URL from
 * the generate-token endpoint and pass it to DifuseManager.lance. WebView calls bridge methods on
 * a background thread, and network replies arrive on the Utils executor thread. The step that
 * launches playback is therefore posted to the main-thread handler.
 */
package vod.prest42.com.commun.mobile;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import org.json.JSONException;
import org.json.JSONObject;

import vod.prest42.com.commun.UniversalPlayerActivity;
import vod.prest42.com.commun.Utils;
import vod.prest42.com.difuse.DifuseManager;

public class JSInterface {
    private WebView mAppView;
    private Context mContext;
    private CastContext mCastContext;
    // Chromecast
    private CastSession mCastSession;
    private SessionManager mSessionManager;
    private SessionManagerListener<CastSession> mSessionManagerListener;

    /**
     * Bound to the main looper; it moves the launch step off the executor thread onto the UI
     * thread.
     */
    private android.os.Handler mMainThreadHandler;

    public JSInterface(WebView appView, Context context) {
        this.mAppView = appView;
        this.mContext = context;
        // On initialise le handler sur le thread principal (UI)
        this.mMainThreadHandler = new android.os.Handler(android.os.Looper.getMainLooper());
    }

    // Constructeur simplifié (si aucune WebView n'est associée)
    public JSInterface(Context context) {
        this.mContext = context;
        this.mMainThreadHandler = new android.os.Handler(android.os.Looper.getMainLooper());
    }

    /**
     * The page's t value is sent as the favourite "method". Integer.valueOf throws for a
     * non-numeric id such as "12a", and then no request is sent. The reply is ignored.
     */
    @JavascriptInterface // INDISPENSABLE
    public void favTog(String id, String t, String type) {

        Log.d("FavTog", "method :"+t+" | id :"+id+" | type : "+type);
        Utils.recFavorit(Integer.valueOf(id), type, t, new Utils.ResponseCallback() {
            @Override
            public void onResponse(String result) {
            }
        });
    }

    @JavascriptInterface // INDISPENSABLE
    public void signal(String id) {
        // Same id parsing as favTog: a non-numeric id stops the call before any request is queued.
        Utils.SignalVodAsync(Integer.valueOf(id), new Utils.ResponseCallback() {
            @Override
            public void onResponse(String result) {
            }
        });
    }

    /**
     * Expects JSON such as {"type":"VOD","idvods":"12","time":95}. If "type" is missing, getString
     * throws; the error is logged and no player starts.
     */
    @JavascriptInterface
    public void player(String data) {
        try {
            Log.d("data", data);
            JSONObject json = new JSONObject(data);

            String type = json.getString("type");
            String id = "";

            // --- DÉTECTION DE L'ID ---
            if (json.has("idvods")) {
                // The id keys are tried in a fixed order, and the first one found wins. If none
                // are present, MEDIA_ID is "". A numeric value such as 12 comes back as "12".
                id = json.getString("idvods");
            } else if (json.has("idchaine")) {
                id = json.getString("idchaine");
            } else if (json.has("idepisode")) {
                id = json.getString("idepisode");
            } else if (json.has("id")) { // Au cas où vous poussez 'id'
                id = json.getString("id");
            }

            // --- DÉTECTION DU TEMPS (TIME) ---
            // On lit "time" s'il est présent, sinon 0
            long startTime = 0;
            if (json.has("time")) {
                // A numeric string such as "95" gives 95. A value that cannot be read as a number
                // falls back to 0.
                startTime = json.optLong("time", 0);
            }

            Intent intent = new Intent(mContext, UniversalPlayerActivity.class);
            intent.putExtra("MEDIA_TYPE", type);
            intent.putExtra("MEDIA_ID", id);
            intent.putExtra("START_TIME", startTime);

            // Starts without NEW_TASK, which works when mContext is an Activity, as it is when the
            // mobile Activity creates this bridge.
            mContext.startActivity(intent);

        } catch (JSONException e) {
            Log.e("WIFIBLOG","Erreur parsing JSON: " + data);
        }
    }

    /**
     * Récupère l'URL sécurisée puis lance le player
     */
    @JavascriptInterface
    public void castUrl(String id, String type) {
        // 1. Préparer le JSON pour l'API de sécurisation
        org.json.JSONObject json = new org.json.JSONObject();
        try {
            json.put("id", id);
            json.put("type", type);
        } catch (org.json.JSONException e) {
            android.util.Log.e("JSInterface", "Erreur création JSON pour sécurisation", e);
            return;
        }

        // 2. Construire l'URL de l'API avec le KCO de la session
        String apiUrl = vod.prest42.com.commun.MyApplication.urlapi + "generate-token/?KCO="+vod.prest42.com.commun.MyApplication.session.getKCO();
        android.util.Log.d("JSInterface", "Appel de l'API de sécurisation: " + apiUrl);

        // 3. Appeler l'API de manière asynchrone
        vod.prest42.com.commun.Utils.sendHttpPostRequestAsync(apiUrl, json.toString(), new vod.prest42.com.commun.Utils.ResponseCallback() {
            @Override
            public void onResponse(String result) {
                if (result == null || result.isEmpty()) {
                    android.util.Log.e("JSInterface", "Réponse vide de l'API de sécurisation.");
                    return;
                }
                try {
                    // 4. Analyser la réponse JSON pour obtenir l'URL sécurisée
                    org.json.JSONObject responseJson = new org.json.JSONObject(result);
                    // Expects a reply such as {"success":true,"url":"..."}. A missing "success"
                    // counts as false. A missing "url" makes getString throw, which is only
                    // logged.
                    if (responseJson.optBoolean("success")) {
                        final String secureUrl = responseJson.getString("url");
                        android.util.Log.d("JSInterface", "URL sécurisée obtenue: " + secureUrl);

                        // 5. Lancer le player sur le thread principal
                        mMainThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                DifuseManager.lance(mContext, secureUrl);
                            }
                        });
                    } else {
                        android.util.Log.w("JSInterface", "L'API a répondu success=false.");
                    }
                } catch (org.json.JSONException e) {
                    android.util.Log.e("JSInterface", "Erreur de parsing de la réponse JSON de l'API", e);
                }
            }
        });
    }

    /**
     * Loads the URL on the current cast session as a buffered MP4 with a fixed title, and starts
     * playback at once. Without a session or a remote media client, it logs and does nothing.
     */
    private void castMedia(String videoUrl) {
        if (mCastSession == null) {
            Log.w("CAST", "Aucune session Chromecast active.");
            return;
        }

        MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        metadata.putString(MediaMetadata.KEY_TITLE, "Video VodPortal");

        MediaInfo mediaInfo = new MediaInfo.Builder(videoUrl)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType("video/mp4")
                .setMetadata(metadata)
                .build();

        MediaLoadRequestData request = new MediaLoadRequestData.Builder()
                .setMediaInfo(mediaInfo)
                .setAutoplay(true)
                .build();

        RemoteMediaClient remoteMediaClient = mCastSession.getRemoteMediaClient();
        if (remoteMediaClient == null) {
            android.util.Log.e("CAST", "RemoteMediaClient is null");
            return;
        }

        remoteMediaClient.load(request);
    }
}
