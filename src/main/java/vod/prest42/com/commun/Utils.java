/*
 * Provides the app's shared network and launch helpers. The blocking GET returns the response body
 * as one string. The POST helpers send a JSON body from one background thread and report back
 * through a ResponseCallback. Each endpoint wrapper builds a small JSON object, appends the
 * session's KCO to a path under MyApplication.urlapi, and hands off to sendHttpPostRequestAsync,
 * so requests from different callers run one at a time in the order they were queued.
 * launchMainActivity starts push-token registration through RecNotif without waiting for it, then
 * picks the mobile or tv Activity from the device type and starts it in a fresh task.
 */
package vod.prest42.com.commun;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.StrictMode;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    /**
     * The async helpers call this from the executor thread, not the main thread, so UI work has to
     * be posted back. Only the POST path ever calls onError, and the default onError just prints
     * the stack trace.
     */
    public interface ResponseCallback {
        void onResponse(String result);

        default void onError(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * All the async helpers share this single worker thread. Tasks run in the order they were
     * submitted, so a slow request holds up every request queued after it.
     */
    private static final java.util.concurrent.ExecutorService executor =
            java.util.concurrent.Executors.newSingleThreadExecutor();

    /**
     * Blocks the calling thread until the body has been read or the request has failed, and sends
     * no Authorization header.
     */
    public static String sendHttpGETRequest(final CharSequence url)
    {
        return sendHttpGETRequest(url, null);
    }

    /**
     * Failures reach onResponse as an empty string and never reach onError, because the
     * synchronous method catches its own exceptions.
     */
    public static void sendHttpGETRequestAsync(final CharSequence url, final ResponseCallback callback)
    {
        executor.execute(() -> {
            String result = sendHttpGETRequest(url, null);
            callback.onResponse(result);
        });
    }

    /**
     * Same as the overload above, but the GET carries the token as its Authorization header.
     */
    public static void sendHttpGETRequestAsync(final CharSequence url, final String token, final ResponseCallback callback)
    {
        executor.execute(() -> {
            String result = sendHttpGETRequest(url, token);
            callback.onResponse(result);
        });
    }

    /**
     * readLine strips line breaks and the lines are appended directly, so the result has no
     * newlines. Any exception is logged and the method returns "".
     */
    public static String sendHttpGETRequest(final CharSequence url, final String token)
    {
        // Relaxes StrictMode on the calling thread so a call from the main thread is not refused
        // for doing network access. The relaxed policy stays on that thread after the call
        // returns.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        String line;
        StringBuilder response = new StringBuilder();
        HttpsURLConnection connection = null;
        BufferedReader in = null;

        // Horodatage ajouté à l'URL pour contourner le cache
        long currentTime = System.currentTimeMillis();
        String urlWithTimestamp = url + "&" + currentTime;
        System.out.println("sendHttpGETRequest : "+urlWithTimestamp);

        try {
            URL url_t = new URL(urlWithTimestamp);
            // A plain http URL produces a connection that is not an HttpsURLConnection. The cast
            // then fails, and the generic catch turns that into "".
            connection = (HttpsURLConnection) url_t.openConnection();

            if (token != null && !token.isEmpty()) {
                // The token is sent as the whole header value, so the caller must include any
                // scheme prefix, such as "Bearer ".
                connection.setRequestProperty("Authorization", token);
            }

            in = new BufferedReader(new InputStreamReader(connection.getInputStream()));

            // getInputStream throws for error statuses such as 404. Those responses therefore end
            // in a catch and return "" instead of the error body.
            while( (line = in.readLine()) != null ) {
                System.out.println("sendHttpGETRequest : "+line);
                response.append(line);
            }
            return response.toString();
        }
        catch (IOException error) {
            System.out.println("ER sendHttpGETRequest : "+ error);
        } catch (Exception error) {
            System.out.println("ER sendHttpGETRequest : "+ error);
        } finally {
            // Whether the read ended or failed, the stream and the connection are released.
            try {
                if (in != null) in.close();
            } catch (IOException ignored) {
            }
            if (connection != null) connection.disconnect();
        }

        // Only reached after one of the catches has run.
        return "";
    }

    /**
     * Sends jsonData as UTF-8. The reply is read from the input stream for 2xx codes and from the
     * error stream otherwise, so a 4xx or 5xx body still reaches onResponse. Each line is trimmed,
     * and the lines are joined with no separator.
     */
    public static void sendHttpPostRequestAsync(final String url, final String jsonData, final ResponseCallback callback) {
        executor.execute(() -> {
            try {
                System.out.println("sendHttpGETRequest : " + url);
                System.out.println("sendHttpGETRequest : " + jsonData);

                java.net.URL urlObj = new java.net.URL(url);
                java.net.HttpURLConnection conn = (java.net.HttpURLConnection) urlObj.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("X-App-Token", "YOUR_APP_TOKEN");
                conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                conn.setRequestProperty("Accept", "application/json");

                try (java.io.OutputStream os = conn.getOutputStream()) {
                    byte[] input = jsonData.getBytes("utf-8");
                    os.write(input, 0, input.length);
                }

                // Waits for the status line after the request body has been written.
                int code = conn.getResponseCode();
                // getErrorStream can return null when the error has no body. The reader
                // constructor below then throws, and that failure is reported through onError.
                java.io.InputStream responseStream =
                        (code >= 200 && code < 300) ? conn.getInputStream() : conn.getErrorStream();

                try (java.io.BufferedReader br = new java.io.BufferedReader(new java.io.InputStreamReader(responseStream, "utf-8"))) {
                    StringBuilder sb = new StringBuilder();
                    String responseLine;
                    while ((responseLine = br.readLine()) != null) {
                        System.out.println("sendHttpGETRequest : " + responseLine);
                        sb.append(responseLine.trim());
                    }
                    // Runs on the executor thread.
                    callback.onResponse(sb.toString());
                }
            } catch (Exception e) {
                // If callback.onResponse itself throws, that exception also lands here, so onError
                // can run after onResponse has already run.
                callback.onError(e);
            }
        });
    }

    /**
     * Posts a body such as {"id":12,"tact":3400,"fin":0,"type":"VOD"}. A null id or type leaves
     * that key out. A JSONException is logged, and whatever was built so far is still sent.
     */
    public static void recPositionAsync(Integer id,long tact,int fin, String type, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("tact", tact);
            json.put("fin", fin);
            json.put("type", type);

        } catch (JSONException e) {
            Log.e("FCM_CLIENT", "ERREUR JSON : " + e.getMessage());
        }

        // Needs MyApplication.session to be set; this line runs on the caller's thread before
        // anything is queued.
        String apiUrl = MyApplication.urlapi + "tact/?KCO=" + MyApplication.session.getKCO();
        Utils.sendHttpPostRequestAsync(apiUrl, json.toString(), callback);
    }

    /**
     * Posts {"id":...} to the signalevod endpoint with the session's KCO and passes the reply to
     * the callback.
     */
    public static void SignalVodAsync(Integer id, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
        } catch (JSONException e) {
            Log.e("FCM_CLIENT", "ERREUR JSON : " + e.getMessage());
        }

        String apiUrl = MyApplication.urlapi + "signalevod/?KCO=" + MyApplication.session.getKCO();
        Utils.sendHttpPostRequestAsync(apiUrl, json.toString(), callback);
    }

    /**
     * The method string is passed straight through from the caller into the body, next to id and
     * type.
     */
    public static void recFavorit(Integer id,String type, String method, ResponseCallback callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("method", method);
            json.put("type", type);

        } catch (JSONException e) {
            Log.e("FCM_CLIENT", "ERREUR JSON : " + e.getMessage());
        }

        String apiUrl = MyApplication.urlapi + "favoris/?KCO=" + MyApplication.session.getKCO();
        Utils.sendHttpPostRequestAsync(apiUrl, json.toString(), callback);
    }

    /**
     * Fire-and-forget: the reply is ignored, and a failure only prints a stack trace through the
     * default onError.
     */
    public static void addvote(String ref) {
        recVote(ref, "add");
    }

    public static void suppvote(String ref) {
        recVote(ref, "supp");
    }

    /**
     * Shared by addvote and suppvote; the two differ only in the "add" or "supp" method value.
     */
    private static void recVote(String ref, String method) {
        JSONObject json = new JSONObject();
        try {
            json.put("ref", ref);
            json.put("method", method);
        } catch (JSONException e) {
            Log.e("FCM_CLIENT", "ERREUR JSON : " + e.getMessage());
        }

        String apiUrl = MyApplication.urlapi + "vote/?KCO=" + MyApplication.session.getKCO();
        Utils.sendHttpPostRequestAsync(apiUrl, json.toString(), result -> { });
    }

    /**
     * Nothing in this class assigns these flags, so by default each device gets the activity
     * matching its type. forceMobilsurTv sends a TV to the mobile activity. forceTvsurMobile sends
     * phones and tablets to the tv activity.
     */
    private static boolean forceTvsurMobile=false,forceMobilsurTv=false;

    /**
     * Returns "tablette", "tv" or "mobile". The UI mode type decides first. For any other mode,
     * the smallest screen width decides: 600 dp or more gives "tablette", 411 dp gives "mobile".
     */
    public static String detectDeviceType(Context context) {
        int uiMode = context.getResources().getConfiguration().uiMode;
        int uiModeType = uiMode & Configuration.UI_MODE_TYPE_MASK;

        switch (uiModeType) {
            case Configuration.UI_MODE_TYPE_DESK:
                return "tablette";
            case Configuration.UI_MODE_TYPE_TELEVISION:
            case Configuration.UI_MODE_TYPE_APPLIANCE:
                return "tv";
            default:
                if (context.getResources().getConfiguration().smallestScreenWidthDp >= 600) {
                    return "tablette";
                }
                return "mobile";
        }
    }

    public static void launchMainActivity(Context context) {

        // RecNotif returns before the token is fetched, so registration carries on in the
        // background while the activity starts.
        RecNotif("vod.prest42.com",MyApplication.session.getKCO());

        String deviceType = detectDeviceType(context);
        Intent activityIntent;

        switch (deviceType) {
            case "tv":
                if (forceMobilsurTv) {
                    activityIntent = new Intent(context, vod.prest42.com.commun.mobile.Activity.class);
                } else {
                    activityIntent = new Intent(context, vod.prest42.com.commun.tv.Activity.class);
                }
                break;
            case "tablette":
                if (forceTvsurMobile) {
                    activityIntent = new Intent(context, vod.prest42.com.commun.tv.Activity.class);
                } else {
                    activityIntent = new Intent(context, vod.prest42.com.commun.mobile.Activity.class);
                }
                break;
            // "mobile" and any unexpected value share this branch.
            case "mobile":
            default:
                if (forceTvsurMobile) {
                    activityIntent = new Intent(context, vod.prest42.com.commun.tv.Activity.class);
                } else {
                    activityIntent = new Intent(context, vod.prest42.com.commun.mobile.Activity.class);
                }
                break;
        }

        activityIntent.putExtra("cathiddem", 0);
        // NEW_TASK lets a non-activity context start the activity. CLEAR_TASK removes the
        // activities already in that task, so Back does not return to the caller.
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        context.startActivity(activityIntent);
    }

    /**
     * Fetches the Firebase Messaging token asynchronously. On success, it posts app_name, iduser
     * and token to a fixed endpoint and logs whether the reply's "status" is "success". The caller
     * gets no result; every outcome is only logged.
     */
    public static void RecNotif(String appName,String iduser) {
        Log.d("FCM_CLIENT", "== DEBUT RecNotif ==");
        Log.d("FCM_CLIENT", "Paramètres reçus -> app_name: " + appName + ", iduser: " + iduser);

        try {
            com.google.firebase.messaging.FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(task -> {
                        Log.d("FCM_CLIENT", "Task de récupération du token terminée...");

                        if (!task.isSuccessful()) {
                            Log.e("FCM_CLIENT", "ERREUR : La récupération du token a échoué", task.getException());
                            return;
                        }

                        String token = task.getResult();
                        Log.d("FCM_CLIENT", "TOKEN récupéré avec succès : " + (token != null ? token.substring(0, 10) + "..." : "NULL"));

                        String apiUrl = "https://vod-portal.example/wp-json/cpm/v1/manage-user";
                        Log.d("FCM_CLIENT", "Cible API : " + apiUrl);

                        // Création du JSON
                        JSONObject json = new JSONObject();
                        try {
                            json.put("app_name", appName);
                            json.put("iduser", iduser);
                            json.put("token", token);

                            // TRACE DU JSON ENVOYÉ
                            Log.d("FCM_CLIENT", "JSON à envoyer : " + json.toString());
                        } catch (JSONException e) {
                            Log.e("FCM_CLIENT", "ERREUR JSON : " + e.getMessage());
                        }

                        // Envoi de la requête
                        Utils.sendHttpPostRequestAsync(apiUrl, json.toString(), new ResponseCallback() {
                            @Override
                            public void onResponse(String result) {
                                Log.d("FCM_CLIENT", "REPONSE SERVEUR WP : " + result);
                                try {
                                    JSONObject resObj = new JSONObject(result);
                                    // A reply without a "status" key, or with any other value,
                                    // counts as not registered. A reply that is not JSON goes to
                                    // the catch below.
                                    if (resObj.has("status") && resObj.getString("status").equals("success")) {
                                        Log.i("FCM_CLIENT", "SUCCESS : Appareil enregistré sur WordPress !");
                                    } else {
                                        Log.w("FCM_CLIENT", "WARNING : Le serveur a répondu mais le statut n'est pas 'success'");
                                    }
                                } catch (Exception e) {
                                    Log.e("FCM_CLIENT", "ERREUR ANALYSE REPONSE : " + e.getMessage());
                                }
                            }

                            @Override
                            public void onError(Exception e) {
                                Log.e("FCM_CLIENT", "ERREUR RESEAU (POST) : " + e.getMessage());
                                e.printStackTrace();
                            }
                        });
                    })
                    .addOnFailureListener(e -> {
                        // A failed task reaches both this listener and the completion listener
                        // above, so a failure is logged twice.
                        Log.e("FCM_CLIENT", "FAILURE critique lors de l'appel FirebaseMessaging : " + e.getMessage());
                    });
        } catch (Exception e) {
            // Only catches exceptions thrown while requesting the token. The listeners run after
            // this method has returned, so their exceptions are not caught here.
            Log.e("FCM_CLIENT", "CRASH EXCEPTION dans RecNotif : " + e.getMessage());
        }
    }
}
