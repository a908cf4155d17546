/*
 * Runs a text search on the server's recherchetmdb endpoint and turns each entry of the "liste"
 * array into an AddVod, replacing the static list on every call. The query is URL-encoded and the
 * session key appended; a missing field falls back to 0 or an empty string.
 */
package vod.prest42.com.vods;

import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vod.prest42.com.commun.MyApplication;
import vod.prest42.com.commun.Utils;

/**
 * Resultats de la recherche themoviedb pour l'ecran de suggestion. Chaque appel refait la requete.
 */
public final class AddVodList {
    private static List<AddVod> list;

    public static List<AddVod> getList(String query) {
        list = new ArrayList<>();
        try {
            String url = MyApplication.urlapi + "recherchetmdb/?txt=" + Uri.encode(query) + "&KCO=" + MyApplication.session.getKCO();
            // The logged URL leaves out the KCO parameter.
            Log.d("AddVodList url : ", MyApplication.urlapi + "recherchetmdb/?txt=" + Uri.encode(query));
            String response = Utils.sendHttpGETRequest(url);
            Log.d("AddVodList act : ", response);
            JSONObject jsonobj = new JSONObject(response);
            // A response without "liste" yields an empty list rather than an error.
            if (jsonobj.has("liste")) {
                JSONArray array = jsonobj.getJSONArray("liste");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    list.add(new AddVod(
                            obj.has("tmdb_id") ? obj.getInt("tmdb_id") : 0,
                            obj.has("title") ? obj.getString("title") : "",
                            obj.has("poster_url") ? obj.getString("poster_url") : "",
                            obj.has("url_video") ? obj.getString("url_video") : ""));
                }
            }
        } catch (JSONException e) {
            // Malformed JSON or a field of the wrong type reaches the caller as an unchecked
            // RuntimeException.
            throw new RuntimeException(e);
        }
        return list;
    }
}
