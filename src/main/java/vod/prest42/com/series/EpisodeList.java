/*
 * Downloads the episodes of one series from the API and turns the JSON array in the reply into
 * Episode objects with an id and a title. The GET request blocks, so the call returns only once
 * the whole body has been read or an error has occurred.
 */
package vod.prest42.com.series;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import vod.prest42.com.commun.MyApplication;

public class EpisodeList {

    private static final String TAG = "EpisodeList";

    public static List<Episode> fetchEpisodes(Integer seriesId) {
        List<Episode> episodes = new ArrayList<>();
        HttpURLConnection urlConnection = null;
        try {
            // Construire l'URL de la requête API
            String apiUrl = MyApplication.urlapi + "seriesepisodes/?id=" + seriesId + "&KCO=" + MyApplication.session.getKCO();
            Log.d(TAG, "API URL: " + apiUrl);
            // Initialiser la connexion HTTP
            URL url = new URL(apiUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");

            // Lire la réponse du serveur
            BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            StringBuilder result = new StringBuilder();
            String line;
            // Lines are joined without their line breaks, which JSON parsing does not need.
            while ((line = reader.readLine()) != null) {
                result.append(line);
            }

            // Analyser la réponse JSON
            JSONArray jsonArray = new JSONArray(result.toString());
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject episodeObject = jsonArray.getJSONObject(i);
                int id = episodeObject.getInt("id");
                String title = episodeObject.getString("name");
                // A missing "id" or "name" key throws, and the catch below then keeps only the
                // episodes added before that entry.
                episodes.add(new Episode(id, title));
            }
            Log.d(TAG, "Episodes fetched: " + episodes.size());
        } catch (Exception e) {
            Log.e(TAG, "Error fetching or parsing episodes", e);
        } finally {
            // Fermer la connexion
            if (urlConnection != null) {
                // Runs whether or not the request succeeded, so the connection is released on
                // every path.
                urlConnection.disconnect();
            }
        }
        return episodes;
    }
}
