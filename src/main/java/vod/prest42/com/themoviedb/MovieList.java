package vod.prest42.com.themoviedb;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vod.prest42.com.commun.MyApplication;
import vod.prest42.com.commun.Utils;

/**
 * Les films themoviedb d'une collection ou d'un acteur, qu'ils soient dans le catalogue ou non.
 */
public class MovieList {

    private static List<Movie> list;

    /**
     * Replaces the cached list with the films of a collection (type "collection") or of an actor
     * (type "acteur") and returns it. Bad JSON surfaces to the caller as a RuntimeException.
     */
    public static List<Movie> setupMovies(int id, String type) {
        list = new ArrayList<>();
        try {
            String url = MyApplication.urlapi + "tmdb/?type=" + type + "&id=" + id + "&KCO=" + MyApplication.session.getKCO();
            Log.d("MovieList url : ", MyApplication.urlapi + "tmdb/?type=" + type + "&id=" + id);
            String act = Utils.sendHttpGETRequest(url);
            Log.d("MovieList act : ", act);
            JSONObject poObject = new JSONObject(act);
            if (poObject.has("liste")) {
                JSONArray actArray = poObject.getJSONArray("liste");
                for (int i = 0; i < actArray.length(); i++) {
                    JSONObject actObject = actArray.getJSONObject(i);
                    Movie movie = new Movie();
                    movie.setId(actObject.has("id") ? actObject.getInt("id") : 0);
                    movie.setTitle(actObject.has("title") ? actObject.getString("title") : "");
                    movie.setPoster(actObject.has("poster_url") ? actObject.getString("poster_url") : "");
                    list.add(movie);
                }
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return list;
    }
}
